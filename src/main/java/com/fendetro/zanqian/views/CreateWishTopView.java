/*
 * First step of creating a wish: the user enters a name and a budget, taps to edit a description
 * and to pick a cover picture, and moves on with the next button. Clicks on the description and
 * the picture go to the host through CreateTopInterface, and the host pushes results back with
 * setSay, showIMage and setTag. The next button checks name, budget and cover before calling
 * clickNext. The cover check reads the static LibraryImageUtils.clipImagList, so the picture flow
 * must fill that list first. Three fixed sample wish texts decorate the top area.
 */
package com.fendetro.zanqian.views;

import android.content.Context;
import android.os.Build;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fendetro.zanqian.R;
import com.fendetro.zanqian.constants.StaticConstant;
import com.fendetro.zanqian.cropimg.LibraryImageUtils;
import com.fendetro.zanqian.utils.CashierInputFilter;
import com.fendetro.zanqian.utils.DensityUtil;
import com.fendetro.zanqian.utils.ToastUtil;
import com.fendetro.zanqian.utils.Utlis;
import com.fendetro.zanqian.views.tagviews.LabelView;
import com.fendetro.zanqian.views.tagviews.TagItem;

import java.math.BigDecimal;
import java.util.List;

public class CreateWishTopView extends LinearLayout implements View.OnClickListener {


    private Context context;
    private EditText cwName, cwMoney;
    private TextView cwSay;
    private TextView picCount;
    private ImageView cwPic;
    private ImageView createNext;
    private TextView wishLine;
    private RelativeLayout cw_top_userwish;
    private ScrollView top_scroll;

    /**
     * Set only when next is pressed; they hold the values last sent to clickNext.
     */
    private String wishDesc;//愿望描述
    private String wishName;//愿望名称
    private BigDecimal wishMoney;//愿望预算
    private RelativeLayout cwPicLine;

    public CreateWishTopView(Context context) {
        super(context);
        this.context=context;
        initView();
    }

    private void initView() {
        inflate(context, R.layout.create_wish_topview,this);
        top_scroll=(ScrollView)findViewById(R.id.top_scroll);

        cw_top_userwish=(RelativeLayout)findViewById(R.id.cw_top_userwish);
        wishLine=(TextView)findViewById(R.id.cw_wishline);
        // Same rule as the lower panel: 60dp, plus the status bar height above API 19.
        if (Build.VERSION.SDK_INT >19){
            ((RelativeLayout.LayoutParams) wishLine.getLayoutParams()).topMargin= StaticConstant.mStateBarHeight+ DensityUtil.dip2px(context,60);
        }else{
            ((RelativeLayout.LayoutParams) wishLine.getLayoutParams()).topMargin= DensityUtil.dip2px(context,60);
        }
        cwName=(EditText)findViewById(R.id.cw_name);
        cwMoney=(EditText)findViewById(R.id.cw_money);
        InputFilter[] filters = {new CashierInputFilter()};
        cwMoney.setFilters(filters);
        cwSay=(TextView)findViewById(R.id.cw_say);
        cwSay.setOnClickListener(this);
        picCount=(TextView)findViewById(R.id.cw_pic_count);
        cwPic=(ImageView)findViewById(R.id.cw_pic);
        createNext=(ImageView)findViewById(R.id.cw_next);

        cwPicLine=(RelativeLayout)findViewById(R.id.cw_pic_line);

        cwPicLine.setOnClickListener(this);
        createNext.setOnClickListener(this);
        initUserWish();
    }

    /**
     * Adds three fixed sample texts. Their margins are raw pixels (60, 200, 300), not converted
     * with dip2px, so their spacing depends on screen density.
     */
    private void initUserWish() {
        TextView wish=(TextView) LayoutInflater.from(context).inflate(R.layout.whish_txt,null);
        wish.setText("~生日礼物~");
        RelativeLayout.LayoutParams textParams =new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The first text sits below the wish line; the other two are aligned to the right edge and
        // placed only by their top margins.
        textParams.addRule(RelativeLayout.BELOW,R.id.cw_wishline);
        textParams.leftMargin=60;
        textParams.topMargin=60;
        cw_top_userwish.addView(wish,textParams);


        TextView wish2=(TextView) LayoutInflater.from(context).inflate(R.layout.whish_txt,null);
        wish2.setText("iphone手机");
        RelativeLayout.LayoutParams textParams2 =new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        textParams2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        textParams2.rightMargin=60;
        textParams2.topMargin=200;
        cw_top_userwish.addView(wish2,textParams2);



        TextView wish3=(TextView) LayoutInflater.from(context).inflate(R.layout.whish_txt,null);
        wish3.setText("来一场说走就走的旅行~~");
        RelativeLayout.LayoutParams textParams3 =new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        textParams3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        textParams3.rightMargin=60;
        textParams3.topMargin=300;
        cw_top_userwish.addView(wish3,textParams3);
    }



    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cw_say:
                if (createTopInterface!=null){
                    // Sends the current description so the host can open its editor with it.
                    createTopInterface.clickSay(cwSay.getText().toString().trim());
                }
                break;
            case R.id.cw_pic_line:
                if (createTopInterface!=null){
                    createTopInterface.clickPic();
                }
                break;
            case R.id.cw_next:
                // Stops without any toast when Utlis.isExistUser returns false.
                if (!Utlis.isExistUser(context)){return;}

