/*
 * Hosts the login and sign-up screens as two tabs over a ViewPager, opening on the tab index
 * passed in the "page" extra, and passes activity results on to the UMShare SDK.
 */
package com.fendetro.zanqian.activities;

import android.content.Intent;
import android.graphics.Color;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.WindowManager;

import com.fendetro.zanqian.R;
import com.fendetro.zanqian.adapter.LoginVpAdapter;
import com.fendetro.zanqian.base.BaseActivity;
import com.fendetro.zanqian.fragments.LoginFragment;
import com.fendetro.zanqian.fragments.SignFragment;
import com.umeng.socialize.UMShareAPI;

import java.util.ArrayList;
import java.util.List;

/**
    登录注册
 **/
public class LogAndSignActivity extends BaseActivity {

    private TabLayout tabLayoutTag;
    private ViewPager viewPagerLogin;
    private int defPage = 0;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_log_and_sign;
    }

    @Override
    protected void initialized() {
        initViews();
    }

    private void initViews() {
        // Pan mode moves the window instead of resizing it, so the keyboard does not shrink the
        // pager.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        tabLayoutTag = (TabLayout) this.findViewById(R.id.tl_login_tag);
        viewPagerLogin = (ViewPager) this.findViewById(R.id.vp_login);
        // Index into fragments: 0 opens login, 1 opens sign-up; defaults to 0.
        defPage = getIntent().getIntExtra("page",0);

        // Tab titles from the login_sign array are matched to fragments by position, so their
        // order must follow the add order below.
        String[] arrTitles = getResources().getStringArray(R.array.login_sign);

        List<Fragment> fragments = new ArrayList<Fragment>();

        FragmentManager fragmentManager = getSupportFragmentManager();
        LoginFragment fragmentLogin = new LoginFragment();
        SignFragment fragmentSign = new SignFragment();

        fragments.add(fragmentLogin);
        fragments.add(fragmentSign);

        // Scrollable mode sizes tabs to their text; the indicator and selected text share one
        // accent color, with black for unselected text.
        tabLayoutTag.setTabMode(TabLayout.MODE_SCROLLABLE);
        tabLayoutTag.setSelectedTabIndicatorColor(Color.parseColor("#45d6e2"));
        tabLayoutTag.setSelectedTabIndicatorHeight(4);
        tabLayoutTag.setTabTextColors(Color.parseColor("#000000"),Color.parseColor("#45d6e2"));

        viewPagerLogin.setAdapter(new LoginVpAdapter(fragmentManager,fragments,arrTitles));
        // setupWithViewPager builds the tabs from the adapter, so it must come after setAdapter;
        // the start page is selected last.
        tabLayoutTag.setupWithViewPager(viewPagerLogin);
        viewPagerLogin.setCurrentItem(defPage);
    }



    /**
     * 第三方登录，成功后跳回onActivityResult()
     **/
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result goes to UMShareAPI so it can finish its login flow; super is not called.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

}
