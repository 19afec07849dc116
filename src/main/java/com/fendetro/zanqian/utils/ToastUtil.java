/*
 * Shows short and long toasts from anywhere without passing a Context, using one stored once by
 * init.
 */
package com.fendetro.zanqian.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Toasts through the application context that init was given.
 */
public class ToastUtil {
    /**
     * Static, so it lives as long as the process; init must run before showShort or showLong.
     */
    private static Context context;

    public static void init(Context context) {
        ToastUtil.context = context;
    }

    public static void showShort(String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void showLong(String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }
}
