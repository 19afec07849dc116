/*
 * Shows each activity banner as an image loaded from its URL. A tap opens WebActivity with the
 * item's id, title and activity URL as extras.
 */
package com.fendetro.zanqian.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.fendetro.zanqian.R;
import com.fendetro.zanqian.activities.WebActivity;
import com.fendetro.zanqian.base.commonadapter.ViewHolderHelper;
import com.fendetro.zanqian.base.commonadapter.baserecyclerview.CommonRecycleViewAdapter;
import com.fendetro.zanqian.model.SquareActModel;
import com.fendetro.zanqian.utils.glideutil.ImageLoaderUtils;

import java.util.List;

public class SquareActAdapter extends CommonRecycleViewAdapter {

    private Context context;
    private List mDatass;

    /**
     * The list is kept here as well as in super, because convert reads items from it by position.
     */
    public SquareActAdapter(Context context, int layoutId, List mDatas) {
        super(context, layoutId, mDatas);
        this.context = context;
        this.mDatass = mDatas;
    }

    @Override
    public void convert(ViewHolderHelper helper, Object item, int position) {
        // The model is read from the stored list by position rather than from the item argument.
        final SquareActModel squareActModel = (SquareActModel) mDatass.get(position);
        ImageView imageView = (ImageView) helper.getView(R.id.square_act_iv);
        ImageLoaderUtils.displayNetNoDef(context,imageView,squareActModel.getBanner_img());
        // The click listener is replaced on every bind, so it always opens the item currently
        // shown in the row.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, WebActivity.class);
                intent.putExtra("id",squareActModel.getId());
                intent.putExtra("title",squareActModel.getTitle());
                intent.putExtra("url",squareActModel.getAct_url());
                context.startActivity(intent);
            }
        });
    }
}
