/*
 * Decides for each gesture whether it belongs to a label or to the image. On ACTION_DOWN it
 * hit-tests the labels given to addLabel, last added first. If none is hit, the whole gesture goes
 * to ImageViewTouch. Otherwise currentLabel, dragged and the start left/top hold that label's
 * state until ACTION_UP or ACTION_CANCEL clears it.
 */
package com.fendetro.zanqian.views.tagviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * A touch layer over the picture that fills the same parent as its labels. A touch on one of its
 * labels drags that label (setXY with the new left/top when let go) or, without a move, taps it
 * (onClick); any other touch goes to the single-tap handling of ImageViewTouch.
 */
public class MyImageViewDrawableOverlay extends ImageViewTouch {

    /**
     * Kept in the order of adding, and searched from the end.
     */
    private List<LabelView> labels = new ArrayList<>();
    private OnDrawableEventListener drawableEventListener;
    private LabelView currentLabel;
    private boolean dragged;
    private float mLastMotionScrollX, mLastMotionScrollY;
    private int startLeft, startTop;
    private int touchSlop;

    public interface OnDrawableEventListener {
        void setXY(LabelView labelView, int rawX, int rawY);

        void onClick(LabelView label);
    }

    public MyImageViewDrawableOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnDrawableEventListener(OnDrawableEventListener listener) {
        drawableEventListener = listener;
    }

    void addLabel(LabelView label) {
        labels.add(label);
    }

    void removeLabel(LabelView label) {
        labels.remove(label);
    }

    public float getmLastMotionScrollX() {
        return mLastMotionScrollX;
    }

    public float getmLastMotionScrollY() {
        return mLastMotionScrollY;
    }

    private LabelView findLabel(float x, float y) {
        // Walking from the end lets the last added of overlapping labels win; x and y are this
        // view's touch coordinates, compared directly with the label's bounds in its parent.
        for (int i = labels.size() - 1; i >= 0; i--) {
            LabelView label = labels.get(i);
            // Hidden labels and labels no longer in a parent can't be grabbed.
            if (label.getVisibility() == View.VISIBLE && label.getParent() != null
                    && x >= label.getLeft() && x < label.getRight()
                    && y >= label.getTop() && y < label.getBottom()) {
                return label;
            }
        }
        return null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Stored on every down, on a label or not, so the getters return the last touch-down
            // point.
            mLastMotionScrollX = x;
            mLastMotionScrollY = y;
            currentLabel = findLabel(x, y);
            if (currentLabel != null) {
                dragged = false;
                startLeft = currentLabel.getLeft();
                startTop = currentLabel.getTop();
            }
        }
        // When the down found no label, the moves and the up of this gesture stay with the image's
        // tap detection.
        if (currentLabel == null) {
            return super.onTouchEvent(event);
        }
        // Deltas are taken from the down point, so each move sets the absolute position
        // startLeft+dx instead of adding steps.
        int dx = (int) (x - mLastMotionScrollX);
        int dy = (int) (y - mLastMotionScrollY);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // Once past the slop the gesture stays a drag, even if the finger comes back. With
                // slop 8, a move of 5,3 is still a tap; a later 12,0 starts the drag at
                // startLeft+12.
                dragged = dragged || Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop;
                if (dragged) {
                    currentLabel.updateLocation(startLeft + dx, startTop + dy);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (drawableEventListener != null) {
                    if (dragged) {
                        // The listener gets the label's final left/top; a touch that never left
                        // the slop counts as a click.
                        drawableEventListener.setXY(currentLabel, startLeft + dx, startTop + dy);
                    } else {
                        drawableEventListener.onClick(currentLabel);
                    }
                }
                // Cleared so the next gesture hit-tests again.
                currentLabel = null;
                break;
            case MotionEvent.ACTION_CANCEL:
                currentLabel = null;
                break;
        }
        // Every event of a label gesture is consumed, so the image sees none of it.
        return true;
    }
}
