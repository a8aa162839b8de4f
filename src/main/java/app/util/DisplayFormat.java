/*
 * Turns raw route numbers into Chinese display strings: a distance in meters becomes meters or
 * kilometers with one decimal, and a duration in seconds becomes seconds, minutes, hours with
 * minutes, or days with hours and minutes.
 */
package app.util;

import base.Logger;

public class DisplayFormat {

    /**
     * 格式化路线距离
     *
     * @return 距离
     */
    public static String formatDistance(int distance) {
        // Example: 999 gives "999米" and 1234 gives "1.2公里"; String.format uses the default locale
        // for the decimal mark.
        if (distance < 1000) {
            return distance + "米";
        } else {
            double km = distance / 1000.0;
            String kms = String.format("%.1f", km);
            return kms + "公里";
        }
    }

    /**
     * 格式化路线耗时
     *
     * @return 耗时
     */
    public static String formatDuration(int time) {
		Logger.e("getDuration", "路线时间 time = " + time);
        if (time <= 60) {
            return time + "秒";
        }
        if (time / 3600 == 0) {
            return time / 60 + "分钟";
        }
        // This branch covers 3600 to 89999 seconds, so a full day still reads as hours, e.g. 5400
        // gives "1小时30分钟"; leftover seconds are dropped.
        if (time / 3600 > 0 && time / 3600 <= 24) {
            if (time % 3600 / 60 == 0) {
                return time / 3600 + "小时";
            }
            return time / 3600 + "小时" + time % 3600 / 60 + "分钟";
        }
        // Beyond that the time splits into days, hours and minutes, e.g. 90060 gives d=1, h=1,
        // m=1.
        int d = time / 86400;
        int h = time % 86400 / 3600;
        int m = (time - d * 86400 - h * 3600) / 60;
        if (h == 0 && m != 0) {
            return d + "天" + m + "分钟";
        }
        if (h != 0 && m == 0) {
            return d + "天" + h + "小时";
        }
        if (h != 0 && m != 0) {
            return d + "天" + h + "小时" + m + "分钟";
        }
        return d + "天" + h + "小时" + m + "分钟";
    }

}
