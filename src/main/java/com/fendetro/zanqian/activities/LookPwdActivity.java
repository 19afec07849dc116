/*
 * Resets a forgotten password with an SMS code in two steps. The get-code button validates the
 * phone number and requests a code of type "pwd", starting a countdown on success. The confirm
 * button validates phone, code and both password fields before sending tel, code and pwd. On
 * success the new password, kept in strNewPwd between the click and the callback, is written into
 * the cached user if one was loaded, and the screen opens LogAndSignActivity and closes.
 */
package com.fendetro.zanqian.activities;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fendetro.zanqian.R;
import com.fendetro.zanqian.api.SdkHttpResult;
import com.fendetro.zanqian.api.apimodel.ApiModel;
import com.fendetro.zanqian.base.BaseActivity;
import com.fendetro.zanqian.model.UserModel;
import com.fendetro.zanqian.utils.CacheUtil;
import com.fendetro.zanqian.utils.MatchUtil;
import com.fendetro.zanqian.utils.TimerCount;
import com.fendetro.zanqian.utils.ToastUtil;
import com.fendetro.zanqian.utils.Utlis;
import com.fendetro.zanqian.utils.ZQLog;

import java.util.SortedMap;
import java.util.TreeMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LookPwdActivity extends BaseActivity implements View.OnClickListener {

    private TextView tvTitle,tvGetCode;
    private ImageView ivBack,ivSure;
    private EditText etTel,etCode,etNewPwd,etConfirmPwd;
    /**
     * Set in onClick before updatePwd and read in its callback, so it holds the password that was
     * just sent.
     */
    private String strNewPwd;
    /**
     * Loaded once in initViews; may be null, which the success path checks.
     */
    private UserModel appUser;
    @Override
    protected int getLayoutId() {
        return R.layout.activity_look_pwd;
    }

    @Override
    protected void initialized() {
        initViews();
    }
    private void initViews() {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        tvTitle = (TextView) findViewById(R.id.toolbar_title);
        etTel = (EditText) findViewById(R.id.et_lookpwd_tel);
        etCode = (EditText) findViewById(R.id.et_lookpwd_code);
        etNewPwd = (EditText) findViewById(R.id.et_lookpwd_newPwd);
        etConfirmPwd = (EditText) findViewById(R.id.et_lookpwd_confirmPwd);
        tvGetCode = (TextView) findViewById(R.id.tv_lookpwd_getCode);
        ivBack = (ImageView) findViewById(R.id.toolbar_btn0);
        ivSure = (ImageView) findViewById(R.id.iv_lookpwd_sure);

        appUser = Utlis.getUser(this);

        String tel = getIntent().getStringExtra("tel");
        ivBack.setVisibility(View.VISIBLE);
        tvTitle.setText(getResources().getString(R.string.look_pwd));
        // Only a non-empty "tel" extra prefills the phone field.
        if (!TextUtils.isEmpty(tel)) {
            etTel.setText(tel);
        }
        tvGetCode.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        ivSure.setOnClickListener(this);
    }
    /**
     * Any non-zero code shows the server message and starts no countdown; a failure is only
     * logged.
     */
    private void getCode(SortedMap<String, String> params) {
        ApiModel.getInstance().getCode(params).enqueue(new Callback<SdkHttpResult<String>>() {
            @Override
            public void onResponse(Call<SdkHttpResult<String>> call, Response<SdkHttpResult<String>> response) {
                ZQLog.i("Sign1code----" + String.valueOf(response.body()));
                SdkHttpResult<String> sdkHttpResult = response.body();
                if (sdkHttpResult == null) {
                    // A missing body is handed to onFailure, which logs it without telling the
                    // user.
                    onFailure(call, new Throwable("HTTP " + response.code()));
                    return;
                }
                if (sdkHttpResult.getCode() == 0) {
                    ToastUtil.showShort(getResources().getString(R.string.receive_code));
                    // A 60 s countdown keeps the get-code button disabled, then offers a resend.
                    TimerCount tc = new TimerCount(60000L, 1000L, tvGetCode);
                    tc.start();
                } else {
                    ToastUtil.showShort(sdkHttpResult.getMsg());
                }
            }

            @Override
            public void onFailure(Call<SdkHttpResult<String>> call, Throwable t) {
                ZQLog.i("Sign1fail---" + t);
            }
        });
    }

    private void updatePwd(SortedMap<String, String> params) {
        ApiModel.getInstance().updatePwd(params).enqueue(new Callback<SdkHttpResult<String>>() {
            @Override
            public void onResponse(Call<SdkHttpResult<String>> call, Response<SdkHttpResult<String>> response) {
                SdkHttpResult sdkHttpResult = response.body();
                // A missing body (HTTP error) takes the failure path.
                if(sdkHttpResult != null){
                    if(sdkHttpResult.getCode() == 0){
                        ToastUtil.showShort(getResources().getString(R.string.update_success));
                        // With no cached user the server-side change still stands, but nothing is
                        // saved locally.
                        if (appUser != null) {
                            appUser.setPwd(strNewPwd);
                            // Stored under the "appUser" key with the new password.
                            CacheUtil.saveObject(mContext, "appUser", appUser);
                        }
                        // Sends the user to the login screen to sign in with the new password, and
                        // closes this screen.
                        mContext.startActivity(new Intent(LookPwdActivity.this, LogAndSignActivity.class));
                        finish();
                    }else{
                        ToastUtil.showShort(""+sdkHttpResult.getMsg());
                    }
                }else{
                    onFailure(call, new Throwable("HTTP " + response.code()));
                }
            }
            @Override
            public void onFailure(Call<SdkHttpResult<String>> call, Throwable t) {
                // Network errors and missing bodies both end in the same check-network message.
                ToastUtil.showShort(getResources().getString(R.string.check_net));
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_lookpwd_getCode:
                // Checks run in order and the first that fails shows its message and stops: empty
                // first, then MatchUtil.MatchTel.
                String strTel = etTel.getText().toString();
                if (TextUtils.isEmpty(strTel)) {
                    ToastUtil.showShort(getResources().getString(R.string.tel_null));
                    break;
                }
                if (!MatchUtil.MatchTel(strTel)) {
                    ToastUtil.showShort(getResources().getString(R.string.tel_error));
                    break;
                }
                SortedMap<String, String> paramsTel = new TreeMap<>();
                paramsTel.put("tel", strTel);
                // type "pwd" is sent with the phone number to ask for a password-reset code.
                paramsTel.put("type", "pwd");
                getCode(paramsTel);
                break;
            case R.id.toolbar_btn0:
                finish();
                break;
            case R.id.iv_lookpwd_sure:
                // The phone number is validated again because it may have changed since the code
                // was requested.
                String strTel1 = etTel.getText().toString();
                if (TextUtils.isEmpty(strTel1)) {
                    ToastUtil.showShort(getResources().getString(R.string.tel_null));
                    break;
                }
                if (!MatchUtil.MatchTel(strTel1)) {
                    ToastUtil.showShort(getResources().getString(R.string.tel_error));
                    break;
                }
                String strCode = etCode.getText().toString();
                if (TextUtils.isEmpty(strCode)) {
                    ToastUtil.showShort(getResources().getString(R.string.code_null));
                    break;
                }
                strNewPwd = etNewPwd.getText().toString();
                // Minimum length is 6: "12345" is rejected, "123456" passes.
                if( TextUtils.isEmpty(strNewPwd) || strNewPwd.length() < 6){
                    ToastUtil.showShort(getResources().getString(R.string.password_error));
                    break;
                }
                String strConfirmPwd = etConfirmPwd.getText().toString();
                if( TextUtils.isEmpty(strConfirmPwd) || strConfirmPwd.length() < 6){
                    ToastUtil.showShort(getResources().getString(R.string.confirmpwd_error));
                    break;
                }
                // Compared only after both length checks, so a mismatch is reported only for two
                // entries of at least 6 characters.
                if (!strNewPwd.equals(strConfirmPwd)) {
                    ToastUtil.showShort(getResources().getString(R.string.password_differ));
                    break;
                }
                // Only tel, code and pwd are sent; the confirmation is checked here alone.
                SortedMap<String, String> paramsNewPwd = new TreeMap<>();
                paramsNewPwd.put("tel", strTel1);
                paramsNewPwd.put("code", strCode);
                paramsNewPwd.put("pwd", strNewPwd);
                updatePwd(paramsNewPwd);
                break;
        }
    }
}
