/* Stand-in for the social share and sign-in SDK (UMeng), which no registry serves: only what the app calls. */
package com.umeng.socialize;

import java.util.HashMap;
import java.util.Map;

/** Keeps each platform's app keys. */
public class PlatformConfig {
    static final Map<String, String[]> configs = new HashMap<>();

    public static void setWeixin(String appId, String secret) {
        configs.put("WEIXIN", new String[]{appId, secret});
    }

    public static void setQQZone(String appId, String key) {
        configs.put("QQ", new String[]{appId, key});
    }

    public static void setSinaWeibo(String key, String secret, String redirectUrl) {
        configs.put("SINA", new String[]{key, secret, redirectUrl});
    }
}
