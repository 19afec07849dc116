/*
 * Edits the signed-in user's profile. It fills the form from the cached user and lets the user
 * pick a background and an avatar from the gallery. On save it runs up to three chained requests.
 * Each picked photo is decoded, written to a file by LibraryImageUtils.saveImg, and its path kept
 * in pathHD or pathSmall. If both are set they are uploaded first and the two returned addresses
 * are passed on; if neither is set, only the text fields go. updateUserInfo posts the form, and on
 * success getUserInfo reads the saved user back, stores it under "appUser" with the token and
 * closes the screen.
 */
package com.fendetro.zanqian.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.fendetro.zanqian.R;
import com.fendetro.zanqian.api.SdkHttpResult;
import com.fendetro.zanqian.api.apimodel.ApiModel;
import com.fendetro.zanqian.base.BaseActivity;
import com.fendetro.zanqian.constants.StaticConstant;
import com.fendetro.zanqian.cropimg.LibraryImageUtils;
import com.fendetro.zanqian.model.UserModel;
import com.fendetro.zanqian.utils.CacheUtil;
import com.fendetro.zanqian.utils.ToastUtil;
import com.fendetro.zanqian.utils.Utlis;
import com.fendetro.zanqian.utils.ZQLog;
import com.fendetro.zanqian.utils.glideutil.ImageLoaderUtils;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.SortedMap;
import java.util.TreeMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 完善 / 编辑个人资料页面: 昵称、性别、地区、背景图(headimgurlHD)和头像(headimgurl)
 */
