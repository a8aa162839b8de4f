/*
 * Runs the order confirmation screen shown after seats are locked, or for an order that was placed
 * but not yet paid. For a new order it loads the user's member cards and the cinema's goods. It
 * asks the server for prices without a card and, when a card is chosen, also with it. Card, coupon
 * and goods changes all feed one current Calculate, which the price summary and order creation
 * read. Changing goods or the card clears chosen coupons and reprices. A per-second countdown from
 * the seat lock time ends in a dialog that closes the screen, and submitting creates the order,
 * then pays from the card balance or opens the payment page.
 */
package com.jalladex.custom.ui.activity.order;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.ApiClient;
import net.HttpClient;
import net.HttpResponse;

import app.adapter.GoodsListAdapter;
import app.adapter.OrderConfirmMaipinAdapter;

import com.google.gson.reflect.TypeToken;
import com.jalladex.custom.R;
import com.jalladex.custom.application.AppContext;
import com.jalladex.custom.color.ColorHelper;
import com.jalladex.custom.entity.Calculate;
import com.jalladex.custom.entity.ChangeBean;
import com.jalladex.custom.entity.Coupon;
import com.jalladex.custom.entity.LockSeatInfo;
import com.jalladex.custom.entity.MaipinInfos;
import com.jalladex.custom.entity.MyActivityCoupon;
import com.jalladex.custom.entity.Seat;
import com.jalladex.custom.entity.maipinInfo;
import com.jalladex.custom.net.entity.MemberCard;
import com.jalladex.custom.net.entity.Order;
import com.jalladex.custom.net.entity.OrderCreate;
import com.jalladex.custom.net.entity.OrderGoods;
import com.jalladex.custom.net.entity.OrderResult;
import com.jalladex.custom.ui.BaseActivity;
import com.jalladex.custom.ui.DialogFactory;
import com.jalladex.custom.ui.activity.MoreActivity;
import com.jalladex.custom.ui.widget.ListViewForScrollView;
import com.jalladex.custom.ui.widget.PasswordKeyboardDialog;

import app.util.ActivityNavigator;
import app.util.CommonUtil;
import app.util.PayBottomDialog;
import app.util.ToastUtils;
import app.util.UiUtils;
import util.JsonUtils;
import util.StringUtils;

import base.CodeUtils;

import config.Broadcasts;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 确认订单：选座锁座后（或从待支付订单进入）确认座位、卖品、会员卡和优惠券，下单后去支付
 */
public class OrderConfirmActivity extends BaseActivity implements View.OnClickListener {

    /** 已选卖品的份数 */
    public static int moreGoodsCount = 0;
    /** 已选卖品的总价 */
    public static double goodsPrice = 0.00;
    /** 影票总价 */
    public static double moviePrice = 0.00;
    /** 更多卖品列表（MoreActivity）下一次加载的页码 */
    public static int defaultPayType = 2;
    /** 影院的全部卖品 */
    public static List<maipinInfo> goodsData = new ArrayList<maipinInfo>();
    /** 已选的卖品（确认订单页的卖品列表） */
    public static List<maipinInfo> goodsList = new ArrayList<maipinInfo>();

    /**
     * Request code for MoreActivity; its result recounts the selected goods and reprices.
     */
    private static final int REQUEST_MORE_GOODS = 200;

    /**
     * Order read from the "ORDER" extra; its fields are displayed, sent to the API and, after
     * creation, overwritten with the server's order data.
     */
    public Order order;
    /**
     * Holds lock_ttl, the seat lock lifetime in seconds; it is also passed on to the payment page
     * with the remaining seconds.
     */
    private LockSeatInfo lockSeatInfo;
    /**
     * Null when the screen is opened without the "SELECT_SEAT" extra; getSeatIds then yields an
     * empty string and order.seat_info is kept as sent.
     */
    private ArrayList<Seat> selectedSeats;
    /**
     * True for an order that already exists; such an order is only shown and paid, never repriced
     * or recreated.
     */
    private boolean unfinished;

    /**
     * Empty string means no member card is in use; the pricing, goods-price and coupon code all
     * test it with isNotEmpty.
     */
    public String cardId = "";
    public MemberCard memberCard;
    /**
     * Price without card or coupons, kept so the coupon screen can start from it and so switching
     * back to no card has a price ready.
     */
    public Calculate nonMemberCalculate;
    /**
     * Price with the current card but without coupons, filled only when cardId is set during
     * requestPrice.
     */
    public Calculate memberCalculate;
    /**
     * The price currently shown and submitted; it is replaced by whichever price callback matches
     * the card state, by the card dialog, or by the coupon screen's result.
     */
    private Calculate calculate;
    /**
     * Online coupons; clearCoupons empties them whenever goods or the card change, because their
     * discounts were computed for the old selection.
     */
    public ArrayList<MyActivityCoupon> selectedCoupons = new ArrayList<MyActivityCoupon>();
    private ArrayList<Coupon> selectedOfflineCoupons = new ArrayList<Coupon>();

