/*
 * Takes a new password typed twice, checks that both fields are filled and match, then sends the
 * phone number from the launching intent, the password and the cached user's token to the
 * user-info update endpoint. On a success code it writes the phone and password into the cached
 * user object, saves it, opens the settings screen and closes itself. On any other code it shows
 * the server's message. The phone, password and user are kept in fields because the request
 * callbacks run later and read them. initViews must run before any click so that the user and
 * phone are set. setPwd calls the password endpoint and, on success, chains into submitUserInfo
 * with the same three values.
 */
package com.fendetro.zanqian.activities;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fendetro.zanqian.R;
import com.fendetro.zanqian.api.SdkHttpResult;
import com.fendetro.zanqian.api.apimodel.ApiModel;
import com.fendetro.zanqian.base.BaseActivity;
import com.fendetro.zanqian.model.UserModel;
import com.fendetro.zanqian.utils.CacheUtil;
import com.fendetro.zanqian.utils.ToastUtil;
import com.fendetro.zanqian.utils.Utlis;
import com.fendetro.zanqian.utils.ZQLog;

import java.util.SortedMap;
import java.util.TreeMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UpdatePwdActivity extends BaseActivity implements View.OnClickListener {
    private EditText etPwd;
    private EditText etConfirmPwd;
    private TextView tvSave;
    private ImageView ivBack;
    private ImageView ivSure;
    private TextView tvTitle;
    private String strCode;
    private String strPwd;
    private String strTelNew;
    private UserModel appUser;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_update_pwd;
    }

    @Override
    protected void initialized() {
        initViews();
    }

    private void initViews() {
        ivBack = findViewById(R.id.back_img);
        ivSure = findViewById(R.id.iv_updatePwd_sure);
        tvTitle = findViewById(R.id.tv_updatePwd_title);
        tvSave = findViewById(R.id.tv_updatePwd_save);
        etPwd = findViewById(R.id.et_updatePwd_pwd);
        etConfirmPwd = findViewById(R.id.et_updatePwd_confirPwd);
        // The cached user supplies the request token and is the object updated and saved after a
        // successful response.
        appUser = Utlis.getUser(this);
        Intent intent = getIntent();
        strTelNew = intent.getStringExtra("tel");
        strCode = intent.getStringExtra("code");
        tvTitle.setText("设置登录密码");
        ivBack.setOnClickListener(this);
        ivSure.setOnClickListener(this);
        tvSave.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // The check icon and the save text fall through to the same validation and submit path.
        switch (view.getId()) {
            case R.id.back_img:
                finish();
                break;
            case R.id.iv_updatePwd_sure:
            case R.id.tv_updatePwd_save:
                strPwd = etPwd.getText().toString();
                String strConPwd = etConfirmPwd.getText().toString();
                // isEmpty catches only an empty string, so a password of spaces passes. Each
                // failed check breaks out of the switch before anything is sent.
                if (TextUtils.isEmpty(strPwd)) {
                    ToastUtil.showShort(getResources().getString(R.string.password_null));
                    break;
                }
                if (TextUtils.isEmpty(strConPwd)) {
                    ToastUtil.showShort(getResources().getString(R.string.confirmpwd_null));
                    break;
                }
                // The comparison is exact, so "abc1" and "abc1 " count as different.
                if (!strPwd.equals(strConPwd)) {
                    ToastUtil.showShort(getResources().getString(R.string.password_differ));
                    break;
                }
                // TreeMap iterates its keys in sorted order, giving pwd, tel, token for these
                // three.
                SortedMap<String, String> paramsInfo = new TreeMap<>();
                paramsInfo.put("tel", strTelNew);
                paramsInfo.put("pwd", strPwd);
                paramsInfo.put("token", appUser.getToken());
                submitUserInfo(paramsInfo);
                break;
        }
    }

    /**
     * 重设密码
     */
    private void setPwd(SortedMap<String, String> params) {
        // enqueue returns at once, and the result arrives later in one of the two callbacks.
        ApiModel.getInstance().updatePwd(params).enqueue(new Callback<SdkHttpResult<String>>() {
            @Override
            public void onResponse(Call<SdkHttpResult<String>> call, Response<SdkHttpResult<String>> response) {
                SdkHttpResult sdkHttpResult = response.body();
                // A missing body, such as an error status or an empty reply, is sent to onFailure
                // as a message like "HTTP 500".
                if (sdkHttpResult == null) {
                    onFailure(call, new Throwable("HTTP " + response.code()));
                    return;
                }
                // A code of 0 is treated as success. The same three values are rebuilt from the
                // fields and sent on to the user-info update.
                if (sdkHttpResult.getCode() == 0) {
                    SortedMap<String, String> paramsInfo = new TreeMap<>();
                    paramsInfo.put("tel", strTelNew);
                    paramsInfo.put("pwd", strPwd);
                    paramsInfo.put("token", appUser.getToken());
                    submitUserInfo(paramsInfo);
                } else {
                    // Appending "" turns a null message into the text "null" instead of passing
                    // null.
                    ToastUtil.showShort(sdkHttpResult.getMsg() + "");
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                // Failures are only logged, so the screen stays open with no message for the user.
                ZQLog.i("BindTelfail===>>" + t);
            }
        });
    }

    /**
     * 提交用户信息
     */
    private void submitUserInfo(SortedMap<String, String> params) {
        ApiModel.getInstance().updateUserInfo(params).enqueue(new Callback<SdkHttpResult<String>>() {
            @Override
            public void onResponse(Call<SdkHttpResult<String>> call, Response<SdkHttpResult<String>> response) {
                if (response.body() == null) {
                    onFailure(call, new Throwable("HTTP " + response.code()));
                    return;
                }
                // The full body is logged before its code is checked.
                ZQLog.i("BindTelfail===>>" + response.body().toString());
                SdkHttpResult sdkHttpResult = response.body();
                if (sdkHttpResult.getCode() == 0) {
                    ToastUtil.showShort("恭喜您绑定成功");
                    // The cached user changes only after code 0, so a rejected request leaves the
                    // stored phone and password as they were.
                    appUser.setTel(strTelNew);
                    appUser.setPwd(strPwd);
                    CacheUtil.saveObject(mContext, "appUser", appUser);
                    // Settings is started and then this activity is finished, which takes it off
                    // the back stack.
                    mContext.startActivity(new Intent(mContext, SettingActivity.class));
                    finish();
                } else {
                    ToastUtil.showShort(sdkHttpResult.getMsg() + "");
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                // As with the password call, a network failure is only logged.
                ZQLog.i("BindTelfail===>>" + t);
            }
        });
    }
}
