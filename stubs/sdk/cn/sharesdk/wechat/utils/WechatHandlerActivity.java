// Stand-in for ShareSDK's WechatHandlerActivity: the activity WeChat starts to hand the app a message.
// No WeChat exists here to send one, so it has nothing to hand on and closes, as the real one does
// once it has handled the intent.
package cn.sharesdk.wechat.utils;

import android.app.Activity;
import android.os.Bundle;

public class WechatHandlerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }

    public void onGetMessageFromWXReq(WXMediaMessage msg) {
    }

    public void onShowMessageFromWXReq(WXMediaMessage msg) {
    }
}
