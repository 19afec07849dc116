/*
 * Shows notifications for the token in StaticConstant.token as a paged list fetched from the
 * server. The page number in begin drives the flow: a pull-down resets it to 1 and the reply
 * replaces the list, a pull-up raises it and the reply is appended, and a failed later page lowers
 * it again. getMsg's callback changes the list handed to the adapter in place, then calls
 * notifyDataSetChanged. initialized must run first, because it creates the dialog, views and
 * adapter that the callbacks use.
 */
package com.fendetro.zanqian.fragments;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.fendetro.zanqian.R;
import com.fendetro.zanqian.api.SdkHttpResult;
import com.fendetro.zanqian.api.apimodel.ApiModel;
import com.fendetro.zanqian.base.BaseFragment;
import com.fendetro.zanqian.base.commonadapter.ViewHolderHelper;
import com.fendetro.zanqian.base.commonadapter.baserecyclerview.CommonRecycleViewAdapter;
import com.fendetro.zanqian.constants.StaticConstant;
import com.fendetro.zanqian.model.MsgModel;
import com.fendetro.zanqian.pullrefresh.PullToRefreshView;
import com.fendetro.zanqian.utils.TimeUtil;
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

public class NotifiFragment extends BaseFragment {

    private RecyclerView recyclerView;
    private NotifyAdapter msgAdapter;
    /**
     * Handed to the adapter at construction; getMsg only clears and appends to it and never
     * reassigns it before telling the adapter to redraw.
     */
    private List<MsgModel> msgModels = new ArrayList<>();
    /**
     * Page number sent as "begin". 1 means a fresh load that replaces the list, and each pull-up
     * adds one, so three pull-ups after a refresh ask for page 4.
     */
    private int begin = 1;
    private PullToRefreshView pullToRefreshView;
    private LoadingDialog loadingDialog;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_notifi;
    }

    @Override
    protected void initialized() {
        loadingDialog = new LoadingDialog(getActivity());
        recyclerView = (RecyclerView) view.findViewById(R.id.msg_recy);
        pullToRefreshView = (PullToRefreshView) view.findViewById(R.id.msg_pull);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        msgAdapter = new NotifyAdapter(getActivity(), R.layout.notify_item, msgModels);
        recyclerView.setAdapter(msgAdapter);
        pullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                begin = 1;
                getMsg();
            }

            @Override
            public void onLoad() {
                begin++;
                getMsg();
            }
        });
        // The first load shows the dialog here because getMsg only shows it for pages above 1.
        loadingDialog.show();
        getMsg();
    }

    private void getMsg() {
        // Page 1 requests come from the first load or a pull-down, and each of those already has
        // its own progress display.
        if (begin != 1) {
            loadingDialog.show();
        }
        // The parameters go in a TreeMap, so they are ordered by key, with "begin" before "token".
        SortedMap<String, String> parmas = new TreeMap<String, String>();
        parmas.put("token", StaticConstant.token);
        parmas.put("begin", begin + "");
        ApiModel.getInstance().getNotify(parmas).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                loadingDialog.dismiss();
                if (begin == 1) {
                    pullToRefreshView.setRefreshing(false);
                }
                // The callback is raw, so the body is cast without a check and must really hold a
                // list of MsgModel.
                SdkHttpResult<List<MsgModel>> msgsHttpResult = (SdkHttpResult<List<MsgModel>>) response.body();
                // A missing body or data leaves the current list untouched, and a failed later page
                // is asked for again next time. The dialog and refresh indicator were already cleared
                // above.
                if (msgsHttpResult==null||msgsHttpResult.getData()==null){
                    if (begin != 1) {
                        begin--;
                    }
                    return;
                }
                // A refresh drops every earlier page, so after pages 1 to 3 only the new page 1
                // remains.
                if (begin == 1) {
                    msgModels.clear();
                }
                msgModels.addAll(msgsHttpResult.getData());

                // Checks the merged list, not the reply. A later empty page after non-empty ones
                // shows no empty view and leaves begin raised, while an empty page 1 binds the
                // no-data view.
                if (msgModels.size() <= 0) {
                    ZQLog.i("size===>>"+msgsHttpResult.getData().size());
                    TViewUtil.EmptyViewBuilder.getInstance(mContext)
                            .setEmptyText(mContext.getResources().getString(R.string.no_notify))
                            .setActionText(mContext.getResources().getString(R.string.again_net))
                            .setIconSrc(R.drawable.no_data)
                            .setAction(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Retries with whatever begin holds now, without resetting it.
                                    getMsg();
                                }
                            })
                            .bindView(recyclerView, pullToRefreshView.getParent());
                }
                msgAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                loadingDialog.dismiss();
                if (begin == 1) {
                    pullToRefreshView.setRefreshing(false);
                } else {
                    begin--;
                }
                // Any transport failure binds the no-network view, even when earlier pages are
                // already shown.
                TViewUtil.EmptyViewBuilder.getInstance(mContext)
                        .setEmptyText(mContext.getResources().getString(R.string.no_net))
                        .setActionText(mContext.getResources().getString(R.string.check_net))
                        .setIconSrc(R.drawable.no_net)
                        .setAction(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Retrying from the error view always restarts at page 1.
                                begin = 1;
                                getMsg();
                            }
                        })
                        .bindView(recyclerView, pullToRefreshView.getParent());
                ZQLog.i("NotifyFrafail---" + t);
            }
        });
    }

    /**
     * Binds one MsgModel per row. Items arrive as Object and are cast, so the list must hold only
     * MsgModel.
     */
    private class NotifyAdapter extends CommonRecycleViewAdapter {
        public NotifyAdapter(Context context, int layoutId, List datas) {
            super(context, layoutId, datas);
        }

        @Override
        public void convert(ViewHolderHelper helper, Object item, int position) {
            MsgModel msgModel = (MsgModel) item;
            // The time column shows TimeUtil.countTime applied to the item's cdate rather than the
            // raw value.
            helper.setText(R.id.notify_time, TimeUtil.countTime(msgModel.getCdate()));
            helper.setText(R.id.notify_title, msgModel.getTitle());
            helper.setText(R.id.notify_msg, msgModel.getMsg());
        }
    }
}
