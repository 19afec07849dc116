/*
 * Shows the users who liked one wish, read from the "wishId" extra, as a paged list with
 * pull-to-refresh and load-more. Each page request sends wish_id, the page counter begin and a
 * fixed size of 10. The callback either replaces the shared zqUsers list (page 1) or appends to
 * it, then redraws the RecyclerView. Each row shows avatar, nickname, sex and location, opens
 * UserInfoActivity on an avatar tap, and toggles follow state through followWish or unFollowWish,
 * whose success flips the row's flag and redraws. begin is shared by the refresh listener, the
 * request and both callbacks, so each callback reads the value current when it runs.
 */
package com.fendetro.zanqian.activities;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fendetro.zanqian.R;
import com.fendetro.zanqian.api.SdkHttpResult;
import com.fendetro.zanqian.api.apimodel.ApiModel;
import com.fendetro.zanqian.base.BaseActivity;
import com.fendetro.zanqian.base.commonadapter.ViewHolderHelper;
import com.fendetro.zanqian.base.commonadapter.baserecyclerview.CommonRecycleViewAdapter;
import com.fendetro.zanqian.constants.StaticConstant;
import com.fendetro.zanqian.model.UserModel;
import com.fendetro.zanqian.pullrefresh.PullToRefreshView;
import com.fendetro.zanqian.utils.ToastUtil;
import com.fendetro.zanqian.utils.Utlis;
import com.fendetro.zanqian.utils.ZQLog;
import com.fendetro.zanqian.utils.glideutil.ImageLoaderUtils;
import com.fendetro.zanqian.views.LoadingDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LikeUsersActivity extends BaseActivity implements View.OnClickListener{
    private RecyclerView recyclerView;
    private LikeUserAdapter adapter;
    private ImageView back;
    private TextView title;
    /**
     * Read once from the intent; 0 when the extra is missing.
     */
    private int wishId;
    /**
     * Page number of the request in flight or last loaded, starting at 1; refresh resets it,
     * load-more raises it, and a failed load-more lowers it again.
     */
    private int begin = 1;
    private PullToRefreshView pullToRefreshView;
    /**
     * Backing list shared with the adapter by reference, so clear and addAll here show up after
     * notifyDataSetChanged.
     */
    private List<UserModel> zqUsers = new ArrayList<>();
    private LoadingDialog dialog;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_like_users;
    }

    @Override
    protected void initialized() {
        wishId = getIntent().getIntExtra("wishId", 0);
        dialog = new LoadingDialog(this);
        title = (TextView) findViewById(R.id.toolbar_title);
        title.setText("赞过的用户");
        back = (ImageView) findViewById(R.id.toolbar_btn0);
        back.setOnClickListener(this);
        pullToRefreshView = (PullToRefreshView) findViewById(R.id.likeUser_pullrefresh);
        pullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh restarts from the first page; the response then clears zqUsers before
                // adding.
                begin = 1;
                getLikeUser();
            }
            @Override
            public void onLoad() {
                // Raised before the request so getLikeUser sends the next page number, e.g. 1
                // becomes 2.
                begin ++;
                getLikeUser();
            }
        });
        recyclerView = (RecyclerView) findViewById(R.id.likeUser_recy);
        adapter = new LikeUserAdapter(this, R.layout.like_user_item, zqUsers);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        // The first page shows the loading dialog here, since getLikeUser only shows it for pages
        // after 1.
        dialog.show();
        getLikeUser();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.toolbar_btn0:
                finish();
                break;
        }
    }

    private void getLikeUser(){
        // Page 1 comes either from initialized, which already showed the dialog, or from
        // pull-to-refresh, which has its own indicator.
        if(begin != 1){
            dialog.show();
        }
        // TreeMap iterates the parameters sorted by key: begin, size, wish_id.
        SortedMap<String, String> map = new TreeMap<>();
        map.put("wish_id", wishId+"");
        map.put("begin", begin+"");
        map.put("size", "10");
        ApiModel.getInstance().supUserList(map).enqueue(new Callback<SdkHttpResult<List<UserModel>>>() {
            @Override
            public void onResponse(Call<SdkHttpResult<List<UserModel>>> call, Response<SdkHttpResult<List<UserModel>>> response) {
                // The dialog is dismissed on every response, whether or not it was shown for this
                // page.
                dialog.dismiss();
                if(begin == 1){
                    pullToRefreshView.setRefreshing(false);
                }
                // A null body on a later page undoes the increment, so the next load-more asks for
                // the same page; a body with null data changes neither the list nor begin.
                if(response != null && response.body() != null){
                    SdkHttpResult<List<UserModel>> sdkHttpResult = response.body();
                    if(sdkHttpResult != null && sdkHttpResult.getData() != null){
                        // Page 1 replaces the list and later pages append, e.g. two loads of 10
                        // give 20 rows.
                        if(begin == 1){
                            zqUsers.clear();
                        }
                        zqUsers.addAll(sdkHttpResult.getData());
                        adapter.notifyDataSetChanged();
                    }
                }else if(begin != 1){
                    begin --;
                }
            }
            @Override
            public void onFailure(Call call, Throwable t) {
                dialog.dismiss();
                if(begin == 1){
                    pullToRefreshView.setRefreshing(false);
                }else{
                    // A failed load-more takes its page back, so the next one asks for it again.
                    begin --;
                }
            }
        });
    }

    /**
     * Rows are built from mDatass, the same list object as zqUsers, so position i matches the
     * activity's data.
     */
    private class LikeUserAdapter extends CommonRecycleViewAdapter{
        private List<UserModel> mDatass;

        public LikeUserAdapter(Context context, int layoutId, List datas) {
            super(context, layoutId, datas);
            mDatass = datas;
        }

        @Override
        public void convert(ViewHolderHelper viewHolderHelper, Object o, int i) {
            // Reads by position from mDatass rather than from the passed object.
            final UserModel userModel = mDatass.get(i);
            ImageView user = (ImageView)viewHolderHelper.getView(R.id.like_useriv);
            ImageLoaderUtils.displayNetCircle(LikeUsersActivity.this, user, userModel.getHeadimgurl());
            user.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(LikeUsersActivity.this, UserInfoActivity.class).putExtra("userId", userModel.getId()));
                }
            });
            viewHolderHelper.setText(R.id.like_username, userModel.getNickname());
            // Sex code 1 picks the first label; any other value, including 0, picks the second.
            String sex;
            if(userModel.getSex() == 1) sex = "男";
            else sex = "女";
            String city = "";
            // Neither part set gives the undisclosed label, province only gives the province, and
            // both give "province city"; a city without a province matches no branch, so the text
            // ends right after the separator.
            if(TextUtils.isEmpty(userModel.getProvince()) && TextUtils.isEmpty(userModel.getCity())){
                city = "未公开";
            }else if(!TextUtils.isEmpty(userModel.getProvince()) && TextUtils.isEmpty(userModel.getCity())){
                city = userModel.getProvince();
            }else if(!TextUtils.isEmpty(userModel.getProvince()) && !TextUtils.isEmpty(userModel.getCity())){
                city = userModel.getProvince()+" "+userModel.getCity();
            }
            viewHolderHelper.setText(R.id.like_userinfo, sex+" · "+ city);
            ImageView follow = (ImageView)viewHolderHelper.getView(R.id.like_follow);
            // Selected state mirrors isFollwed and is set again on each bind.
            follow.setSelected(userModel.isFollwed());
            follow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Nothing happens unless Utlis.isExistUser returns true; the current flag then
                    // chooses unfollow or follow.
                    if(Utlis.isExistUser(LikeUsersActivity.this)) {
                        if(userModel.isFollwed()){
                            unFollowWish(userModel);
                        }else{
                            followWish(userModel);
                        }
                    }
                }
            });
        }
    }
    /**
     * Sends the token and the liked user's id; on code 0 the row's flag is flipped locally instead
     * of reloading the list, and any other code shows the server message.
     */
    private void followWish(final UserModel userModel){
        SortedMap<String, String> sortedMap = new TreeMap<String, String>();
        sortedMap.put("token", StaticConstant.token);
        sortedMap.put("to_wish_user_id", userModel.getId()+"");
        ApiModel.getInstance().followWish(sortedMap).enqueue(new Callback<SdkHttpResult<String>>() {
            @Override
            public void onResponse(Call<SdkHttpResult<String>> call, Response<SdkHttpResult<String>> response) {
                SdkHttpResult sdkHttpResult = response.body();
                if (sdkHttpResult == null) {
                    // A missing body, e.g. on an HTTP 500, is routed to onFailure, which only logs
                    // it.
                    onFailure(call, new Throwable("HTTP " + response.code()));
                    return;
                }
                if (sdkHttpResult.getCode() == 0) {
                    userModel.setFollwed(!userModel.isFollwed());
                    // notifyDataSetChanged rebinds every row, which updates this row's selected
                    // state.
                    adapter.notifyDataSetChanged();
                } else {
                    ToastUtil.showShort("" + sdkHttpResult.getMsg());
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                ZQLog.i("fail---" + t);
            }
        });
    }

    /**
     * Sends unFollowWish with the same parameters as followWish. On code 0 the flag is flipped in
     * the same way.
     */
    private void unFollowWish(final UserModel userModel){
        SortedMap<String, String> sortedMap = new TreeMap<String, String>();
        sortedMap.put("token", StaticConstant.token);
        sortedMap.put("to_wish_user_id", userModel.getId()+"");
        ApiModel.getInstance().unFollowWish(sortedMap).enqueue(new Callback<SdkHttpResult<String>>() {
            @Override
            public void onResponse(Call<SdkHttpResult<String>> call, Response<SdkHttpResult<String>> response) {
                SdkHttpResult sdkHttpResult = response.body();
                if (sdkHttpResult == null) {
                    onFailure(call, new Throwable("HTTP " + response.code()));
                    return;
                }
                if (sdkHttpResult.getCode() == 0) {
                    userModel.setFollwed(!userModel.isFollwed());
                    adapter.notifyDataSetChanged();
                } else {
                    ToastUtil.showShort("" + sdkHttpResult.getMsg());
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                ZQLog.i("fail---" + t);
            }
        });
    }

}
