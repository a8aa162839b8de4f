/*
 * Measures and cuts text by a length in which characters below 128 count 1 and all others count 2,
 * so "ab汉" measures 4.
 */
package base;

/**
 * 输入长度限制：汉字等非 ASCII 字符按 2 个长度计算
 */
public class TextLimitUtils {

    public static int countLength(String text) {
        int len = 0;
        for (int i = 0; i < text.length(); i++) {
            len += text.charAt(i) < 128 ? 1 : 2;
        }
        return len;
    }

    /**
     * 截取到不超过 maxLen 的长度
     */
    public static String truncate(String text, int maxLen) {
        int len = 0;
        for (int i = 0; i < text.length(); i++) {
            len += text.charAt(i) < 128 ? 1 : 2;
            // The first character that would pass maxLen is cut off with everything after it.
            // truncate("ab汉字", 4) returns "ab汉"; with maxLen 3 it returns "ab".
            if (len > maxLen) {
                return text.substring(0, i);
            }
        }
        return text;
    }
}
