/*
 * Lists the signed-in user's member cards, either for browsing or, when the "STATUS" extra is
 * true, for choosing a card. Cards come from `getUserCinemaCard` with the show id from the intent,
 * and the reply arrives in `cardCallback`. The same callback also handles the unbind and
 * set-default replies, telling them apart by request URL. Broadcasts from other screens start
 * those requests and leave the affected card in `cardToUnbind` or `defaultCard` for the callback
 * to match against. `cardList` holds the current cards, and each change rebuilds `CardListAdapter`
 * from a list and sets it on the view again.
 */
package com.jalladex.custom.ui.activity.card;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.ApiClient;
import net.HttpClient;
import net.HttpResponse;

import app.adapter.CardListAdapter;

import com.google.gson.reflect.TypeToken;
import com.jalladex.custom.R;
import com.jalladex.custom.application.AppContext;
import com.jalladex.custom.color.ColorHelper;
import com.jalladex.custom.net.entity.MemberCard;
import com.jalladex.custom.ui.BaseActivity;
import com.jalladex.custom.ui.DialogFactory;
import com.jalladex.custom.ui.widget.maipinrefreshlistview.PullToRefreshBase;
import com.jalladex.custom.ui.widget.maipinrefreshlistview.PullToRefreshListView;

import util.JsonUtils;
import app.util.ActivityNavigator;
import app.util.ToastUtils;

import base.Logger;

import analytics.EventTracker;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity_名称:我的会员卡列表 功能列表: 1、相应点击事件 2、基本逻辑
 */
public class MyCardListActivity extends BaseActivity implements View.OnClickListener {
    public RelativeLayout backLayout;
    public PullToRefreshListView cardListView;
    public CardListAdapter cardAdapter;
    /**
     * Null until the first successful list response; after each one it is replaced with the parsed
     * cards, with the default card moved to index 0.
     */
    private List<MemberCard> cardList;
    /**
     * Starts as the "CARD" intent extra and is overwritten with the default card's number whenever
     * a fetched list contains one.
     */
    private String currentCardNum;

    /**
     * Passed to every `CardListAdapter` and to the bind-card screen so they know whether the user
     * is choosing a card.
     */
    private boolean selectMode;

