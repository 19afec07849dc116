/* Stand-in for the social share and sign-in SDK (UMeng), which no registry serves: only what the app calls. */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN, QQ, SINA
}
