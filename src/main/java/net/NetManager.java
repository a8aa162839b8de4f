/*
 * Holds one Volley request queue, started on creation, so every request added through an instance
 * shares its worker threads and its response cache, which clearCache empties.
 */
package net;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * 网络请求队列
 */
public class NetManager {

    private final RequestQueue requestQueue;

    public NetManager(Context context) {
        requestQueue = Volley.newRequestQueue(context);
    }

    public <T> Request<T> add(Request<T> request) {
        return requestQueue.add(request);
    }

    public void clearCache() {
        requestQueue.getCache().clear();
    }
}
