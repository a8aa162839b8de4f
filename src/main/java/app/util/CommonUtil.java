package app.util;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import util.StringUtils;

/**
 * 常用转换与格式化
 */
public class CommonUtil {

    public static boolean isEmpty(String str) {
        return StringUtils.isEmpty(str);
    }

    public static boolean isNotEmpty(String str) {
        return StringUtils.isNotEmpty(str);
    }

    /**
     * 空或只有空白字符
     */
    public static boolean isBlank(String str) {
        // trim strips characters at or below space from both ends, so "  \t" counts as blank.
        return str == null || str.trim().length() == 0;
    }

    public static String trimTrailingZeros(String str) {
        return StringUtils.trimTrailingZeros(str);
    }

    public static int toInt(String str) {
        return StringUtils.toInt(str);
    }

    public static long parseLong(String str) {
        return StringUtils.toLong(str);
    }

    public static float toFloat(String str) {
        return StringUtils.toFloat(str);
    }

    public static double toDouble(String str) {
        // Null, empty or non-numeric input ends in an exception and returns 0. Surrounding spaces
        // are allowed, so " 12.5 " gives 12.5.
        try {
            return Double.parseDouble(str.trim());
        } catch (Exception e) {
            return 0d;
        }
    }

    public static String formatFloat(double value) {
        return StringUtils.formatFloat((float) value);
    }

    public static int dipToPx(Context context, int dip) {
        return UiUtils.dpToPx(context, dip);
    }

    /**
     * 价格文字：前加 "¥"，[start, end) 部分用小号字
     */
    public static SpannableString createSizedText(String price, int start, int end) {
        // The "¥" prefix shifts every index by one, so start and end count it. For price "39.50"
        // the text is "¥39.50", and start 3, end 6 makes ".50" small.
        SpannableString spanText = new SpannableString("¥" + price);
        // The size is 11 dip because the second argument is true. Text inserted at start joins the
        // span; text inserted at end does not.
        spanText.setSpan(new AbsoluteSizeSpan(11, true), start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        return spanText;
    }

    /**
     * "yyyy-MM-dd HH:mm:ss" -> "yyyy-MM-dd HH:mm"
     */
    public static String formatDateWithSeconds(String time) {
        return formatDate(time, "yyyy-MM-dd HH:mm");
    }

    /**
     * "yyyy-MM-dd HH:mm:ss" -> "yyyy年MM月dd日 HH:mm"
     */
    public static String formatDateChinese(String time) {
        return formatDate(time, "yyyy年MM月dd日 HH:mm");
    }

    private static String formatDate(String time, String pattern) {
        try {
            // parse(String) matches the pattern from the start and ignores trailing text, so the
            // ":ss" seconds part of the input is skipped rather than rejected. Text that does not
            // match the pattern comes back unchanged.
            SimpleDateFormat in = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
            return new SimpleDateFormat(pattern, Locale.CHINA).format(in.parse(time));
        } catch (ParseException e) {
            return time;
        }
    }
}
