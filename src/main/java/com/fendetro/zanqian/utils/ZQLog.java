package com.fendetro.zanqian.utils;

import android.util.Log;

/**
 * App log, under the tag "ZQLog".
 */
public class ZQLog {
    private static final String TAG = "ZQLog";

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
