// Stand-in for the WeChat SDK's WXAPIFactory (under the name this code uses): makes a PayApi.
package payapi;

import android.content.Context;

public class PayApiFactory {

    public static PayApi createPayApi(Context context, String appId, boolean checkSignature) {
        return new PayApi(context, appId);
    }
}
