// Stand-in for the Baidu Map SDK demo's TransitRouteOverlay (package overlay): shows a public transport route on a
// BaiduMap (see RouteOverlay).
package overlay;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.search.route.TransitRouteLine;

public class TransitRouteOverlay extends RouteOverlay {

    public TransitRouteOverlay(BaiduMap baiduMap) {
        super(baiduMap);
    }

    public void setData(TransitRouteLine line) {
        routeLine = line;
    }
}
