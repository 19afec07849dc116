/*
 * Shows the current user's profile header with two paged lists of their items, or a sign-in and
 * sign-up panel when no user is cached. onResume reloads the cached user only while isLoginClick
 * is set, which starts true and is set again before screens that can change sign-in or profile
 * data, so the header refreshes on return from them. The ViewPager listener records the visible
 * tab in page, and the pull-to-refresh listener reads page to decide which child list to refresh
 * or extend. appUser is shared by every handler and gates refreshing, while a stored USER_MSG flag
 * drives the red message dot.
 */
package com.fendetro.zanqian.fragments;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fendetro.zanqian.R;
import com.fendetro.zanqian.activities.CreateUserInfoActivity;
import com.fendetro.zanqian.activities.FollowOrFansActivity;
import com.fendetro.zanqian.activities.LogAndSignActivity;
import com.fendetro.zanqian.activities.NotifyMsgActivity;
import com.fendetro.zanqian.activities.RedPackageActivity;
import com.fendetro.zanqian.activities.SettingActivity;
import com.fendetro.zanqian.activities.WebActivity;
import com.fendetro.zanqian.adapter.LoginVpAdapter;
import com.fendetro.zanqian.api.SdkHttpResult;
import com.fendetro.zanqian.api.apimodel.ApiModel;
import com.fendetro.zanqian.base.BaseFragment;
import com.fendetro.zanqian.constants.StaticConstant;
import com.fendetro.zanqian.model.UserModel;
import com.fendetro.zanqian.pullrefresh.PullToRefreshView;
import com.fendetro.zanqian.utils.CacheUtil;
import com.fendetro.zanqian.utils.SPUtil;
import com.fendetro.zanqian.utils.ShareUtils;
import com.fendetro.zanqian.utils.Utlis;
import com.fendetro.zanqian.utils.ZQLog;
import com.fendetro.zanqian.utils.glideutil.ImageLoaderUtils;
import com.fendetro.zanqian.views.LoadingDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Every clickable view registered in initViews routes through onClick, which dispatches on the
 * view id.
 */
