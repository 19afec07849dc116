/*
 * A full dimmed layer holding two round buttons, each wired to a listener from the caller, that
 * records where it was last touched. The caller calls showToTop to put it over its siblings, reads
 * the stored point when a button is clicked, and calls hide to remove it from the layout again.
 */
package com.fendetro.zanqian.views.tagviews;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A dimmed layer with two round buttons: a text tag (文字) and an address tag (地点).
 */
public class LabelSelector extends LinearLayout {

    private TextView txtButton;
    private TextView addrButton;
    private float mLastTouchX, mLastTouchY;

    public LabelSelector(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setBackgroundColor(0x66000000);
        txtButton = addButton(context, "文字", 0xff40DAE2);
        addrButton = addButton(context, "地点", 0xffFF9800);
    }

    private TextView addButton(Context context, String label, int color) {
        // 64dp in pixels: at density 2.0 that is 128 px, with 64 px margins on each side of each
        // button.
        int size = (int) (64 * getResources().getDisplayMetrics().density);
        TextView button = new TextView(context);
        button.setText(label);
        button.setTextColor(Color.WHITE);
        button.setGravity(Gravity.CENTER);
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.OVAL);
        shape.setColor(color);
        button.setBackground(shape);
        LayoutParams params = new LayoutParams(size, size);
        params.leftMargin = params.rightMargin = size / 2;
        addView(button, params);
        return button;
    }

    public void setTxtClicked(OnClickListener listener) {
        txtButton.setOnClickListener(listener);
    }

    public void setAddrClicked(OnClickListener listener) {
        addrButton.setOnClickListener(listener);
    }

    public void hide() {
        setVisibility(GONE);
    }

    public void showToTop() {
        setVisibility(VISIBLE);
        // Raised above its siblings so it takes touches before the picture and labels beneath it.
        bringToFront();
    }

    /**
     * The last touch point, in the parent's coordinates (where the tags are placed).
     */
    public float getmLastTouchX() {
        return mLastTouchX;
    }

    public float getmLastTouchY() {
        return mLastTouchY;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The view's own position is added, so a touch at 10,20 in a selector placed at 0,100
        // stores 10,120. It is stored before dispatch, so a button's listener already reads the
        // current point.
        mLastTouchX = ev.getX() + getLeft();
        mLastTouchY = ev.getY() + getTop();
        return super.dispatchTouchEvent(ev);
    }
}
