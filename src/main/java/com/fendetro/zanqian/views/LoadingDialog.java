package com.fendetro.zanqian.views;

import android.app.Dialog;
import android.content.Context;

import com.fendetro.zanqian.R;

/**
 * A spinner over a dimmed screen while a request runs.
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        super(context, R.style.MyDialogStyle);
        setContentView(R.layout.loading_dialog);
        setCanceledOnTouchOutside(false);
    }
}
