/*
 * Shows the signed-in user's bank cards in a vertical list. On start it wires the recycler view to
 * an adapter over listCard and then requests the card list with the stored token. The reply is
 * turned into a message for the handler callback, which updates the list and refreshes the
 * adapter. A reply code of 1016 adds a single placeholder entry whose card number is "add", and
 * the item-type logic draws that entry with the add-card layout. A failed request, or a reply with
 * no body, binds a no-network empty view whose action repeats the request.
 */
package com.fendetro.zanqian.activities;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;

import com.fendetro.zanqian.R;
import com.fendetro.zanqian.adapter.BankCardRecyclerViewAdapter;
import com.fendetro.zanqian.api.SdkHttpResult;
import com.fendetro.zanqian.api.apimodel.ApiModel;
import com.fendetro.zanqian.base.BaseActivity;
import com.fendetro.zanqian.base.commonadapter.baserecyclerview.MultiItemTypeSupport;
import com.fendetro.zanqian.constants.StaticConstant;
import com.fendetro.zanqian.model.BankCardModel;
import com.fendetro.zanqian.pullrefresh.PullToRefreshView;
import com.fendetro.zanqian.utils.ToastUtil;
import com.fendetro.zanqian.utils.WeakRefHandler;
import com.fendetro.zanqian.utils.ZQLog;
import com.fendetro.zanqian.views.AlertChooser;
import com.fendetro.zanqian.views.emptyview.TViewUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 我的银行卡页面
 *
 */
public class BankCardActivity extends BaseActivity implements View.OnClickListener{

