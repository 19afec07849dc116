/*
 * Collects the details needed to bind a bank card and requests an SMS code for it. At start it
 * loads the bank list from the server and saves it to the cache under "BANK_LIST". It then posts a
 * message whose handler reads the cached list back and fills the bank spinner with names. Picking
 * a spinner entry stores the BankModel at the same position in listBank. The code button checks
 * the name, ID number, card number, card type and phone fields in that order. If all are filled,
 * it sends the phone number with type "bindcard" to the code endpoint.
 */
package com.fendetro.zanqian.activities;

import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.transition.Explode;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fendetro.zanqian.R;
import com.fendetro.zanqian.api.SdkHttpResult;
import com.fendetro.zanqian.api.apimodel.ApiModel;
import com.fendetro.zanqian.base.BaseActivity;
import com.fendetro.zanqian.model.BankModel;
import com.fendetro.zanqian.utils.CacheUtil;
import com.fendetro.zanqian.utils.ToastUtil;
import com.fendetro.zanqian.utils.WeakRefHandler;
import com.fendetro.zanqian.utils.ZQLog;
import com.fendetro.zanqian.views.MaterialSpinner;

import java.util.ArrayList;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 绑定银行卡页面
 *
 */
public class BindCardActivity extends BaseActivity implements View.OnClickListener{

