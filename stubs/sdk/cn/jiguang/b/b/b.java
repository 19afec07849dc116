/* Stand-in for the push SDK (JPush/JCore), which no registry serves: only what the app calls. */
package cn.jiguang.b.b;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Looper;

public class b {
    public static int a_3 = 1;

    /** The name of this process. */
    public static String b(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am.getRunningAppProcesses() != null) {
            for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
                if (info.pid == android.os.Process.myPid()) {
                    return info.processName;
                }
            }
        }
        return null;
    }

    /** Whether this is the main thread. */
    public static boolean c() {
        return Looper.myLooper() == Looper.getMainLooper();
    }
}
