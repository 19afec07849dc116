/*
 * Builds the square screen: a toolbar with a title and a layout toggle icon, a two-button radio
 * group, and a ViewPager whose child pages are a SquareWishFragment and a SquareActivityFragment.
 * Listeners on the radio group and on the pager keep the checked button and the shown page in step
 * in both directions. The toolbar icon is visible only on page 0, and a tap on it asks the wish
 * page to switch its list layout. upData lets outside code reload the wish page from its first
 * page.
 */
package com.fendetro.zanqian.fragments;

import android.graphics.Color;
import android.os.Build;
import android.support.annotation.IdRes;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fendetro.zanqian.R;
import com.fendetro.zanqian.adapter.LoginVpAdapter;
import com.fendetro.zanqian.base.BaseFragment;
import com.fendetro.zanqian.constants.StaticConstant;
import com.fendetro.zanqian.utils.DensityUtil;

import java.util.ArrayList;

public class SquareFragment extends BaseFragment implements View.OnClickListener {
    private RelativeLayout toolbarRoot;
    private TextView tvTitle;
    /**
     * Public so SquareWishFragment can swap this icon between the horizontal and vertical
     * drawables each time it changes layout.
     */
    public  ImageView oneOrTwo;
    private ViewPager viewPager;      // 主页面的ViewPager
    private ArrayList<Fragment> fragmentList;
    private SquareWishFragment squareWishFragment;
    private SquareActivityFragment squareActivityFragment;
    private RadioGroup radioGroup;
    private RadioButton one;
    private RadioButton two;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_square;
    }

    @Override
    protected void initialized() {
        toolbarRoot = (RelativeLayout) view.findViewById(R.id.toolBar_root);
        // On API levels above 19 the toolbar is pushed down by the stored status bar height. The
        // cast requires the toolbar's parent to be a LinearLayout.
        if (Build.VERSION.SDK_INT > 19) {
            LinearLayout.LayoutParams layoutParams =(LinearLayout.LayoutParams) toolbarRoot.getLayoutParams();
            layoutParams.topMargin = StaticConstant.mStateBarHeight;
        }
        tvTitle = (TextView) view.findViewById(R.id.toolbar_title);
        oneOrTwo = (ImageView) view.findViewById(R.id.toolbar_btn1);

        toolbarRoot.setBackgroundColor(Color.parseColor("#40DAE2"));
        tvTitle.setVisibility(View.VISIBLE);
        tvTitle.setText("广场");
        oneOrTwo.setVisibility(View.VISIBLE);
        oneOrTwo.setImageResource(R.drawable.square_horizontal);

        tvTitle.setOnClickListener(this);
        oneOrTwo.setOnClickListener(this);

        radioGroup = (RadioGroup) view.findViewById(R.id.radiogroup);
        radioGroup.setVisibility(View.VISIBLE);
        one = (RadioButton) view.findViewById(R.id.radioone);
        // 15 dp, converted to pixels for the current screen, is used as the left and right padding
        // on both buttons.
        one.setPadding(DensityUtil.dip2px(getActivity(), 15), 0, DensityUtil.dip2px(getActivity(), 15), 0);
        two = (RadioButton) view.findViewById(R.id.radiotwo);
        two.setPadding(DensityUtil.dip2px(getActivity(), 15), 0, DensityUtil.dip2px(getActivity(), 15), 0);
        one.setText("心愿广场");
        two.setText("热门活动");
        initVp(view);
    }

    /**
     * 初始化ViewPager
     * 初始化Fragment
     *
     * @param view
     */
    private void initVp(View view) {
        viewPager = (ViewPager) view.findViewById(R.id.main_vp);
        fragmentList = new ArrayList<Fragment>();

        squareWishFragment = new SquareWishFragment();
        fragmentList.add(squareWishFragment);

        squareActivityFragment = new SquareActivityFragment();
        fragmentList.add(squareActivityFragment);

        // The order of fragmentList sets the pager index: 0 is the wish page and 1 the activity
        // page, matching the two switch cases below.
        viewPager.setAdapter(new LoginVpAdapter(getChildFragmentManager(), fragmentList, null));
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                ((RadioButton) radioGroup.getChildAt(position)).setChecked(true);
                // Only the wish page uses the layout toggle, so the icon is hidden on any other
                // page.
                if(position == 0){
                    oneOrTwo.setVisibility(View.VISIBLE);
                }else{
                    oneOrTwo.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // 选中RadioButton时，ViewPager切换到对应页面
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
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

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toolbar_btn1:
                // changeOneOrTwo also updates this fragment's icon, reaching it through
                // getParentFragment.
                if(null != squareWishFragment)
                    squareWishFragment.changeOneOrTwo();
                break;
        }
    }

    /**
     * Resetting begin to 1 makes getNetData fetch the first page, clear both lists and refill
     * them. The loading dialog is not shown for page 1. squareWishFragment is only created in
     * initialized, so that must run first.
     */
    public void upData(){
        squareWishFragment.begin = 1;
        squareWishFragment.getNetData();
    }

}