    private TextView movieNameText, cinemaText, showTimeText, hallText, seatsText, ticketPriceText;
    private TextView countdownText;
    private View goodsLayout;
    private ListViewForScrollView goodsListView;
    private ListView maipinListView;
    private View cardLayout, couponLayout;
    private TextView cardText, couponText;
    private EditText mobileEdit;
    private TextView totalPriceText, priceDetailText, submitButton;

    /**
     * Bottom sheet for choosing a member card; it gets the card list from cardCallback.
     */
    private PayBottomDialog payDialog;
    private GoodsListAdapter goodsAdapter;
    /**
     * Page count from the goods response (never below 1), passed to MoreActivity as "PAGENUM".
     */
    private int goodsPageCount = 1;
    /**
     * Wall-clock time in milliseconds at which the seat lock ends; the countdown and the remaining
     * lock_ttl are both derived from it.
     */
    private long deadlineMillis;
    /** 正在选购加价购商品的卖品 */
    private maipinInfo changingGoods;

    /**
     * Receives messages sent by GoodsListAdapter. Codes 100, 101 and 102 mean the selected
     * quantity changed, so coupons are cleared and both prices are requested again. Code 0 carries
     * the goods item in msg.obj and opens the list of its add-on goods.
     */
    @SuppressLint("HandlerLeak")
    private Handler goodsHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // 100 减少，101 删除，102 增加，0 选购加价购商品
            if (msg.what == 100 || msg.what == 101 || msg.what == 102) {
                onGoodsChanged();
            } else if (msg.what == 0) {
                // Kept so that the request code 0 branch of onActivityResult knows which item's
                // additional_goods to replace.
                changingGoods = (maipinInfo) msg.obj;
                ActivityNavigator.openShopSalesList(OrderConfirmActivity.this,
                        (Serializable) changingGoods.additional_goods, changingGoods.promo_id);
            }
        }
    };

    /**
     * Posted on the inherited handler by updateCountdown; each run re-posts itself one second
     * later until the time is up, and onDestroy removes it.
     */
    private Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {
            updateCountdown();
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_order_confirm;
    }

    @Override
    protected void initView() {
        movieNameText = (TextView) findViewById(R.id.order_confirm_movie_name);
        cinemaText = (TextView) findViewById(R.id.order_confirm_cinema_name);
        showTimeText = (TextView) findViewById(R.id.order_confirm_show_time);
        hallText = (TextView) findViewById(R.id.order_confirm_hall);
        seatsText = (TextView) findViewById(R.id.order_confirm_seats);
        ticketPriceText = (TextView) findViewById(R.id.order_confirm_ticket_price);
        countdownText = (TextView) findViewById(R.id.order_confirm_countdown);
        goodsLayout = findViewById(R.id.order_confirm_goods_layout);
        goodsListView = (ListViewForScrollView) findViewById(R.id.order_confirm_goods_list);
        maipinListView = (ListView) findViewById(R.id.order_confirm_maipin_list);
        cardLayout = findViewById(R.id.order_confirm_card_layout);
        couponLayout = findViewById(R.id.order_confirm_coupon_layout);
        cardText = (TextView) findViewById(R.id.order_confirm_card_text);
        couponText = (TextView) findViewById(R.id.order_confirm_coupon_text);
        mobileEdit = (EditText) findViewById(R.id.order_confirm_mobile);
        totalPriceText = (TextView) findViewById(R.id.order_confirm_total_price);
        priceDetailText = (TextView) findViewById(R.id.order_confirm_price_detail);
        submitButton = (TextView) findViewById(R.id.order_confirm_submit);

        findViewById(R.id.order_confirm_more_goods).setOnClickListener(this);
        cardLayout.setOnClickListener(this);
        couponLayout.setOnClickListener(this);
        submitButton.setOnClickListener(this);

        // The dialog is given the inherited handler, and showRetryDialog calls back into it with
        // saveDefaultCard.
        payDialog = new PayBottomDialog(this, (RelativeLayout) findViewById(R.id.rl_pay_dialog), handler);
    }

    @Override
    protected void onPostInit() {
        super.onPostInit();
        ColorHelper.setTextColorByIndex(totalPriceText, 11);
        ColorHelper.setTextColorByIndex(priceDetailText, 14);
        ColorHelper.setTextColorByIndex(countdownText, 11);
        ColorHelper.applyPrimaryBackgroundText(submitButton);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void initData() {
        // The "LOCKSEATINFO" and "SELECT_SEAT" extras may be absent, but order is read without a
        // null check, so the caller must always pass "ORDER".
        order = (Order) getIntent().getSerializableExtra("ORDER");
        lockSeatInfo = (LockSeatInfo) getIntent().getSerializableExtra("LOCKSEATINFO");
        selectedSeats = (ArrayList<Seat>) getIntent().getSerializableExtra("SELECT_SEAT");
        unfinished = getIntent().getBooleanExtra("daizhifu", false);
        // A pending order opened from the order list comes without lock info, so the lock lifetime
        // is taken from the order itself.
        if (lockSeatInfo == null) {
            lockSeatInfo = new LockSeatInfo();
            lockSeatInfo.lock_ttl = order.lock_ttl;
        }

        // The static selection state outlives this activity, so it is reset here to avoid carrying
        // over goods and counts from an earlier order.
        moreGoodsCount = 0;
        goodsPrice = 0.00;
        defaultPayType = 2;
        goodsData.clear();
        goodsList.clear();

        movieNameText.setText(order.movie_name);
        cinemaText.setText(order.cinema_name);
        showTimeText.setText(order.start_date + " " + order.start_time);
        hallText.setText(order.hall_name);
        // When seats were chosen on the previous screen, their names replace order.seat_info; this
        // joined string is also sent to createOrderWithCoupon.
        if (selectedSeats != null) {
            order.seat_info = getSeatNames();
        }
        seatsText.setText(order.seat_info);
        // Prefills the contact number with the logged-in user's mobile; submit validates whatever
        // the field holds at that time.
        if (AppContext.getInstance().appInfo.userData != null) {
            mobileEdit.setText(AppContext.getInstance().appInfo.userData.mobile);
        }

        // Example: lock_ttl "900" puts the deadline 900000 ms after now, so the first
        // updateCountdown shows "15:00".
        deadlineMillis = System.currentTimeMillis() + CommonUtil.parseLong(lockSeatInfo.lock_ttl) * 1000L;
        updateCountdown();

        // A pending order only shows its stored prices and goods: the card, coupon and goods
        // sections are hidden and the number cannot be edited.
        if (unfinished) {
            // 待支付订单：已下单，只显示订单内容
            if (CommonUtil.isEmpty(order.total_price)) {
                // Some orders carry only total_money, which then stands in for total_price before
                // it is shown and passed to payment.
                order.total_price = order.total_money;
            }
            ticketPriceText.setText("¥" + CommonUtil.trimTrailingZeros(order.ticket_price));
            totalPriceText.setText("¥" + CommonUtil.trimTrailingZeros(order.total_price));
            goodsLayout.setVisibility(View.GONE);
            cardLayout.setVisibility(View.GONE);
            couponLayout.setVisibility(View.GONE);
            mobileEdit.setEnabled(false);
            showDefaultWaiting();
            // Fetches the stored order to list the goods it contains; orderResultCallback fills
            // maipinListView and hides the loading indicator.
            ApiClient.getOrderResult(order.order_num, "ticket", order.order_type, orderResultCallback);
        } else {
            // Ticket total kept in the static moviePrice so getAllPrice can add goods to it for
            // MoreActivity.
            moviePrice = CommonUtil.toDouble(order.total_ticket_price);
            ticketPriceText.setText("¥" + CommonUtil.trimTrailingZeros(order.total_ticket_price));
            // The read-only goods list is for pending orders; here the editable adapter over the
            // static goodsList is used instead.
            maipinListView.setVisibility(View.GONE);
            goodsAdapter = new GoodsListAdapter(this, goodsList, 0, goodsHandler);
            goodsListView.setAdapter(goodsAdapter);
            showCard();
            showCouponText();
            // Requests the prices, the member cards and page 1 of the cinema's goods; the three
            // calls are independent and their callbacks may arrive in any order.
            requestPrice();
            ApiClient.getUserCinemaCard(order.show_id, cardCallback);
            ApiClient.getCinemaGoods(order.cinema_id, "1", goodsCallback);
        }
    }

    @Override
    protected void initListener() {
        navBar.setHomeAsUp(this);
        navBar.setTitle(R.string.mtj_order_confirm);
        navBar.setHomeBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void addActions(IntentFilter filter) {
        super.addActions(filter);
        // Card balance changes fire this action; it reloads the card list so the bottom sheet
        // shows current balances.
        filter.addAction("CARD_BANLANCE");
    }

    @Override
    public void onBroadcast(String action, int code, Bundle data) {
        // Ends this screen when the order times out or is paid; buyCallback and the timeout dialog
        // dispatch this same action.
        if (action.equals("PAY_TIME_OUT_ACTIVITY")) {
            finish();
        } else if (action.equals("CARD_BANLANCE")) {
            // A pending order hides the card section, so there is no card list to refresh.
            if (!unfinished) {
                ApiClient.getUserCinemaCard(order.show_id, cardCallback);
            }
        } else {
            super.onBroadcast(action, code, data);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown so it no longer touches views or opens the timeout dialog after the
        // activity is gone.
        handler.removeCallbacks(countdownRunnable);
    }

    // ---------------- 卖品 ----------------

    /** 深拷贝卖品列表 */
    public static List<maipinInfo> copyGoods(List<maipinInfo> goods) {
        // The JSON round trip gives new objects, so count changes on the copy leave goodsData as
        // it is; a null result becomes an empty list.
        List<maipinInfo> copy = JsonUtils.fromJsonType(JsonUtils.toJson(goods),
                new TypeToken<List<maipinInfo>>() {
                }.getType());
        return copy != null ? copy : new ArrayList<maipinInfo>();
    }

    /** 卖品份数恢复为未选购 */
    public static List<maipinInfo> restoreGoodsCount(List<maipinInfo> goods) {
        // Sets every item's count to 0 in place and returns the same list, so calls can be chained
        // after copyGoods.
        for (maipinInfo info : goods) {
            info.setMaipinShu(0);
        }
        return goods;
    }

    public static double addMoney(double total, double price) {
        return MoreActivity.addPrices(total, price);
    }

    public static double subtractMoney(double total, double price) {
        return MoreActivity.subtractPrices(total, price);
    }

    /** 影票加已选卖品的总价 */
    public static String getAllPrice() {
        // Ticket total plus goods total, added by MoreActivity.addPrices and formatted by
        // formatFloat for MoreActivity's "ORDERPRICE" extra.
        return CommonUtil.formatFloat(addMoney(moviePrice, goodsPrice));
    }

    /** 没有选卖品时显示影院的默认推荐卖品 */
    private void showDefaultGoods() {
        // Only when nothing is selected: adds the first goods item marked is_default_goods "1",
        // with count 0, so one suggestion is shown without being bought.
        if (goodsList.isEmpty()) {
            for (maipinInfo info : restoreGoodsCount(copyGoods(goodsData))) {
                if ("1".equals(info.getIs_default_goods())) {
                    goodsList.add(info);
                    break;
                }
            }
        }
        // The section is hidden only when the cinema has no goods at all, even if no default item
        // was found.
        goodsLayout.setVisibility(goodsData.isEmpty() ? View.GONE : View.VISIBLE);
        // Tells the adapter whether to show member or non-member goods prices, based on whether a
        // card is in use.
        goodsAdapter.setMember(CommonUtil.isNotEmpty(cardId));
    }

    private void onGoodsChanged() {
        // Coupons are cleared before repricing, because their discounts were computed for the
        // previous goods.
        clearCoupons();
        requestPrice();
    }

    private void openMoreGoods() {
        // Starts from a zeroed copy of all goods, then copies each selected item's count and
        // add-ons onto the entry with the same id, so MoreActivity opens showing the current
        // selection.
        ArrayList<maipinInfo> moreList = new ArrayList<maipinInfo>(restoreGoodsCount(copyGoods(goodsData)));
        for (maipinInfo info : moreList) {
            for (maipinInfo selected : goodsList) {
                if (selected.getMaipinId() == info.getMaipinId()) {
                    info.setMaipinShu(selected.getMaipinShu());
                    info.additional_goods = selected.additional_goods;
                }
            }
        }
        Intent intent = new Intent(this, MoreActivity.class);
        intent.putExtra("PAGENUM", String.valueOf(goodsPageCount));
        intent.putExtra("CINEMAID", order.cinema_id);
        intent.putExtra("GOODSNAME", "卖品");
        intent.putExtra("isMember", CommonUtil.isNotEmpty(cardId));
        intent.putExtra("isSelectedGoodCoupon", hasSelectedCoupons());
        intent.putExtra("MoreList", moreList);
        intent.putExtra("ORDERPRICE", getAllPrice());
        // The result branch does not read the returned intent; it recounts quantities from the
        // static goodsList.
        startActivityForResult(intent, REQUEST_MORE_GOODS);
    }

    /** 下单和算价用的卖品：OrderGoods 列表的 JSON */
    public String getGoodsInfo() {
        List<OrderGoods> list = new ArrayList<OrderGoods>();
        for (maipinInfo info : goodsList) {
            // Items with count 0, such as a default suggestion, are left out. Example: popcorn
            // count 2 and cola count 0 give one entry with num "2".
            if (info.getMaipinShu() > 0) {
                OrderGoods goods = new OrderGoods();
                goods.id = String.valueOf(info.getMaipinId());
                goods.name = info.getGoods_alias();
                goods.num = String.valueOf(info.getMaipinShu());
                // The unit price follows the card state, so goods must be repriced after the card
                // changes.
                goods.price = CommonUtil.isNotEmpty(cardId) ? info.member_price : info.nonmember_price;
                list.add(goods);
            }
        }
        // The API receives an empty string, not "[]", when no goods are chosen.
        return list.isEmpty() ? "" : JsonUtils.toJson(list);
    }

    /** 加价购商品：OrderGoods 列表的 JSON */
    public String getAdditionalGoodsInfo() {
        List<OrderGoods> list = new ArrayList<OrderGoods>();
        for (maipinInfo info : goodsList) {
            // Add-ons are sent only for parent items with a count above 0, each as one unit priced
            // from its ChangeBean and flagged is_additional_goods "1".
            if (info.getMaipinShu() > 0 && info.additional_goods != null) {
                for (ChangeBean change : info.additional_goods) {
                    OrderGoods goods = new OrderGoods();
                    goods.id = change.id;
                    goods.name = change.goods_alias;
                    goods.num = "1";
                    goods.price = change.price;
                    goods.is_additional_goods = "1";
                    list.add(goods);
                }
            }
        }
        return list.isEmpty() ? "" : JsonUtils.toJson(list);
    }

    /** 待支付订单的卖品列表展开或收起后，重新撑开列表高度 */
    public void fitMaipinListViewHeight() {
        // Public so OrderConfirmMaipinAdapter can call it after it expands or collapses the list
        // inside the scroll view.
        UiUtils.fitListViewHeight(maipinListView);
    }

    // ---------------- 座位 ----------------

    public String getSeatIds() {
        StringBuilder ids = new StringBuilder();
        if (selectedSeats != null) {
            for (Seat seat : selectedSeats) {
                // Joins seat ids with commas and no trailing comma: seats 11 and 12 give "11,12".
                // Used for pricing, coupons, ordering and unlocking.
                ids.append(ids.length() > 0 ? "," : "").append(seat.getSitid());
            }
        }
        return ids.toString();
    }

    private String getSeatNames() {
        StringBuilder names = new StringBuilder();
        // Only called when selectedSeats is not null.
        for (Seat seat : selectedSeats) {
            names.append(names.length() > 0 ? "," : "").append(seat.getSitname());
        }
        return names.toString();
    }

    private void updateCountdown() {
        // Remaining whole seconds; example: 125 seconds shows "02:05". At zero or below the text
        // is set to "00:00" and the timeout dialog opens instead of re-posting.
        long left = (deadlineMillis - System.currentTimeMillis()) / 1000L;
        if (left <= 0) {
            countdownText.setText("00:00");
            showTimeoutDialog();
            return;
        }
        countdownText.setText(String.format("%02d:%02d", left / 60, left % 60));
        handler.postDelayed(countdownRunnable, 1000L);
    }

    private void showTimeoutDialog() {
        // The countdown can still fire while the activity is finishing, and a dialog must not be
        // shown then.
        if (isFinishing()) {
            return;
        }
        // Closes any open dialog first, so the timeout notice replaces it rather than stacking
        // with it.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = DialogFactory.showConfirmDialog(this, 0, getString(R.string.warm_tip),
                getString(R.string.order_confirm_over_time), getString(R.string.common_i_know), 0,
                new DialogFactory.ConfirmCallback() {
                    @Override
                    public void onPositive(int requestCode) {
                        // Notifies other screens that the payment time is over before closing this
                        // one.
                        dispatchAction("PAY_TIME_OUT_ACTIVITY", 0, null);
                        finish();
                    }

                    @Override
                    public void onNegative(int requestCode) {
                    }

                    @Override
                    public void onNeutral(int requestCode) {
                    }
                });
        // Cannot be cancelled, so the only way out is the button that closes the screen.
        dialog.setCancelable(false);
    }

    @Override
    public void onBackPressed() {
        // A pending order keeps its seats, so leaving needs no confirmation and no unlock.
        if (unfinished) {
            finish();
            return;
        }
        dialog = DialogFactory.showConfirmDialog(this, 0, getString(R.string.warm_tip),
                getString(R.string.order_pay_cancel_warning), 0, new DialogFactory.ConfirmCallback() {
                    @Override
                    public void onPositive(int requestCode) {
                        // Unlocking is sent with a null callback, so its result is not checked
                        // before the screen closes.
                        ApiClient.unlockSeat(order.show_id, getSeatIds(), "1", null);
                        dispatchAction("PAY_BACK", 0, null);
                        finish();
                    }

                    @Override
                    public void onNegative(int requestCode) {
                    }

                    @Override
                    public void onNeutral(int requestCode) {
                    }
                });
    }

    // ---------------- 会员卡、优惠券、价格 ----------------

    /** 不用会员卡的价格；用卡时再算用卡的价格 */
    private void requestPrice() {
        showDefaultWaiting();
        // The price without a card is always requested; the member price is requested in addition
        // only when a card is chosen. Both callbacks store their result, but each makes it current
        // only if the card state still matches.
        ApiClient.calculatePrice("0", order.show_id, getSeatIds(), "", getGoodsInfo(), "", "", "",
                getAdditionalGoodsInfo(), nonMemberPriceCallback);
        if (CommonUtil.isNotEmpty(cardId)) {
            ApiClient.calculatePrice("0", order.show_id, getSeatIds(), cardId, getGoodsInfo(), "", "", "",
                    getAdditionalGoodsInfo(), memberPriceCallback);
        }
    }

    /**
     * 会员卡改变后（useCard 为 0 表示放弃用卡）的价格；已选的优惠券随之作废
     */
    public void applyCouponSelection(Calculate calculate, int useCard, MemberCard card) {
        // useCard 0 drops the card; any other value needs a non-null card, because card.id is
        // read.
        if (useCard == 0) {
            cardId = "";
            memberCard = null;
        } else {
            memberCard = card;
            cardId = card.id;
        }
        // The given price becomes current directly, without a new request, and the coupons are
        // then cleared because they were chosen for the old card.
        this.calculate = calculate;
        clearCoupons();
        showCard();
        if (goodsAdapter != null) {
            goodsAdapter.setMember(useCard != 0);
        }
        showPrice();
    }

    /** 是否选了优惠券（改变卖品或会员卡会使已选的券失效） */
    public boolean hasSelectedCoupons() {
        // MoreActivity receives this as "isSelectedGoodCoupon".
        return !selectedCoupons.isEmpty() || !selectedOfflineCoupons.isEmpty();
    }

    private void clearCoupons() {
        selectedCoupons.clear();
        selectedOfflineCoupons.clear();
        showCouponText();
    }

    private void showCard() {
        // The text is chosen from memberCard, not cardId; the two are always set and cleared
        // together in this class.
        cardText.setText(memberCard != null ? memberCard.card_num : "不使用会员卡");
    }

    private void showCouponText() {
        // Counts online and offline coupons together: two online and one offline give "已选3张".
        int count = selectedCoupons.size() + selectedOfflineCoupons.size();
        couponText.setText(count > 0 ? "已选" + count + "张" : "选择优惠券");
    }

    private void showPrice() {
        // Does nothing until a price has arrived, so the summary keeps its previous text.
        if (calculate == null) {
            return;
        }
        totalPriceText.setText("¥" + CommonUtil.trimTrailingZeros(calculate.total_price));
        String detail = "电影票¥" + CommonUtil.trimTrailingZeros(calculate.ticket_price_and_coupon_subsidy);
        // The snack and discount parts are added only when their amounts parse to more than zero.
        if (CommonUtil.toFloat(calculate.goods_price) > 0) {
            detail += "+小吃¥" + CommonUtil.trimTrailingZeros(calculate.goods_price);
        }
        if (CommonUtil.toFloat(calculate.coupon_total_subsidy) > 0) {
            detail += "-优惠¥" + CommonUtil.trimTrailingZeros(calculate.coupon_total_subsidy);
        }
        priceDetailText.setText(detail);
    }

    public void showErrorDialog(String message) {
        if (isFinishing()) {
            return;
        }
        dialog = DialogFactory.showConfirmDialog(this, 0, getString(R.string.warm_tip), message,
                getString(R.string.common_i_know), 0, null);
    }

    /**
     * 算价失败可重试（320）：type 2 为会员卡价格，其余为订单价格
     */
    public void showRetryDialog(String message, final int type) {
        // handleError always passes type 1, so that path reprices the order; type 2 makes the card
        // dialog save the default card again.
        if (isFinishing()) {
            return;
        }
        dialog = DialogFactory.showConfirmDialog(this, 0, getString(R.string.warm_tip), message,
                getString(R.string.common_ok), 0, new DialogFactory.ConfirmCallback() {
                    @Override
                    public void onPositive(int requestCode) {
                        if (type == 2) {
                            payDialog.saveDefaultCard();
                        } else {
                            requestPrice();
                        }
                    }

                    @Override
                    public void onNegative(int requestCode) {
                    }

                    @Override
                    public void onNeutral(int requestCode) {
                    }
                });
    }

    private void openCoupons() {
        // The coupon screen starts from the price without coupons for the current card state;
        // before that price arrives the tap is ignored.
        Calculate noCouponCalculate = CommonUtil.isNotEmpty(cardId) ? memberCalculate : nonMemberCalculate;
        if (noCouponCalculate == null) {
            return;
        }
        ActivityNavigator.openCouponPay(this, noCouponCalculate, order.show_id, getSeatIds(), getGoodsInfo(),
                getAdditionalGoodsInfo(), selectedCoupons, selectedOfflineCoupons, cardId,
                CommonUtil.isNotEmpty(cardId) ? "2" : "1", memberCard != null ? memberCard.type_id : "",
                nonMemberCalculate, CommonUtil.isNotEmpty(cardId), false, new ArrayList<maipinInfo>(goodsList));
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results change nothing, so the previous selection and price stay.
        if (resultCode != RESULT_OK) {
            return;
        }
        // Request code 100 is a card binding result; the card list is reloaded.
        if (requestCode == 100) { // 绑卡
            ApiClient.getUserCinemaCard(order.show_id, cardCallback);
        } else if (requestCode == 101 && data != null) { // 优惠券
            // The coupon screen returns the final price along with both coupon lists, so no new
            // price request is made here.
            calculate = (Calculate) data.getSerializableExtra("calculate");
            selectedCoupons = (ArrayList<MyActivityCoupon>) data.getSerializableExtra("selectedcoupon");
            selectedOfflineCoupons = (ArrayList<Coupon>) data.getSerializableExtra("selectedcouponoffline");
            // Offline coupons cannot be combined with a member card, so the card is dropped; the
            // returned calculate is taken as the current price.
            if (!selectedOfflineCoupons.isEmpty()) {
                // 线下券不能与会员卡同时使用
                cardId = "";
                memberCard = null;
                showCard();
            }
            showCouponText();
            showPrice();
        } else if (requestCode == REQUEST_MORE_GOODS) {
            // Recounts the static total from the goodsList quantities, then restores a default
            // suggestion if the list became empty.
            moreGoodsCount = 0;
            for (maipinInfo info : goodsList) {
                moreGoodsCount += info.getMaipinShu();
            }
            showDefaultGoods();
            goodsAdapter.notifyDataSetChanged();
            onGoodsChanged();
        } else if (requestCode == 0 && changingGoods != null) { // 加价购商品
            changingGoods.additional_goods = (List<ChangeBean>) data.getSerializableExtra(Broadcasts.ExtraKeys.CHANGE_LIST);
            goodsAdapter.notifyDataSetChanged();
            onGoodsChanged();
        }
    }

    // ---------------- 下单 ----------------

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.order_confirm_more_goods) {
            openMoreGoods();
        } else if (id == R.id.order_confirm_card_layout) {
            // Opens the card sheet; a choice made there reaches this screen through
            // applyCouponSelection.
            payDialog.show(true);
        } else if (id == R.id.order_confirm_coupon_layout) {
            openCoupons();
        } else if (id == R.id.order_confirm_submit) {
            submit();
        }
    }

    private void submit() {
        if (unfinished) {
            // A pending order goes straight to payment with the seconds that are left; example:
            // 240000 ms left gives lock_ttl "240".
            lockSeatInfo.lock_ttl = String.valueOf((deadlineMillis - System.currentTimeMillis()) / 1000L);
            ActivityNavigator.openOrderPayment(this, order, lockSeatInfo, "1");
            return;
        }
        // Submitting is ignored until a price exists, because the order total and promo_id come
        // from calculate.
        if (calculate == null) {
            return;
        }
        String mobile = mobileEdit.getText().toString().trim();
        if (!StringUtils.isMobileNumber(mobile)) {
            ToastUtils.showToast("请输入正确的手机号码");
            return;
        }
        if (memberCard != null) {
            // 用会员卡需输入六位卡密码
            final PasswordKeyboardDialog passwordDialog = new PasswordKeyboardDialog(this);
            passwordDialog.show();
            // The order is created only when the keyboard is dismissed holding exactly six digits;
            // any other length closes it without ordering. The password is sent encoded by
            // CodeUtils.encode.
            passwordDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    String password = passwordDialog.getPassword();
                    if (password.length() == 6) {
                        createOrder(CodeUtils.encode(password));
                    }
                }
            });
        } else {
            createOrder("");
        }
    }

    private void createOrder(String cardPassword) {
        StringBuilder quanCodes = new StringBuilder();
        // Offline coupon numbers are joined with commas, as are the online coupon ids.
        for (Coupon coupon : selectedOfflineCoupons) {
            quanCodes.append(quanCodes.length() > 0 ? "," : "").append(coupon.quanNum);
        }
        StringBuilder ticketCouponIds = new StringBuilder();
        StringBuilder goodsCouponIds = new StringBuilder();
        for (MyActivityCoupon coupon : selectedCoupons) {
            // Category "1" coupons count as ticket coupons and all others as goods coupons: ids 5
            // (category 1), 7 (category 2) and 9 (category 1) give "5,9" and "7".
            StringBuilder ids = "1".equals(coupon.category) ? ticketCouponIds : goodsCouponIds;
            ids.append(ids.length() > 0 ? "," : "").append(coupon.id);
        }
        showDefaultWaiting();
        // The submitted total is the price shown on screen, so the server can compare it with its
        // own calculation.
        ApiClient.createOrderWithCoupon(calculate.promo_id, order.show_id, getSeatIds(), order.seat_info,
                getGoodsInfo(), mobileEdit.getText().toString().trim(), cardId, cardPassword, order.cinema_id,
                quanCodes.toString(), calculate.total_price, ticketCouponIds.toString(), getAdditionalGoodsInfo(),
                goodsCouponIds.toString(), createOrderCallback);
    }

    private void onOrderCreated(OrderCreate created) {
        order.order_num = created.order_num;
        // Falls back to the calculated total when the response has no total_price; the same value
        // fills total_money and order_money for the payment screens.
        order.total_price = CommonUtil.trimTrailingZeros(CommonUtil.isNotEmpty(created.total_price)
                ? created.total_price : calculate.total_price);
        order.total_money = order.total_price;
        order.order_money = order.total_price;
        order.total_fee = created.total_fee;
        order.order_fee = created.total_fee;
        order.goods_price = created.goods_price;
        order.ticket_price = created.ticket_price;
        order.server_time = created.server_time;
        order.order_create_time = created.order_create_time;
        order.allow_member = "1";
        order.is_member_only = "0";
        order.bind_cards = memberCard;
        // Uses the server's lock lifetime when present, otherwise the seconds left on the local
        // countdown.
        lockSeatInfo.lock_ttl = CommonUtil.isNotEmpty(created.lock_ttl) ? created.lock_ttl
                : String.valueOf((deadlineMillis - System.currentTimeMillis()) / 1000L);

        // With a card and can_buy_with_online_pay "0", the order is paid at once from the card
        // balance; in every other case the payment page opens.
        if (memberCard != null && "0".equals(calculate.can_buy_with_online_pay)) {
            // 储值卡：用卡余额支付
            showDefaultWaiting();
            ApiClient.buyTicket(order.order_num, "card", order.total_price, buyCallback);
        } else {
            ActivityNavigator.openOrderPayment(this, order, lockSeatInfo, "1");
        }
    }

    private void handleError(String url, HttpResponse response) {
        // Code 320 offers a retry that reprices, 700 shows the message alone, and any other
        // failure goes to the base handler in dialog mode.
        if (response.code == 320) {
            showRetryDialog(response.message, 1);
        } else if (response.code == 700) {
            showErrorDialog(response.message);
        } else {
            handleResponseWithCallback(MODE_DIALOG, url, response, null);
        }
    }

    private HttpClient.HttpCallback nonMemberPriceCallback = new HttpClient.HttpCallback() {
        @Override
        public void onResponse(String url, HttpResponse response) {
            // Only this price callback hides the loading indicator started in requestPrice,
            // because the member request is not always sent.
            dismissLoading();
            if (response.isSuccess()) {
                nonMemberCalculate = JsonUtils.fromJson(JsonUtils.getJsonString(response.data, "price"), Calculate.class);
                // Becomes the current price only while no card is selected, so a late reply cannot
                // replace the member price.
                if (CommonUtil.isEmpty(cardId)) {
                    calculate = nonMemberCalculate;
                    showPrice();
                }
                // A warning can come with a successful price and is shown in a dialog while the
                // price is kept.
                String warning = JsonUtils.getJsonString(response.data, "warning");
                if (CommonUtil.isNotEmpty(warning)) {
                    showErrorDialog(warning);
                }
            } else {
                handleError(url, response);
            }
        }
    };

    private HttpClient.HttpCallback memberPriceCallback = new HttpClient.HttpCallback() {
        @Override
        public void onResponse(String url, HttpResponse response) {
            if (response.isSuccess()) {
                memberCalculate = JsonUtils.fromJson(JsonUtils.getJsonString(response.data, "price"), Calculate.class);
                // Ignored as the current price if the card was dropped before this reply arrived;
                // it is still stored for the coupon screen.
                if (CommonUtil.isNotEmpty(cardId)) {
                    calculate = memberCalculate;
                    showPrice();
                }
            } else {
                handleError(url, response);
            }
        }
    };

    private HttpClient.HttpCallback cardCallback = new HttpClient.HttpCallback() {
        @Override
        public void onResponse(String url, HttpResponse response) {
            if (response.isSuccess()) {
                // Cards are read from the body's "card_data", not from response.data; a missing
                // list gives the sheet an empty list.
                List<MemberCard> cards = JsonUtils.fromJsonType(JsonUtils.getJsonString(response.body, "card_data"),
                        new TypeToken<List<MemberCard>>() {
                        }.getType());
                payDialog.setCardList(cards != null ? cards : new ArrayList<MemberCard>());
            } else {
                handleResponse(MODE_TOAST, url, response);
            }
        }
    };

    private HttpClient.HttpCallback goodsCallback = new HttpClient.HttpCallback() {
        @Override
        public void onResponse(String url, HttpResponse response) {
            if (response.isSuccess()) {
                MaipinInfos infos = JsonUtils.fromJson(response.body, MaipinInfos.class);
                // The static goodsData is replaced by this first page, and total_page is clamped
                // to at least 1 for MoreActivity.
                goodsData.clear();
                if (infos != null && infos.goods_data != null) {
                    goodsData.addAll(infos.goods_data);
                }
                goodsPageCount = Math.max(1, CommonUtil.toInt(JsonUtils.getJsonString(response.body, "total_page")));
                showDefaultGoods();
                goodsAdapter.notifyDataSetChanged();
            } else {
                // When the goods cannot be loaded, the goods section is hidden and the order can
                // go ahead without goods.
                goodsLayout.setVisibility(View.GONE);
            }
        }
    };

    private HttpClient.HttpCallback orderResultCallback = new HttpClient.HttpCallback() {
        @Override
        public void onResponse(String url, HttpResponse response) {
            dismissLoading();
            if (response.isSuccess()) {
                OrderResult result = JsonUtils.fromJson(response.data, OrderResult.class);
                if (result != null && result.goods_data != null && !result.goods_data.isEmpty()) {
                    List<maipinInfo> all = new ArrayList<maipinInfo>(result.goods_data);
                    // Only the first item is shown at first; the adapter gets the full list as
                    // well so it can expand, and the list height is then fitted.
                    List<maipinInfo> shown = new ArrayList<maipinInfo>(all.subList(0, 1));
                    maipinListView.setVisibility(View.VISIBLE);
                    maipinListView.setAdapter(new OrderConfirmMaipinAdapter(OrderConfirmActivity.this, shown, all));
                    fitMaipinListViewHeight();
                } else {
                    maipinListView.setVisibility(View.GONE);
                }
            } else {
                handleResponse(MODE_TOAST, url, response);
            }
        }
    };

    private HttpClient.HttpCallback createOrderCallback = new HttpClient.HttpCallback() {
        @Override
        public void onResponse(String url, HttpResponse response) {
            dismissLoading();
            if (response.isSuccess()) {
                // The response is passed on without a null check, so a successful response must
                // carry order data.
                OrderCreate created = JsonUtils.fromJson(response.data, OrderCreate.class);
                onOrderCreated(created);
            } else {
                handleError(url, response);
            }
        }
    };

    private HttpClient.HttpCallback buyCallback = new HttpClient.HttpCallback() {
        @Override
        public void onResponse(String url, HttpResponse response) {
            dismissLoading();
            if (response.isSuccess()) {
                String orderStatus = JsonUtils.getJsonString(response.data, "order_status");
                // Status "1" means the card payment went through: the success page opens and the
                // timeout action is sent, which onBroadcast answers by finishing; any other status
                // shows the server's warning.
                if ("1".equals(orderStatus)) {
                    ActivityNavigator.openOrderPaySuccess(OrderConfirmActivity.this, order, "");
                    dispatchAction("PAY_TIME_OUT_ACTIVITY", 0, null);
                } else {
                    showErrorDialog(JsonUtils.getJsonString(response.data, "warning"));
                }
            } else {
                handleError(url, response);
            }
        }
    };
}
