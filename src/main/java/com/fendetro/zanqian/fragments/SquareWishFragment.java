/*
 * Shows a paged list of wishes fetched from the server, either as a one-column list through
 * oneAdapter or as a two-column staggered grid through twoAdapter, with one attached at a time.
 * Each response is added to both backing lists, so both adapters hold the same model objects.
 * Pull-down refresh sets begin to 1 and reloads, while pulling up increments begin and appends the
 * next page. Support and cancel calls update the tapped model and redraw its adapter. Item taps
 * hand the model to the detail screen through StaticConstant.staticSquareModel, and the parent's
 * toolbar button calls changeOneOrTwo to swap layouts.
 */
package com.fendetro.zanqian.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fendetro.zanqian.R;
import com.fendetro.zanqian.activities.SquareDetailInfoActivity;
import com.fendetro.zanqian.adapter.SquareRvOneAdapter;
import com.fendetro.zanqian.adapter.SquareRvTwoAdapter;
import com.fendetro.zanqian.api.SdkHttpResult;
import com.fendetro.zanqian.api.apimodel.ApiModel;
import com.fendetro.zanqian.base.commonadapter.ViewHolderHelper;
import com.fendetro.zanqian.base.commonadapter.baserecyclerview.OnItemClickListener;
import com.fendetro.zanqian.base.commonadapter.decoration.SpacesItemDecoration;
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

/**
 * 描述: 心愿广场
 */
