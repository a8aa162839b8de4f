/*
 * Runs an Alipay or UnionPay payment for an Order and, once it counts as paid, leaves the waiting
 * screen and moves on according to onPaid or the order type. Alipay results arrive on a worker
 * thread and are posted to the main thread. UnionPay results arrive through the host Activity,
 * which must pass them to onActivityResult. WeChat results reach the latest instance through the
 * static hide. All three routes end in paid(). The static current is overwritten by each new
 * instance and by each startPay call.
 */
package app.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.alipay.sdk.app.PayTask;
import com.jalladex.custom.application.AppContext;
import com.jalladex.custom.cache.ShopCarCacheManager;
import com.jalladex.custom.net.entity.AlipayOrder;
import com.jalladex.custom.net.entity.Order;
import com.jalladex.custom.ui.BaseActivity;
import com.unionpay.UPPayAssistEx;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.Map;

import base.Logger;
import util.JsonUtils;

/**
 * 第三方支付（支付宝、银联）：调起支付，支付完成后结束等待并进入出票结果页
 */
public class LoadingHelper {

    private static final String TAG = "LoadingHelper";
    // 银联支付控件：00 正式环境
    private static final String UNION_PAY_MODE = "00";

    // 最近一次支付的页面（微信支付结果由 WXPayEntryActivity 经 hide() 转来）
    private static LoadingHelper current;

    private final Activity activity;
    private final Order order;
    private final String flag;
    private final Runnable onPaid;
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * @param flag   传给出票结果页的 FLAG
     * @param onPaid 支付完成时执行；为 null 时进入出票结果页
     */
    public LoadingHelper(Activity activity, Order order, String flag, Runnable onPaid) {
        this.activity = activity;
        this.order = order;
        this.flag = flag;
        this.onPaid = onPaid;
        // Registering here lets hide() reach this instance even before startPay is called.
        current = this;
    }

    /**
     * @param payType alipay、alipayApp：payInfo 为支付宝订单串；unionPay：payInfo 为银联交易流水号
     */
    public void startPay(String subject, String orderNum, String payType, final String payInfo, String amount) {
        Logger.e(TAG, "startPay " + payType + " order = " + orderNum + " amount = " + amount + " " + subject);
        current = this;
        if ("unionPay".equals(payType)) {
            // Opens the UnionPay control with the transaction number; its result returns to the
            // calling Activity's onActivityResult.
            UPPayAssistEx.startPay(activity, null, null, payInfo, UNION_PAY_MODE);
        } else {
            // 支付宝支付会阻塞，在子线程调用
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // payV2 blocks until the user finishes in the Alipay UI, which is why it runs
                    // off the main thread. The result map is read on the main thread.
                    final Map<String, String> result = new PayTask(activity).payV2(payInfo, true);
                    // Posting to the main-looper handler keeps the toasts and navigation on the UI
                    // thread.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            onAlipayResult(result.get("resultStatus"));
                        }
                    });
                }
            }).start();
        }
    }

    private void onAlipayResult(String resultStatus) {
        Logger.e(TAG, "alipay resultStatus = " + resultStatus);
        // 9000 and 8000 both count as paid, and 6001 shows the cancel toast. Every other status,
        // including null, shows the failure toast.
        if ("9000".equals(resultStatus) || "8000".equals(resultStatus)) { // 8000 支付结果确认中
            paid();
        } else if ("6001".equals(resultStatus)) {
            ToastUtils.show(activity, "用户取消支付");
        } else {
            ToastUtils.show(activity, "支付失败");
        }
    }

    /**
     * 银联支付结果
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // requestCode and resultCode are not checked; only the "pay_result" extra decides the
        // outcome.
        if (data == null || data.getExtras() == null) {
            return;
        }
        String result = data.getExtras().getString("pay_result");
        Logger.e(TAG, "unionpay pay_result = " + result);
        // Matching ignores case. Any other value, or a missing one, shows nothing.
        if ("success".equalsIgnoreCase(result)) {
            paid();
        } else if ("cancel".equalsIgnoreCase(result)) {
            ToastUtils.show(activity, "用户取消支付");
        } else if ("fail".equalsIgnoreCase(result)) {
            ToastUtils.show(activity, "支付失败");
        }
    }

    private void paid() {
        // The loading dialog closes before any callback or navigation runs.
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).dismissLoading();
        }
        // onPaid takes precedence, then pay_order_type "3" and "2". Everything else, including a
        // null order, opens the pay-success page with flag.
        if (onPaid != null) {
            onPaid.run();
        } else if (order != null && "3".equals(order.pay_order_type)) {
            // 电子会员卡订单：关闭支付页，回到办卡页查询开卡结果
            AppContext.getInstance().getEventDispatcher().dispatch("PAY_TIME_OUT_ACTIVITY", 0, null);
        } else if (order != null && "2".equals(order.pay_order_type)) {
            // 卖品订单：清空下单的购物车，进入订单详情
            ShopCarCacheManager.getInstance().clears(order.shop_type);
            ActivityNavigator.openShopOrderDetails(activity, order, 2);
        } else {
            ActivityNavigator.openOrderPaySuccess(activity, order, flag);
        }
    }

    /**
     * 微信支付成功：结束等待，进入出票结果页
     */
    public static void hide() {
        // Does nothing if no LoadingHelper has been created yet.
        if (current != null) {
            current.paid();
        }
    }

    /**
     * 支付宝订单串：key="value"&key="value"...
     */
    public static String toOrderString(AlipayOrder alipayOrder) {
        StringBuilder sb = new StringBuilder();
        try {
            // The order is serialized to JSON first so each field becomes a key. Example: fields a
            // = 1 and b = "x" give a="1"&b="x".
            JSONObject object = new JSONObject(JsonUtils.toJson(alipayOrder));
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                if (sb.length() > 0) {
                    sb.append('&');
                }
                // getString renders numbers and nested objects as text, and each value is wrapped
                // in double quotes.
                sb.append(key).append("=\"").append(object.getString(key)).append('"');
            }
        } catch (JSONException e) {
            // On a JSON failure the method returns the pairs built so far, possibly an empty
            // string.
            e.printStackTrace();
        }
        return sb.toString();
    }
}
