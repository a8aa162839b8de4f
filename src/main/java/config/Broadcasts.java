/*
 * Static, app-wide settings: the home tab to open next, image request widths, Intent extra keys
 * and event action names. send dispatches a coupon-state-changed event through the application's
 * event dispatcher.
 */
package config;

import com.jalladex.custom.application.AppContext;

/**
 * 广播动作、Intent 参数名与图片宽度配置
 */
public class Broadcasts {

    // 选择影院后要打开的首页 tab
    public static int pendingTabIndex = 0;

    /**
     * Fires COUPON_STATE_CHANGED with 0 and null as its arguments, reaching whatever the
     * dispatcher has registered for that action.
     */
    public static void send() {
        AppContext.getInstance().getEventDispatcher()
                .dispatch(BroadcastActions.COUPON_STATE_CHANGED, 0, null);
    }

    /**
     * The request widths are strings. width and height are not final and start as null; nothing in
     * this class assigns them.
     */
    public static class WidthConfig {
        // 请求图片的宽度
        public static final String WIDTH_PRIMARY = "240";
        public static final String WIDTH_SECONDARY = "160";

        // 屏幕宽度的 1/4 和 1/6
        public static String width;
        public static String height;
    }

    /**
     * Each key's value equals its own name.
     */
    public static class ExtraKeys {
        public static final String MOBILE = "MOBILE";
        public static final String PROMO_ID = "PROMO_ID";
        public static final String CHANGE_LIST = "CHANGE_LIST";
        public static final String EXTRA_TAKE_TYPE = "EXTRA_TAKE_TYPE";
        public static final String EXTRA_ADDRESS = "EXTRA_ADDRESS";
        public static final String EXTRA_EVERY_TIME = "EXTRA_EVERY_TIME";
        public static final String EXTRA_TIME_TEXT = "EXTRA_TIME_TEXT";
    }

    /**
     * As with the extra keys, each action string equals its constant's name.
     */
    public static class BroadcastActions {
        public static final String APP_FOREGROUND = "APP_FOREGROUND";
        public static final String COUPON_STATE_CHANGED = "COUPON_STATE_CHANGED";
        public static final String MEMBER_CARD_UPDATED = "MEMBER_CARD_UPDATED";
        public static final String REFRESH_LAST_ORDER = "REFRESH_LAST_ORDER";
    }
}
