/*
 * Shows a payment screen for one order passed in the intent, lets the user pick a payment channel,
 * and takes the purchase through the server and a third-party payment SDK. initData reads the
 * order and its type ("1", "2" or "3"), fills the price views, starts a seat-lock countdown for
 * types 1 and 3, and requests the cinema's pay channel list; that response builds the PayTypeView.
 * A tap on the pay button opens a confirm dialog whose positive action calls the purchase API
 * chosen by the order type. payResultCallback then navigates on an immediate success, shows a
 * warning, or passes the returned channel parameters to handlePayResult for the Alipay, UnionPay
 * or WeChat SDK. A background thread ticks the countdown through timerHandler on the main thread
 * until it runs out, which shows a timeout dialog, or until onDestroy stops it.
 */
package com.jalladex.custom.ui.activity.order;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.ApiClient;
import net.HttpClient;
import net.HttpResponse;

import com.jalladex.custom.R;
import com.jalladex.custom.application.AppContext;
import com.jalladex.custom.color.ColorHelper;
import com.jalladex.custom.entity.LockSeatInfo;
import com.jalladex.custom.net.entity.AlipayOrder;
import com.jalladex.custom.net.entity.Order;
import com.jalladex.custom.net.entity.WxPayOrder;
import com.jalladex.custom.ui.BaseActivity;
import com.jalladex.custom.ui.DialogFactory;
import com.jalladex.custom.ui.widget.PayTypeView;

import app.util.ActivityNavigator;
import app.util.CommonUtil;
import util.JsonUtils;
import app.util.LoadingHelper;
import app.util.ToastUtils;

import base.Logger;

import analytics.EventTracker;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import com.tencent.mm.opensdk.modelpay.PayReq;

/**
 * 新版支付确认页面
 */
public class OrderPaymentActivityNew extends BaseActivity implements View.OnClickListener
{
    /**
     * Text of the purchase confirm dialog; built from the movie, date, time and seats for type "1"
     * and set to an empty string for types "2" and "3".
     */
    public String       confirmMessage;
    public Order        order;        // 主订单
    private WxPayOrder  wxPayOrder;  // 服务器返回微信支付参数
    private AlipayOrder alipayOrder; // 服务器返回阿里支付参数
    /**
     * Read from the manifest meta-data key "wx_appid" in initView and used both to create the
     * WeChat API and as the appId of every PayReq; stays empty if the package lookup fails.
     */
    public String       wxAppId = "";

    private LockSeatInfo lockSeatInfo   ;

    /**
     * Stays null until cinemaCallback succeeds, so onClick ignores pay taps until the channel list
     * has loaded.
     */
    private PayTypeView     payTypeView ; // 支付类型选择view
    private IWXAPI          payApi      ; // 微信支付api
    protected LoadingHelper payHelper   ; // 第三方支付处理

    private LinearLayout    tipLayout   ; // 支付提示语 layout
    private TextView        tipView     ; // 支付提示语
    public TextView       priceView   ;
    private TextView        numView     ;
    private TextView        countdownView;
    private FrameLayout payTypeContainer;
    private TextView        payButton;

    /**
     * Cleared by updateCountdown when time runs out and by onDestroy; the ticking thread checks it
     * before each sleep, so clearing it ends the loop after at most one more tick.
     */
    private boolean         counting       ; // 是否显示支付时间标志
    private long            lastTickMillis ; // 最后一次更新时的机器时间
    /**
     * Set in initData as now plus the lock TTL in milliseconds, so the countdown follows the
     * device clock instead of the server clock.
     */
    private long            deadlineMillis ; // 倒计时终点（机器时间）
    private long            serverTime;      // 服务器时间
    private long            createTime;      // 获取订单创建时间
    private String orderType;                // 订单类型
    private String orderStatus;              // 获取订单状态

