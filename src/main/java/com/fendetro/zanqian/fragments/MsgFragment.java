/*
 * Shows a paged list of messages fetched with the stored token, with pull-to-refresh and
 * load-more. The refresh listener resets begin to 1 or increments it, then calls getMsg. getMsg
 * merges each page into msgModels, the same list MsgAdapter draws from, and steps begin back when
 * a later page fails. MsgAdapter renders each message as a bold nickname followed by a phrase
 * chosen by its type, and opens the sender's profile or the related wish on tap.
 */
package com.fendetro.zanqian.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fendetro.zanqian.R;
import com.fendetro.zanqian.activities.SquareDetailInfoActivity;
import com.fendetro.zanqian.activities.UserInfoActivity;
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
import com.fendetro.zanqian.utils.glideutil.ImageLoaderUtils;
import com.fendetro.zanqian.views.LoadingDialog;
import com.fendetro.zanqian.views.emptyview.TViewUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MsgFragment extends BaseFragment {

    private RecyclerView recyclerView;
    private PullToRefreshView pullToRefreshView;
    private MsgAdapter msgAdapter;
    /**
     * The adapter holds this same list instance, so rows change only by mutating it and calling
     * notifyDataSetChanged; replacing the list would leave the adapter showing the old one.
     */
    private List<MsgModel> msgModels = new ArrayList<>();
    /**
     * Page number sent as "begin", starting at 1; it is changed before a request is made and
     * stepped back when a later page fails.
     */
    private int begin = 1;
    private LoadingDialog loadingDialog;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_msg;
    }

    @Override
    protected void initialized() {
        loadingDialog = new LoadingDialog(getActivity());
        recyclerView = view.findViewById(R.id.msg_recy);
        pullToRefreshView = view.findViewById(R.id.msg_pull);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        msgAdapter = new MsgAdapter(getActivity(), R.layout.msg_item, msgModels);
        recyclerView.setAdapter(msgAdapter);
        pullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                begin = 1;
                ZQLog.i("11begin==>>" + begin);
                getMsg();
            }

            @Override
            public void onLoad() {
                begin++;
                ZQLog.i("22begin==>>" + begin);
                getMsg();
            }
        });
        getMsg();
    }


    private void getMsg() {
        // Page 1 shows no dialog, because a refresh has the pull indicator and the first load runs
        // from initialized.
        if (begin != 1) {
            loadingDialog.show();
        }
        SortedMap<String, String> sortedMap = new TreeMap<>();
        sortedMap.put("token", StaticConstant.token);
        sortedMap.put("begin", begin + "");
        ApiModel.getInstance().getMsg(sortedMap).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                loadingDialog.dismiss();
                // Only a page-1 request started the refresh indicator, so only that case clears
                // it.
                if (begin == 1) {
                    pullToRefreshView.setRefreshing(false);
                }
                SdkHttpResult<List<MsgModel>> sdkHttpResult = (SdkHttpResult<List<MsgModel>>) response.body();
                // A null body or null data leaves the list and the adapter untouched, and a failed
                // later page is asked for again next time.
                if (sdkHttpResult != null && sdkHttpResult.getData() != null) {
                    // Page 1 replaces the list; later pages append. For example, a refresh with 10
                    // old rows and 8 new ones leaves 8 rows.
                    if (begin == 1)
                        msgModels.clear();
                    msgModels.addAll(sdkHttpResult.getData());
                    // The empty view appears only when the merged list has no rows, e.g. page 1
                    // returning zero items; its retry calls getMsg with the current begin.
                    if (msgModels.size() <= 0) {
                        ZQLog.i("size===>>" + sdkHttpResult.getData().size());
                        TViewUtil.EmptyViewBuilder.getInstance(mContext)
                                .setEmptyText(mContext.getResources().getString(R.string.no_msg))
                                .setActionText(mContext.getResources().getString(R.string.again_net))
                                .setIconSrc(R.drawable.no_data)
                                .setAction(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        getMsg();
                                    }
                                })
                                .bindView(recyclerView, pullToRefreshView.getParent());
                    }
                    msgAdapter.notifyDataSetChanged();
                } else if (begin != 1) {
                    // Example: loading page 3 with no data sets begin back to 2, so the next
                    // pull-up asks for page 3 again.
                    begin--;
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                loadingDialog.dismiss();
                if (begin == 1) {
                    pullToRefreshView.setRefreshing(false);
                } else {
                    // A failed later page rolls begin back just as a missing body does.
                    begin--;
                }
                TViewUtil.EmptyViewBuilder.getInstance(mContext)
                        .setEmptyText(mContext.getResources().getString(R.string.no_net))
                        .setActionText(mContext.getResources().getString(R.string.check_net))
                        .setIconSrc(R.drawable.no_net)
                        .setAction(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Retry after a network failure always starts again from page 1.
                                begin = 1;
                                getMsg();
                            }
                        })
                        .bindView(recyclerView, pullToRefreshView.getParent());
                ZQLog.i("MsgFrafail---" + t);
            }
        });

    }


    /**
     * Raw-typed adapter over msgModels; convert casts each item to MsgModel.
     */
    private class MsgAdapter extends CommonRecycleViewAdapter {

        public MsgAdapter(Context context, int layoutId, List mDatass) {
            super(context, layoutId, mDatass);
        }

        @Override
        public void convert(ViewHolderHelper helper, Object item, int position) {
            final MsgModel msgModel = (MsgModel) item;
            ImageView imageView = helper.getView(R.id.msg_useriv);
            ImageLoaderUtils.displayNetCircle(getActivity(), imageView, msgModel.getHeadimgurl());
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getActivity(), UserInfoActivity.class).putExtra("userId", msgModel.getUserid()));
                }
            });
            TextView content = helper.getView(R.id.msg_content);
            // Two spaces separate the nickname from the action phrase; a type other than 0 to 3
            // leaves only the nickname and the spaces.
            StringBuilder msg = new StringBuilder(msgModel.getNickname() + "  ");
            switch (msgModel.getType()) {
                case 0:
                    msg.append("关注了你");
                    break;
                case 1:
                    msg.append("加油了你的心愿");
                    break;
                case 2:
                    msg.append("打赏了你的心愿");
                    break;
                case 3:
                    msg.append("评论了你的心愿");
                    break;
            }
            SpannableString spannableString = new SpannableString(msg);
            // Both spans cover index 0 up to the nickname length, so only the name is black and
            // bold; for the nickname "Ann" the range is 0 to 3.
            spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_black)), 0, msgModel.getNickname().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, msgModel.getNickname().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            content.setText(spannableString);
            // TimeUtil.countTime turns cdate into the text shown in msg_time.
            helper.setText(R.id.msg_time, TimeUtil.countTime(msgModel.getCdate()));
            View lineView = helper.getView(R.id.msg_line);
            lineView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Type 0 has no wish to open; other types open the wish detail, with hidemsg
                    // as "wishId", only when hidemsg is non-empty.
                    if (msgModel.getType() != 0 && !TextUtils.isEmpty(msgModel.getHidemsg())) {
                        startActivity(new Intent(getActivity(), SquareDetailInfoActivity.class).putExtra("wishId", msgModel.getHidemsg() + ""));
                    }
                }
            });
        }
    }

}
