/*
 * Dialog shown centred at four fifths of screen width with a caller-supplied layout; the
 * five-argument form also animates a success tick and two mask views found by id. Its animations
 * are loaded in the constructor and started in onCreate, which runs when the dialog is first
 * shown.
 */
package com.fendetro.zanqian.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;

import com.fendetro.zanqian.R;
import com.fendetro.zanqian.utils.OptAnimationLoader;
import com.fendetro.zanqian.views.SuccessTickView;

public class CenterDialog extends Dialog {

    private Context context;
    private int layoutResID;  //布局文件id
    private int[] listenedItems;//监听的控件id
    /**
     * Tick view id; it stays 0 with the three-argument constructor, which makes onCreate skip all
     * animation.
     */
    private int viewId;
    /**
     * Ids of the left and right mask views animated together with the tick.
     */
    private int viewIdL;
    private int viewIdR;
    private Animation mSuccessBowAnim;
    private AnimationSet mSuccessLayoutAnimSet;

    public CenterDialog(Context context, int layoutResID, int[] listenedItems) {
        super(context,R.style.MyDialogStyle);
        this.context = context;
        this.layoutResID = layoutResID;
        this.listenedItems = listenedItems;
    }

    public CenterDialog(Context context, int layoutResID, int viewId, int viewIdR, int viewIdL) {
        super(context,R.style.MyDialogStyle);
        this.context = context;
        this.layoutResID = layoutResID;
        this.viewId = viewId;
        this.viewIdR = viewIdR;
        this.viewIdL = viewIdL;
        // Loaded here so both exist before onCreate starts them.
        mSuccessBowAnim= OptAnimationLoader.loadAnimation(context, R.anim.success_bow_roate);
        mSuccessLayoutAnimSet= (AnimationSet) OptAnimationLoader.loadAnimation(context, R.anim.success_mask_layout);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().setGravity(Gravity.CENTER);//show在屏幕中央
        setContentView(layoutResID);//自定义布局应该在这里添加，要在dialog.show()的前面
        //获取当前Activity所在的窗体
        Display d=((Activity)context).getWindowManager().getDefaultDisplay();
        //获取Dialog的参数，进行修改
        WindowManager.LayoutParams p=getWindow().getAttributes();
        // Example: a 1080-pixel-wide display gives 1080*4/5 = 864; multiplying before dividing
        // avoids truncating early.
        p.width=d.getWidth()*4/5;//宽度设置为屏幕的0.8
        getWindow().setAttributes(p);
        this.setCanceledOnTouchOutside(true);
        // Only the tick dialog (five-argument constructor) has a tick and masks to animate.
        if (viewId == 0) {
            return;
        }
        SuccessTickView stv= (SuccessTickView) findViewById(viewId);
        View mSuccessRightMask = findViewById(viewIdR);
        View mSuccessLeftMask = findViewById(viewIdL);

        stv.startTickAnim ();
        // Only the first animation of the mask set is applied to the left mask.
        mSuccessLeftMask.startAnimation(mSuccessLayoutAnimSet.getAnimations().get(0));
        mSuccessRightMask.startAnimation(mSuccessBowAnim);
    }

}
