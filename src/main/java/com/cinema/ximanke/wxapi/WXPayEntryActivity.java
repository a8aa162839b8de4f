/*
 * Receives WeChat Pay results. onCreate reads the WeChat app id from the manifest meta-data key
 * wx_appid, creates the SDK API object with it, and hands the launching intent to the SDK, which
 * calls back onReq or onResp. onNewIntent repeats that hand-off for intents that arrive while the
 * activity exists. onResp closes the screen for pay results and shows a toast on failure or
 * cancellation.
 */
package com.cinema.ximanke.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.cinema.ximanke.R;

import app.util.LoadingHelper;

import app.util.ToastUtils;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    private String appId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_result);

        try {
            // The id comes from the application's manifest meta-data; if the package lookup
            // throws, appId stays null and the API object below is still created with that null
            // id.
            appId = getPackageManager().getApplicationInfo(getPackageName(),
                    PackageManager.GET_META_DATA).metaData.getString("wx_appid");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        api = WXAPIFactory.createWXAPI(this, appId, false);
        api.handleIntent(getIntent(), this);

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent pointing at the newest intent rather than the one that first
        // created the activity.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {

    }

    @Override
    public void onResp(BaseResp resp) {
        // Only responses of type 5 are handled; responses of any other type are ignored.
        if ( resp.getType() == 5 ) {
            Log.e("baseResp", "" + resp.errCode);
            // An errCode of 0 hides the loading indicator before closing. An errCode of -1 or -2
            // closes the screen and shows the failure or cancel text. Any other code leaves the
            // screen open.
            if ( resp.errCode == 0 ) {
                LoadingHelper.hide();
                finish();
            } else if ( resp.errCode == -1 ) {
                finish();
                ToastUtils.show(this, "支付失败");
            } else if ( resp.errCode == -2 ) {
                finish();
                ToastUtils.show(this, "用户取消支付");
            }
        }
    }
}
