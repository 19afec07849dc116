package com.fendetro.zanqian.base.commonadapter.baserecyclerview;

/**
 * Implement of an interface to allow adapters to support multiple view types,
 * and also specify which layout to use per item viewType.
 */
public interface MultiItemTypeSupport<T> {
    /**
     * Maps a view type returned by getItemViewType to the layout inflated for it.
     */
    int getLayoutId(int itemType);

    /**
     * Must return the same type every time for the same item, since the layout is chosen from it.
     */
    int getItemViewType(int position, T t);
}
