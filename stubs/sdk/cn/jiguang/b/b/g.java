/* Stand-in for the push SDK (JPush/JCore), which no registry serves: only what the app calls. */
package cn.jiguang.b.b;

import java.util.concurrent.atomic.AtomicLong;

public class g {
    /** The connection handle; 0 while not connected. */
    public static AtomicLong a_3 = new AtomicLong();
}
