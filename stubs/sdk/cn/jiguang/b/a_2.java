/* Stand-in for the push SDK (JPush/JCore), which no registry serves: only what the app calls. */
package cn.jiguang.b;

public class a_2 {
    public static String f;
}
