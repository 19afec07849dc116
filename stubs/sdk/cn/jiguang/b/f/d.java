/* Stand-in for the push SDK (JPush/JCore), which no registry serves: only what the app calls. */
package cn.jiguang.b.f;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class d {
    private static final d INSTANCE = new d();
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static d a() {
        return INSTANCE;
    }

    public void a(Runnable runnable) {
        executor.execute(runnable);
    }
}
