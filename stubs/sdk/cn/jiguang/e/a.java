/* Stand-in for the push SDK (JPush/JCore), which no registry serves: only what the app calls. */
package cn.jiguang.e;

import android.content.Context;

public class a {
    public static boolean t(Context context) {
        return true;
    }
}
