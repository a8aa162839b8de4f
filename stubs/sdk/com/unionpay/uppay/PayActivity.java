// Stand-in for the UnionPay payment control's PayActivity (the payment screen): it shows nothing and
// at once gives the caller the result UPPayAssistEx.startPay chose (extra pay_result: "cancel", or
// "success" only when a test set it), then closes.
package com.unionpay.uppay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PayActivity extends Activity {

    public static final String EXTRA_PAY_RESULT = "pay_result";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sends back whatever pay_result the starting intent carried, or null when it carried
        // none.
        Intent data = new Intent();
        data.putExtra(EXTRA_PAY_RESULT, getIntent().getStringExtra(EXTRA_PAY_RESULT));
        setResult(RESULT_OK, data);
        finish();
    }
}
