/*
 * Shows a paged list of the users that a given user follows (type 0) or is followed by (any other
 * type). The user and type come from the starting Intent extras "userId" and "type". The field
 * begin holds the page number: refresh resets it to 1 and load-more increments it. getLikeUser and
 * getFansUser roll it back when a later page fails or returns no data, so the next load asks for
 * the same page again. Results collect in zqUsers, which FollowAdapter reads rows from, and
 * notifyDataSetChanged redraws the list. Each row's follow icon calls followWish or unFollowWish,
 * and the row's flag flips only after a zero result code.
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

public class FollowOrFansActivity extends BaseActivity implements View.OnClickListener {

    private TextView title;
    private ImageView back;
    private RecyclerView recyclerView;
    private PullToRefreshView pullToRefreshView;
    private FollowAdapter adapter;
    private LoadingDialog dialog;
    /**
     * A 1-based page index sent as "begin". Page 1 replaces the list; later pages are appended to
     * it.
     */
    private int begin=1;
    /**
     * Defaults to 0 when the Intent has no "userId" extra; the same holds for type below.
     */
    private int userId;
    /**
     * FollowAdapter keeps this same list instance and convert reads rows from it. It is therefore
     * cleared and appended in place rather than reassigned.
     */
    private List<UserModel> zqUsers=new ArrayList<>();
    private int type;//0：关注  1：粉丝
    @Override
    protected int getLayoutId() {
        return R.layout.activity_follow_or_fans;
    }

    @Override
    protected void initialized() {
        userId=getIntent().getIntExtra("userId",0);
        type=getIntent().getIntExtra("type",0);
        dialog=new LoadingDialog(this);
        title=(TextView)findViewById(R.id.toolbar_title);
        // The title follows type: 0 shows the "following" heading and every other value the "fans"
        // heading.
        title.setText(type==0?"关注":"粉丝");
        back=(ImageView)findViewById(R.id.toolbar_btn0);
        back.setOnClickListener(this);
        pullToRefreshView=(PullToRefreshView)findViewById(R.id.likeUser_pullrefresh);
        pullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting to 1 makes the response clear the list instead of appending, and
                // clears the refresh indicator.
                begin=1;
                if (type==0){
                    getLikeUser();
                }else {
                    getFansUser();
                }
            }

            @Override
            public void onLoad() {
                // The page is incremented before the request. On failure or null data the fetch
                // method decrements it again.
                begin++;
                if (type==0){
                    getLikeUser();
                }else {
                    getFansUser();
                }
            }
        });
        recyclerView=(RecyclerView)findViewById(R.id.likeUser_recy);
        adapter=new FollowAdapter(this,R.layout.like_user_item,zqUsers);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        // Shown here because the fetch methods show the dialog themselves only for pages after 1,
        // and begin is still 1 at first load.
        dialog.show();
        if (type==0){
            getLikeUser();
        }else {
            getFansUser();
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.toolbar_btn0:
                finish();
                break;
            default:
                break;

        }
    }
    /**
     * Fetches page begin of the users that userId follows. For page 1 the pull-to-refresh
     * indicator serves as progress, so the dialog is shown only for later pages.
     */
    private void getLikeUser(){
        if (begin!=1){
            dialog.show();
        }
        SortedMap<String,String> map=new TreeMap<>();
        map.put("userid",userId+"");
        map.put("begin",begin+"");
        map.put("token",StaticConstant.token);
        ApiModel.getInstance().getFollowList(map).enqueue(new Callback<SdkHttpResult<List<UserModel>>>() {
            @Override
            public void onResponse(Call<SdkHttpResult<List<UserModel>>> call, Response<SdkHttpResult<List<UserModel>>> response) {
                dialog.dismiss();
                // Only page 1 comes from a refresh or the first load, so only then is the refresh
                // indicator stopped.
                if (begin==1){
                    pullToRefreshView.setRefreshing(false);
                }
                if (response!=null&&response.body()!=null){
                    SdkHttpResult<List<UserModel>> sdkHttpResult=response.body();
                    if (sdkHttpResult!=null&&sdkHttpResult.getData()!=null){
                        // On page 1 the old rows are dropped before adding. For example, begin 3
                        // appends its rows after those of pages 1 and 2. A non-null empty list
                        // still counts as success and keeps begin.
                        if (begin==1){
                            zqUsers.clear();
                        }
                        zqUsers.addAll(sdkHttpResult.getData());
                        adapter.notifyDataSetChanged();
                        return;
                    }
                }
                // A null body or null data on a later page undoes the increment. For example, a
                // failing page 3 leaves begin at 2, so the next load-more asks for page 3 again.
                if (begin!=1){
                    begin--;
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                dialog.dismiss();
                if (begin==1){
                    pullToRefreshView.setRefreshing(false);
                }else {
                    begin--;
                }
            }
        });
    }

    /**
     * Same paging, dialog and rollback logic as getLikeUser, but the request goes to getFansList
     * for the users following userId.
     */
    private void getFansUser(){
        if (begin!=1){
            dialog.show();
        }
        SortedMap<String,String> map=new TreeMap<>();
        map.put("userid",userId+"");
        map.put("begin",begin+"");
        map.put("token",StaticConstant.token);
        ApiModel.getInstance().getFansList(map).enqueue(new Callback<SdkHttpResult<List<UserModel>>>() {
            @Override
            public void onResponse(Call<SdkHttpResult<List<UserModel>>> call, Response<SdkHttpResult<List<UserModel>>> response) {
                dialog.dismiss();
                if (begin==1){
                    pullToRefreshView.setRefreshing(false);
                }
                if (response!=null&&response.body()!=null){
                    SdkHttpResult<List<UserModel>> sdkHttpResult=response.body();
                    if (sdkHttpResult!=null&&sdkHttpResult.getData()!=null){
                        if (begin==1){
                            zqUsers.clear();
                        }
                        zqUsers.addAll(sdkHttpResult.getData());
                        adapter.notifyDataSetChanged();
                        return;
                    }
                }
                if (begin!=1){
                    begin--;
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                dialog.dismiss();
                if (begin==1){
                    pullToRefreshView.setRefreshing(false);
                }else {
                    begin--;
                }
            }
        });
    }
    /**
     * Binds one UserModel per row: avatar, name, a sex and location line, and a follow toggle. It
     * keeps its own typed reference to the shared list and reads the model by position rather than
     * through the untyped item argument.
     */
    private class FollowAdapter extends CommonRecycleViewAdapter{
          private List<UserModel> mDatass;
        public FollowAdapter(Context context, int layoutId, List mDatas) {
            super(context, layoutId, mDatas);
            mDatass=mDatas;
        }
        @Override
        public void convert(ViewHolderHelper helper, Object o, int position) {
              final UserModel userModel=mDatass.get(position);
              ImageView user=(ImageView)helper.getView(R.id.like_useriv);
             ImageLoaderUtils.displayNetCircle(FollowOrFansActivity.this,user,userModel.getHeadimgurl());
             // Tapping the avatar opens UserInfoActivity with this row's user id in the "userId"
             // extra.
             user.setOnClickListener(new View.OnClickListener() {
                 @Override
                 public void onClick(View v) {
                     startActivity(new Intent(FollowOrFansActivity.this,UserInfoActivity.class).putExtra("userId",userModel.getId()));
                 }
             });
            helper.setText(R.id.like_username,userModel.getNickname());
          String sex="";
          // A sex value of 1 shows the male label; every other value, including 0, shows the
          // female label.
          if (userModel.getSex()==1){
              sex="男";
          }else {
              sex="女";
          }
          String city="";
            // With both province and city empty the text reads "not public". With only a province
            // it shows that province. With both it shows "province city", joined by a space after
            // the sex label and a dot.
            if (TextUtils.isEmpty(userModel.getProvince())&&TextUtils.isEmpty(userModel.getCity())){
                city="未公开";
            }else if (!TextUtils.isEmpty(userModel.getProvince())&&TextUtils.isEmpty(userModel.getCity())){
                city=userModel.getProvince();
            }else if (!TextUtils.isEmpty(userModel.getProvince())&&!TextUtils.isEmpty(userModel.getCity())){
                city=userModel.getProvince()+" "+userModel.getCity();
            }
            helper.setText(R.id.like_userinfo,sex+" · "+city);
            ImageView follow=(ImageView)helper.getView(R.id.like_follow);
            // The selected state mirrors the model's follow flag, so the icon's selected look
            // reflects current follow status after each redraw.
            follow.setSelected(userModel.isFollwed());
            follow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tap acts only when Utlis.isExistUser returns true. The current flag
                    // decides between unfollowing and following.
                    if (Utlis.isExistUser(FollowOrFansActivity.this)){
                        if (userModel.isFollwed()){
                            unFollowWish(userModel);
                        }else {
                            followWish(userModel);
                        }
                    }
                }
            });
        }
    }

    /**
     * Sends the token and the target user's id to followWish. On code 0 the model's flag is
     * flipped rather than set to true, and the whole list is redrawn so the icon updates.
     */
    private void followWish(final UserModel userModel){
        SortedMap<String, String> sortedMap = new TreeMap<>();
        sortedMap.put("token", StaticConstant.token);
        sortedMap.put("to_wish_user_id", userModel.getId()+"");

        ApiModel.getInstance().followWish(sortedMap).enqueue(new Callback<SdkHttpResult<String>>() {
            @Override
            public void onResponse(Call<SdkHttpResult<String>> call, Response<SdkHttpResult<String>> response) {
                SdkHttpResult sdkHttpResult = response.body();
                if (sdkHttpResult == null) {
                    return;
                }
                if (sdkHttpResult.getCode() == 0) {
                    userModel.setFollwed(!userModel.isFollwed());
                    adapter.notifyDataSetChanged();
                } else {
                    ToastUtil.showShort(sdkHttpResult.getMsg() + "");
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                ZQLog.i("fail---" + t);
            }
        });
    }
    /**
     * Mirrors followWish but calls unFollowWish. Both methods flip the flag on success, so each
     * acts as a toggle of the state shown in the row.
     */
    private void unFollowWish(final UserModel userModel){
        SortedMap<String, String> sortedMap = new TreeMap<>();
        sortedMap.put("token", StaticConstant.token);
        sortedMap.put("to_wish_user_id", userModel.getId()+"");

        ApiModel.getInstance().unFollowWish(sortedMap).enqueue(new Callback<SdkHttpResult<String>>() {
            @Override
            public void onResponse(Call<SdkHttpResult<String>> call, Response<SdkHttpResult<String>> response) {
                SdkHttpResult sdkHttpResult = response.body();
                if (sdkHttpResult == null) {
                    return;
                }
                if (sdkHttpResult.getCode() == 0) {
                    userModel.setFollwed(!userModel.isFollwed());
                    adapter.notifyDataSetChanged();
                } else {
                    ToastUtil.showShort(sdkHttpResult.getMsg() + "");
                }
            }

            // A network failure is only logged; the flag and the icon stay unchanged.
            @Override
            public void onFailure(Call call, Throwable t) {
                ZQLog.i("fail---" + t);
            }
        });
    }
}
