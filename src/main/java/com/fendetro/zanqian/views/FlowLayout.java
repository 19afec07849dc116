/*
 * ViewGroup that lays its children out in rows, wrapping when the next child would cross the right
 * padding, with 8 dp between children and between rows. onMeasure measures the children and runs
 * placeChildren without placing them, to get the height. onLayout runs placeChildren again with
 * the same rules to place them, so both passes agree. Only children added through addChildView
 * report their tag to the listener on click.
 */
package com.fendetro.zanqian.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * 子控件一行放不下时自动换行的布局, 点击子控件时回调它的 tag
 */
public class FlowLayout extends ViewGroup {

    private OnItemClickListener onItemClick;
    private final int spacing;

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        spacing = (int) (8 * context.getResources().getDisplayMetrics().density);
    }

    public interface OnItemClickListener {
        void onItenClick(String tag);
    }

    public void setOnItemClick(OnItemClickListener onItemClick) {
        this.onItemClick = onItemClick;
    }

    public void addChildView(View child, final String tag) {
        child.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClick != null) {
                    onItemClick.onItenClick(tag);
                }
            }
        });
        addView(child);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        // The width is taken straight from the spec, so wrap_content fills the whole width the
        // parent offers.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // resolveSize caps the computed height to the spec's limit, or uses the exact height if
        // one is given.
        setMeasuredDimension(width, resolveSize(placeChildren(width, false), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        placeChildren(r - l, true);
    }

    /**
     * 从左到右、从上到下排子控件, layout 为 true 时摆放它们; 返回所需高度
     */
    private int placeChildren(int width, boolean layout) {
        int x = getPaddingLeft(), y = getPaddingTop(), rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
            // A row wraps only once it already holds a child, so a child wider than the row still
            // gets a row of its own.
            if (x > getPaddingLeft() && x + w > width - getPaddingRight()) {
                x = getPaddingLeft();
                y += rowHeight + spacing;
                rowHeight = 0;
            }
            if (layout) {
                child.layout(x, y, x + w, y + h);
            }
            x += w + spacing;
            rowHeight = Math.max(rowHeight, h);
        }
        // With no children this gives just the top and bottom padding.
        return y + rowHeight + getPaddingBottom();
    }
}
