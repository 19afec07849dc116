/*
 * Holds process-wide values shared across screens: screen metrics, an SDK level, the login token,
 * a current square model, intent keys, request codes, post types and nine tag lists. The mutable
 * fields start at zero, empty or null and other classes read and assign them directly, so any
 * value seen depends on what was assigned before the read.
 */
package com.fendetro.zanqian.constants;

import com.fendetro.zanqian.model.SquareModel;
import com.fendetro.zanqian.views.tagviews.TagItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 静态全局变量
 *
 */
public class StaticConstant {
    public static int mScreenWidth = 0;
    public static int mScreenHeight = 0;
    public static float mScreenDensity = 0;
    public static int mStateBarHeight = 0;

    public static final float DEFAULT_PIXEL = 1242;
    public static final int standardScreenWidth = 750;
    public static final int standardScreenHeight = 1334;


    public static int mTitleBarWidth = 0;

    public static final String WX_APP_ID = "WX_APP_ID_PLACEHOLDER";

    public static int sdkVersion = 0;

    /**
     * Sent as the "token" field when a wish is created; stays empty until assigned.
     */
    public static String token = "";

    public static SquareModel staticSquareModel = null;

    public static final String PARAM_EDIT_TEXT = "PARAM_EDIT_TEXT";
    public static final String PARAM_MAX_SIZE = "PARAM_MAX_SIZE";


    public static final int ACTION_EDIT_LABEL = 8080;
    public static final int ACTION_EDIT_LABEL_POI = 9090;

    public static final int POST_TYPE_TAG = 0;
    public static final int POST_TYPE_POI = 1;


    /**
     * Read by CreateWishFragment.showClipPic as the tag items for the chosen cover.
     */
    public static List<TagItem> list0 = new ArrayList<>();
    public static List<TagItem> list1 = new ArrayList<>();
    public static List<TagItem> list2 = new ArrayList<>();
    public static List<TagItem> list3 = new ArrayList<>();
    public static List<TagItem> list4 = new ArrayList<>();
    public static List<TagItem> list5 = new ArrayList<>();
    public static List<TagItem> list6 = new ArrayList<>();
    public static List<TagItem> list7 = new ArrayList<>();
    public static List<TagItem> list8 = new ArrayList<>();
}
