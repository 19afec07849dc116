/*
 * Takes a deposit for one wish and pays it through WeChat. A tap on the deposit button checks the
 * amount, then getWxPrepayId asks the server for a prepay order, builds and signs a PayReq from
 * the reply, stores the order number and sends the request to the WeChat app. Once a local
 * broadcast with the wxpay action arrives, doDeposit records the deposit using the saved amount,
 * order number and note. On success it adds the amount to the shared square model's income total
 * and closes with RESULT_OK. The amount string, order number and request are fields because each
 * step fills them for a later, asynchronous one.
 */
package com.fendetro.zanqian.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.support.annotation.IdRes;
import android.support.v4.content.LocalBroadcastManager;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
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
import com.fendetro.zanqian.views.FlowLayout;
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

public class SaveMoneyActivity extends BaseActivity implements View.OnClickListener {
    private ImageView back;
    private TextView saveBind;
    private RadioGroup saveRadio;
    private LinearLayout saveBot;
    private FlowLayout flowLayout;
    private EditText content, money;
    /**
     * Amount text captured when the deposit button is tapped; the same string goes out as totalFee
     * for the prepay order, as amount for the deposit, and is added to the cached income total.
     */
    private String sMoney;
    private MyPayReceiver receiver;
    /**
     * Wish that receives the money, taken from the launching intent; it is 0 when the extra is
     * absent, and is sent as productid and wish_id.
     */
    private int wishId;
    private PayReq req;
    private IWXAPI iwxapi;
    /**
     * Order number from the prepay reply; doDeposit reads it, so it only holds a real value after
     * a prepay response has been parsed.
     */
    private String outtradeno;
    private LoadingDialog loadingDialog;
    private RelativeLayout sm_top;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_save_money;
    }

    @Override
    protected void initialized() {
        wishId = getIntent().getIntExtra("wishId", 0);

        loadingDialog = new LoadingDialog(this);

        sm_top = (RelativeLayout) findViewById(R.id.sm_top_line);
        // Only above API level 19 is the top bar pushed down by the stored status-bar height; the
        // params object is changed in place.
        if (Build.VERSION.SDK_INT > 19) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) sm_top.getLayoutParams();
            layoutParams.topMargin = StaticConstant.mStateBarHeight;
        }

        back = (ImageView) findViewById(R.id.back_img);
        back.setOnClickListener(this);

        money = (EditText) findViewById(R.id.save_money);
        InputFilter inputFilter = new CashierInputFilter();
        money.setFilters(new InputFilter[] {inputFilter});
        saveRadio = (RadioGroup) findViewById(R.id.save_way);
        saveBind = (TextView) findViewById(R.id.save_bind);

        content = (EditText) findViewById(R.id.save_content);
        flowLayout = (FlowLayout) findViewById(R.id.save_note);
        saveBot = (LinearLayout) findViewById(R.id.save_bot);
        saveBot.setOnClickListener(this);

        // Both helpers use views looked up above, so they must run after the findViewById calls.
        initRadio();
        initFlow();

        iwxapi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);

        //监听微信支付回调接口(本应用内广播,其他应用发不进来)
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.fendetro.zanqian.wxpay");
        receiver = new MyPayReceiver();
        // The registration lasts until onDestroy, and every broadcast with this action starts
        // doDeposit.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
    }

    private void initRadio() {
        saveRadio.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {

            }
        });
        // Preselects the second option of the group (child index 1).
        RadioButton radioButton = (RadioButton) saveRadio.getChildAt(1);
        radioButton.setChecked(true);
    }

    private void initFlow() {
        // Preset notes; each text is also passed as the item's tag, and tapping an item copies
        // that tag into the note field that doDeposit sends.
        String[] contents = new String[]{"正能量满满的一天","全世界早安","为目标坚持的日子总是快乐的","又是美好的一天","有追求的人生到处充满阳光"};
        for (String string : contents) {
            TextView textView = (TextView) LayoutInflater.from(this).inflate(R.layout.save_note_item, null);
            textView.setText(string);
            flowLayout.addChildView(textView, string);
        }
        flowLayout.setOnItemClick(new FlowLayout.OnItemClickListener() {
            @Override
            public void onItenClick(String tag) {
                content.setText(tag);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_img:
                finish();
                break;
            case R.id.save_bot:
                sMoney = money.getText().toString();
                // Blank or numerically zero input, such as "0" or "0.00", is refused before any
                // network call; anything else starts payment.
                if (TextUtils.isEmpty(sMoney) || Float.parseFloat(sMoney) == 0) {
                    ToastUtil.showShort("请选择金额");
                } else {
                    getWxPrepayId();
                }
                break;
        }
    }

    /**
     * Requests a prepay order of type 4 for this wish, then turns the returned data into a payment
     * request and hands it to sendReq.
     */
    private void getWxPrepayId() {
        loadingDialog.show();
        SortedMap<String,String> params = new TreeMap<>();
        params.put("token", StaticConstant.token);
        params.put("body", "存入一笔");
        params.put("totalFee", sMoney);
        params.put("ordertype", "4");
        params.put("productid", wishId+"");
        ApiModel.getInstance().getWxPrepayId(params).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // Dismissed first so the dialog closes whatever the reply holds; a null body ends
                // here with no message.
                loadingDialog.dismiss();
                if(response != null && response.body() != null) {
                    try {
                        JSONObject jsonObject =new JSONObject(response.body() );
                        JSONObject jsonObject1 = jsonObject.getJSONObject("data");

                        req = new PayReq();
                        req.appId = jsonObject1.getString("appid");
                        req.partnerId = jsonObject1.getString("mch_id");
                        req.prepayId = jsonObject1.getString("prepay_id");
                        req.nonceStr = jsonObject1.getString("nonce_str");
                        req.packageValue ="Sign=WXPay";
                        // Whole seconds since the epoch: 1234567 ms gives "1234".
                        req.timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
                        // Set last, once every other field of req has been filled.
                        req.sign = Utlis.getSign(req);

                        // Kept for doDeposit, which only runs after the payment broadcast arrives.
                        outtradeno = jsonObject1.getString("outtradeno");
                        sendReq();
                    } catch (JSONException e) {
                        ZQLog.i("send--e");
                        e.printStackTrace();
                        ToastUtil.showShort("存钱失败");
                    }

                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                // A network failure only logs and closes the dialog; no toast is shown.
                ZQLog.i("send--Throwable" + t.getMessage());
                loadingDialog.dismiss();
            }
        });
    }

    private class MyPayReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is checked again even though the filter already limits what reaches this
            // receiver.
            if(intent != null && intent.getAction().equals("com.fendetro.zanqian.wxpay")) {
                doDeposit();
            }
        }
    }

    private void sendReq() {
        ZQLog.i("send--");
        // The app id is registered again right before each send.
        iwxapi.registerApp("YOUR_WX_APP_ID");
        iwxapi.sendReq(req);
    }

    /**
     * Records the deposit against the wish after payment is reported, sending the prepay order
     * number, the same amount string and the current note text.
     */
    private void doDeposit() {
        SortedMap<String,String> params = new TreeMap<>();
        params.put("token", StaticConstant.token);
        params.put("wish_id", wishId +"");
        params.put("outtradeno", outtradeno);
        params.put("amount", sMoney);
        params.put("note", content.getText().toString());
        ApiModel.getInstance().doDeposit(params).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                if(response != null && response.body() != null) {
                    SdkHttpResult<String> rs = (SdkHttpResult<String>) response.body();
                    // Code 0 means success; any other code, or a network failure, shows the
                    // failure toast and keeps the screen open.
                    if (rs.getCode() == 0) {
                        ToastUtil.showShort("存钱成功");
                        if (StaticConstant.staticSquareModel != null) {
                            // Adds the amount using double arithmetic, then rounds half up to two
                            // places: 0.1 + 0.2 gives 0.30000000000000004, which is stored as
                            // 0.30.
                            StaticConstant.staticSquareModel.setTotal_income(new BigDecimal(StaticConstant.staticSquareModel.getTotal_income().doubleValue() + Double.parseDouble(sMoney)).setScale(2, BigDecimal.ROUND_HALF_UP));
                        }
                        // RESULT_OK tells the caller that a deposit went through.
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        ToastUtil.showShort("存钱失败");
                    }
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                ToastUtil.showShort("存钱失败");
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // receiver is assigned in initialized, so this unregisters the registration made there.
        if(receiver != null)
            LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
    }
}
