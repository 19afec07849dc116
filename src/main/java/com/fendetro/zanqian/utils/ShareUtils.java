/*
 * Shares a link through the system share sheet and, for the owner's own wish, offers a menu to
 * share it or stop it. share is static and builds a plain-text ACTION_SEND intent; shareDelete
 * shows an AlertChooser whose items call share or the finish listener.
 */
package com.fendetro.zanqian.utils;

import android.app.Activity;
import android.content.Intent;

import com.fendetro.zanqian.views.AlertChooser;

/**
 * Sharing a wish or a profile link through the system share sheet.
 */
public class ShareUtils {

    public interface ShareFinishWishInterface {
        void finish();
    }

    /**
     * Called only by the "终止心愿" item, so it has to be set before shareDelete's menu can be used
     * for stopping a wish.
     */
    private ShareFinishWishInterface finishListener;

    public void setFinishListener(ShareFinishWishInterface finishListener) {
        this.finishListener = finishListener;
    }

    public static void share(Activity activity, String url, String title, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        // The body joins the three parts line by line: title "T", text "X" and url "U" give
        // "T\nX\nU".
        intent.putExtra(Intent.EXTRA_TEXT, title + "\n" + text + "\n" + url);
        // Wrapping the intent in a chooser makes the picker appear every time, titled "分享到",
        // instead of reusing a default app.
        activity.startActivity(Intent.createChooser(intent, "分享到"));
    }

    /**
     * For the owner's own wish: share it, or stop it through the finish listener.
     */
    public void shareDelete(final Activity activity, final String url, final String title, final String text) {
        new AlertChooser.Builder(activity)
                .addItem("分享", new AlertChooser.OnItemClickListener() {
                    @Override
                    public void OnItemClick(AlertChooser chooser) {
                        // Each item dismisses the menu first, so the share sheet or the stop
                        // action runs with the menu closed.
                        chooser.dismiss();
                        share(activity, url, title, text);
                    }
                })
                .addItem("终止心愿", new AlertChooser.OnItemClickListener() {
                    @Override
                    public void OnItemClick(AlertChooser chooser) {
                        chooser.dismiss();
                        finishListener.finish();
                    }
                })
                .setNegativeItem("取消", new AlertChooser.OnItemClickListener() {
                    @Override
                    public void OnItemClick(AlertChooser chooser) {
                        chooser.dismiss();
                    }
                }).show();
    }
}
