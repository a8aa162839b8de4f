// Stand-in for Baidu Mobile Statistics (mobstat) StatService: the real one sends page views and events
// to Baidu's statistics server; the stand-in accepts the calls and sends nothing.
package com.baidu.mobstat;

import android.content.Context;

public class StatService {

    public static void setAppChannel(Context context, String channel, boolean saveChannel) {
    }

    public static void onPageStart(Context context, String pageName) {
    }

    public static void onPageEnd(Context context, String pageName) {
    }

    public static void onEvent(Context context, String eventId, String label) {
    }
}
