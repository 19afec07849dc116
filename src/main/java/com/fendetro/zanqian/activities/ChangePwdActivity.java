/*
 * Lets the signed-in user change their password. Old, new and confirm fields are checked locally
 * in that order, then the old and new values and the shared token go to ApiModel.updateUserPwd.
 * When the result code is zero, the new password is written into the user object from
 * Utlis.getUser and saved back under "appUser". SettingActivity is then opened and this screen
 * closes. Any other code shows the server's message. The new password is kept in a field because
 * the asynchronous callback reads it after onClick has returned.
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
import com.fendetro.zanqian.constants.StaticConstant;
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

public class ChangePwdActivity extends BaseActivity implements View.OnClickListener {

    private ImageView ivBack,ivSure;
    private TextView tvTitle,tvSave;
    private EditText etOld;
    private EditText etNew;
    private EditText etConfirm;
    /**
     * Set in onClick just before the request is sent. Read by the response callback, which stores
     * it in the cached user on success.
     */
    private String pwdNew;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_change_pwd;
    }

    @Override
    protected void initialized() {
        initViews();
    }

    /**
     * The confirm image and the save text both route to onClick and are handled identically. The
     * back image only closes the screen.
     */
    private void initViews() {
        ivBack = (ImageView) findViewById(R.id.back_img);
        ivSure = (ImageView) findViewById(R.id.iv_changePwd_sure);
        tvSave= (TextView) findViewById(R.id.tv_changePwd_save);
        etOld = (EditText) findViewById(R.id.et_changePwd_old);
        etNew = (EditText) findViewById(R.id.et_changePwd_new);
        etConfirm = (EditText) findViewById(R.id.et_changePwd_confirm);
        ivBack.setOnClickListener(this);
        ivSure.setOnClickListener(this);
        tvSave.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_img:
                finish();
                break;
            // The checks run in order and the first failing one shows a toast and breaks out, so
            // at most one message appears. For example, an old password of five characters stops
            // here before the new fields are read.
            case R.id.iv_changePwd_sure:
            case R.id.tv_changePwd_save:

                String pwdOld = etOld.getText().toString();
                if (TextUtils.isEmpty(pwdOld) || pwdOld.length()<6) {
                    ToastUtil.showShort("原密码不能为空且须大于等于6位");
                    break;
                }
                pwdNew = etNew.getText().toString();
                if (TextUtils.isEmpty(pwdNew) || pwdNew.length()<6) {
                    ToastUtil.showShort("新密码不能为空且须大于等于6位");
                    break;
                }
                String pwdConfirm = etConfirm.getText().toString();
                if (TextUtils.isEmpty(pwdConfirm) || pwdConfirm.length()<6) {
                    ToastUtil.showShort("确认密码不能为空且须大于等于6位");
                    break;
                }
                // Reached only when all three fields have at least six characters. A mismatch
                // sends no request.
                if (!pwdNew.equals(pwdConfirm)) {
                    ToastUtil.showShort("输入的新密码两次不一致");
                    break;
                }
                // A TreeMap iterates its keys alphabetically ("pwd", "pwdnew", "token"), which
                // satisfies the SortedMap parameter of the API call.
                SortedMap<String, String> paramsPwd = new TreeMap<>();
                paramsPwd.put("pwd", pwdOld);
                paramsPwd.put("pwdnew", pwdNew);
                paramsPwd.put("token",StaticConstant.token);
                updateUserPwd(paramsPwd);
                break;
        }

    }
    private void updateUserPwd(SortedMap<String, String> paramsPwd) {

        // Enqueued asynchronously, so onClick returns at once and the result arrives in the
        // callback below.
        ApiModel.getInstance().updateUserPwd(paramsPwd).enqueue(new Callback<SdkHttpResult<String>>() {
            @Override
            public void onResponse(Call<SdkHttpResult<String>> call, Response<SdkHttpResult<String>> response) {
                SdkHttpResult sdkHttpResult = response.body();
                // A null body is ignored, so the user sees no message in that case.
                if (sdkHttpResult != null) {
                    if (sdkHttpResult.getCode() == 0) {
                        ToastUtil.showShort("密码更改成功");
                        // The updated user is saved with CacheUtil so later reads of "appUser" see
                        // the new password.
                        UserModel appUser = Utlis.getUser(mContext);
                        appUser.setPwd(pwdNew);
                        CacheUtil.saveObject(mContext, "appUser", appUser);
                        mContext.startActivity(new Intent(mContext, SettingActivity.class));
                        finish();
                    } else {
                        ZQLog.i("ChangePwdfail===>>"+sdkHttpResult.getMsg());
                        ToastUtil.showShort(sdkHttpResult.getMsg());
                    }
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                ZQLog.i("ChangePwdfail===>>"+t);
            }
        });
    }


}
