/*
 * A dialog built from a layout id in MyDialogStyle and centred on screen. When onCreate runs it
 * sets a click listener on each view id in listenedItems. Every click goes to one
 * OnCenterItemClickListener, with the dialog itself passed along, so the handler can dismiss it or
 * read labelView.
 */
package com.fendetro.zanqian.base;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import com.fendetro.zanqian.R;
import com.fendetro.zanqian.views.tagviews.LabelView;

/**
 * A centred dialog that reports clicks on the listenedItems ids to its OnCenterItemClickListener.
 * labelView is the tag label the dialog is about.
 */
public class BaseDialog extends Dialog implements View.OnClickListener {
    private int layoutResID;
    private int[] listenedItems;
    private OnCenterItemClickListener listener;
    public LabelView labelView;

    public interface OnCenterItemClickListener {
        void OnCenterItemClick(BaseDialog dialog, View view);
    }

    public BaseDialog(Context context, int layoutResID, int[] listenedItems, LabelView labelView) {
        super(context, R.style.MyDialogStyle);
        this.layoutResID = layoutResID;
        this.listenedItems = listenedItems;
        this.labelView = labelView;
    }

    public void setOnCenterItemClickListener(OnCenterItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setGravity(Gravity.CENTER);
        setContentView(layoutResID);
        // Each id must exist in the inflated layout. The listener must be set before any click,
        // because onClick calls it directly.
        for (int id : listenedItems) {
            findViewById(id).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View view) {
        listener.OnCenterItemClick(this, view);
    }
}
