package com.fendetro.zanqian.base.commonadapter.baserecyclerview;

import android.view.View;
import android.view.ViewGroup;

import com.fendetro.zanqian.base.commonadapter.ViewHolderHelper;

/**
 * Listener when each item is clicked in a {@link RecyclerView} with an associated Adapter
 */
public interface OnItemClickListener<T> {
    /**
     * Receives the bound item and its holder, so the handler needs no lookup by position.
     */
    void onItemClick(ViewGroup parent, View view, T t, int position, ViewHolderHelper holderHelper);
}