    private ImageView ivBack;
    private PullToRefreshView pullToRefreshView;
    private RecyclerView recyclerViewB;
    /**
     * Handler what codes: BIND_CARD carries the fetched list in its bundle, and NO_BIND_CARD asks
     * for the add-card placeholder.
     */
    private static final int BIND_CARD = 1000;
    private static final int NO_BIND_CARD = 1001;
    private BankCardRecyclerViewAdapter adapter;
    /**
     * View types returned by getItemViewType. getLayoutId maps TYPE_BANK to the card layout and
     * any other type to the add-card layout.
     */
    private static final int TYPE_BANK = 44;
    private static final int TYPE_ADD_BANK = 55;
    /**
     * Backing list handed to the adapter when it is built. It is filled either by the network
     * reply or by the placeholder.
     */
    private ArrayList<BankCardModel> listCard;
    /**
     * Request parameters for the card-list call. The TreeMap keeps the keys in sorted order.
     */
    private SortedMap<String, String> paramsCard;
    private LinearLayoutManager manager;
    /**
     * Parent of the recycler view. It is read once in initViews and passed with the recycler view
     * to the empty-view builder on every failure.
     */
    private ViewParent parent;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_bank_card;
    }

    @Override
    protected void initialized() {
        initViews();
    }

    private void initViews(){

        ivBack = (ImageView) findViewById(R.id.back_img);
        recyclerViewB = (RecyclerView) findViewById(R.id.rv_bankCard_card);
        parent = recyclerViewB.getParent();
        listCard = new ArrayList<BankCardModel>();
        paramsCard = new TreeMap<String, String>();

        // The adapter must exist before getBandCard runs, because the reply's handler message
        // calls adapter.notifyDataSetChanged.
        setRecyclerView();
        getBandCard();
        ivBack.setOnClickListener(this);
    }

    private void setRecyclerView() {
        manager = new LinearLayoutManager(this, OrientationHelper.VERTICAL, false);
        recyclerViewB.setLayoutManager(manager);
        adapter = new BankCardRecyclerViewAdapter(mContext, listCard, new MultiItemTypeSupport<BankCardModel>() {
            @Override
            public int getLayoutId(int itemType) {
                return itemType == TYPE_BANK?R.layout.item_rv_bankcard_card:R.layout.item_rv_bankcard_add;
            }

            @Override
            public int getItemViewType(int position, BankCardModel bankCardModel) {

                // A null model, or a model whose card number equals "add", maps to TYPE_ADD_BANK.
                // Any other model is TYPE_BANK, including one with an empty card number.
                int type = 0;
                if (bankCardModel != null) {
                    if (!TextUtils.isEmpty((bankCardModel.getBankcardno())) && bankCardModel.getBankcardno().equals("add")) {
                        type = TYPE_ADD_BANK;
                        ZQLog.i("Bankcardno()==>>bankCardno = add");
                    } else {
                        type = TYPE_BANK;
                        ZQLog.i("Bankcardno()==>>bankCardno != add");
                    }
                } else {
                    type = TYPE_ADD_BANK;
                    ZQLog.i("bankCardModel==>>" + (bankCardModel == null));
                }
                return type;
            }

        });
        recyclerViewB.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_img:
                finish();
                break;
            default:
                break;
        }
    }


    /**
     * 获取绑定银行卡列表
     */
    private void getBandCard() {

        // put replaces any earlier token entry, so a retry from the empty view still sends a
        // single token key.
        paramsCard.put("token",StaticConstant.token);
        ApiModel.getInstance().getBankCardList(paramsCard).enqueue(new Callback<SdkHttpResult<List<BankCardModel>>>(){
            @Override
            public void onResponse(Call<SdkHttpResult<List<BankCardModel>>> call, Response<SdkHttpResult<List<BankCardModel>>> response) {

                SdkHttpResult<List<BankCardModel>> sdkHttpResult = response.body();
                // A reply with no parsed body is routed into onFailure, so it shows the same
                // no-network view. For example, a 500 reply becomes the message "HTTP 500".
                if (sdkHttpResult == null) {
                    onFailure(call, new Throwable("HTTP " + response.code()));
                    return;
                }
                ZQLog.i("sdkHttpResult==>>"+sdkHttpResult.toString());
                Message message = Message.obtain();
                // Code 0 appends the returned cards to listCard and also sends that list in the
                // message bundle under "list".
                if (sdkHttpResult.getCode() == 0) {
                    listCard.addAll(sdkHttpResult.getData());
                    message.what = BIND_CARD;
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("list",listCard);
                    message.setData(bundle);
                    handler.sendMessage(message);
                } else if (sdkHttpResult.getCode() == 1016) {
                    message.what = NO_BIND_CARD;
                    handler.sendMessage(message);
                } else {
                    ToastUtil.showShort(""+sdkHttpResult.getMsg());
                    ZQLog.i("getMsg==>>" + sdkHttpResult.getMsg());
                }
            }
            @Override
            public void onFailure(Call call, Throwable t) {
                ZQLog.i("BankCardfail===>>"+t);
                // Shows the no-network empty view on the recycler view. Tapping its action calls
                // getBandCard again, which goes through this same callback.
                TViewUtil.EmptyViewBuilder.getInstance(mContext)
                       .setEmptyText( mContext.getResources().getString(R.string.no_net))
                        .setActionText(mContext.getResources().getString(R.string.check_net))
                        .setIconSrc(R.drawable.no_net)
                        .setAction(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                getBandCard();
                            }
                        })
                        .bindView(recyclerViewB,parent);
            }
        });
    }

    private Handler.Callback callback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {

            switch (message.what) {
                case BIND_CARD:
                    Bundle bundle = message.getData();
                    // Reassigns the field from the bundle. The adapter keeps the list it was built
                    // with, and notifyDataSetChanged redraws from that list.
                    listCard = (ArrayList<BankCardModel>)bundle.getSerializable("list");
                    adapter.notifyDataSetChanged();
                    break;
                case NO_BIND_CARD:
                    // Placeholder model: the card number "add" makes getItemViewType pick
                    // TYPE_ADD_BANK, so one add-card row is shown.
                    BankCardModel bankCardModel = new BankCardModel();
                    bankCardModel.setBankcardno("add");
                    listCard.add(bankCardModel);
                    adapter.notifyDataSetChanged();
                    break;
            }
            // Returning true marks every message as handled, including any unknown what code.
            return true;
        }
    };

    private WeakRefHandler handler = new WeakRefHandler(callback);

    /**
     * Builds an action sheet with a delete item and a cancel item. Both items only dismiss the
     * sheet.
     */
    private void show(){

        new AlertChooser.Builder(this)
                .addItem("删除", new AlertChooser.OnItemClickListener() {
                    @Override
                    public void OnItemClick(AlertChooser chooser) {
                        chooser.dismiss();
                    }
                })
                .setNegativeItem("取消", new AlertChooser.OnItemClickListener() {
                    @Override
                    public void OnItemClick(AlertChooser chooser) {
                        chooser.dismiss();
                    }
                })
                .show();
    }
}
