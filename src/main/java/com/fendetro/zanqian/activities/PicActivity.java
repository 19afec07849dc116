/*
 * Shows the images of a SquareModel passed in the intent as swipeable pages and overlays each page
 * with tag labels that one button can hide or show again. initialized reads the extra, then
 * initViews binds the views and builds piclist; if the model has no images, the banner image
 * becomes the only page. setVp inflates one page per image and adds a LabelView for every TagItem
 * in StaticConstant.list0 to that page. Every label is also recorded in currentList. The page
 * counter follows the ViewPager selection. onClick flips isHide and removes or re-adds every
 * recorded label in the container stored in its view tag.
 */
package com.fendetro.zanqian.activities;

import android.animation.ObjectAnimator;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fendetro.zanqian.R;
import com.fendetro.zanqian.adapter.PicVpAdapter;
import com.fendetro.zanqian.base.BaseActivity;
import com.fendetro.zanqian.constants.StaticConstant;
import com.fendetro.zanqian.model.SquareImageModel;
import com.fendetro.zanqian.model.SquareModel;
import com.fendetro.zanqian.utils.ZQLog;
import com.fendetro.zanqian.utils.glideutil.ImageLoaderUtils;
import com.fendetro.zanqian.views.tagviews.EffectUtil;
import com.fendetro.zanqian.views.tagviews.LabelView;
import com.fendetro.zanqian.views.tagviews.MyImageViewDrawableOverlay;
import com.fendetro.zanqian.views.tagviews.TagItem;

import java.util.ArrayList;
import java.util.List;

public class PicActivity extends BaseActivity implements View.OnClickListener {
    private ViewPager vpP;
    private TextView tvPager;
    private ImageView ivShowOrHide;
    private RelativeLayout rl;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_pic;
    }

    private SquareModel squareModel;
    private ArrayList<SquareImageModel> piclist;
    /**
     * Holds one inflated page per entry of piclist, in the same order, and is handed to
     * PicVpAdapter as its page list.
     */
    private ArrayList<View> views = new ArrayList<>();
    /**
     * True while the labels are removed from their pages; only onClick changes it, and it matches
     * the selected state of ivShowOrHide.
     */
    private boolean isHide = false;

    private ObjectAnimator animatorIn, animatorOut;
    private MyImageViewDrawableOverlay currentMimageView;
    private RelativeLayout currentRl;//最后加载的页面布局
    //当前的标签集合
    private List<LabelView> currentList = new ArrayList<>();

    @Override
    protected void initialized() {
        // If the extra is missing, nothing below runs, so no views are bound and the show/hide
        // button gets no listener.
        squareModel = (SquareModel) getIntent().getSerializableExtra("squareModel");
        if (squareModel != null) {
            initViews();
            // Must come after initViews, because setVp iterates piclist and uses vpP and tvPager,
            // which initViews sets.
            setVp(StaticConstant.list0);
        }
    }

    private void initViews() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        }
        vpP = (ViewPager) findViewById(R.id.vp_pic_pager);
        tvPager = (TextView) findViewById(R.id.tv_pic_pager);
        ivShowOrHide = (ImageView) findViewById(R.id.iv_pic_showOrHide);
        rl = (RelativeLayout) findViewById(R.id.rl_pic);
        piclist = (ArrayList<SquareImageModel>) squareModel.getWish_img_info();
        // A wish without images still gets exactly one page, built from its banner image, so the
        // counter reads "1/1".
        if (piclist == null || piclist.size() == 0) {
            piclist = new ArrayList<>();
            piclist.add(new SquareImageModel(squareModel.getBanner_img()));
        }
        ivShowOrHide.setOnClickListener(this);
        // The counter starts on the first page; onPageSelected keeps it current afterwards, e.g. 3
        // images give "1/3".
        tvPager.setText("1/" + piclist.size());
    }

    private void setVp(final List<TagItem> list) {
        for (final SquareImageModel model : piclist) {
            // Inflated with a null parent, so the page is not attached here; PicVpAdapter receives
            // it through views.
            final View view = LayoutInflater.from(mContext).inflate(R.layout.pic, null);
            RelativeLayout rl = (RelativeLayout) view.findViewById(R.id.rl);
            ImageView mImageView = (ImageView) view.findViewById(R.id.iv);

            // Labels come from StaticConstant.list0, not from model, so every page gets the same
            // set of tags.
            for (int i = 0; i < StaticConstant.list0.size(); i++) {
                LabelView labelView = new LabelView(this);

                TagItem tagItem = StaticConstant.list0.get(i);
                Log.i("picRax==>>", tagItem.getRawX() + "");
                Log.i("picx==>>", tagItem.getX() + "");
                Log.i("picRay==>>", tagItem.getRawY() + "");
                Log.i("picy==>>", tagItem.getY() + "");
                Log.i("picName==>>", tagItem.getName() + "");
                Log.i("isLeft" + i + "==>>", tagItem.isLeft() + "");

                // Raw coordinates place the label both here and when onClick shows it again, so a
                // re-shown label lands where it first appeared.
                int left = tagItem.getRawX();
                int top = tagItem.getRawY();

                labelView.init(tagItem, left, top);
                // The view tag keeps this page's container, which onClick reads to remove the
                // label from, or re-add it to, the right page.
                labelView.setTag(rl);
                EffectUtil.addLabelEditable1(rl, labelView, left, top);
                // currentList gathers labels from all pages, so its size is pages times tags, e.g.
                // 3 images and 2 tags give 6 entries.
                currentList.add(labelView);
            }
            // After the loop this holds the container of the last page only.
            currentRl = rl;
            views.add(view);
            ImageLoaderUtils.displayBigPhoto(this, mImageView, model.getUrl());
        }
        final PicVpAdapter vpPAdapter = new PicVpAdapter(views, this);
        vpP.setAdapter(vpPAdapter);
        vpP.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // position is zero-based, hence the +1; with 3 pages, position 2 shows "3/3".
                tvPager.setText((position + 1) + "/" + vpPAdapter.getCount());
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private RelativeLayout getRl() {
        return currentRl;
    }

    private MyImageViewDrawableOverlay getMi() {
        return currentMimageView;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_pic_showOrHide:
                // Hiding removes each label from the container in its tag; the else branch puts
                // each back at its stored raw position.
                if (!isHide) {
                    ivShowOrHide.setSelected(true);
                    for (int i = 0; i < currentList.size(); i++) {
                        EffectUtil.removeLabelEditable1((RelativeLayout) currentList.get(i).getTag(), currentList.get(i));
                    }
                    isHide = true;
                } else {
                    ivShowOrHide.setSelected(false);
                    for (int i = 0; i < currentList.size(); i++) {
                        EffectUtil.addLabelEditable1((RelativeLayout) currentList.get(i).getTag(), currentList.get(i), currentList.get(i).getTagInfo().getRawX(), currentList.get(i).getTagInfo
                                ().getRawY());
                        ZQLog.i("isLeft" + i + "==>>" + currentList.get(i).getTagInfo().isLeft());
                    }
                    isHide = false;
                }
                break;
        }
    }
}
