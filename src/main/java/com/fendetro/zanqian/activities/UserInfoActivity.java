/*
 * Shows one user's profile header and that user's wishes, loading the profile and the wishes page
 * by page through Retrofit callbacks. initialized() finds the views, reads the cached app user and
 * the target userId from the intent, and builds both adapters before the first list request,
 * because the list callbacks notify those adapters. Each page is appended to two lists at once, so
 * the linear oneAdapter and the two-column staggered twoAdapter hold the same items and the toggle
 * button can swap them without reloading. Follow and support actions send a request and, on code
 * 0, update the in-memory models, the follow button's selected state and the matching adapter.
 */
package com.fendetro.zanqian.activities;

import android.content.Intent;
import android.os.Build;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fendetro.zanqian.R;
import com.fendetro.zanqian.adapter.SquareRvOneAdapter;
import com.fendetro.zanqian.adapter.SquareRvTwoAdapter;
import com.fendetro.zanqian.api.SdkHttpResult;
import com.fendetro.zanqian.api.apimodel.ApiModel;
import com.fendetro.zanqian.base.BaseActivity;
import com.fendetro.zanqian.base.commonadapter.ViewHolderHelper;
import com.fendetro.zanqian.base.commonadapter.baserecyclerview.OnItemClickListener;
import com.fendetro.zanqian.base.commonadapter.decoration.SpacesItemDecoration;
import com.fendetro.zanqian.constants.StaticConstant;
import com.fendetro.zanqian.model.SquareModel;
import com.fendetro.zanqian.model.UserModel;
import com.fendetro.zanqian.pullrefresh.PullToRefreshView;
import com.fendetro.zanqian.utils.CacheUtil;
import com.fendetro.zanqian.utils.ShareUtils;
import com.fendetro.zanqian.utils.ToastUtil;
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
 * Listens for clicks on the header views and receives support callbacks from both adapters. Each
 * adapter's callbacks go to their own request methods, and those refresh only that adapter.
 */
