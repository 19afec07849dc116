package com.fendetro.zanqian.utils;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

public class OptAnimationLoader {

    /**
     * Loads an XML animation; a <set> comes back as an AnimationSet.
     */
    public static Animation loadAnimation(Context context, int id) {
        return AnimationUtils.loadAnimation(context, id);
    }
}
