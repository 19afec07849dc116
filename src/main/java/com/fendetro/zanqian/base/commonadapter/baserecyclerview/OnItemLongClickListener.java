package com.fendetro.zanqian.base.commonadapter.baserecyclerview;

import android.view.View;
import android.view.ViewGroup;

/**
 * Listener when each item is long clicked in a {@link RecyclerView} with an associated Adapter
 */
public interface OnItemLongClickListener<T> {
    /**
     * The boolean result is handed back to whoever dispatches the long click.
     */
    boolean onItemLongClick(ViewGroup parent, View view, T t, int position);
}
