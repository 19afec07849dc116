package com.fendetro.zanqian.views.tagviews;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * A tag on a picture: a dot with the tag's text beside it, placed by its left/top margins in a
 * RelativeLayout. The text sits left of the dot when the TagItem says isLeft.
 */
public class LabelView extends LinearLayout {

    private TagItem tagInfo = new TagItem(0, "");
    private View dot;
    private TextView text;

    public LabelView(Context context) {
        super(context);
        setGravity(Gravity.CENTER_VERTICAL);
        float density = getResources().getDisplayMetrics().density;
        dot = new View(context);
        GradientDrawable dotShape = new GradientDrawable();
        dotShape.setShape(GradientDrawable.OVAL);
        dotShape.setColor(Color.WHITE);
        dotShape.setStroke((int) (2 * density), 0xff40DAE2);
        dot.setBackground(dotShape);
        text = new TextView(context);
        text.setTextColor(Color.WHITE);
        text.setTextSize(12);
        text.setPadding((int) (6 * density), (int) (2 * density), (int) (6 * density), (int) (2 * density));
        GradientDrawable textShape = new GradientDrawable();
        textShape.setColor(0x99000000);
        textShape.setCornerRadius(10 * density);
        text.setBackground(textShape);
        int dotSize = (int) (12 * density);
        LayoutParams dotParams = new LayoutParams(dotSize, dotSize);
        dotParams.leftMargin = dotParams.rightMargin = (int) (3 * density);
        addView(dot, dotParams);
        addView(text);
    }

    /**
     * The placeholder that marks where the next tag goes: the dot alone.
     */
    public void setEmpty() {
        text.setVisibility(GONE);
    }

    /**
     * Shows the tag and records left/top in it as where it stands.
     */
    public void init(TagItem tagItem, int left, int top) {
        tagInfo = tagItem;
        tagInfo.setRawX(left);
        tagInfo.setRawY(top);
        text.setText(tagItem.getName());
        setTextSide(tagItem.isLeft());
    }

    private void setTextSide(boolean isLeft) {
        removeView(text);
        addView(text, isLeft ? 0 : 1);
    }

    public TagItem getTagInfo() {
        return tagInfo;
    }

    void addTo(ViewGroup parent, int left, int top) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.leftMargin = left;
        params.topMargin = top;
        parent.addView(this, params);
    }

    public void updateLocation(int x, int y) {
        MarginLayoutParams params = (MarginLayoutParams) getLayoutParams();
        params.leftMargin = x;
        params.topMargin = y;
        setLayoutParams(params);
    }

    /**
     * Puts the tag, for display only, into parent at left/top.
     */
    public void draw(ViewGroup parent, int left, int top, boolean isLeft) {
        setTextSide(isLeft);
        addTo(parent, left, top);
    }

    /**
     * Lets the dot pulse.
     */
    public void wave() {
        ScaleAnimation animation = new ScaleAnimation(1f, 1.5f, 1f, 1.5f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(800);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setRepeatMode(Animation.REVERSE);
        dot.startAnimation(animation);
    }
}
