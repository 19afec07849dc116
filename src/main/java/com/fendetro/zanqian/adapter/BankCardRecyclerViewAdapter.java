/*
 * Binds bank-card rows into a multi-type RecyclerView. A card whose number is "add" is a
 * placeholder row that opens BindCardActivity. Any other card shows a logo picked by bank-name
 * keywords, plus holder name, card number and bank name. Its manage button opens an AlertChooser
 * whose delete item removes the card from the list shared with the base adapter. When the list
 * becomes empty, delete inserts a fresh "add" placeholder so the bind entry stays reachable.
 */
package com.fendetro.zanqian.adapter;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.View;

import com.fendetro.zanqian.R;
import com.fendetro.zanqian.activities.BindCardActivity;
import com.fendetro.zanqian.base.commonadapter.ViewHolderHelper;
import com.fendetro.zanqian.base.commonadapter.baserecyclerview.MultiItemRecycleViewAdapter;
import com.fendetro.zanqian.base.commonadapter.baserecyclerview.MultiItemTypeSupport;
import com.fendetro.zanqian.model.BankCardModel;
import com.fendetro.zanqian.utils.ZQLog;
import com.fendetro.zanqian.views.AlertChooser;

import java.util.ArrayList;

/**
 * 银行卡管理界面的recyclerview
 */
public class BankCardRecyclerViewAdapter extends MultiItemRecycleViewAdapter<BankCardModel> {

    private Context context;
    /**
     * The same list instance that was passed to super, so removals here change what the adapter
     * shows after notifyDataSetChanged.
     */
    private ArrayList<BankCardModel> mBankcards;


    public BankCardRecyclerViewAdapter(Context context, ArrayList<BankCardModel> mDatas, MultiItemTypeSupport<BankCardModel> multiItemTypeSupport) {
        super(context, mDatas, multiItemTypeSupport);
        this.context = context;
        this.mBankcards = mDatas;
        ZQLog.i("mBankCards00===>>"+mBankcards.size());
    }


    @Override
    public void convert(ViewHolderHelper helper, BankCardModel bankCardModel, int position) {
       // The placeholder is recognised only by the card number "add". A null number would throw
       // here.
       if(!bankCardModel.getBankcardno().equals("add")){
           // Keyword checks run in order and the first match wins; "中国银行" must match exactly. For
           // example "中国农业银行" is not equal to it and so falls to the 农业 check. With no match rID
           // stays 0.
           int rID = 0;
           if (bankCardModel.getBankname().equals("中国银行")) {
               rID = R.drawable.zhongguo_bank;
           } else if (bankCardModel.getBankname().contains("农业")) {
               rID = R.drawable.nongye_bank;
           } else if (bankCardModel.getBankname().contains("光大")) {
               rID = R.drawable.guangda_bank;
           } else if (bankCardModel.getBankname().contains("建设")) {
               rID = R.drawable.jianshe_bank;
           } else if (bankCardModel.getBankname().contains("邮政")) {
               rID = R.drawable.youzheng_bank;
           } else if (bankCardModel.getBankname().contains("招商")) {
               rID = R.drawable.zhaoshang_bank;
           } else if (bankCardModel.getBankname().contains("浦发")) {
               rID = R.drawable.pufa_bank;
           } else if (bankCardModel.getBankname().contains("广发")) {
               rID = R.drawable.guangfa_bank;
           } else if (bankCardModel.getBankname().contains("兴业")) {
               rID = R.drawable.xingye_bank;
           } else if (bankCardModel.getBankname().contains("平安")) {
               rID = R.drawable.pingan_bank;
           } else if (bankCardModel.getBankname().contains("工商")) {
               rID = R.drawable.gongshang_bank;
           } else if (bankCardModel.getBankname().contains("交通")) {
               rID = R.drawable.jiaotong_bank;
           }
           helper.setImageResource(R.id.iv_bankcard_logo, rID);
           helper.setText(R.id.tv_bankcard_name, bankCardModel.getName());
           helper.setText(R.id.tv_bankcard_num, bankCardModel.getBankcardno());
           helper.setText(R.id.tv_bankcard_type, bankCardModel.getBankname());
           // The tip is shown only on the row at the last position, and hidden on a recycled row.
           helper.getView(R.id.tv_bankcard_tip).setVisibility(position == mBankcards.size()-1 ? View.VISIBLE : View.GONE);
           // The listener is set again on every bind and captures that bind's position. A full
           // rebind after a delete therefore gives every row its new index.
           helper.getView(R.id.tv_bankcard_manager).setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                   show(position);
               }
           });
       }else {
           helper.getView(R.id.rl_bindCard).setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                   Intent intent = new Intent(context, BindCardActivity.class);
                   // The scene transition casts mContext to Activity, so on API 21+ the adapter
                   // needs an Activity context.
                   if (Build.VERSION.SDK_INT >= 21) {
                       context.startActivity(intent, ActivityOptions.makeSceneTransitionAnimation((Activity) mContext).toBundle());
                   } else {
                       context.startActivity(intent);
                   }
               }
           });
       }
    }

    private void show(final int position) {
        new AlertChooser.Builder(context)
                .addItem("删除", new AlertChooser.OnItemClickListener() {
                    @Override
                    public void OnItemClick(AlertChooser chooser) {
                        // Removes by index, the position captured when the row was bound.
                        mBankcards.remove(position);
                        if (mBankcards.size() <= 0) {
                            BankCardModel bankCardModel = new BankCardModel();
                            bankCardModel.setBankname("赵六0");
                            bankCardModel.setBankcardno("add");
                            //加一张添加的item
                            mBankcards.add(bankCardModel);
                        }
                        // Rebinds every row, which also moves the tip to the new last row.
                        notifyDataSetChanged();
                        chooser.dismiss();
                    }
                })
                .setNegativeItem("取消", new AlertChooser.OnItemClickListener() {
                    @Override
                    public void OnItemClick(AlertChooser chooser) {
                        chooser.dismiss();
                    }
                })
                .show();
    }

}
