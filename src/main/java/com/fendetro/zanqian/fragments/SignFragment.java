/*
 * Runs a two-step sign-up. In step one the phone number is sent to request a code, and the typed
 * code is then verified; once the server accepts it, state becomes 1 and the phone and code fields
 * are swapped for the two password fields. In step two the phone, code, password and a JPush
 * registration ID are posted. On success the returned user is cached, its token becomes the shared
 * StaticConstant.token, a success dialog appears, and two seconds later the handler opens
 * CreateUserInfoActivity and finishes the host. onClick and the three network callbacks share
 * state, strTel and strCode, so a code must be requested before the code check, and the check must
 * pass before registration.
 */
package com.fendetro.zanqian.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.fendetro.zanqian.R;
import com.fendetro.zanqian.activities.CreateUserInfoActivity;
import com.fendetro.zanqian.activities.LogAndSignActivity;
import com.fendetro.zanqian.api.SdkHttpResult;
import com.fendetro.zanqian.api.apimodel.ApiModel;
import com.fendetro.zanqian.base.BaseFragment;
import com.fendetro.zanqian.base.CenterDialog;
import com.fendetro.zanqian.constants.StaticConstant;
import com.fendetro.zanqian.model.UserModel;
import com.fendetro.zanqian.utils.CacheUtil;
import com.fendetro.zanqian.utils.MatchUtil;
import com.fendetro.zanqian.utils.TimerCount;
import com.fendetro.zanqian.utils.ToastUtil;
import com.fendetro.zanqian.utils.WeakRefHandler;
import com.fendetro.zanqian.utils.ZQLog;

