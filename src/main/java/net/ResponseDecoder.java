/*
 * Reads session_id from the data JSON as text; "" if absent or unparsable.
 */
package net;

import util.JsonUtils;

/**
 * 解析登录/注册接口返回的 data, 取出 session_id
 */
public class ResponseDecoder {

    public static String decode(String data) {
        return JsonUtils.getJsonString(data, "session_id");
    }
}
