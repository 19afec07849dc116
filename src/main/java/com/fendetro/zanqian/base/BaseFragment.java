/*
 * Inflates the subclass's layout, records the host activity as context, then runs the subclass
 * setup hook before returning the view.
 */
package com.fendetro.zanqian.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseFragment extends Fragment {
    protected View view;
    protected Context mContext;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A null parent means the root view's layout params from the XML are not applied.
        view = inflater.inflate(getLayoutId(), null);
        mContext = getActivity();
        preliminary();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    // 初始化方法
    protected void preliminary() {
        initialized();
    }

    /**
     * Returns the activity captured in onCreateView, so it stays null before that runs.
     */
    @Override
    public Context getContext() {
        return mContext;
    }

    protected abstract int getLayoutId();

    protected abstract void initialized();

}
