package com.fendetro.zanqian.utils;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.fendetro.zanqian.activities.LogAndSignActivity;
import com.fendetro.zanqian.constants.StaticConstant;
import com.fendetro.zanqian.model.UserModel;
import com.tencent.mm.opensdk.modelpay.PayReq;

public class Utlis {

    /**
     * WeChat pay API key of the merchant (placeholder).
     */
    private static final String WX_API_KEY = "YOUR_WX_API_KEY";

    /**
     * The logged-in user cached as "appUser", or null.
     */
    public static UserModel getUser(Context context) {
        return (UserModel) CacheUtil.readObject(context, "appUser");
    }

    /**
     * True when a user is logged in. Otherwise the login screen is opened and false comes back.
     */
    public static boolean isExistUser(Context context) {
        if (!TextUtils.isEmpty(StaticConstant.token)) {
            return true;
        }
        context.startActivity(new Intent(context, LogAndSignActivity.class));
        return false;
    }

    /**
     * WeChat app-pay sign: upper-case MD5 of the request's fields in key order, then the API key.
     */
    public static String getSign(PayReq req) {
        String str = "appid=" + req.appId + "&noncestr=" + req.nonceStr + "&package=" + req.packageValue
                + "&partnerid=" + req.partnerId + "&prepayid=" + req.prepayId + "&timestamp=" + req.timeStamp
                + "&key=" + WX_API_KEY;
        return MD5.getMessageDigest(str.getBytes()).toUpperCase();
    }
}
