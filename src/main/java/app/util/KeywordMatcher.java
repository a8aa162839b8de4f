/*
 * Checks whether a string contains any keyword value from the cached keyword map, and records a
 * matching value in matchedKey. The map's values are appended to keys, then each is tested with
 * String.contains.
 */
package app.util;

import com.jalladex.custom.application.AppContext;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 匹配 有无关键字
 *
 */
public class KeywordMatcher {



    String matchedKey;
    // 定义关键字的list
    List<String> keys = new ArrayList<String>();

    /**
     * 遍历关键字，看是否passString 能匹配上关键字
     *
     * @param passString
     */
    public boolean matchesAnyKey(final String passString) {

        try {
            // 取出关键字
            Map<String, String> map = AppContext.getInstance().cache
                    .getKeywordMap();
            for (Map.Entry<String, String> entry : map.entrySet()) {
                @SuppressWarnings("unused")
                String key = entry.getKey();
                String value = entry.getValue();
                keys.add(value);
            }

            matchedKey = null;
            // Every keyword is checked, so matchedKey ends as the last match in list order. For
            // example, keys ["ab", "b"] against "abc" leave "b".
            for (String string : keys) {
                if (string != null && passString.contains(string)) {
                    matchedKey = string;
                }
            }

        } catch (Exception e) {
        }

        return isPresent(matchedKey);
    }

    public boolean isPresent(String string) {
        return string != null;
    }

}
