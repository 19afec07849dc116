package com.fendetro.zanqian.base.commonadapter.baserecyclerview;

/**
 * Interface support for a headerView.
 */
public interface SectionSupport<T> {
    /**
     * Layout inflated for each section header.
     */
    int sectionHeaderLayoutId();

    /**
     * Id of the TextView inside that header layout that shows getTitle's result.
     */
    int sectionTitleTextViewId();

    /**
     * Items with equal titles belong to the same section.
     */
    String getTitle(T t);
}
