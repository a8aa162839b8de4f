// Stand-in for the Baidu location SDK's LocationClient. There is no positioning service: the client
// reports the location set by LocationClient.setLocation (a test's call), and reports nothing while
// none is set. Once started it reports on the main looper, then again every scan span (if >= 1000 ms)
// until stopped; requestLocation asks for one more report.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

    private static BDLocation location;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    private final Runnable scan = new Runnable() {
        @Override
        public void run() {
            report();
            if (started && option.scanSpan >= 1000) {
                handler.postDelayed(this, option.scanSpan);
            }
        }
    };

    public LocationClient(Context context) {
    }

    /**
     * 设定定位结果（null：定位不到）
     */
    public static void setLocation(BDLocation newLocation) {
        location = newLocation;
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void start() {
        if (!started) {
            started = true;
            handler.post(scan);
        }
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(scan);
    }

    /**
     * @return 0 已发起请求；1 定位服务未启动；2 没有监听者
     */
    public int requestLocation() {
        if (!started) {
            return 1;
        }
        if (listeners.isEmpty()) {
            return 2;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                report();
            }
        });
        return 0;
    }

    private void report() {
        if (!started || location == null) {
            return;
        }
        for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
            listener.onReceiveLocation(location);
        }
    }
}
