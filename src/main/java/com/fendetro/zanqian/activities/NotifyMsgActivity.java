/*
 * Two-page screen with a message fragment and a notification fragment in a ViewPager, switched by
 * a radio group shown in the toolbar. The pager and the radio group are kept in sync both ways:
 * selecting a page checks the radio child at that index, and checking a button moves the pager to
 * its page.
 */
package com.fendetro.zanqian.activities;

import android.support.annotation.IdRes;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.fendetro.zanqian.R;
import com.fendetro.zanqian.adapter.LoginVpAdapter;
import com.fendetro.zanqian.base.BaseActivity;
import com.fendetro.zanqian.fragments.MsgFragment;
import com.fendetro.zanqian.fragments.NotifiFragment;
import com.fendetro.zanqian.utils.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public class NotifyMsgActivity extends BaseActivity {

    private ImageView back;
    private RadioButton one;
    private RadioButton two;
    private RadioGroup radioGroup;
    private ViewPager viewPager;
    private List<Fragment> fragmentList;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_notify_msg;
    }

    @Override
    protected void initialized() {
        back = (ImageView) findViewById(R.id.toolbar_btn0);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        radioGroup = (RadioGroup) findViewById(R.id.radiogroup);
        // The radio group is made visible here and serves as the tab bar.
        radioGroup.setVisibility(View.VISIBLE);
        one = (RadioButton) findViewById(R.id.radioone);
        // 30 dp of side padding on each button, converted to pixels for the screen's density.
        one.setPadding(DensityUtil.dip2px(this, 30), 0,DensityUtil.dip2px(this, 30),0);
        two = (RadioButton) findViewById(R.id.radiotwo);
        two.setPadding(DensityUtil.dip2px(this, 30), 0,DensityUtil.dip2px(this, 30),0);
        one.setText("消息");
        two.setText("通知");

        viewPager = (ViewPager) findViewById(R.id.msg_vp);
        fragmentList = new ArrayList<>();
        fragmentList.add(new MsgFragment());
        fragmentList.add(new NotifiFragment());
        // Titles are null because the radio buttons label the pages.
        viewPager.setAdapter(new LoginVpAdapter(getSupportFragmentManager(), fragmentList, null));
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            // Relies on the radio children being in page order: page 0 checks the first child,
            // page 1 the second. Checking it fires onCheckedChanged, which sets the pager to the
            // page it already shows.
            @Override
            public void onPageSelected(int position) {
                ((RadioButton) radioGroup.getChildAt(position)).setChecked(true);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                // radioone maps to page 0 and radiotwo to page 1; any other id leaves the pager as
                // it is.
                switch (checkedId) {
                    case R.id.radioone:
                        viewPager.setCurrentItem(0);
                        break;
                    case R.id.radiotwo:
                        viewPager.setCurrentItem(1);
                        break;
                }
            }
        });
    }

}
