// Stand-in for the Baidu Map SDK's RoutePlanSearch. There is no route server: each search answers (on
// the main looper, through the listener) with one route line straight from the start node to the end
// node. Its distance is the great-circle distance between them; its duration and stop count are
// estimated from that distance. Driving and walking have one step; transit has three: a walk to the
// stop a tenth of the way along, a bus ride to the stop nine tenths along, and a walk to the end.
package com.baidu.mapapi.search.route;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteNode;
import com.baidu.mapapi.search.core.VehicleInfo;
import com.baidu.mapapi.utils.DistanceUtil;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Unlike the SDK, which asks Baidu's servers and uses the city given, these searches ignore the
 * city and answer from fixed speeds: a transit trip of about 10,000 m rides about 8,000 m, so
 * round(8000 / 1000) = 8 stops and 8000 / 5 = 1600 s, and walks about 2,000 m, 2000 / 1.2 ≈ 1667
 * s, 3267 s in all; a 12,000 m drive takes 12000 / 10 = 1200 s.
 */
public class RoutePlanSearch {

    // 估算耗时用的平均速度（米/秒）和公交站间距（米）
    private static final double WALKING_SPEED = 1.2;
    private static final double TRANSIT_SPEED = 5.0;
    private static final double DRIVING_SPEED = 10.0;
    private static final int STATION_SPACING = 1000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetRoutePlanResultListener listener;

    private RoutePlanSearch() {
    }

    public static RoutePlanSearch newInstance() {
        return new RoutePlanSearch();
    }

    public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
        this.listener = listener;
    }

    /**
     * 释放检索实例：不再回调监听者，未送出的结果丢弃
     */
    public void destroy() {
        listener = null;
        handler.removeCallbacksAndMessages(null);
    }

    public void transitSearch(TransitRoutePlanOption option) {
        RouteNode start = startNode(option.from);
        RouteNode end = endNode(option.to);
        RouteNode boarding = RouteNode.titleAndLocation("上车站", along(start, end, 0.1));
        RouteNode alighting = RouteNode.titleAndLocation("下车站", along(start, end, 0.9));
        int walkIn = distance(start, boarding);
        int ride = distance(boarding, alighting);
        int walkOut = distance(alighting, end);
        int stations = Math.max(1, Math.round((float) ride / STATION_SPACING));
        List<TransitRouteLine.TransitStep> steps = Arrays.asList(
                new TransitRouteLine.TransitStep(start, boarding, "步行" + walkIn + "米，到达上车站",
                        TransitRouteLine.TransitStep.TransitRouteStepType.WAKLING, null),
                new TransitRouteLine.TransitStep(boarding, alighting, "乘坐公交，经过" + stations + "站，到达下车站",
                        TransitRouteLine.TransitStep.TransitRouteStepType.BUSLINE, new VehicleInfo("公交", stations)),
                new TransitRouteLine.TransitStep(alighting, end, "步行" + walkOut + "米，到达终点",
                        TransitRouteLine.TransitStep.TransitRouteStepType.WAKLING, null));
        int duration = duration(walkIn + walkOut, WALKING_SPEED) + duration(ride, TRANSIT_SPEED);
        final TransitRouteResult result = new TransitRouteResult(Collections.singletonList(new TransitRouteLine(
                start, end, walkIn + ride + walkOut, duration, steps)));
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGetTransitRouteResult(result);
                }
            }
        });
    }

    public void drivingSearch(DrivingRoutePlanOption option) {
        RouteNode start = startNode(option.from);
        RouteNode end = endNode(option.to);
        int distance = distance(start, end);
        DrivingRouteLine.DrivingStep step = new DrivingRouteLine.DrivingStep(start, end,
                "从起点行驶" + distance + "米，到达终点");
        final DrivingRouteResult result = new DrivingRouteResult(Collections.singletonList(new DrivingRouteLine(
                start, end, distance, duration(distance, DRIVING_SPEED), Collections.singletonList(step))));
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGetDrivingRouteResult(result);
                }
            }
        });
    }

    public void walkingSearch(WalkingRoutePlanOption option) {
        RouteNode start = startNode(option.from);
        RouteNode end = endNode(option.to);
        int distance = distance(start, end);
        WalkingRouteLine.WalkingStep step = new WalkingRouteLine.WalkingStep(start, end,
                "从起点步行" + distance + "米，到达终点");
        final WalkingRouteResult result = new WalkingRouteResult(Collections.singletonList(new WalkingRouteLine(
                start, end, distance, duration(distance, WALKING_SPEED), Collections.singletonList(step))));
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGetWalkingRouteResult(result);
                }
            }
        });
    }

    private static RouteNode startNode(PlanNode node) {
        return RouteNode.titleAndLocation("起点", node.getLocation());
    }

    private static RouteNode endNode(PlanNode node) {
        return RouteNode.titleAndLocation("终点", node.getLocation());
    }

    /**
     * 起点到终点直线上 fraction 处的点
     */
    private static LatLng along(RouteNode start, RouteNode end, double fraction) {
        LatLng a = start.getLocation();
        LatLng b = end.getLocation();
        return new LatLng(a.latitude + (b.latitude - a.latitude) * fraction,
                a.longitude + (b.longitude - a.longitude) * fraction);
    }

    private static int distance(RouteNode start, RouteNode end) {
        return (int) Math.round(DistanceUtil.getDistance(start.getLocation(), end.getLocation()));
    }

    private static int duration(int distance, double speed) {
        return (int) Math.round(distance / speed);
    }
}
