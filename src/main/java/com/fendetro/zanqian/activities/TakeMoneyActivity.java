/*
 * Withdraws money from one wish. On start it fetches the wish's total and withdrawable amounts,
 * and the take button checks the entered amount against the withdrawable one. When user_from is 2
 * it withdraws straight away; otherwise it first runs a WeChat authorization through UMShareAPI,
 * whose listener passes the returned openid on. doWithDraw posts the amount, wish, user type and
 * any openid, and finishes with RESULT_OK on code 0. The loading dialog opened in checkWithDraw is
 * closed by the authorization's error or cancel callbacks or by the withdrawal response.
 */
package com.fendetro.zanqian.activities;

import android.content.Intent;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fendetro.zanqian.R;
import com.fendetro.zanqian.api.SdkHttpResult;
import com.fendetro.zanqian.api.apimodel.ApiModel;
import com.fendetro.zanqian.base.BaseActivity;
import com.fendetro.zanqian.constants.StaticConstant;
import com.fendetro.zanqian.utils.CashierInputFilter;
import com.fendetro.zanqian.utils.ToastUtil;
import com.fendetro.zanqian.utils.Utlis;
import com.fendetro.zanqian.utils.ZQLog;
import com.fendetro.zanqian.views.LoadingDialog;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TakeMoneyActivity extends BaseActivity implements View.OnClickListener{

    private ImageView ivBack,ivTake;
    private TextView tvTitle;
    private TextView tvTotal;
    private EditText etNum;
    private double totalMoney;
    /**
     * Stays 0 until getRedInfo succeeds, so until then any positive amount is refused as
     * insufficient.
     */
    private double totalCanWithDrawMoney;
    /**
     * Trimmed amount text from the last take tap, which doWithDraw sends.
     */
    private String money;
    private int wishId;
    private UMShareAPI shareAPI;
    /**
     * Receives the authorization started in checkWithDraw; only completion continues to the
     * withdrawal, using the openid from the result map.
     */
    private UMAuthListener auListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {

        }

        @Override
        public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
            // the auth result carries access tokens, so it is not logged
            ZQLog.i("info--11");
            ToastUtil.showShort("认证成功");
            doWithDraw(map.get("openid"));
        }

        @Override
        public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
            loadingDialog.dismiss();
            ToastUtil.showShort("认证失败");
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media, int i) {
            loadingDialog.dismiss();
            ToastUtil.showShort("认证取消");
        }
    };
    private LoadingDialog loadingDialog;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_take_money;
    }

    @Override
    protected void initialized() {
        shareAPI = UMShareAPI.get(this);
        // This is 0 when the extra is absent.
        wishId = getIntent().getIntExtra("wishId",0);

        loadingDialog = new LoadingDialog(this);
        initViews();
    }

    private void initViews() {
        ivBack = (ImageView) findViewById(R.id.toolbar_btn0);
        tvTitle = (TextView) findViewById(R.id.toolbar_title);

        etNum = (EditText) findViewById(R.id.et_takemoney_num);
        tvTotal = (TextView) findViewById(R.id.tv_takemoney_total);
        ivTake = (ImageView) findViewById(R.id.iv_takemoney_take);

        ivBack.setVisibility(View.VISIBLE);
        tvTitle.setVisibility(View.VISIBLE);
        tvTitle.setText("提现");
        // A numeric keypad that also allows a decimal point.
        etNum.setInputType(EditorInfo.TYPE_CLASS_NUMBER | EditorInfo.TYPE_NUMBER_FLAG_DECIMAL);
        InputFilter inputFilter = new CashierInputFilter();
        etNum.setFilters(new InputFilter[] {inputFilter});
        etNum.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                etNum.setCursorVisible(true);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Smaller text while the field is empty, larger once something is typed.
                if(s.length() == 0) {
                    etNum.setTextSize(15);
                } else {
                    etNum.setTextSize(24);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        ivBack.setOnClickListener(this);
        ivTake.setOnClickListener(this);
        etNum.setOnClickListener(this);

        getRedInfo();
    }

    private void getRedInfo() {
        SortedMap<String,String> sortedMap = new TreeMap<>();
        sortedMap.put("token", StaticConstant.token);
        sortedMap.put("wish_id", wishId+"");
        // Loads the amounts for this wish; a malformed body is only printed, and the totals keep
        // their previous values.
        ApiModel.getInstance().getRedInfo(sortedMap).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                if(response != null && response.body() != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(response.body().toString());
                        JSONObject data = jsonObject.getJSONObject("data");
                        totalMoney = data.getDouble("totalMoney");
                        totalCanWithDrawMoney = data.getDouble("totalCanWithDrawMoney");
                        double alreadyWithDrawMoney = data.getDouble("alreadyWithDrawMoney");
                        // Doubles print in Java's default form, so 10 shows as 10.0.
                        tvTotal.setText("总金额：" + totalMoney + "元   可提现金额：" + totalCanWithDrawMoney + "元");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                ToastUtil.showShort(getResources().getString(R.string.no_net));
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toolbar_btn0:
                finish();
                break;
            case R.id.et_takemoney_num:
                etNum.setCursorVisible(true);
                break;
            case R.id.iv_takemoney_take:
                money = etNum.getText().toString().trim();
                // Blank or zero input is refused first, then anything above the withdrawable
                // amount: with 50.0 available, 60 is refused and 30 goes on.
                if(TextUtils.isEmpty(money) || Float.parseFloat(money) == 0) {
                    ToastUtil.showShort("提现金额须大于0");
                } else {
                    if(Double.parseDouble(money) > totalCanWithDrawMoney) {
                        ToastUtil.showShort("账户余额不足");
                    } else {
                        checkWithDraw();
                    }
                }
                break;
            default:
                break;
        }
    }

    private void checkWithDraw() {
        loadingDialog.show();
        // user_from 2 skips authorization and passes an empty openid, which doWithDraw leaves out
        // of the request.
        if(Utlis.getUser(this).getUser_from() == 2) {
            doWithDraw("");
        } else {
            shareAPI.doOauthVerify(this, SHARE_MEDIA.WEIXIN, auListener);
        }
    }

    private void doWithDraw(String openId) {
        SortedMap<String,String> sortedMap = new TreeMap<>();
        sortedMap.put("token", StaticConstant.token);
        sortedMap.put("money", money);
        sortedMap.put("wish_id", wishId +"");
        // userType sends user_from as a number string.
        sortedMap.put("userType", Utlis.getUser(this).getUser_from() + "");
        if(!TextUtils.isEmpty(openId))
        sortedMap.put("app_openid", openId);
        ApiModel.getInstance().doWithDraw(sortedMap).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                // Dismissed before the result is checked, so every outcome closes the dialog.
                loadingDialog.dismiss();
                if(response != null && response.body() != null) {
                    SdkHttpResult<String> rs = (SdkHttpResult<String>) response.body();
                    if(rs.getCode() == 0) {
                        ToastUtil.showShort("提现成功");
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        ToastUtil.showShort("提现失败");
                    }
                } else {
                    ToastUtil.showShort("提现失败");
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                ToastUtil.showShort("提现失败");
                loadingDialog.dismiss();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passes every activity result to the share SDK, so the authorization started in
        // checkWithDraw can complete.
        shareAPI.onActivityResult(requestCode, resultCode, data);
    }

}
