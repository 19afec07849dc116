/*
 * Shows a user's wish-seed page and fills it from the launching Intent: progress, saved total,
 * budget, nickname, head image URL and userId. The Intent data fills the toolbar title, name,
 * avatar, progress bar and a "saved/budget" label. A pre-draw listener then moves that label over
 * the bar's filled end once sizes are known. Six looping cloud and balloon animators are built in
 * initViews; onStop cancels them and onRestart starts them again. onClick either closes the page
 * or opens the user's profile and finishes.
 */
package com.fendetro.zanqian.activities;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fendetro.zanqian.R;
import com.fendetro.zanqian.base.BaseActivity;
import com.fendetro.zanqian.constants.StaticConstant;
import com.fendetro.zanqian.utils.ZQLog;
import com.fendetro.zanqian.utils.glideutil.ImageLoaderUtils;
import com.fendetro.zanqian.views.CircleImageView;

/**
 * 愿望种子的详情页面
 */
public class WishSeedActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout toolbarRoot;
    private TextView tvTitle;
    private ImageView ivClose;
    private FrameLayout flNamePic;
    private TextView tvName;
    private CircleImageView ivHeadImg;
    private ImageView ivCloudLeft;
    private ImageView ivCloudBig;
    private ImageView ivCloudSmall;
    private ImageView ivBalloonLeft;
    private ImageView ivCloudRight;
    private ImageView ivBalloonRight;
    private ProgressBar pbPro;
    private TextView tvPro;
    private ObjectAnimator animator1;
    private ObjectAnimator animator2;
    private ObjectAnimator animator3;
    private ObjectAnimator animator4;
    private ObjectAnimator animator5;
    private ObjectAnimator animator6;
    private int userId;
    private String strHeadImg;
    private double progress;
    /**
     * Becomes true after the first pre-draw pass, so the label margin is computed once even though
     * the listener stays registered and runs before every frame.
     */
    private boolean hasMeasured=false;
    /**
     * Progress as a fraction of the bar width, e.g. progress 45 gives 0.45; the pre-draw listener
     * multiplies it by the measured width.
     */
    private double progressDec;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_wish_seed;
    }

    @Override
    protected void initialized() {
        initViews();
    }

    private void initViews() {
        toolbarRoot = (RelativeLayout) findViewById(R.id.toolBar_root);
        // On API levels above 19 the toolbar is pushed down by the status bar height kept in
        // StaticConstant.
        if (Build.VERSION.SDK_INT > 19) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) toolbarRoot.getLayoutParams();
            layoutParams.topMargin = StaticConstant.mStateBarHeight;
        }
        tvTitle = (TextView) findViewById(R.id.toolbar_title);
        ivClose = (ImageView) findViewById(R.id.toolbar_btn1);
        flNamePic = (FrameLayout) findViewById(R.id.fl_wishSeed_namePic);
        tvName = (TextView) findViewById(R.id.tv_wishSeed_name);
        ivHeadImg = (CircleImageView) findViewById(R.id.iv_wishSeed_head);
        ivCloudLeft = (ImageView) findViewById(R.id.iv_cloud_left);
        ivCloudBig = (ImageView) findViewById(R.id.iv_cloud_big);
        ivCloudSmall = (ImageView) findViewById(R.id.iv_cloud_small);
        ivBalloonLeft = (ImageView) findViewById(R.id.iv_balloon_left);
        ivCloudRight = (ImageView) findViewById(R.id.iv_cloud_right);
        ivBalloonRight = (ImageView) findViewById(R.id.iv_balloon_right);
        pbPro = (ProgressBar) findViewById(R.id.pb_wishseed_pro);
        tvPro = (TextView) findViewById(R.id.tv_wishSeed_progress);

        ivClose.setVisibility(View.VISIBLE);
        ivClose.setImageResource(R.drawable.create_close);

        Intent intent = getIntent();
        // All numeric extras default to -1 when absent. The int cast below truncates, so 45.8
        // shows as 45 on the bar while progressDec keeps 0.458.
        progress = intent.getFloatExtra("progress", -1);
        progressDec = progress*0.01;
        ZQLog.i("progress==>>"+progress);
        pbPro.setProgress((int) progress);
        float total = intent.getFloatExtra("total", -1);
        float budget = intent.getFloatExtra("budget", -1);
        String nickName = intent.getStringExtra("name");
        strHeadImg = intent.getStringExtra("headImg");
        ImageLoaderUtils.displayNetNoDef(mContext, ivHeadImg, strHeadImg);
        ZQLog.i("strHeadImge==>>"+strHeadImg);
        userId = intent.getIntExtra("userId", -1);
        ZQLog.i("WishuserId==>>"+userId);

        tvTitle.setText(nickName + "的心愿种子");
        tvName.setText(nickName);
        String strTotal = total + "元";
        String strBudget = budget + "元";

        // The two thresholds differ: total must exceed 10000, budget may equal it. So total 25000
        // gives "2.5万元", total 10000 stays "10000.0元", and budget 10000 gives "1.0万元".
        if (total > 10000) {
            total /= 10000;
            strTotal = total + "万元";
        }
        if (budget >= 10000) {
            budget /= 10000;
            strBudget = budget + "万元";
        }
        tvPro.setText("存入" + strTotal + "/" + strBudget);

        ivClose.setOnClickListener(this);
        flNamePic.setOnClickListener(this);
        ViewTreeObserver vto = pbPro.getViewTreeObserver();
        // Place the progress label over the bar's current position, kept within the screen
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                if(!hasMeasured){
                    int pbProWidth = pbPro.getMeasuredWidth();
                    ZQLog.i("pbwidth==>>"+pbProWidth);
                    int tvWidth = tvPro.getWidth();
                    ZQLog.i("tvWidth==>>"+tvWidth);
                    // The label centre is the bar's left plus progressDec times its width.
                    // Example: left 20, width 600, progress 50 gives centre 320. With tvWidth 200
                    // that fits, so leftMargin = 320 - 100 = 220. A centre within 100 of either
                    // screen edge pins the label to that edge instead.
                    if(pbPro.getLeft()+progressDec*pbProWidth<=tvWidth*0.5){
                        ((RelativeLayout.LayoutParams)tvPro.getLayoutParams()).leftMargin = 0;
                    }else if(pbPro.getLeft()+progressDec*pbProWidth>tvWidth*0.5&&
                            StaticConstant.mScreenWidth-pbPro.getLeft()-progressDec*pbProWidth>=tvWidth*0.5){
                        ((RelativeLayout.LayoutParams)tvPro.getLayoutParams()).leftMargin = (int)(pbPro.getLeft()+pbProWidth*progressDec-tvWidth*0.5);
                   }
                    else if (StaticConstant.mScreenWidth-pbPro.getLeft()-progressDec*pbProWidth<tvWidth*0.5){
                        ((RelativeLayout.LayoutParams)tvPro.getLayoutParams()).leftMargin = StaticConstant.mScreenWidth-tvWidth;
                    }
                    hasMeasured = true;
                }
                return true;
            }
        });

        // All six animators repeat forever. They only stop through cancel() in onStop, and
        // onRestart starts them again when the page comes back.
        animator1 = ObjectAnimator.ofFloat(ivCloudLeft, "translationX", -50, StaticConstant.mScreenWidth);
        animator1.setDuration(50000);
        animator1.setInterpolator(new AccelerateInterpolator());
        animator1.setRepeatMode(ValueAnimator.RESTART);
        animator1.setRepeatCount(ValueAnimator.INFINITE);
        animator1.start();

        // The start value is whatever getX() reports while initViews runs. Unlike the other
        // clouds, this is not a fixed offset.
        animator2 = ObjectAnimator.ofFloat(ivCloudBig, "translationX", ivCloudBig.getX(), StaticConstant.mScreenWidth);
        animator2.setDuration(60000);
        animator2.setInterpolator(new AccelerateDecelerateInterpolator());
        // REVERSE makes this cloud drift back and forth. The RESTART clouds jump back to their
        // start value after each pass.
        animator2.setRepeatMode(ValueAnimator.REVERSE);
        animator2.setRepeatCount(ValueAnimator.INFINITE);
        animator2.start();

        // Moves the small cloud right to left, from 50 px past the screen width to its own
        // position, over 40 s.
        animator3 = ObjectAnimator.ofFloat(ivCloudSmall, "translationX", StaticConstant.mScreenWidth + 50, 0);
        animator3.setDuration(40000);
        animator3.setInterpolator(new LinearInterpolator());
        animator3.setRepeatMode(ValueAnimator.RESTART);
        animator3.setRepeatCount(ValueAnimator.INFINITE);
        animator3.start();

        // Alpha keyframes make the right cloud pulse twice per 7 s pass. REVERSE then plays the
        // same pulses backwards.
        animator4 = ObjectAnimator.ofFloat(ivCloudRight, "alpha", 1, 0.1f, 1, 0.5f, 1);
        animator4.setDuration(7000);
        animator4.setInterpolator(new AccelerateInterpolator());
        animator4.setRepeatMode(ValueAnimator.REVERSE);
        animator4.setRepeatCount(ValueAnimator.INFINITE);
        animator4.start();

        animator5 = ObjectAnimator.ofFloat(ivBalloonLeft, "rotation", -20, 30);
        animator5.setDuration(10000);
        animator5.setInterpolator(new LinearInterpolator());
        animator5.setRepeatMode(ValueAnimator.REVERSE);
        animator5.setRepeatCount(ValueAnimator.INFINITE);
        animator5.start();

        animator6 = ObjectAnimator.ofFloat(ivBalloonRight, "rotation", -60, 10);
        animator6.setDuration(7000);
        animator6.setInterpolator(new LinearInterpolator());
        animator6.setRepeatMode(ValueAnimator.REVERSE);
        animator6.setRepeatCount(ValueAnimator.INFINITE);
        animator6.start();


    }

    @Override
    protected void onStop() {
        super.onStop();
        // Each animator is created in initViews, so these calls rely on it having run. cancel()
        // leaves every view at its current value until onRestart.
        animator1.cancel();
        animator2.cancel();
        animator3.cancel();
        animator4.cancel();
        animator5.cancel();
        animator6.cancel();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // start() plays each animator again from its first value, not from where onStop left it.
        animator1.start();
        animator2.start();
        animator3.start();
        animator4.start();
        animator5.start();
        animator6.start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toolbar_btn1:
                finish();
                break;
            // Passes the userId from the Intent (-1 if it was missing) and the head image under
            // the key "headImage". finish() then removes this page from the back stack.
            case R.id.fl_wishSeed_namePic:
                Intent intent = new Intent(this, UserInfoActivity.class);
                intent.putExtra("userId", userId);
                intent.putExtra("headImage", strHeadImg);
                startActivity(intent);
                finish();
                break;
        }
    }
}
