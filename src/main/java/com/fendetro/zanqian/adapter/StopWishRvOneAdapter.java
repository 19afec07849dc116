/*
 * Binds finished or stopped wishes to a simple row: the name, a progress line made of total income
 * over budget, and the banner image. No click handlers are set, so the rows are display only.
 */
package com.fendetro.zanqian.adapter;

import android.content.Context;

import com.fendetro.zanqian.R;
import com.fendetro.zanqian.base.commonadapter.ViewHolderHelper;
import com.fendetro.zanqian.base.commonadapter.baserecyclerview.CommonRecycleViewAdapter;
import com.fendetro.zanqian.model.SquareModel;

import java.util.List;

public class StopWishRvOneAdapter extends CommonRecycleViewAdapter<SquareModel> {

    private Context context;
    private List<SquareModel> mDatas;
    public StopWishRvOneAdapter(Context context, int layoutId, List<SquareModel> datas) {
        super(context, layoutId, datas);
        this.context = context;
        this.mDatas = datas;
    }

    @Override
    public void convert(final ViewHolderHelper helper, final SquareModel squareModel, final int position) {

        // Name and image URL are passed without a "" prefix. The progress text joins income and
        // budget with a slash, so 30 and 100 show as 30/100 after the label.
        helper.setText(R.id.tv_stop_name,squareModel.getName())
                .setText(R.id.tv_stop_pro,"完成进度  "+squareModel.getTotal_income()+"/"+squareModel.getBudget())
                .setImageUrl(R.id.iv_stop_pic,squareModel.getBanner_img());


    }


}
