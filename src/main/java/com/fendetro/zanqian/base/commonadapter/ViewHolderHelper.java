/*
 * Caches a row's child views by id and offers chainable setters for text, collapsible text and
 * images, loaded through Glide, ImageLoaderUtils or LibraryImageUtils. getView does the lookup for
 * every setter, and each setter returns the holder so calls can be chained inside an adapter's
 * convert.
 */
package com.fendetro.zanqian.base.commonadapter;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.fendetro.zanqian.R;
import com.fendetro.zanqian.constants.StaticConstant;
import com.fendetro.zanqian.cropimg.LibraryImageUtils;
import com.fendetro.zanqian.utils.DensityUtil;
import com.fendetro.zanqian.utils.glideutil.ImageLoaderUtils;

/**
 * Holder of one list row: finds its views once and sets them, chainable.
 */
public class ViewHolderHelper extends RecyclerView.ViewHolder {
    /**
     * Lines of a collapsed setText1 text.
     */
    private static final int COLLAPSED_LINES = 3;

    /**
     * View cache keyed by id. A miss falls back to findViewById once and keeps the result,
     * including null for an id the row doesn't contain.
     */
    private SparseArray<View> mViews = new SparseArray<>();
    private Context mContext;

    public ViewHolderHelper(Context context, View itemView) {
        super(itemView);
        mContext = context;
    }

    public <T extends View> T getView(int viewId) {
        View view = mViews.get(viewId);
        if (view == null) {
            view = itemView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        // Unchecked cast: the caller's target type decides T, so a mismatched type fails with
        // ClassCastException where the result is used.
        return (T) view;
    }

    public ViewHolderHelper setText(int viewId, CharSequence text) {
        TextView tv = getView(viewId);
        tv.setText(text);
        return this;
    }

    /**
     * Text collapsed to a few lines; a tap expands or collapses it, and states keeps that per
     * position.
     */
    public ViewHolderHelper setText1(int viewId, String text, final SparseBooleanArray states, final int position) {
        final TextView tv = getView(viewId);
        tv.setText(text);
        tv.setEllipsize(TextUtils.TruncateAt.END);
        // states is shared across rows and keyed by position, so a reused holder shows the state
        // of the position it is now bound to. A missing entry reads false, which means collapsed
        // to three lines.
        tv.setMaxLines(states.get(position) ? Integer.MAX_VALUE : COLLAPSED_LINES);
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the stored state first and then applies it. For example, a collapsed entry
                // (false) becomes true, and the text shows all its lines.
                states.put(position, !states.get(position));
                tv.setMaxLines(states.get(position) ? Integer.MAX_VALUE : COLLAPSED_LINES);
            }
        });
        return this;
    }

    public ViewHolderHelper setImageResource(int viewId, int resId) {
        ImageView view = getView(viewId);
        view.setImageResource(resId);
        return this;
    }

    /**
     * Grey until the image arrives.
     */
    public ViewHolderHelper setImageUrl(int viewId, String url) {
        Glide.with(mContext).load(url).placeholder(new ColorDrawable(0xFFDDDDDD))
                .diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop().into((ImageView) getView(viewId));
        return this;
    }

    public ViewHolderHelper setImageUrlNodef(int viewId, String url) {
        ImageLoaderUtils.displayNetNoDef(mContext, (ImageView) getView(viewId), url);
        return this;
    }

    public ViewHolderHelper setImageCircleUrl(int viewId, String url) {
        ImageLoaderUtils.displayNetCircle(mContext, (ImageView) getView(viewId), url);
        return this;
    }

    /**
     * Picture loaded at a reduced size (half the screen wide, 125dp high); the view's tag tells a
     * late result for a recycled row apart.
     */
    public ViewHolderHelper setLowQuUrl(int viewId, String url) {
        ImageView view = getView(viewId);
        view.setTag(R.id.iv_rv_squareTwo_pic, url);
        // The target width is half of StaticConstant.mScreenWidth, which BaseActivity fills; on a
        // 1080 px screen that is 540 px. The height is 125dp converted to pixels.
        LibraryImageUtils.loadLowQuality(mContext, url, StaticConstant.mScreenWidth / 2, DensityUtil.dip2px(mContext, 125), view);
        return this;
    }

    /**
     * Like setLowQuUrl, with rounded corners.
     */
    public ViewHolderHelper setLowImageRoundUrl(int viewId, String url) {
        LibraryImageUtils.loadLowQualityRound(mContext, url, StaticConstant.mScreenWidth / 2, DensityUtil.dip2px(mContext, 125), (ImageView) getView(viewId));
        return this;
    }
}
