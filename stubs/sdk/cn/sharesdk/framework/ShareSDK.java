// Stand-in for ShareSDK's ShareSDK: gives the share platforms (WeChat, QQ, ...) by name. See Platform:
// no platform client exists here, so no share completes.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

    public static void initSDK(Context context) {
    }

    public static Platform getPlatform(String name) {
        return new Platform(name);
    }
}
