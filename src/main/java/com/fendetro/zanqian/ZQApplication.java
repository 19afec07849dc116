/*
 * Sets up process-wide state when the application starts. It keeps a static context and restores a
 * saved login token into StaticConstant. It configures the toast helper, the sharing and push
 * libraries, and the default look of empty pages. A static list records activities that callers
 * add and remove, so the last entry counts as the top one and all of them can be finished
 * together.
 */
package com.fendetro.zanqian;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import cn.jpush.android.api.JPushInterface;

import com.fendetro.zanqian.constants.StaticConstant;
import com.fendetro.zanqian.model.UserModel;
import com.fendetro.zanqian.utils.ToastUtil;
import com.fendetro.zanqian.utils.Utlis;
import com.fendetro.zanqian.views.emptyview.TEmptyView;
import com.fendetro.zanqian.views.emptyview.TViewUtil;
import com.umeng.socialize.PlatformConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * 程序的中枢
 */
public class ZQApplication extends Application {

    /**
     * 全局的context
     */
    public static Context mContext;

    /**
     * 存放整个应用的activity
     */
    private static List<Activity> listActivity = new ArrayList<Activity>();

    @Override
    public void onCreate() {
        super.onCreate();
        init();
        initEmpty();
    }

    /**
     * 初始化一些配置
     */
    private void init() {
        //保存全局context
        mContext = this;

        //初始化ToastUtil
        ToastUtil.init(mContext);

        //恢复上次登录用户的token
        UserModel appUser = Utlis.getUser(mContext);
        // Without a saved user the token keeps its current value.
        if (appUser != null) {
            StaticConstant.token = appUser.getToken();
        }

        //第三方分享包  微信 QQ 新浪
        PlatformConfig.setWeixin("", "");
        PlatformConfig.setQQZone("", "");
        PlatformConfig.setSinaWeibo("", "",
                "http://sns.whalecloud.com/sina2/callback");

        //初始化极光推送
        JPushInterface.init(this);
    }

    /**
     * 空事务 页面
     */
    private void initEmpty() {
        //设置空事务 页面
        TViewUtil.EmptyViewBuilder config = TViewUtil.EmptyViewBuilder.getInstance(getApplicationContext())
                .setShowText(true)
                .setEmptyText("咦~什么哦都没有哦~")
                .setShowButton(true)
                .setShowIcon(true);
        TEmptyView.init(config);
    }

    public static void setListActivity(Activity activity) {
        listActivity.add(activity);
    }

    /**
     * Removing an activity that is not in the list has no effect.
     */
    public static void removeActivity(Activity activity) {
        if (listActivity.contains(activity)) {
            listActivity.remove(activity);
        }
    }

    /**
     * Returns the most recently added activity; on an empty list size() - 1 is -1 and get throws
     * IndexOutOfBoundsException.
     */
    public static Activity getTopActivity() {
        return listActivity.get(listActivity.size() - 1);
    }

    /**
     * Only calls finish() on each activity; this method does not clear the list.
     */
    public static void finishActivity() {
        for (Activity activity : listActivity) {
            activity.finish();
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // Clears both statics so they no longer refer to the application or its activities.
        mContext = null;
        listActivity = null;
    }

}
