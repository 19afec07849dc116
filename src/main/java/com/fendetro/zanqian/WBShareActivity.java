package com.fendetro.zanqian;

import com.umeng.socialize.media.WBShareCallBackActivity;

/**
 * 新浪微博分享回调页面
 */
public class WBShareActivity extends WBShareCallBackActivity {
    //新浪微博分享回调一个页面 该页面为空事务
}
