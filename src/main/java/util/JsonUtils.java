/*
 * Converts JSON through one shared Gson, giving null instead of an exception on malformed input,
 * and reads single fields through org.json, giving "" on any failure.
 */
package util;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Type;

/**
 * JSON 解析（Gson / org.json）
 */
public class JsonUtils {

    /**
     * Gson is thread-safe, so this one instance serves all callers.
     */
    private static final Gson gson = new Gson();

    /**
     * 解析失败（如服务器以 [] 表示空对象）时返回 null
     */
    public static <T> T fromJson(String json, Class<T> clazz) {
        try {
            // Gson itself gives null, without throwing, for a null or empty json.
            return gson.fromJson(json, clazz);
        } catch (JsonParseException e) {
            return null;
        }
    }

    public static <T> T fromJsonType(String json, Type type) {
        try {
            return gson.fromJson(json, type);
        } catch (JsonParseException e) {
            return null;
        }
    }

    public static String toJson(Object obj) {
        return gson.toJson(obj);
    }

    /**
     * 取 JSON 对象中 key 的值：字符串原样返回，对象和数组返回其 JSON 文本；没有该值时返回 ""
     */
    public static String getJsonString(String json, String key) {
        try {
            JSONObject object = new JSONObject(json);
            // isNull covers both a missing key and a JSON null; getString coerces other values to
            // text, so {"n":5} gives "5".
            return object.isNull(key) ? "" : object.getString(key);
        } catch (JSONException | NullPointerException e) {
            return "";
        }
    }

    public static String getString(String json, String key) {
        return getJsonString(json, key);
    }

    public static String getValue(String json, String key) {
        return getJsonString(json, key);
    }
}
