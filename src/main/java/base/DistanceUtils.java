/*
 * Returns the distance between two coordinates through the Baidu map SDK's DistanceUtil. Each
 * LatLng takes latitude first, then longitude.
 */
package base;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;

/**
 * 两个经纬度坐标之间的距离
 */
public class DistanceUtils {

    /**
     * 两点间的距离（米）
     */
    public static double getDistance(double lat1, double lng1, double lat2, double lng2) {
        return DistanceUtil.getDistance(new LatLng(lat1, lng1), new LatLng(lat2, lng2));
    }
}
