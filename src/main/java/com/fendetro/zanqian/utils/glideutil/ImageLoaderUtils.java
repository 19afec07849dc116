/*
 * Static helpers that load a URL into an ImageView through Glide 3, each with a different fit: as
 * loaded, circular, or fitted whole. The plain and big-photo loaders cache both source and result
 * on disk (DiskCacheStrategy.ALL). The circular loader keeps Glide's default disk strategy.
 */
package com.fendetro.zanqian.utils.glideutil;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.BitmapImageViewTarget;

/**
 * Network images through Glide 3.
 */
public class ImageLoaderUtils {

    /**
     * No placeholder: the view keeps what it shows until the image arrives.
     */
    public static void displayNetNoDef(Context context, ImageView imageView, String url) {
        Glide.with(context).load(url).diskCacheStrategy(DiskCacheStrategy.ALL).into(imageView);
    }

    /**
     * Centre-cropped to a circle (avatars).
     */
    public static void displayNetCircle(final Context context, ImageView imageView, String url) {
        // asBitmap makes the target receive a Bitmap. setResource then wraps that Bitmap in a
        // circular RoundedBitmapDrawable instead of setting it directly.
        Glide.with(context).load(url).asBitmap().centerCrop().into(new BitmapImageViewTarget(imageView) {
            @Override
            protected void setResource(Bitmap resource) {
                // context is read again when the image arrives, so it must still hold its
                // resources at that time.
                RoundedBitmapDrawable circle = RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                circle.setCircular(true);
                view.setImageDrawable(circle);
            }
        });
    }

    /**
     * Whole picture, fitted into the view.
     */
    public static void displayBigPhoto(Context context, ImageView imageView, String url) {
        Glide.with(context).load(url).fitCenter().diskCacheStrategy(DiskCacheStrategy.ALL).into(imageView);
    }
}
