/*
 * Binds each SquareModel wish to a full card and wires its buttons. The card shows the avatar,
 * relative time, banner, title, Base64-decoded description, money totals and counters. Several
 * targets (user info, reward, account and detail screens) read the item from
 * StaticConstant.staticSquareModel, so each handler sets that field before startActivity. Follow
 * and unfollow post a token-plus-target map through ApiModel. On success they rewrite the follow
 * flag of every listed wish by that user, then redraw the whole list. Like taps and share-finish
 * events leave the adapter through listeners installed with setDoItListener and setDoFinish.
 */
package com.fendetro.zanqian.adapter;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Base64;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ImageView;

import com.fendetro.zanqian.R;
import com.fendetro.zanqian.activities.PicActivity;
import com.fendetro.zanqian.activities.RewardActivity;
import com.fendetro.zanqian.activities.SquareDetailInfoActivity;
import com.fendetro.zanqian.activities.UserInfoActivity;
import com.fendetro.zanqian.activities.WishAccountActivity;
import com.fendetro.zanqian.activities.WishSeedActivity;
import com.fendetro.zanqian.api.SdkHttpResult;
import com.fendetro.zanqian.api.apimodel.ApiModel;
import com.fendetro.zanqian.base.commonadapter.ViewHolderHelper;
import com.fendetro.zanqian.base.commonadapter.baserecyclerview.CommonRecycleViewAdapter;
import com.fendetro.zanqian.constants.StaticConstant;
import com.fendetro.zanqian.model.SquareModel;
import com.fendetro.zanqian.utils.ShareUtils;
import com.fendetro.zanqian.utils.TimeUtil;
import com.fendetro.zanqian.utils.ToastUtil;
import com.fendetro.zanqian.utils.Utlis;
import com.fendetro.zanqian.utils.ZQLog;
import com.fendetro.zanqian.views.BubbleView;

