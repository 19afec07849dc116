/*
 * Clips the ImageView's drawing to a centred circle before the normal drawing runs.
 */
package com.fendetro.zanqian.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that shows its picture in a circle.
 */
public class CircleImageView extends ImageView {
    private Path path = new Path();

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        path.reset();
        // Rebuilt on each draw so it follows size changes. For example, a 100x60 view clips to a
        // circle of radius 30 at (50, 30).
        path.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
        canvas.clipPath(path);
        super.onDraw(canvas);
    }
}
