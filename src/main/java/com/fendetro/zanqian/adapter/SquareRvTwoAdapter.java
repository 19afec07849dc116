/*
 * Binds each SquareModel wish to a compact card: a rounded banner, an avatar, the title, the
 * Base64-decoded description and bare counts for supports, rewards and comments. Tapping the card
 * puts the item in StaticConstant.staticSquareModel and opens SquareDetailInfoActivity, with a
 * shared-element transition from the picture on Lollipop and later. The money area sends the owner
 * to WishAccountActivity and anyone else to RewardActivity. Like taps go out through
 * DoItTwoListener, and the comment area only shows a toast.
 */
package com.fendetro.zanqian.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.util.Pair;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.fendetro.zanqian.R;
import com.fendetro.zanqian.activities.RewardActivity;
import com.fendetro.zanqian.activities.SquareDetailInfoActivity;
import com.fendetro.zanqian.activities.WishAccountActivity;
import com.fendetro.zanqian.base.commonadapter.ViewHolderHelper;
import com.fendetro.zanqian.base.commonadapter.baserecyclerview.CommonRecycleViewAdapter;
import com.fendetro.zanqian.constants.StaticConstant;
import com.fendetro.zanqian.model.SquareModel;
import com.fendetro.zanqian.utils.ToastUtil;
import com.fendetro.zanqian.utils.Utlis;
import com.fendetro.zanqian.utils.ZQLog;
import com.fendetro.zanqian.views.BubbleView;

import java.util.List;

public class SquareRvTwoAdapter extends CommonRecycleViewAdapter<SquareModel> {


    /**
     * Also cast to Activity for the card transition, so it must be an Activity context.
     */
    private Context context;

    public SquareRvTwoAdapter(Context context, int layoutId, List<SquareModel> datas) {
        super(context, layoutId, datas);
        this.context = context;
    }

    @Override
    public void convert(ViewHolderHelper helper, final SquareModel squareModel, final int position) {

        LinearLayout layout = helper.getView(R.id.ll_rv_squareTwo);
        RelativeLayout rlComment = helper.getView(R.id.rl_rv_squareTwo_comment);
        final ImageView ivPic = helper.getView(R.id.iv_rv_squareTwo_pic);
        helper.setLowImageRoundUrl(R.id.iv_rv_squareTwo_pic, "" + squareModel.getBanner_img());
        helper.setImageUrlNodef(R.id.iv_rv_squareTwo_icon, "" + squareModel.getHeadimgurl());
        final ImageView ivZan = helper.getView(R.id.iv_rv_squareTwo_zan);
        ZQLog.i("ID11==>>" + squareModel.getId());
        ZQLog.i("Issupport==>>" + squareModel.getIssupport());
        // Any non-zero issupport marks the like button as selected.
        ivZan.setSelected(squareModel.getIssupport() != 0);
        helper.setText(R.id.tv_rv_squareTwo_name, "" + squareModel.getNickname());
        helper.setText(R.id.tv_rv_squareTwo_wishTitle, "" + squareModel.getName());
        // Decoded with Base64.DEFAULT into a String using the platform default charset; "" turns a
        // null description into the text "null" before decoding.
        helper.setText(R.id.tv_rv_squareTwo_wishDetail, new String(Base64.decode("" + squareModel.getDesc(), Base64.DEFAULT)));
        helper.setText(R.id.tv_rv_squareTwo_zanCount, "" + squareModel.getSupport_num());
        helper.setText(R.id.tv_rv_squareTwo_money, "" + squareModel.getReward_money());
        helper.setText(R.id.tv_rv_squareTwo_comment, "" + squareModel.getComment_num());
        // Uses zero bottom padding and a 40 origin offset; the other values match the full card's
        // heart bubbles.
        final BubbleView bubbleView = helper.getView(R.id.bbv_rv_squareTwo_heart);
        bubbleView.setDefaultDrawableList();
        bubbleView.setRiseDuration(1500);
        bubbleView.setAnimationDelay(100);
        bubbleView.setBottomPadding(0);
        bubbleView.setOriginsOffset(40);
        bubbleView.setScaleAnimation(2.0f, 2.0f);
        bubbleView.setMinHeartNum(15);
        bubbleView.setAlpha(0.7f);
        // zanUpT fires only when issupport is 0; the heart animation plays on every tap by a user
        // that passes Utlis.isExistUser.
        ivZan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ZQLog.i("ID22==>>" + squareModel.getId());
                if (Utlis.isExistUser(context)) {

                    if (squareModel.getIssupport() == 0) {
                        if (doItTwoListener != null) {
                            doItTwoListener.zanUpT(squareModel);
                        }
                    }

                    ZQLog.i("ID33==>>" + squareModel.getId()+"sss");
                    bubbleView.startAnimation(bubbleView.getWidth(), bubbleView.getHeight());
                    ZQLog.i("ID44==>>" + squareModel.getId()+"sss");
                }
            }
        });

        // The static field is set before launching because the detail screen receives no extras.
        // The pair ties ivPic to the transition name "myPic", and the animation runs only if the
        // target view carries the same name.
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StaticConstant.staticSquareModel = squareModel;
                Intent intent = new Intent(context, SquareDetailInfoActivity.class);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    String transitionName = "myPic";
                    ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(((Activity) context), Pair.<View, String>create(ivPic, transitionName));
                    context.startActivity(intent, options.toBundle());
                } else context.startActivity(intent);

            }
        });


        helper.getView(R.id.rl_rv_squareTwo_money).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // The owner test compares the wish's user id with the current user's id from
                // Utlis.getUser.
                if (Utlis.isExistUser(context)) {
                    StaticConstant.staticSquareModel = squareModel;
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
        rlComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only users passing Utlis.isExistUser get the toast; nothing is opened.
                if (Utlis.isExistUser(context)) {
                    ToastUtil.showShort("暂未开通，敬请期待");

                }
            }
        });
    }

    /**
     * May stay null; the like handler checks before calling.
     */
    private DoItTwoListener doItTwoListener;


    public void setDoItTwoListener(DoItTwoListener doItTwoListener) {
        this.doItTwoListener = doItTwoListener;
    }

    public interface DoItTwoListener {

        void zanUpT(SquareModel squareModel);

        void unZanT(SquareModel squareModel);
    }
}
