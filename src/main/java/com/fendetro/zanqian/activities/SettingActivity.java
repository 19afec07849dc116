/*
 * Shows account settings: it masks the bound phone, sends the user to change the phone, bind a
 * phone or change the password depending on login and binding state, clears the image cache and
 * logs out. The user is read once in initialized and reused by onResume and onClick, and a null
 * user means not logged in. Logging out notifies the server without waiting. It then wipes the
 * token, the shared square model and the cached user, and returns to MainActivity.
 */
package com.fendetro.zanqian.activities;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fendetro.zanqian.MainActivity;
import com.fendetro.zanqian.R;
import com.fendetro.zanqian.api.apimodel.ApiModel;
import com.fendetro.zanqian.base.BaseActivity;
import com.fendetro.zanqian.constants.StaticConstant;
import com.fendetro.zanqian.model.UserModel;
import com.fendetro.zanqian.utils.CacheUtil;
import com.fendetro.zanqian.utils.ToastUtil;
import com.fendetro.zanqian.utils.Utlis;
import com.fendetro.zanqian.utils.glideutil.GlideCacheUtils;
import com.fendetro.zanqian.views.AlertChooser;

import java.util.SortedMap;
import java.util.TreeMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SettingActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout top, logout, set_about, changePwd, changeTel,clearcache;
    private ImageView back_img;
    private UserModel appUser;
    private TextView tel, chanTel, cache, telTitle;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_setting;
    }

    @Override
    protected void initialized() {
        // Loaded only here; onResume and every click check this same object.
        appUser = Utlis.getUser(this);
        top = (RelativeLayout) findViewById(R.id.setting_top);

        back_img = (ImageView) findViewById(R.id.back_img);
        back_img.setOnClickListener(this);
        logout = (RelativeLayout) findViewById(R.id.logout_line);
        logout.setOnClickListener(this);
        // The logout row shows only while a token is held.
        logout.setVisibility(TextUtils.isEmpty(StaticConstant.token) ? View.GONE : View.VISIBLE);
        set_about = (RelativeLayout) findViewById(R.id.set_about);
        set_about.setOnClickListener(this);
        changePwd = (RelativeLayout) findViewById(R.id.set_changePwd);
        changePwd.setOnClickListener(this);
        changeTel = (RelativeLayout) findViewById(R.id.set_changeTel);
        changeTel.setOnClickListener(this);
        tel = (TextView) findViewById(R.id.set_tel);
        telTitle = (TextView) findViewById(R.id.tel_title);
        chanTel = (TextView) findViewById(R.id.set_chantel);
        cache = (TextView) findViewById(R.id.set_cache);
        clearcache = (RelativeLayout) findViewById(R.id.set_clear);
        clearcache.setOnClickListener(this);
        // The label shows the disk cache size as reported by GlideCacheUtils.
        cache.setText("清除缓存" + "   (" + GlideCacheUtils.getInstance().getCacheSize() + ")");
    }

    @Override
    protected void onResume() {
        super.onResume();
        //设置当前用户的手机信息
        if (appUser != null) {
            if (!TextUtils.isEmpty(appUser.getTel())) {
                String phone = appUser.getTel();
                // Keeps the first three and last four digits of an 11-digit number, so 13812345678
                // becomes 138****5678; the number needs at least 11 characters for these bounds.
                tel.setText(phone.substring(0, 3) + "****" + phone.substring(7, 11));
                chanTel.setText("更换号码");
            } else {
                // With no phone, only users whose user_from is not 0 get the tel view hidden and
                // the unbound label; with user_from 0 the layout stays as it is.
                if (appUser.getUser_from() != 0) {
                    tel.setVisibility(View.GONE);
                    chanTel.setText("未绑定");
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_img:
                finish();
                break;
            case R.id.set_changeTel:
                // No user means not logged in; a bound phone leads to changing it, and otherwise
                // to binding one.
                if (appUser == null) {
                    ToastUtil.showShort("您还未登录,无法进行此操作");
                } else if (!TextUtils.isEmpty(appUser.getTel())) {
                    startActivity(new Intent(this, ChangeTelActivity.class));
                } else {
                    startActivity(new Intent(this, BindTelActivity.class));
                }
                break;
            case R.id.set_changePwd:
                if (appUser == null) {
                    ToastUtil.showShort("您还未登录,无法进行此操作");
                } else if (!TextUtils.isEmpty(appUser.getTel())) {
                    startActivity(new Intent(this, ChangePwdActivity.class));
                } else {
                    ToastUtil.showShort("您还未绑定手机号");
                }
                break;
            case R.id.set_clear:
                GlideCacheUtils.getInstance().cleanCatchDisk();
                ToastUtil.showShort("缓存清除成功");
                // The label is reset to 0M directly instead of measuring the cache again.
                cache.setText("清除缓存   " + "(0M)");
                break;
            case R.id.logout_line:
                showOut();
                break;
        }
    }


    //退出登录
    private void showOut() {
        new AlertChooser.Builder(SettingActivity.this)
                //添加条目
                .addItem("退出登录", new AlertChooser.OnItemClickListener() {
                    @Override
                    public void OnItemClick(AlertChooser dialog) {
                        dialog.dismiss();
                        // logOut reads StaticConstant.token when it builds its request, so it must
                        // run before the token is cleared below.
                        logOut();
                        StaticConstant.token = "";
                        StaticConstant.staticSquareModel = null;
                        CacheUtil.deleteCache(SettingActivity.this, "appUser");
                        ToastUtil.showShort("退出成功");
                        Intent intent = new Intent(SettingActivity.this, MainActivity.class);
                        // CLEAR_TOP removes activities above an existing MainActivity in the task,
                        // so the user lands there.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                    //添加取消
                }).setNegativeItem("取消", new AlertChooser.OnItemClickListener() {

            @Override
            public void OnItemClick(AlertChooser dialog) {
                dialog.dismiss();
            }
        }).show();
    }

    //登出
    private void logOut() {
        // Tells the server the token is ended; both callbacks are empty, so the local logout goes
        // ahead whatever the result.
        SortedMap<String,String> map = new TreeMap<>();
        map.put("token", StaticConstant.token);
        ApiModel.getInstance().logOut(map).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {

            }

            @Override
            public void onFailure(Call call, Throwable t) {

            }
        });
    }

}
