/* Stand-in for the push SDK (JPush/JCore), which no registry serves: only what the app calls. */
package cn.jiguang.b.d;

import android.content.Context;
import android.os.Bundle;

public class b {
    public static b a() {
        return new b();
    }

    public static void a(Context context, String action, long handle, Bundle bundle, boolean connected) {
    }
}
