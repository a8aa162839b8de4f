// Stand-in for the Baidu Map SDK's MapStatusUpdate: a change of centre and/or zoom, applied by BaiduMap.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.utils.DistanceUtil;

public final class MapStatusUpdate {

    // 百度地图缩放级别范围；18 级时约 1 米/像素，每小一级比例尺加倍
    static final float MIN_ZOOM = 3f;
    static final float MAX_ZOOM = 21f;

    private final LatLng target;
    private final float zoom;
    private final LatLngBounds bounds;
    private final int width;
    private final int height;

    MapStatusUpdate(LatLng target, float zoom, LatLngBounds bounds, int width, int height) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
        this.width = width;
        this.height = height;
    }

    /**
     * 新的地图状态；bounds 未给出宽高时按地图控件的宽高显示
     */
    MapStatus apply(MapStatus current, int mapWidth, int mapHeight) {
        if (bounds != null) {
            int w = width > 0 ? width : mapWidth;
            int h = height > 0 ? height : mapHeight;
            return new MapStatus(bounds.getCenter(), w > 0 && h > 0 ? zoomToFit(w, h) : current.zoom);
        }
        return new MapStatus(target != null ? target : current.target, Float.isNaN(zoom) ? current.zoom : clamp(zoom));
    }

    private float zoomToFit(int w, int h) {
        LatLng center = bounds.getCenter();
        double spanX = DistanceUtil.getDistance(new LatLng(center.latitude, bounds.southwest.longitude),
                new LatLng(center.latitude, bounds.northeast.longitude));
        double spanY = DistanceUtil.getDistance(new LatLng(bounds.southwest.latitude, center.longitude),
                new LatLng(bounds.northeast.latitude, center.longitude));
        double metersPerPixel = Math.max(spanX / w, spanY / h);
        return clamp((float) (18 - Math.log(metersPerPixel) / Math.log(2)));
    }

    private static float clamp(float zoom) {
        return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
    }
}
