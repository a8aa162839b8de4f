/*
 * Shows the online payment tab of the order payment screen and turns the server's reply to a
 * ticket purchase into the next payment step. initViews adds a PayTypeView to its container, and
 * setUserVisibleHint refreshes the hint and amount each time the tab is shown. The confirm tap
 * checks WeChat for the weixinApp type, and showConfirmDialog then sends ApiClient.buyTicket with
 * the chosen type. responseListener reads order_status and then opens the success page, shows a
 * warning, or hands the channel's order data to orderHelper.startPay or to
 * paymentActivity.submitPayment. The host activity's dialog, order and viewPager are shared state
 * read and written here.
 */
package app.fragment;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalladex.custom.R;
import com.jalladex.custom.application.AppContext;
import com.jalladex.custom.application.ConfigLoader;
import com.jalladex.custom.color.ColorHelper;
import com.jalladex.custom.net.entity.AlipayOrder;
import com.jalladex.custom.net.entity.WxPayOrder;
import com.jalladex.custom.ui.BaseFragment;
import com.jalladex.custom.ui.DialogFactory;
import com.jalladex.custom.ui.activity.order.OrderPaymentActivity;
import com.jalladex.custom.ui.widget.PayTypeView;
import com.jalladex.custom.ui.widget.navigation.NavBarLayout;

import app.util.ActivityNavigator;
import app.util.CommonUtil;
import util.JsonUtils;
import app.util.LoadingHelper;
import app.util.ToastUtils;

import analytics.EventTracker;

import com.tencent.mm.opensdk.modelpay.PayReq;

import net.ApiClient;
import net.HttpClient.HttpCallback;
import net.HttpResponse;

/**
 * 线上支付
 */
