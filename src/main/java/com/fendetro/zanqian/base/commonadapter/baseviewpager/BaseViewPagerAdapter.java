/*
 * Pager adapter over a fixed list of views built in advance. Each page's view is added to the
 * container when the page is created and removed when it is dropped, and the view itself is the
 * page's key object.
 */
package com.fendetro.zanqian.base.commonadapter.baseviewpager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pager whose pages are the given views.
 */
public class BaseViewPagerAdapter extends PagerAdapter {
    protected List<View> mViews;
    protected Context mContext;

    public BaseViewPagerAdapter(List<View> views, Context context) {
        mViews = views;
        mContext = context;
    }

    @Override
    public int getCount() {
        return mViews.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the view itself as the key, so an identity comparison matches a
        // page to its view.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(mViews.get(position));
        return mViews.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
