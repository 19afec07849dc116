/*
 * Lists the items from getStopWishList inside a parent UserInfoFragment, borrowing that parent's
 * loading dialog and pull-to-refresh view. initialized binds the views and adapter but loads
 * nothing; getNetData is public so the host can request the first page or the next one. Paging
 * works through begin, which is reset, advanced or rolled back around each request. Tapping an
 * item hands the model over through StaticConstant.staticSquareModel and opens the detail screen.
 */
package com.fendetro.zanqian.fragments;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.fendetro.zanqian.R;
import com.fendetro.zanqian.activities.SquareDetailInfoActivity;
import com.fendetro.zanqian.adapter.StopWishRvOneAdapter;
import com.fendetro.zanqian.api.SdkHttpResult;
import com.fendetro.zanqian.api.apimodel.ApiModel;
import com.fendetro.zanqian.base.BaseFragment;
import com.fendetro.zanqian.base.commonadapter.ViewHolderHelper;
import com.fendetro.zanqian.base.commonadapter.baserecyclerview.OnItemClickListener;
import com.fendetro.zanqian.constants.StaticConstant;
import com.fendetro.zanqian.model.SquareModel;
import com.fendetro.zanqian.pullrefresh.PullToRefreshView;
import com.fendetro.zanqian.utils.ToastUtil;
import com.fendetro.zanqian.utils.ZQLog;
import com.fendetro.zanqian.views.LoadingDialog;
import com.fendetro.zanqian.views.emptyview.TViewUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MyStopWishFragment extends BaseFragment implements View.OnClickListener {


    /**
     * Public so the host can reach the list view.
     */
    public RecyclerView recyclerViewM;
    private LinearLayoutManager managerL;
    private StopWishRvOneAdapter oneAdapter;

    /**
     * Shared by reference with oneAdapter, so changes show only after notifyDataSetChanged.
     */
    private List<SquareModel> listSquareMOne = new ArrayList<>();
    private int begin = 1;
    private LoadingDialog dialog;
    private PullToRefreshView pullToRefreshView;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_my_stop_wish;
    }

    @Override
    protected void initialized() {
        initViews();
        setRecyclerView();

    }

    /**
     * No id is handled, so every click reaching this listener is ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                return;
        }
    }


    private void initViews() {
        // The cast needs the parent to be a UserInfoFragment, and its dialog and pullToRefreshView
        // must already be set when initialized runs, or later calls to them fail.
        dialog = ((UserInfoFragment) getParentFragment()).dialog;
        pullToRefreshView = ((UserInfoFragment) getParentFragment()).pullToRefreshView;
        recyclerViewM = view.findViewById(R.id.rv_stopWish);


    }

    /**
     * isLoad true advances to the next page and shows the dialog; false goes back to page 1 with
     * no dialog. A null argument throws when it is unboxed.
     */
    public void getNetData(Boolean isLoad) {
        if (isLoad) {
            begin++;
            dialog.show();
        } else {
            begin = 1;
        }
        SortedMap<String, String> params = new TreeMap<>();
        params.put("begin", begin + "");
        params.put("token", StaticConstant.token);
        ApiModel.getInstance().getStopWishList(params).enqueue(new Callback<SdkHttpResult<List<SquareModel>>>() {
            @Override
            public void onResponse(Call<SdkHttpResult<List<SquareModel>>> call, Response<SdkHttpResult<List<SquareModel>>> response) {
                dialog.dismiss();
                if (begin == 1) {
                    pullToRefreshView.setRefreshing(false);
                }
                // A non-zero code toasts the server's msg, a null body the HTTP response message;
                // the list stays unchanged and a failed later page is asked for again next time.
                if (response.body() == null || response.body().getCode() != 0) {
                    if (begin != 1) {
                        begin--;
                    }
                    ZQLog.i("message==>>" + response.message());
                    ToastUtil.showShort((response.body() != null ? response.body().getMsg() : response.message()) + "");
                    return;
                }
                SdkHttpResult<List<SquareModel>> sdkHttpReuslt = response.body();
                // Page 1 replaces the list; later pages are appended after the rows already shown.
                if (begin == 1) {
                    listSquareMOne.clear();
                }
                listSquareMOne.addAll(sdkHttpReuslt.getData());
                // The empty view is bound only when no rows exist at all; its retry reloads from
                // page 1.
                if (listSquareMOne.size() <= 0) {
                    TViewUtil.EmptyViewBuilder.getInstance(mContext)
                            .setEmptyText(mContext.getResources().getString(R.string.no_data)).setActionText(mContext.getResources().getString(R.string.again_net))
                            .setIconSrc(R.drawable.no_data).setAction(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getNetData(false);
                        }
                    }).bindView(recyclerViewM, recyclerViewM.getParent());
                }
                ZQLog.i("size==>>" + listSquareMOne.size());
                oneAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(Call<SdkHttpResult<List<SquareModel>>> call, Throwable t) {
                dialog.dismiss();
                if (begin == 1) {
                    pullToRefreshView.setRefreshing(false);
                } else {
                    begin--;
                }
                // Any network failure binds the no-network view, and its retry reloads from page
                // 1.
                TViewUtil.EmptyViewBuilder.getInstance(mContext)
                        .setEmptyText(mContext.getResources().getString(R.string.no_net))
                        .setActionText(mContext.getResources().getString(R.string.check_net))
                        .setIconSrc(R.drawable.no_net)
                        .setAction(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                getNetData(false);
                            }
                        })
                        .bindView(recyclerViewM, recyclerViewM.getParent());
                ZQLog.i("fail---" + t);
            }
        });

    }

    private void setRecyclerView() {


        managerL = new LinearLayoutManager(mContext, OrientationHelper.VERTICAL, false);
        recyclerViewM.setLayoutManager(managerL);


        // The adapter is given the same listSquareMOne that getNetData fills.
        oneAdapter = new StopWishRvOneAdapter(mContext, R.layout.item_rv_stopwish, listSquareMOne);

        recyclerViewM.setAdapter(oneAdapter);

        oneAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(ViewGroup parent, View view, Object o, int position, ViewHolderHelper helper) {
                {
                    // The tapped model travels through StaticConstant.staticSquareModel rather
                    // than the intent; only "hasReward" set to false is passed as an extra.
                    StaticConstant.staticSquareModel = listSquareMOne.get(position);
                    startActivity(new Intent(mContext, SquareDetailInfoActivity.class).putExtra("hasReward", false));
                }
            }
        });
    }


}