public class PayOnlineFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Host activity. The one-argument constructor sets it; when the fragment is recreated through
     * the empty constructor, initViews casts it from getActivity().
     */
    private OrderPaymentActivity paymentActivity;
    private RelativeLayout rootLayout;
    private TextView confirmView;
    private TextView hintView;
    private FrameLayout payTypeContainer;
    private PayTypeView payTypeView;
    /**
     * Parsed from the reply's alipay field and turned into an order string before it is handed to
     * startPay.
     */
    private AlipayOrder alipayOrder;             //获取支付宝app支付订单
    private WxPayOrder wxPayOrder;             //获取微信app支付订单
    /**
     * order_status from the last buyTicket reply. "1" means the order is paid and "2" means a
     * warning is shown. Any other value, including empty, means payment still has to be started in
     * a channel.
     */
    private String orderStatus;
    /**
     * Callback for ApiClient.buyTicket, which is started from the confirm dialog's positive button
     * after showDefaultWaitDialog. That is why it first dismisses the wait dialog.
     */
    private HttpCallback responseListener = new HttpCallback() {
        @Override
        public void onResponse(String url, HttpResponse result) {
            dismissWaitDialog();
            Log.e("appid====", "appid = " + OrderPaymentActivity.wxAppId);
            if (result.isSuccess()) {
                orderStatus = JsonUtils.getJsonString(result.data, "order_status");
                Log.e("result.data====", result.data + "");
                // The totals are copied into order_money and order_fee before any branch runs, so
                // the order passed to the success page or to later steps carries the total values.
                currentOrder.order_money = currentOrder.total_money;
                currentOrder.order_fee = currentOrder.total_fee;
                // Status "1" means the order is already paid. The success page opens directly and
                // PAY_TIME_OUT_ACTIVITY is dispatched with code 0.
                if (CommonUtil.isNotEmpty(orderStatus) && orderStatus.equals("1")) {
                    ActivityNavigator.openOrderPaySuccess(getActivity(), currentOrder, "");
                    AppContext.getInstance().getEventDispatcher().dispatch("PAY_TIME_OUT_ACTIVITY", 0, null);
                } else if (CommonUtil.isNotEmpty(orderStatus) && orderStatus.equals("2")) {
                    // Status "2": the reply's warning text is shown through the host activity
                    // instead of starting payment.
                    String warning = JsonUtils.getJsonString(result.data, "warning");
                    paymentActivity.showMessage(warning);
                } else {
                    // currentFragment is set here and cleared again in onActivityResult after the
                    // result has been passed to orderHelper.
                    currentFragment = PayOnlineFragment.this;
                    String unionPayModel = JsonUtils.getJsonString(result.data, "unionPay");
                    String alipayModel = JsonUtils.getJsonString(result.data, "alipay");
                    String alipayAppModel = JsonUtils.getJsonString(result.data, "alipayApp");
                    String weixinAppModel = JsonUtils.getJsonString(result.data, "weixinApp");
                    // The branch follows the type selected in payTypeView, not whichever field is
                    // filled. If the selected type's field is empty, or "[]" for the two alipay
                    // types, nothing starts and the wait dialog is already closed.
                    if (payTypeView.getPayType().equals("alipay") && CommonUtil.isNotEmpty(alipayModel) && !alipayModel.equals("[]")) {
                        alipayOrder = JsonUtils.fromJson(alipayModel, AlipayOrder.class);
                        // For alipay the JSON is parsed into AlipayOrder and rebuilt by
                        // LoadingHelper.toOrderString. alipayApp and unionPay pass their raw field
                        // text to startPay unchanged.
                        orderHelper.startPay("", orderNum, "alipay", LoadingHelper.toOrderString(alipayOrder), currentOrder.total_money);
                    } else if (payTypeView.getPayType().equals("alipayApp") && CommonUtil.isNotEmpty(alipayAppModel) && !alipayAppModel.equals("[]")) {
                        Log.e("alipayApp", alipayModel + "----" + "alipayApp = " + alipayAppModel);
                        orderHelper.startPay("", orderNum, "alipayApp", alipayAppModel, currentOrder.total_money);
                    } else if (payTypeView.getPayType().equals("unionPay") && CommonUtil.isNotEmpty(unionPayModel)) {
                        orderHelper.startPay("", orderNum, "unionPay", unionPayModel, currentOrder.total_money);
                    } else if (payTypeView.getPayType().equals("weixinApp") && CommonUtil.isNotEmpty(weixinAppModel)) {
                        // weixinApp does not go through orderHelper. The reply is parsed into
                        // WxPayOrder and its fields are copied one by one into the SDK's PayReq.
                        // The app id comes from OrderPaymentActivity.wxAppId rather than from the
                        // reply.
                        wxPayOrder = JsonUtils.fromJson(weixinAppModel, WxPayOrder.class);
                        Log.e("mWxPayOrder", wxPayOrder.appid + "----" + wxPayOrder.pack + "----" + wxPayOrder.timestamp);
                        Log.e("mWxPayOrder", wxPayOrder + "----");
                        PayReq wxPayRequest = new PayReq();
                        wxPayRequest.appId = OrderPaymentActivity.wxAppId;
                        wxPayRequest.partnerId = wxPayOrder.partnerid;
                        wxPayRequest.prepayId = wxPayOrder.prepayid;
                        wxPayRequest.packageValue = wxPayOrder.pack;
                        wxPayRequest.nonceStr = wxPayOrder.noncestr;
                        wxPayRequest.timeStamp = wxPayOrder.timestamp;
                        wxPayRequest.sign = wxPayOrder.sign;
                        wxPayRequest.extData = "app data";
                        // submitPayment on the host activity takes over from here, and this
                        // callback does nothing further.
                        paymentActivity.submitPayment(wxPayRequest);
                    }
                }
            } else if (result.code == 700) {
                // Code 700: showMessage closes any open host dialog and substitutes a default text
                // when the message is empty.
                showMessage(result.message);
            } else if (result != null && result.code == 205) {
                //登录已过期，提示重新登录
                if (!TextUtils.isEmpty(AppContext.getInstance().appInfo.getSessionId())) {
                    // Code 205 with a stored session id shows a non-cancelable dialog offering to
                    // log in again. Without a session id nothing is shown.
                    DialogFactory.showConfirmDialog(getActivity(), 0, getString(R.string.warm_tip), getString(R.string.login_expire_tip),
                            getString(R.string.common_ok), 0, new DialogFactory.ConfirmCallback() {
                                @Override
                                public void onPositive(int tag) {
                                    // Confirming opens the login screen, dispatches USER_LOG_OUT
                                    // and then an event with an empty name, and finally clears the
                                    // stored user data.
                                    ActivityNavigator.openLoginWithType(getActivity(), false, "");
                                    //添加事件 退出登录
                                    AppContext.getInstance().getEventDispatcher().dispatch("USER_LOG_OUT", 0, null);
                                    AppContext.getInstance().getEventDispatcher().dispatch("", 0, null);
                                    AppContext.getInstance().clearUserData();
                                }

                                @Override
                                public void onNegative(int tag) {
                                }

                                @Override
                                public void onNeutral(int tag) {
                                }
                            }).setCancelable(false);
                }
            } else if (result != null && !TextUtils.isEmpty(result.message)) {
                // Any other failure that has a message is logged and shown as a toast. A failure
                // without a message shows nothing.
                Log.e("result.msg====", result.message + "");
                showToast(result.message);
            }
        }
    };
    private ForegroundColorSpan highlightSpan;

    /**
     * Empty constructor used when the framework recreates the fragment; paymentActivity is then
     * filled in initViews.
     */
    public PayOnlineFragment() {
    }

    public PayOnlineFragment(OrderPaymentActivity activity) {
        paymentActivity = activity;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_pay_online;
    }

    @Override
    protected void initViews(LayoutInflater inflater, ViewGroup container, View rootView) {
        if (paymentActivity == null) {
            paymentActivity = (OrderPaymentActivity) getActivity();
        }
        hintView = (TextView) rootView.findViewById(R.id.order_payment_online_hint);
        payTypeContainer = (FrameLayout) rootView.findViewById(R.id.order_payment_online_paytype);
        confirmView = (TextView) rootView.findViewById(R.id.order_payment_online_confirm);
        // The PayTypeView is built in code with the WeChat app id, and every getPayType() call in
        // this class reads this instance.
        payTypeView = new PayTypeView(getActivity(), OrderPaymentActivity.wxAppId);
        payTypeContainer.addView(payTypeView);
        confirmView.setOnClickListener(this);
    }

    @Override
    protected void initNavBar(NavBarLayout navBar) {

    }

    @Override
    protected void initArguments(Bundle args) {
        // currentOrder must be set and is_member_only must be non-null before this runs, or equals
        // throws. A value of "1" hides the confirm button and the pay type list.
        if (currentOrder.is_member_only.equals("1")) {
            hidePayViews("会员卡专场，请选择会员卡支付");
        }
    }

    @Override
    protected void initListeners() {
        // Colours are taken from ColorHelper's palette by index: 14 for the hint text and 12 for
        // highlightSpan.
        int accentColor = ColorHelper.getAccentColor();
        int hintColor = ColorHelper.getColor(14);
        hintView.setTextColor(hintColor);

        ColorHelper.applyPrimaryText(confirmView);
        highlightSpan = new ForegroundColorSpan(ColorHelper.getColor(12));

    }

    @Override
    protected void loadData() {

    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e("PayOnlineFragment", "onResume PayOnlineFragment onResume");
    }

    @Override
    protected void addReceiverActions(IntentFilter filter) {
        super.addReceiverActions(filter);
    }

    @Override
    public void onBroadcast(String action, int err, Bundle args) {
        // MEMBER_CARD_DEFAULT switches the host pager to page 0 with animation. Every other action
        // goes to the base class.
        if ("MEMBER_CARD_DEFAULT".equals(action)) {
            paymentActivity.viewPager.setCurrentItem(0, true);
        } else {
            super.onBroadcast(action, err, args);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.order_payment_online_confirm) {
            // For weixinApp the install check runs before the dialog opens, so buyTicket is not
            // sent through this path when WeChat is missing.
            if (payTypeView.getPayType().equals("weixinApp") && paymentActivity.isWeixinNotInstalled()) {
                //判断微信是否安装
                ToastUtils.showToast(paymentActivity.getString(R.string.weixin_not_install));
            } else {
                showConfirmDialog();
                // The confirm tap is tracked even if the user then cancels the dialog.
                EventTracker.track(paymentActivity, EventTracker.PAY_CONFIRM);
            }
        }
    }

    /**
     * Runs each time the tab becomes visible. The hint has three states: hidden when cards are
     * unsupported, a clickable bind-card link when memberCard is null, and otherwise the plain
     * hint text.
     */
    private void updatePayView() {
        if (ConfigLoader.nonsupportCard) {
            hintView.setClickable(false);
            hintView.setVisibility(View.GONE);
        } else if (memberCard == null) {
            hintView.setText(getString(R.string.order_payment_online_bind_card_hint));
            hintView.setClickable(true);
            hintView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the card list for the show of the current order.
                    ActivityNavigator.openMyCardList(getActivity(), true, currentOrder.show_id);
                }
            });
        } else {
            hintView.setClickable(false);
            hintView.setText(getString(R.string.order_payment_online_hint));
        }
        // The button text is the total from the host activity's order, turned into a string by
        // concatenation.
        confirmView.setText("" + paymentActivity.order.total_money);
        payTypeContainer.setVisibility(View.VISIBLE);
        CommonUtil.trimTrailingZeros(currentOrder.total_money);
    }

    private void hidePayViews(String msg) {
        confirmView.setVisibility(View.GONE);
        payTypeContainer.setVisibility(View.GONE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result goes to orderHelper first; then the currentFragment set in responseListener
        // is cleared.
        orderHelper.onActivityResult(requestCode, resultCode, data);
        currentFragment = null;
    }

    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
        // Refreshes only when the tab is shown; a hidden tab keeps whatever it last displayed.
        if (visible) {
            updatePayView();
        }
    }

    /**
     * 确认支付信息
     */
    private void showConfirmDialog() {
        // Does nothing when the host is missing or finishing, since no dialog can be shown on it.
        if (!(paymentActivity == null || paymentActivity.isFinishing())) {
            // Only one host dialog exists at a time. An open one is dismissed, and the new one is
            // stored in paymentActivity.dialog, where showMessage can later dismiss it.
            if (paymentActivity.dialog != null && paymentActivity.dialog.isShowing()) {
                paymentActivity.dialog.dismiss();
            }
            paymentActivity.dialog = DialogFactory.showConfirmDialog(paymentActivity, 0, getString(R.string.warm_tip),
                    paymentActivity.confirmMessage,
                    getString(R.string.order_payment_confirm), getString(R.string.order_payment_i_want), 0,
                    new DialogFactory.ConfirmCallback() {
                        @Override
                        public void onPositive(int tag) {
                            // A null pay type sends nothing and shows no wait dialog. Otherwise
                            // the wait dialog opens before buyTicket, so that responseListener's
                            // dismissWaitDialog has something to close. The request carries the
                            // order number and currentOrder's total.
                            String payType = payTypeView.getPayType();
                            if (payType != null) {
                                showDefaultWaitDialog();
                                Log.e("payType===", payType + "");
                                ApiClient.buyTicket(orderNum, payType, currentOrder.total_money, responseListener);
                            }
                        }

                        @Override
                        public void onNegative(int tag) {

                        }

                        @Override
                        public void onNeutral(int tag) {
                        }
                    });
        }
    }

    /**
     * Dismisses the host's open dialog and then shows the message through the host activity. An
     * empty message is replaced by a fixed Chinese text saying something went wrong with activity
     * eligibility.
     */
    public void showMessage(String message) {
        if (!(paymentActivity == null || paymentActivity.isFinishing())) {
            if (paymentActivity.dialog != null && paymentActivity.dialog.isShowing()) {
                paymentActivity.dialog.dismiss();
            }
            if (CommonUtil.isEmpty(message)) {
                message = "活动资格出问题啦！";
            }
            paymentActivity.showMessage(message);
        }
    }
}
