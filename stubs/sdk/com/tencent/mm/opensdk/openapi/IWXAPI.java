// Stand-in for the WeChat SDK's IWXAPI. WeChat Pay is a billing service
// and never pays by itself: sendReq hands the app's WXPayEntryActivity the answer WeChat would send,
// a pay response (type 5) with errCode -2 (cancelled by the user), unless a test's own call to
// setWillPay(true) made it answer 0 (paid). isWXAppInstalled tells whether the WeChat app is installed.
package com.tencent.mm.opensdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbase.BaseReq;

public class IWXAPI {

    private static final String WECHAT_PACKAGE = "com.tencent.mm";
    private static final int COMMAND_PAY_BY_WX = 5;
    private static final int ERR_OK = 0;
    private static final int ERR_USER_CANCEL = -2;
    private static final String EXTRA_COMMAND_TYPE = "_wxapi_command_type";
    private static final String EXTRA_ERR_CODE = "_wxapi_baseresp_errcode";

    private static boolean willPay;

    private final Context context;
    private String appId;

    IWXAPI(Context context, String appId) {
        this.context = context;
        this.appId = appId;
    }

    /**
     * 仅供测试：true 时支付请求答复"已支付"，默认 false（答复"用户取消"）
     */
    public static void setWillPay(boolean pay) {
        willPay = pay;
    }

    public void registerApp(String appId) {
        this.appId = appId;
    }

    public boolean isWXAppInstalled() {
        try {
            context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 微信处理完支付后启动 <包名>.wxapi.WXPayEntryActivity，带回支付结果
     */
    public boolean sendReq(BaseReq request) {
        // The request is never read and no appId need be registered; every call gets a pay answer,
        // while the real SDK hands the request to the WeChat app.
        Intent intent = new Intent();
        intent.setClassName(context, context.getPackageName() + ".wxapi.WXPayEntryActivity");
        intent.putExtra(EXTRA_COMMAND_TYPE, COMMAND_PAY_BY_WX);
        intent.putExtra(EXTRA_ERR_CODE, willPay ? ERR_OK : ERR_USER_CANCEL);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        return true;
    }

    public void handleIntent(Intent intent, IWXAPIEventHandler handler) {
        if (intent != null && intent.hasExtra(EXTRA_COMMAND_TYPE)) {
            handler.onResp(new BaseResp(intent.getIntExtra(EXTRA_COMMAND_TYPE, 0),
                    intent.getIntExtra(EXTRA_ERR_CODE, ERR_USER_CANCEL)));
        }
    }
}
