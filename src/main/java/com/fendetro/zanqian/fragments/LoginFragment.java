/*
 * Lets the user sign in either with a phone number and password or with a third-party account, and
 * both paths end in the same login request. initialized creates the share API and the loading
 * dialog, then initViews routes every view's tap to onClick. onClick checks the input, toggles the
 * password field, opens the password recovery screen or starts a platform info fetch. Platform
 * results reach umGetUserInfoListener, which builds a sorted parameter map and calls login. On
 * success the user is cached, the token goes into StaticConstant, a broadcast is sent and the host
 * activity finishes.
 */
package com.fendetro.zanqian.fragments;

import android.content.Intent;
import android.os.Build;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.fendetro.zanqian.R;
import com.fendetro.zanqian.activities.LookPwdActivity;
import com.fendetro.zanqian.api.SdkHttpResult;
import com.fendetro.zanqian.api.apimodel.ApiModel;
import com.fendetro.zanqian.base.BaseFragment;
import com.fendetro.zanqian.constants.StaticConstant;
import com.fendetro.zanqian.model.UserModel;
import com.fendetro.zanqian.utils.CacheUtil;
import com.fendetro.zanqian.utils.MatchUtil;
import com.fendetro.zanqian.utils.ToastUtil;
import com.fendetro.zanqian.utils.ZQLog;
import com.fendetro.zanqian.views.LoadingDialog;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginFragment extends BaseFragment implements View.OnClickListener {
    private EditText etAccount;
    private EditText etPassword;
    private ImageView ivLogin;
    private ImageView ivChat;
    private ImageView ivQq;
    private ImageView ivSina;
    private TextView tvGetPassword;
    private TextView tvShowPassword;
    /**
     * Tracks which of the two input types etPassword currently has; only the show-password tap
     * flips it, together with the label text.
     */
    private boolean isShowPassward = false;

    private UMShareAPI shareAPI;
    private LoadingDialog loadingDialog;
    /**
     * Copies of the account and password taken just before a password login request is built.
     */
    private String strAccount;
    private String strPwd;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_login;
    }

    @Override
    protected void initialized() {
        // Created here because the platform icon taps in onClick use shareAPI and loadingDialog
        // directly.
        shareAPI = UMShareAPI.get(getActivity());
        loadingDialog = new LoadingDialog(getActivity());
        initViews();
    }


    private void initViews() {
        etAccount = view.findViewById(R.id.et_fraglogin_account);
        etPassword = view.findViewById(R.id.et_fraglogin_password);
        ivLogin = view.findViewById(R.id.iv_fralogin_login);
        ivChat = view.findViewById(R.id.iv_fralogin_chat);
        ivQq = view.findViewById(R.id.iv_fralogin_qq);
        ivSina = view.findViewById(R.id.iv_fralogin_sina);
        tvGetPassword = view.findViewById(R.id.tv_fraglogin_getpassword);
        tvShowPassword = view.findViewById(R.id.tv_fraglogin_showpassword);
        etAccount.setOnClickListener(this);
        etPassword.setOnClickListener(this);
        tvGetPassword.setOnClickListener(this);
        tvShowPassword.setOnClickListener(this);
        ivLogin.setOnClickListener(this);
        ivChat.setOnClickListener(this);
        ivQq.setOnClickListener(this);
        ivSina.setOnClickListener(this);
    }

    /**
     * The loading dialog is shown here and dismissed in both callbacks. A result code of 0 counts
     * as success; anything else shows the server's message. An answer that comes after the
     * fragment has left its activity is dropped.
     */
    private void login(SortedMap<String, String> params) {
        loadingDialog.show();
        ApiModel.getInstance().doLogin(params).enqueue(new Callback<SdkHttpResult<UserModel>>() {
            @Override
            public void onResponse(Call<SdkHttpResult<UserModel>> call, Response<SdkHttpResult<UserModel>> response) {
                if (!isAdded()) {
                    return;
                }
                ZQLog.i("Sign1code----" + response.code());
                loadingDialog.dismiss();
                SdkHttpResult<UserModel> sdkHttpResult = response.body();
                // A missing body, which Retrofit gives for an unsuccessful HTTP status, is sent
                // through onFailure with the status code, so the dialog and toast follow the same
                // path as a network error.
                if (sdkHttpResult == null) {
                    onFailure(call, new Throwable("HTTP " + response.code()));
                    return;
                }
                if (sdkHttpResult.getCode() == 0) {
                    UserModel appUser = sdkHttpResult.getData();
                    ZQLog.i("user==>>" + appUser.toString());
                    // The user is cached under the key "appUser" so it can be read back later.
                    CacheUtil.saveObject(mContext, "appUser", appUser);
                    ToastUtil.showShort(getResources().getString(R.string.login_success));
                    ZQLog.i("token==>>" + sdkHttpResult.toString());
                    // Other screens send StaticConstant.token as their "token" parameter, so it
                    // must be set before they make requests.
                    StaticConstant.token = appUser.getToken();
                    // Receivers of the "com.zanqian.main" action get the extra code 2; the login
                    // screen then closes.
                    getActivity().sendBroadcast(new Intent("com.zanqian.main").putExtra("code", 2));
                    getActivity().finish();
                } else {
                    ZQLog.i("Si----" + response.body().getMsg());
                    ToastUtil.showShort("" + sdkHttpResult.getMsg());
                }
            }

            @Override
            public void onFailure(Call<SdkHttpResult<UserModel>> call, Throwable t) {
                loadingDialog.dismiss();
                ToastUtil.showShort("网络信号差，请重试");
                ZQLog.i("Loginfail---" + t);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_fraglogin_getpassword: {
                Intent intent = new Intent(mContext, LookPwdActivity.class);
                // The account is passed as "tel" only when the field is non-empty, so the recovery
                // screen receives no extra for a blank field.
                if (!TextUtils.isEmpty(etAccount.getText().toString())) {
                    intent.putExtra("tel", etAccount.getText().toString());
                }
                // On API 21 and above the start uses a shared-element transition pairing
                // tvGetPassword and ivLogin with the names "agreedName1" and "agreedName2"; in
                // both branches the host activity finishes after the recovery screen is started.
                if (android.os.Build.VERSION.SDK_INT >= 21) {
                    mContext.startActivity(intent, ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(), Pair.create(tvGetPassword, "agreedName1"), Pair.create(ivLogin, "agreedName2")).toBundle());
                    getActivity().finish();
                } else {
                    mContext.startActivity(intent);
                    getActivity().finish();
                }
                break;
            }
            case R.id.tv_fraglogin_showpassword: {
                // Each tap swaps etPassword between the two fixed input types and switches the
                // label to the matching text.
                if (!isShowPassward) {
                    etPassword.setInputType(144);
                    tvShowPassword.setText("隐藏密码");
                    isShowPassward = true;
                } else {
                    etPassword.setInputType(129);
                    tvShowPassword.setText("显示密码");
                    isShowPassward = false;
                }
                break;
            }
            case R.id.iv_fralogin_login: {
                // The checks run in order: empty account, then MatchUtil.MatchTel on the account,
                // then empty password; the first failure shows its toast and no request is sent.
                if (TextUtils.isEmpty(etAccount.getText().toString())) {
                    ToastUtil.showShort(getResources().getString(R.string.account_null));
                } else {
                    ZQLog.i("tel==>>" + etAccount.getText().toString());
                    if (!MatchUtil.MatchTel(etAccount.getText().toString())) {
                        ToastUtil.showShort(getResources().getString(R.string.tel_error));
                        // Leaves the switch at once, so a badly formed number never reaches the
                        // password check.
                        break;
                    }
                    if (TextUtils.isEmpty(etPassword.getText().toString())) {
                        ToastUtil.showShort(getResources().getString(R.string.password_null));
                    } else {
                        strAccount = etAccount.getText().toString();
                        strPwd = etPassword.getText().toString();
                        // A TreeMap keeps the keys in sorted order (pwd, registrationId, tel,
                        // user_from), which is what doLogin's SortedMap parameter takes.
                        SortedMap<String, String> paramsLogin = new TreeMap<>();
                        paramsLogin.put("user_from", "0");
                        paramsLogin.put("tel", strAccount);
                        paramsLogin.put("pwd", strPwd);
                        // The JPush registration id for this device goes along with every login,
                        // password or third-party.
                        paramsLogin.put("registrationId", JPushInterface.getRegistrationID(getActivity()));
                        login(paramsLogin);
                    }
                }
                break;
            }
            case R.id.iv_fralogin_chat: {
                // The dialog shown here is dismissed in onComplete, onError or onCancel of
                // umGetUserInfoListener.
                loadingDialog.show();
                shareAPI.getPlatformInfo(getActivity(), SHARE_MEDIA.WEIXIN, umGetUserInfoListener);
                break;
            }
            case R.id.iv_fralogin_qq: {
                loadingDialog.show();
                shareAPI.getPlatformInfo(getActivity(), SHARE_MEDIA.QQ, umGetUserInfoListener);
                break;
            }
            case R.id.iv_fralogin_sina: {
                loadingDialog.show();
                shareAPI.getPlatformInfo(getActivity(), SHARE_MEDIA.SINA, umGetUserInfoListener);
                break;
            }

        }

    }

    //第三方登陆
    private UMAuthListener umGetUserInfoListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {

        }

        @Override
        public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
            ZQLog.i("info--22" + map);
            // The dialog is dismissed here and shown again by login once the request starts.
            loadingDialog.dismiss();
            ToastUtil.showShort("获取信息成功");
            String uid = map.get("uid");
            SortedMap<String, String> params = new TreeMap<>();
            // Each platform gets its own user_from value, and only WEIXIN also sends app_openid;
            // any other platform leaves user_from unset.
            if (share_media == SHARE_MEDIA.QQ) {
                params.put("user_from", "1");
            } else if (share_media == SHARE_MEDIA.WEIXIN) {
                params.put("user_from", "2");
                params.put("app_openid", map.get("openid"));
            } else if (share_media == SHARE_MEDIA.SINA) {
                params.put("user_from", "3");
            }
            // The platform's "uid" is sent as unionid, and "name" and "iconurl" as nickname and
            // headimgurl.
            params.put("unionid", uid);
            params.put("nickname", map.get("name"));
            params.put("headimgurl", map.get("iconurl"));
            params.put("registrationId", JPushInterface.getRegistrationID(getActivity()));
            login(params);
        }

        @Override
        public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
            ToastUtil.showShort("获取信息失败");
            loadingDialog.dismiss();
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media, int i) {
            ToastUtil.showShort("获取信息取消");
            loadingDialog.dismiss();
        }
    };

}
