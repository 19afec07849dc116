/* Stand-in for the push SDK (JPush/JCore), which no registry serves: only what the app calls. */
package cn.jiguang.c;

import android.util.Log;

public class d {
    public static void c(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void g(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void h(String tag, String msg) {
        Log.e(tag, msg);
    }
}