import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SquareRvOneAdapter extends CommonRecycleViewAdapter<SquareModel> {

    /**
     * Created once per adapter and handed with the position to setText1 on every bind, so whatever
     * it records per position lasts as long as the adapter does.
     */
    private SparseBooleanArray array;

    /**
     * Same list the base adapter displays; the follow callbacks change its items in place and then
     * call notifyDataSetChanged.
     */
    private List<SquareModel> mDatas;
    private Context context;
    /**
     * When false, the follow button is hidden on every item; when true, it is hidden only on the
     * current user's own wishes.
     */
    private boolean hasFollow;
    /**
     * Selects the share path: true uses shareDelete with a finish callback, false uses the plain
     * share.
     */
    private boolean isMe=false;

    /**
     * Four-argument form leaves isMe false, so sharing always takes the plain path.
     */
    public SquareRvOneAdapter(Context context, int layoutId, List<SquareModel> datas,boolean hasFollow) {
        super(context, layoutId, datas);
        this.context = context;
        this.mDatas = datas;
        this.hasFollow = hasFollow;
        array = new SparseBooleanArray();
        ZQLog.i("size11----" + datas.size());
    }

    public SquareRvOneAdapter(Context context, int layoutId, List<SquareModel> datas, boolean hasFollow, boolean isMe) {
        super(context, layoutId, datas);
        this.context = context;
        this.mDatas = datas;
        this.hasFollow = hasFollow;
        this.isMe = isMe;
        array = new SparseBooleanArray();
        ZQLog.i("size11----" + datas.size());

    }

    /**
     * Runs on every bind of a recycled holder, so each view state and click listener is set again
     * here rather than once per holder.
     */
    @Override
    public void convert(final ViewHolderHelper helper, final SquareModel squareModel, final int position) {
        ZQLog.i("time11----" + squareModel.getCreate_time());
        ZQLog.i("time22----" + TimeUtil.countTime(squareModel.getCreate_time()));

        final ImageView ivFollow = helper.getView(R.id.iv_rv_squareOne_follow);
        final ImageView ivZan = helper.getView(R.id.iv_rv_squareOne_zan);

        if (!hasFollow) {
            ivFollow.setVisibility(View.GONE);
        } else {
            // The null check comes first and short-circuits, so with no logged-in user the button
            // shows without getUser(...).getId() being reached; it is hidden only when the wish's
            // user id equals the current user's.
            if (Utlis.getUser(context) == null || squareModel.getWish_user_id() != Utlis.getUser(context).getId())
                ivFollow.setVisibility(View.VISIBLE);
            else ivFollow.setVisibility(View.GONE);
        }

        ZQLog.i("Isfollow11---->>" + squareModel.getNickname() + squareModel.getIsfollow());
        // Both flags are ints; any non-zero value counts as followed or supported.
        ivFollow.setSelected(squareModel.getIsfollow() != 0);
        ivZan.setSelected(squareModel.getIssupport() != 0);

        // Prefixing "" makes a null field render as the text "null" instead of throwing. The
        // description is decoded with Base64.DEFAULT and turned into a String using the platform
        // default charset. The page label always starts at 1 of getBannerSize().
        helper.setImageCircleUrl(R.id.iv_rv_squareOne_icon, "" + squareModel.getHeadimgurl())//
                .setText(R.id.tv_rv_squareOne_time, TimeUtil.countTime(squareModel.getCreate_time()))//
                .setLowQuUrl(R.id.iv_rv_squareOne_pic, "" + squareModel.getBanner_img())//
                .setText(R.id.tv_rv_squareOne_name, "" + squareModel.getNickname())//
                .setText(R.id.tv_rv_squareOne_wishTitle, "" + squareModel.getName())//
                .setText1(R.id.tv_rv_squareOne_wishDetail, new String(Base64.decode("" + squareModel.getDesc(), Base64.DEFAULT)), array, position)//
                .setText(R.id.tv_rv_squareOne_curMoney, squareModel.getTotal_income() + "元/")//
                .setText(R.id.tv_rv_squareOne_totalMoney, squareModel.getBudget() + "元")//
                .setText(R.id.tv_rv_squareOne_zanCount, squareModel.getSupport_num() + "个加油")//
                .setText(R.id.tv_rv_squareOne_money, squareModel.getReward_money() + "元打赏")//
                .setText(R.id.tv_rv_squareOne_comment, squareModel.getComment_num() + "个评论")//
                .setText(R.id.tv_rv_squareOne_page,"1 / "+squareModel.getBannerSize());//
        // The bubble view is configured on every bind, so a recycled holder always gets these
        // animation values.
        final BubbleView bubbleView = helper.getView(R.id.bbv_rv_squareOne_heart);
        bubbleView.setDefaultDrawableList();
        bubbleView.setRiseDuration(1500);
        bubbleView.setAnimationDelay(100);
        bubbleView.setBottomPadding(30);
        bubbleView.setOriginsOffset(50);
        bubbleView.setScaleAnimation(2.0f, 2.0f);
        bubbleView.setMinHeartNum(15);
        bubbleView.setAlpha(0.7f);
        // zanUp is forwarded only when the item is not yet supported; the heart animation plays on
        // every tap that passes Utlis.isExistUser, including repeat taps.
        ivZan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (Utlis.isExistUser(context)) {

                    if (squareModel.getIssupport() == 0) {
                        if (doItListener != null) {
                            doItListener.zanUp(squareModel);
                        }
                    }
                    bubbleView.startAnimation(bubbleView.getWidth(), bubbleView.getHeight());

                }
            }
        });

        helper.getView(R.id.iv_rv_squareOne_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, UserInfoActivity.class);
                intent.putExtra("userId", squareModel.getWish_user_id());
                // UserInfoActivity gets the user id as an extra and the whole item through the
                // static field.
                StaticConstant.staticSquareModel = squareModel;
                context.startActivity(intent);

            }
        });
        ivFollow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (Utlis.isExistUser(context)) {

                    // Branches on the current flag, which changes only after the server confirms.
                    // Tapping again before the response comes back sends the same request a second
                    // time.
                    if (squareModel.getIsfollow() == 0) {
                        // 加关注
                        followWish(squareModel, position);
                    } else {
                        unFollowWish(squareModel, position);
                    }
                }
            }
        });
        helper.getView(R.id.tv_rv_squareOne_wish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(context, WishSeedActivity.class);
                ZQLog.i("progress==>>" + squareModel.getProgress());
                // floatValue() is called directly, so progress, total_income and budget must be
                // non-null or the tap throws.
                intent.putExtra("progress", squareModel.getProgress().floatValue());
                intent.putExtra("total", squareModel.getTotal_income().floatValue());
                intent.putExtra("budget", squareModel.getBudget().floatValue());
                intent.putExtra("name", squareModel.getNickname());
                intent.putExtra("headImg", squareModel.getHeadimgurl());
                intent.putExtra("userId", squareModel.getWish_user_id());
                context.startActivity(intent);
            }
        });
        helper.getView(R.id.iv_rv_squareOne_reward).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (Utlis.isExistUser(context)) {

                    StaticConstant.staticSquareModel = squareModel;
                    // The wish owner is sent to WishAccountActivity and everyone else to
                    // RewardActivity. Both read the item from the static field set just above.
                    if (squareModel.getWish_user_id() == Utlis.getUser(context).getId()) {
                        Intent inten = new Intent(context, WishAccountActivity.class);
                        context.startActivity(inten);
                    } else {
                        Intent intent = new Intent(context, RewardActivity.class);
                        context.startActivity(intent);
                    }


                }
            }
        });
        helper.getView(R.id.iv_rv_squareOne_comment).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (Utlis.isExistUser(context)) {
                    StaticConstant.staticSquareModel = squareModel;
                    // The "from" extra set to "reply" tells SquareDetailInfoActivity how it was
                    // opened.
                    Intent intent = new Intent(context, SquareDetailInfoActivity.class).putExtra("from", "reply");
                    context.startActivity(intent);
                }
            }
        });
        helper.getView(R.id.iv_rv_squareOne_pic).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(context, PicActivity.class);
                // The item goes as an extra here, so SquareModel must be storable in an Intent. On
                // Lollipop and later the scene transition casts mContext to Activity.
                intent.putExtra("squareModel", squareModel);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    context.startActivity(intent, ActivityOptions.makeSceneTransitionAnimation((Activity)mContext).toBundle());
                else context.startActivity(intent);
            }
        });
        helper.getView(R.id.iv_rv_squareOne_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (Utlis.isExistUser(context)) {
                    // Both branches cast context to Activity, so the adapter must be built with an
                    // Activity context. The finish callback reports the position captured at bind
                    // time, which can be stale if the list shifted since.
                    if (isMe) {
                        ShareUtils shareUtils=new ShareUtils();
                        shareUtils.setFinishListener(new ShareUtils.ShareFinishWishInterface() {
                            @Override
                            public void finish() {
                               if (finishWishListener!=null){
                                   finishWishListener.finish(position);
                               }
                            }
                        });
                        shareUtils.shareDelete((Activity) context, "http://m.wishshare.example/wish_app/wish/detail?id=" + squareModel.getId(), squareModel.getNickname() + "发表了心愿,快来支持他吧", squareModel.getName());

                    }else {
                        ShareUtils.share((Activity) context, "http://m.wishshare.example/wish_app/wish/detail?id=" + squareModel.getId(), squareModel.getNickname() + "发表了心愿,快来支持他吧", squareModel.getName());
                    }
                }
            }
        });
    }

    /**
     * 加关注
     *
     * @param squareModel
     */
    private void followWish(final SquareModel squareModel, final int position) {
        // The TreeMap keeps keys sorted. The map is rebuilt on each call and overwrites the shared
        // field. A null body, as with an error status, goes to onFailure with the HTTP code; code
        // 0 means success; any other code shows the server message as a toast.
        sortedMap = new TreeMap<>();
        sortedMap.put("token", StaticConstant.token);
        sortedMap.put("to_wish_user_id", "" + squareModel.getWish_user_id());
        ZQLog.i("wishId--->>" + squareModel.getWish_user_id());
        ApiModel.getInstance().followWish(sortedMap).enqueue(new Callback<SdkHttpResult<String>>() {
            @Override
            public void onResponse(Call<SdkHttpResult<String>> call, Response<SdkHttpResult<String>> response) {

                ZQLog.i("body--->>" + String.valueOf(response.body()));
                SdkHttpResult result = response.body();
                if (result == null) {
                    onFailure(call, new Throwable("HTTP " + response.code()));
                    return;
                }
                if (result.getCode() == 0) {
                    // Every wish by the followed user is updated, not just the tapped one.
                    // Example: with three wishes of which two belong to user 7, following user 7
                    // sets isfollow to 1 on both.
                    for (int i = 0; i < mDatas.size(); i++) {

                        if (squareModel.getWish_user_id() == mDatas.get(i).getWish_user_id()) {
                            mDatas.get(i).setIsfollow(1);
                        }

                    }
                    ZQLog.i("myPosition11==>>" + position);
                    // A full redraw is used because several positions may have changed; position
                    // is only logged.
                    notifyDataSetChanged();
                } else {
                    ToastUtil.showShort("" + result.getMsg());
                }

            }

            @Override
            public void onFailure(Call call, Throwable t) {
                // Failure is only logged, so the button keeps its old state.
                ZQLog.i("fail---" + t);
            }
        });

    }

    /**
     * 取消关注
     *
     * @param squareModel
     */
    private void unFollowWish(final SquareModel squareModel, final int position) {
        // Mirror of followWish: same request map and result handling, but success sets isfollow to
        // 0 on every wish by that user.
        sortedMap = new TreeMap<>();
        sortedMap.put("token", StaticConstant.token);
        sortedMap.put("to_wish_user_id", "" + squareModel.getWish_user_id());
        ApiModel.getInstance().unFollowWish(sortedMap).enqueue(new Callback<SdkHttpResult<String>>() {
            @Override
            public void onResponse(Call<SdkHttpResult<String>> call, Response<SdkHttpResult<String>> response) {
                SdkHttpResult result = response.body();
                if (result == null) {
                    onFailure(call, new Throwable("HTTP " + response.code()));
                    return;
                }
                if (result.getCode() == 0) {
                    for (int i = 0; i < mDatas.size(); i++) {

                        if (squareModel.getWish_user_id() == mDatas.get(i).getWish_user_id()) {
                            mDatas.get(i).setIsfollow(0);
                        }

                    }
                    ZQLog.i("myPosition11==>>" + position);
                    notifyDataSetChanged();
                } else {
                    ToastUtil.showShort("" + result.getMsg());
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                ZQLog.i("fail---" + t);
            }
        });

    }

    /**
     * Holds the request map of the most recent follow or unfollow call; each call replaces it
     * before enqueueing.
     */
    private SortedMap<String, String> sortedMap;
    /**
     * May stay null; convert checks before calling, so likes are then simply not forwarded.
     */
    private DoItListener doItListener;
    private FinishWishListener finishWishListener;

    public void setDoItListener(DoItListener doItListener) {
        this.doItListener = doItListener;
    }
    /**
     * The listener receives the bound position when shareDelete reports finish; with none set, the
     * event is dropped.
     */
    public void setDoFinish(FinishWishListener finishWishListener){
        this.finishWishListener=finishWishListener;
    }

    /**
     * convert calls zanUp only for items whose issupport is 0.
     */
    public interface DoItListener {

        void zanUp(SquareModel squareModel);

        void unZan(SquareModel squareModel);
    }
    public interface FinishWishListener{
        void finish(int position);
    }
}
