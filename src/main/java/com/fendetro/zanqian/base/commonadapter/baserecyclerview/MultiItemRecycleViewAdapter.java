/*
 * Extends the single-layout adapter to mixed rows. getItemViewType asks the MultiItemTypeSupport
 * for each item's type, and onCreateViewHolder inflates the layout that type maps to. Inflation
 * still goes through createHolder, so row clicks behave the same.
 */
package com.fendetro.zanqian.base.commonadapter.baserecyclerview;

import android.content.Context;
import android.view.ViewGroup;

import com.fendetro.zanqian.base.commonadapter.ViewHolderHelper;

import java.util.List;

/**
 * List adapter whose rows have several layouts: the MultiItemTypeSupport gives each row's type and
 * each type's layout.
 */
public abstract class MultiItemRecycleViewAdapter<T> extends CommonRecycleViewAdapter<T> {
    protected MultiItemTypeSupport<T> mMultiItemTypeSupport;

    public MultiItemRecycleViewAdapter(Context context, List<T> datas, MultiItemTypeSupport<T> multiItemTypeSupport) {
        // Layout id 0 is never inflated, because onCreateViewHolder is overridden to use the
        // type's layout.
        super(context, 0, datas);
        mMultiItemTypeSupport = multiItemTypeSupport;
    }

    @Override
    public int getItemViewType(int position) {
        return mMultiItemTypeSupport.getItemViewType(position, mDatas.get(position));
    }

    @Override
    public ViewHolderHelper onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, mMultiItemTypeSupport.getLayoutId(viewType));
    }
}