    private ImageView ivBack,ivAgree;
    private TextView tvAgreement;
    private EditText etName,etIdcard,etCard,etType,etTel,etCode;
    private Button btCode;
    private MaterialSpinner spinnerBankName;
    /**
     * Display names built by getBankName, one per cached bank and in the same order, so a spinner
     * position also indexes listBank.
     */
    private ArrayList<String> listName;
    /**
     * Server bank list. It stays null until getBankInfoList receives a code-0 reply.
     */
    private ArrayList<BankModel> listBank;
    /**
     * Bank most recently picked in the spinner. It is set only for positions other than -1.
     */
    private BankModel myBankModel;
    /**
     * Handler what code that triggers initSpinner once the bank list has been cached.
     */
    private final int HANDLER_GET_BANK_CHSSESS = 1000;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_bind_card;
    }

    @Override
    protected void initialized() {
        initViews();
    }
    private void initViews(){

        // Explode window transitions exist only from Lollipop (API 21) onward, hence the version
        // check. Enter and exit each last 500 ms.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setEnterTransition(new Explode().setDuration(500));
            getWindow().setExitTransition(new Explode().setDuration(500));
        }
        etName = (EditText) findViewById(R.id.et_bindCard_name);
        etIdcard = (EditText) findViewById(R.id.et_bindCard_idcard);
        etCard = (EditText) findViewById(R.id.et_bindCard_card);
        etType = (EditText) findViewById(R.id.et_bindCard_type);
        etTel = (EditText) findViewById(R.id.et_bindCard_tel);
        etCode = (EditText) findViewById(R.id.et_bindCard_code);
        btCode = (Button) findViewById(R.id.bt_bindCard_code);
        ivBack = (ImageView) findViewById(R.id.back_img);
        ivAgree = (ImageView) findViewById(R.id.iv_bindCard_agree);
        tvAgreement = (TextView) findViewById(R.id.tv_bindCard_agreement);
        spinnerBankName = (MaterialSpinner) findViewById(R.id.sp_bindCard_type);
        // The load starts before the listener is set. The spinner gets its adapter later, from the
        // handler message.
        getBankInfoList();
        spinnerBankName.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position -1 is skipped, so listBank.get is never called with it.
                if (position != -1) {
                    ToastUtil.showShort("选中的银行卡名字===》》"+listBank.get(position).getBLname());
                    myBankModel = listBank.get(position);
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        ivBack.setOnClickListener(this);
        ivAgree.setOnClickListener(this);
        tvAgreement.setOnClickListener(this);
        btCode.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_img:
                finish();
                break;
            // The five fields are checked in order, and the first empty one stops the flow with
            // its own toast. For example, with the name filled and the ID empty, only the ID
            // message shows and no code is requested.
            case R.id.bt_bindCard_code:
                String strName = etName.getText().toString();
                if (TextUtils.isEmpty(strName)) {
                    ToastUtil.showShort("姓名不能为空");
                    break;
                }
                String strIdCard = etIdcard.getText().toString();
                if (TextUtils.isEmpty(strIdCard)) {
                    ToastUtil.showShort("身份证号不能为空");
                    break;
                }
                String strCard = etCard.getText().toString();
                if (TextUtils.isEmpty(strCard)) {
                    ToastUtil.showShort("银行卡号不能为空");
                    break;
                }
                String strType = etType.getText().toString();
                if (TextUtils.isEmpty(strType)) {
                    ToastUtil.showShort("银行卡类型不能为空");
                    break;
                }
                String strTel = etTel.getText().toString();
                if (TextUtils.isEmpty(strTel)) {
                    ToastUtil.showShort("银行预留手机号不能为空");
                    break;
                }
                // getCode reads only the phone field. The other checked values are not sent by it.
                getCode();
                break;
            case R.id.tv_bindCard_agreement:
                ToastUtil.showShort("暂未开通,敬请期待");
                break;
            default:
                break;
        }
    }

    /**
     * 获取银行名称等信息
     */
    private void getBankInfoList() {

        // The bank-list request is sent with an empty parameter map.
        SortedMap<String, String> params = new TreeMap<>();
        ApiModel.getInstance().getBankInfoList(params).enqueue(new Callback<SdkHttpResult<List<BankModel>>>() {
            @Override
            public void onResponse(Call<SdkHttpResult<List<BankModel>>> call,
                                   Response<SdkHttpResult<List<BankModel>>> response) {
                SdkHttpResult<List<BankModel>> sdkHttpResult = response.body();
                // A missing body is routed into onFailure, which only logs it. The spinner is then
                // left without an adapter.
                if (sdkHttpResult == null) {
                    onFailure(call, new Throwable("HTTP " + response.code()));
                    return;
                }
                ZQLog.i("sdkHttpResult==>>"+sdkHttpResult.toString());
                if (sdkHttpResult.getCode() == 0) {
                    // Stored as the field that spinner selections index into. The cache copy below
                    // is what the spinner is built from.
                    listBank = (ArrayList<BankModel>)sdkHttpResult.getData();
                    ZQLog.i("listBank==>>"+listBank.size());
                    if (!listBank.isEmpty()) ZQLog.i("BankModel==>>"+listBank.get(0).toString());
                    // Saving before posting the message matters, because initSpinner reads the
                    // list back from this cache key rather than from listBank.
                    CacheUtil.saveObject(BindCardActivity.this,"BANK_LIST",listBank);
                    handler.sendEmptyMessage(HANDLER_GET_BANK_CHSSESS);
                } else {
                    ToastUtil.showShort(""+sdkHttpResult.getMsg());
                }
            }
            @Override
            public void onFailure(Call call, Throwable t) {
                ZQLog.i("BindCardfail---"+t);
            }
        });

    }

    /**
     * Runs from the handler after a successful load. It reads the cached list, builds listName
     * from it, and sets a simple ArrayAdapter over those names with a right padding of 50.
     */
    private void initSpinner(){

        ArrayList<BankModel> list = (ArrayList<BankModel>)CacheUtil.readObject(this,"BANK_LIST");
        ZQLog.i("list==>>"+list.size());
        getBankName(list);
        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, listName);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerBankName = (MaterialSpinner) findViewById(R.id.sp_bindCard_type);
        spinnerBankName.setAdapter(adapter);
        spinnerBankName.setPaddingSafe(0, 0, 50, 0);

    }

    /**
     * Blank names are replaced by "name==>>" plus a count of the blanks seen so far. For example,
     * names A, empty, B, empty give A, name==>>0, B, name==>>1. The counter is not the list
     * position.
     */
    private void getBankName(ArrayList<BankModel> list){

        listName = new ArrayList<>();
        int i = 0;
        for (BankModel bank:list) {
            ZQLog.i("listName==>>"+bank.getBLname());
            if (TextUtils.isEmpty(bank.getBLname())) {
                listName.add("name==>>"+i);
                i++;
            } else
                listName.add(bank.getBLname());
        }
    }

    private Handler.Callback mCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            switch (msg.what) {
                case HANDLER_GET_BANK_CHSSESS:
                    initSpinner();
                    break;
            }
            // Every message counts as handled, whatever its what code.
            return true;
        }
    };
    private WeakRefHandler handler = new WeakRefHandler(mCallback);

    /**
     * Sends tel plus type=bindcard. Code 0 shows the received-code toast and any other code shows
     * the server message. A missing body goes to onFailure, which only logs it.
     */
    private void getCode(){
        SortedMap<String, String> params = new TreeMap<>();
        params.put("tel", etTel.getText().toString());
        params.put("type", "bindcard");
        ApiModel.getInstance().getCode(params).enqueue(new Callback<SdkHttpResult<String>>() {
            @Override
            public void onResponse(Call<SdkHttpResult<String>> call, Response<SdkHttpResult<String>> response) {
                SdkHttpResult<String> sdkHttpResult = response.body();
                if (sdkHttpResult == null) {
                    onFailure(call, new Throwable("HTTP " + response.code()));
                    return;
                }
                if (sdkHttpResult.getCode() == 0) {
                    ToastUtil.showShort(getResources().getString(R.string.receive_code));
                } else {
                    ToastUtil.showShort(sdkHttpResult.getMsg());
                }
            }
            @Override
            public void onFailure(Call<SdkHttpResult<String>> call, Throwable t) {
                ZQLog.i("BindCardfail---" + t);
            }
        });
    }
}
