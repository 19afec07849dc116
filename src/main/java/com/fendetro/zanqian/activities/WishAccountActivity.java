/*
 * Shows one wish's savings account: header totals come from the shared
 * StaticConstant.staticSquareModel and a paged timeline comes from the server. initViews fills the
 * header from that model, sets up the RecyclerView, then getTimeLine requests page begin. The
 * scroll listener advances begin and fetches again when the last row is reached, and results go
 * into list, which the adapter shares. The take and save buttons open other screens for a result;
 * on success the timeline reloads from page 1, and after a save the totals are redrawn from the
 * same model.
 */
package com.fendetro.zanqian.activities;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fendetro.zanqian.R;
import com.fendetro.zanqian.adapter.TimeLineRvAdapter;
import com.fendetro.zanqian.api.SdkHttpResult;
import com.fendetro.zanqian.api.apimodel.ApiModel;
import com.fendetro.zanqian.base.BaseActivity;
import com.fendetro.zanqian.base.commonadapter.baserecyclerview.MultiItemTypeSupport;
import com.fendetro.zanqian.constants.StaticConstant;
import com.fendetro.zanqian.model.SquareModel;
import com.fendetro.zanqian.model.TimeLineModel;
import com.fendetro.zanqian.utils.ToastUtil;
import com.fendetro.zanqian.utils.ZQLog;
import com.fendetro.zanqian.views.AnimTextView;
import com.fendetro.zanqian.views.LoadingDialog;
import com.fendetro.zanqian.views.emptyview.TViewUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class WishAccountActivity extends BaseActivity implements View.OnClickListener {

    private ImageView ivBack;
    private TextView tvTitle;
    private AnimTextView tvDeposit;
    private TextView tvBudget;
    private TextView tvTotalNum;
    private TextView tvRewardNum;
    private TextView tvRedPackNum;
    private ImageView ivTake;
    private ImageView ivSave;
    private RecyclerView recyclerViewWA;
    /**
     * Backing list handed to the adapter; getTimeLine changes it in place and then notifies the
     * adapter.
     */
    private List<TimeLineModel> list;
    
    private TimeLineRvAdapter adapter;
    /**
     * Row type depends only on position parity, not on the row's data: even positions use the
     * deposit layout, odd positions the other one.
     */
    private static final int DEPOSIT_TYPE = 103;
    private static final int NO_DEPOSIT_TYPE = 409;
    /**
     * Page number sent as "begin"; page 1 clears the list and skips the loading dialog, later
     * pages append.
     */
    private int begin = 1;
    /**
     * Stays -1 until initViews copies the id from the shared model, so requests need initViews to
     * run first.
     */
    private int wishId = -1;
    private LinearLayoutManager manager;
    /**
     * Refreshed on every scroll from the layout manager and read when scrolling stops.
     */
    private int lastVisibleItem = 0;
    private SquareModel squareModel;
    /**
     * From the "hasReward" extra, default true; false hides the save button.
     */
    private Boolean hasReward = true;
    private LoadingDialog loadingDialog;

    public WishAccountActivity() {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_wish_account;
    }

    @Override
    protected void initialized() {
        initViews();
    }

    private void initViews() {

        loadingDialog = new LoadingDialog(this);

        ivBack = (ImageView) findViewById(R.id.toolbar_btn0);
        tvTitle = (TextView) findViewById(R.id.toolbar_title);
        tvDeposit = (AnimTextView) findViewById(R.id.tv_wishacc_deposit);
        tvBudget = (TextView) findViewById(R.id.tv_wishacc_budget);
        tvTotalNum = (TextView) findViewById(R.id.tv_wishacc_totalNum);
        tvRewardNum = (TextView) findViewById(R.id.tv_wishacc_rewardNum);
        tvRedPackNum = (TextView) findViewById(R.id.tv_wishacc_redPackNum);
        ivTake = (ImageView) findViewById(R.id.iv_wishacc_take);
        ivSave = (ImageView) findViewById(R.id.iv_wishacc_save);
        recyclerViewWA = (RecyclerView) findViewById(R.id.rv_wishacc_time);
        
        list = new ArrayList<>();
        // The shared model must already be set before this screen opens; its fields are read
        // directly for the header.
        squareModel = StaticConstant.staticSquareModel;
        wishId = squareModel.getId();
        hasReward = getIntent().getBooleanExtra("hasReward", true);
        if (!hasReward) ivSave.setVisibility(View.GONE);
        ivBack.setVisibility(View.VISIBLE);
        tvTitle.setVisibility(View.VISIBLE);
        tvTitle.setText("心愿账户");
        // The getDepositStr string and the plain total are both passed to AnimTextView.
        tvDeposit.setText(getDepositStr(squareModel.getTotal_income().toString()), ""+squareModel.getTotal_income());
        tvBudget.setText("预算"+squareModel.getBudget());
        tvTotalNum.setText(""+squareModel.getTotal_income());
        // Reward and red-packet amounts show two decimals rounded half up, e.g. 3.456 becomes
        // 3.46.
        tvRewardNum.setText("" + squareModel.getReward_money().setScale(2, BigDecimal.ROUND_HALF_UP));
        tvRedPackNum.setText("" + squareModel.getRed_money().setScale(2, BigDecimal.ROUND_HALF_UP));
        setRecyclerView();
        getTimeLine();
        
        ivBack.setOnClickListener(this);
        ivTake.setOnClickListener(this);
        ivSave.setOnClickListener(this);
    }

    /**
     * Returns a string where each character is replaced by its distance from the end (length - i),
     * keeping any "." in place. Example "123.45" (length 6): i=0..2 give 6,5,4, i=3 keeps ".",
     * i=4,5 give 2,1, so "654.21"; "500" gives "321". While more than nine characters remain, 10 -
     * i is appended instead.
     */
    private String getDepositStr(String strSave) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < strSave.length(); i++) {
            if(strSave.length()-i>9){
                sb.append(10-i);
            }else if(!strSave.contains(".")){
                sb.append(strSave.length()-i);
            }else{
                if(i+1<=strSave.length()){
                    if(strSave.substring(i,i+1).equals(".")){
                        sb.append(".");
                    }else{
                        sb.append(strSave.length()-i);    
                    }
                }
            }
        }
        return sb.toString();
    }
    private void setRecyclerView() {

        manager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerViewWA.setLayoutManager(manager);
        adapter = new TimeLineRvAdapter(mContext, list, new MultiItemTypeSupport<TimeLineModel>() {
            
            @Override
            public int getLayoutId(int itemType) {
                return itemType == DEPOSIT_TYPE ? R.layout.item_rv_wishacc_deposit : R.layout.item_rv_wishacc_nodeposit;
            }

            @Override
            public int getItemViewType(int position, TimeLineModel timeLineModel) {
                // Example: rows 0, 2, 4 get DEPOSIT_TYPE (103) and rows 1, 3 get NO_DEPOSIT_TYPE
                // (409).
                return position % 2 == 0 ? DEPOSIT_TYPE : NO_DEPOSIT_TYPE;
            }
        });
        recyclerViewWA.setAdapter(adapter);
        recyclerViewWA.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Fetches the next page only when the last row is visible after scrolling
                    // stops and the list has at least 10 rows, so a short first page never pages.
                    // Example: 10 rows, last visible index 9, so begin becomes 2.
                    if (lastVisibleItem + 1 == adapter.getItemCount() && list.size() >= 10) {
                        begin++;
                        getTimeLine();
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                lastVisibleItem = manager.findLastVisibleItemPosition();
            }
        });

    }

    private void getTimeLine() {
        // Only later pages show the dialog; every response path that reaches the callbacks
        // dismisses it.
        if(begin!=1) {
            loadingDialog.show();
        }
        // A TreeMap keeps the parameters in key order: begin, token, wish_id.
        SortedMap<String, String> sortedMap = new TreeMap<>();
        sortedMap.put("token", StaticConstant.token);
        sortedMap.put("begin", ""+begin);
        sortedMap.put("wish_id", ""+wishId);
        ApiModel.getInstance().getTimeLine(sortedMap).enqueue(new Callback<SdkHttpResult<List<TimeLineModel>>>() {
            @Override
            public void onResponse(Call<SdkHttpResult<List<TimeLineModel>>> call, Response<SdkHttpResult<List<TimeLineModel>>> response) {
                if (response.body() == null) {
                    // A missing body is routed to onFailure, which dismisses the dialog and shows
                    // the no-network view.
                    onFailure(call, new Throwable("HTTP " + response.code()));
                    return;
                }
                loadingDialog.dismiss();
                ZQLog.i("sting==>>" + response.body().toString());
                SdkHttpResult<List<TimeLineModel>> sdkHttpResult = response.body();
                if (sdkHttpResult.getCode()==0) {
                    // Page 1 replaces the rows; later pages are appended to what is already shown.
                    if(begin==1) {
                        list.clear();
                    }
                    list.addAll(sdkHttpResult.getData());
                    // The empty view appears only when there are no rows at all after merging; its
                    // retry keeps the current begin.
                    if (list.isEmpty()) {
                        TViewUtil.EmptyViewBuilder.getInstance(mContext)
                                .setEmptyText(mContext.getResources().getString(R.string.no_msg)) // 显示提示文字
                                .setActionText(mContext.getResources().getString(R.string.again_net)) // 显示操作按钮文字
                                .setIconSrc(R.drawable.no_data)
                                .setAction(new View.OnClickListener() { //设置按钮点击事件
                                    @Override
                                    public void onClick(View v) {
                                        getTimeLine();
                                    }
                                })
                                .bindView(recyclerViewWA, recyclerViewWA.getParent()); //必须调用该方法
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    // A non-zero code shows the server message as a toast and in the empty view;
                    // this retry also reuses the current begin.
                    ToastUtil.showShort(""+sdkHttpResult.getMsg());
                    ZQLog.i("WishAccmsg==>>" + sdkHttpResult.getMsg());
                    TViewUtil.EmptyViewBuilder.getInstance(mContext)
                            .setEmptyText(sdkHttpResult.getMsg()) // 显示提示文字
                            .setActionText(getResources().getString(R.string.again_net)) // 显示操作按钮文字
                            .setAction(new View.OnClickListener() { //设置按钮点击事件
                                @Override
                                public void onClick(View v) {
                                   getTimeLine();
                                }
                            })
                            .bindView(recyclerViewWA, recyclerViewWA.getParent()); //必须调用该方法
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                loadingDialog.dismiss();
                TViewUtil.EmptyViewBuilder.getInstance(mContext)
                        .setEmptyText(mContext.getResources().getString(R.string.no_net)) // 显示提示文字
                        .setActionText(mContext.getResources().getString(R.string.check_net)) // 显示操作按钮文字
                        .setIconSrc(R.drawable.no_net)
                        .setAction(new View.OnClickListener() { //设置按钮点击事件
                            @Override
                            public void onClick(View v) {
                                // Retry after a failure restarts from the first page.
                                begin =1;
                                getTimeLine();
                            }
                        })
                        .bindView(recyclerViewWA, recyclerViewWA.getParent()); //必须调用该方法
                ZQLog.i("WishAccfail---" + t);
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_wishacc_take:
                // Request code 12 marks take and 11 marks save; onActivityResult matches on these
                // codes.
                startActivityForResult(new Intent(this,TakeMoneyActivity.class).putExtra("wishId",wishId),12);
                break;
            case R.id.iv_wishacc_save:
                startActivityForResult(new Intent(this,SaveMoneyActivity.class).putExtra("wishId",wishId),11);
                break;
            case R.id.toolbar_btn0:
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 11 && resultCode == RESULT_OK) {
            // The deposit figure and 总存入 are rebuilt from the shared model. They change only if
            // that object's total_income was updated before returning here.
            tvDeposit.setText(getDepositStr(squareModel.getTotal_income().toString()),""+squareModel.getTotal_income());
            tvTotalNum.setText(""+squareModel.getTotal_income());
            // Resetting to page 1 makes getTimeLine clear the old rows instead of appending.
            begin =1;
            getTimeLine();
        } else if(requestCode == 12 && resultCode == RESULT_OK){
            // A successful take only reloads the timeline; the header totals are left as they
            // were.
            begin =1;
            getTimeLine();
        }
    }
}
