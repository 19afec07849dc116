/* Stand-in for the push SDK (JPush/JCore), which no registry serves: only what the app calls. */
package cn.jiguang.b.e.a.a;

public class b {
    /** Packs data for the connection: here it stays as it is. */
    public static byte[] a(byte[] data, int mode) {
        return data;
    }
}
