/*
 * Shows square activities as a paged list, using the same begin counter as the notification list:
 * a pull-down resets it to 1 and replaces the list, a pull-up raises it and appends, and a failed
 * later page lowers it. Unlike the notification list it extends Fragment directly, sends no token,
 * and shows no dialog for the first load. The list is handed to SquareActAdapter once and then
 * filled in place by the request callback.
 */
package com.fendetro.zanqian.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fendetro.zanqian.R;
import com.fendetro.zanqian.adapter.SquareActAdapter;
import com.fendetro.zanqian.api.SdkHttpResult;
import com.fendetro.zanqian.api.apimodel.ApiModel;
import com.fendetro.zanqian.model.SquareActModel;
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

public class SquareActivityFragment extends Fragment {

    /**
     * Root of the inflated layout, kept so initView can look up child views.
     */
    private  View view;
    private PullToRefreshView pullToRefreshView;
    private RecyclerView recyclerViewS;
    /**
     * Page number sent as "begin"; 1 means a fresh load.
     */
    private int begin=1;
    private LoadingDialog dialog;
    /**
     * Handed to the adapter once; the callback only clears it and appends to it.
     */
    private List<SquareActModel> list= new ArrayList<>();
    private SquareActAdapter squareActAdapter;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_square_activity,container,false);
        initView();
        return view;
    }

    private void initView() {
        dialog = new LoadingDialog(getActivity());
        recyclerViewS = (RecyclerView)view.findViewById(R.id.rv_square);
        recyclerViewS.setLayoutManager(new LinearLayoutManager(getActivity()));
        squareActAdapter = new SquareActAdapter(getActivity(),R.layout.square_act_item,list);
        recyclerViewS.setAdapter(squareActAdapter);
        pullToRefreshView = (PullToRefreshView) view.findViewById(R.id.square_refresh);
        pullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                begin=1;
                getNetData();
            }

            @Override
            public void onLoad() {
                begin++;
                getNetData();
            }
        });
        // The first page loads as soon as the view is built, with no dialog, since begin is still
        // 1.
        getNetData();
    }

    private void getNetData() {
        // The dialog covers only pull-up loads; refreshes rely on the pull-down indicator.
        if (begin!=1)
            dialog.show();
        SortedMap<String, String> params = new TreeMap<String,String>();
        // Only the page number is sent; this request carries no token.
        params.put("begin",""+begin);
        ApiModel.getInstance().getSquareActList(params).enqueue(new Callback<SdkHttpResult<List<SquareActModel>>>() {
            @Override
            public void onResponse(Call<SdkHttpResult<List<SquareActModel>>> call, Response<SdkHttpResult<List<SquareActModel>>> response) {
                // A reply that arrives after the fragment has left its activity is ignored, since
                // getResources and the views need it attached.
                if (!isAdded()) {
                    return;
                }
                dialog.dismiss();
                // This if has no braces, so it governs only setRefreshing; the result handling
                // below runs for every page.
                if(begin==1)
                    pullToRefreshView.setRefreshing(false);
                    // Only a body with code 0 counts as success. Anything else shows the server's
                    // msg, or the HTTP status message when there is no body.
                    if(response.body()!=null&&response.body().getCode()==0){
                        SdkHttpResult<List<SquareActModel>> sdkHttpResult = response.body();
                        // A code-0 body with null data changes nothing: the list is not updated
                        // and begin keeps its value.
                        if (sdkHttpResult!=null&&sdkHttpResult.getData()!=null){
                            // A page 1 reply clears the old list first. If it holds no items, the
                            // no-data view is bound, and its retry repeats the request with the
                            // current begin.
                            if(begin==1){
                                list.clear();
                                if(sdkHttpResult.getData().size()<=0){
                                    TViewUtil.EmptyViewBuilder.getInstance(getActivity()).setEmptyText(getResources().getString(R.string.no_data)).setActionText(getResources().getString(R.string.again_net)).setIconSrc(R.drawable.no_data).setAction(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            getNetData();
                                        }
                                    }).bindView(recyclerViewS,pullToRefreshView.getParent());
                                }
                            }
                            // Later pages append, so page 2 adds its items after page 1's.
                            list.addAll(sdkHttpResult.getData());
                            squareActAdapter.notifyDataSetChanged();
                        }
                    }else {
                        // A non-zero code or a missing body takes back a later page, so the next
                        // pull-up asks for it again.
                        if(begin!=1)
                            begin--;
                        // For example, a body with code 1 shows its msg, and a missing body shows
                        // Retrofit's HTTP status message.
                        ToastUtil.showShort(""+(response.body()!=null?response.body().getMsg():response.message()));
                    }
            }

            @Override
            public void onFailure(Call<SdkHttpResult<List<SquareActModel>>> call, Throwable t) {
                // The error is logged before the attached check, so it is recorded even when the
                // fragment is gone.
                ZQLog.e("err-" + t.getMessage());
                if (!isAdded()) {
                    return;
                }
                dialog.dismiss();
                // A failed pull-up takes its page back, so the next pull-up asks for it again.
                if(begin==1)
                    pullToRefreshView.setRefreshing(false);
                else
                    begin--;
                // The no-network view is bound on every failure, even over pages already shown;
                // its retry restarts at page 1.
                TViewUtil.EmptyViewBuilder.getInstance(getActivity()).setEmptyText(getResources().getString(R.string.no_net)).setActionText(getResources().getString(R.string.check_net)).setIconSrc(R.drawable.no_net).setAction(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        begin=1;
                        getNetData();
                    }
                }).bindView(recyclerViewS,pullToRefreshView.getParent());
            }
        });
    }
}
