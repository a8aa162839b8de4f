/*
 * A Volley request that keeps its parameters in a sorted map, adds the session id, and rewrites
 * the fixed base address to the configured server when the URL is built. GET parameters go into
 * the query string; POST parameters go into the body through getParams. Every outcome (parsed
 * body, unparseable body or network failure) reaches the callback as an HttpResponse, together
 * with the URL given to the constructor.
 */
package net;

import android.text.TextUtils;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.jalladex.custom.R;
import com.jalladex.custom.application.AppContext;
import com.jalladex.custom.application.ConfigLoader;

import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * 接口请求: 按配置的服务器地址发送, 解析返回结果后回调 (回调中的 url 为 ApiClient 中的地址)
 */
public class HttpClient extends Request<HttpResponse> {

    public interface HttpCallback {
        void onResponse(String url, HttpResponse response);
    }

    public interface Callback extends HttpCallback {
    }

    private static final String API_BASE = "http://api.cinema-app.example";

    private final boolean post;
    private final String apiUrl;
    /**
     * Sorted by key, so the query string has a stable order.
     */
    private final SortedMap<String, String> params = new TreeMap<String, String>();
    private final HttpCallback callback;

    // sign 未使用
    public HttpClient(boolean post, String url, boolean sign, SortedMap<String, String> params,
                      HttpCallback callback) {
        // No Volley error listener is given; deliverError is overridden instead.
        super(post ? Method.POST : Method.GET, url, null);
        this.post = post;
        this.apiUrl = url;
        this.callback = callback;
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // Null values are dropped, which also keeps URLEncoder.encode from being handed
                // null.
                if (entry.getValue() != null) {
                    this.params.put(entry.getKey(), entry.getValue());
                }
            }
        }
        String sessionId = AppContext.getInstance().appInfo.getSessionId();
        if (!TextUtils.isEmpty(sessionId)) {
            // Added last, so it replaces any session_id passed by the caller.
            this.params.put("session_id", sessionId);
        }
    }

    /** 上传头像 */
    public void setImage(String image) {
        params.put("content", image);
    }

    @Override
    public String getUrl() {
        String url = apiUrl;
        // Example: API_BASE + "/movie/list" becomes ConfigLoader.apiServer + "/movie/list". Other
        // URLs pass through unchanged.
        if (url.startsWith(API_BASE)) {
            url = ConfigLoader.apiServer + url.substring(API_BASE.length());
        }
        if (post || params.isEmpty()) {
            return url;
        }
        StringBuilder builder = new StringBuilder(url);
        // Example: params a=1 and b=x y build ?a=1&b=x+y&, and the trailing & is cut off on
        // return.
        builder.append(url.contains("?") ? '&' : '?');
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                builder.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(entry.getValue(), "UTF-8")).append('&');
            }
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
        return builder.substring(0, builder.length() - 1);
    }

    @Override
    protected Map<String, String> getParams() {
        return params;
    }

    @Override
    protected Response<HttpResponse> parseNetworkResponse(NetworkResponse networkResponse) {
        HttpResponse response = new HttpResponse();
        try {
            String json = new String(networkResponse.data,
                    HttpHeaderParser.parseCharset(networkResponse.headers, "UTF-8"));
            JSONObject object = new JSONObject(json);
            // getInt throws when code is missing or not a number, which lands in the catch as a
            // parse error.
            response.code = object.getInt("code");
            response.message = object.optString("message");
            Object data = object.opt("data");
            // opt returns JSONObject.NULL for an explicit null. A string value's toString has no
            // quotes.
            if (data != null && data != JSONObject.NULL) {
                response.data = data.toString();
                response.body = response.data;
            }
        } catch (Exception e) {
            response.code = HttpResponse.CODE_PARSE_ERROR;
            response.message = AppContext.getInstance().getContext()
                    .getString(R.string.network_service_error);
        }
        // Always a Volley success, so a parse failure still goes through deliverResponse with its
        // error code.
        return Response.success(response, HttpHeaderParser.parseCacheHeaders(networkResponse));
    }

    @Override
    protected void deliverResponse(HttpResponse response) {
        if (callback != null) {
            callback.onResponse(apiUrl, response);
        }
    }

    @Override
    public void deliverError(VolleyError error) {
        HttpResponse response = new HttpResponse();
        response.code = HttpResponse.CODE_NETWORK_ERROR;
        response.message = AppContext.getInstance().getContext()
                .getString(R.string.network_disconnect);
        // Network failures use the same callback path, with code CODE_NETWORK_ERROR.
        deliverResponse(response);
    }
}
