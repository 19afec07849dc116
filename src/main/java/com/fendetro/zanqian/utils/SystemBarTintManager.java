package com.fendetro.zanqian.utils;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.fendetro.zanqian.constants.StaticConstant;

/**
 * Colours the translucent status bar (BaseActivity makes it so above API 19) with a view of the
 * status bar's height at the top of the window.
 */
public class SystemBarTintManager {
    private View mStatusBarTintView;

    public SystemBarTintManager(Activity activity) {
        mStatusBarTintView = new View(activity);
        mStatusBarTintView.setVisibility(View.GONE);
        ((ViewGroup) activity.getWindow().getDecorView()).addView(mStatusBarTintView,
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, StaticConstant.mStateBarHeight, Gravity.TOP));
    }

    public void setStatusBarTintEnabled(boolean enabled) {
        mStatusBarTintView.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    public void setTintColor(int color) {
        mStatusBarTintView.setBackgroundColor(color);
    }
}
