/*
 * Does money arithmetic on BigDecimal. String inputs go through toDecimal, so unparsable text
 * counts as zero, and results are converted back to double, float or plain strings. Several
 * methods are aliases of formatAmount or of StringUtils checks.
 */
package base;

import java.math.BigDecimal;
import java.math.RoundingMode;

import util.StringUtils;

/**
 * 金额与数字：以 BigDecimal 计算，避免浮点误差
 */
public class NumberUtil {

    private static BigDecimal toDecimal(String value) {
        try {
            // Null, empty or non-numeric text lands in the catch and becomes 0, so multiply("abc",
            // "3") is 0.
            return new BigDecimal(value.trim());
        } catch (Exception e) {
            return BigDecimal.ZERO;
        }
    }

    public static BigDecimal multiply(String a, String b) {
        return toDecimal(a).multiply(toDecimal(b));
    }

    public static double add(double a, double b) {
        // valueOf uses each double's shortest string form, so add(0.1, 0.2) returns 0.3 rather
        // than 0.30000000000000004.
        return BigDecimal.valueOf(a).add(BigDecimal.valueOf(b)).doubleValue();
    }

    public static double add(double a, BigDecimal b) {
        return BigDecimal.valueOf(a).add(b).doubleValue();
    }

    public static double add(String a, String b) {
        return toDecimal(a).add(toDecimal(b)).doubleValue();
    }

    public static float subtract(float a, float b) {
        // Float.toString keeps the short decimal form, so subtract(0.3f, 0.1f) gives 0.2f.
        return new BigDecimal(Float.toString(a)).subtract(new BigDecimal(Float.toString(b))).floatValue();
    }

    public static float subtract(String a, String b) {
        return toDecimal(a).subtract(toDecimal(b)).floatValue();
    }

    public static float divide(String a, String b, int scale, int roundingMode) {
        // roundingMode uses the BigDecimal.ROUND_* integer codes (4 is HALF_UP), and an unknown
        // code throws IllegalArgumentException. A zero or unparsable divisor throws
        // ArithmeticException. Example: divide("10", "3", 2, 4) gives 3.33.
        return toDecimal(a).divide(toDecimal(b), scale, RoundingMode.valueOf(roundingMode)).floatValue();
    }

    public static float parseAmount(String value) {
        return toDecimal(value).floatValue();
    }

    public static int parseInt(String value) {
        return StringUtils.toInt(value);
    }

    public static int toInt(String value) {
        return StringUtils.toInt(value);
    }

    /**
     * 金额保留两位小数，去掉末尾的 0
     */
    public static String formatAmount(float value) {
        return StringUtils.formatFloat(value);
    }

    public static String formatAmount(String value) {
        // Rounds half up to two places, then strips zeros. "12.345" gives "12.35" and "10.50"
        // gives "10.5". "100" becomes 1E+2 after stripping, which toPlainString prints as "100".
        return toDecimal(value).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
    }

    public static String formatPrice(String value) {
        return formatAmount(value);
    }

    public static String formatMoney(String value) {
        return formatAmount(value);
    }

    public static String formatPriceText(String value) {
        return formatAmount(value);
    }

    public static boolean isEmpty(String value) {
        return StringUtils.isEmpty(value);
    }

    public static boolean isNotEmpty(String value) {
        return StringUtils.isNotEmpty(value);
    }

    public static boolean hasValue(String value) {
        return StringUtils.isNotEmpty(value);
    }

    /**
     * 是否参与营销（有营销 id）
     */
    public static boolean isPromo(String promoId) {
        return StringUtils.isNotEmpty(promoId);
    }

    /**
     * 营销叠加类型是否有值（"0" 不可叠加 / "1" 可叠加）
     */
    public static boolean isValidType(String additionType) {
        return StringUtils.isNotEmpty(additionType);
    }
}
