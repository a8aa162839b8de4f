/*
 * Shows the member card bound to the order and pays the order with it. The one-argument
 * constructor or onAttach supplies the OrderPaymentActivity that later steps call for dialogs,
 * messages and prices. initArguments chooses between a card detail view with a pay button and an
 * add-card prompt, reading memberCard, currentOrder and orderNum, which the fragment uses but does
 * not declare. A pay tap asks for confirmation and sends a card payment request, and payCallback
 * routes the reply to the success page, a warning or the host's error handling.
 */
package app.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jalladex.custom.R;
import com.jalladex.custom.application.AppContext;
import com.jalladex.custom.color.ColorHelper;
import com.jalladex.custom.ui.BaseActivity;
import com.jalladex.custom.ui.BaseFragment;
import com.jalladex.custom.ui.DialogFactory;
import com.jalladex.custom.ui.activity.order.OrderPaymentActivity;
import com.jalladex.custom.ui.widget.navigation.NavBarLayout;

import app.adapter.CardDetailViewHolder;
import app.util.ActivityNavigator;
import app.util.CommonUtil;
import util.JsonUtils;

import analytics.EventTracker;

import net.ApiClient;
import net.HttpClient.HttpCallback;
import net.HttpResponse;

/**
 * 会员卡支付：用下单时绑定的会员卡支付订单
 */
public class PayByCardFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Must be set before a click or refreshOrderInfo, both of which call it directly.
     */
    private OrderPaymentActivity paymentActivity;
    private FrameLayout cardContainer;
    private TextView addCardView;
    private TextView confirmView;
    private CardDetailViewHolder cardHolder;

    /** 会员卡信息展开时显示默认价格，收起时显示价格明细 */
    public boolean cardsExpanded = false;

    /**
     * With this constructor the host is taken from onAttach.
     */
    public PayByCardFragment() {
    }

    public PayByCardFragment(OrderPaymentActivity activity) {
        paymentActivity = activity;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Only an OrderPaymentActivity host replaces the reference; any other host keeps the
        // constructor's value.
        if (activity instanceof OrderPaymentActivity) {
            paymentActivity = (OrderPaymentActivity) activity;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_pay_card;
    }

    @Override
    protected void initViews(LayoutInflater inflater, ViewGroup container, View rootView) {
        // initArguments uses the views found here, so this step must run first.
        cardContainer = (FrameLayout) rootView.findViewById(R.id.order_payment_card_container);
        addCardView = (TextView) rootView.findViewById(R.id.order_payment_card_add);
        confirmView = (TextView) rootView.findViewById(R.id.order_payment_card_pay);
        addCardView.setOnClickListener(this);
        confirmView.setOnClickListener(this);
    }

    @Override
    protected void initNavBar(NavBarLayout navBar) {
    }

    @Override
    protected void initArguments(Bundle args) {
        // A card counts as bound only when its card number is present; otherwise the add-card
        // branch runs.
        if (memberCard != null && CommonUtil.isNotEmpty(memberCard.card_num)) {
            cardHolder = CardDetailViewHolder.create(getActivity(), cardContainer);
            cardHolder.bindCard(memberCard);
            cardContainer.addView(cardHolder.itemView);
            cardsExpanded = true;
            // Only one of the add-card prompt and the pay button is visible at a time.
            addCardView.setVisibility(View.GONE);
            confirmView.setVisibility(View.VISIBLE);
        } else {
            cardsExpanded = false;
            addCardView.setVisibility(View.VISIBLE);
            confirmView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initListeners() {
        addCardView.setTextColor(ColorHelper.getColor(12));
        ColorHelper.applyPrimaryText(confirmView);
    }

    @Override
    protected void loadData() {
    }

    /**
     * 切换到会员卡支付时显示订单价格
     */
    public void refreshOrderInfo() {
        paymentActivity.showOrderPrice(currentOrder);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.order_payment_card_add) {
            ActivityNavigator.openBindMemberCard(paymentActivity, false, true);
        } else if (id == R.id.order_payment_card_pay) {
            EventTracker.track(paymentActivity, EventTracker.PAY_CONFIRM);
            // Any dialog the host already shows is closed so only this confirmation is open, and
            // the new dialog is stored back on the host.
            if (paymentActivity.dialog != null && paymentActivity.dialog.isShowing()) {
                paymentActivity.dialog.dismiss();
            }
            paymentActivity.dialog = DialogFactory.showConfirmDialog(paymentActivity, 0, getString(R.string.warm_tip),
                    paymentActivity.confirmMessage, getString(R.string.order_payment_confirm),
                    getString(R.string.order_payment_i_want), 0, new DialogFactory.ConfirmCallback() {
                        @Override
                        public void onPositive(int which) {
                            showDefaultWaitDialog();
                            // Pays with type "card" for the order's total_money; the wait dialog
                            // stays up until payCallback runs.
                            ApiClient.buyTicket(orderNum, "card", currentOrder.total_money, payCallback);
                        }

                        @Override
                        public void onNegative(int which) {
                        }

                        @Override
                        public void onNeutral(int which) {
                        }
                    });
        }
    }

    private HttpCallback payCallback = new HttpCallback() {
        @Override
        public void onResponse(String url, HttpResponse result) {
            // The wait dialog is closed before every branch, errors included.
            dismissWaitDialog();
            if (result.isSuccess()) {
                String orderStatus = JsonUtils.getJsonString(result.data, "order_status");
                // A successful request still needs order_status "1"; any other status shows the
                // server's warning text.
                if ("1".equals(orderStatus)) {
                    ActivityNavigator.openOrderPaySuccess(getActivity(), currentOrder, "");
                    // After the success page opens, PAY_TIME_OUT_ACTIVITY is sent through the
                    // app's event dispatcher.
                    AppContext.getInstance().getEventDispatcher().dispatch("PAY_TIME_OUT_ACTIVITY", 0, null);
                } else {
                    paymentActivity.showMessage(JsonUtils.getJsonString(result.data, "warning"));
                }
            } else {
                // Failed requests go to the host's shared handler in dialog mode with no follow-up
                // callback.
                paymentActivity.handleResponseWithCallback(BaseActivity.MODE_DIALOG, url, result, null);
            }
        }
    };
}
