/*
 * Shows the signed-in user's wish list inside a UserInfoFragment parent, borrowing that parent's
 * loading dialog and pull-to-refresh view. getNetData pages the list from the server into two
 * parallel lists: one feeds a vertical list adapter and the other a two-column staggered grid
 * adapter. setManagerS and setManagerL swap between the two and remember each one's scroll
 * position. Support and unsupport clicks from either adapter call the server, then change the
 * shared SquareModel's flag and count. Finishing a wish first checks its red-packet state and asks
 * for confirmation. It may then run a SHARE_MEDIA.WEIXIN authorization for an openid before
 * calling stopWish.
 */
package com.fendetro.zanqian.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fendetro.zanqian.R;
import com.fendetro.zanqian.activities.SquareDetailInfoActivity;
import com.fendetro.zanqian.adapter.SquareRvOneAdapter;
import com.fendetro.zanqian.adapter.SquareRvTwoAdapter;
import com.fendetro.zanqian.api.SdkHttpResult;
import com.fendetro.zanqian.api.apimodel.ApiModel;
import com.fendetro.zanqian.base.BaseFragment;
import com.fendetro.zanqian.base.commonadapter.ViewHolderHelper;
import com.fendetro.zanqian.base.commonadapter.baserecyclerview.OnItemClickListener;
import com.fendetro.zanqian.base.commonadapter.decoration.SpacesItemDecoration;
import com.fendetro.zanqian.constants.StaticConstant;
import com.fendetro.zanqian.model.SquareModel;
import com.fendetro.zanqian.pullrefresh.PullToRefreshView;
import com.fendetro.zanqian.utils.ToastUtil;
import com.fendetro.zanqian.utils.Utlis;
import com.fendetro.zanqian.utils.ZQLog;
import com.fendetro.zanqian.views.LoadingDialog;
import com.fendetro.zanqian.views.emptyview.TViewUtil;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Serves as the listener for both adapters' support buttons and for the list adapter's finish
 * action, so every server call made from the list comes back through this class.
 */
public class MyWishFragment extends BaseFragment implements View.OnClickListener, SquareRvOneAdapter.DoItListener, SquareRvTwoAdapter.DoItTwoListener, SquareRvOneAdapter.FinishWishListener {
	/**
	 * 我的心愿详情
	 */

	public RecyclerView recyclerViewM;

	/**
	 * Both lists receive the same items from each page, so one SquareModel object sits in both. A
	 * count change made in one mode is in the other's data too.
	 */
	private List<SquareModel> listSquareMOne = new ArrayList<>();
	private List<SquareModel> listSquareMTwo = new ArrayList<>();
	private LinearLayoutManager managerL;
	private StaggeredGridLayoutManager managerS;
	/**
	 * Hold the first visible row saved when leaving each mode; both start at 0, so the first
	 * switch to the grid scrolls to the top.
	 */
	private int firstItemPositionL;
	private int firstItemPositionS;
	private SquareRvOneAdapter oneAdapter;
	private SquareRvTwoAdapter twoAdapter;
	private SpacesItemDecoration spacesItemDecoration;

	private PullToRefreshView pullToRefreshView;

