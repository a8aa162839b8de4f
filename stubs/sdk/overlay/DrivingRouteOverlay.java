// Stand-in for the Baidu Map SDK demo's DrivingRouteOverlay (package overlay): shows a driving route on a
// BaiduMap (see RouteOverlay).
package overlay;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.search.route.DrivingRouteLine;

public class DrivingRouteOverlay extends RouteOverlay {

    public DrivingRouteOverlay(BaiduMap baiduMap) {
        super(baiduMap);
    }

    public void setData(DrivingRouteLine line) {
        routeLine = line;
    }
}
