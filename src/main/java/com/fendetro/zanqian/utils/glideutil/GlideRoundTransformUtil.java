/*
 * Glide 3 transformation that redraws a bitmap with rounded corners. The constructor converts the
 * radius from dp to pixels once. transform paints the source through a clamped shader into a
 * bitmap of the source's size. getId builds Glide's cache key from the pixel radius and the tag.
 */
package com.fendetro.zanqian.utils.glideutil;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * Rounds a bitmap's corners by radius dp. tag only tells cache entries apart.
 */
public class GlideRoundTransformUtil extends BitmapTransformation {
    private float radius;
    private int tag;

    public GlideRoundTransformUtil(Context context, int radius, int tag) {
        super(context);
        // For example, 4 dp on a screen with density 2.0 gives 8 px.
        this.radius = radius * context.getResources().getDisplayMetrics().density;
        this.tag = tag;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // Reuses a pooled bitmap of the source's size when one exists. The result keeps the source
        // size, not outWidth and outHeight.
        Bitmap result = pool.get(toTransform.getWidth(), toTransform.getHeight(), Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(toTransform.getWidth(), toTransform.getHeight(), Bitmap.Config.ARGB_8888);
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        // The shader fills the rounded rectangle with the source pixels, so only the corners
        // outside the curve stay empty.
        new Canvas(result).drawRoundRect(new RectF(0, 0, result.getWidth(), result.getHeight()), radius, radius, paint);
        return result;
    }

    @Override
    public String getId() {
        return "GlideRoundTransformUtil" + radius + tag;
    }
}
