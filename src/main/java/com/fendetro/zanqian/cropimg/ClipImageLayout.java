package com.fendetro.zanqian.cropimg;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * The picture under a ClipImageBorderView; it is moved with one finger and zoomed with two, and
 * always covers the frame. clip() gives what lies inside the frame.
 */
public class ClipImageLayout extends RelativeLayout {

    private ImageView imageView;
    private ClipImageBorderView borderView;
    private Bitmap bitmap;
    private Matrix matrix = new Matrix();
    private float minScale;
    private float lastX, lastY;
    private boolean fingersChanged;
    private ScaleGestureDetector scaleDetector;

    public ClipImageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        borderView = new ClipImageBorderView(context);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(borderView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                matrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(),
                        detector.getFocusX(), detector.getFocusY());
                applyMatrix();
                return true;
            }
        });
    }

    /**
     * Shows the picture and tells whether it needs a crop: a picture smaller than the frame in
     * both directions is kept as it is (the same rule as LibraryImageUtils.clipBitmap).
     */
    public boolean setImageResource(String path) {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        bitmap = LibraryImageUtils.compressImage(path, dm.widthPixels, dm.heightPixels);
        imageView.setImageBitmap(bitmap);
        requestLayout();
        int frameHeight = (int) (250 * dm.density);
        return bitmap != null && (bitmap.getWidth() >= dm.widthPixels || bitmap.getHeight() >= frameHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (!changed || bitmap == null) {
            return;
        }
        // At first the picture just covers the frame and sits in the middle.
        Rect frame = borderView.getFrame();
        minScale = Math.max((float) frame.width() / bitmap.getWidth(), (float) frame.height() / bitmap.getHeight());
        matrix.setScale(minScale, minScale);
        matrix.postTranslate((getWidth() - bitmap.getWidth() * minScale) / 2,
                (getHeight() - bitmap.getHeight() * minScale) / 2);
        imageView.setImageMatrix(matrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        scaleDetector.onTouchEvent(event);
        float x = event.getX(event.getPointerCount() - 1);
        float y = event.getY(event.getPointerCount() - 1);
        int action = event.getActionMasked();
        // The first move after a finger comes or goes only takes the new point.
        if (action == MotionEvent.ACTION_MOVE && !scaleDetector.isInProgress() && !fingersChanged) {
            matrix.postTranslate(x - lastX, y - lastY);
            applyMatrix();
        }
        fingersChanged = action == MotionEvent.ACTION_POINTER_DOWN || action == MotionEvent.ACTION_POINTER_UP;
        lastX = x;
        lastY = y;
        return true;
    }

    /**
     * Keeps the picture at least as large as the frame and over all of it.
     */
    private void applyMatrix() {
        float[] values = new float[9];
        matrix.getValues(values);
        if (values[Matrix.MSCALE_X] < minScale) {
            float f = minScale / values[Matrix.MSCALE_X];
            matrix.postScale(f, f, getWidth() / 2f, getHeight() / 2f);
        }
        RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        matrix.mapRect(rect);
        Rect frame = borderView.getFrame();
        float dx = rect.left > frame.left ? frame.left - rect.left
                : rect.right < frame.right ? frame.right - rect.right : 0;
        float dy = rect.top > frame.top ? frame.top - rect.top
                : rect.bottom < frame.bottom ? frame.bottom - rect.bottom : 0;
        matrix.postTranslate(dx, dy);
        imageView.setImageMatrix(matrix);
    }

    /**
     * The part of the picture inside the frame, at screen resolution.
     */
    public Bitmap clip() {
        Bitmap whole = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        imageView.draw(new Canvas(whole));
        Rect frame = borderView.getFrame();
        return Bitmap.createBitmap(whole, frame.left, frame.top, frame.width(), frame.height());
    }
}
