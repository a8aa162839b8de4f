// Stand-in for the Baidu Map SDK demo's WalkingRouteOverlay (package overlay): shows a walking route on a
// BaiduMap (see RouteOverlay).
package overlay;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.search.route.WalkingRouteLine;

public class WalkingRouteOverlay extends RouteOverlay {

    public WalkingRouteOverlay(BaiduMap baiduMap) {
        super(baiduMap);
    }

    public void setData(WalkingRouteLine line) {
        routeLine = line;
    }
}
