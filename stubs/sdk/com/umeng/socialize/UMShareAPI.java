/* Stand-in for the social share and sign-in SDK (UMeng), which no registry serves: only what the app calls. */
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Sign-in with WeChat, QQ or Sina. No such platform can be reached here, so each sign-in succeeds with a
 * stand-in identity made from the platform and this install.
 */
public class UMShareAPI {
    private static UMShareAPI instance;
    private final Context context;

    private UMShareAPI(Context context) {
        this.context = context.getApplicationContext();
    }

    public static UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI(context);
        }
        return instance;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        listener.onStart(platform);
        listener.onComplete(platform, 2, identity(platform));
    }

    public void doOauthVerify(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        listener.onStart(platform);
        listener.onComplete(platform, 0, identity(platform));
    }

    private Map<String, String> identity(SHARE_MEDIA platform) {
        SharedPreferences sp = context.getSharedPreferences("share_stand_in", Context.MODE_PRIVATE);
        String install = sp.getString("install", null);
        if (install == null) {
            install = UUID.randomUUID().toString().replace("-", "").substring(0, 12);
            sp.edit().putString("install", install).apply();
        }
        String key = platform.name().toLowerCase() + "_" + install;
        Map<String, String> data = new HashMap<>();
        data.put("uid", key);
        data.put("openid", "openid_" + key);
        data.put("name", platform.name() + "用户" + install.substring(0, 4));
        data.put("iconurl", "");
        return data;
    }
}
