/*
 * Recharges a member card: the card arrives in the Intent extra "CARD", and two requests fetch its
 * recharge tiers and the cinema's pay methods. All requests share requestCallback, which tells the
 * replies apart by URL. A confirm tap sends the chosen amount and pay type; the reply either marks
 * the order paid and opens the success page, or startPay hands payment to LoadingHelper or the
 * WeChat SDK. The card object carries rechargeMoney and rechargeOrderId between these steps, and
 * adapter and payTypeView stay null until their responses arrive.
 */
package com.jalladex.custom.ui.activity.card;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import net.ApiClient;
import net.HttpClient;
import net.HttpResponse;

import app.adapter.RechargeAdapter;

import com.google.gson.reflect.TypeToken;
import com.jalladex.custom.R;
import com.jalladex.custom.application.AppContext;
import com.jalladex.custom.color.ColorHelper;
import com.jalladex.custom.entity.Recharge;
import com.jalladex.custom.net.entity.AlipayOrder;
import com.jalladex.custom.net.entity.MemberCard;
import com.jalladex.custom.net.entity.WxPayOrder;
import com.jalladex.custom.ui.BaseActivity;
import com.jalladex.custom.ui.DialogFactory;
import com.jalladex.custom.ui.widget.MyGridView;
import com.jalladex.custom.ui.widget.PayTypeView;

import app.util.ActivityNavigator;
import app.util.CommonUtil;
import app.util.LoadingHelper;
import app.util.ToastUtils;
import util.JsonUtils;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import com.tencent.mm.opensdk.modelpay.PayReq;

import java.util.List;

/**
 * 会员卡充值：选择充值金额和支付方式，支付完成后进入充值结果页
 */
public class CardRechargeActivity extends BaseActivity implements View.OnClickListener {

    private TextView cardNumText;
    private TextView balanceText;
    private MyGridView valueGrid;
    private TextView ruleText;
    private FrameLayout payTypeContainer;
    private TextView confirmButton;

