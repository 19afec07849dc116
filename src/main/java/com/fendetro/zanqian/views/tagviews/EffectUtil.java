package com.fendetro.zanqian.views.tagviews;

import android.view.ViewGroup;
import android.widget.RelativeLayout;

/**
 * Puts tags into a picture's layout and takes them out: the editable ones also with the overlay
 * that drags and taps them, the "1" ones for display only.
 */
public class EffectUtil {

    public static void addLabelEditable(MyImageViewDrawableOverlay overlay, ViewGroup container,
                                        LabelView label, int left, int top) {
        label.addTo(container, left, top);
        overlay.addLabel(label);
    }

    public static void removeLabelEditable(MyImageViewDrawableOverlay overlay, ViewGroup container,
                                           LabelView label) {
        container.removeView(label);
        overlay.removeLabel(label);
    }

    public static void addLabelEditable1(RelativeLayout container, LabelView label, int left, int top) {
        label.addTo(container, left, top);
    }

    public static void removeLabelEditable1(RelativeLayout container, LabelView label) {
        container.removeView(label);
    }
}
