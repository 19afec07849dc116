/*
 * Binds a wish detail list in which position 0 is a header built from a SquareModel and every
 * later position is treated as a comment row built from a CommentModel. The type callback passed
 * to the base adapter maps each position to a view type and layout, and convert dispatches to
 * initHead or initItem by that type. initHead stores the bound SquareModel in a field that
 * initItem and the liker-loading path both read, so the header must be bound before comment rows
 * compare recipients or likers are fetched. Actions that need the hosting screen (comment, save,
 * take) go through the optional DoItListener, while the others start activities directly from the
 * context.
 */
package com.fendetro.zanqian.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fendetro.zanqian.MainActivity;
import com.fendetro.zanqian.R;
import com.fendetro.zanqian.activities.RewardActivity;
import com.fendetro.zanqian.activities.SquareDetailInfoActivity;
import com.fendetro.zanqian.activities.UserInfoActivity;
import com.fendetro.zanqian.activities.WishAccountActivity;
import com.fendetro.zanqian.api.SdkHttpResult;
import com.fendetro.zanqian.api.apimodel.ApiModel;
import com.fendetro.zanqian.base.commonadapter.ViewHolderHelper;
import com.fendetro.zanqian.base.commonadapter.baserecyclerview.MultiItemRecycleViewAdapter;
import com.fendetro.zanqian.base.commonadapter.baserecyclerview.MultiItemTypeSupport;
import com.fendetro.zanqian.model.CommentModel;
import com.fendetro.zanqian.model.SquareModel;
import com.fendetro.zanqian.model.UserModel;
import com.fendetro.zanqian.utils.DensityUtil;
import com.fendetro.zanqian.utils.ShareUtils;
import com.fendetro.zanqian.utils.TimeUtil;
import com.fendetro.zanqian.utils.Utlis;
import com.fendetro.zanqian.utils.ZQLog;
import com.fendetro.zanqian.utils.glideutil.ImageLoaderUtils;

