/*
 * View that draws a stroked circle and a tick in the primary colour. After startTickAnim, progress
 * runs from 0 to 1 over 600 ms and reveals the tick along its length. Until then progress is 0 and
 * only the circle shows.
 */
package com.fendetro.zanqian.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.util.AttributeSet;
import android.view.View;

import com.fendetro.zanqian.R;

/**
 * A circle with a tick that draws itself when startTickAnim is called.
 */
public class SuccessTickView extends View {
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float progress;

    public SuccessTickView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(getResources().getColor(R.color.colorPrimary));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
    }

    public void startTickAnim() {
        ValueAnimator animator = ValueAnimator.ofFloat(0, 1).setDuration(600);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        // The radius is inset by the stroke width so the stroke stays inside the view.
        canvas.drawCircle(w / 2, h / 2, Math.min(w, h) / 2 - paint.getStrokeWidth(), paint);
        Path tick = new Path();
        // The tick's points are fractions of the view size, so the mark scales with the view.
        tick.moveTo(w * 0.28f, h * 0.52f);
        tick.lineTo(w * 0.44f, h * 0.68f);
        tick.lineTo(w * 0.74f, h * 0.36f);
        PathMeasure measure = new PathMeasure(tick, false);
        Path part = new Path();
        // getSegment copies the first progress share of the path length. Example: in a 100 px
        // square the tick is about 66.5 px long. At progress 0.5 that draws the whole 22.6 px
        // short stroke and about 10.6 px of the long one.
        measure.getSegment(0, measure.getLength() * progress, part, true);
        canvas.drawPath(part, paint);
    }
}
