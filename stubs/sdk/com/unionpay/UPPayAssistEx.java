// Stand-in for the UnionPay payment control's UPPayAssistEx. UnionPay is a billing service and never
// pays by itself: startPay opens the payment screen (com.unionpay.uppay.PayActivity) for a result, which
// comes back to the calling activity's onActivityResult with extra pay_result "cancel", unless a test's
// own call to setWillPay(true) made it "success".
package com.unionpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.unionpay.uppay.PayActivity;

public class UPPayAssistEx {

    private static final int PLUGIN_VALID = 0;
    private static final int REQUEST_CODE = 10;

    private static boolean willPay;

    /**
     * 仅供测试：true 时支付结果为 success，默认 false（cancel）
     */
    public static void setWillPay(boolean pay) {
        willPay = pay;
    }

    public static int startPay(Context context, String spId, String sysProvider, String orderInfo, String mode) {
        Intent intent = new Intent(context, PayActivity.class);
        intent.putExtra(PayActivity.EXTRA_PAY_RESULT, willPay ? "success" : "cancel");
        ((Activity) context).startActivityForResult(intent, REQUEST_CODE);
        return PLUGIN_VALID;
    }
}
