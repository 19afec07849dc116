package com.fendetro.zanqian.utils;

import android.content.Context;

public class DensityUtil {

    /**
     * dp to px, rounded; negative values give negative px.
     */
    public static int dip2px(Context context, float dpValue) {
        return Math.round(dpValue * context.getResources().getDisplayMetrics().density);
    }
}