import java.util.SortedMap;
import java.util.TreeMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SignFragment extends BaseFragment implements View.OnClickListener {
    private ImageView ivState;
    private EditText etPhoneNum, etCode, etPassword, etConfirm;
    private TextView tvGetcode;
    // 0: verify code, 1: set password
    private int state = 0;
    /**
     * strTel is set only when a code is requested for a valid number, strCode when a code is sent
     * for checking, and strPsd when the two passwords match. Later steps reuse these values rather
     * than rereading the fields.
     */
    private String strTel, strCode, strPsd;
    /**
     * Divider lines that are hidden and shown together with the fields of each step.
     */
    private View view1, view11, view2, view22;
    /**
     * Created only after a successful registration and dismissed by the handler callback.
     */
    private CenterDialog centerDialog;

    /**
     * Handles only SUCCESS_DIALOG. It reads the token from the message bundle, starts
     * CreateUserInfoActivity with that token and isSign set to true, then finishes the host, which
     * must be a LogAndSignActivity for the cast to succeed.
     */
    private Handler.Callback callback = new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case SUCCESS_DIALOG:
                    centerDialog.dismiss();
                    String strToken1 = msg.getData().getString("strToken");
                    // Logs only whether the token is present, not the token itself.
                    ZQLog.i("strToken1==>>"+!TextUtils.isEmpty(strToken1));
                    Intent intent = new Intent(mContext, CreateUserInfoActivity.class);
                    intent.putExtra("strToken", strToken1);
                    intent.putExtra("isSign",true);
                    mContext.startActivity(intent);
                    ((LogAndSignActivity) mContext).finish();
                    break;
            }
            // Returns true for every message, so each one counts as handled, including unknown
            // what values.
            return true;
        }
    };

    /**
     * Messages sent here, such as the delayed success message, are delivered to callback.
     */
    private WeakRefHandler handler = new WeakRefHandler(callback);

    @Override
    protected int getLayoutId() {
        return R.layout.frgment_sign;
    }

    @Override
    protected void initialized() {
        initViews();
    }

    private void initViews() {
        etPhoneNum = (EditText) view.findViewById(R.id.et_fragsign_phoneNum);
        etCode = (EditText) view.findViewById(R.id.et_fragsign_code);
        etPassword = (EditText) view.findViewById(R.id.et_fragsign_password);
        etConfirm = (EditText) view.findViewById(R.id.et_fragsign_confirm);
        tvGetcode = (TextView) view.findViewById(R.id.tv_fragsign_getcode);

        ivState = (ImageView) view.findViewById(R.id.iv_frasign_state);


        view1 = view.findViewById(R.id.v_frasign_divier1);
        view11 = view.findViewById(R.id.v_frasign_divier11);
        view2 = view.findViewById(R.id.v_frasign_divier2);
        view22 = view.findViewById(R.id.v_frasign_divier22);

        etPhoneNum.setOnClickListener(this);
        etCode.setOnClickListener(this);
        tvGetcode.setOnClickListener(this);
        ivState.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Puts the cursor after any text already in the phone field each time the fragment
        // resumes.
        etPhoneNum.setSelection(etPhoneNum.getText().length());
    }

    /**
     * Asks the server to send a code to the number in parmas. Code 0 means the code was sent; any
     * other code shows the server's msg.
     */
    private void getCode(SortedMap<String, String> parmas) {
        ApiModel.getInstance().getCode(parmas).enqueue(new Callback<SdkHttpResult<String>>() {

            @Override
            public void onResponse(Call<SdkHttpResult<String>> call, Response<SdkHttpResult<String>> response) {
                // Replies that arrive after the fragment has left its activity are dropped,
                // because the steps below need getResources and the views.
                if (!isAdded()) {
                    return;
                }
                ZQLog.i("Sign1code----" + String.valueOf(response.body()));
                SdkHttpResult<String> sdkHttpResult = response.body();
                if (sdkHttpResult == null) {
                    // A missing body is passed to onFailure with the HTTP status, for example
                    // "HTTP 500". onFailure only logs it, so the user sees no message.
                    onFailure(call, new Throwable("HTTP " + response.code()));
                    return;
                }
                if (sdkHttpResult.getCode() == 0) {
                    ToastUtil.showShort(getResources().getString(R.string.receive_code));
                    // A 60 s countdown keeps the button disabled, then offers a resend.
                    TimerCount tc = new TimerCount(60000L, 1000L, tvGetcode);
                    tc.start();
                } else {
                    ToastUtil.showShort(sdkHttpResult.getMsg());
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                ZQLog.i("Sign1fail---" + t);
            }
        });
    }

    /**
     * Verifies the typed code for strTel. On code 0 it moves the form to the password step;
     * otherwise it shows the server's msg and stays in step one.
     */
    private void checkCode(SortedMap<String, String> parmas) {
        ApiModel.getInstance().verifycode(parmas).enqueue(new Callback<SdkHttpResult<String>>() {
            @Override
            public void onResponse(Call<SdkHttpResult<String>> call, Response<SdkHttpResult<String>> response) {
                if (!isAdded()) {
                    return;
                }
                ZQLog.i("Sign111code----" + String.valueOf(response.body()));
                SdkHttpResult sdkHttpResult = response.body();
                if (sdkHttpResult == null) {
                    onFailure(call, new Throwable("HTTP " + response.code()));
                    return;
                }
                if (sdkHttpResult.getCode() == 0) {
                    ToastUtil.showShort(getResources().getString(R.string.code_success));
                    // With state 1, the next tap on ivState validates and submits the passwords
                    // instead of the code.
                    state = 1;
                    etPhoneNum.setVisibility(View.GONE);
                    etCode.setVisibility(View.GONE);
                    tvGetcode.setVisibility(View.GONE);
                    view1.setVisibility(View.GONE);
                    view2.setVisibility(View.GONE);

                    etPassword.setVisibility(View.VISIBLE);
                    etConfirm.setVisibility(View.VISIBLE);
                    view11.setVisibility(View.VISIBLE);
                    view22.setVisibility(View.VISIBLE);
                } else ToastUtil.showShort("" + sdkHttpResult.getMsg());
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                ZQLog.i("Sign1fail---" + t);
            }
        });
    }

    /**
     * Registers the account. Only code 0 in the body counts as success; other codes show the
     * server's msg.
     */
    private void submitPsd(SortedMap<String, String> parmas) {
        ApiModel.getInstance().doRegiste(parmas).enqueue(new Callback<SdkHttpResult<UserModel>>() {
            @Override
            public void onResponse(Call<SdkHttpResult<UserModel>> call, Response<SdkHttpResult<UserModel>> response) {
                if (!isAdded()) {
                    return;
                }
                if (response.body() == null) {
                    onFailure(call, new Throwable("HTTP " + response.code()));
                    return;
                }
                ZQLog.i("Sign1code----" + String.valueOf(response.body().toString()));
                SdkHttpResult<UserModel> sdkHttpResult = response.body();
                if (sdkHttpResult.getCode() == 0) {
                    // The data of a code-0 reply is used without a null check, so the server must
                    // return a user there.
                    UserModel appUser = sdkHttpResult.getData();
                    ZQLog.i("user==>>"+appUser.toString());
                    // The user object is saved under the key "appUser".
                    CacheUtil.saveObject(mContext, "appUser", appUser);
                    // Resetting state makes a further tap on ivState take the code branch again.
                    state = 0;
                    ivState.setImageResource(R.drawable.login_sign_success);
                    String strToken = appUser.getToken();
                    // Shared static token; later requests, such as NotifiFragment's notification
                    // fetch, send this value.
                    StaticConstant.token = strToken;
                    // Broadcasts the action "com.zanqian.main" with extra code 2 to any receivers
                    // registered for it.
                    getActivity().sendBroadcast(new Intent("com.zanqian.main").putExtra("code", 2));
                    centerDialog = new CenterDialog(mContext, R.layout.sign_success_dialog, R.id.success_tick, R.id.mask_right, R.id.mask_left);
                    centerDialog.show();
                    // The token travels in the message bundle so the callback can pass it on after
                    // the delay.
                    Message message = Message.obtain();
                    message.what = SUCCESS_DIALOG;
                    Bundle bundle = new Bundle();
                    bundle.putString("strToken", strToken);
                    message.setData(bundle);
                    // The 2000 ms delay keeps the success dialog visible before the next screen
                    // opens.
                    handler.sendMessageDelayed(message, 2000);
                } else ToastUtil.showShort("" + sdkHttpResult.getMsg());
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                ZQLog.i("Sign1fail---" + t);
            }
        });
    }

    /**
     * Message what value that links the delayed message to its case in callback.
     */
    private static final int SUCCESS_DIALOG = 1000;

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Checks in order for an empty number, then MatchUtil.MatchTel; only a number that
            // passes both is stored in strTel and sent.
            case R.id.tv_fragsign_getcode:
                if (TextUtils.isEmpty(etPhoneNum.getText().toString())) {
                    ToastUtil.showShort(getResources().getString(R.string.tel_null));
                } else if (!MatchUtil.MatchTel(etPhoneNum.getText().toString())) {
                    ToastUtil.showShort(getResources().getString(R.string.tel_error));
                } else {
                    strTel = etPhoneNum.getText().toString();
                    SortedMap<String, String> paramsTel = new TreeMap<String, String>();
                    paramsTel.put("tel", strTel);
                    getCode(paramsTel);
                }
                break;
            case R.id.iv_frasign_state:
                // In state 0 the code is sent for checking. strTel is joined with "", so if no
                // code was ever requested it is sent as the text "null".
                if (state == 0) {
                    if (TextUtils.isEmpty(etCode.getText().toString())) {
                        ToastUtil.showShort(getResources().getString(R.string.code_null));
                    } else {
                        strCode = etCode.getText().toString();
                        SortedMap<String, String> paramsCheck = new TreeMap<String, String>();
                        paramsCheck.put("tel", "" + strTel);
                        paramsCheck.put("code", strCode);
                        checkCode(paramsCheck);
                    }
                } else if (state == 1) {
                    // Both passwords must be non-empty and at least six characters long; "abc12"
                    // has five and is rejected before the match test.
                    if (TextUtils.isEmpty(etPassword.getText().toString()) || TextUtils.isEmpty(etConfirm.getText().toString()) || etPassword.getText().toString().length() < 6 || etConfirm.getText().length() < 6) {
                        ToastUtil.showShort(getResources().getString(R.string.password_error));
                    } else if (!etPassword.getText().toString().equals(etConfirm.getText().toString())) {
                        ToastUtil.showShort(getResources().getString(R.string.password_differ));
                    } else {
                        strPsd = etPassword.getText().toString();
                        SortedMap<String, String> paramsRegister = new TreeMap<String, String>();
                        // Without both a checked code and a phone number, nothing is sent and no
                        // message is shown.
                        if (!TextUtils.isEmpty(strCode) && !TextUtils.isEmpty(strTel)) {
                            paramsRegister.put("user_from", "0");
                            paramsRegister.put("tel", strTel);
                            paramsRegister.put("code", strCode);
                            paramsRegister.put("pwd", strPsd);
                            // Adds the registration ID that JPushInterface returns for this
                            // activity's context.
                            paramsRegister.put("registrationId", JPushInterface.getRegistrationID(getActivity()));
                            submitPsd(paramsRegister);
                        }
                    }
                }
                break;
        }
    }
}
