/*
 * Static helpers that load images into ImageViews with Glide and that shrink, center-crop and save
 * local pictures. clipBitmap drives the crop path. It calls compressImage, which decodes the
 * bounds first and uses calculateInSampleSize to pick a downsampling factor. It then crops the
 * decoded bitmap to the screen width by 250 dp and writes it through saveImg. clipImagList is
 * shared with CreateWishFragment, which reads it as the selected picture paths and clears it after
 * a wish is created.
 */
package com.fendetro.zanqian.cropimg;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.fendetro.zanqian.R;
import com.fendetro.zanqian.constants.StaticConstant;
import com.fendetro.zanqian.utils.DensityUtil;
import com.fendetro.zanqian.utils.FileUtils;
import com.fendetro.zanqian.utils.ZQLog;
import com.fendetro.zanqian.utils.glideutil.GlideRoundTransformUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class LibraryImageUtils {

    public static ArrayList<String> clipImagList  = new ArrayList<>();
    public static ArrayList<Activity> picActivitys = new ArrayList<>();

    /**
     * override makes Glide decode at width by height instead of the full picture; disk caching is
     * off while the memory cache stays on.
     */
    public static void loadLocalImg(Context mContext, String imageFile, int width, int height, ImageView image) {
        // 确定加载的ImageView的宽高，防止内存占用
        Glide.with(mContext)
                .load(imageFile)
                .override(width, height)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(false)
                .centerCrop()
                .crossFade()
                .into(image);
    }

    /**
     * 显示第一阶段的数据
     *
     * @param context
     * @param url
     * @param width
     * @param height
     * @param imageView
     */
    public static void loadLowQuality(Context context, final String url, int width, int height, final ImageView imageView) {
        // The target is sized width by height, so Glide delivers a bitmap scaled for those bounds
        // rather than the full image.
        SimpleTarget midTarget = new SimpleTarget<Bitmap>(width, height) {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                // Applies the bitmap only if the view's tag under R.id.iv_rv_squareTwo_pic is this
                // same url String object, so a view reused for another url keeps that newer image;
                // with no tag set the result is dropped.
                if (imageView.getTag(R.id.iv_rv_squareTwo_pic) == url) {
                    imageView.setImageBitmap(resource);
                }
            }
        };
        // Clears the previous picture so a reused view shows nothing while this load runs.
        imageView.setImageDrawable(null);
        Glide.with(context)
                .load(url)
                .asBitmap()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .centerCrop()
                .into(midTarget);
    }

    /**
     * Works like loadLowQuality but adds a GlideRoundTransformUtil rounding and sets the result
     * without any tag check.
     */
    public static void loadLowQualityRound(Context context, final String url, int width, int height, final ImageView imageView) {
        SimpleTarget midTarget = new SimpleTarget<Bitmap>(width, height) {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                imageView.setImageBitmap(resource);
            }
        };
        Glide.with(context)
                .load(url)
                .asBitmap()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .centerCrop()
                .transform(new GlideRoundTransformUtil(context, 10, 2222)) //自定义圆角角度
                .into(midTarget);

    }

    /**
     * 压缩图片
     *
     * @param picturePath 图片路径
     * @param reqWidth    需要的宽
     * @param reqHeight   需要的长
     * @return
     */
    public static Bitmap compressImage(String picturePath, int reqWidth, int reqHeight) {
        // The first pass decodes only the dimensions into options, with no pixels allocated, so
        // the sample size can be chosen before the real decode.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(picturePath, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

        // The second pass decodes the pixels at the chosen sample size.
        options.inJustDecodeBounds = false;
        Bitmap im = null;
        try {
            // On OutOfMemoryError, or when the path cannot be decoded, im stays null and the
            // method returns null.
            im = BitmapFactory.decodeFile(picturePath, options);
        } catch (OutOfMemoryError outOfMemoryError) {

        }
        return im;
    }

    /**
     * 计算采样率
     *
     * @param options   图片属性
     * @param reqWidth  需要的宽
     * @param reqHeight 需要的长
     * @return
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth,
                                            int reqHeight) {
        // 原始图片的宽高
        final int height = options.outHeight;
        final int width = options.outWidth;

        // A value of 1 means full size. It is kept whenever the image fits within both requested
        // dimensions. Example: a 1000x300 image with a 1080x500 request returns 1.
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {

            // 计算出实际宽高和目标宽高的比率
            final float heightRatio = (float) Math.floor((float) height / (float) reqHeight);
            // The ratios are floored, not rounded. Example: a 3000x4000 image with a 1080x500
            // request gives widthRatio floor(2.78)=2 and heightRatio floor(8.0)=8, so the smaller
            // value, 2, is used.
            final float widthRatio = (float) Math.floor((float) width / (float) reqWidth);

            // 选择宽和高中最小的比率作为inSampleSize的值，这样可以保证最终图片的宽和高
            // 一定都会大于等于目标的宽和高。
            inSampleSize = heightRatio < widthRatio ? (int) heightRatio : (int) widthRatio;
        }
        // When only one side exceeds its target, the other side's floored ratio is 0 and 0 is
        // returned. Example: 2000 wide by 400 high against 1080x500 gives min(1, 0)=0, and
        // BitmapFactory decodes values below 1 at full size.
        return inSampleSize;
    }

    /*
     * 图片宽或高超出目标尺寸时居中裁剪并保存，否则返回原路径
     */
    public static String clipBitmap(Context mContext, String bitmapUrl) {
        // Stays empty if cropping or saving throws, so the caller gets "" just as it does for a
        // failed decode below.
        String finishPath = "";
        // The target area is StaticConstant.mScreenWidth, which is 0 until assigned, by 250 dp
        // converted through DensityUtil.
        int wishWidth = StaticConstant.mScreenWidth;
        int wishHeight = DensityUtil.dip2px(mContext, 250);

        Bitmap bim = compressImage(bitmapUrl, wishWidth, wishHeight);
        ZQLog.i("bim--" + bim);
        if (bim == null) {
            return "";
        }
        int wimgWidth = bim.getWidth();
        int wimgHeight = bim.getHeight();

        int ww = wishWidth;
        int wh = wishHeight;

        // A picture smaller than the target on both sides is returned by its original path, with
        // no copy saved.
        if (wimgWidth < ww && wimgHeight < wh) {
            return bitmapUrl;
        }
        try {
            // Crops each side that meets its target around the centre. Example: a decoded
            // 1500x2000 bitmap with a 1080x750 target gives x=(1500-1080)/2=210 and
            // y=(2000-750)/2=625, for a 1080x750 crop. A 900x2000 bitmap takes the second branch
            // and keeps its full 900 width with a 750-high centre band.
            if (wimgHeight >= wh && wimgWidth >= ww) {
                bim = Bitmap.createBitmap(bim, (wimgWidth - ww) / 2,
                        (wimgHeight - wh) / 2, ww, wh);
            } else if (wimgHeight >= wh) {
                bim = Bitmap.createBitmap(bim, 0,
                        (wimgHeight - wh) / 2, wimgWidth, wh);
            } else if (wimgWidth >= ww) {
                bim = Bitmap.createBitmap(bim, (wimgWidth - ww) / 2,
                        0, ww, wimgHeight);
            }
            // This is reached only when at least one side meets its target, so one of the branches
            // above has already cropped bim.
            finishPath = saveImg(mContext, bim);
        } catch (Exception e) {

        }
        return finishPath;
    }

    /**
     * Writes the bitmap to a new file in FileUtils.getPath(), named by the current time in
     * milliseconds, and returns that path. PictureClipActivity calls it from a background thread.
     */
    public static String saveImg(Context mContext, Bitmap saveBitmap) {
        File file = new File(FileUtils.getPath(), System.currentTimeMillis() + ".jpg");
        Log.i("file===>>", file.getPath());
        // Deletes any existing file with the same timestamp name before writing.
        if (file.exists()) {
            file.delete();
        }
        try {
            FileOutputStream fos = new FileOutputStream(file);
            saveBitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
            fos.flush();
            fos.close();
            Log.i("TAG", "已经保存");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (OutOfMemoryError bb) {

        }
        return file.getPath();
    }
}
