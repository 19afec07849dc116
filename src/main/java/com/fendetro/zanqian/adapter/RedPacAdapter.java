/*
 * Binds each RedPackage into a coupon row. The row shows the amount and minimum spend, a name by
 * type, a Base64-decoded description and a validity period by cycle, plus used/unused styling and
 * an expand toggle. The expanded flag is kept on the model, so a recycled row shows its own item's
 * open or closed state.
 */
package com.fendetro.zanqian.adapter;

import android.content.Context;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fendetro.zanqian.R;
import com.fendetro.zanqian.base.commonadapter.ViewHolderHelper;
import com.fendetro.zanqian.base.commonadapter.baserecyclerview.CommonRecycleViewAdapter;
import com.fendetro.zanqian.model.RedPackage;

import java.util.List;

/**
 * 卡券页面的适配器
 */
public class RedPacAdapter extends CommonRecycleViewAdapter {

    public RedPacAdapter(Context context, int layoutId, List mDatass) {
        super(context, layoutId, mDatass);
    }

    @Override
    public void convert(ViewHolderHelper helper, Object item, int position) {
        final RedPackage redPackage = (RedPackage) item;
        // The int cast truncates, so a money value of 8.9 shows as "8".
        helper.setText(R.id.red_money,"" + (int)redPackage.getMoney());
        helper.setText(R.id.red_limit,"满"+(int)redPackage.getLower_limit()+"元可用");

        TextView redName = (TextView) helper.getView(R.id.red_name);
        // Type 1 and 2 have their own names; every other type value gets the third label.
        if (redPackage.getType() == 1) {
            redName.setText("新手红包");
        } else if (redPackage.getType() == 2) {
            redName.setText("加息券");
        } else {
            redName.setText("随即红包");
        }
        // The description is Base64 with default flags. If decoding fails, the view is emptied,
        // so a recycled row shows no text of another item.
        try {
            // The decoded bytes become a String with the platform's default charset.
            helper.setText(R.id.red_desc,new String(Base64.decode(redPackage.getDesc(), 0)));
        } catch (Exception ignored) {
            helper.setText(R.id.red_desc, "");
        }

        StringBuilder time = new StringBuilder("使用期限：" + redPackage.getTime_num());
        // Cycle 1 means days, 2 weeks, and any other value months. For example time_num 3 with
        // cycle 2 gives "使用期限：3周以上".
        if (redPackage.getTime_cycle() == 1) {
            time.append("天以上");
        } else if (redPackage.getTime_cycle() == 2) {
            time.append("周以上");
        } else {
            time.append("月以上");
        }
        helper.setText(R.id.red_limittime, time);

        ImageView redBg = (ImageView) helper.getView(R.id.red_bg);
        TextView isused = (TextView) helper.getView(R.id.red_isused);
        // Only use_state 0 counts as unused. Both branches set the background, text and colour, so
        // a recycled row never keeps another coupon's styling.
        if (redPackage.getUse_state() == 0) {
            redBg.setImageResource(R.drawable.red_pacbg);
            isused.setText("未使用");
            isused.setTextColor(0xFF93CFE7);
        } else {
            isused.setText("已使用");
            isused.setTextColor(0xFF7B7B7B);
            redBg.setImageResource(R.drawable.red_pacbg_used);
        }

        final LinearLayout descLine = (LinearLayout) helper.getView(R.id.red_descLine);
        descLine.setVisibility(redPackage.isExpanded() ? View.VISIBLE : View.GONE);

        ImageView expand = (ImageView) helper.getView(R.id.red_expand);
        expand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toggle flips the model and this row's view directly, without notifying the
                // adapter.
                redPackage.setExpanded(!redPackage.isExpanded());
                descLine.setVisibility(redPackage.isExpanded() ? View.VISIBLE : View.GONE);
            }
        });

    }
}
