/*
 * Holds the custom permission string used for JPush message delivery, nested inside a
 * push-specific holder class.
 */
package com.cinema.ximanke;

public final class Permissions {

    public static final class PushPermission {
        /* JPush 权限 */
        public static final String JPUSH_MESSAGE_PERMISSION =
                "com.cinema.ximanke.permission.JPUSH_MESSAGE";
    }
}