    private RelativeLayout titleBar;
    private RelativeLayout emptyTitleLayout;
    private View emptyLayout;
    private ImageView backImage;
    private ImageView addImage;
    private FrameLayout errorContainer;
    private View netErrorView;
    private TextView emptyHint;
    private TextView titleView;
    private TextView headerText;
    private ImageView iconImage;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_my_card_list;
    }

    @Override
    protected void initView() {
    	
    	titleBar = (RelativeLayout) findViewById(R.id.titleBar);
        emptyTitleLayout = (RelativeLayout) findViewById(R.id.rl_title_empty);
        netErrorView = findViewById(R.id.ll_net_error);
        backImage = (ImageView) findViewById(R.id.backimage);
        addImage = (ImageView) findViewById(R.id.addimage);
        addImage.setOnClickListener(this);
        backImage.setOnClickListener(this);
        emptyLayout = findViewById(R.id.card_list_empty_layout);
        backLayout = (RelativeLayout) findViewById(R.id.mycardlist_back);
        emptyHint = (TextView) findViewById(R.id.card_list_empty_hint);
        emptyLayout.setOnClickListener(addClickListener);
        cardListView = (PullToRefreshListView) findViewById(R.id.member_card_list);
        // Only pulling from the start is enabled, so `onPullUpToRefresh` is never reached and
        // stays empty.
        cardListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        cardListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull-down refetches the whole list with the same show id. The spinner stops in
                // `cardCallback`, which calls `onRefreshComplete` on every list response.
                ApiClient.getUserCinemaCard(showId, cardCallback);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

            }
        });

    }
    
    @Override
    protected void onPostInit()
    {
    	super.onPostInit();
    	titleBar.setBackgroundColor(ColorHelper.getColor(0));
    	emptyHint.setTextColor(ColorHelper.getColor(14));
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        showId = intent.getStringExtra("SHOW_ID");// 进入支付页面 的showId
        currentCardNum = intent.getStringExtra("CARD");// 默认当前正在使用的会员卡;
        selectMode = intent.getBooleanExtra("STATUS", false);//true 表示当前状态是选卡模式
        if (selectMode == false) {
            isMainSession = false;
        }
        // The waiting indicator stays up until `cardCallback` calls `dismissLoading` for this
        // response.
        showDefaultWaiting();
        ApiClient.getUserCinemaCard(showId, cardCallback);

    }

    /**
     * The network-error view that the list branch of `cardCallback` hides again on every list
     * response.
     */
    @Override
    protected View getErrorTargetView() {
        return netErrorView;
    }

    /**
     * `true` shows the empty title and empty layout and hides both the list and the add icon. In
     * that state, a new card can only be added by tapping the empty layout.
     */
    private void updateEmptyState(boolean isEmpty) {
        emptyTitleLayout.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        emptyLayout.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        cardListView.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
        addImage.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void initListener() {
        navBar.setVisibility(View.GONE);
    }

    private View.OnClickListener addClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            openBindCard();
        }
    };

    private void openBindCard() {
        // `selectMode` is passed through so the bind screen knows whether a card is being chosen.
        // The page event is tracked after the navigation call.
        ActivityNavigator.openBindMemberCard(this, false, selectMode);
        EventTracker.track(MyCardListActivity.this, EventTracker.PAGE_MY_CARD_LIST);
    }

    /**
     * The dialog cannot be cancelled, and only the positive button does anything. It opens login,
     * dispatches "USER_LOG_OUT", clears user data and closes this screen, in that order.
     */
    public void showLoginExpiredDialog() {
        DialogFactory.showConfirmDialog(MyCardListActivity.this, 0, getString(R.string.warm_tip),
                getString(R.string.login_expire_tip), getString(R.string.common_ok), 0, new DialogFactory.ConfirmCallback() {

                    @Override
                    public void onPositive(int tag) {
                        ActivityNavigator.openLoginWithType(MyCardListActivity.this, false, "");
                        AppContext.getInstance().getEventDispatcher().dispatch("USER_LOG_OUT", 0, null);
                        AppContext.getInstance().clearUserData();
                        finish();
                    }

                    @Override
                    public void onNeutral(int tag) {

                    }

                    @Override
                    public void onNegative(int tag) {

                    }
                }).setCancelable(false);
    }

    public HttpClient.HttpCallback cardCallback = new HttpClient.HttpCallback() {

        @Override
        public void onResponse(String url, HttpResponse response) {
            // `dismissLoading` runs for every response, before the URL branches.
            dismissLoading();
            Logger.e(className, " result = " + response);
            // Sets `default_card` to "1" on the card whose `card_num` and `cinema_id` both match
            // `defaultCard` and to "0" on every other card. The list order is not changed here;
            // the default card only moves to the top on the next fetch.
            if (url.equals("http://api.cinema-app.example/user/set-default-card")) {
                // 设置默认卡后更新列表
                if (cardList != null && cardList.size() != 0) {
                    for (MemberCard card : cardList) {
                        if (card.card_num.equals(defaultCard.card_num) && card.cinema_id.equals(defaultCard.cinema_id)) {
                            card.default_card = "1";
                        } else {
                            card.default_card = "0";
                        }
                        cardAdapter = new CardListAdapter(cardList, MyCardListActivity.this, selectMode);
                        cardListView.setAdapter(cardAdapter);
                    }
                }
            }

            // Removes the card matching `cardToUnbind` by `card_num` and `cinema_id`. If the list
            // becomes empty, the empty state is shown.
            if (url.equals("http://api.cinema-app.example/card/unbind-user-cinema-card")) {
                if (response.isSuccess()) {
                    // 卡解绑成功
                    for (int i = 0; i < cardList.size(); i++) {
                        if (cardList.get(i).card_num.equals(cardToUnbind.card_num)
                                && cardList.get(i).cinema_id.equals(cardToUnbind.cinema_id)) {
                            cardList.remove(i);
                            if (cardList.isEmpty()) {
                                updateEmptyState(true);
                            }
                        }
                    }
                    cardAdapter = new CardListAdapter(cardList, MyCardListActivity.this, selectMode);
                    cardListView.setAdapter(cardAdapter);

                } else {
                    // Code 205 with a stored session id opens the login-expired dialog. Any
                    // non-empty server message is also shown as a toast.
                    if (response.code == 205) {
                        if (!TextUtils.isEmpty(AppContext.getInstance().appInfo.getSessionId())) {
                            showLoginExpiredDialog();
                        }
                    }
                    if (response != null && !TextUtils.isEmpty(response.message)) {
                        ToastUtils.showToast(response.message);
                    }
                }
            } else if (url.equals("http://api.cinema-app.example/card/get-user-cinema-card")) {
                // Runs for success and failure alike, so the pull-to-refresh spinner always stops
                // and any earlier error page is hidden.
                cardListView.onRefreshComplete();
                hideErrorPage(getErrorTargetView());
                if (response.isSuccess()) {
                    // The cards are read from the "card_data" field of the body and parsed as a
                    // list through a Gson `TypeToken`.
                    String message = JsonUtils.getJsonString(response.body, "card_data");
                    cardList = (List<MemberCard>) JsonUtils.fromJsonType(message, new TypeToken<List<MemberCard>>() {}.getType());
                    updateEmptyState(cardList.isEmpty());

                    Logger.e("mList=========", "mList:" + cardList.size());
                    if (cardList.isEmpty() == false) {
                        // 明确默认会员
                        MemberCard defaultCard = null;
                        // Moves the first card with `isDefault()` to the front. For example, [A,
                        // B(default), C] becomes [B, A, C], and `currentCardNum` becomes B's
                        // number.
                        for (int i = 0 ; i < cardList.size() ; i ++)
                        {
                        	MemberCard tmp = cardList.get(i);
                        	if (tmp.isDefault())
                        	{

                        		currentCardNum = tmp.card_num;
                        		defaultCard = cardList.remove(i);
                        		break;
                        	}
                        }
                        if (defaultCard != null) {
                            cardList.add(0, defaultCard);
                        }
                        // Caches the platform cinema number of index 0, which is the default card
                        // if there is one and otherwise the first card returned.
                        AppContext.getInstance().cache.setCardPlatformCinemaNum(cardList.get(0).card_platform_cinema_num);
                        cardAdapter = new CardListAdapter(cardList, MyCardListActivity.this, selectMode);
                        cardListView.setAdapter(cardAdapter);

                    }
                } else {
                    // 登录过期的处理, 只有已登录状态可以进入
                    if (response.code == 205
                            && !TextUtils.isEmpty(AppContext.getInstance().appInfo.getSessionId())) {
                        showLoginExpiredDialog();
                    } else {
                        handleResponse(MODE_ERROR_PAGE, url, response);
                    }
                }
            }
        }
    };
    private MemberCard cardToUnbind;
    private String showId;
    public MemberCard defaultCard;

    @Override
    public void onErrorMessage(String requestUrl) {
        if (requestUrl.equals("http://api.cinema-app.example/card/get-user-cinema-card")) {
            // 重新加载会员卡列表
            showDefaultWaiting();
            ApiClient.getUserCinemaCard(showId, cardCallback);
        }
    }

    @Override
    protected void addActions(IntentFilter intentFilter) {
        super.addActions(intentFilter);
        intentFilter.addAction("MEMBER_CARD_ADD");
        intentFilter.addAction("USER_LOG_IN");
        // 会员卡余额
        intentFilter.addAction("CARD_BANLANCE");
        // 卡解绑成功
        intentFilter.addAction("MEMBER_CARD_DELETE");

        // 会员默认卡切换
        intentFilter.addAction("MEMBER_CARD_DEFAULT");

        intentFilter.addAction("MEMBER_CARD_DEFAULT");
    }
    /**
     * Set by the "PAY_TIME_OUT_ACTIVITY" broadcast; `onResume` consumes it by refetching the list
     * once and clearing it.
     */
    boolean needRefresh = false;
    @Override
    protected void onResume() {
        super.onResume();
        if(needRefresh) {
            showDefaultWaiting();
            ApiClient.getUserCinemaCard(showId, cardCallback);
            needRefresh = false;
        }
    }
    private MemberCard balanceCard;

    @Override
    public void onBroadcast(String action, int resultCode, Bundle extras) {
        Logger.e(className, "onReceive->action:" + action);
        if (action.equals("MEMBER_CARD_DELETE")) {
            // Kept in a field so the unbind branch of `cardCallback` knows which card to remove.
            cardToUnbind = (MemberCard) extras.getSerializable("CARD");
            if (cardToUnbind != null) {
                ApiClient.unbindCard(cardToUnbind.card_num, cardToUnbind.cinema_id, cardCallback);
            }
        }
        if(action.equals("PAY_TIME_OUT_ACTIVITY")) {
            needRefresh = true;
            return;
        }
        if (action.equals("MEMBER_CARD_DEFAULT")) {
            // Kept in a field so the set-default branch of `cardCallback` can mark the matching
            // card.
            defaultCard = (MemberCard) extras.getSerializable("CARD");
            if (defaultCard != null) {
                ApiClient.setDefaultCard(defaultCard.cinema_id, defaultCard.card_num, cardCallback);
            }
        }
        if (action.equals("CARD_BANLANCE")) {
            balanceCard = (MemberCard) extras.getSerializable("MCARD_BANLANCE");
            // The new list holds the same card objects as `cardList`, so the balance written here
            // also changes `cardList`. Only the adapter receives the new list.
            List<MemberCard> refreshCardList = new ArrayList<MemberCard>();
            for (MemberCard card : cardList) {
                if (card.card_num.equals(balanceCard.card_num) && card.cinema_id.equals(balanceCard.cinema_id)) {
                    card.balance = balanceCard.balance;
                }
                refreshCardList.add(card);
            }
            // 更新会员列表
            cardAdapter = new CardListAdapter(refreshCardList, MyCardListActivity.this, selectMode);
            cardListView.setAdapter(cardAdapter);
        }
        if (action.equals("MEMBER_CARD_ADD")) {
            boolean status = extras.getBoolean("STATUS");
            MemberCard mcard = (MemberCard) extras.getSerializable("CARD");
            // `true` closes this screen; `false` refetches the list so the new card appears. The
            // card read into `mcard` is not used here.
            if (status) {
                finish();
            } else {
                // 表示需要刷新数据
                showDefaultWaiting();
                ApiClient.getUserCinemaCard(showId, cardCallback);
            }
        } else if (action.equals("USER_LOG_IN")) {
            showDefaultWaiting();
            ApiClient.getUserCinemaCard(showId, cardCallback);
        } else if (action.equals("CARD_BANLANCE")) {
            // A second pass for the same balance broadcast: it matches by `card_num` alone, writes
            // the balance into `cardList` in place and does not rebuild the adapter.
            MemberCard c = (MemberCard) extras.getSerializable("MCARD_BANLANCE");
            for (int i = 0; i < cardList.size(); i++) {
                if (c.card_num.equals(cardList.get(i).card_num)) {
                    cardList.get(i).balance = c.balance;
                }
            }
        } else {
            super.onBroadcast(action, resultCode, extras);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backimage:
                finish();
                break;
            case R.id.addimage:
                openBindCard();
                break;
            default:
                break;
        }
    }

}
