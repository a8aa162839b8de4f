package net;

/**
 * 接口返回结果: {"code": 200, "message": "", "data": ...}
 */
public class HttpResponse {

    public static final int CODE_SUCCESS = 200;
    public static final int CODE_NETWORK_ERROR = 4;   // 网络连接失败
    public static final int CODE_PARSE_ERROR = 5;     // 数据解析错误

    public int code;
    public String message;
    // data 的 JSON 文本 (字符串值不带引号), body 同 data
    public String data;
    public String body;
    public String captchaUrl;

    public boolean isSuccess() {
        return code == CODE_SUCCESS;
    }

    @Override
    public String toString() {
        return "code=" + code + " message=" + message + " data=" + data;
    }
}
