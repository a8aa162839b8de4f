/*
 * Receives WeChat share callbacks through the ShareSDK handler base class. A request to get a
 * message relaunches this app through its own package launch intent. A request to show a message
 * toasts the extension info, but only when the message carries an app-extend media object. Both
 * handlers log the call and do nothing for a null message.
 */
package com.cinema.ximanke.wxapi;

import android.content.Intent;
import android.widget.Toast;

import cn.sharesdk.wechat.utils.WXAppExtendObject;
import cn.sharesdk.wechat.utils.WXMediaMessage;
import cn.sharesdk.wechat.utils.WechatHandlerActivity;

import base.Logger;

public class WXEntryActivity extends WechatHandlerActivity {
    private static final String TAG = "WXEntryActivity";

    @Override
    public void onGetMessageFromWXReq(WXMediaMessage msg) {
        Logger.d(TAG, "onGetMessageFromWXReq");
        if (msg != null) {

            Intent iLaunchMyself = getPackageManager().getLaunchIntentForPackage(getPackageName());
            startActivity(iLaunchMyself);
        }
    }

    @Override
    public void onShowMessageFromWXReq(WXMediaMessage msg) {
        Logger.d(TAG, "onShowMessageFromWXReq");
        if (msg != null && msg.mediaObject != null
                && (msg.mediaObject instanceof WXAppExtendObject)) {
            WXAppExtendObject obj = (WXAppExtendObject) msg.mediaObject;
            Toast.makeText(this, obj.extInfo, Toast.LENGTH_SHORT).show();
        }
    }
}