public class UserInfoFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Public so the child list fragments can reach it; onPageSelected re-attaches it to the list
     * on the visible tab.
     */
    public PullToRefreshView pullToRefreshView;
    public LoadingDialog dialog;
    private AppBarLayout appBarLayout;
    private Toolbar toolbar;
    private ImageView ivBack, ivShare;
    private TextView tvTitle, tvName, tvSex, tvAre, tvFollowNum, tvFollowerNum;
    private ViewPager vpUserFra;
    private TabLayout tabLayoutTag;
    private ImageView ivBanner, ivEditOrFollow, ivHorOrVer, ivMsg, ivRead, ivCrad, ivSeeting, red_msg;
    /**
     * True while the wish list uses the layout set by setManagerS, false while it uses
     * setManagerL; starts false.
     */
    private boolean isManagerS = false;
    private MyWishFragment fragmentWish;
    public MyStopWishFragment fragmentStop;
    private LinearLayout llFunction;
    private View viewFunction, vFenGe;
    private RelativeLayout rlSignAndLog, rlSign, rlLog, rlWishTitle;
    private CardView cvInfo;
    private TextView tvLogin, tvSign;

    /**
     * Cached signed-in user, or null when signed out; null disables pull-to-refresh and skips both
     * refresh callbacks.
     */
    private UserModel appUser;

    /**
     * Starts true so the first onResume fills the header; onResume resets it to false, so later
     * resumes keep the current view until another flagged click.
     */
    private Boolean isLoginClick = true;

    protected int getLayoutId() {
        return R.layout.fragment_userinfo;
    }

    /**
     * Index of the selected tab: 0 is the wish list and 1 is the stop list, matching the order of
     * the fragments list built in initViews.
     */
    private int page = 0;

    @Override
    protected void initialized() {
        // initRefresh registers listeners on appBarLayout and pullToRefreshView, so it has to run
        // after initViews has looked them up.
        initViews();
        initRefresh();

        // Reads the stored message flag with a default of 0; a non-zero value shows the red dot
        // until the message icon is tapped and the flag is removed.
        int userMsg = (int) SPUtil.get(getActivity(), "USER_MSG", 0);
        if (userMsg != 0) {
            showRedMsg();
        }
    }

    private void initViews() {
        dialog = new LoadingDialog(getActivity());
        ZQLog.i("dialogInfo==>>" + (dialog == null));
        pullToRefreshView = (PullToRefreshView) view.findViewById(R.id.user_fpuRefresh);
        appBarLayout = (AppBarLayout) view.findViewById(R.id.userInfo_appBar);
        toolbar = (Toolbar) view.findViewById(R.id.userInfo_toolbar);
        // On SDK levels above 19 the toolbar's top margin is set to the status bar height held in
        // StaticConstant, shifting it down by that amount.
        if (Build.VERSION.SDK_INT > 19) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) toolbar.getLayoutParams();
            params.topMargin = StaticConstant.mStateBarHeight;
        }
        ivBack = (ImageView) view.findViewById(R.id.back_img);
        ivShare = (ImageView) view.findViewById(R.id.share_img);
        tvTitle = (TextView) view.findViewById(R.id.tv_userInfo_title);
        tvName = (TextView) view.findViewById(R.id.tv_userInfo_name);
        tvSex = (TextView) view.findViewById(R.id.tv_userInfo_sex);
        tvAre = (TextView) view.findViewById(R.id.tv_userInfo_Are);
        tvFollowNum = (TextView) view.findViewById(R.id.tv_userInfo_followNum);
        tvFollowNum.setOnClickListener(this);
        tvFollowerNum = (TextView) view.findViewById(R.id.tv_userInfo_followerNum);
        tvFollowerNum.setOnClickListener(this);
        ivBanner = (ImageView) view.findViewById(R.id.iv_userInfo_banner);
        ivEditOrFollow = (ImageView) view.findViewById(R.id.iv_userInfo_editOrFollow);
        ivHorOrVer = (ImageView) view.findViewById(R.id.iv_userInfo_horOrVer);

        ivMsg = (ImageView) view.findViewById(R.id.iv_userfra_msg);
        red_msg = (ImageView) view.findViewById(R.id.msg_red);
        ivRead = (ImageView) view.findViewById(R.id.iv_userfra_redpacket);
        ivCrad = (ImageView) view.findViewById(R.id.iv_userfra_bankcard);
        ivSeeting = (ImageView) view.findViewById(R.id.iv_userfra_seeting);
        llFunction = (LinearLayout) view.findViewById(R.id.ll_userFra_function);
        rlSignAndLog = (RelativeLayout) view.findViewById(R.id.rl_userFra_signAndLog);//登录注册的layout
        rlSign = (RelativeLayout) view.findViewById(R.id.rl_userFra_sign);//点击的注册layout
        rlLog = (RelativeLayout) view.findViewById(R.id.rl_userFra_log);//点击的登录layout
        tvLogin = (TextView) view.findViewById(R.id.tv_userFra_login);
        tvSign = (TextView) view.findViewById(R.id.tv_userFra_sign);
        cvInfo = (CardView) view.findViewById(R.id.cv_userFra_info);
        viewFunction = view.findViewById(R.id.view_userFra_function);
        rlWishTitle = (RelativeLayout) view.findViewById(R.id.rl_userFra_wishTitle);//心许台正文
        vFenGe = view.findViewById(R.id.v_userFra_driver);
        tabLayoutTag = (TabLayout) view.findViewById(R.id.tl_login_tag);
        vpUserFra = (ViewPager) view.findViewById(R.id.vp_login);

        // The adapter pairs these titles with the fragments by position, so the array order must
        // match the list order below.
        String[] arrTitles = getResources().getStringArray(R.array.all_stop);
        List<Fragment> fragments = new ArrayList<>();
        FragmentManager fragmentManager = getChildFragmentManager();
        fragmentWish = new MyWishFragment();
        fragmentStop = new MyStopWishFragment();
        // Wish list at index 0 and stop list at index 1; onPageSelected and the refresh listener
        // rely on these indices.
        fragments.add(fragmentWish);
        fragments.add(fragmentStop);
        tabLayoutTag.setTabMode(TabLayout.MODE_SCROLLABLE);
        tabLayoutTag.setSelectedTabIndicatorColor(Color.parseColor("#45d6e2"));
        tabLayoutTag.setSelectedTabIndicatorHeight(4);
        tabLayoutTag.setTabTextColors(Color.parseColor("#000000"), Color.parseColor("#45d6e2"));
        vpUserFra.setAdapter(new LoginVpAdapter(fragmentManager, fragments, arrTitles));
        tabLayoutTag.setupWithViewPager(vpUserFra);
        // The page-change listener is added afterwards, so this selection does not reach it and
        // page keeps its initial 0.
        vpUserFra.setCurrentItem(0);
        vpUserFra.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Moves the pull-to-refresh view onto the selected tab's list, and shows the
                // layout toggle only on the wish tab because only fragmentWish handles it.
                if (position == 0) {
                    pullToRefreshView.attach(fragmentWish.recyclerViewM);
                    ivHorOrVer.setVisibility(View.VISIBLE);
                } else if (position == 1) {
                    pullToRefreshView.attach(fragmentStop.recyclerViewM);
                    ivHorOrVer.setVisibility(View.GONE);
                }
                // Stored for the refresh listener, which only knows pages 0 and 1.
                page = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // All of these share the onClick switch below.
        ivMsg.setOnClickListener(this);
        ivRead.setOnClickListener(this);
        ivCrad.setOnClickListener(this);
        ivSeeting.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        ivShare.setOnClickListener(this);
        ivEditOrFollow.setOnClickListener(this);
        ivHorOrVer.setOnClickListener(this);
        rlSign.setOnClickListener(this);
        rlLog.setOnClickListener(this);
        tvLogin.setOnClickListener(this);
        tvSign.setOnClickListener(this);
    }

    //下拉刷新
    private void initRefresh() {

        // Pulling is enabled only with a signed-in user and a fully expanded app bar; any non-zero
        // offset, for example -120 while collapsing, disables it so the gesture scrolls the
        // content instead.
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                if (appUser != null) {
                    if (verticalOffset == 0) {
                        pullToRefreshView.setEnabled(true);
                    } else {
                        pullToRefreshView.setEnabled(false);
                    }
                } else {
                    pullToRefreshView.setEnabled(false);
                }
            }
        });
        pullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull reloads the profile counts through getUserInfo and asks the visible tab
                // for fresh data with false, where onLoad passes true to fetch more.
                if (appUser != null) {
                    getUserInfo(appUser.getId());
                    if (page == 0) {
                        fragmentWish.getNetData(false);
                    } else if (page == 1) {
                        fragmentStop.getNetData(false);
                    }
                }
            }

            @Override
            public void onLoad() {
                if (appUser != null) {
                    if (page == 0) {
                        fragmentWish.getNetData(true);
                    } else if (page == 1) {
                        fragmentStop.getNetData(true);
                    }
                }
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared before the cache is read, so a failed or signed-out read still stops
        // repeat reloads.
        if (isLoginClick) {//识别是否是banner里的点击事件，是否点击了登录或者注册，是否点击了编辑按钮
            isLoginClick = false;
            // Same cache key that getUserInfo writes, so a successful refresh is picked up here.
            appUser = (UserModel) CacheUtil.readObject(mContext, "appUser");
            if (appUser != null) {
                ivBack.setVisibility(View.GONE);
                ivShare.setVisibility(View.VISIBLE);
                tvTitle.setVisibility(View.VISIBLE);
                tvTitle.setText("个人中心");
                cvInfo.setVisibility(View.VISIBLE);
                rlSignAndLog.setVisibility(View.GONE);
                rlWishTitle.setVisibility(View.VISIBLE);
                vpUserFra.setVisibility(View.VISIBLE);
                tvName.setText("" + appUser.getNickname());
                // Sex 0 gets the unknown label, 1 gets one label, and any other value, for example
                // 2, gets the other.
                if (appUser.getSex() == 0) {
                    tvSex.setText("性别未知");
                } else {
                    tvSex.setText(appUser.getSex() == 1 ? "男" : "女");
                }
                // City without province shows the city alone.
                if (TextUtils.isEmpty(appUser.getProvince()) && TextUtils.isEmpty(appUser.getCity())) {
                    tvAre.setText("未公开");
                } else if (!TextUtils.isEmpty(appUser.getProvince()) && TextUtils.isEmpty(appUser.getCity())) {
                    tvAre.setText(appUser.getProvince());
                } else if (!TextUtils.isEmpty(appUser.getProvince()) && !TextUtils.isEmpty(appUser.getCity())) {
                    tvAre.setText(appUser.getProvince() + " " + appUser.getCity());
                } else {
                    tvAre.setText(appUser.getCity());
                }

                // TextUtils.isEmpty is true for null as well as empty, so a missing count shows as
                // 0; getUserInfo repeats this logic.
                if (!TextUtils.isEmpty(appUser.getFollow())) {
                    tvFollowNum.setText("关注" + appUser.getFollow());
                } else {
                    tvFollowNum.setText("关注" + "0");
                }
                if (!TextUtils.isEmpty(appUser.getFans())) {
                    tvFollowerNum.setText("粉丝" + appUser.getFans());
                } else {
                    tvFollowerNum.setText("粉丝" + "0");
                }
                ivEditOrFollow.setImageResource(R.drawable.userinfo_editinfo);
                // With no HD image URL the banner is not loaded and keeps whatever it showed
                // before.
                if (!TextUtils.isEmpty(appUser.getHeadimgurlHD()))
                    ImageLoaderUtils.displayNetNoDef(mContext, ivBanner, appUser.getHeadimgurlHD());
                // Both lists are reloaded, not just the visible one, since both belong to the
                // newly read user.
                if (fragmentWish != null && fragmentStop != null) {
                    fragmentWish.getNetData(false);
                    fragmentStop.getNetData(false);
                }

            } else {
                // Signed-out state: the profile card, tabs and list title are hidden and only the
                // sign-in and sign-up panel stays.
                ivBack.setVisibility(View.GONE);
                ivShare.setVisibility(View.GONE);
                tvTitle.setVisibility(View.VISIBLE);
                tvTitle.setText("个人中心");
                cvInfo.setVisibility(View.GONE);
                vpUserFra.setVisibility(View.GONE);
                rlSignAndLog.setVisibility(View.VISIBLE);
                rlWishTitle.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        Intent intentCreatInfo;
        switch (v.getId()) {
            case R.id.share_img:
                // Sharing needs a user from Utlis; the shared link is built from that user's id
                // and uses the nickname for both title and text.
                if (Utlis.isExistUser(mContext)) {
                    ShareUtils.share(getActivity(), "http://m.wishapp.example/wish/user/home?userid=" + Utlis.getUser(getActivity()).getId(), Utlis.getUser(getActivity()).getNickname(), Utlis.getUser(getActivity()).getNickname());
                }
                break;
            case R.id.tv_userInfo_followNum://用户关注
                // Type 0 opens the following list and type 1 the fans list, both for appUser's id.
                startActivity(new Intent(getActivity(), FollowOrFansActivity.class).putExtra("userId", appUser.getId()).putExtra("type", 0));
                break;
            case R.id.tv_userInfo_followerNum://用户粉丝
                startActivity(new Intent(getActivity(), FollowOrFansActivity.class).putExtra("userId", appUser.getId()).putExtra("type", 1));
                break;
            case R.id.iv_userInfo_editOrFollow://编辑
                // Set before leaving so the edited profile is reloaded when this fragment resumes.
                isLoginClick = true;
                intentCreatInfo = new Intent(mContext, CreateUserInfoActivity.class);
                // On API 21 and above the edit screen opens with a scene transition, which needs
                // mContext to be an Activity.
                if (Build.VERSION.SDK_INT >= 21)
                    startActivity(intentCreatInfo, ActivityOptions.makeSceneTransitionAnimation((Activity) mContext).toBundle());
                else
                    startActivity(intentCreatInfo);
                break;
            case R.id.iv_userInfo_horOrVer:
                // isManagerS mirrors the wish list's current layout and must flip together with
                // the icon. Otherwise the next tap applies the same layout again.
                if (!isManagerS) {
                    ivHorOrVer.setImageResource(R.drawable.userinfo_vertical);
                    fragmentWish.setManagerS();
                    isManagerS = true;
                } else {
                    ivHorOrVer.setImageResource(R.drawable.userinfo_horizontal);
                    fragmentWish.setManagerL();

                    isManagerS = false;
                }
                break;
            // The sign-up and login entries open the same screen, with page extra 1 for sign-up
            // and 0 for login, and set the flag so the header reloads after a sign-in.
            case R.id.rl_userFra_sign:
            case R.id.tv_userFra_sign:
                isLoginClick = true;
                mContext.startActivity(new Intent(mContext, LogAndSignActivity.class).putExtra("page", 1));
                break;
            case R.id.rl_userFra_log:
            case R.id.tv_userFra_login:
                isLoginClick = true;
                mContext.startActivity(new Intent(mContext, LogAndSignActivity.class).putExtra("page", 0));
                break;
            case R.id.iv_userfra_msg:
                // Opening messages hides the dot and removes USER_MSG, so initialized does not
                // show it again; without a user nothing opens and only the reload flag is set.
                if (Utlis.isExistUser(mContext)) {
                    mContext.startActivity(new Intent(getActivity(), NotifyMsgActivity.class));
                    red_msg.setVisibility(View.GONE);
                    SPUtil.remove(getActivity(), "USER_MSG");
                } else {
                    isLoginClick = true;
                }

                break;
            case R.id.iv_userfra_redpacket:
                // Opened without any user check, unlike messages and settings.
                startActivity(new Intent(getActivity(), RedPackageActivity.class));
                break;
            case R.id.iv_userfra_bankcard:
                // Opens the web screen with a title and URL passed as extras.
                Intent intent = new Intent(getActivity(), WebActivity.class);
                intent.putExtra("title", "帮助");
                intent.putExtra("url", "http://m.wishapp.example/wish/static/html/help.html");
                startActivity(intent);
                break;
            case R.id.iv_userfra_seeting:
                // Settings opens only with a user; otherwise just the reload flag is set.
                if (Utlis.isExistUser(mContext)) {
                    mContext.startActivity(new Intent(mContext, SettingActivity.class));
                } else {
                    isLoginClick = true;
                }
                break;
            default:
                break;
        }

    }

    /**
     * Fetches the given user's profile and, on success, replaces appUser, updates the cache and
     * rewrites the two count labels; other header fields update only on the next flagged onResume.
     */
    private void getUserInfo(int userID) {

        // A TreeMap keeps the parameters sorted by key, so they are ordered type then userid.
        SortedMap<String, String> params = new TreeMap<>();
        params.put("type", "1");
        params.put("userid", userID + "");
        ApiModel.getInstance().getUserInfo(params).enqueue(new Callback<SdkHttpResult<UserModel>>() {
            @Override
            public void onResponse(Call<SdkHttpResult<UserModel>> call, Response<SdkHttpResult<UserModel>> response) {
                // Any exception in handling, such as a null body on an error response, is caught
                // and ignored, which leaves the header and cache unchanged.
                try {
                    // Code 0 marks success; other codes are dropped without feedback.
                    if (response.body().getCode() == 0) {
                        SdkHttpResult<UserModel> sdkHttpResult = response.body();
                        UserModel user = sdkHttpResult.getData();
                        // The token in StaticConstant is attached before caching so the stored
                        // copy carries it.
                        user.setToken(StaticConstant.token);
                        appUser = user;
                        CacheUtil.saveObject(getActivity(), "appUser", user);
                        if (!TextUtils.isEmpty(appUser.getFollow())) {
                            tvFollowNum.setText("关注" + appUser.getFollow());
                        } else {
                            tvFollowNum.setText("关注" + "0");
                        }
                        if (!TextUtils.isEmpty(appUser.getFans())) {
                            tvFollowerNum.setText("粉丝" + appUser.getFans());
                        } else {
                            tvFollowerNum.setText("粉丝" + "0");
                        }
                    }
                } catch (Exception e) {

                }

            }

            @Override
            public void onFailure(Call call, Throwable t) {
                // Failures are only logged; the counts keep their previous values.
                ZQLog.i("getUserInfofail---" + t);
            }
        });
    }

    /**
     * Public so it can be called when a message arrives; the null check covers calls made before
     * initViews has found the dot view.
     */
    public void showRedMsg() {
        if (red_msg != null) {
            red_msg.setVisibility(View.VISIBLE);
        }
    }

}
