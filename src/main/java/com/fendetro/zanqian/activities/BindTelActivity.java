/*
 * Verifies a phone number by SMS code, then either hands off to password setup or changes the
 * user's stored phone number. The code button requests a code of type "register" and, on success,
 * starts a 60-second countdown on that button. The confirm image sends the phone and code to the
 * verify endpoint. If the cached user has no phone, the flow moves to UpdatePwdActivity with both
 * values; otherwise it submits the new phone with the user's token. A successful submit writes the
 * new phone into the cached user, opens SettingActivity and closes this page.
 */
package com.fendetro.zanqian.activities;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fendetro.zanqian.R;
import com.fendetro.zanqian.api.SdkHttpResult;
import com.fendetro.zanqian.api.apimodel.ApiModel;
import com.fendetro.zanqian.base.BaseActivity;
import com.fendetro.zanqian.model.UserModel;
import com.fendetro.zanqian.utils.CacheUtil;
import com.fendetro.zanqian.utils.TimerCount;
import com.fendetro.zanqian.utils.ToastUtil;
import com.fendetro.zanqian.utils.Utlis;
import com.fendetro.zanqian.utils.ZQLog;

import java.util.SortedMap;
import java.util.TreeMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 *
 * 修改绑定手机号码页面
 */
public class BindTelActivity extends BaseActivity implements View.OnClickListener{

    /**
     * User loaded once in initViews. checkCode reads its phone and token, and submitUserInfo
     * updates the user and saves it again.
     */
    private UserModel appUser;
    private ImageView ivBack, ivBind;
    private TextView tvTitle;
    private EditText etTel,etCode;
    private Button btCode;
    /**
     * Captured when confirm is tapped and reused by the later callbacks. They hold the field text
     * from the time of the tap, not the current text.
     */
    private String strCode,strTelNew;
    @Override
    protected int getLayoutId() {
        return R.layout.activity_bind_tel;
    }

