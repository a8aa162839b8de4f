// Stand-in for the Baidu Map SDK's MapView: a plain FrameLayout whose first child stands where the map
// surface would be. It holds a BaiduMap (which keeps the markers and lines added) and reports the map
// loaded after its first layout. There is no map engine: nothing is drawn and no tiles are fetched.
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {

    // 比例尺表示的距离（米），下标为缩放级别 - 3（3 ~ 21 级）
    private static final int[] SCALES = {2000000, 1000000, 500000, 200000, 100000, 50000, 25000, 20000,
            10000, 5000, 2000, 1000, 500, 200, 100, 50, 20, 10, 5};

    private final BaiduMap map;
    private boolean loaded;
    private boolean scaleControlShown = true;
    private boolean zoomControlsShown = true;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addView(new View(context), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        map = new BaiduMap(this);
    }

    public BaiduMap getMap() {
        return map;
    }

    public void showScaleControl(boolean show) {
        scaleControlShown = show;
    }

    public void showZoomControls(boolean show) {
        zoomControlsShown = show;
    }

    /**
     * 当前缩放级别下比例尺表示的距离（米）
     */
    public int getMapLevel() {
        int level = Math.round(map.getMapStatus().zoom) - (int) MapStatusUpdate.MIN_ZOOM;
        return SCALES[Math.max(0, Math.min(SCALES.length - 1, level))];
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (!loaded) {
            loaded = true;
            post(new Runnable() {
                @Override
                public void run() {
                    map.onLoaded();
                }
            });
        }
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }
}
