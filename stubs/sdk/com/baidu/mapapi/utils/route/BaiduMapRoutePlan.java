// Stand-in for the Baidu Map SDK's BaiduMapRoutePlan: shows a route in the Baidu Map app through its
// URI scheme (baidumap://map/direction) when that app is installed; otherwise, if web routes are
// allowed, in a browser through Baidu's web route page; otherwise it throws, as the real one does.
package com.baidu.mapapi.utils.route;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.baidu.mapapi.model.LatLng;

public class BaiduMapRoutePlan {

    private static final String BAIDU_MAP_PACKAGE = "com.baidu.BaiduMap";
    private static final String APP_ROUTE = "baidumap://map/direction";
    private static final String WEB_ROUTE = "http://api.map.baidu.com/direction";

    private static boolean supportWebRoute;

    public static void setSupportWebRoute(boolean support) {
        supportWebRoute = support;
    }

    public static void openBaiduMapTransitRoute(RouteParaOption para, Context context) {
        openRoute(para, context, "transit");
    }

    public static void openBaiduMapDrivingRoute(RouteParaOption para, Context context) {
        openRoute(para, context, "driving");
    }

    public static void openBaiduMapWalkingRoute(RouteParaOption para, Context context) {
        openRoute(para, context, "walking");
    }

    /**
     * 释放：没有持有任何资源
     */
    public static void finish(Context context) {
    }

    private static void openRoute(RouteParaOption para, Context context, String mode) {
        boolean appInstalled = isInstalled(context);
        if (!appInstalled && !supportWebRoute) {
            throw new IllegalStateException("Baidu Map app is not installed");
        }
        Uri.Builder uri = Uri.parse(appInstalled ? APP_ROUTE : WEB_ROUTE).buildUpon()
                .appendQueryParameter("origin", point(para.startPoint, para.startName))
                .appendQueryParameter("destination", point(para.endPoint, para.endName))
                .appendQueryParameter("mode", mode)
                .appendQueryParameter("region", para.cityName);
        if (!appInstalled) {
            uri.appendQueryParameter("output", "html").appendQueryParameter("src", context.getPackageName());
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, uri.build());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private static String point(LatLng latLng, String name) {
        return "latlng:" + latLng.latitude + "," + latLng.longitude + "|name:" + name;
    }

    private static boolean isInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo(BAIDU_MAP_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
