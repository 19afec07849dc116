/*
 * Passes a list of page views and a context straight to BaseViewPagerAdapter, adding no behaviour
 * of its own.
 */
package com.fendetro.zanqian.adapter;

import android.content.Context;
import android.view.View;

import com.fendetro.zanqian.base.commonadapter.baseviewpager.BaseViewPagerAdapter;

import java.util.List;

/**
 * 用于创意的图片视图
 */
public class PicVpAdapter extends BaseViewPagerAdapter {
    public PicVpAdapter(List<View> list, Context context) {
        super(list, context);
    }
}
