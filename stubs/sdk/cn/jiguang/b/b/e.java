/* Stand-in for the push SDK (JPush/JCore), which no registry serves: only what the app calls. */
package cn.jiguang.b.b;

import android.content.Context;
import android.os.Bundle;

/** The connection handler: there is no push server to connect to, so each action is dropped. */
public class e {
    private static final e INSTANCE = new e();
    private Context context;

    public static e a() {
        return INSTANCE;
    }

    public static void a(byte[] data, String action, int code) {
    }

    public void a(Context context) {
        this.context = context;
    }

    public void f() {
    }

    public void b(Bundle bundle) {
    }

    public void a(Bundle bundle) {
    }

    public boolean b() {
        return g.a_3.get() != 0L;
    }

    public void a(String action, Bundle bundle, String extra) {
    }

    public void a(String action, Bundle bundle) {
    }
}
