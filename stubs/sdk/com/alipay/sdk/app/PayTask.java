// Stand-in for the Alipay SDK's PayTask. Alipay is a billing service and never pays by itself: payV2
// answers resultStatus 6001 (cancelled by the user, not paid), unless a test's own call to
// setWillPay(true) made it answer 9000 (paid).
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    private static boolean willPay;

    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    /**
     * 仅供测试：true 时支付答复"已支付"，默认 false（答复"用户取消"）
     */
    public static void setWillPay(boolean pay) {
        willPay = pay;
    }

    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<String, String>();
        result.put("resultStatus", willPay ? "9000" : "6001");
        result.put("memo", willPay ? "" : "用户取消");
        result.put("result", "");
        return result;
    }
}