public class UserInfoActivity extends BaseActivity
        implements View.OnClickListener, SquareRvOneAdapter.DoItListener, SquareRvTwoAdapter.DoItTwoListener {
    private Toolbar toolbar;
    private AppBarLayout appBarLayout;
    private ImageView ivBack, ivShare;
    private TextView tvTitle, tvName, tvSex, tvAre, tvFollowNum, tvFollowerNum;
    private ImageView ivBanner;
    private ImageView ivEditOrFollow, ivHorOrVer;
    private LinearLayout llFunction;
    private View viewFunction;
    private RecyclerView recyclerViewW;
    private TextView user_my_wish;
    //List数据源
    private List<SquareModel> listSquareMOne = new ArrayList<>();
    /**
     * Receives the same page data as listSquareMOne, so it holds the same item objects in the same
     * order.
     */
    private List<SquareModel> listSquareMTwo = new ArrayList<>();
    //适配器
    private SquareRvOneAdapter oneAdapter;
    /**
     * Backs the two-column grid mode; it is only attached to the RecyclerView while isManagerS is
     * true.
     */
    private SquareRvTwoAdapter twoAdapter;
    //RecyclerView管理器
    private LinearLayoutManager managerL;
    private StaggeredGridLayoutManager managerS;
    //RecyclerView的Item间距
    private SpacesItemDecoration spacesItemDecoration;
    /**
     * Starts false to match setRecyclerView, which installs managerL and oneAdapter first.
     */
    private boolean isManagerS = false;
    /**
     * Read once when oneAdapter is built; nothing here changes it afterwards.
     */
    private boolean hasFollow = false;

    /**
     * First visible positions saved when leaving a layout and used to scroll when coming back to
     * it. Both start at 0, so the first switch to the grid scrolls to the top.
     */
    private int firstItemPositionL, firstItemPositionS;

    private PullToRefreshView pullToRefreshView;

    /**
     * Page number sent to the server, starting at 1. Page 1 replaces both lists on success, while
     * higher pages are appended.
     */
    private int begin = 1;
    private LoadingDialog dialog;
    private Intent intent;
    /**
     * Set to -1 when the intent has no userId extra.
     */
    private int userId;

    /**
     * user is the profile being shown and stays null until getUserInfo succeeds. appUser is the
     * user read from cache and is null when nothing is cached.
     */
    private UserModel user, appUser;
    /**
     * Never null once initViews has run. It carries the follow flag that followWish and
     * unFollowWish update.
     */
    private SquareModel squareModel;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_user_info;
    }

    @Override
    protected void initialized() {
        // Created first, because getNetData and all of its callbacks show or dismiss it.
        dialog = new LoadingDialog(this);
        initViews();
        initRefresh();
        getUserInfo();
        // Must run before getNetData, since the list callbacks notify oneAdapter and twoAdapter.
        setRecyclerView();
        // getNetData shows the dialog only for pages after 1, so the first load shows it here.
        dialog.show();
        getNetData();
    }

    private void initViews() {
        appBarLayout = (AppBarLayout) findViewById(R.id.userInfo_appBar);
        toolbar = (Toolbar) findViewById(R.id.userInfo_toolbar);
        // On SDK versions above 19, the toolbar gets a top margin equal to the stored status bar
        // height.
        if (Build.VERSION.SDK_INT > 19) {
            FrameLayout.LayoutParams layoutParams =
                    (FrameLayout.LayoutParams) toolbar.getLayoutParams();
            layoutParams.topMargin = StaticConstant.mStateBarHeight;
        }
        ivBack = (ImageView) findViewById(R.id.back_img);
        ivShare = (ImageView) findViewById(R.id.share_img);
        tvTitle = (TextView) findViewById(R.id.tv_userInfo_title);
        tvName = (TextView) findViewById(R.id.tv_userInfo_name);
        tvSex = (TextView) findViewById(R.id.tv_userInfo_sex);
        tvAre = (TextView) findViewById(R.id.tv_userInfo_Are);
        tvFollowNum = (TextView) findViewById(R.id.tv_userInfo_followNum);
        tvFollowNum.setOnClickListener(this);
        tvFollowerNum = (TextView) findViewById(R.id.tv_userInfo_followerNum);
        tvFollowerNum.setOnClickListener(this);
        ivBanner = (ImageView) findViewById(R.id.iv_userInfo_banner);
        ivEditOrFollow = (ImageView) findViewById(R.id.iv_userInfo_editOrFollow);
        ivHorOrVer = (ImageView) findViewById(R.id.iv_userInfo_horOrVer);
        llFunction = (LinearLayout) findViewById(R.id.ll_userInfo_function);
        viewFunction = findViewById(R.id.view_userInfo_function);
        recyclerViewW = (RecyclerView) findViewById(R.id.rv_userInfo_wish);
        user_my_wish = (TextView) findViewById(R.id.user_my_wish);

        // A null result is handled like viewing another user's page in the checks below.
        appUser = (UserModel) CacheUtil.readObject(this, "appUser");

        intent = getIntent();
        userId = intent.getIntExtra("userId", -1);
        // The shared square model is this user's wish only when the page was opened from one of
        // their wishes. From a message or a user list it is null or another user's wish.
        squareModel = StaticConstant.staticSquareModel != null
                && StaticConstant.staticSquareModel.getWish_user_id() == userId
                ? StaticConstant.staticSquareModel : new SquareModel();

        // The function row and its divider stay hidden on this page, while the back button and the
        // title are shown.
        llFunction.setVisibility(View.GONE);
        viewFunction.setVisibility(View.GONE);
        ivBack.setVisibility(View.VISIBLE);
        tvTitle.setVisibility(View.VISIBLE);

        // The edit/follow button becomes a follow toggle only when no user is cached or the cached
        // user is not userId. Its first state comes from squareModel's isfollow; values other than
        // 1 and 0 leave it as it is, and getUserInfo later overwrites it.
        if (appUser == null || appUser.getId() != userId) {
            ivEditOrFollow.setImageResource(R.drawable.userinfo_follow_selector);
            if (squareModel.getIsfollow() == 1) {
                ivEditOrFollow.setSelected(true);
            } else if (squareModel.getIsfollow() == 0) {
                ivEditOrFollow.setSelected(false);
            }
        }

        ivBack.setOnClickListener(this);
        ivShare.setOnClickListener(this);
        ivEditOrFollow.setOnClickListener(this);
        ivHorOrVer.setOnClickListener(this);
    }

    private void initRefresh() {
        //AppBarLayout的监听
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                if (verticalOffset == 0) {
                    pullToRefreshView.setEnabled(true);
                } else {
                    pullToRefreshView.setEnabled(false);
                }
            }
        });

        // The offset listener reads this field only when offsets change later, so assigning it
        // after registering that listener works.
        pullToRefreshView = (PullToRefreshView) findViewById(R.id.user_pulltorefresh);
        pullToRefreshView.attach(recyclerViewW);
        pullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Going back to page 1 makes getNetData clear both lists before adding the fresh
                // results.
                begin = 1;
                getNetData();
            }

            @Override
            public void onLoad() {
                // Asks for the next page. begin advances before the request, and a failed request
                // rolls it back.
                begin++;
                getNetData();
            }
        });
    }

    /**
     * Requests the profile for userId with type 1. The token is added only when it is non-empty,
     * and the header is filled in on code 0.
     */
    private void getUserInfo() {
        SortedMap<String, String> params = new TreeMap<>();
        params.put("type", "1");
        params.put("userid", userId + "");
        ZQLog.i("userid11--" + userId);
        if (!TextUtils.isEmpty(StaticConstant.token)) {
            params.put("token", StaticConstant.token);
        }
        ApiModel.getInstance().getUserInfo(params).enqueue(new Callback<SdkHttpResult<UserModel>>() {
            @Override
            public void onResponse(Call<SdkHttpResult<UserModel>> call, Response<SdkHttpResult<UserModel>> response) {
                if (response.body() != null && response.body().getCode() == 0) {
                    SdkHttpResult<UserModel> sdkHttpResult = response.body();
                    user = sdkHttpResult.getData();
                    ZQLog.i("Infouser----" + user.toString());
                    ZQLog.i("HDHD----" + user.getHeadimgurlHD());
                    ZQLog.i("head----" + user.getHeadimgurl());
                    // The server's follow flag replaces the initial state that initViews took from
                    // squareModel.
                    ivEditOrFollow.setSelected(user.isFollwed());
                    ImageLoaderUtils.displayNetNoDef(mContext, ivBanner,
                            user.getHeadimgurlHD());
                    tvTitle.setText("" + user.getNickname());
                    tvName.setText("" + user.getNickname());
                    // Sex 1 picks the male label and the "his wishes" heading; any other value
                    // picks the female ones.
                    String strSex = user.getSex() == 1 ? "男" : "女";
                    user_my_wish.setText(user.getSex() == 1 ? "他的心愿" : "她的心愿");
                    String strCountry = user.getCountry();
                    ZQLog.i("strCountry==>>" + strCountry);
                    String strCity = user.getCity();
                    tvSex.setText("" + strSex);
                    // Both country and city empty shows the not-public label. A country alone
                    // shows the country, and both show country then city joined, e.g. "A" and "B"
                    // give "AB". A city without a country matches no branch, so the text stays as
                    // laid out.
                    if (TextUtils.isEmpty(strCountry) && TextUtils.isEmpty(strCity)) {
                        tvAre.setText("未公开");
                    } else if (!TextUtils.isEmpty(strCountry) && TextUtils.isEmpty(strCity)) {
                        tvAre.setText(strCountry);
                    } else if (!TextUtils.isEmpty(strCountry) && !TextUtils.isEmpty(strCity)) {
                        tvAre.setText(strCountry + strCity);
                    }
                    tvFollowNum.setText("关注" + user.getFollow());
                    tvFollowerNum.setText("粉丝" + user.getFans());
                } else {
                    ZQLog.i("message----" + response.message());
                    ZQLog.i("body----" + response.body());
                    ZQLog.i("response----" + response.toString());
                    // Shows the server's message when a body exists; otherwise it shows the HTTP
                    // status message.
                    ToastUtil.showShort("" + (response.body() != null ? response.body().getMsg() : response.message()));
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                ZQLog.i("getUserInfofail---" + t);
            }
        });
    }

    /**
     * Requests page begin of userId's wishes, with type 0 on the cached user's own page and type 1
     * otherwise. Unlike getUserInfo, the token is put without an empty check.
     */
    private void getNetData() {
        // Page 1 comes from initialized, which already showed the dialog, or from pull-to-refresh,
        // which has its own indicator.
        if (begin != 1) {
            dialog.show();
        }
        SortedMap<String, String> params = new TreeMap<>();
        if (appUser != null && userId == appUser.getId()) {
            params.put("type", "0");
        } else {
            params.put("type", "1");
        }
        params.put("begin", begin + "");
        params.put("userid", userId + "");
        params.put("token", StaticConstant.token);
        ApiModel.getInstance().getUserWishList(params).enqueue(new Callback<SdkHttpResult<List<SquareModel>>>() {
            @Override
            public void onResponse(Call<SdkHttpResult<List<SquareModel>>> call,
                                   Response<SdkHttpResult<List<SquareModel>>> response) {
                dialog.dismiss();
                // Only page 1 requests come from start-up or pull-to-refresh, so only they stop
                // the refresh indicator.
                if (begin == 1) {
                    pullToRefreshView.setRefreshing(false);
                }
                if (response.body() != null && response.body().getCode() == 0) {
                    SdkHttpResult<List<SquareModel>> sdkHttpResult = response.body();
                    // Clearing happens only after a successful page 1, so a failed refresh keeps
                    // the items already shown.
                    if (begin == 1) {
                        listSquareMOne.clear();
                        listSquareMTwo.clear();
                    }
                    // Each page goes into both lists, e.g. a refresh returning 10 items and then a
                    // load returning 10 more leaves 20 in each list.
                    listSquareMOne.addAll(sdkHttpResult.getData());
                    oneAdapter.notifyDataSetChanged();
                    listSquareMTwo.addAll(sdkHttpResult.getData());
                    twoAdapter.notifyDataSetChanged();
                } else {
                    // Rolling back a failed later page makes the next load ask for the same page
                    // again, e.g. page 3 fails, begin returns to 2, and the next onLoad asks for 3
                    // again.
                    if (begin != 1) {
                        begin--;
                    }
                    ToastUtil.showShort("" + (response.body() != null ? response.body().getMsg() : response.message()));
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                dialog.dismiss();
                // A failed page 1 only stops the indicator, because begin is already 1. A failed
                // later page undoes the increment made in onLoad.
                if (begin == 1) {
                    pullToRefreshView.setRefreshing(false);
                } else {
                    begin--;
                }
                ZQLog.i("fail---" + t);
            }
        });
    }

    /**
     * 设置管理器、适配器
     */
    private void setRecyclerView() {
        // Both managers are built once and reused by the toggle in onClick. The grid has two
        // vertical columns.
        managerL = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        managerS = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerViewW.setLayoutManager(managerL);
        // Both adapters wrap the lists filled by getNetData, so they must exist before any list
        // response arrives.
        oneAdapter = new SquareRvOneAdapter(mContext, R.layout.item_rv_square_one, listSquareMOne, hasFollow);
        twoAdapter = new SquareRvTwoAdapter(mContext, R.layout.item_rv_square_two, listSquareMTwo);
        recyclerViewW.setAdapter(oneAdapter);
        oneAdapter.setDoItListener(this);
        twoAdapter.setDoItTwoListener(this);

        oneAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(ViewGroup parent, View view, Object t, int position,
                                    ViewHolderHelper helper) {
                // The tapped wish reaches the detail screen through the shared static model, not
                // an intent extra.
                StaticConstant.staticSquareModel = listSquareMOne.get(position);
                startActivity(new Intent(UserInfoActivity.this, SquareDetailInfoActivity.class));
            }
        });

        twoAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(ViewGroup parent, View view, Object t, int position,
                                    ViewHolderHelper helper) {
                ZQLog.i("==>>执行了。。。");
                boolean typeImageView = view instanceof ImageView;
                ZQLog.i("typeImageView==>>" + typeImageView);
                boolean typeTextView = view instanceof LinearLayout;
                ZQLog.i("typeTextView==>>" + typeTextView);

            }
        });
    }

    @Override
    public void onClick(View view) {
        // Dispatches by view id for the back, share, follow count, fan count, follow and layout
        // toggle views registered in initViews.
        switch (view.getId()) {
            case R.id.back_img:
                finish();
                break;
            case R.id.share_img:
                // Sharing needs a cached user and the loaded profile, whose page it shares.
                if (appUser != null && user != null) {
                    // The share link is built from userId, and the loaded nickname is passed
                    // twice, as title and as text.
                    String webUrl = "http://m.wishshare.example/wish/user/home?userid=" +
                            userId;
                    ShareUtils.share(UserInfoActivity.this, webUrl, user.getNickname(), user.getNickname());
                }
                break;
            case R.id.tv_userInfo_followNum:
                // Both count views open the same list screen for userId: type 0 for the follow
                // list and type 1 for the fans list.
                startActivity(new Intent(this, FollowOrFansActivity.class)
                        .putExtra("userId", userId)
                        .putExtra("type", 0));
                break;
            case R.id.tv_userInfo_followerNum:
                startActivity(new Intent(this, FollowOrFansActivity.class)
                        .putExtra("userId", userId)
                        .putExtra("type", 1));
                break;
            case R.id.iv_userInfo_editOrFollow:
                // Nothing happens when Utlis.isExistUser returns false or the profile has not
                // loaded yet. Otherwise the server's flag in user decides between follow and
                // unfollow.
                if (!(Utlis.isExistUser(this) && user != null)) return;
                if (!user.isFollwed()) {
                    followWish();
                } else {
                    unFollowWish();
                }
                break;
            case R.id.iv_userInfo_horOrVer:
                // While isManagerS is false, the list uses managerL with oneAdapter. While it is
                // true, it uses managerS with twoAdapter. The flag flips only here.
                if (!isManagerS) {
                    //到管理器中去获取当前Item的位置
                    firstItemPositionL =
                            ((LinearLayoutManager) recyclerViewW.getLayoutManager())
                                    .findFirstVisibleItemPosition();
                    // Linear to grid: after saving the linear position, the grid manager and
                    // twoAdapter are installed with a spacing decoration of 5, then the list
                    // scrolls to the last saved grid position.
                    ivHorOrVer.setImageResource(R.drawable.userinfo_vertical);
                    recyclerViewW.setLayoutManager(managerS);
                    recyclerViewW.setAdapter(twoAdapter);
                    spacesItemDecoration = new SpacesItemDecoration(5);
                    recyclerViewW.addItemDecoration(spacesItemDecoration);
                    recyclerViewW.scrollToPosition(firstItemPositionS);
                    isManagerS = true;
                } else {
                    //到管理器中去获取当前Item的位置
                    int[] firstItems = new int[2];
                    // findFirstVisibleItemPositions fills one entry per span; the two-entry array
                    // matches the two columns, and the first column's value is kept.
                    firstItemPositionS =
                            ((StaggeredGridLayoutManager) recyclerViewW.getLayoutManager())
                                    .findFirstVisibleItemPositions(firstItems)[0];
                    ivHorOrVer.setImageResource(R.drawable.userinfo_horizontal);
                    // Grid to linear: the linear manager and oneAdapter are restored and the list
                    // scrolls back to the saved linear position.
                    recyclerViewW.setLayoutManager(managerL);
                    recyclerViewW.setAdapter(oneAdapter);
                    spacesItemDecoration = new SpacesItemDecoration(-5);
                    recyclerViewW.addItemDecoration(spacesItemDecoration);
                    recyclerViewW.scrollToPosition(firstItemPositionL);
                    isManagerS = false;
                }
                break;
            default:
                break;
        }
    }


    /**
     * Needs user to be non-null, which the onClick guard ensures. It sends the token and the shown
     * user's id; on code 0 the button, squareModel and user are all marked as followed.
     */
    private void followWish() {
        SortedMap<String, String> sortedMap = new TreeMap<>();
        sortedMap.put("token", StaticConstant.token);
        sortedMap.put("to_wish_user_id", user.getId() + "");

        ApiModel.getInstance().followWish(sortedMap).enqueue(new Callback<SdkHttpResult<String>>() {
                                                                 @Override
                                                                 public void onResponse(Call<SdkHttpResult<String>> call,
                                                                                        Response<SdkHttpResult<String>> response) {
                                                                     ZQLog.i("body--->>" + response.body());
                                                                     SdkHttpResult sdkHttpResult = response.body();
                                                                     // A response with no body is passed to onFailure
                                                                     // with the HTTP code, where it is only logged and no
                                                                     // toast appears.
                                                                     if (sdkHttpResult == null) {
                                                                         onFailure(call, new Throwable("HTTP " + response.code()));
                                                                         return;
                                                                     }

                                                                     if (sdkHttpResult.getCode() == 0) {
                                                                         ivEditOrFollow.setSelected(true);
                                                                         // squareModel, the shared model when it is this
                                                                         // user's wish, is updated too, so its isfollow
                                                                         // matches the new state.
                                                                         squareModel.setIsfollow(1);
                                                                         user.setFollwed(true);
                                                                         ToastUtil.showShort("您已关注成功," + "可在关注列表中查看");
                                                                     } else {
                                                                         ToastUtil.showShort("" + sdkHttpResult.getMsg());
                                                                     }
                                                                 }

                                                                 @Override
                                                                 public void onFailure(Call call, Throwable t) {
                                                                     ZQLog.i("fail---" + t);
                                                                 }
                                                             }
        );
    }

    /**
     * Mirrors followWish with the unfollow request; on code 0 the button, squareModel and user are
     * all marked as not followed.
     */
    private void unFollowWish() {
        SortedMap<String, String> sortedMap = new TreeMap<>();
        sortedMap.put("token", StaticConstant.token);
        sortedMap.put("to_wish_user_id", user.getId() + "");

        ApiModel.getInstance().unFollowWish(sortedMap).enqueue(new Callback<SdkHttpResult<String>>() {
            @Override
            public void onResponse(Call<SdkHttpResult<String>> call,
                                   Response<SdkHttpResult<String>> response) {
                SdkHttpResult sdkHttpResult = response.body();
                // Same handling as in followWish: a missing body is only logged through onFailure.
                if (sdkHttpResult == null) {
                    onFailure(call, new Throwable("HTTP " + response.code()));
                    return;
                }

                if (sdkHttpResult.getCode() == 0) {
                    ivEditOrFollow.setSelected(false);
                    squareModel.setIsfollow(0);
                    user.setFollwed(false);
                    ToastUtil.showShort("您已取消关注,已经其从关注列表中移除");
                } else {
                    ToastUtil.showShort("" + sdkHttpResult.getMsg());
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                ZQLog.i("fail---" + t);
            }
        }
        );
    }

    /**
     * Called by oneAdapter when a wish is supported; the result refreshes oneAdapter only.
     */
    @Override
    public void zanUp(SquareModel squareModel) {
        zan(squareModel);
    }

    /**
     * Called by oneAdapter when support is withdrawn; it hands the item to uZan.
     */
    @Override
    public void unZan(SquareModel squareModel) {
        uZan(squareModel);
    }

    /**
     * The parameter shadows the squareModel field, so the list item is changed and not the
     * header's model. Both lists hold the same item objects, so twoAdapter shows the new values
     * the next time it binds.
     */
    private void zan(final SquareModel squareModel) {
        SortedMap<String, String> map = new TreeMap<>();
        map.put("token", StaticConstant.token);
        map.put("wish_id", squareModel.getId() + "");
        ApiModel.getInstance().zanWish(map).enqueue(new Callback() {
                                                        @Override
                                                        public void onResponse(Call call, Response response) {
                                                            // A null response or body returns silently, with no
                                                            // toast, unlike onFailure.
                                                            if (response == null || response.body() == null) return;
                                                            SdkHttpResult<String> sdkHttpResult =
                                                                    (SdkHttpResult<String>) response.body();
                                                            if (sdkHttpResult.getCode() == 0) {
                                                                squareModel.setIssupport(1);
                                                                // On code 0 the support count goes up by one, e.g. 4
                                                                // becomes 5, and the flag is set to 1.
                                                                squareModel.setSupport_num(squareModel.getSupport_num() + 1);
                                                                oneAdapter.notifyDataSetChanged();
                                                                ToastUtil.showShort("加油成功");
                                                            } else {
                                                                ToastUtil.showShort("加油失败");
                                                            }
                                                        }

                                                        @Override
                                                        public void onFailure(Call call, Throwable t) {
                                                            ToastUtil.showShort("加油失败");
                                                        }
                                                    }
        );
    }

    /**
     * Mirrors zan with the unsupport request: on code 0 the flag is cleared and the count drops by
     * one, e.g. 5 becomes 4.
     */
    private void uZan(final SquareModel squareModel) {
        SortedMap<String, String> map = new TreeMap<>();
        map.put("token", StaticConstant.token);
        map.put("wish_id", squareModel.getId() + "");
        ApiModel.getInstance().unZanWish(map).enqueue(new Callback() {
                                                          @Override
                                                          public void onResponse(Call call, Response response) {
                                                              if (response == null || response.body() == null) return;
                                                              SdkHttpResult<String> sdkHttpResult =
                                                                      (SdkHttpResult<String>) response.body();
                                                              if (sdkHttpResult.getCode() == 0) {
                                                                  squareModel.setIssupport(0);
                                                                  squareModel.setSupport_num(squareModel.getSupport_num()
                                                                          - 1);
                                                                  oneAdapter.notifyDataSetChanged();
                                                                  ToastUtil.showShort("取消成功");
                                                              } else {
                                                                  ToastUtil.showShort("取消失败");
                                                              }
                                                          }

                                                          @Override
                                                          public void onFailure(Call call, Throwable t) {
                                                              ToastUtil.showShort("取消失败");
                                                          }
                                                      }
        );
    }

    /**
     * Grid mode counterpart of zanUp, called by twoAdapter.
     */
    @Override
    public void zanUpT(SquareModel squareModel) {
        zanT(squareModel);
    }

    /**
     * Grid mode counterpart of unZan, called by twoAdapter.
     */
    @Override
    public void unZanT(SquareModel squareModel) {
        uZanT(squareModel);
    }

    /**
     * Same request and item updates as zan, but it notifies twoAdapter, the adapter shown in grid
     * mode.
     */
    private void zanT(final SquareModel squareModel) {
        SortedMap<String, String> map = new TreeMap<>();
        map.put("token", StaticConstant.token);
        map.put("wish_id", squareModel.getId() + "");
        ApiModel.getInstance().zanWish(map).enqueue(new Callback() {
                                                        @Override
                                                        public void onResponse(Call call, Response response) {
                                                            if (response == null || response.body() == null) return;
                                                            SdkHttpResult<String> sdkHttpResult =
                                                                    (SdkHttpResult<String>) response.body();
                                                            if (sdkHttpResult.getCode() == 0) {
                                                                ZQLog.i("ID33==>>" + squareModel.getId());
                                                                squareModel.setIssupport(1);
                                                                squareModel.setSupport_num(squareModel.getSupport_num() + 1);
                                                                twoAdapter.notifyDataSetChanged();
                                                                ToastUtil.showShort("加油成功");
                                                            } else {
                                                                ToastUtil.showShort("加油失败");
                                                            }
                                                        }

                                                        @Override
                                                        public void onFailure(Call call, Throwable t) {
                                                            ToastUtil.showShort("加油失败");
                                                        }
                                                    }
        );
    }

    /**
     * Same request and item updates as uZan, but it notifies twoAdapter; oneAdapter shows the
     * change when it next binds these shared items.
     */
    private void uZanT(final SquareModel squareModel) {
        SortedMap<String, String> map = new TreeMap<>();
        map.put("token", StaticConstant.token);
        map.put("wish_id", squareModel.getId() + "");
        ApiModel.getInstance().unZanWish(map).enqueue(new Callback() {
                                                          @Override
                                                          public void onResponse(Call call, Response response) {
                                                              if (response == null || response.body() == null) return;
                                                              SdkHttpResult<String> sdkHttpResult =
                                                                      (SdkHttpResult<String>) response.body();
                                                              if (sdkHttpResult.getCode() == 0) {
                                                                  squareModel.setIssupport(0);
                                                                  squareModel.setSupport_num(squareModel.getSupport_num()
                                                                          - 1);
                                                                  twoAdapter.notifyDataSetChanged();
                                                                  ToastUtil.showShort("取消成功");
                                                              } else {
                                                                  ToastUtil.showShort("取消失败");
                                                              }
                                                          }

                                                          @Override
                                                          public void onFailure(Call call, Throwable t) {
                                                              ToastUtil.showShort("取消失败");
                                                          }
                                                      }
        );
    }
}
