/*
 * Hosts the four bottom-tab screens in one container and switches between them by hiding and
 * showing fragments instead of rebuilding them. initialized() creates the tint manager, wires the
 * tab icons, adds the square fragment first and registers a receiver. Every later switch goes
 * through addFragment, which needs the currentFragment set by that first add. Broadcasts with
 * action main_action carry a code that tells an existing fragment to refresh. The back key steps
 * back through the market page's web history before falling back to a double-press exit.
 */
package com.fendetro.zanqian;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fendetro.zanqian.base.BaseActivity;
import com.fendetro.zanqian.constants.StaticConstant;
import com.fendetro.zanqian.fragments.CreateWishFragment;
import com.fendetro.zanqian.fragments.MarketFragment;
import com.fendetro.zanqian.fragments.SquareFragment;
import com.fendetro.zanqian.fragments.UserInfoFragment;
import com.fendetro.zanqian.utils.SPUtil;
import com.fendetro.zanqian.utils.SystemBarTintManager;
import com.fendetro.zanqian.utils.ToastUtil;
import com.fendetro.zanqian.utils.Utlis;
import com.fendetro.zanqian.utils.ZQLog;

/**
 * 整个应用的主界面 主要功能:创建底部导航栏、在底部导航栏上加载fragment、接收广播等功能
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

    /**
     * 底部导航栏
     */
    private ImageView mainBiu, mainSquare, mainMe, mainMar;

    /**
     * fragment管理工具
     */
    private FragmentManager frManager;

    /**
     * Reassigned by each addFragment call, because a committed transaction cannot be reused.
     */
    private FragmentTransaction frTransaction;

    /**
     * 点击退出,要使用的 获取点击时间，如果连续点击时间<1500，那么退出应用
     */
    private long lastTime = 0;

    /**
     * 导航栏中的fragment
     */
    private SquareFragment squareFragment;

    /**
     * Created on the first visit to the me tab and reset to null by addFragment when leaving that
     * tab without a token, so the next visit gets a new instance.
     */
    private UserInfoFragment userInfoFragment;

    /**
     * Created lazily by the biu tab or goCreateWish, and set back to null by gotoMainSquare.
     */
    private CreateWishFragment createWishFragment;

    /**
     * Null until the market tab is first clicked; until then onKeyDown skips web history.
     */
    private MarketFragment marketFragment;

    /**
     * 当前使用的fragment
     */
    private Fragment currentFragment;

    /**
     * Bottom bar container, which goCreateWish hides with GONE.
     */
    private LinearLayout bot_navigation;

    public SystemBarTintManager tintManager;

    /**
     * Action the receiver listens for; senders pick the reaction with an int extra named code.
     */
    public static final String main_action = "com.zanqian.main";

    /**
     * 实现back键返回目标结果
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Stays true for the back key in every branch so the key counts as handled; other keys go
        // to the superclass.
        boolean result = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {// 如果时返回键
            // 如果当前显示webView，并且可以返回web历史
            if (marketFragment != null && marketFragment.canGoBack() && currentFragment instanceof MarketFragment) {
                // Web history wins, but only while the market tab is the one showing.
                marketFragment.goBack();
            } else { // 否则 按下两次返回

                // 设置 直接返回 不需要确定
                if (getIntent().getIntExtra("type", 0) == 101) {
                    // A launch with type 101, which initialized() also sends straight to the
                    // create-wish screen, closes on the first back press.
                    finish();
                } else { // 其他情况 实现 点击两次 返回键 退出应用
                    // Two presses within 1500 ms exit. With lastTime 0, a press at 10000 ms
                    // differs by 10000, so it shows the toast and stores 10000; a press at 11000
                    // differs by 1000 and finishes. A gap of exactly 1500 also finishes.
                    long thisTime = System.currentTimeMillis();
                    if (thisTime - lastTime > 1500) {
                        ToastUtil.showLong("再按一次退出");
                    } else {
                        finish();
                    }
                    // Stored on every press, so a third press after a long pause only shows the
                    // toast again.
                    lastTime = thisTime;
                }
            }
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    /**
     * 配置主内容布局
     */
    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    /**
     * 其他一些初始化
     */
    @Override
    protected void initialized() {

        // Created before initViews because the tab handlers may set its color.
        tintManager = new SystemBarTintManager(this);

        initViews();

        // Opens the create-wish screen at once, behind the same user check as the tab.
        if (getIntent().getIntExtra("type", 0) == 101) {
            goCreateWish();
        }
    }


    /**
     * 初始化一些布局
     */
    private void initViews() {
        ZQLog.i(squareFragment + "");
        bot_navigation = (LinearLayout) findViewById(R.id.bot_navigation);
        mainSquare = (ImageView) findViewById(R.id.main_square);
        mainMe = (ImageView) findViewById(R.id.main_me);
        mainBiu = (ImageView) findViewById(R.id.main_biu);
        mainMar = (ImageView) findViewById(R.id.main_market);

        mainSquare.setOnClickListener(this);
        mainMe.setOnClickListener(this);
        mainBiu.setOnClickListener(this);
        mainMar.setOnClickListener(this);

        initMainFr();
        initReceiver();
    }

    /**
     * 初始化导航栏里的fragment
     */
    private void initMainFr() {
        // 设置第一个按钮选中
        mainSquare.setSelected(true);
        squareFragment = new SquareFragment();

        frManager = getSupportFragmentManager();
        frTransaction = frManager.beginTransaction();

        // The square fragment becomes currentFragment here, and addFragment needs that to be
        // non-null before it can hide it.
        frTransaction.add(R.id.main_content, squareFragment, "").commit();

        currentFragment = squareFragment;
    }


    /**
     * 底部导航栏的点击事件
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.main_square:
                mainSquare.setSelected(true);
                mainMe.setSelected(false);
                mainMar.setSelected(false);
                mainBiu.setSelected(false);

                addFragment(squareFragment);
                break;
            case R.id.main_biu:
                // When Utlis.isExistUser returns false nothing changes, not even the selected
                // icon.
                if (Utlis.isExistUser(this)) {
                    if (createWishFragment != null && createWishFragment.verticalViewPager != null) {
                        // Page 0 of the wish pager gets a transparent status bar and any other
                        // page the primary color; this is skipped on the first visit while the
                        // fragment or its pager is still null.
                        if (createWishFragment.verticalViewPager.getCurrentItem() == 0) {
                            tintManager.setTintColor(Color.TRANSPARENT);
                        } else {
                            tintManager.setTintColor(getResources().getColor(R.color.colorPrimary));
                        }
                    }

                    mainBiu.setSelected(true);
                    mainSquare.setSelected(false);
                    mainMe.setSelected(false);
                    mainMar.setSelected(false);

                    if (createWishFragment == null) {
                        createWishFragment = new CreateWishFragment();
                    }

                    addFragment(createWishFragment);
                }
                break;
            case R.id.main_market:

                mainMar.setSelected(true);
                mainSquare.setSelected(false);
                mainMe.setSelected(false);
                mainBiu.setSelected(false);
                if (marketFragment == null) {
                    marketFragment = new MarketFragment();
                }
                addFragment(marketFragment);
                break;
            case R.id.main_me:
                tintManager.setTintColor(Color.TRANSPARENT);
                mainSquare.setSelected(false);
                mainMe.setSelected(true);
                mainMar.setSelected(false);
                mainBiu.setSelected(false);
                if (userInfoFragment == null) {
                    userInfoFragment = new UserInfoFragment();
                }
                addFragment(userInfoFragment);
                break;
            default:
                break;
        }
    }


    /**
     * 加载fragment到对应fragment容器中
     */
    private void addFragment(Fragment fr) {
        frTransaction = frManager.beginTransaction();
        // Clicking the tab that is already shown does nothing; the transaction just begun is never
        // committed.
        if (fr != currentFragment) {
            // With no login token, leaving the user tab removes its fragment and drops the
            // reference; any other outgoing fragment is only hidden and keeps its state.
            if (TextUtils.isEmpty(StaticConstant.token) && currentFragment instanceof UserInfoFragment) {
                frTransaction.remove(currentFragment);
                userInfoFragment = null;
            } else {
                frTransaction.hide(currentFragment);
            }
            // A fragment seen before is shown again; a new one is added to main_content with an
            // empty tag.
            if (fr.isAdded()) {
                frTransaction.show(fr);
            } else {
                frTransaction.add(R.id.main_content, fr, "");
            }
            frTransaction.commit();
            currentFragment = fr;
        }
    }

    /**
     * 广播类型
     */
    private MainReceiver receiver;

    /**
     * Registered once from initViews and unregistered in onDestroy.
     */
    private void initReceiver() {
        receiver = new MainReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(main_action);
        registerReceiver(receiver, filter);
    }

    /**
     * 广播
     */
    private class MainReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                // A missing code reads as 0 and does nothing. 1 refreshes the clipped picture, 2
                // updates the square, and 3 stores USER_MSG as 1 and shows the red mark; fragments
                // not yet created are skipped, though code 3 still saves the value.
                int code = intent.getIntExtra("code", 0);
                if (code == 1) {
                    Log.i("", StaticConstant.list0.size() + "");
                    Log.i("", StaticConstant.list1.size() + "");
                    Log.i("", StaticConstant.list2.size() + "");
                    if (createWishFragment != null) {
                        createWishFragment.showClipPic();
                    }
                } else if (code == 2) {
                    if (squareFragment != null) {
                        squareFragment.upData();
                    }
                }else if(code == 3){
                    SPUtil.put(MainActivity.this, "USER_MSG", 1);
                    if (userInfoFragment != null) {
                        userInfoFragment.showRedMsg();
                    }
                }
            }
        }
    }

    /**
     * 返回广场页面
     */
    public void gotoMainSquare() {
        // Returns to the square tab, then drops createWishFragment so the next wish visit builds a
        // new instance.
        addFragment(squareFragment);
        mainSquare.setSelected(true);
        mainMe.setSelected(false);
        mainMar.setSelected(false);
        mainBiu.setSelected(false);
        createWishFragment = null;
    }

    public void goCreateWish(){
        if (Utlis.isExistUser(this)) {
            // Besides the steps of the biu tab click, this also hides the bottom bar.
            bot_navigation.setVisibility(View.GONE);
            if (createWishFragment != null && createWishFragment.verticalViewPager != null) {
                if (createWishFragment.verticalViewPager.getCurrentItem() == 0) {
                    tintManager.setTintColor(Color.TRANSPARENT);
                } else {
                    tintManager.setTintColor(getResources().getColor(R.color.colorPrimary));
                }
            }

            mainBiu.setSelected(true);
            mainSquare.setSelected(false);
            mainMe.setSelected(false);
            mainMar.setSelected(false);

            if (createWishFragment == null) {
                createWishFragment = new CreateWishFragment();
            }

            addFragment(createWishFragment);
        }
    }
    /**
     * 销毁 广播
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null only if initialization never reached initReceiver.
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
    }
}