    @Override
    protected void initialized() {
        initViews();
    }
    private void initViews(){

        ivBack = (ImageView) findViewById(R.id.back_img);
        ivBind = (ImageView) findViewById(R.id.iv_bindtel_bind);
        tvTitle = (TextView) findViewById(R.id.tv_bindTel_title);
        etTel = (EditText) findViewById(R.id.et_bindTel_tel);
        etCode = (EditText) findViewById(R.id.et_bindTel_code);
        btCode = (Button) findViewById(R.id.bt_bindTel_code);
        appUser = Utlis.getUser(this);
        tvTitle.setText("手机验证");
        ivBack.setOnClickListener(this);
        ivBind.setOnClickListener(this);
        btCode.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_img:
                finish();
                break;
            case R.id.iv_bindtel_bind:
                // The code is checked before the phone, so with both fields empty only the code
                // message shows.
                strCode = etCode.getText().toString();
                strTelNew = etTel.getText().toString();
                if (TextUtils.isEmpty(strCode)) {
                    ToastUtil.showShort(getResources().getString(R.string.code_null));
                    break;
                }
                if (TextUtils.isEmpty(strTelNew)) {
                    ToastUtil.showShort(getResources().getString(R.string.tel_null));
                    break;
                }
                SortedMap<String, String> paramsCode = new TreeMap<>();
                paramsCode.put("tel", strTelNew);
                paramsCode.put("code", strCode);
                checkCode(paramsCode);
                break;
            case R.id.bt_bindTel_code:

                String strTel = etTel.getText().toString();
                if (TextUtils.isEmpty(strTel)) {
                    ToastUtil.showShort(getResources().getString(R.string.tel_null));
                    break;
                }
                SortedMap<String, String> paramsTel = new TreeMap<>();
                paramsTel.put("tel", strTel);
                // This page requests its code with type "register".
                paramsTel.put("type", "register");
                getCode(paramsTel);
                break;

        }
    }
    /**
     * 获取手机验证码
     *
     * @param params tel、type=register
     */
    private void getCode(SortedMap<String, String> params) {

        ApiModel.getInstance().getCode(params).enqueue(new Callback<SdkHttpResult<String>>() {
            @Override
            public void onResponse(Call<SdkHttpResult<String>> call, Response<SdkHttpResult<String>> response) {
                ZQLog.i("BindTelcode===>>" + String.valueOf(response.body()));
                SdkHttpResult<String> sdkHttpResult = response.body();
                // A missing body is routed into onFailure, which only logs it. For example, a 500
                // reply becomes "HTTP 500", and no countdown starts.
                if (sdkHttpResult == null) {
                    onFailure(call, new Throwable("HTTP " + response.code()));
                    return;
                }
                if (sdkHttpResult.getCode() == 0) {
                    ToastUtil.showShort(getResources().getString(R.string.receive_code));
                    // 60000 ms in total with a 1000 ms tick, which gives 60 ticks shown on btCode.
                    TimerCount tc = new TimerCount(60000L, 1000L, btCode);
                    tc.start();
                } else {
                    ToastUtil.showShort(sdkHttpResult.getMsg());
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                ZQLog.i("BindTelfail===>>" + t);
            }
        });
    }

    /**
     * 验证码判断是否正确
     *
     * @param params tel、code
     */

    private void checkCode(SortedMap<String, String> params) {

        ApiModel.getInstance().verifycode(params).enqueue(new Callback<SdkHttpResult<String>>() {
            @Override
            public void onResponse(Call<SdkHttpResult<String>> call, Response<SdkHttpResult<String>> response) {
                ZQLog.i("BindTelcode===>>" + String.valueOf(response.body()));
                SdkHttpResult sdkHttpResult = response.body();
                if (sdkHttpResult == null) {
                    onFailure(call, new Throwable("HTTP " + response.code()));
                    return;
                }
                if (sdkHttpResult.getCode() == 0) {
                    // When the cached user has no phone, the verified phone and code are passed as
                    // extras to UpdatePwdActivity, and this page stays open.
                    if (TextUtils.isEmpty(appUser.getTel())) {
                        ToastUtil.showShort("验证成功,请设置登录密码");
                        Intent intent = new Intent(BindTelActivity.this, UpdatePwdActivity.class);
                        intent.putExtra("tel", strTelNew);
                        intent.putExtra("code", strCode);
                        mContext.startActivity(intent);
                    } else {
                        // Otherwise the change is sent with the new phone and the cached token.
                        SortedMap<String, String> paramsInfo = new TreeMap<>();
                        paramsInfo.put("tel", strTelNew);
                        paramsInfo.put("token", appUser.getToken());
                        submitUserInfo(paramsInfo);
                    }
                } else {
                    ToastUtil.showShort(""+sdkHttpResult.getMsg());
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                ZQLog.i("BindTelfail===>>" + t);
            }
        });
    }

    /**
     * 提交用户信息
     */
    private void submitUserInfo(SortedMap<String, String> params){

        ApiModel.getInstance().updateUserInfo(params).enqueue(new Callback<SdkHttpResult<String>>() {
            @Override
            public void onResponse(Call<SdkHttpResult<String>> call, Response<SdkHttpResult<String>> response) {
                if (response.body() == null) {
                    onFailure(call, new Throwable("HTTP " + response.code()));
                    return;
                }
                ZQLog.i("BindTelfail===>>" + response.body().toString());
                SdkHttpResult sdkHttpResult = response.body();
                if (sdkHttpResult.getCode() == 0) {
                    ToastUtil.showShort("恭喜您更换手机号成功");
                    // The local user is changed only after a code-0 reply, then written back under
                    // the "appUser" key so the cache matches the server.
                    appUser.setTel(strTelNew);
                    CacheUtil.saveObject(mContext, "appUser", appUser);
                    mContext.startActivity(new Intent(mContext,SettingActivity.class));
                    // finish removes this page, so pressing back from settings does not return
                    // here.
                    finish();
                } else {
                    ToastUtil.showShort(""+sdkHttpResult.getMsg());
                }
            }
            @Override
            public void onFailure(Call call, Throwable t) {
                ZQLog.i("BindTelfail===>>" + t);
            }
        });
    }
}
