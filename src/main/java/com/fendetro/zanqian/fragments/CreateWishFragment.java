/*
 * Creates a wish across two pages of a vertical pager. The top page collects a cover picture, a
 * name, a description and a budget; the bottom page collects the per-deposit amount, the deposit
 * cycle, a date and an optional red id. clickNext stores the first set and moves to page 1.
 * createFinsh stores the second set and starts the chain upladPic, then createWish, then
 * createSuccess. Cover paths come from the shared LibraryImageUtils.clipImagList through
 * showClipPic, tag positions from StaticConstant.list0 and the token from StaticConstant.token.
 */
package com.fendetro.zanqian.fragments;

import android.Manifest;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fendetro.zanqian.MainActivity;
import com.fendetro.zanqian.R;
import com.fendetro.zanqian.activities.ReplyActivity;
import com.fendetro.zanqian.activities.SaveMoneyActivity;
import com.fendetro.zanqian.adapter.ViewPagerAdapter;
import com.fendetro.zanqian.api.SdkHttpResult;
import com.fendetro.zanqian.api.apimodel.ApiModel;
import com.fendetro.zanqian.base.BaseFragment;
import com.fendetro.zanqian.base.CenterDialog;
import com.fendetro.zanqian.constants.StaticConstant;
import com.fendetro.zanqian.cropimg.LibraryImageUtils;
import com.fendetro.zanqian.cropimg.MultiImageSelector;
import com.fendetro.zanqian.utils.FileUtils;
import com.fendetro.zanqian.utils.SystemBarTintManager;
import com.fendetro.zanqian.utils.ToastUtil;
import com.fendetro.zanqian.utils.WeakRefHandler;
import com.fendetro.zanqian.utils.ZQLog;
import com.fendetro.zanqian.views.CreateWishBottomView;
import com.fendetro.zanqian.views.CreateWishTopView;
import com.fendetro.zanqian.views.LoadingDialog;
import com.fendetro.zanqian.views.VerticalViewPager;
import com.fendetro.zanqian.views.easypermissions.EasyPermissions;
import com.fendetro.zanqian.views.tagviews.TagItem;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CreateWishFragment extends BaseFragment implements CreateWishTopView.CreateTopInterface,
        CreateWishBottomView.CreateBotInterface {
    public VerticalViewPager verticalViewPager;
    private CreateWishTopView topView;
    private CreateWishBottomView bottomView;
    private SystemBarTintManager tintManager;
    private TextView cwTitle;
    /**
     * After showClipPic this is the shared LibraryImageUtils.clipImagList itself, so clearing that
     * list empties this too; null or empty blocks the upload.
     */
    private ArrayList<String> mSelectPath;  //从多选框显示出的图片数据

    private String wishName;
    private String wishDesc;
    private BigDecimal wishMoney;
    private double eachMoney;
    private int checkType;
    /**
     * 0 means no date was chosen, and createWish then sends exact_date "1".
     */
    private int saveData;
    /**
     * 0 means none was chosen, and user_red_id is left out of the request.
     */
    private int redId;

    private LoadingDialog dialog;
    private CenterDialog centerDialog;
    /**
     * Parsed from the createWish response and read by message 101 to open SaveMoneyActivity.
     */
    private int wishId;

    /**
     * Message 101 is posted 2000 ms after a wish is created. It closes the success dialog, opens
     * SaveMoneyActivity with the new wishId and switches the main screen to the square. Once the
     * fragment has left its activity, it does nothing.
     */
    private Handler.Callback callback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (!isAdded()) {
                return true;
            }
            switch (msg.what) {
                case 101:
                    centerDialog.dismiss();
                    startActivity(new Intent(getActivity(), SaveMoneyActivity.class).putExtra("wishId", wishId));
                    ((MainActivity) getActivity()).gotoMainSquare();
                    break;
            }
            return true;
        }
    };

    private WeakRefHandler handler = new WeakRefHandler(callback);

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_create_wish;
    }

    @Override
    protected void initialized() {
        dialog = new LoadingDialog(getActivity());
        // Reuses the activity's SystemBarTintManager; the page listener below switches its color.
        tintManager = ((MainActivity) getActivity()).tintManager;
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setTintColor(Color.TRANSPARENT);//颜色

        cwTitle = (TextView) view.findViewById(R.id.cw_title);
        // On API levels above 19 the title's top margin is set to the status bar height, so the
        // title sits below the status bar.
        if (Build.VERSION.SDK_INT > 19) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) cwTitle.getLayoutParams();
            params.topMargin = StaticConstant.mStateBarHeight;
        }
        verticalViewPager = (VerticalViewPager) view.findViewById(R.id.cw_verVp);

        topView = new CreateWishTopView(getActivity());
        topView.setTopListener(this);
        bottomView = new CreateWishBottomView(getActivity());
        bottomView.setBotListener(this);
        List<View> viewList = new ArrayList<>();
        viewList.add(topView);
        viewList.add(bottomView);

        // Page 0 is the top view and page 1 the bottom view; the page indexes used below rely on
        // this order.
        verticalViewPager.setAdapter(new ViewPagerAdapter(getActivity(), viewList));
        verticalViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Page 1 gets the primary color on both the status bar and the title, and any
                // other page makes both transparent.
                if (position == 1) {
                    tintManager.setTintColor(getResources().getColor(R.color.colorPrimary));
                    cwTitle.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                } else {
                    tintManager.setTintColor(Color.TRANSPARENT);
                    cwTitle.setBackgroundColor(Color.TRANSPARENT);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * 打开多图选择器
     */
    private void pickImage() {
        // Without permission to read storage, it requests that permission with request code 1 and
        // does not open the selector in this call.
        if (EasyPermissions.hasPermissions(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)) {
            int maxNum = 9;
            MultiImageSelector selector = MultiImageSelector.create();
            selector.showCamera(false);  // 是否显示调用相机拍照
            selector.count(maxNum);  // 最大选择图片数量
            selector.multi(); // 多选模式, 默认模式;
            // Passes the current selection so earlier picks appear checked; at most 9 images can
            // be chosen, with no camera entry.
            selector.origin(mSelectPath);
            selector.start(this);
        } else {
            EasyPermissions.requestPermissions(this, "此功能需要访问您的存储权限,请点击确定后允许",
                    1, Manifest.permission.READ_EXTERNAL_STORAGE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 把请求权限的结果分发给EasyPermission的回调
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    public void showClipPic() {
        // Takes the shared list itself, not a copy, and returns early when it is null or empty,
        // which leaves the top view unchanged.
        mSelectPath = LibraryImageUtils.clipImagList;
        if (mSelectPath == null || mSelectPath.size() == 0) {
            return;
        }
        // The top view gets the count and uses the first path as the cover.
        topView.showIMage(mSelectPath.size(), mSelectPath.get(0));
        //输出选中的图片
        ZQLog.i("list.sie()===>" + StaticConstant.list0.size());
        List<TagItem> list = StaticConstant.list0;
        for (int i = 0, l = list.size(); i < l; i++) {
            Log.i("X" + i + "==>>", list.get(i).getX() + "");
            Log.i("Y" + i + "==>>", list.get(i).getY() + "");
        }
        // Passes on the tag items from StaticConstant.list0; the loop above only logs their
        // coordinates.
        topView.setTag(getActivity(), list);
    }

    @Override
    public void clickPic() {
        pickImage();
    }

    @Override
    public void clickSay(String say) {
        saySomething(say);
    }

    private void saySomething(String say) {
        Intent intent = new Intent(getActivity(), ReplyActivity.class);
        intent.putExtra("title", "心愿描述");
        intent.putExtra("content", say);
        // Request code 15 is matched in onActivityResult.
        startActivityForResult(intent, 15);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 200 with data updates the description; any other result leaves it as it
        // was.
        if (requestCode == 15 && resultCode == 200) {
            if (data != null) {
                String reply = data.getStringExtra("reply");
                topView.setSay(reply);
            }
        }
    }

    @Override
    public void clickNext(String name, String desc, BigDecimal money) {
        this.wishName = name;
        this.wishDesc = desc;
        this.wishMoney = money;
        // The values are stored before the page switch because createWish reads them later; the
        // budget goes to the bottom page as a double.
        verticalViewPager.setCurrentItem(1);
        bottomView.setWhishMoney(money.doubleValue());
    }

    @Override
    public void createFinsh(double money, int checktype, int date, int redId) {
        this.eachMoney = money;
        this.checkType = checktype;
        this.saveData = date;
        this.redId = redId;
        // upladPic continues the chain only when a cover has been selected.
        upladPic();
    }

    /**
     * 提交图片,且获取图片的url
     */
    private void upladPic() {
        // With no cover it shows a toast and sends no request, and the loading dialog is not
        // shown.
        if (mSelectPath == null || mSelectPath.size() == 0) {
            ToastUtil.showShort("请上传心愿封面");
            return;
        }
        dialog.show();
        // The selected files are uploaded under the path "banner".
        String path = "banner";
        SortedMap<String, String> params = new TreeMap<>();
        params.put("path", path);
        Call<SdkHttpResult> resultCall = ApiModel.getInstance().upLoadFiles(params, mSelectPath);
        resultCall.enqueue(new Callback<SdkHttpResult>() {
            @Override
            public void onResponse(Call call, Response response) {
                if (response != null && response.body() != null) {
                    SdkHttpResult sdkHttpResult = (SdkHttpResult) response.body();
                    // Code 0 means the data is the uploaded image URL. The loading dialog then
                    // stays open through createWish, which dismisses it. Any other code dismisses
                    // the dialog and shows the server message.
                    if (sdkHttpResult.getCode() == 0) {
                        String strImgUrl = (String) sdkHttpResult.getData();
                        ZQLog.i("img--" + strImgUrl);
                        Log.i("img11--", strImgUrl);
                        createWish(strImgUrl);
                    } else {
                        dialog.dismiss();
                        ToastUtil.showShort(sdkHttpResult.getMsg());
                    }
                } else {
                    dialog.dismiss();
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                dialog.dismiss();
            }
        });
    }

    /**
     * 发表心愿
     *
     * @param imgUrl
     */
    private void createWish(String imgUrl) {
        SortedMap<String, String> sortedMap = new TreeMap<>();
        sortedMap.put("token", StaticConstant.token);
        sortedMap.put("name", wishName);
        sortedMap.put("desc", wishDesc);
        // The budget is sent as the double's string form, e.g. a BigDecimal of 1500 becomes
        // "1500.0"; per_money is formed the same way.
        sortedMap.put("budget", wishMoney.doubleValue() + "");
        sortedMap.put("deposit_cycle", checkType + "");
        sortedMap.put("per_money", eachMoney + "");
        // state is always "0". exact_date starts as "1" and is replaced when saveData is non-zero,
        // e.g. 15 sends "15".
        sortedMap.put("state", "0");
        sortedMap.put("exact_date", "1");
        if (saveData != 0) {
            sortedMap.put("exact_date", saveData + "");
        }
        sortedMap.put("url", imgUrl);
        if (redId != 0) {
            sortedMap.put("user_red_id", redId + "");
        }
        Call<SdkHttpResult<String>> resultCall = ApiModel.getInstance().createWish(sortedMap);
        resultCall.enqueue(new Callback<SdkHttpResult<String>>() {
            @Override
            public void onResponse(Call call, Response response) {
                // Returns without touching any view once the fragment has left its activity.
                if (!isAdded()) {
                    return;
                }
                dialog.dismiss();
                if (response != null && response.body() != null) {
                    SdkHttpResult<String> sdkHttpResult = (SdkHttpResult<String>) response.body();
                    if (sdkHttpResult.getCode() == 0) {
                        ToastUtil.showShort("创建成功");
                        // The response data is the new wish's id as a string, e.g. "42" becomes
                        // 42, and it is kept for message 101.
                        wishId = Integer.parseInt(sdkHttpResult.getData());
                        createSuccess();
                    }
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                dialog.dismiss();
            }
        });
    }

    private void createSuccess() {
        // Clears the shared list that mSelectPath pointed to and drops the reference, so the next
        // wish needs a new cover.
        LibraryImageUtils.clipImagList.clear();
        mSelectPath = null;
        FileUtils.deletePic();
        centerDialog = new CenterDialog(mContext, R.layout.createish_success_dialog, R.id.success_tick,
                R.id.mask_right, R.id.mask_left);
        centerDialog.show();
        // Keeps the success dialog up for 2000 ms before message 101 handles it.
        handler.sendEmptyMessageDelayed(101, 2000);
        // Going back to page 0 from page 1 fires onPageSelected, which makes the status bar and
        // title transparent again.
        verticalViewPager.setCurrentItem(0);
    }
}
