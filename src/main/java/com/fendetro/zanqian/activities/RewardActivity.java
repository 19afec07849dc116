/*
 * Lets the user tip the current wish through WeChat Pay, either with a preset of 10, 20 or 30 or
 * with a typed amount capped at 200. Paying asks the server for a prepay order, builds and signs a
 * PayReq from it and hands it to the WeChat SDK. A local broadcast with the pay action then
 * triggers addReward, which records the tip on the server. On success addReward updates the shared
 * wish totals and returns the amount to the caller. moneyNum is shared state set by the presets
 * and the text watcher, and outtradeno links the prepay step to addReward, so the calls must run
 * as getWxPrepayId, sendReq, broadcast, addReward.
 */
package com.fendetro.zanqian.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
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
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.math.BigDecimal;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RewardActivity extends BaseActivity implements View.OnClickListener {
    /**
     * One app id serves to create the API object, to register the app before each send and as
     * "app_id" in addReward.
     */
    private static final String WX_APPID = "YOUR_WX_APP_ID";

    private TextView tvTitle;
    private ImageView ivClose;
    private TextView tvName;
    private ImageView ivTen, ivTwenty, ivThirty;
    private EditText etMoney;
    private EditText etOpinion;
    private ImageView ivPay;
    private String moneyNum;//打赏的金额
    private IWXAPI iwxapi;
    /**
     * Rebuilt from each prepay response and sent by sendReq.
     */
    private PayReq req;
    private LoadingDialog loadingDialog;
    private String outtradeno;//获取预支付订单时由服务端返回
    private int wishId = 0;//当前愿望Id
    /**
     * Registered in initialized and unregistered in onDestroy.
     */
    private MyPayReceiver receiver;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_reward;
    }

    @Override
    protected void initialized() {
        // The wish shown before this screen must already be set in
        // StaticConstant.staticSquareModel; its id feeds the prepay and reward requests.
        wishId = StaticConstant.staticSquareModel.getId();
        iwxapi = WXAPIFactory.createWXAPI(this, WX_APPID, false);
        IntentFilter filter = new IntentFilter();
        // Must equal the action of the broadcast sent after payment, and the action checked in
        // MyPayReceiver.
        filter.addAction("com.fendetro.zanqian.wxpay");
        receiver = new MyPayReceiver();
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);//本应用内的支付广播,其他应用发不进来
        initViews();
    }

    private void initViews() {
        loadingDialog = new LoadingDialog(this);
        tvTitle = (TextView) findViewById(R.id.toolbar_title);
        ivClose = (ImageView) findViewById(R.id.toolbar_btn1);
        tvName = (TextView) findViewById(R.id.tv_reward_name);
        ivTen = (ImageView) findViewById(R.id.iv_reward_ten);
        ivTwenty = (ImageView) findViewById(R.id.iv_reward_twenty);
        ivThirty = (ImageView) findViewById(R.id.iv_reward_thirty);
        ivPay = (ImageView) findViewById(R.id.iv_reward_wechatpay);
        etMoney = (EditText) findViewById(R.id.et_reward_money);
        etOpinion = (EditText) findViewById(R.id.et_reward_opinion);

        // The number class and decimal flag are separate bits, so adding them gives the same value
        // as OR-ing them.
        etMoney.setInputType(InputType.TYPE_CLASS_NUMBER + InputType.TYPE_NUMBER_FLAG_DECIMAL);
        //限制输入金额的格式只能是xx.xx
        etMoney.setFilters(new InputFilter[]{new CashierInputFilter()});

        ivClose.setVisibility(View.VISIBLE);
        ivClose.setImageResource(R.drawable.create_close);
        tvTitle.setText(getResources().getString(R.string.reward_title));
        // Preset 10 is selected from the start, so paying works without choosing an amount.
        ivTen.setSelected(true);
        moneyNum = "10";

        ivClose.setOnClickListener(this);
        ivTwenty.setOnClickListener(this);
        ivTen.setOnClickListener(this);
        ivThirty.setOnClickListener(this);
        ivPay.setOnClickListener(this);
        etMoney.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initIvMoney();
                etMoney.setCursorVisible(true);
            }
        });
        etMoney.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Any edit clears the preset highlights, so a typed amount and a highlighted
                // preset never show at the same time.
                initIvMoney();
                etMoney.setCursorVisible(true);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Keeps the cursor at the end of the text after each change.
                etMoney.setSelection(s.length());
                // Values of up to two characters can't exceed 200, so only longer ones are parsed;
                // e.g. "250" is reset to "200", and that setText runs this watcher again with
                // "200", which passes.
                if (s.length() > 2) {
                    ZQLog.i("boolearn==>>" + (Float.parseFloat("" + s) > 200));
                    if (Float.parseFloat("" + s) > 200) {
                        ToastUtil.showShort("一次最多打赏200元");
                        etMoney.setText("200");
                        etMoney.setEnabled(false);//使monyText不可被点击
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                etMoney.setEnabled(true);//使monyText可被点击
                ZQLog.i("money==>>" + etMoney.getText());
                ZQLog.i("sss==>>" + s);
                // moneyNum follows the typed text exactly, including the empty string when the
                // field is cleared; the pay button rejects that case.
                moneyNum = etMoney.getText().toString();
            }
        });
    }

    private void initIvMoney() {
        ivTen.setSelected(false);
        ivTwenty.setSelected(false);
        ivThirty.setSelected(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_reward_ten:
                // Clearing the field fires the watcher, which empties moneyNum and clears every
                // highlight, so the preset and its amount must be set after this line.
                etMoney.setText("");
                etMoney.setCursorVisible(false);
                initIvMoney();
                ivTen.setSelected(true);
                moneyNum = "10";
                break;
            case R.id.iv_reward_twenty:
                etMoney.setText("");
                etMoney.setCursorVisible(false);
                initIvMoney();
                ivTwenty.setSelected(true);
                moneyNum = "20";
                break;
            case R.id.iv_reward_thirty:
                etMoney.setText("");
                etMoney.setCursorVisible(false);
                initIvMoney();
                ivThirty.setSelected(true);
                moneyNum = "30";
                break;
            case R.id.iv_reward_wechatpay:
                // Rejects an empty amount and one that parses to zero, such as "0" or "0.00".
                if (TextUtils.isEmpty(moneyNum) || Float.parseFloat(moneyNum) == 0) {
                    ToastUtil.showShort("请选择金额");
                    return;
                }
                getWxPrepayId();//每次支付前获取新的PrepayId
                break;
            case R.id.toolbar_btn1:
                finish();
                break;
        }
    }

    private void getWxPrepayId() {
        loadingDialog.show();

        SortedMap<String, String> params = new TreeMap<>();
        params.put("token", StaticConstant.token);
        params.put("body", "心愿打赏");
        // The amount is sent as the string in moneyNum, e.g. "10" for the first preset or "12.5"
        // as typed.
        params.put("totalFee", moneyNum);
        params.put("ordertype", "3");//3=打赏
        params.put("productid", wishId + "");

        ApiModel.getInstance().getWxPrepayId(params).enqueue(new Callback<String>() {

            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                loadingDialog.dismiss();
                if (response != null && response.body() != null) {
                    JSONObject json;
                    try {
                        // The reply must hold a "data" object with every field read below; a
                        // missing one throws JSONException, and the user gets a failure toast
                        // without any payment being sent.
                        json = new JSONObject(response.body()).getJSONObject("data");
                        req = new PayReq();
                        req.appId = json.getString("appid");
                        req.partnerId = json.getString("mch_id");
                        req.prepayId = json.getString("prepay_id");
                        req.nonceStr = json.getString("nonce_str");
                        req.packageValue = "Sign=WXPay";
                        // Seconds since the epoch, e.g. 1700000000123 ms becomes "1700000000".
                        req.timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
                        // Signed last, after every other field of req is filled.
                        req.sign = Utlis.getSign(req);
                        // Stored before sendReq, because addReward sends it once the payment
                        // broadcast arrives.
                        outtradeno = json.getString("outtradeno");
                        sendReq();
                    } catch (JSONException e) {
                        ZQLog.i("send--e");
                        e.printStackTrace();
                        ToastUtil.showShort(getResources().getString(R.string.reward_fail));
                    }
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                ZQLog.i("send--Throwable" + t.getMessage());
                loadingDialog.dismiss();
            }
        });
    }

    private void sendReq() {
        ZQLog.i("send--");
        // The app is registered with WeChat again before each request is sent.
        iwxapi.registerApp(WX_APPID);
        iwxapi.sendReq(req);
    }

    private void addReward() {
        SortedMap<String, String> params = new TreeMap<>();
        params.put("token", StaticConstant.token);
        params.put("wish_id", wishId + "");
        params.put("outtradeno", outtradeno);//由服务端返回
        params.put("money", moneyNum);
        // The optional note is sent as typed, possibly empty.
        params.put("note", etOpinion.getText().toString());
        params.put("app_id", WX_APPID);

        ApiModel.getInstance().addReward(params).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                if (response != null && response.body() != null) {
                    SdkHttpResult<String> sdkHttpResult = (SdkHttpResult<String>) response.body();
                    // Only code 0 counts as success; any other code leaves the screen open with no
                    // message.
                    if (sdkHttpResult.getCode() == 0) {
                        // The sum is done in double and then rounded half up to two places, e.g.
                        // 100.5 plus "20" gives 120.50; the reward money total is updated the same
                        // way.
                        StaticConstant.staticSquareModel.setTotal_income(new BigDecimal(
                                StaticConstant.staticSquareModel.getTotal_income().doubleValue() + Double.parseDouble(moneyNum)).setScale(2, BigDecimal.ROUND_HALF_UP));
                        StaticConstant.staticSquareModel.setReward_money(new BigDecimal(
                                StaticConstant.staticSquareModel.getReward_money().doubleValue() + Double.parseDouble(moneyNum)).setScale(2, BigDecimal.ROUND_HALF_UP));
                        Intent intent = new Intent();
                        intent.putExtra("money", moneyNum);
                        // The caller gets RESULT_OK and the tipped amount under "money".
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                ToastUtil.showShort(getResources().getString(R.string.reward_fail));
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initialized, so the receiver is not left registered after
        // the screen closes.
        if (receiver != null) LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
    }

    private class MyPayReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the pay action triggers addReward; no extras of the intent are read.
            if (intent != null && intent.getAction().equals("com.fendetro.zanqian.wxpay")) {//接收微信支付的广播
                addReward();//提交打赏记录
            }
        }
    }
}
