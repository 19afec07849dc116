/*
 * An image view whose touch handling is a GestureDetector alone, passing confirmed single taps to
 * an optional listener.
 */
package com.fendetro.zanqian.views.tagviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * An image view that reports a confirmed single tap.
 */
public class ImageViewTouch extends ImageView {

    private OnImageViewTouchSingleTapListener singleTapListener;
    private GestureDetector gestureDetector;

    public interface OnImageViewTouchSingleTapListener {
        void onSingleTapConfirmed();
    }

    public ImageViewTouch(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming ACTION_DOWN keeps the rest of the gesture coming to the detector;
                // without it no tap could be confirmed.
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (singleTapListener != null) {
                    singleTapListener.onSingleTapConfirmed();
                }
                return true;
            }
        });
    }

    public void setSingleTapListener(OnImageViewTouchSingleTapListener listener) {
        singleTapListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returns the detector's answer, so the view's own click handling is skipped; the overlay
        // subclass sends here the touches it doesn't take.
        return gestureDetector.onTouchEvent(event);
    }
}
