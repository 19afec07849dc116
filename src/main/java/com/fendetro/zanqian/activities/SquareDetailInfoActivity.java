/*
 * Shows one wish post in detail: a collapsing header with the banner, the author's avatar and the
 * money raised, then a paged comment list, plus actions to like, follow, comment, share, reward
 * and stop the wish. The wish comes from StaticConstant.staticSquareModel, or from getWishById
 * when a wishId extra is present; that call stores the fetched model there before preData builds
 * the screen. initView must run before initData, because getSquareComment and the image loaders
 * need the views and the adapter it creates. Comment paging works through the shared begin
 * counter. stDatas holds the wish at index 0 and then the loaded comments.
 */
package com.fendetro.zanqian.activities;

import android.app.Activity;
import android.app.ActivityOptions;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.RectF;
import android.os.Build;
import android.os.Handler;
import android.support.design.widget.AppBarLayout;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fendetro.zanqian.R;
import com.fendetro.zanqian.adapter.SquareDetailAdapter;
import com.fendetro.zanqian.api.SdkHttpResult;
import com.fendetro.zanqian.api.apimodel.ApiModel;
import com.fendetro.zanqian.base.BaseActivity;
import com.fendetro.zanqian.constants.StaticConstant;
import com.fendetro.zanqian.model.CommentModel;
import com.fendetro.zanqian.model.SquareModel;
import com.fendetro.zanqian.model.UserModel;
import com.fendetro.zanqian.utils.CacheUtil;
import com.fendetro.zanqian.utils.DensityUtil;
import com.fendetro.zanqian.utils.KeyBoardUtils;
import com.fendetro.zanqian.utils.ShareUtils;
import com.fendetro.zanqian.utils.SystemBarTintManager;
import com.fendetro.zanqian.utils.ToastUtil;
import com.fendetro.zanqian.utils.Utlis;
import com.fendetro.zanqian.utils.ZQLog;
import com.fendetro.zanqian.utils.glideutil.ImageLoaderUtils;
import com.fendetro.zanqian.views.CircleImageView;
import com.fendetro.zanqian.views.LoadingDialog;
import com.fendetro.zanqian.views.emptyview.TViewUtil;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Serves as the adapter's DoItListener, so comment, like, unlike, take and save requests from list
 * rows come back here. It is also the click listener for each header and bottom-bar view wired in
 * initView.
 */