    /**
     * Handler 倒计时更新
     */
    @SuppressLint("HandlerLeak")
    private Handler timerHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                // Sent once a second by the thread from startCountdown.
                case 1:// 计时
                    updateCountdown();
                    break;
                case 2:
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    };

    @Override
    protected int getLayoutId()
    {
        return R.layout.activity_order_payment_new;
    }

    @Override
    protected void initView()
    {
        // The countdown text is shown in the navigation bar's right slot.
        countdownView = (TextView) findViewById(R.id.nav_right);
        tipLayout = (LinearLayout) findViewById(R.id.layout_order_payment_tip);
        tipView = (TextView) findViewById(R.id.text_order_payment_tip);
        priceView = (TextView) findViewById(R.id.order_payment_price);
        numView = (TextView) findViewById(R.id.order_payment_num);
        payButton = (TextView) findViewById(R.id.tv_pay);
        payTypeContainer = (FrameLayout) findViewById(R.id.order_payment_online_paytype);
        payButton.setOnClickListener(this);
        // Reads wxAppId before initData uses it to create and register the WeChat API.
        try {
            ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(),PackageManager.GET_META_DATA);
            wxAppId = appInfo.metaData.getString("wx_appid");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void initData()
    {
        // The order, its type and the lock info all come from intent extras set by the launching
        // screen; lockSeatInfo is read for types "1" and "3" to get the TTL.
        order = (Order) getIntent().getSerializableExtra("ORDER");
        orderType = getIntent().getStringExtra("TYPE");
        lockSeatInfo = (LockSeatInfo) getIntent().getSerializableExtra("LOCKSEATINFO");

        // Registering with wxAppId lets sendWxPayRequest and isWeixinNotInstalled use payApi
        // later.
        payApi = WXAPIFactory.createWXAPI(this, wxAppId, false);
        payApi.registerApp(wxAppId);
        payHelper = new LoadingHelper(this, order, "", null);
        // Starting point of the countdown; updateCountdown moves it forward on each tick and uses
        // it to spot a clock that has gone backwards.
        lastTickMillis = System.currentTimeMillis();// 获取机器时间
        // Type "1" is the ticket purchase handled by buyTicket; it tags the order, builds the
        // movie confirm text and starts the seat-lock countdown.
        if (CommonUtil.isNotEmpty(orderType) && orderType.equals("1")) {
            if (order != null) {
                order.pay_order_type = "1";
                confirmMessage = "您确定购买"
                                + order.start_date + " "
                                + order.start_time + "的《"
                                + order.movie_name + "》 "
                                + order.seat_info + "么?";
                Logger.e(className, "mOrderActivity = " + order);
                serverTime = CommonUtil.parseLong(order.server_time);
                createTime = CommonUtil.parseLong(order.order_create_time);

                final long usedTime = serverTime - createTime;
                long usedSeconds = usedTime + order.usedSeconds;
                // lock_ttl is seconds; for example a TTL of "900" gives 900000 ms, so
                // deadlineMillis ends up 15 minutes after lastTickMillis.
                long leftMills = CommonUtil.parseLong(lockSeatInfo.lock_ttl) * 1000L; // 锁座剩余时间
                deadlineMillis = leftMills + lastTickMillis;
                Logger.e(className, "usedSeconds = " + order.usedSeconds);
                // startCountdown sets counting before updateCountdown runs, otherwise the
                // immediate update would return early and the view would stay blank until the
                // first tick.
                startCountdown();
                updateCountdown();
                priceView.setText("" + order.total_price);
                numView.setText("" + order.order_num);
                payButton.setText("" + order.total_price);
            } else {
                priceView.setText("");
                numView.setText("");
                payButton.setText("");
            }
        } else if (CommonUtil.isNotEmpty(orderType) && orderType.equals("2")) {
            if (order != null) {
                confirmMessage = "";
                order.pay_order_type = "2";
                tipLayout.setVisibility(View.GONE);
                priceView.setText("" + order.total_price);
                numView.setText("" + order.order_num);
                payButton.setText("" + order.total_price);
            } else {
                priceView.setText("");
                numView.setText("");
                payButton.setText("");
            }
        } else if (CommonUtil.isNotEmpty(orderType) && orderType.equals("3")) {
            if (order != null) {
                long leftMills = CommonUtil.parseLong(lockSeatInfo.lock_ttl) * 1000L; // 锁座剩余时间
                deadlineMillis = leftMills + lastTickMillis;
                Logger.e(className, "usedSeconds = " + order.usedSeconds);
                startCountdown();
                updateCountdown();
                confirmMessage = "";
                order.pay_order_type = "3";
                priceView.setText("" + order.total_price);
                numView.setText("" + order.order_num);
                payButton.setText("" + order.total_price);
            } else {
                priceView.setText("");
                numView.setText("");
                payButton.setText("");
            }
        }
        // The waiting indicator covers the pay-list request and is dismissed in cinemaCallback.
        showDefaultWaiting();

        // The cached current cinema is the default; for each of the three known order types the
        // order's own cinema is used instead.
        String cinemaId = AppContext.getInstance().cache.getCinema().id;
        if(CommonUtil.isNotEmpty(orderType) && orderType.equals("1")){
            cinemaId = order.cinema_id;
        }else if(CommonUtil.isNotEmpty(orderType) && orderType.equals("2")){
            cinemaId = order.cinema_id;
        }else if(CommonUtil.isNotEmpty(orderType) && orderType.equals("3")){
            cinemaId = order.cinema_id;
        }
        // The response arrives in cinemaCallback, which builds the payment channel selector.
        ApiClient.getPayList(cinemaId, cinemaCallback);
    }

    @Override
    protected void initListener()
    {
        // The home and back buttons both go through onBackPressed, so every exit asks for
        // confirmation first.
        navBar.setHomeAsUp(this);
        navBar.setTitle(getString(R.string.order_payment_title));
        navBar.setHomeBackListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void onPostInit() // 换肤换色
    {
        countdownView.setTextColor(ColorHelper.getColor(11));
        tipView.setTextColor(ColorHelper.getColor(11));
        tipLayout.setBackgroundColor(ColorHelper.getColor(22));
        numView.setTextColor(ColorHelper.getColor(14));
        priceView.setTextColor(ColorHelper.getColor(11));
        ColorHelper.applyPrimaryText(payButton);
    }

    @Override
    public void onBroadcast(String action, int event, Bundle args)
    {
        // PAY_TIME_OUT_ACTIVITY is the event this screen itself dispatches after a timeout or a
        // successful ticket or settlement payment; any screen handling it like this one closes.
        if (action.equals("PAY_TIME_OUT_ACTIVITY")) {
            finish();
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Stops the ticking thread's loop and drops queued tick messages so updateCountdown is not
        // called after the activity is gone.
        counting = false;
        timerHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onClick(View v)
    {
        if (v.getId() == R.id.tv_pay) {
            // Does nothing until a channel is selected; WeChat is refused with a toast when the
            // WeChat app is missing, since the SDK request could not be handled.
            if(payTypeView != null && CommonUtil.isNotEmpty(payTypeView.getPayType())) {
                if (payTypeView.getPayType().equals("weixinApp") && isWeixinNotInstalled()) { // 未安装微信的时候
                    ToastUtils.showToastRes(R.string.weixin_not_install);
                } else {
                    showPayConfirmDialog();
                    EventTracker.track(this, EventTracker.PAY_CONFIRM);
                }
            }
        }
    }

    /**
     * 判断手机是否未安装微信
     */
    public boolean isWeixinNotInstalled()
    {
        return !payApi.isWXAppInstalled();
    }

    /**
     * 微信支付
     */
    public void sendWxPayRequest(PayReq request)
    {
        // Overwrites the appId with wxAppId so the request always matches the app id payApi was
        // registered with.
        request.appId = wxAppId;
        payApi.sendReq(request);
    }

    /**
     * 支付提示确认框
     */
    private void showPayConfirmDialog(){
        // Only one dialog is kept in the shared dialog field, so any open one is closed before
        // another is shown; the same pattern is used by the other dialog methods.
        if (dialog != null && dialog.isShowing()){
            dialog.dismiss();
        }
        dialog =
            DialogFactory.showConfirmDialog(this, 0, getString(R.string.warm_tip),
                    confirmMessage, getString(R.string.order_payment_confirm),
                    getString(R.string.order_payment_i_want), 0, new DialogFactory.ConfirmCallback()
                    {

                        @Override
                        public void onPositive(int which)
                        {
                            // Reads the channel again when confirmed, so a change made while the
                            // dialog was open is honoured.
                            String payType = payTypeView.getPayType();
                            if (payType != null) {
                                showDefaultWaiting();
                                Log.e("payType===", payType + " " + order.total_price + "  type = " + orderType);
                                // Type "2" calls settlement, type "3" the card-level purchase, and
                                // every other type, including "1", the ticket purchase; all share
                                // payResultCallback, which tells them apart by URL.
                                if(CommonUtil.isNotEmpty(orderType) && orderType.equals("2")){
                                    ApiClient.paySettlement(order.order_num, payType, order.total_price,
                                            payResultCallback);
                                }else if(CommonUtil.isNotEmpty(orderType) && orderType.equals("3")){
                                    ApiClient.buyCardLevelOrder(order.order_num, payType, order.total_price,
                                            payResultCallback);
                                }else {
                                    ApiClient.buyTicket(order.order_num, payType, order.total_price,
                                            payResultCallback);
                                }
                            }
                        }

                        @Override
                        public void onNegative(int which)
                        {
                        }

                        @Override
                        public void onNeutral(int which)
                        {
                        }

                    });
    }

    /**
     * back键拦截
     */
    @Override
    public void onBackPressed()
    {
        // Back never closes the screen directly; only the positive button of the cancel warning
        // reaches goBack.
        showCancelWarning();
    }

    /**
     * 返回到上一层
     */
    public void goBack()
    {
        // Broadcasts PAY_BACK so listeners learn the user left payment; a type "2" order also
        // cancels outstanding HTTP requests through AppContext.
        dispatchAction("PAY_BACK", 0, null);
        if(CommonUtil.isNotEmpty(orderType) && orderType.equals("2")){
            AppContext.getInstance().cancelHttp();
        }
        dispatchAction("PAY_BACK", 0, null);
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        finish();
    }


    /**
     * 取消支付提示对话框
     */
    private void showCancelWarning()
    {
        // A dialog is not shown on a finishing activity.
        if (isFinishing()){
            return;
        }
        if (dialog != null && dialog.isShowing()){
            dialog.dismiss();
        }
        // The default warning is used for ticket orders; types "2" and "3" get their own cart and
        // card texts.
        String message = getString(R.string.order_pay_cancel_warning);
        if(CommonUtil.isNotEmpty(orderType) && orderType.equals("2")){
            message = "确认返回？返回后可从购物车中再次购买";
        }else if(CommonUtil.isNotEmpty(orderType) && orderType.equals("3")){
            message = "是否放弃办理电子卡？";
        }
        dialog = DialogFactory.showConfirmDialog(this, 0, getString(R.string.warm_tip), message,
                0, new DialogFactory.ConfirmCallback() {

                    @Override
                    public void onPositive(int which) {
                        goBack();
                    }

                    @Override
                    public void onNeutral(int which) {
                    }

                    @Override
                    public void onNegative(int which) {
                    }
                });
    }

    /**
     * 支付超时提示对话框
     */
    protected void showPayTimeoutDialog()
    {
        // Reached from updateCountdown when the deadline passes; returning early avoids showing a
        // dialog on a finishing activity.
        if (isFinishing()){
            return;
        }
        if (dialog != null && dialog.isShowing()){
            dialog.dismiss();
        }
        String message = getString(R.string.order_confirm_over_time);
        // Type "3" uses a different timeout message and, on confirm, closes only this screen;
        // other types also broadcast PAY_TIME_OUT_ACTIVITY so listening screens close.
        if (CommonUtil.isNotEmpty(orderType) && orderType.equals("3")) {
            message = getString(R.string.shop_order_confirm_over_time);
        }
        dialog = DialogFactory.showConfirmDialog(this, 0, getString(R.string.warm_tip), message,
                getString(R.string.common_i_know), 0,
                new DialogFactory.ConfirmCallback()
                {

                    @Override
                    public void onPositive(int which)
                    {
                        if (CommonUtil.isNotEmpty(orderType) && orderType.equals("3")) {
                            finish();
                        } else {
                            dispatchAction("PAY_TIME_OUT_ACTIVITY", 0, null);
                            finish();
                        }
                    }

                    @Override
                    public void onNegative(int which)
                    {
                    }

                    @Override
                    public void onNeutral(int which)
                    {
                    }

                });
    }

    private void startCountdown()
    {
        counting = true;
        // The thread only sleeps and posts; all countdown arithmetic and view updates run in
        // updateCountdown on the main thread.
        Thread checkTextThread = new Thread(new Runnable()
        {

            @Override
            public void run()
            {
                // The loop keeps going while counting is true; an interrupt is printed and the
                // loop simply continues.
                while (counting) {
                    try {
                        Thread.sleep(1000L);
                        Message msg = new Message();
                        msg.what = 1;
                        timerHandler.sendMessage(msg);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                }

            }
        });
        checkTextThread.start();
    }

    private void updateCountdown()
    {
        long currentTime = System.currentTimeMillis();
        // Skips the tick when the device clock has gone backwards since the last tick or when the
        // countdown has already stopped, which also keeps the timeout dialog from appearing twice.
        if (currentTime < lastTickMillis || !counting) {
            return;
        }
        lastTickMillis = currentTime;
        // passedSeconds holds the milliseconds left until deadlineMillis; the next line turns it
        // into whole seconds, so 125400 ms becomes 125.
        long passedSeconds = deadlineMillis - lastTickMillis;
        int leftSeconds = (int) passedSeconds / 1000;
        // At zero or below the display is clamped to 00:00, ticking stops and the timeout dialog
        // appears once.
        if (leftSeconds <= 0) {// 倒计时结束
            leftSeconds = 0;
            counting = false;
            showPayTimeoutDialog();
        }
        // Splits into minutes and seconds with zero padding; for example 125 seconds gives 2 and
        // 5, shown as "[02:05]".
        int leftMinutes = leftSeconds / 60;
        leftSeconds %= 60;
        String leftMinutesStr = leftMinutes < 10 ? ("0" + leftMinutes) : leftMinutes + "";
        String leftSecondsStr = leftSeconds < 10 ? (":0" + leftSeconds) : (":" + leftSeconds);
        String leftCountdown = leftMinutesStr + leftSecondsStr;
        countdownView.setText("[" + leftCountdown + "]");
    }

    private void handleResultError(HttpResponse result)
    {
        // handleCartCancel gets the first chance with the order's shop_type and stops further
        // handling when it returns true.
        if (null != order && handleCartCancel(result, order.shop_type)) {
            return;
        }
        // Code 700 goes to the activity qualification warning; 205 means the login expired, and
        // any other code shows the server message as a toast.
        if (result.code == 700) {
            showActivityError(result.message);
        } else if (result != null && result.code == 205) {// authorization error
            // 登录过期, 提示需要重新登录
            if (!TextUtils.isEmpty(AppContext.getInstance().appInfo.getSessionId())) {
                DialogFactory.showConfirmDialog(this, 0,
                        getString(R.string.warm_tip),
                        getString(R.string.login_expire_tip),
                        getString(R.string.common_ok),
                        0,
                        new DialogFactory.ConfirmCallback()
                        {
                            @Override
                            public void onPositive(int which) {
                                ActivityNavigator.openLoginWithType(OrderPaymentActivityNew.this, false, "");
                                AppContext.getInstance().getEventDispatcher().dispatch(
                                        "USER_LOG_OUT", 0, null);
                                AppContext.getInstance().getEventDispatcher().dispatch("", 0, null);
                                AppContext.getInstance().clearUserData();
                            }

                            @Override
                            public void onNegative(int which) {
                            }

                            @Override
                            public void onNeutral(int which) {
                            }
                        }).setCancelable(false);
            }
        } else {
            if (result != null && !TextUtils.isEmpty(result.message)) {
                Log.e("result.msg====", "" + result.message);
                ToastUtils.showToast(result.message);
            }
        }
    }



    /**
     * The response data holds one entry per channel keyed by channel name; only the entry for the
     * channel picked in payTypeView is used, and if it is empty, or "[]" for the two Alipay
     * channels, nothing further happens.
     */
    private void handlePayResult(HttpResponse result){
        String unionPay = JsonUtils.getString(result.data, "unionPay");
        String alipay = JsonUtils.getString(result.data, "alipay");
        String alipayApp = JsonUtils.getString(result.data, "alipayApp");
        String weixinApp = JsonUtils.getString(result.data, "weixinApp");
        if (payTypeView.getPayType().equals("alipay") && CommonUtil.isNotEmpty(alipay) && !alipay.equals("[]")) {// 阿里手机支付
            // Web Alipay parameters are parsed into AlipayOrder and converted to an order string
            // for payHelper, whereas alipayApp and unionPay pass the raw string unchanged.
            alipayOrder = JsonUtils.fromJson(alipay, AlipayOrder.class);
            payHelper.startPay("", order.order_num, "alipay",
                    LoadingHelper.toOrderString(alipayOrder),
                    order.total_money);
        } else if (payTypeView.getPayType().equals("alipayApp") && CommonUtil.isNotEmpty(alipayApp) && !alipayApp.equals("[]")) {// 阿里手机支付
            Log.e("alipayApp", alipay + "----" + "alipayApp = " + alipayApp);
            payHelper.startPay("", order.order_num, "alipayApp",
                    alipayApp,
                    order.total_money);
        } else if (payTypeView.getPayType().equals("unionPay") && CommonUtil.isNotEmpty(unionPay)) {// 银联手机支付
            payHelper.startPay("", order.order_num, "unionPay",
                    unionPay,
                    order.total_money);
        } else if (payTypeView.getPayType().equals("weixinApp") && CommonUtil.isNotEmpty(weixinApp)) { // 微信手机支付
            // WeChat parameters are parsed into WxPayOrder and copied field by field into a PayReq
            // that goes straight to the WeChat SDK rather than through payHelper.
            wxPayOrder = JsonUtils.fromJson(weixinApp, WxPayOrder.class);
            Log.e("mWxPayOrder", wxPayOrder.appid + "----" + wxPayOrder.pack + "----" + wxPayOrder.timestamp);
            Log.e("mWxPayOrder", wxPayOrder + "----");
            PayReq request = new PayReq();
            request.appId = wxAppId;
            request.partnerId = wxPayOrder.partnerid;
            request.prepayId = wxPayOrder.prepayid;
            request.packageValue = wxPayOrder.pack;
            request.nonceStr = wxPayOrder.noncestr;
            request.timeStamp = wxPayOrder.timestamp;
            request.sign = wxPayOrder.sign;
            request.extData = "app data";
            sendWxPayRequest(request);
        }
    }

    /**
     * One callback serves all three purchase APIs; the request URL picks the branch, and
     * order_status "1" means paid at once, "2" means a server warning, and anything else means a
     * third-party payment must be started.
     */
    private HttpClient.HttpCallback payResultCallback = new HttpClient.HttpCallback()
    {

        @Override
        public void onResponse(String url, final HttpResponse result)
        {
            // The waiting indicator from the confirm dialog is dismissed before any branch,
            // including errors.
            dismissLoading();
            if (url.equals("http://api.cinema-app.example/ticket/ng-buy")) {
                if (result.isSuccess()) {
                    orderStatus = JsonUtils.getString(result.data, "order_status");
                    Log.e("result.data====", "" + result.data);
                    // Copies the totals into the money and fee fields before the order is passed
                    // on to the success or details screen.
                    order.order_money = order.total_money;
                    order.order_fee = order.total_fee;
                    if (CommonUtil.isNotEmpty(orderStatus) && orderStatus.equals("1")) {
                        // A ticket paid at once opens the pay success screen and broadcasts
                        // PAY_TIME_OUT_ACTIVITY so listening payment screens close.
                        ActivityNavigator.openOrderPaySuccess(OrderPaymentActivityNew.this, order, "");
                        AppContext.getInstance().getEventDispatcher().dispatch("PAY_TIME_OUT_ACTIVITY", 0, null);
                    } else if (CommonUtil.isNotEmpty(orderStatus) && orderStatus.equals("2")) {
                        String warning = JsonUtils.getString(result.data, "warning");
                        showWarning(warning);
                    } else {
                        handlePayResult(result);
                    }
                } else {
                    handleResultError(result);
                }
            } else if (url.equals("http://api.cinema-app.example/settlement/pay")) {
                if (result.isSuccess()) {
                    Log.e("result.data====", "" + result.data);
                    orderStatus = JsonUtils.getString(result.data, "order_status");
                    order.order_money = order.total_money;
                    order.order_fee = order.total_fee;
                    if (CommonUtil.isNotEmpty(orderStatus) && orderStatus.equals("1")) {
                        // A settlement paid at once opens the shop order details screen instead of
                        // the ticket success screen.
                        ActivityNavigator.openShopOrderDetails(OrderPaymentActivityNew.this, order, 2);
                        AppContext.getInstance().getEventDispatcher().dispatch("PAY_TIME_OUT_ACTIVITY", 0, null);
                    } else if (CommonUtil.isNotEmpty(orderStatus) && orderStatus.equals("2")) {
                        String warning = JsonUtils.getString(result.data, "warning");
                        showWarning(warning);
                    } else {
                        handlePayResult(result);
                    }
                } else {
                    handleResultError(result);
                }
            } else if (url.equals("http://api.cinema-app.example/cinema-card-level/buy-order")) {
                if (result.isSuccess()) {
                    Log.e("result.data====", "" + result.data);
                    orderStatus = JsonUtils.getString(result.data, "order_status");
                    order.order_money = order.total_money;
                    order.order_fee = order.total_fee;
                    // A card-level order paid at once just closes this screen without opening
                    // another.
                    if (CommonUtil.isNotEmpty(orderStatus) && orderStatus.equals("1")) {
                        finish();
                    } else if (CommonUtil.isNotEmpty(orderStatus) && orderStatus.equals("2")) {
                        String warning = JsonUtils.getString(result.data, "warning");
                        showWarning(warning);
                    } else {
                        handlePayResult(result);
                    }
                } else {
                    handleResultError(result);
                }
            }
        }
    };

    /**
     * 活动资格异常提示
     */
    public void showActivityError(String msg)
    {
        if (dialog != null && dialog.isShowing()){
            dialog.dismiss();
        }
        // An empty message is replaced by a default qualification error text before showWarning.
        if(CommonUtil.isEmpty(msg)){
            msg = "活动资格出问题啦！";
        }
        showWarning(msg);
    }

    /**
     * 显示提示对话框
     */
    public void showWarning(String message) {
        showMessageDialog(message, null);
    }

    /**
     * Shows a single-button notice; an empty message falls back to the buy failure string and an
     * empty button text to the OK string, and the button only closes the dialog.
     */
    public void showMessageDialog(String message, String buttonText){
        if (isFinishing()){ return; }
        if (dialog != null && dialog.isShowing()){ dialog.dismiss(); }
        if(CommonUtil.isEmpty(message)){
            message = getString(R.string.order_ticket_buy_failure);
        }
        if(CommonUtil.isEmpty(buttonText)){
            buttonText = getString(R.string.common_ok);
        }
        dialog = DialogFactory.showConfirmDialog(this, 0, getString(R.string.warm_tip), message,buttonText,
                0, new DialogFactory.ConfirmCallback() {
                    @Override
                    public void onPositive(int which) {

                    }

                    @Override
                    public void onNeutral(int which) {
                    }

                    @Override
                    public void onNegative(int which) {
                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        super.onActivityResult(requestCode, resultCode, intent);
        // Forwards activity results to payHelper, which started the Alipay or UnionPay flow and
        // needs their results.
        payHelper.onActivityResult(requestCode, resultCode, intent);
    }

    private HttpClient.HttpCallback cinemaCallback = new HttpClient.HttpCallback()
    {

        @Override
        public void onResponse(String url, final HttpResponse result)
        {
            dismissLoading();
            // On success the channel list is cached in AppContext and a PayTypeView is built and
            // added to its container; until then pay taps have no effect.
            if (result.isSuccess()) {
                Log.e("result.data====", "" + result);
                AppContext.getInstance().cache.setPayType(result.data);
                payTypeView = new PayTypeView(OrderPaymentActivityNew.this, wxAppId);
                payTypeContainer.addView(payTypeView);
            } else {
                handleResultError(result);
            }
        }
    };
}
