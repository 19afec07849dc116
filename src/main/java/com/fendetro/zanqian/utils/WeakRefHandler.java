package com.fendetro.zanqian.utils;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * A Handler that holds its callback weakly, so a pending message does not keep the screen alive.
 * The owner must keep the callback in a field.
 */
public class WeakRefHandler extends Handler {
    private WeakReference<Callback> mWeakReference;

    public WeakRefHandler(Callback callback) {
        mWeakReference = new WeakReference<>(callback);
    }

    @Override
    public void handleMessage(Message msg) {
        Callback callback = mWeakReference.get();
        if (callback != null) {
            callback.handleMessage(msg);
        }
    }
}
