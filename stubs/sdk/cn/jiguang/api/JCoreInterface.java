/* Stand-in for the push SDK (JPush/JCore), which no registry serves: only what the app calls. */
package cn.jiguang.api;

import android.content.Context;

public class JCoreInterface {
    public static boolean init(Context context, boolean force) {
        return context != null;
    }
}