public class CreateUserInfoActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request codes for the gallery pick; onActivityResult stores a result for PICK_HEAD_HD as the
     * background and a result for any other code as the avatar.
     */
    private static final int PICK_HEAD_HD = 1, PICK_HEAD_SMALL = 2;

    /**
     * User read once at start; it fills the form, and its id is used to read the user back after
     * saving.
     */
    private UserModel appUser;
    /**
     * Sent with the upload and the update, and written into the re-read user before it is cached.
     */
    private String token;
    private ImageView ivBack, ivHeadHD, ivHead;
    private EditText etNickname, etProvince, etCity;
    private RadioGroup rgSex;
    private Button btSave;
    /** 本次选的照片保存后的路径, 没选为 null */
    private String pathHD, pathSmall;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_create_user_info;
    }

    @Override
    protected void initialized() {
        boolean isSign = getIntent().getBooleanExtra("isSign", false);
        // With isSign true the token comes from the "strToken" extra rather than
        // StaticConstant.token, and the title below follows the same flag.
        token = isSign ? getIntent().getStringExtra("strToken") : StaticConstant.token;
        appUser = Utlis.getUser(this);

        TextView tvTitle = (TextView) findViewById(R.id.toolbar_title);
        tvTitle.setText(isSign ? "完善资料" : "编辑资料");
        ivBack = (ImageView) findViewById(R.id.back_img);
        ivHeadHD = (ImageView) findViewById(R.id.iv_createUser_headHD);
        ivHead = (ImageView) findViewById(R.id.iv_createUser_head);
        etNickname = (EditText) findViewById(R.id.et_createUser_nickname);
        rgSex = (RadioGroup) findViewById(R.id.rg_createUser_sex);
        etProvince = (EditText) findViewById(R.id.et_createUser_province);
        etCity = (EditText) findViewById(R.id.et_createUser_city);
        btSave = (Button) findViewById(R.id.bt_createUser_save);

        etNickname.setText(appUser.getNickname());
        // A sex of 0 leaves both buttons clear. 1 checks the group's first child and any other
        // value checks the second, so the man and woman buttons must be the first two children, in
        // that order.
        if (appUser.getSex() != 0) {
            ((RadioButton) rgSex.getChildAt(appUser.getSex() == 1 ? 0 : 1)).setChecked(true);
        }
        etProvince.setText(appUser.getProvince());
        etCity.setText(appUser.getCity());
        // Both current pictures are loaded from their stored addresses with no default picture.
        ImageLoaderUtils.displayNetNoDef(this, ivHeadHD, appUser.getHeadimgurlHD());
        ImageLoaderUtils.displayNetNoDef(this, ivHead, appUser.getHeadimgurl());

        ivBack.setOnClickListener(this);
        ivHeadHD.setOnClickListener(this);
        ivHead.setOnClickListener(this);
        btSave.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_img:
                finish();
                break;
            case R.id.iv_createUser_headHD:
                startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), PICK_HEAD_HD);
                break;
            case R.id.iv_createUser_head:
                startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), PICK_HEAD_SMALL);
                break;
            case R.id.bt_createUser_save:
                // 两张照片一起上传(headHD 在前, headSmall 在后), 只选了一张时要求把另一张也选上
                if (pathHD == null && pathSmall == null) {
                    // Nothing was picked, so only the text fields are saved; with null arguments
                    // updateUserInfo sends no picture keys.
                    updateUserInfo(null, null);
                } else if (pathHD == null || pathSmall == null) {
                    ToastUtil.showShort("请同时选择背景图和头像");
                } else {
                    // Reached only when both paths are set, which upLoadHead needs because it
                    // sends the two as one pair.
                    upLoadHead();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick leaves the earlier choice and its preview as they were.
        if (resultCode != RESULT_OK) {
            return;
        }
        try {
            // upLoadHead sends file paths, so the picked content URI is decoded here at full size
            // and written out by saveImg; the returned path is what gets uploaded.
            Bitmap bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(data.getData()));
            String path = LibraryImageUtils.saveImg(this, bitmap);
            // Picking again for the same slot replaces the earlier path and preview.
            if (requestCode == PICK_HEAD_HD) {
                pathHD = path;
                ivHeadHD.setImageBitmap(bitmap);
            } else {
                pathSmall = path;
                ivHead.setImageBitmap(bitmap);
            }
        } catch (FileNotFoundException e) {
            // Only a missing file is caught; it is logged, and the earlier choice stays.
            ZQLog.i("CreateUserInfo pick---" + e);
        }
    }

    /**
     * 上传背景图和头像, data 是两张图的地址, 用逗号隔开: "背景图地址,头像地址"
     */
    private void upLoadHead() {
        // TreeMap keeps the request parameters sorted by key.
        SortedMap<String, String> params = new TreeMap<>();
        params.put("token", token);
        ArrayList<String> paths = new ArrayList<>();
        // The order matters: the reply lists the addresses in this order. For example, data
        // "a.jpg,b.jpg" gives urls[0] "a.jpg" as the background and urls[1] "b.jpg" as the avatar.
        paths.add(pathHD);
        paths.add(pathSmall);
        ApiModel.getInstance().upLoadBSFiles(params, paths).enqueue(new Callback<SdkHttpResult<String>>() {
            @Override
            public void onResponse(Call<SdkHttpResult<String>> call, Response<SdkHttpResult<String>> response) {
                SdkHttpResult<String> sdkHttpResult = response.body();
                // Code 0 is success; any other code shows the server's msg, and the "" + prefix
                // prints a null msg as "null".
                if (sdkHttpResult.getCode() == 0) {
                    String[] urls = sdkHttpResult.getData().split(",");
                    updateUserInfo(urls[0], urls[1]);
                } else {
                    ToastUtil.showShort("" + sdkHttpResult.getMsg());
                }
            }

            @Override
            public void onFailure(Call<SdkHttpResult<String>> call, Throwable t) {
                // After a network failure only a toast is shown; both paths are kept, so pressing
                // save again retries the upload.
                ToastUtil.showShort("网络信号差，请重试");
            }
        });
    }

    /**
     * 保存资料, 成功后重新读取用户信息
     */
    private void updateUserInfo(String headimgurlHD, String headimgurl) {
        // Maps the checked button to the server's code: man is 1, woman is 2 and no choice is 0.
        // For example, with woman checked the request sends "2".
        int sex = rgSex.getCheckedRadioButtonId() == R.id.rb_createUser_man ? 1
                : rgSex.getCheckedRadioButtonId() == R.id.rb_createUser_woman ? 2 : 0;
        SortedMap<String, String> params = new TreeMap<>();
        params.put("token", token);
        params.put("nickname", etNickname.getText().toString());
        params.put("sex", "" + sex);
        params.put("province", etProvince.getText().toString());
        params.put("city", etCity.getText().toString());
        // The two picture keys are sent only together; a null background means no upload took
        // place, so neither key is sent.
        if (headimgurlHD != null) {
            params.put("headimgurlHD", headimgurlHD);
            params.put("headimgurl", headimgurl);
        }
        ApiModel.getInstance().updateUserInfo(params).enqueue(new Callback<SdkHttpResult<String>>() {
            @Override
            public void onResponse(Call<SdkHttpResult<String>> call, Response<SdkHttpResult<String>> response) {
                SdkHttpResult<String> sdkHttpResult = response.body();
                if (sdkHttpResult.getCode() == 0) {
                    // Success does not close the screen yet; the saved user is read back first so
                    // the cache matches the server.
                    getUserInfo();
                } else {
                    ToastUtil.showShort("" + sdkHttpResult.getMsg());
                }
            }

            @Override
            public void onFailure(Call<SdkHttpResult<String>> call, Throwable t) {
                ToastUtil.showShort("网络信号差，请重试");
            }
        });
    }

    /**
     * 读取保存后的用户信息, 写进缓存的 "appUser" (个人中心从它重绘) 并关闭
     */
    private void getUserInfo() {
        SortedMap<String, String> params = new TreeMap<>();
        // The user is looked up by type "1" and the cached user's id; this request carries no
        // token.
        params.put("type", "1");
        params.put("userid", appUser.getId() + "");
        ApiModel.getInstance().getUserInfo(params).enqueue(new Callback<SdkHttpResult<UserModel>>() {
            @Override
            public void onResponse(Call<SdkHttpResult<UserModel>> call, Response<SdkHttpResult<UserModel>> response) {
                SdkHttpResult<UserModel> sdkHttpResult = response.body();
                if (sdkHttpResult.getCode() == 0) {
                    UserModel user = sdkHttpResult.getData();
                    // The re-read user gets the token this screen used, then replaces the cached
                    // "appUser".
                    user.setToken(token);
                    CacheUtil.saveObject(mContext, "appUser", user);
                    ToastUtil.showShort(getResources().getString(R.string.update_success));
                    // The screen closes only after the cache is written; on an error code or a
                    // network failure it stays open.
                    finish();
                } else {
                    ToastUtil.showShort("" + sdkHttpResult.getMsg());
                }
            }

            @Override
            public void onFailure(Call<SdkHttpResult<UserModel>> call, Throwable t) {
                ToastUtil.showShort("网络信号差，请重试");
            }
        });
    }
}
