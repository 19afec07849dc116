/*
 * Lists the user's red packets in a RecyclerView and loads them from the server ten at a time.
 * initialized sets up the toolbar, the list and its adapter, then requests page 1. The scroll
 * listener asks for the next page when the list can't scroll further down and every loaded page so
 * far was full. getRedList sends the token and page number and appends any returned items to
 * redLists, which the adapter shares, then refreshes the list. On failure it steps the page number
 * back so the same page is asked for again.
 */
package com.fendetro.zanqian.activities;

import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fendetro.zanqian.R;
import com.fendetro.zanqian.adapter.RedPacAdapter;
import com.fendetro.zanqian.api.SdkHttpResult;
import com.fendetro.zanqian.api.apimodel.ApiModel;
import com.fendetro.zanqian.base.BaseActivity;
import com.fendetro.zanqian.constants.StaticConstant;
import com.fendetro.zanqian.model.RedPackage;
import com.fendetro.zanqian.views.LoadingDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RedPackageActivity extends BaseActivity implements View.OnClickListener {
    private TextView title;
    private ImageView back;
    private RecyclerView recyclerView;
    /**
     * The same list object is given to RedPacAdapter, so appending to it and calling
     * notifyDataSetChanged is how new pages appear.
     */
    private List<RedPackage> redLists = new ArrayList<>();
    private RedPacAdapter adapter;
    private TextView empty;
    private LoadingDialog loadingDialog;
    /**
     * One-based number of the last requested page, sent as "begin"; the scroll listener raises it
     * and onFailure lowers it.
     */
    private int begin = 1;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_red_package;
    }

    @Override
    protected void initialized() {
        loadingDialog = new LoadingDialog(this);
        title = (TextView) findViewById(R.id.toolbar_title);
        title.setText("红包");
        back = (ImageView) findViewById(R.id.toolbar_btn0);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(this);
        empty = (TextView) findViewById(R.id.empty);
        recyclerView = (RecyclerView) findViewById(R.id.red_recycle);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new RedPacAdapter(this, R.layout.red_pac_item, redLists);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                //滑到底部且已加载的每页都是满页(十条)时加载下一页;加载中或已到最后一页时不再请求
                if (!ViewCompat.canScrollVertically(recyclerView, 1)) {
                    // E.g. page 1 returns 10 items: 10 >= 10, so begin becomes 2 and page 2 loads;
                    // if it returns 4, then 14 < 20 and no more requests follow.
                    if (redLists.size() >= begin * 10) {
                        begin++;
                        getRedList();
                    }
                }
            }
        });
        // Loads the first page; later pages are requested only from the scroll listener.
        getRedList();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toolbar_btn0:
                finish();
                break;
        }
    }

    private void getRedList() {
        // The dialog is shown for each request and dismissed in both onResponse and onFailure.
        loadingDialog.show();
        SortedMap<String, String> map = new TreeMap<>();
        map.put("token", StaticConstant.token);
        map.put("begin", begin + "");
        ApiModel.getInstance().getRedList(map).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                loadingDialog.dismiss();
                if (response != null && response.body() != null) {
                    SdkHttpResult<List<RedPackage>> sdkHttpResult = (SdkHttpResult<List<RedPackage>>) response.body();
                    // An empty or missing page appends nothing and keeps begin; the list size then
                    // stays below begin * 10, so scrolling sends no further requests.
                    if (sdkHttpResult.getData() != null && sdkHttpResult.getData().size() > 0) {
                        empty.setVisibility(View.GONE);
                        redLists.addAll(sdkHttpResult.getData());
                        adapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                loadingDialog.dismiss();
                // Rolls back the page that failed, never below 1; e.g. if page 3 fails, begin
                // returns to 2 and, with 20 items loaded, the next scroll to the bottom asks for
                // page 3 again.
                if (begin > 1) begin--;
            }
        });
    }
}
