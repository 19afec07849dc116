/*
 * Passes the views and context to BaseViewPagerAdapter in that class's argument order; all paging
 * behaviour is inherited.
 */
package com.fendetro.zanqian.adapter;

import android.content.Context;
import android.view.View;

import com.fendetro.zanqian.base.commonadapter.baseviewpager.BaseViewPagerAdapter;

import java.util.List;

/**
 * Pages of views (the two create-wish pages).
 */
public class ViewPagerAdapter extends BaseViewPagerAdapter {

    public ViewPagerAdapter(Context context, List<View> views) {
        super(views, context);
    }
}
