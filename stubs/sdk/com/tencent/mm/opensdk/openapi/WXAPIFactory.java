// Stand-in for the WeChat SDK's WXAPIFactory: makes an IWXAPI.
package com.tencent.mm.opensdk.openapi;

import android.content.Context;

public class WXAPIFactory {

    /**
     * checkSignature is ignored here, while the real factory uses it to decide whether to check
     * WeChat's app signature.
     */
    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new IWXAPI(context, appId);
    }
}
