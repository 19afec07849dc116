/* Stand-in for the push SDK (JPush/JCore), which no registry serves: only what the app calls. */
package cn.jiguang.service;

/** There is no native connection here: nothing is sent. */
public class Protocol {
    public static int SendData(long handle, byte[] data, int timeout) {
        return -1;
    }
}
