package com.fendetro.zanqian.base;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.fendetro.zanqian.ZQApplication;
import com.fendetro.zanqian.constants.StaticConstant;

/**
 * Base of every screen: shows getLayoutId(), then calls initialized(). It registers the screen
 * with ZQApplication, makes the status bar translucent above API 19 (screens with a picture at the
 * top push their toolbar down by mStateBarHeight) and fills StaticConstant's screen metrics.
 */
public abstract class BaseActivity extends AppCompatActivity {
    protected Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        ZQApplication.setListActivity(this);
        if (Build.VERSION.SDK_INT > 19) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        StaticConstant.mScreenWidth = metrics.widthPixels;
        StaticConstant.mScreenHeight = metrics.heightPixels;
        StaticConstant.mScreenDensity = metrics.density;
        StaticConstant.mStateBarHeight = getResources().getDimensionPixelSize(
                getResources().getIdentifier("status_bar_height", "dimen", "android"));
        setContentView(getLayoutId());
        initialized();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ZQApplication.removeActivity(this);
    }

    protected abstract int getLayoutId();

    protected abstract void initialized();
}
