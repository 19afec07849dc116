/*
 * Collects how a wish is funded and hands the choices to a listener: the amount moved in each
 * time, the frequency (day, week or month), the day of the week or month, and an optional red
 * packet. The host sets the wish budget through setWhishMoney. The radio listener and the amount
 * TextWatcher both recompute the estimated number of periods from that budget and the amount. The
 * option picker fills date. checkRed asks the API for a usable red packet and keeps it in
 * redModel. onClick checks amount and date before calling createFinsh.
 */
package com.fendetro.zanqian.views;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.IdRes;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.fendetro.zanqian.R;
import com.fendetro.zanqian.api.SdkHttpResult;
import com.fendetro.zanqian.api.apimodel.ApiModel;
import com.fendetro.zanqian.constants.StaticConstant;
import com.fendetro.zanqian.model.RedPackage;
import com.fendetro.zanqian.utils.CashierInputFilter;
import com.fendetro.zanqian.utils.DensityUtil;
import com.fendetro.zanqian.utils.KeyBoardUtils;
import com.fendetro.zanqian.utils.ToastUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.SortedMap;
import java.util.TreeMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CreateWishBottomView extends LinearLayout implements  View.OnClickListener {

    private Context context;
    private TextView cw_savetimename;
    /**
     * Also decides the unit shown in the estimate and which list showPicker builds; only 1 works
     * without a picker choice.
     */
    private int checkType = 1;//1-按天存，2-按周存，3-按月存
    private LinearLayout cw_bottop;
    private RadioGroup radio;
    private EditText eachMoney;
    private TextView fuTime,redPackage;
    private OptionsPickerView pvOptions;
    private ArrayList<String> options1Items;
    /**
     * Picker choice as a 1-based index: 1 to 7 for Monday to Sunday, or 1 to 31 for the day of the
     * month. 0 means nothing chosen, and each frequency change resets it to 0.
     */
    private int date;
    private ImageView finsih;
    /**
     * Null when no packet is chosen or none is available; its user_red_id is sent with the result,
     * or 0 when it is null.
     */
    private RedPackage redModel;
    private LoadingDialog loadingDialog;

    /**
     * Null while the amount field is empty, which blocks finishing in onClick.
     */
    private BigDecimal eachDeciMoney;//每次转入愿望金额
    private double totalWishMoney;//愿望总金额

    public CreateWishBottomView(Context context) {
        super(context);
        this.context=context;
        initView();
    }


    /**
     * 更随愿望金额变化
     */
    public void setWhishMoney(double wishMoney){
        // A packet found for the old budget may not apply to the new one, so a changed budget
        // drops the choice and the user must query again.
        if (totalWishMoney!=wishMoney){
            redPackage.setText("选择红包");
            redModel=null;
        }
        this.totalWishMoney=wishMoney;
        // Setting the amount again reruns its TextWatcher, so the estimate follows the new budget.
        eachMoney.setText(eachMoney.getText().toString());
    }

    private void initView() {
        inflate(context, R.layout.create_wish_botview,this);
        loadingDialog=new LoadingDialog(context);
        cw_bottop=(LinearLayout)findViewById(R.id.cw_bottop);
        // Above API 19 the status bar height is added to the 70dp top margin; otherwise only the
        // 70dp is used.
        if (Build.VERSION.SDK_INT >19){
            ((LinearLayout.LayoutParams) cw_bottop.getLayoutParams()).topMargin= StaticConstant.mStateBarHeight+ DensityUtil.dip2px(context,70);
        }else {
            ((LinearLayout.LayoutParams) cw_bottop.getLayoutParams()).topMargin= DensityUtil.dip2px(context,70);
        }
        radio=(RadioGroup)findViewById(R.id.bot_ragroup);
        finsih=(ImageView)findViewById(R.id.bot_finish);
        finsih.setOnClickListener(this);
        eachMoney=(EditText)findViewById(R.id.cw_savemoneyname);
        InputFilter[] filters = {new CashierInputFilter()};
        eachMoney.setFilters(filters);
        fuTime=(TextView)findViewById(R.id.bot_futime);
        cw_savetimename=(TextView)findViewById(R.id.cw_savetimename);
        cw_savetimename.setOnClickListener(this);

        redPackage=(TextView)findViewById(R.id.cw_redpakname);
        redPackage.setOnClickListener(this);
        initDataPicker();
        // Runs after the picker is built; checkTime checks the first radio button, which fires the
        // listener and starts in daily mode with the label "每天转入".
        checkTime();
    }


    /**
     * Wires the two listeners that keep fuTime in step with the frequency and the amount.
     */
    private void checkTime() {

        radio.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                String money=eachMoney.getText().toString().trim();
                String date="";
                switch (checkedId){
                    case R.id.checkday:
                        checkType=1;
                        date="日";
                        cw_savetimename.setText("每天转入");
                        break;
                    case R.id.checkweek:
                        checkType=2;
                        date="周";
                        // Weekly and monthly clear the label so it shows no stale choice until the
                        // user taps it to pick a day.
                        cw_savetimename.setText("");
                        break;
                    case R.id.checkmonth:
                        date="月";
                        checkType=3;
                        cw_savetimename.setText("");
                        break;
                }
                // Resets the outer field, not the local string, because a weekday index has no
                // meaning as a day of the month.
                CreateWishBottomView.this.date=0;
                if (!TextUtils.isEmpty(money)){
                    BigDecimal eachMo=new BigDecimal(money);
                    // With a zero or empty amount fuTime keeps its earlier text.
                    if (eachMo!=null&&eachMo.doubleValue()>0){
                            // The estimate is total / each rounded up. For example, 1000 / 30 =
                            // 33.33 gives 34, and 1000 / 100 gives 10.
                            fuTime.setText("(预计"+(int)Math.ceil(totalWishMoney/eachMo.doubleValue())+date+"可达成)");
                    }
                }
            }
        });

        ((RadioButton)radio.getChildAt(0)).setChecked(true);
        // Fires on each edit, and also when setWhishMoney writes the same text back, so the
        // estimate follows both the amount and the budget.
        eachMoney.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // For example, a budget of 500 at 70 per week gives 500 / 70 = 7.14, shown as 8周.
                if (!TextUtils.isEmpty(s)){
                    eachDeciMoney=new BigDecimal(s.toString());
                    String txt="";
                    switch (checkType){
                        case 1:
                            txt="(预计"+(int)Math.ceil(totalWishMoney/eachDeciMoney.doubleValue())+"日可达成)";
                            break;
                        case 2:
                            txt="(预计"+(int)Math.ceil(totalWishMoney/eachDeciMoney.doubleValue())+"周可达成)";
                            break;
                        case 3:
                            txt="(预计"+(int)Math.ceil(totalWishMoney/eachDeciMoney.doubleValue())+"月可达成)";
                            break;
                    }
                    fuTime.setText(txt);
                }else {
                    // Clearing eachDeciMoney here is what makes onClick reject an emptied field.
                    eachDeciMoney=null;
                    fuTime.setText("(预计xx可达成)");
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.cw_savetimename:
                KeyBoardUtils.closeKeybord(cw_savetimename,context);
                showPicker();
                break;
            case R.id.cw_redpakname:
                checkRed();
                break;
            case R.id.bot_finish:
                // Checks run in order: amount first, then the day choice; the first failure shows
                // a toast and nothing is sent.
                if (eachDeciMoney==null||eachDeciMoney.doubleValue()==0){
                    ToastUtil.showShort("请填写存入金额");
                    break;
                }
                // Daily mode needs no day, so date may stay 0; weekly and monthly need a picker
                // choice.
                if (checkType!=1&&date==0){
                    ToastUtil.showShort("请选择存入时间");
                    break;
                }
                if (createBOtInterface!=null){
                    createBOtInterface.createFinsh(eachDeciMoney.doubleValue(),checkType,date,redModel==null?0:redModel.getUser_red_id());
                }
                break;
        }
    }



    private void initDataPicker(){
        pvOptions = new OptionsPickerView.Builder(context, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                // Turns the 0-based index into the 1-based date; picking 每周三 at index 2 gives 3,
                // and 每月15号 at index 14 gives 15.
                date=options1+1;
                if (cw_savetimename!=null){
                    // Reads options1Items, which showPicker set to the list shown at that time.
                    cw_savetimename.setText(options1Items.get(options1));
                }
            }
        }).setTitleText("日期选择")
                .setDividerColor(Color.parseColor("#E6E6E6"))
                .setCancelColor(Color.parseColor("#2c2c2c"))
                .setSubmitColor(Color.parseColor("#2c2c2c"))
                .setTextColorCenter(Color.parseColor("#2c2c2c"))
                .setContentTextSize(22)
                .setOutSideCancelable(false)
                .build();
    }



    private void showPicker(){
        // Daily mode opens no picker. The list is rebuilt on each open so it always matches the
        // current frequency.
        if (checkType!=1){
            options1Items=new ArrayList<>();
            switch (checkType){
                case 2:
                    options1Items.add("每周一");
                    options1Items.add("每周二");
                    options1Items.add("每周三");
                    options1Items.add("每周四");
                    options1Items.add("每周五");
                    options1Items.add("每周六");
                    options1Items.add("每周日");
                    break;
                case 3:
                    // Always 31 entries, whatever the month.
                    for (int i=0;i<31;i++){

                        options1Items.add("每月"+(i+1)+"号");
                    }
                    break;
            }
            pvOptions.setPicker(options1Items);
            pvOptions.show();
        }
    }


    /**
     * Receives the validated result; when it is null, finishing passes validation but sends
     * nothing.
     */
    private CreateBotInterface createBOtInterface;
    public void setBotListener(CreateBotInterface createBOtInterface){
        this.createBOtInterface=createBOtInterface;
    }

    public interface CreateBotInterface{
        void createFinsh(double eachMoney,int checkType,int date,int userRedId);
    }

    /**
     * 筛选可用红包
     */
    private void checkRed() {
        // Shows the loading dialog, which both callbacks dismiss. The request carries the token
        // and the current budget in a key-sorted map.
        loadingDialog.show();
        SortedMap<String, String> sortedMap=new TreeMap<>();
        sortedMap.put("token",StaticConstant.token);
        // Sent as Java's double text, so a budget of 1000 goes out as "1000.0".
        sortedMap.put("budget",totalWishMoney+"");
        ApiModel.getInstance().getCanUseRed(sortedMap).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                loadingDialog.dismiss();
                // A missing body is treated the same as no usable packet.
                if (response==null||response.body()==null){
                    redModel=null;
                    redPackage.setText("无可用红包");
                    return;
                }
                SdkHttpResult<RedPackage> sdkHttpResult=(SdkHttpResult<RedPackage>)response.body();
                if (sdkHttpResult.getData()!=null){
                    redModel=sdkHttpResult.getData();
                    redPackage.setText(redModel.getName());
                }else{
                    redModel=null;
                    redPackage.setText("无可用红包");
                }

            }

            @Override
            public void onFailure(Call call, Throwable t) {
                // A failed request also clears any earlier choice, so a stale packet is never
                // sent.
                loadingDialog.dismiss();
                redModel=null;
                redPackage.setText("无可用红包");
            }
        });
    }
}