    private MemberCard card;
    private RechargeAdapter adapter;
    private PayTypeView payTypeView;
    private IWXAPI payApi;
    private String wxAppId;
    private LoadingHelper payHelper;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) { // 任意金额
                showCustomValueDialog();
            } else if (msg.what == 1) {
                showRule();
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_card_recharge;
    }

    @Override
    protected void initView() {
        cardNumText = (TextView) findViewById(R.id.card_recharge_number);
        balanceText = (TextView) findViewById(R.id.card_recharge_balance);
        valueGrid = (MyGridView) findViewById(R.id.card_recharge_values);
        ruleText = (TextView) findViewById(R.id.card_recharge_rule);
        payTypeContainer = (FrameLayout) findViewById(R.id.card_recharge_paytype);
        confirmButton = (TextView) findViewById(R.id.card_recharge_confirm);
        confirmButton.setOnClickListener(this);
        try {
            // The WeChat app id comes from the manifest meta-data "wx_appid"; if the package
            // lookup fails it stays null.
            ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            wxAppId = appInfo.metaData.getString("wx_appid");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPostInit() {
        super.onPostInit();
        cardNumText.setTextColor(ColorHelper.getAccentColor());
        balanceText.setTextColor(ColorHelper.getColor(11));
        ruleText.setTextColor(ColorHelper.getColor(14));
        ColorHelper.applyPrimaryText(confirmButton);
    }

    @Override
    protected void initData() {
        // The card extra must be present, as its fields are read at once.
        card = (MemberCard) getIntent().getSerializableExtra("CARD");
        cardNumText.setText(card.card_num);
        balanceText.setText("余额：¥" + CommonUtil.trimTrailingZeros(card.balance));

        // Registered with the same app id that is later placed in each PayReq.
        payApi = WXAPIFactory.createWXAPI(this, wxAppId, false);
        payApi.registerApp(wxAppId);
        // LoadingHelper is given this Runnable to open the success page; one helper is built here
        // and shared by the pay branches in startPay.
        payHelper = new LoadingHelper(this, null, "", new Runnable() {
            @Override
            public void run() {
                ActivityNavigator.openCardRechargeSuccess(CardRechargeActivity.this, card);
            }
        });

        // One wait indicator covers both requests; each response calls dismissLoading, so the
        // first reply closes it.
        showDefaultWaiting();
        ApiClient.getCardInfo(card.id, requestCallback);
        ApiClient.getPayList(card.cinema_id, requestCallback);
    }

    @Override
    protected void initListener() {
        navBar.setHomeAsUp(this);
        navBar.setTitle("会员卡充值");
    }

    private void showRule() {
        // A negative index, as when nothing is selected, leaves the rule text unchanged.
        int index = adapter.selectedIndex;
        if (index >= 0 && index < adapter.rechargeList.size()) {
            ruleText.setText(adapter.rechargeList.get(index).rule_desc);
        }
    }

    private void showCustomValueDialog() {
        DialogFactory.createInputDialog(this, 0, "充值金额", "请输入充值金额", "", "",
                new DialogFactory.InputCallback() {
                    @Override
                    public void onConfirm(int requestCode, String content) {
                        // Only amounts above zero are taken; the rule text is cleared because a
                        // typed amount has no tier rule.
                        if (CommonUtil.toFloat(content) > 0) {
                            adapter.selectCustomValue(CommonUtil.trimTrailingZeros(content));
                            ruleText.setText("");
                        }
                    }

                    @Override
                    public void onCancel(int requestCode) {
                    }
                }, 6, InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.card_recharge_confirm) {
            // Both stay null until card info and the pay list have loaded, so earlier taps do
            // nothing.
            if (adapter == null || payTypeView == null) {
                return;
            }
            final String price = adapter.selectedPrice;
            if (CommonUtil.toFloat(price) <= 0) {
                ToastUtils.showToast("请选择充值金额");
                return;
            }
            String payType = payTypeView.getPayType();
            // An empty pay type returns without a message.
            if (CommonUtil.isEmpty(payType)) {
                return;
            }
            // WeChat pay needs the app on the device, so this is checked before any request is
            // sent.
            if (payType.equals("weixinApp") && !payApi.isWXAppInstalled()) {
                ToastUtils.showToastRes(R.string.weixin_not_install);
                return;
            }
            // Stored before the request so startPay can later read the amount from the card.
            card.rechargeMoney = CommonUtil.toFloat(price);
            showDefaultWaiting();
            ApiClient.rechargeCard(card.card_num, price, payType, requestCallback);
        }
    }

    private void startPay(HttpResponse result) {
        String payType = payTypeView.getPayType();
        // The amount goes out as String.valueOf of the float, so 50 becomes "50.0".
        String price = String.valueOf(card.rechargeMoney);
        String unionPay = JsonUtils.getJsonString(result.data, "unionPay");
        String alipay = JsonUtils.getJsonString(result.data, "alipay");
        String alipayApp = JsonUtils.getJsonString(result.data, "alipayApp");
        String weixinApp = JsonUtils.getJsonString(result.data, "weixinApp");
        // The Alipay branches also reject "[]", the text of an empty array in that field; if no
        // branch matches, the method returns with no message.
        if (payType.equals("alipay") && CommonUtil.isNotEmpty(alipay) && !alipay.equals("[]")) {
            AlipayOrder alipayOrder = JsonUtils.fromJson(alipay, AlipayOrder.class);
            // Web Alipay gets an order string built from the parsed fields, while the app variant
            // and unionPay pass the server's string as is.
            payHelper.startPay("", card.rechargeOrderId, "alipay", LoadingHelper.toOrderString(alipayOrder), price);
        } else if (payType.equals("alipayApp") && CommonUtil.isNotEmpty(alipayApp) && !alipayApp.equals("[]")) {
            payHelper.startPay("", card.rechargeOrderId, "alipayApp", alipayApp, price);
        } else if (payType.equals("unionPay") && CommonUtil.isNotEmpty(unionPay)) {
            payHelper.startPay("", card.rechargeOrderId, "unionPay", unionPay, price);
        } else if (payType.equals("weixinApp") && CommonUtil.isNotEmpty(weixinApp)) {
            WxPayOrder wxPayOrder = JsonUtils.fromJson(weixinApp, WxPayOrder.class);
            PayReq request = new PayReq();
            // Each PayReq field is copied from the server's WeChat order, with the app id taken
            // from the manifest.
            request.appId = wxAppId;
            request.partnerId = wxPayOrder.partnerid;
            request.prepayId = wxPayOrder.prepayid;
            request.packageValue = wxPayOrder.pack;
            request.nonceStr = wxPayOrder.noncestr;
            request.timeStamp = wxPayOrder.timestamp;
            request.sign = wxPayOrder.sign;
            request.extData = "app data";
            payApi.sendReq(request);
        }
    }

    private HttpClient.HttpCallback requestCallback = new HttpClient.HttpCallback() {
        @Override
        public void onResponse(String url, HttpResponse result) {
            dismissLoading();
            // A failure from any of the three requests shows a toast and stops here.
            if (!result.isSuccess()) {
                handleResponse(MODE_TOAST, url, result);
                return;
            }
            if (url.equals("http://api.cinema-app.example/card/get-card-info")) {
                // TypeToken keeps the List<Recharge> element type for Gson.
                List<Recharge> values = JsonUtils.fromJsonType(JsonUtils.getJsonString(result.data, "recharge_list"),
                        new TypeToken<List<Recharge>>() {
                        }.getType());
                adapter = new RechargeAdapter(values, false, handler);
                valueGrid.setAdapter(adapter);
                // Shows the rule for the adapter's initial selection.
                showRule();
            } else if (url.equals("http://api.cinema-app.example/app/paylist")) {
                // The raw pay list is cached before PayTypeView is built; the view gets only the
                // context and app id.
                AppContext.getInstance().cache.setPayType(result.data);
                payTypeView = new PayTypeView(CardRechargeActivity.this, wxAppId);
                // Clearing the container keeps a repeated response from stacking views.
                payTypeContainer.removeAllViews();
                payTypeContainer.addView(payTypeView);
            } else if (url.equals("http://api.cinema-app.example/deposit/card")) {
                // The order id is saved first because both the success page and the payment
                // branches use the card.
                card.rechargeOrderId = JsonUtils.getJsonString(result.data, "order_id");
                // Status "1" opens the success page directly; any other status starts payment.
                if ("1".equals(JsonUtils.getJsonString(result.data, "order_status"))) {
                    ActivityNavigator.openCardRechargeSuccess(CardRechargeActivity.this, card);
                } else {
                    startPay(result);
                }
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Payment results returning to this screen are passed on to payHelper.
        payHelper.onActivityResult(requestCode, resultCode, data);
    }
}
