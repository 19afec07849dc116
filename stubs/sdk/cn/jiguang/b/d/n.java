/* Stand-in for the push SDK (JPush/JCore), which no registry serves: only what the app calls. */
package cn.jiguang.b.d;

import android.content.Context;
import android.os.Bundle;

/** Runs one action of m: mode 1 in this process, mode 0 through the push service. */
final class n implements Runnable {
    private final m dispatcher;
    private final Context context;
    private final String action;
    private final Bundle bundle;
    private final int mode;

    n(m dispatcher, Context context, String action, Bundle bundle, int mode) {
        this.dispatcher = dispatcher;
        this.context = context;
        this.action = action;
        this.bundle = bundle;
        this.mode = mode;
    }

    @Override
    public void run() {
        if (mode == 1) {
            m.access$3700(dispatcher, action, bundle);
        } else {
            m.access$3900(dispatcher, context, action, bundle);
        }
    }
}