	private LoadingDialog dialog;
	private boolean hasFollow = false;
	/**
	 * The 1-based page number sent to the server. Page 1 means a fresh load that replaces both
	 * lists; higher pages are appended.
	 */
	private int begin = 1;

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_my_wish;
	}

	@Override
	protected void initialized() {
	    // Must be set before any confirmation dialog can start authorization; onActivityResult
	    // forwards to it.
	    shareAPI = UMShareAPI.get(getActivity());
		initViews();
		setRecyclerView();
	}

	private void initViews() {
		// Casts the parent to UserInfoFragment, so this fragment has to be hosted as its child or
		// initialization throws ClassCastException.
		dialog = ((UserInfoFragment) getParentFragment()).dialog;
		pullToRefreshView = ((UserInfoFragment) getParentFragment()).pullToRefreshView;
		recyclerViewM = (RecyclerView) view.findViewById(R.id.rv_myWish);
		pullToRefreshView.attach(recyclerViewM);
	}

	/**
	 * isLoad true asks for the next page and shows the dialog; false resets to page 1. Example:
	 * after two load-mores begin is 3; if that load fails begin drops back to 2, and the next
	 * load-more asks for page 3 again.
	 */
	public void getNetData(boolean isLoad) {
		if (isLoad) {
			begin++;
			dialog.show();
		} else {
			begin = 1;
		}
		SortedMap<String, String> params = new TreeMap<>();
		params.put("type", "0");
		params.put("begin", begin + "");
		params.put("token", StaticConstant.token);
		ApiModel.getInstance().getUserWishList(params)
				.enqueue(new Callback<SdkHttpResult<List<SquareModel>>>() {
					@Override
					public void onResponse(Call<SdkHttpResult<List<SquareModel>>> call, Response<SdkHttpResult<List<SquareModel>>> response) {
						// Also called for page-1 requests, where the dialog was not shown by this
						// method.
						dialog.dismiss();
                        // Stops the refresh spinner for page-1 requests; load-more requests leave
                        // it running state alone.
                        if (begin == 1){
                            pullToRefreshView.setRefreshing(false);
                        }
						if (response.body() != null && response.body().getCode() == 0) {
							SdkHttpResult<List<SquareModel>> sdkHttpResult = response.body();
							// A page-1 result replaces both lists. An empty page also binds the
							// no-data view, whose action reloads page 1.
							if (begin == 1) {
								listSquareMOne.clear();
								listSquareMTwo.clear();
								if (sdkHttpResult.getData().size() <= 0) {
									TViewUtil.EmptyViewBuilder.getInstance(mContext)
											.setEmptyText(mContext.getResources().getString(R.string.no_data))
											.setActionText(mContext.getResources().getString(R.string.again_net))
											.setIconSrc(R.drawable.no_data)
											.setAction(new View.OnClickListener() {
												@Override
												public void onClick(View v) {
													getNetData(false);
												}
											})
											.bindView(recyclerViewM, recyclerViewM.getParent());
								}
							}
							// Appending the same items to both lists keeps the two modes in the
							// same order, so an index means the same wish in either.
							listSquareMOne.addAll(sdkHttpResult.getData());
							oneAdapter.notifyDataSetChanged();

							listSquareMTwo.addAll(sdkHttpResult.getData());
							twoAdapter.notifyDataSetChanged();

						} else {
							// A rejected load-more undoes its page increment, while page 1 stays
							// 1. The toast shows the server's msg, or the HTTP status message when
							// there is no body.
							if (begin != 1) {
								begin--;
							}
							ToastUtil.showShort((response.body() != null ? response.body().getMsg() : response.message()) + "");
						}
					}

					@Override
					public void onFailure(Call call, Throwable t) {
						dialog.dismiss();
						if (begin == 1){
							pullToRefreshView.setRefreshing(false);
						} else {
							begin--;
						}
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
					}
				});
	}

	/**
	 * Starts in list mode with oneAdapter. managerS and twoAdapter are built now and swapped in
	 * later by setManagerS. hasFollow (false) and true are passed to SquareRvOneAdapter as they
	 * are.
	 */
	private void setRecyclerView() {
		managerL = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
		managerS = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);

		recyclerViewM.setLayoutManager(managerL);

		oneAdapter = new SquareRvOneAdapter(mContext, R.layout.item_rv_square_one, listSquareMOne, hasFollow, true);
		twoAdapter = new SquareRvTwoAdapter(mContext, R.layout.item_rv_square_two, listSquareMTwo);
		recyclerViewM.setAdapter(oneAdapter);
		oneAdapter.setDoItListener(this);
		oneAdapter.setDoFinish(this);
		twoAdapter.setDoItTwoListener(this);
		oneAdapter.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(ViewGroup parent, View view, Object item, int position, ViewHolderHelper helper) {
				// The clicked item reaches SquareDetailInfoActivity through the static
				// StaticConstant.staticSquareModel field rather than the Intent, so it is set
				// before startActivity.
				StaticConstant.staticSquareModel = listSquareMOne.get(position);
				Intent intent = new Intent(mContext, SquareDetailInfoActivity.class);
				mContext.startActivity(intent);
			}
		});
		twoAdapter.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(ViewGroup parent, View view, Object item, int position, ViewHolderHelper helper) {
				StaticConstant.staticSquareModel = listSquareMTwo.get(position);
				Intent intent = new Intent(mContext, SquareDetailInfoActivity.class);
				mContext.startActivity(intent);
				ZQLog.i("==>>执行了。。。");
				ZQLog.i("typeImageView==>>" + (view instanceof ImageView));
				ZQLog.i("typeTextView==>>" + (view instanceof LinearLayout));

			}
		});
	}

	/**
	 * Meant for list mode: the cast to LinearLayoutManager throws if the grid is showing. Saves
	 * the list position, then restores the grid's last saved position.
	 */
	public void setManagerS() {
		firstItemPositionL = ((LinearLayoutManager) recyclerViewM.getLayoutManager()).findFirstVisibleItemPosition();
		recyclerViewM.setLayoutManager(managerS);
		recyclerViewM.setAdapter(twoAdapter);
		spacesItemDecoration = new SpacesItemDecoration(5);
		recyclerViewM.addItemDecoration(spacesItemDecoration);
		recyclerViewM.scrollToPosition(firstItemPositionS);
	}

	public void setManagerL() {
		// Meant for grid mode. findFirstVisibleItemPositions fills one entry per span, and index 0
		// is the first column's top visible item.
		firstItemPositionS = ((StaggeredGridLayoutManager) recyclerViewM.getLayoutManager()).findFirstVisibleItemPositions(new int[2])[0];
		recyclerViewM.setLayoutManager(managerL);
		recyclerViewM.setAdapter(oneAdapter);
		spacesItemDecoration = new SpacesItemDecoration(-5);
		recyclerViewM.addItemDecoration(spacesItemDecoration);
		recyclerViewM.scrollToPosition(firstItemPositionL);
	}

	@Override
	public void onClick(View v) {

	}

	/**
	 * zanUp and unZan come from the list adapter, and zanUpT and unZanT from the grid adapter.
	 * Each pair differs only in which adapter it refreshes.
	 */
	@Override
	public void zanUp(SquareModel squareModel) {
		zan(squareModel);
	}

	@Override
	public void unZan(SquareModel squareModel) {
		uZan(squareModel);
	}

	/**
	 * On code 0, marks the item supported and adds one to its count, e.g. 7 becomes 8. The change
	 * is made locally with no reload. A null body shows no toast.
	 */
	private void zan(final SquareModel squareModel) {
		SortedMap<String, String> map = new TreeMap<>();
		map.put("token", StaticConstant.token);
		map.put("wish_id", squareModel.getId() + "");

		ApiModel.getInstance().zanWish(map).enqueue(new Callback() {
			@Override
			public void onResponse(Call call, Response response) {
				if (response != null && response.body() != null) {
					SdkHttpResult<String> sdkHttpResult = (SdkHttpResult<String>) response.body();
					if (sdkHttpResult.getCode() == 0) {
						squareModel.setIssupport(1);
						squareModel.setSupport_num(squareModel.getSupport_num() + 1);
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
	 * Mirror of zan: on code 0 clears the support flag and takes one off the count, e.g. 8 back to
	 * 7.
	 */
	private void uZan(final SquareModel squareModel) {
		SortedMap<String, String> map = new TreeMap<>();
		map.put("token", StaticConstant.token);
		map.put("wish_id", squareModel.getId() + "");

		ApiModel.getInstance().unZanWish(map).enqueue(new Callback() {
			@Override
			public void onResponse(Call call, Response response) {
				if (response != null && response.body() != null) {
					SdkHttpResult<String> sdkHttpResult = (SdkHttpResult<String>) response.body();
					if (sdkHttpResult.getCode() == 0) {
						squareModel.setIssupport(0);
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


	@Override
	public void zanUpT(SquareModel squareModel) {
		zanT(squareModel);
	}

	@Override
	public void unZanT(SquareModel squareModel) {
		uZanT(squareModel);
	}

	/**
	 * Same request as zan, but it refreshes twoAdapter, the grid.
	 */
	private void zanT(final SquareModel squareModel) {
		SortedMap<String, String> map = new TreeMap<>();
		map.put("token", StaticConstant.token);
		map.put("wish_id", squareModel.getId() + "");

		ApiModel.getInstance().zanWish(map).enqueue(new Callback() {
			@Override
			public void onResponse(Call call, Response response) {
				if (response != null && response.body() != null) {
					SdkHttpResult<String> sdkHttpResult = (SdkHttpResult<String>) response.body();
					if (sdkHttpResult.getCode() == 0) {
						ZQLog.i("ID33==>>" + squareModel.getId());
						squareModel.setIssupport(1);
						squareModel.setSupport_num(squareModel.getSupport_num() + 1);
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
	 * Same as uZan, for the grid adapter.
	 */
	private void uZanT(final SquareModel squareModel) {
		SortedMap<String, String> map = new TreeMap<>();
		map.put("token", StaticConstant.token);
		map.put("wish_id", squareModel.getId() + "");
		ApiModel.getInstance().unZanWish(map).enqueue(new Callback() {
			@Override
			public void onResponse(Call call, Response response) {
				if (response != null && response.body() != null) {
					SdkHttpResult<String> sdkHttpResult = (SdkHttpResult<String>) response.body();
					if (sdkHttpResult.getCode() == 0) {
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
	 * Index into listSquareMOne of the wish being finished. finish stores it, and finishWish reads
	 * it later, after the dialog and any authorization round trip.
	 */
	private int position;
	@Override
	public void finish(int position) {
		this.position = position;
		SortedMap<String, String> map = new TreeMap<>();
		map.put("token", StaticConstant.token);
		map.put("wish_id", listSquareMOne.get(position).getId() + "");
		// The body is parsed as a JSON string whose boolean data marks a wish that still has red
		// packets short of their target; true swaps in a stronger warning. Parse errors and
		// network failures fall back to the default prompt.
		ApiModel.getInstance().checkRedPass(map).enqueue(new Callback() {
			@Override
			public void onResponse(Call call, Response response) {
				String msg = "您的愿望还没有完成，真的忍心终止吗？";
				if (response != null && response.body() != null) {
					try {
						JSONObject jsonObject = new JSONObject((String) response.body());
						boolean isHavaG = jsonObject.getBoolean("data");
						if (isHavaG){
							msg = "您的心愿还有未达标的红包,终止后将不能提现,确定现在终止吗？";
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				showDialog(msg);
			}

			@Override
			public void onFailure(Call call, Throwable t) {
				showDialog("您的愿望还没有完成，真的忍心终止吗？");
			}
		});
	}

	/**
	 * The negative button only closes the dialog. The positive one stops the wish at once when
	 * getUser_from() is 2. Otherwise it starts authorization with SHARE_MEDIA.WEIXIN, and
	 * auListener calls finishWish with the openid.
	 */
	private void showDialog(String msg){

		new AlertDialog.Builder(getActivity())
				.setTitle("提醒")
				.setMessage(msg)
				.setNegativeButton("继续加油", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				})
				.setPositiveButton("残忍终止", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (Utlis.getUser(getActivity()).getUser_from() == 2){
							finishWish("");
						}else {
							shareAPI.doOauthVerify(getActivity(), SHARE_MEDIA.WEIXIN, auListener);
						}
					}
				})
				.show();
	}

	/**
	 * An empty s leaves app_openid out of the request. On code 0 the item is removed from the
	 * data of both modes, and the parent's fragmentStop reloads from page 1.
	 */
	private void finishWish(String s){
		// Uses the position saved by finish, not one passed in.
		SortedMap<String, String> map = new TreeMap<>();
		map.put("token", StaticConstant.token);
		map.put("wish_id", listSquareMOne.get(position).getId() + "");
		if (!TextUtils.isEmpty(s)){
			map.put("app_openid", s);
		}
		ApiModel.getInstance().stopWish(map).enqueue(new Callback() {
			@Override
			public void onResponse(Call call, Response response) {
				if (response != null && response.body() != null) {
					try {
						JSONObject jsonObject = new JSONObject((String) response.body());
						if (jsonObject.getInt("code") == 0) {
							// remove(int) on listSquareMOne returns the removed SquareModel, and
							// remove(Object) drops that same object from listSquareMTwo, so both
							// modes lose the wish.
							listSquareMTwo.remove(listSquareMOne.remove(position));
							oneAdapter.notifyDataSetChanged();
							((UserInfoFragment) getParentFragment()).fragmentStop.getNetData(false);
							ToastUtil.showShort("终止成功");
						} else {
							ToastUtil.showShort(jsonObject.getString("msg"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
						ToastUtil.showShort("终止失败");
					}
				}
			}

			@Override
			public void onFailure(Call call, Throwable t) {
				ToastUtil.showShort("终止失败");
			}
		});
	}



	private UMShareAPI shareAPI;

	/**
	 * Links the authorization started in showDialog back to finishWish. Error and cancel only show
	 * a toast, so the wish is not stopped.
	 */
	private UMAuthListener auListener = new UMAuthListener() {
		@Override
		public void onStart(SHARE_MEDIA platform) {

		}

		@Override
		public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
			ZQLog.i("info--11" + data);
			//授权成功    openid
			finishWish(data.get("openid"));
		}

		@Override
		public void onError(SHARE_MEDIA platform, int action, Throwable t) {
			ToastUtil.showShort("认证失败");
		}

		@Override
		public void onCancel(SHARE_MEDIA platform, int action) {
			ToastUtil.showShort("认证取消");
		}
	};

	/**
	 * Passes activity results to UMShareAPI so it can deliver the authorization result started
	 * from showDialog to auListener.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		shareAPI.onActivityResult(requestCode, resultCode, data);
	}
}
