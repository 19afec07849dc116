/*
 * Draws the crop frame over the picture in ClipImageLayout, which also reads getFrame to fit,
 * bound and cut the picture.
 */
package com.fendetro.zanqian.cropimg;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * The crop frame: the full width by 250dp (the cover size of a wish), centred, with the outside
 * shaded.
 */
public class ClipImageBorderView extends View {

    private Paint paint = new Paint();
    private int frameHeight;

    public ClipImageBorderView(Context context) {
        this(context, null);
    }

    public ClipImageBorderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 250dp converted to pixels; for example, 750 px at density 3.
        frameHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 250,
                getResources().getDisplayMetrics());
        paint.setStrokeWidth(4);
    }

    /**
     * The frame in this view's coordinates.
     */
    Rect getFrame() {
        // Centres the frame vertically. In a view shorter than 250dp the top is 0 and the bottom
        // is cut to the view height. For example, height 1920 with a 750 px frame gives top 585
        // and bottom 1335.
        int top = Math.max(0, (getHeight() - frameHeight) / 2);
        return new Rect(0, top, getWidth(), Math.min(getHeight(), top + frameHeight));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Rect frame = getFrame();
        paint.setStyle(Paint.Style.FILL);
        // Translucent black (alpha 0x99) shades only above and below the frame, because the frame
        // spans the full width.
        paint.setColor(0x99000000);
        canvas.drawRect(0, 0, getWidth(), frame.top, paint);
        canvas.drawRect(0, frame.bottom, getWidth(), getHeight(), paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        canvas.drawRect(frame, paint);
    }
}
