/*
 * View that floats coloured ovals upward while they grow toward scaleX/scaleY and fade out.
 * startAnimation gives each heart its own ValueAnimator with a staggered start. The animator adds
 * its heart to the shared hearts list when it starts, updates progress and invalidates on each
 * frame, and removes the heart at the end. onDraw turns each heart's progress into position, size
 * and alpha. Duration, delay and offset are read when startAnimation runs; padding and scale are
 * read at each draw. setDefaultDrawableList must run first, or the empty colour list makes the
 * modulo divide by zero.
 */
package com.fendetro.zanqian.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 点赞时从底部升起、放大并淡出的一串圆点(心)
 */
public class BubbleView extends View {

    private final List<Integer> colors = new ArrayList<>();
    private final List<Heart> hearts = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private final Random random = new Random();
    private int riseDuration = 1500, animationDelay = 100, bottomPadding, originsOffset, minHeartNum = 1;
    private float scaleX = 1f, scaleY = 1f;

    public BubbleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDefaultDrawableList() {
        colors.clear();
        colors.add(Color.parseColor("#FF4D6A"));
        colors.add(Color.parseColor("#FF9800"));
        colors.add(Color.parseColor("#40DAE2"));
    }

    public void setRiseDuration(int riseDuration) {
        this.riseDuration = riseDuration;
    }

    public void setAnimationDelay(int animationDelay) {
        this.animationDelay = animationDelay;
    }

    public void setBottomPadding(int bottomPadding) {
        this.bottomPadding = bottomPadding;
    }

    public void setOriginsOffset(int originsOffset) {
        this.originsOffset = originsOffset;
    }

    public void setScaleAnimation(float scaleX, float scaleY) {
        this.scaleX = scaleX;
        this.scaleY = scaleY;
    }

    public void setMinHeartNum(int minHeartNum) {
        this.minHeartNum = minHeartNum;
    }

    /**
     * 在 width x height 的区域里放出 minHeartNum 个心, 每隔 animationDelay 毫秒一个
     */
    public void startAnimation(int width, int height) {
        for (int i = 0; i < minHeartNum; i++) {
            final Heart heart = new Heart();
            // Spreads x around the centre of width. Example: width 200 and offset 40 give 100 +
            // (0..40) - 20, which is 80..120. nextInt needs originsOffset of at least 0.
            heart.x = width / 2 + random.nextInt(originsOffset + 1) - originsOffset / 2;
            // Colours cycle in list order, so with three colours the fourth heart reuses the
            // first.
            heart.color = colors.get(i % colors.size());
            ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
            animator.setDuration(riseDuration);
            // Heart i starts i*animationDelay ms later; with the default 100 ms the third heart
            // trails the first by 200 ms.
            animator.setStartDelay(i * animationDelay);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    heart.progress = (float) animation.getAnimatedValue();
                    invalidate();
                }
            });
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // Adding the heart only when its animator starts keeps delayed hearts from
                    // being drawn at the bottom before their turn.
                    hearts.add(heart);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    hearts.remove(heart);
                    invalidate();
                }
            });
            animator.start();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The radius is a tenth of this view's width, not of the width passed to startAnimation.
        float radius = getWidth() / 10f;
        for (Heart heart : hearts) {
            // y moves from height - bottomPadding at progress 0 to radius at progress 1. Example:
            // height 500, padding 20, radius 30 give 480 at the start and 450*0.5+30 = 255
            // halfway.
            float y = (getHeight() - bottomPadding - radius) * (1 - heart.progress) + radius;
            // Radii grow linearly from radius to radius*scale. The default scale of 1 keeps the
            // size fixed.
            float rx = radius * (1 + (scaleX - 1) * heart.progress);
            float ry = radius * (1 + (scaleY - 1) * heart.progress);
            oval.set(heart.x - rx, y - ry, heart.x + rx, y + ry);
            paint.setColor(heart.color);
            // Alpha falls from 255 to 0 as the heart rises.
            paint.setAlpha((int) (255 * (1 - heart.progress)));
            canvas.drawOval(oval, paint);
        }
    }

    /**
     * 一颗正在升起的心, progress 从 0 (底部) 到 1 (顶部, 完全透明)
     */
    private static class Heart {
        float x, progress;
        int color;
    }
}
