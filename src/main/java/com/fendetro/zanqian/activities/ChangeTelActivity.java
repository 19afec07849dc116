/*
 * First step of changing the bound phone number. Shows the stored number and lets the user request
 * an SMS code for it with request type "updatetel". The entered code and password are then sent to
 * ApiModel.verifycode. Both requests read the number from appuser, which is loaded once in
 * initViews. A zero result code from verification opens BindTelActivity; otherwise the server
 * message is shown.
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
import com.fendetro.zanqian.utils.TimerCount;
import com.fendetro.zanqian.utils.ToastUtil;
import com.fendetro.zanqian.utils.Utlis;
import com.fendetro.zanqian.utils.ZQLog;

import java.util.SortedMap;
import java.util.TreeMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChangeTelActivity extends BaseActivity implements View.OnClickListener {
    private ImageView ivBack, ivNext;
    private TextView tvTitle, tvTel;
    private EditText etCode;
    private EditText etPwd;
    private Button btCode;
    /**
     * Loaded once from Utlis.getUser in initViews. initViews allows for it being null, and it
     * supplies the number for both the code request and verification.
     */
    private UserModel appuser;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_change_tel;
    }

    @Override
    protected void initialized() {
        initViews();
    }

    private void initViews() {
        ivBack = (ImageView) findViewById(R.id.back_img);
        ivNext = (ImageView) findViewById(R.id.iv_changeTel_next);
        // The title view is reused from a shared layout and given this screen's own heading.
        tvTitle = (TextView) findViewById(R.id.tv_chanTel_title);
        tvTel = (TextView) findViewById(R.id.tv_chanTel_tel);
        etCode = (EditText) findViewById(R.id.et_changTel_code);
        etPwd = (EditText) findViewById(R.id.et_chanTel_pwd);
        btCode = (Button) findViewById(R.id.bt_changeTel_code);
        appuser = Utlis.getUser(this);
        tvTitle.setText("手机验证");
        // The phone view is filled only when a user exists and has a non-empty number; otherwise
        // it keeps its layout text.
        if (appuser != null && !TextUtils.isEmpty(appuser.getTel())) {
            tvTel.setText(appuser.getTel());
        }
        ivBack.setOnClickListener(this);
        ivNext.setOnClickListener(this);
        btCode.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_img:
                finish();
                break;
            // Requests a code for the stored number, not a typed one. An empty number does nothing
            // and shows no message.
            case R.id.bt_changeTel_code:
                String strTel = appuser.getTel();
                ZQLog.i("strTel==>" + strTel);

                if (!TextUtils.isEmpty(strTel)) {

                    SortedMap<String, String> paramsTel = new TreeMap<>();
                    paramsTel.put("tel", strTel);
                    paramsTel.put("type", "updatetel");
                    getCode(paramsTel);
                }
                break;
            // The code is checked before the password, so with both fields empty only the
            // empty-code message appears.
            case R.id.iv_changeTel_next:
                String strCode = etCode.getText().toString();
                String strPwd = etPwd.getText().toString();
                if (TextUtils.isEmpty(strCode)) {
                    ToastUtil.showShort(getResources().getString(R.string.code_null));
                } else if (TextUtils.isEmpty(strPwd)) {
                    ToastUtil.showShort(getResources().getString(R.string.pwd_null));
                } else {
                    SortedMap<String, String> paramsCode = new TreeMap<>();
                    // Appending "" turns the returned phone value into a String for the map.
                    paramsCode.put("tel", appuser.getTel() + "");
                    paramsCode.put("pwd", strPwd);
                    paramsCode.put("code", strCode);
                    // TreeMap keeps the keys in alphabetical order ("code", "pwd", "tel") for the
                    // SortedMap parameter.
                    checkCode(paramsCode);

                }
                break;
        }
    }

    private void getCode(SortedMap<String, String> params) {
        ApiModel.getInstance().getCode(params).enqueue(new Callback<SdkHttpResult<String>>() {
            @Override
            public void onResponse(Call<SdkHttpResult<String>> call, Response<SdkHttpResult<String>> response) {
                ZQLog.i("ChanTelcode===>>" + response.body() + "");
                SdkHttpResult<String> sdkHttpResult = response.body();
                // A null body ends the callback silently, with no toast and no timer.
                if (sdkHttpResult == null) {
                    return;
                }
                if (sdkHttpResult.getCode() == 0) {
                    ToastUtil.showShort(getResources().getString(R.string.receive_code));
                    // The TimerCount gets btCode with a 60000 ms total and a 1000 ms interval,
                    // giving up to 60 one-second ticks. A new timer is created on every successful
                    // request.
                    TimerCount tc = new TimerCount(60000, 1000, btCode);
                    tc.start();
                } else {
                    ToastUtil.showShort(sdkHttpResult.getMsg());
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                // Failures are only logged; the button and fields are left as they were.
                ZQLog.i("ChanTelfail===>>" + t);
            }
        });
    }

    private void checkCode(SortedMap<String, String> params) {
        ApiModel.getInstance().verifycode(params).enqueue(new Callback<SdkHttpResult<String>>() {
            @Override
            public void onResponse(Call<SdkHttpResult<String>> call, Response<SdkHttpResult<String>> response) {
                ZQLog.i("ChanTelcode===>>" + response.body() + "");
                SdkHttpResult sdkHttpResult = response.body();
                if (sdkHttpResult == null) {
                    return;
                }
                // BindTelActivity is started without finishing this screen, so going back returns
                // here.
                if (sdkHttpResult.getCode() == 0) {
                    ToastUtil.showShort("验证成功,请设置绑定的新手机号");
                    mContext.startActivity(new Intent(mContext, BindTelActivity.class));
                } else {
                    ToastUtil.showShort(sdkHttpResult.getMsg() + "");
                }
            }

            // A network failure is only logged and no toast is shown.
            @Override
            public void onFailure(Call call, Throwable t) {
                ZQLog.i("ChanTelfail===>>" + t);
            }
        });
    }
}