                // The description may be empty; only the name, the budget and the cover are
                // required.
                wishDesc=cwSay.getText().toString().trim();
                wishName=cwName.getText().toString().trim();
                String money=cwMoney.getText().toString().trim();
                if (TextUtils.isEmpty(wishName)){
                    ToastUtil.showShort("请填写心愿名称");
                    break;
                }
                if (TextUtils.isEmpty(money)){
                    ToastUtil.showShort("请填写心愿预算");
                    break;
                }
                wishMoney=new BigDecimal(money);
                // Rejects zero in any form, such as "0" or "0.00", because doubleValue() is 0.
                if (wishMoney==null||wishMoney.doubleValue()==0){
                    ToastUtil.showShort("心愿预算需要大于0哦");
                    break;
                }
                // The cover is known only through this shared static list, not through cwPic, so
                // an image shown by showIMage alone does not pass.
                if (LibraryImageUtils.clipImagList==null||LibraryImageUtils.clipImagList.size()==0){
                    ToastUtil.showShort("请上传心愿封面");
                    break;
                }
                if (createTopInterface!=null){
                    createTopInterface.clickNext(wishName,wishDesc,wishMoney);
                }
                break;
        }
    }


    /**
     * Shows the count badge and loads the image into cwPic at a 150dp square size.
     */
    public void showIMage(int imageCount, String imagePath){
        picCount.setVisibility(VISIBLE);
        picCount.setText(imageCount+"");
        cwPic.setScaleType(ImageView.ScaleType.CENTER_CROP);
        LibraryImageUtils.loadLocalImg(context,imagePath,DensityUtil.dip2px(context,150),DensityUtil.dip2px(context,150),cwPic);

    }

    /**
     * Runs 200 ms later on the picture area, and the scaling below uses its measured width and
     * height.
     */
    public void setTag(final Context context, final List<TagItem> list){
        cwPicLine.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The labels of an earlier choice go; cw_pic and cw_pic_count stay.
                for (int i=cwPicLine.getChildCount()-1;i>=0;i--){
                    if (cwPicLine.getChildAt(i) instanceof LabelView){
                        cwPicLine.removeViewAt(i);
                    }
                }
                for (TagItem feedImageTag : list) {
                    final LabelView tagView = new LabelView(context);
                    tagView.init(feedImageTag, feedImageTag.getRawX(),feedImageTag.getRawY());
                    Log.i("cwPicLine==>>",String.format("宽=%s,高=%s",(double)cwPicLine.getWidth()+"",(double)cwPicLine.getHeight()+""));
                    // Scales raw coordinates from screen width and a 250dp height to the area's
                    // size. For example, rawX 540 with mScreenWidth 1080 and width 1080 stays 540;
                    // rawY 300 with height 600 and 250dp equal to 750px gives 240.
                    tagView.draw(cwPicLine, (int)(feedImageTag.getRawX() * ((double)cwPicLine.getWidth() / StaticConstant.mScreenWidth)),(int)(feedImageTag.getRawY() * ((double)cwPicLine.getHeight() / DensityUtil.dip2px(context,250))), feedImageTag.isLeft());
                    tagView.wave();
                }
            }
        },200);
    }

    /**
     * Host callback after the description is edited; next reads this text as the wish description.
     */
    public void setSay(String reply){
        cwSay.setText(reply);
    }

    private CreateTopInterface createTopInterface;

    public void setTopListener(CreateTopInterface createTopInterface){
        this.createTopInterface=createTopInterface;
    }

    /**
     * clickNext receives the trimmed name, the possibly empty description and the budget after all
     * checks have passed.
     */
    public interface CreateTopInterface {
        void clickSay(String reply);
        void clickPic();
        void clickNext(String wishName, String wishDesc, BigDecimal wishMoney);
    }
}