import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SquareDetailAdapter extends MultiItemRecycleViewAdapter {
    /**
     * Used to start activities, load images and read resources. Some click handlers cast it to
     * SquareDetailInfoActivity or Activity, so it must be that host screen or those casts throw
     * ClassCastException.
     */
    private Context context;
    private List datas;
    /**
     * Unboxed when the header is bound, so it must be non-null by then.
     */
    private Boolean isMe;

    /**
     * These view type constants double as switch labels in both the type callback and convert, so
     * they must stay distinct.
     */
    private static final int head = 0;
    private static final int item = 1;

    /**
     * Assigned only in initHead. Comment rows and getLikeUser read it, so they depend on the
     * header having been bound first.
     */
    private SquareModel squareModel;

    private DoItListener doItListener;

    public SquareDetailAdapter(Context context, List datas, Boolean isMe) {
        super(context, datas, new MultiItemTypeSupport() {
            @Override
            public int getLayoutId(int itemType) {
                // Any type other than head or item falls through and returns 0 as the layout id.
                int id = 0;
                switch (itemType) {
                    case head:
                        id = R.layout.square_detail_head;
                        break;
                    case item:
                        id = R.layout.square_detail_item;
                        break;
                }
                return id;
            }

            @Override
            public int getItemViewType(int position, Object o) {
                // Only the position decides the type, not the item's class; for example, a list of
                // [wish, c1, c2] gives types 0, 1, 1.
                return position == 0 ? head : item;
            }
        });
        this.context = context;
        this.datas = datas;
        this.isMe = isMe;
    }

    @Override
    public void convert(ViewHolderHelper helper, Object o, int position) {
        // The type is looked up again by position, so dispatch follows the same rule as the
        // callback above.
        int type = getItemViewType(position);
        switch (type) {
            case head:
                initHead(helper, o, position);
                break;
            case item:
                initItem(helper, o, position);
                break;
        }
    }

    private void initHead(ViewHolderHelper helper, Object model, int position) {
        // If the item at position 0 is not a SquareModel, the previously stored model stays and is
        // rebound.
        if (model instanceof SquareModel) {
            squareModel = (SquareModel) model;
        }
        if (squareModel == null) {
            return;
        }
        helper.setText(R.id.st_title, squareModel.getName());
        // The description arrives Base64-encoded and is decoded into text using the platform
        // default charset.
        helper.setText(R.id.st_content, new String(Base64.decode(squareModel.getDesc() + "", Base64.DEFAULT)));
        helper.setText(R.id.st_zanCount, squareModel.getBudget() + "");
        helper.setText(R.id.st_moneycount, squareModel.getDeposit_money() + "");
        helper.setText(R.id.st_commentcount, squareModel.getReward_money() + "");

        ProgressBar mProgressBar = helper.getView(R.id.progress);
        // The progress value is total income divided by budget, as a whole percentage truncated by
        // the int cast; for example, an income of 30 against a budget of 120 gives 25.
        mProgressBar.setProgress((int) (squareModel.getTotal_income().doubleValue()
                / squareModel.getBudget().doubleValue() * 100.0));

        ImageView reward = helper.getView(R.id.st_reward);
        reward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing happens unless Utlis.isExistUser passes. The wish owner, whose id
                // matches the current user, opens the account screen; anyone else opens the reward
                // screen for a result with request code 12, which the host activity receives.
                if(Utlis.isExistUser(context)){
                    if(squareModel.getWish_user_id()==Utlis.getUser(context).getId()){
                        Intent intentAcc = new Intent(context,WishAccountActivity.class);
                        context.startActivity(intentAcc);
                    }else{
                        ((SquareDetailInfoActivity)context).startActivityForResult(new Intent(context, RewardActivity.class),12);
                    }
                }
            }
        });

        helper.getView(R.id.st_comment).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Utlis.isExistUser(context)) {
                    if (doItListener != null) {
                        // A target of 0 with an empty name marks a top-level comment rather than a
                        // reply, matching initItem, which shows to_wish_user 0 as a plain comment.
                        doItListener.comment(0, "");
                    }
                }
            }
        });

        helper.getView(R.id.st_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(Utlis.isExistUser(context)){
                    // The share link is built from the wish id, the message from the author's
                    // nickname, and the title from the wish name.
                    ShareUtils.share((Activity) context, "http://m.wishsquare.example/wish/detail?id=" + squareModel.getId(), squareModel.getNickname() + "发表了心愿,快来支持他吧", squareModel.getName());
                }
            }
        });
        final ImageView gozanIv = helper.getView(R.id.go_zanqian);
        gozanIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utlis.isExistUser(context)) {
                    // Opens the main screen with extra "type" set to 101; MainActivity decides
                    // what that value selects.
                    context.startActivity(new Intent(context, MainActivity.class).putExtra("type", 101));
                }
            }
        });

        LinearLayout ismeLine = helper.getView(R.id.me_line);
        ImageView save = helper.getView(R.id.re_take);
        // The owner sees the me_line controls instead of go_zanqian, and within them re_take is
        // hidden while the state is 1.
        if (isMe) {
            if (squareModel.getState() == 1) {
                save.setVisibility(View.GONE);
            } else {
                save.setVisibility(View.VISIBLE);
            }
            ismeLine.setVisibility(View.VISIBLE);
            gozanIv.setVisibility(View.GONE);

        } else {
            ismeLine.setVisibility(View.GONE);
            gozanIv.setVisibility(View.VISIBLE);
        }
        // Unlike the other header actions, re_take and wi_stop do not check for a logged-in user
        // before calling the listener.
        helper.getView(R.id.re_take).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (doItListener != null) {
                    doItListener.save();
                }
            }
        });
        helper.getView(R.id.wi_stop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (doItListener != null) {
                    doItListener.take();
                }
            }
        });

    }

    private void initItem(ViewHolderHelper helper, final Object model, int position) {
        CommentModel commentModel = null;
        if (model instanceof CommentModel) {
            commentModel = (CommentModel) model;
        }
        if (commentModel == null) {
            return;
        }


        ImageView userIv = helper.getView(R.id.st_userIv);
        // Tapping the avatar opens UserInfoActivity for the commenter's id.
        ImageLoaderUtils.displayNetCircle(context, userIv, commentModel.getFrom_headimgurl());
        userIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent userIntent = new Intent(context, UserInfoActivity.class);
                // The handler casts the final model parameter because commentModel is assigned
                // twice and so cannot be captured by the anonymous class.
                userIntent.putExtra("userId", ((CommentModel) model).getFrom_wish_user());
                context.startActivity(userIntent);
            }
        });
        helper.setText(R.id.st_userName, commentModel.getFrom_nickname());
        helper.setText(R.id.st_time, TimeUtil.countTime(commentModel.getCreate_time()));
        helper.getView(R.id.st_reply).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Utlis.isExistUser(context)) {
                    if (doItListener != null) {
                        doItListener.comment(((CommentModel) model).getFrom_wish_user(), ((CommentModel) model).getFrom_nickname());
                    }
                }
            }
        });
        LinearLayout rewardLine = helper.getView(R.id.st_reward_line);
        TextView moneyText = helper.getView(R.id.st_rewardMoney);
        // The money string hides the reward line when it is empty or parses to zero. Any other
        // value is shown through float formatting, so "5" displays as "5.0元".
        if (TextUtils.isEmpty(commentModel.getMoney())) {
            rewardLine.setVisibility(View.GONE);
        } else {
            float money = Float.parseFloat(commentModel.getMoney());
            if (money == 0) {
                rewardLine.setVisibility(View.GONE);
            } else {
                rewardLine.setVisibility(View.VISIBLE);
                moneyText.setText(money + "元");
            }
        }

        TextView commTxt = helper.getView(R.id.st_comment_content);
        TextView replyTxt = helper.getView(R.id.st_reply_content);
        String msg = commentModel.getMsg();
        ZQLog.i("msg--" + msg);
        // A comment with no recipient (0), or one addressed to the wish owner, shows as plain
        // text. Any other comment shows as a reply with the recipient's name highlighted; this
        // test uses the squareModel stored by initHead.
        if (commentModel.getTo_wish_user() == 0 || commentModel.getTo_wish_user() == squareModel.getWish_user_id()) {
            commTxt.setVisibility(View.VISIBLE);
            replyTxt.setVisibility(View.GONE);
            commTxt.setText(msg);
        } else {
            //回复别人
            commTxt.setVisibility(View.GONE);
            replyTxt.setVisibility(View.VISIBLE);

            // The text is laid out as a two-character prefix, then the recipient's nickname, a
            // full-width colon, a newline and the message.
            String replyc = "回复" + commentModel.getTo_nickname() + "：\n" + msg;
            String toUsername = commentModel.getTo_nickname();
            // A null nickname is replaced with an empty string so the span length below can be
            // computed.
            if (toUsername == null) {
                toUsername = "";
            }

            SpannableString spannableString = new SpannableString(replyc);
            // The span starts after the two-character prefix and covers only the nickname; for
            // example, the name "Amy" colors indices 2 to 4.
            spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.colorPrimary)), 2, 2 + toUsername.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            replyTxt.setText(spannableString);
        }

    }

    /**
     * 获取点赞的用户
     */
    private void getLikeUser(final LinearLayout supUserLine, final RelativeLayout supRel) {

        // The request asks for likers of this wish with begin set to 1 and size set to 10.
        SortedMap<String, String> map = new TreeMap<>();
        map.put("wish_id", squareModel.getId() + "");
        map.put("begin", "1");
        map.put("size", "10");
        ApiModel.getInstance().supUserList(map).enqueue(new Callback<SdkHttpResult<List<UserModel>>>() {
            @Override
            public void onResponse(Call<SdkHttpResult<List<UserModel>>> call, Response<SdkHttpResult<List<UserModel>>> response) {

                // A missing response or body ends the call without touching the views.
                if(response==null||response.body()==null){
                    return;
                }
                SdkHttpResult<List<UserModel>> result = response.body();
                if (result != null) {
                    List<UserModel> zqUsers = result.getData();
                    // The data may be null; initSupUser returns early on a null or empty list.
                    initSupUser(zqUsers, supUserLine, supRel);

                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
            }
        });
    }

    private void initSupUser(List<UserModel> zqUsers, LinearLayout supUserLine, RelativeLayout supRel) {
        // With no likers, supRel keeps whatever visibility it already had.
        if (zqUsers == null || zqUsers.size() == 0) {
            return;
        }
        supRel.setVisibility(View.VISIBLE);
        // Old avatars are cleared so that repeated loads do not stack duplicates.
        supUserLine.removeAllViews();
        for (int i = 0; i < zqUsers.size(); i++) {
            UserModel zqUser = zqUsers.get(i);
            ImageView imageView = new ImageView(context);
            imageView.setFocusable(false);
            ImageLoaderUtils.displayNetCircle(context, imageView, zqUser.getHeadimgurl());
            // Each avatar is a 30dp square, and every avatar after the first gets a -10dp left
            // margin so they overlap; three avatars span 30 + 20 + 20 = 70dp.
            LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(DensityUtil.dip2px(context, 30),
                    DensityUtil.dip2px(context, 30));
            if (i != 0) {
                ll.leftMargin = DensityUtil.dip2px(context, -10);
            }
            supUserLine.addView(imageView, ll);
        }

    }

    /**
     * The listener is optional, and every call site in this adapter checks it for null first.
     */
    public void setDoItListener(DoItListener doItListener) {
        this.doItListener = doItListener;
    }

    /**
     * Callbacks to the host screen. comment receives the target user id and nickname, or 0 and an
     * empty string for a top-level comment.
     */
    public interface DoItListener {
        void zanUp();

        void save();

        void take();

        void unZan();

        void comment(int toUserId, String toUsername);
    }

}
