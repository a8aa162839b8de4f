// Stand-in for the route overlay classes of the Baidu Map SDK's demo (package overlay): draws a route
// line on a BaiduMap as a start marker, an end marker, a marker at each step and a line through the
// steps; addToMap adds them, zoomToSpan fits the map to them, a click on a step marker goes to
// onRouteNodeClick.
package overlay;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.RouteStep;

import java.util.ArrayList;
import java.util.List;

public abstract class RouteOverlay implements BaiduMap.OnMarkerClickListener {

    protected final BaiduMap baiduMap;
    protected RouteLine<? extends RouteStep> routeLine;
    private final List<Overlay> overlays = new ArrayList<Overlay>();
    private final List<Overlay> stepMarkers = new ArrayList<Overlay>();

    public RouteOverlay(BaiduMap baiduMap) {
        this.baiduMap = baiduMap;
    }

    public void addToMap() {
        if (routeLine == null) {
            return;
        }
        List<LatLng> points = new ArrayList<LatLng>();
        points.add(routeLine.getStarting().getLocation());
        for (RouteStep step : routeLine.getAllStep()) {
            Overlay marker = baiduMap.addOverlay(new MarkerOptions().position(step.getEntrance().getLocation()));
            overlays.add(marker);
            stepMarkers.add(marker);
            points.add(step.getExit().getLocation());
        }
        overlays.add(baiduMap.addOverlay(new MarkerOptions().position(routeLine.getStarting().getLocation())
                .icon(getStartIcon()).zIndex(10)));
        overlays.add(baiduMap.addOverlay(new MarkerOptions().position(routeLine.getTerminal().getLocation())
                .icon(getEndIcon()).zIndex(10)));
        overlays.add(baiduMap.addOverlay(new PolylineOptions().points(points)));
    }

    /**
     * 缩放地图，使路线全部可见
     */
    public void zoomToSpan() {
        if (overlays.isEmpty()) {
            return;
        }
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (Overlay overlay : overlays) {
            if (overlay instanceof Marker) {
                builder.include(((Marker) overlay).getPosition());
            } else if (overlay instanceof Polyline) {
                for (LatLng point : ((Polyline) overlay).getPoints()) {
                    builder.include(point);
                }
            }
        }
        baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngBounds(builder.build()));
    }

    public BitmapDescriptor getStartIcon() {
        return null;
    }

    public BitmapDescriptor getEndIcon() {
        return null;
    }

    /**
     * @param index 被点击的步骤
     */
    public boolean onRouteNodeClick(int index) {
        return false;
    }

    public boolean onPolylineClick(Polyline polyline) {
        return false;
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        int index = stepMarkers.indexOf(marker);
        return index >= 0 && onRouteNodeClick(index);
    }
}
