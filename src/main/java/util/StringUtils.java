/*
 * Text helpers: lenient number parsing that falls back to zero, display formatting for amounts,
 * times and long names, a mainland mobile-number check and a device summary string.
 */
package util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.DisplayMetrics;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import base.Logger;

/**
 * 字符串工具
 */
public class StringUtils {

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }

    /**
     * 去掉小数末尾的 0，如 "35.50" -> "35.5"，"35.00" -> "35"
     */
    public static String trimTrailingZeros(String str) {
        // The pattern demands a decimal point, so integers such as "350" keep their zeros, and
        // null or non-numeric text comes back unchanged.
        if (str == null || !str.matches("-?\\d+\\.\\d*")) {
            return str;
        }
        str = str.replaceAll("0+$", "");
        return str.endsWith(".") ? str.substring(0, str.length() - 1) : str;
    }

    public static int toInt(String str) {
        try {
            // Null, blank, non-numeric or out-of-range input all give 0, so 0 cannot tell failure
            // from a real zero; trim accepts padded text such as " 12 ".
            return Integer.parseInt(str.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public static long toLong(String str) {
        try {
            return Long.parseLong(str.trim());
        } catch (Exception e) {
            return 0L;
        }
    }

    public static float toFloat(String str) {
        try {
            return Float.parseFloat(str.trim());
        } catch (Exception e) {
            return 0f;
        }
    }

    /**
     * 金额保留两位小数并去掉末尾的 0
     */
    public static String formatFloat(float value) {
        // Float.toString keeps 0.1f as 0.1 rather than its binary expansion; 35.555f rounds
        // HALF_UP to 35.56, and toPlainString prints 100 as "100", not "1E+2".
        return new BigDecimal(Float.toString(value)).setScale(2, RoundingMode.HALF_UP)
                .stripTrailingZeros().toPlainString();
    }

    public static String formatPrice(String price) {
        // An unparsable price becomes 0 through toFloat and is shown as "0".
        return formatFloat(toFloat(price));
    }

    /**
     * "yyyy-MM-dd HH:mm:ss" -> "M月d日 HH:mm"
     */
    public static String formatTime(String time) {
        try {
            // The pattern stops at minutes and parse need not read the whole text, so a trailing
            // ":ss" is ignored; text that does not match is returned as given.
            SimpleDateFormat in = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
            return new SimpleDateFormat("M月d日 HH:mm", Locale.CHINA).format(in.parse(time));
        } catch (ParseException e) {
            return time;
        }
    }

    /**
     * 城市名过长时截短
     */
    public static String abbreviate(String name) {
        // Names of up to four characters are kept; a five-character name becomes its first three
        // plus "...".
        if (name != null && name.length() > 4) {
            return name.substring(0, 3) + "...";
        }
        return name;
    }

    public static boolean isMobileNumber(String mobile) {
        // Eleven digits: a 1, a second digit from 3 to 9, then nine more.
        return mobile != null && mobile.matches("^1[3-9]\\d{9}$");
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * 手机信息：型号、系统版本、屏幕尺寸、应用版本
     */
    public static String getPhoneInfo(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        String info = Build.MODEL + "," + Build.VERSION.RELEASE + "," + dm.widthPixels + "x" + dm.heightPixels
                + "," + getVersionName(context);
        Logger.i("PhoneInfo", info);
        return info;
    }
}