public class SquareDetailInfoActivity extends BaseActivity implements SquareDetailAdapter.DoItListener, View
        .OnClickListener {

    private RecyclerView recyclerView;
    private ImageView backImg;
    private ImageView banner;
    private UserModel appUser;
    private TextView square_detailop;
    private ImageView seed;
    private RelativeLayout root;
    private UMShareAPI shareAPI;
    private TextView replySubmit;
    private EditText replyedit;
    private RelativeLayout userAni, topLine;
    private LinearLayout tooluserAni;
    private CircleImageView userIv, toolUserIv;
    private TextView userName, toolUsername;
    /**
     * REWARD_CODE is the request code used when opening the reward screen; onActivityResult
     * reloads the comments when that screen returns RESULT_OK with data.
     */
    private final int REPLY_REQUEST = 11, REWARD_CODE = 12;

    private SquareModel squareModel;
    /**
     * Controls whether the reward/stop row is shown. preData overwrites it from the hasReward
     * extra, and take and save pass it on to WishAccountActivity.
     */
    private Boolean hasReward = true;

    private ImageView squareAdd, rewastop;
    private TextView squareMoney;
    /**
     * touserId is 0 for a comment on the wish itself and a user id for a reply. height1 and
     * height2 are the last heights the keyboard observer reported when hidden and when shown.
     * realKeyboardHeight is their difference and becomes the reply bar's bottom margin.
     */
    private int touserId, height1, height2, realKeyboardHeight;
    private String from_nickname;
    private TextView zanCount, commcount;
    private SystemBarTintManager tintManager;
    private LinearLayout zanline, commline, restopline;
    private ImageView sqzan, share;
    /**
     * The adapter's data. The Object element type lets the SquareModel at index 0 and the
     * CommentModel items after it share one list, in page order.
     */
    private List<Object> stDatas = new ArrayList<>();
    private SquareDetailAdapter adapter;
    private RelativeLayout replyLayout;
    private LoadingDialog dialog;
    private Toolbar toolbar;
    private AppBarLayout appBarLayout;
    /**
     * Start bounds of the header avatar and its centred end bounds just under the status bar. Both
     * stay null until the post in initView has measured userAni, and the offset listener does
     * nothing before then.
     */
    private RectF orRectF = null, endReft = null;
    /**
     * maxScrollY is the app-bar offset at which the collapse animation completes (230dp minus the
     * status bar height). maxScrollX is the horizontal distance between the avatar's start and end
     * left edges.
     */
    private float maxScrollY, maxScrollX;
    /**
     * Comment page number, counted from 1. A value of 1 means the list is rebuilt from scratch.
     */
    private int begin = 1;
    /**
     * True when the cached appUser owns this wish. It picks the stop or reward icon and action,
     * and it is passed to the adapter.
     */
    private boolean isMe = false;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_square_detail_info;
    }

    @Override
    protected void initialized() {
        // The share API is kept for forwarding activity results and for the authorisation step
        // before a wish is stopped.
        shareAPI = UMShareAPI.get(this);
        dialog = new LoadingDialog(this);
        // A non-empty wishId extra means the wish must be fetched first, and preData then runs
        // from that callback instead of here. Without one, the wish is read from the shared static
        // model.
        if (!TextUtils.isEmpty(getIntent().getStringExtra("wishId"))) {
            getWishById(getIntent().getStringExtra("wishId"));
        } else {
            squareModel = StaticConstant.staticSquareModel;
            preData();
        }
    }

    private void preData() {
        // With a null model no views are bound and no comments load.
        if (squareModel != null) {
            hasReward = getIntent().getBooleanExtra("hasReward", true);
            initView();
            initData();
            // Posting defers the keyboard until the current layout pass ends, so an entry with
            // "from" = "reply" opens the keyboard once the views exist. The keyboard observer then
            // shows the reply bar.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    if ("reply".equals(getIntent().getStringExtra("from"))) {
                        KeyBoardUtils.openKeybord(root, SquareDetailInfoActivity.this);
                    }
                }
            });
        }
    }

    private void initView() {
        root = (RelativeLayout) findViewById(R.id.activity_square_detail_info);
        appBarLayout = (AppBarLayout) findViewById(R.id.square_appBar);
        toolbar = (Toolbar) findViewById(R.id.square_toolbar);
        // On SDK 20 and above the toolbar gets a top margin equal to the status bar height so it
        // sits below the status bar. The cast requires the toolbar's parent to be a FrameLayout.
        if (Build.VERSION.SDK_INT > 19)
            ((FrameLayout.LayoutParams) toolbar.getLayoutParams()).topMargin = StaticConstant.mStateBarHeight;
        banner = (ImageView) findViewById(R.id.square_detail_banner);
        banner.setOnClickListener(this);
        square_detailop = (TextView) findViewById(R.id.square_detailop);
        // The page indicator always starts at the first banner image out of getBannerSize.
        square_detailop.setText("1 / " + squareModel.getBannerSize());
        backImg = (ImageView) findViewById(R.id.back_img);
        backImg.setOnClickListener(this);
        share = (ImageView) findViewById(R.id.share_img);
        share.setOnClickListener(this);
        seed = (ImageView) findViewById(R.id.square_detail_seed);
        seed.setOnClickListener(this);
        squareAdd = (ImageView) findViewById(R.id.square_detailAdd);
        // Hides the follow button when a logged-in user views their own wish. This check compares
        // against Utlis.getUser, while isMe below uses the cached appUser.
        if (!TextUtils.isEmpty(StaticConstant.token) && squareModel.getWish_user_id() == Utlis.getUser(this).getId())
            squareAdd.setVisibility(View.GONE);
        squareAdd.setOnClickListener(this);
        squareMoney = (TextView) findViewById(R.id.square_detailMoney);
        topLine = (RelativeLayout) findViewById(R.id.st_top_line);
        zanline = (LinearLayout) findViewById(R.id.zanline);
        zanline.setOnClickListener(this);
        commline = (LinearLayout) findViewById(R.id.commline);
        commline.setOnClickListener(this);
        sqzan = (ImageView) findViewById(R.id.sq_zan);
        // Any non-zero issupport counts as already liked.
        if (squareModel.getIssupport() != 0) {
            sqzan.setImageResource(R.drawable.has_zan);
        }
        restopline = (LinearLayout) findViewById(R.id.st_reworstopline);
        rewastop = (ImageView) findViewById(R.id.reward_stop);
        rewastop.setOnClickListener(this);

        zanCount = (TextView) findViewById(R.id.st_zanCount);
        commcount = (TextView) findViewById(R.id.st_commentcount);

        zanCount.setText("点赞(" + squareModel.getSupport_num() + ")");
        commcount.setText("评论(" + squareModel.getComment_num() + ")");

        appUser = (UserModel) CacheUtil.readObject(this, "appUser");
        isMe = appUser != null && appUser.getId() == squareModel.getWish_user_id();
        // With rewards on, the owner sees a stop icon and others see a reward icon. With rewards
        // off the whole row is hidden, so its click handler cannot be reached.
        if (hasReward) {
            if (isMe) {
                rewastop.setImageResource(R.drawable.sq_stop);
            } else {
                rewastop.setImageResource(R.drawable.reward_him);
            }
        } else {
            restopline.setVisibility(View.GONE);
        }

        userAni = (RelativeLayout) findViewById(R.id.square_detailUU);
        tooluserAni = (LinearLayout) findViewById(R.id.square_toolUU);
        userIv = (CircleImageView) findViewById(R.id.square_detailUser);
        userIv.setOnClickListener(this);
        toolUserIv = (CircleImageView) findViewById(R.id.square_toolUser);
        userName = (TextView) findViewById(R.id.square_detailuserName);
        toolUsername = (TextView) findViewById(R.id.square_tooluserName);
        recyclerView = (RecyclerView) findViewById(R.id.square_detailRel);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // isMe is fixed when the adapter is built. The adapter is given stDatas itself, so later
        // additions only need notifyDataSetChanged.
        adapter = new SquareDetailAdapter(this, stDatas, isMe);
        recyclerView.setAdapter(adapter);
        adapter.setDoItListener(this);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Runs when a downward scroll reaches the end of the list. Each such scroll
                // advances begin and requests the next page.
                if (dy > 0 && !ViewCompat.canScrollVertically(recyclerView, 1)) {
                    // stDatas also counts the wish entry, so at least 9 comments must be loaded
                    // before paging begins. A short first page therefore never requests a second
                    // one.
                    if (stDatas.size() >= 10) {
                        begin++;
                        getSquareComment();
                    }
                }
            }
        });

        // Runs after layout so userAni's position and size are known. The end rect centres the
        // avatar horizontally, half of 5dp below the status bar. Example: a screen 1080 wide and
        // an avatar 300 wide give an end left of 390; with a start left of 40, maxScrollX is 350.
        userAni.post(new Runnable() {
            @Override
            public void run() {
                orRectF = new RectF(userAni.getLeft(), userAni.getTop(), userAni.getRight(), userAni.getBottom());
                endReft = new RectF((StaticConstant.mScreenWidth - userAni.getWidth()) / 2, DensityUtil.dip2px(SquareDetailInfoActivity.this, 5.0f) / 2 + StaticConstant.mStateBarHeight, (StaticConstant.mScreenWidth - userAni.getWidth()) / 2 + userAni.getWidth(), DensityUtil.dip2px(SquareDetailInfoActivity.this, 5.0f) / 2 + StaticConstant.mStateBarHeight + userAni.getHeight());
                maxScrollY = DensityUtil.dip2px(SquareDetailInfoActivity.this, 230.0f) - StaticConstant.mStateBarHeight;
                maxScrollX = endReft.left - orRectF.left;
            }
        });

        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // alpha is the collapse progress: 0 when expanded and 1 at maxScrollY. Until the
                // measuring post runs, maxScrollY is 0 and the float division gives NaN or
                // infinity, but the null check below returns first.
                float alpha = ((float) Math.abs(verticalOffset)) / maxScrollY;
                if (orRectF == null || endReft == null) return;
                // At full collapse the toolbar copy of the avatar and name replaces the header
                // copy.
                if (alpha >= 1) {
                    tooluserAni.setVisibility(View.VISIBLE);
                    userAni.setVisibility(View.GONE);
                } else {
                    tooluserAni.setVisibility(View.GONE);
                    userAni.setVisibility(View.VISIBLE);
                    // Below full collapse the avatar moves right by maxScrollX times the progress,
                    // keeps its top, and shrinks linearly to 70% scale. Example: alpha 0.5 with
                    // maxScrollX 350 moves it 175px and scales it to 0.85. The money text, follow
                    // button and page indicator fade out at the same rate.
                    userAni.layout((int) (orRectF.left + maxScrollX * alpha), (int) orRectF.top, (int) (orRectF.left + maxScrollX * alpha) + userAni.getWidth(), (int) orRectF.bottom);
                    userAni.setScaleX((float) (1 - 0.3 * alpha));
                    userAni.setScaleY((float) (1 - 0.3 * alpha));
                    squareMoney.setAlpha(1 - alpha);
                    squareAdd.setAlpha(1 - alpha);
                    square_detailop.setAlpha(1 - alpha);
                }
            }
        });

        // Each hide records the reported height, and each show subtracts the last hidden value
        // from the shown one. Example: 180 when hidden and 900 when shown gives realKeyboardHeight
        // 720. The reply bar is hidden when the keyboard closes and shown or created when it
        // opens.
        KeyBoardUtils.observeSoftKeyboard(this, new KeyBoardUtils.OnSoftKeyboardChangeListener() {
            @Override
            public void onSoftKeyBoardChange(int softKeybardHeight, boolean visible) {
                ZQLog.i("vos--" + visible);
                if (!visible) {
                    //键盘收起
                    height1 = softKeybardHeight;
                    if (replyLayout != null)
                        replyLayout.setVisibility(View.GONE);
                } else {
                    //键盘打开
                    height2 = softKeybardHeight;
                    realKeyboardHeight = height2 - height1;
                    showReplyLine();
                }
            }
        });
    }


    private void initData() {
        // Loads the comments first; the loading dialog it shows stays up until the response
        // arrives.
        getSquareComment();
        ImageLoaderUtils.displayNetNoDef(this, banner, squareModel.getBanner_img());
        ImageLoaderUtils.displayNetNoDef(this, toolUserIv, squareModel.getHeadimgurl());
        ImageLoaderUtils.displayNetNoDef(this, userIv, squareModel.getHeadimgurl());
        userName.setText(squareModel.getNickname());
        toolUsername.setText(squareModel.getNickname());
        // Shows income against budget, for example 120元/500元. onResume rewrites this same text.
        squareMoney.setText(squareModel.getTotal_income() + "元/" + squareModel.getBudget() + "元");

    }

    /**
     * Fetches comment page begin. Callers reset begin to 1 for a full reload, and the scroll
     * listener increments it before asking for the next page.
     */
    private void getSquareComment() {
        dialog.show();
        // On page 1 the list is emptied and the wish is put back at index 0 before the request, so
        // the adapter shows only the wish until comments arrive.
        if (begin == 1) {
            stDatas.clear();
            stDatas.add(squareModel);
        }
        SortedMap<String, String> map = new TreeMap<>();
        map.put("wish_id", squareModel.getId() + "");
        map.put("begin", begin + "");
        ApiModel.getInstance().getWishCommentList(map).enqueue(new Callback<SdkHttpResult<List<CommentModel>>>() {
            @Override
            public void onResponse(Call<SdkHttpResult<List<CommentModel>>> call, Response<SdkHttpResult<List<CommentModel>>> response) {
                dialog.dismiss();
                if (response != null && response.body() != null) {
                    List<CommentModel> commList = response.body().getData();
                    if (commList != null && commList.size() > 0) {
                        stDatas.addAll(commList);
                        adapter.notifyDataSetChanged();
                    } else {
                        // An empty first page binds an empty view with a retry action, which calls
                        // again with begin still 1. An empty later page only shows a toast and
                        // leaves begin advanced, so the next scroll to the end asks for the page
                        // after it.
                        if (begin == 1) {
                            TViewUtil.EmptyViewBuilder.getInstance(mContext)
                                    .setEmptyText(mContext.getResources().getString(R.string.rob_sofa))
                                    .setActionText(mContext.getResources().getString(R.string.again_net)).setIconSrc(R.drawable.sofa)
                                    .setAction(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            getSquareComment();
                                        }
                                    }).bindView1(recyclerView, recyclerView.getParent());
                            adapter.notifyDataSetChanged();
                        } else {
                            ToastUtil.showShort("暂无更多评论");
                        }
                    }
                } else if (begin != 1) {
                    begin--;
                }
            }

            @Override
            public void onFailure(Call<SdkHttpResult<List<CommentModel>>> call, Throwable t) {
                dialog.dismiss();
                // A failed later page is taken back, so the next scroll asks for it again.
                if (begin != 1) begin--;
                // The network-error view's retry resets begin to 1, so the list reloads from the
                // start.
                TViewUtil.EmptyViewBuilder.getInstance(mContext)
                        .setEmptyText(mContext.getResources().getString(R.string.no_net))
                        .setActionText(mContext.getResources().getString(R.string.check_net)).setIconSrc(R.drawable.no_net)
                        .setAction(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                begin = 1;
                                getSquareComment();
                            }
                        }).bindView1(recyclerView, recyclerView.getParent());
                ZQLog.i("SquareDetailefail---" + t);
            }
        });
    }


    /**
     * 回复用户
     *
     * @param touserId 如果是对某用户的回复,touserId不为0
     */
    private void commentReply(int touserId, String reply) {
        // A touserId of 0 sends the message to the wish owner; any other value makes it a reply to
        // that user.
        int toWishUser = touserId == 0 ? squareModel.getWish_user_id() : touserId;
        SortedMap<String, String> map = new TreeMap<>();
        map.put("token", StaticConstant.token);
        map.put("wish_id", squareModel.getId() + "");
        map.put("to_wish_user", toWishUser + "");
        map.put("msg", reply);
        // A raw Callback is used, so the body is cast to SdkHttpResult<String>, and code 0 means
        // success. A null response body produces no message.
        ApiModel.getInstance().commentReply(map).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                if (response != null && response.body() != null) {
                    SdkHttpResult<String> sdkHttpResult = (SdkHttpResult<String>) response.body();
                    // On success the whole list reloads from page 1. The comment count is raised
                    // locally by one rather than fetched again.
                    if (sdkHttpResult.getCode() == 0) {
                        begin = 1;
                        getSquareComment();
                        ToastUtil.showShort("评论成功");
                        squareModel.setComment_num(squareModel.getComment_num() + 1);
                        commcount.setText("评论(" + squareModel.getComment_num() + ")");
                    } else {
                        ToastUtil.showShort("评论失败");
                    }
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                ToastUtil.showShort("评论失败");
            }
        });
    }

    /**
     * 点赞
     */
    private void zan() {
        // Sends the like request. The header icon and count are changed by the onClick branch
        // before this runs, while issupport is set only when the server returns code 0.
        SortedMap<String, String> map = new TreeMap<>();
        map.put("token", StaticConstant.token);
        map.put("wish_id", squareModel.getId() + "");
        ApiModel.getInstance().zanWish(map).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                if (response != null && response.body() != null) {
                    SdkHttpResult<String> sdkHttpResult = (SdkHttpResult<String>) response.body();
                    if (sdkHttpResult.getCode() == 0) {
                        // The adapter reads the shared squareModel at index 0, so notifying
                        // redraws its like state.
                        squareModel.setIssupport(1);
                        adapter.notifyDataSetChanged();
                        ToastUtil.showShort("加油成功");
                    } else {
                        ToastUtil.showShort("加油失败");
                    }
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                ToastUtil.showShort("加油失败");
            }
        });
    }

    /**
     * 取消点赞
     */
    private void uZan() {
        // Mirrors zan for unliking: issupport goes back to 0 only when the server returns code 0,
        // and the header icon and count are left as they are.
        SortedMap<String, String> map = new TreeMap<>();
        map.put("token", StaticConstant.token);
        map.put("wish_id", squareModel.getId() + "");
        ApiModel.getInstance().unZanWish(map).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                if (response != null && response.body() != null) {
                    SdkHttpResult<String> sdkHttpResult = (SdkHttpResult<String>) response.body();
                    if (sdkHttpResult.getCode() == 0) {
                        squareModel.setIssupport(0);
                        adapter.notifyDataSetChanged();
                        ToastUtil.showShort("取消成功");
                    } else {
                        ToastUtil.showShort("取消失败");
                    }
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                ToastUtil.showShort("取消失败");
            }
        });
    }


    /**
     * Estimates the scrolled distance as position times the first visible child's height, minus
     * that child's top. This assumes equal item heights. Example: position 3, height 200 and top
     * -50 give 650.
     */
    private int getScollYDistance() {
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int position = layoutManager.findFirstVisibleItemPosition();
        View firstVisiableChildView = layoutManager.findViewByPosition(position);
        int itemHeight = firstVisiableChildView.getHeight();
        return (position) * itemHeight - firstVisiableChildView.getTop();
    }


    @Override
    public void comment(int touserId, String from_nickname) {
        this.touserId = touserId;
        this.from_nickname = from_nickname;
        KeyBoardUtils.openKeybord(root, this);
    }

    @Override
    public void zanUp() {
        zan();
    }

    @Override
    public void unZan() {
        uZan();
    }

    @Override
    public void take() {
        // take and save both open WishAccountActivity with the same hasReward flag.
        Intent intentTake = new Intent(this, WishAccountActivity.class);
        intentTake.putExtra("hasReward", hasReward);
        startActivity(intentTake);
    }

    @Override
    public void save() {
        Intent intentTake = new Intent(this, WishAccountActivity.class);
        intentTake.putExtra("hasReward", hasReward);
        startActivity(intentTake);
    }

    /**
     * Follows the wish owner. On code 0 the model's isfollow and the follow button's selected
     * state are set; any other code shows the server message. A null body is passed to onFailure
     * with the HTTP status, which only logs it.
     */
    private void followWish(final SquareModel squareModel) {
        SortedMap<String, String> sortedMap = new TreeMap<>();
        sortedMap.put("token", StaticConstant.token);
        sortedMap.put("to_wish_user_id", squareModel.getWish_user_id() + "");
        ApiModel.getInstance().followWish(sortedMap).enqueue(new Callback<SdkHttpResult<String>>() {

            @Override
            public void onResponse(Call<SdkHttpResult<String>> call, Response<SdkHttpResult<String>> response) {
                SdkHttpResult data = response.body();
                if (data == null) {
                    onFailure(call, new Throwable("HTTP " + response.code()));
                    return;
                }
                if (data.getCode() == 0) {
                    squareModel.setIsfollow(1);
                    squareAdd.setSelected(true);
                    ToastUtil.showShort("您已关注成功,可在关注列表中查看");
                } else {
                    ZQLog.i("SquareDetamsg==>>" + data.getMsg());
                    ToastUtil.showShort("" + data.getMsg());
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                ZQLog.i("SquareDetafail---" + t);
            }
        });
    }

    /**
     * Same flow as followWish in reverse: on code 0 isfollow returns to 0 and the button is
     * deselected.
     */
    private void unFollowWish(final SquareModel squareModel) {
        SortedMap<String, String> sortedMap = new TreeMap<>();
        sortedMap.put("token", StaticConstant.token);
        sortedMap.put("to_wish_user_id", squareModel.getWish_user_id() + "");
        ApiModel.getInstance().unFollowWish(sortedMap).enqueue(new Callback<SdkHttpResult<String>>() {

            @Override
            public void onResponse(Call<SdkHttpResult<String>> call, Response<SdkHttpResult<String>> response) {
                SdkHttpResult data = response.body();
                if (data == null) {
                    onFailure(call, new Throwable("HTTP " + response.code()));
                    return;
                }
                if (data.getCode() == 0) {
                    squareModel.setIsfollow(0);
                    squareAdd.setSelected(false);
                    ToastUtil.showShort("您已取消关注,已经其从关注列表中移除");
                } else {
                    ToastUtil.showShort("" + data.getMsg());
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                ZQLog.i("fail---" + t);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_img:
                finish();
                break;
            case R.id.square_detail_banner:
                Intent pintent = new Intent(this, PicActivity.class);
                pintent.putExtra("squareModel", squareModel);
                // Lollipop and later start the picture screen with a scene transition; older
                // versions start it plainly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    startActivity(pintent, ActivityOptions.makeSceneTransitionAnimation((Activity) mContext).toBundle());
                } else {
                    startActivity(pintent);
                }
                break;
            case R.id.square_detailUser:
                Intent intent = new Intent(this, UserInfoActivity.class);
                intent.putExtra("userId", squareModel.getWish_user_id());
                startActivity(intent);
                break;
            case R.id.square_detailAdd:
                // Utlis.isExistUser gates each action that needs a user. The model's current
                // isfollow decides between follow and unfollow.
                if (Utlis.isExistUser(this)) {
                    if (squareModel.getIsfollow() == 0) {
                        followWish(squareModel);
                    } else {
                        unFollowWish(squareModel);
                    }
                }
                break;
            case R.id.share_img:
                if (Utlis.isExistUser(this))
                    ShareUtils.share(this, "http://m.wishapp.example/app_wish/wish/detail?id=" + squareModel.getId(), squareModel.getNickname() + "发表了心愿,快来支持他吧", squareModel.getName());
                break;
            case R.id.square_detail_seed:
                Intent zintent = new Intent(this, WishSeedActivity.class);
                // floatValue unboxes these values, so getProgress, getTotal_income and getBudget
                // must be non-null here.
                zintent.putExtra("progress", squareModel.getProgress().floatValue());
                zintent.putExtra("total", squareModel.getTotal_income().floatValue());
                zintent.putExtra("budget", squareModel.getBudget().floatValue());
                zintent.putExtra("name", squareModel.getNickname());
                zintent.putExtra("headImg", squareModel.getHeadimgurl());
                zintent.putExtra("userId", squareModel.getWish_user_id());
                startActivity(zintent);
                break;
            case R.id.zanline:
                // This button only likes: when the wish is already liked nothing happens. The icon
                // and count change before the server answers.
                if (squareModel.getIssupport() == 0) {
                    zanUp();
                    sqzan.setImageResource(R.drawable.has_zan);
                    squareModel.setSupport_num(squareModel.getSupport_num() + 1);
                    zanCount.setText("点赞(" + squareModel.getSupport_num() + ")");
                }
                break;
            case R.id.commline:
                if (Utlis.isExistUser(this))
                    comment(0, "");
                break;

            case R.id.reward_stop:
                if (Utlis.isExistUser(this)) {
                    // The owner goes through the stop flow via getRedInfo. Other users open the
                    // reward screen, and a RESULT_OK from it reloads the comments.
                    if (isMe) {
                        getRedInfo();
                    } else {
                        startActivityForResult(new Intent(this, RewardActivity.class), REWARD_CODE);
                    }
                }
                break;
        }
    }

    /**
     * Creates the reply bar once and adds it to the root, aligned to the bottom and offset by the
     * realKeyboardHeight of that first show. Later calls only make it visible again, so the margin
     * keeps its first value.
     */
    private void showReplyLine() {
        if (replyLayout == null) {
            replyLayout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.reply_edit_layout, null);
            replySubmit = (TextView) replyLayout.findViewById(R.id.reply_sumit);
            replyedit = (EditText) replyLayout.findViewById(R.id.reply_edit);
            // The listener is set on the bar itself. Text that is empty or only whitespace is
            // rejected. A sent reply clears the field, hides the bar and closes the keyboard.
            replyLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String replyTxt = replyedit.getText().toString().trim();
                    if (TextUtils.isEmpty(replyTxt)) {
                        ToastUtil.showShort("回复评论不能为空");
                    } else {
                        commentReply(touserId, replyTxt);
                        replyedit.setText("");
                        replyLayout.setVisibility(View.GONE);
                        KeyBoardUtils.closeKeybord(replyLayout, SquareDetailInfoActivity.this);
                    }
                }
            });
            RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            rl.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            rl.bottomMargin = realKeyboardHeight;
            root.addView(replyLayout, rl);
            replyedit.requestFocus();
        } else {
            replyLayout.setVisibility(View.VISIBLE);
            replyedit.requestFocus();
        }

        // The hint follows the current target set by comment().
        if (touserId == 0) {
            replyedit.setHint("评论");
        } else {
            replyedit.setHint("回复: " + from_nickname);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result goes to the share API first, so its authorisation flow receives its result.
        // A reward result with RESULT_OK and data then reloads the list from page 1.
        shareAPI.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REWARD_CODE && resultCode == RESULT_OK && data != null) {
            begin = 1;
            getSquareComment();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The money text is refreshed from the current model. With no model yet, nothing else
        // runs. The model is then re-read from StaticConstant.staticSquareModel, and the follow
        // button is matched to its isfollow.
        if (squareModel != null) {
            squareMoney.setText(squareModel.getTotal_income() + "元/" + squareModel.getBudget() + "元");
        }
        if (squareModel == null) return;
        squareModel = StaticConstant.staticSquareModel;
        Log.i("squareIsFo===>>", squareModel.getIsfollow() + "");
        squareAdd.setSelected(squareModel.getIsfollow() == 1);
    }

    /**
     * 根据心愿id 获取一个心愿
     */
    private void getWishById(String wishId) {
        // A body with non-null data becomes the shared static model, and preData then builds the
        // screen. A body whose data is null leaves the screen unbuilt and shows no message.
        dialog.show();
        SortedMap<String, String> sortedMap = new TreeMap<>();
        sortedMap.put("wish_id", wishId);
        sortedMap.put("token", StaticConstant.token);
        ApiModel.getInstance().getWishById(sortedMap).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                dialog.dismiss();
                if (response != null && response.body() != null) {
                    SdkHttpResult<SquareModel> sdkHttpResult = (SdkHttpResult<SquareModel>) response.body();
                    if (sdkHttpResult.getData() != null) {
                        StaticConstant.staticSquareModel = sdkHttpResult.getData();
                        squareModel = StaticConstant.staticSquareModel;
                        preData();
                    }
                } else {
                    ToastUtil.showShort("网络繁忙，请稍后再试");
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                dialog.dismiss();
                ToastUtil.showShort("网络繁忙，请稍后再试");
            }
        });
    }

    /**
     * 判断本人的时候可以终止，判定是否有红包未达标
     * data 为true时有未达标的红包
     */
    private void getRedInfo() {
        // The body is parsed as a JSON string, and a true data field switches to the warning about
        // red packets that have not reached their target. A parse error, a null body and a network
        // failure all fall back to the default prompt, so the dialog appears in each case.
        SortedMap<String, String> map = new TreeMap<>();
        map.put("token", StaticConstant.token);
        map.put("wish_id", squareModel.getId() + "");
        ApiModel.getInstance().checkRedPass(map).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                String msg = "您的愿望还没有完成，真的忍心终止吗？";
                if (response != null && response.body() != null) {
                    try {
                        JSONObject jsonObject = new JSONObject((String) response.body());
                        boolean hasRedIncomeNow = jsonObject.getBoolean("data");
                        if (hasRedIncomeNow)
                            msg = "您的心愿还有未达标的红包,终止后将不能提现,确定现在终止吗？";
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                showDialog(msg);
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                showDialog("您的愿望还没有完成，真的忍心终止吗？");
            }
        });
    }

    /**
     * On successful authorisation the returned openid is passed to finishWish. Errors and
     * cancellation only show a toast.
     */
    private UMAuthListener auListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {

        }

        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            ZQLog.i("info--11");
            // If the map has no openid entry the value is null, and finishWish then omits
            // app_openid because TextUtils.isEmpty treats null as empty.
            finishWish(data.get("openid"));
        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            ToastUtil.showShort("认证失败");
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            ToastUtil.showShort("认证取消");
        }
    };

    /**
     * The negative button just dismisses the dialog. The positive one stops the wish directly for
     * users whose user_from is 2. Everyone else is first authorised through SHARE_MEDIA.WEIXIN by
     * shareAPI, so finishWish receives an openid.
     */
    private void showDialog(String msg) {
        new AlertDialog.Builder(this).setTitle("提醒").setMessage(msg).setNegativeButton("继续加油", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        }).setPositiveButton("残忍终止", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (Utlis.getUser(SquareDetailInfoActivity.this).getUser_from() == 2) {
                    finishWish("");
                } else {
                    shareAPI.doOauthVerify(SquareDetailInfoActivity.this, SHARE_MEDIA.WEIXIN, auListener);
                }
            }
        }).show();
    }

    /**
     * app_openid is sent only when it is non-empty, so the direct path leaves it out. Code 0
     * closes this screen. Other codes show the server's msg, and a parse error shows a failure
     * toast.
     */
    private void finishWish(String openId) {
        SortedMap<String, String> map = new TreeMap<>();
        map.put("token", StaticConstant.token);
        map.put("wish_id", squareModel.getId() + "");
        if (!TextUtils.isEmpty(openId)) map.put("app_openid", openId);
        ApiModel.getInstance().stopWish(map).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                if (response != null && response.body() != null) {
                    try {
                        JSONObject jsonObject = new JSONObject((String) response.body());
                        if (jsonObject.getInt("code") == 0) {
                            ToastUtil.showShort("终止成功");
                            finish();
                        } else {
                            ToastUtil.showShort(jsonObject.getString("msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ToastUtil.showShort("终止失败");
                    }
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                ToastUtil.showShort("终止失败");
            }
        });
    }

}