public class SquareWishFragment extends Fragment implements SquareRvOneAdapter.DoItListener, SquareRvTwoAdapter.DoItTwoListener {
    private View view;
    private RecyclerView recyclerViewS;
    private PullToRefreshView pullToRefreshView;
    private List<SquareModel> listSquareMOne = new ArrayList<>();
    private List<SquareModel> listSquareMTwo = new ArrayList<>();
    private SquareRvOneAdapter oneAdapter;
    private SquareRvTwoAdapter twoAdapter;
    private LoadingDialog dialog;
    private LinearLayoutManager managerL;
    private StaggeredGridLayoutManager managerS;
    private SpacesItemDecoration spacesItemDecoration;
    /**
     * True while the staggered grid and twoAdapter are attached; changeOneOrTwo flips it on each
     * call.
     */
    private boolean isManagerS = false;
    private SortedMap<String, String> params;
    /**
     * Page number sent as the begin parameter. A value of 1 means a fresh load that replaces both
     * lists, and higher values append. It is public so the parent can reset it before calling
     * getNetData.
     */
    public int begin = 1;
    /**
     * Saved first visible positions, one per layout, so each layout returns to where it was last
     * left. The grid's position starts at 0.
     */
    private int firstItemPositionL;
    private int firstItemPositionS;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_square_wish, container, false);
        initView();
        return view;
    }

    private void initView() {
        dialog = new LoadingDialog(getActivity());
        recyclerViewS = (RecyclerView) view.findViewById(R.id.rv_square);

        initRefresh();
        setRecyclerView();
        // Shown before the first request, because getNetData does not show it itself when begin is
        // 1. The request's callbacks dismiss it.
        dialog.show();
        getNetData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set by an item tap before the detail screen opens, and still set when that screen
        // returns here.
        if(null != StaticConstant.staticSquareModel){
            // A follow belongs to the wish's user, so every loaded item from that same user is
            // marked followed, not only the tapped one. The grid shows this too, since list two
            // holds the same objects.
            if(StaticConstant.staticSquareModel.getIsfollow() == 1){
                int  wishUserId =  StaticConstant.staticSquareModel.getWish_user_id();
                for(int i = 0; i < listSquareMOne.size(); i++){
                    if(wishUserId == listSquareMOne.get(i).getWish_user_id()){
                        listSquareMOne.get(i).setIsfollow(1);
                    }
                }
            }
            // Both adapters are redrawn whenever a model is set, so any change made to that shared
            // object while the detail screen was open shows in either layout.
            oneAdapter.notifyDataSetChanged();
            twoAdapter.notifyDataSetChanged();
        }
    }

    private void setRecyclerView() {
        // The grid has 2 spans, which is why changeOneOrTwo reads its first visible positions into
        // a 2-element array.
        managerL = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        managerS = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        // Starts in the linear layout, matching isManagerS == false and the square_horizontal icon
        // set by the parent.
        recyclerViewS.setLayoutManager(managerL);

        oneAdapter = new SquareRvOneAdapter(getActivity(), R.layout.item_rv_square_one, listSquareMOne, true);
        twoAdapter = new SquareRvTwoAdapter(getActivity(), R.layout.item_rv_square_two, listSquareMTwo);
        recyclerViewS.setAdapter(oneAdapter);
        oneAdapter.setDoItListener(this);
        twoAdapter.setDoItTwoListener(this);

        oneAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(ViewGroup parent, View view, Object o, int position, ViewHolderHelper helper) {
                // The detail screen gets the model through this static field, and onResume reads
                // the same field back after that screen closes.
                StaticConstant.staticSquareModel = listSquareMOne.get(position);
                Intent intent = new Intent(getActivity(), SquareDetailInfoActivity.class);
                startActivity(intent);
            }
        });
        twoAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(ViewGroup parent, View view, Object o, int position, ViewHolderHelper helper) {
                StaticConstant.staticSquareModel = listSquareMTwo.get(position);
                Intent intent = new Intent(getActivity(), SquareDetailInfoActivity.class);
                startActivity(intent);
            }
        });
    }

    private void initRefresh() {
        pullToRefreshView = (PullToRefreshView) view.findViewById(R.id.square_refresh);
        pullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                begin = 1;
                getNetData();
            }

            @Override
            public void onLoad() {
                // If this page fails, the callbacks decrement begin again, so the next pull
                // retries the same page.
                begin++;
                getNetData();
            }
        });
    }

    public void getNetData() {
        // For page 1 the pull-to-refresh spinner serves as the progress sign, and
        // setRefreshing(false) in the callbacks stops it.
        if (begin != 1) {
            dialog.show();
        }
        // A TreeMap keeps its keys in sorted order, so begin comes before token whenever the
        // parameters are read.
        params = new TreeMap<>();
        params.put("begin", "" + begin);
        params.put("token", StaticConstant.token);
        ApiModel.getInstance().getSquareList(params).enqueue(new Callback<SdkHttpResult<List<SquareModel>>>() {
            @Override
            public void onResponse(Call<SdkHttpResult<List<SquareModel>>> call, Response<SdkHttpResult<List<SquareModel>>> response) {
                // The reply may arrive after the fragment is detached. Returning early avoids
                // getActivity and getResources, which need an attached fragment.
                if (!isAdded()) {
                    return;
                }
                dialog.dismiss();
                if (begin == 1)
                    pullToRefreshView.setRefreshing(false);
                // Success needs both a body and code 0.
                if (response.body() != null && response.body().getCode() == 0) {
                    SdkHttpResult<List<SquareModel>> bean = response.body();
                    if (bean != null && bean.getData() != null) {
                        if (begin == 1) {
                            listSquareMOne.clear();
                            listSquareMTwo.clear();
                            // An empty first page binds an empty view over the list, with a retry
                            // action. begin is still 1 at that point, so the retry reloads page 1.
                            // An empty later page simply adds nothing.
                            if(bean.getData().size() <= 0){
                                TViewUtil.EmptyViewBuilder.getInstance(getActivity())
                                        .setEmptyText(getResources().getString(R.string.no_data))
                                        .setActionText(getResources().getString(R.string.again_net))
                                        .setIconSrc(R.drawable.no_data)
                                        .setAction(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                getNetData();
                                            }
                                        })
                                        .bindView(recyclerViewS, pullToRefreshView.getParent());
                            }
                        }
                        // Pages are appended after the clear above, so with begin at 3 the lists
                        // hold pages 1 to 3 in order.
                        listSquareMOne.addAll(bean.getData());
                        oneAdapter.notifyDataSetChanged();

                        listSquareMTwo.addAll(bean.getData());
                        twoAdapter.notifyDataSetChanged();
                    }
                } else {
                    // Reached for a null body or a non-zero code: shows the server's msg, or the
                    // HTTP status message when there is no body. A failed load-more takes its page
                    // back.
                    if (begin != 1)
                        begin--;
                    ToastUtil.showShort("" + (response.body() != null ? response.body().getMsg() : response.message()));
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                if (!isAdded()) {
                    return;
                }
                dialog.dismiss();
                // Example: a load-more for page 3 that fails sets begin back to 2, so the next
                // pull asks for page 3 again.
                if (begin == 1)
                    pullToRefreshView.setRefreshing(false);
                else
                    begin--;
                // The network error view is bound on any failure, including a failed load-more.
                // Its retry starts again from page 1.
                TViewUtil.EmptyViewBuilder.getInstance(getActivity())
                        .setEmptyText(getResources().getString(R.string.no_net))
                        .setActionText(getResources().getString(R.string.check_net))
                        .setIconSrc(R.drawable.no_net)
                        .setAction(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                begin = 1;
                                getNetData();
                            }
                        })
                        .bindView(recyclerViewS, pullToRefreshView.getParent());
                ZQLog.i("SquareFrafail---" + t);
            }
        });
    }

    /**
     * one
     *
     * @param squareModel
     */
    @Override
    public void zanUp(SquareModel squareModel) {
        // zanUp and unZan come from the one adapter and redraw oneAdapter; zanUpT and unZanT do
        // the same for the two adapter.
        zan(squareModel);
    }

    @Override
    public void unZan(SquareModel squareModel) {
        uZan(squareModel);
    }

    /**
     * 点赞
     * @param squareModel
     */
    private void zan(final SquareModel squareModel) {
        SortedMap<String, String> map = new TreeMap<>();
        map.put("token", StaticConstant.token);
        map.put("wish_id", "" + squareModel.getId());
        // This is a raw Callback, so the body is cast to SdkHttpResult<String>. A missing body
        // shows no message at all.
        ApiModel.getInstance().zanWish(map).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                if (null != response && null != response.body()) {
                    SdkHttpResult<String> bean = (SdkHttpResult<String>) response.body();
                    if (bean.getCode() == 0) {
                        // The flag and count change locally only after code 0. On any other code,
                        // or when the call fails, the model stays as it was.
                        squareModel.setIssupport(1);
                        squareModel.setSupport_num(squareModel.getSupport_num() + 1);
                        // Only oneAdapter is redrawn. twoAdapter holds the same model and shows
                        // the change once changeOneOrTwo attaches it again.
                        oneAdapter.notifyDataSetChanged();
                        ToastUtil.showShort("加油成功");
                    } else {
                        ToastUtil.showShort("加油失败");
                    }
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                ToastUtil.showShort("加油失败");
            }
        });
    }

    /**
     * 取消点赞
     * @param squareModel
     */
    private void uZan(final SquareModel squareModel) {
        SortedMap<String, String> map = new TreeMap<>();
        map.put("token", StaticConstant.token);
        map.put("wish_id", "" + squareModel.getId());
        ApiModel.getInstance().unZanWish(map).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                if (null != response && null != response.body()) {
                    SdkHttpResult<String> bean = (SdkHttpResult<String>) response.body();
                    if (bean.getCode() == 0) {
                        squareModel.setIssupport(0);
                        // Mirror of zan: the support flag is cleared and one is taken off the
                        // count, so 5 becomes 4.
                        squareModel.setSupport_num(squareModel.getSupport_num() - 1);
                        oneAdapter.notifyDataSetChanged();
                        ToastUtil.showShort("取消成功");
                    } else {
                        ToastUtil.showShort("取消失败");
                    }
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                ToastUtil.showShort("取消失败");
            }
        });
    }

    /**
     * two
     * @param squareModel
     */
    @Override
    public void zanUpT(SquareModel squareModel) {
        zanT(squareModel);
    }

    @Override
    public void unZanT(SquareModel squareModel) {
        uZanT(squareModel);
    }
    /**
     * 点赞
     *
     * @param squareModel
     */
    private void zanT(final SquareModel squareModel) {
        SortedMap<String, String> map = new TreeMap<>();
        map.put("token", StaticConstant.token);
        map.put("wish_id", "" + squareModel.getId());
        // Same request as zan; only the adapter that is redrawn differs.
        ApiModel.getInstance().zanWish(map).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                if (null != response && null != response.body()) {
                    SdkHttpResult<String> bean = (SdkHttpResult<String>) response.body();
                    if (bean.getCode() == 0) {
                        ZQLog.i("ID33==>>" + squareModel.getId());
                        squareModel.setIssupport(1);
                        squareModel.setSupport_num(squareModel.getSupport_num() + 1);
                        // twoAdapter is the one attached while the grid shows. oneAdapter picks up
                        // the shared model's change when it is attached again.
                        twoAdapter.notifyDataSetChanged();
                        ToastUtil.showShort("加油成功");
                    } else {
                        ToastUtil.showShort("加油失败");
                    }
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                ToastUtil.showShort("加油失败");
            }
        });
    }

    /**
     * 取消点赞
     *
     * @param squareModel
     */
    private void uZanT(final SquareModel squareModel) {
        SortedMap<String, String> map = new TreeMap<>();
        map.put("token", StaticConstant.token);
        map.put("wish_id", "" + squareModel.getId());
        // Same request as uZan, redrawing twoAdapter instead.
        ApiModel.getInstance().unZanWish(map).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                if (null != response && null != response.body()) {
                    SdkHttpResult<String> bean = (SdkHttpResult<String>) response.body();
                    if (bean.getCode() == 0) {
                        squareModel.setIssupport(0);
                        squareModel.setSupport_num(squareModel.getSupport_num() - 1);
                        twoAdapter.notifyDataSetChanged();
                        ToastUtil.showShort("取消成功");
                    } else {
                        ToastUtil.showShort("取消失败");
                    }
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                ToastUtil.showShort("取消失败");
            }
        });
    }

    /**
     * 显示列表方式
     */
    public void changeOneOrTwo() {
        // Each branch saves the first visible position of the layout it leaves, then swaps the
        // manager, adapter and parent icon, and scrolls to the position saved for the layout it
        // enters. Example: leaving the list at item 12 for the first time puts the grid at 0, and
        // switching back later returns the list to 12.
        if (!isManagerS) {
            // This cast matches the manager attached while isManagerS is false. The parent cast
            // that follows requires this fragment to sit inside SquareFragment's pager, as initVp
            // there arranges.
            firstItemPositionL = ((LinearLayoutManager)recyclerViewS.getLayoutManager()).findFirstVisibleItemPosition();
            ((SquareFragment) getParentFragment()).oneOrTwo.setImageResource(R.drawable.square_vertical);
            recyclerViewS.setLayoutManager(managerS);
            recyclerViewS.setAdapter(twoAdapter);
            // Each switch adds a new SpacesItemDecoration; the list branch below builds its one
            // with -5.
            spacesItemDecoration = new SpacesItemDecoration(5);
            recyclerViewS.addItemDecoration(spacesItemDecoration);
            recyclerViewS.scrollToPosition(firstItemPositionS);
            isManagerS = true;
        } else {
            // The array length matches the grid's 2 spans, and entry 0 is the first visible item
            // of the first span.
            firstItemPositionS = ((StaggeredGridLayoutManager)recyclerViewS.getLayoutManager()).findFirstVisibleItemPositions(new int[2])[0];
            ((SquareFragment) getParentFragment()).oneOrTwo.setImageResource(R.drawable.square_horizontal);
            recyclerViewS.setLayoutManager(managerL);
            recyclerViewS.setAdapter(oneAdapter);
            spacesItemDecoration = new SpacesItemDecoration(-5);
            recyclerViewS.addItemDecoration(spacesItemDecoration);
            recyclerViewS.scrollToPosition(firstItemPositionL);
            isManagerS = false;
        }
    }
}
