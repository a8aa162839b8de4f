/*
 * Each test runs a first start to the showtimes tab, opens the chosen cinema's details from there,
 * and then moves on to its phone, photos, map and routes. LocationClient.setLocation sets the fix
 * that the app's location requests get, and offline points the app's API address at a closed
 * loopback port and back again. Each next screen is opened from the intent that the previous
 * activity started.
 */
package com.jalladex.custom;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MapView;
import com.jalladex.custom.application.AppContext;
import com.jalladex.custom.ui.activity.CinemaDetailActivity;
import com.jalladex.custom.ui.activity.MainActivity;
import com.jalladex.custom.ui.activity.StagePreviewActivity;
import com.jalladex.custom.ui.activity.cinema.CinemaDetailActivity_hyc;
import com.jalladex.custom.ui.activity.cinema.CinemaMapActivity;
import com.jalladex.custom.ui.activity.cinema.NavigationRouteActivity;
import com.jalladex.custom.ui.activity.cinema.RoutePlanActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

import app.util.ActivityNavigator;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The chosen cinema's details with a call to its phone, its map, and the routes there by bus, car and
 * on foot from where the location service puts the user.
 */
public class CinemaMapJobsTest extends AppTestCase {

    /**
     * The details show both numbers as one comma-joined text, and tapping it offers each number
     * separately in a dialog.
     */
    private static final String PHONES = "010-65550001,010-65550002";

    /**
     * Resets to no fix after each test, so that a test which sets no location runs without one.
     */
    @After
    public void noFix() {
        LocationClient.setLocation(null);
    }

    @Test
    public void theCinemasDetailsAreLoadedAgainAfterAFailureAndItsPhoneIsDialled() {
        MainActivity main = showtimes(home());
        // Cut off only after the start and the first tab have loaded, so that only the details
        // request fails.
        offline(true);
        tap(main, "影城信息");
        CinemaDetailActivity_hyc detail = next(main);
        waitFor(() -> texts(detail).contains("网络连接失败，请检查网络设置"));
        offline(false);
        // Tapping the error text reloads the details, which now reach the server again.
        tap(detail, "网络连接失败，请检查网络设置");
        waitFor(() -> texts(detail).contains(PHONES));
        assertTrue(texts(detail).containsAll(asList("北京市朝阳区建国路88号星光广场5层", "IMAX厅", "观影可免费停车3小时")));

        tap(detail, PHONES);
        // Picking the second number gives a dial intent without the dashes: 010-65550002 becomes
        // tel:01065550002.
        tapInDialog("010-65550002");
        Intent dial = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:01065550002", dial.getDataString());

        RecyclerView photos = detail.findViewById(R.id.rv_pics);
        // waitWhileRunning lets the clock run so the RecyclerView lays out its rows. Tapping row 1
        // (the second of two photos) opens the preview at 2/2.
        waitWhileRunning(() -> photos.getChildCount() == 2);
        photos.getChildAt(1).performClick();
        StagePreviewActivity preview = next(detail);
        assertTrue(texts(preview).contains("2/2"));

        // the earlier details screen, which nothing in the app opens any more
        CinemaDetailActivity earlier = Robolectric.buildActivity(CinemaDetailActivity.class).setup().get();
        waitWhileRunning(() -> texts(earlier).contains(PHONES));
        // On this screen the tappable view is the label, not the numbers.
        tap(earlier, "联系电话：");
        tapInDialog("010-65550001");
        assertEquals("tel:01065550001", shadowOf(earlier).getNextStartedActivity().getDataString());
    }

    @Test
    public void routesFromTheCinemasMapByBusCarAndOnFoot() {
        // The fix is set before the start, so the location service already has it when the details
        // screen asks.
        LocationClient.setLocation(new BDLocation(39.915, 116.404, "北京市", "北京市东城区东长安街1号"));
        MainActivity main = showtimes(home());
        tap(main, "影城信息");
        CinemaDetailActivity_hyc detail = next(main);
        // the cinema shows on the map once the location service has answered
        BaiduMap map = ((MapView) detail.findViewById(R.id.map_view)).getMap();
        waitWhileRunning(() -> !map.getOverlays().isEmpty());
        // The first overlay is taken as the cinema's marker, and tapping it opens the route plan.
        map.performMarkerClick((Marker) map.getOverlays().get(0));

        RoutePlanActivity plan = next(detail);
        // The plan opens on the bus routes: a duration, a stop count and a walking distance.
        waitWhileRunning(() -> texts(plan).containsAll(asList("34分钟", "5站", "步行1.3公里")));
        tap(plan, "5站");
        NavigationRouteActivity navigation = next(plan);
        tap(navigation, "公交");
        waitWhileRunning(() -> texts(navigation).containsAll(
                asList("步行629米，到达上车站", "乘坐公交，经过5站，到达下车站", "步行629米，到达终点")));

        // The plan is still open under the navigation screen, and its mode tabs reload the routes
        // for driving and then walking.
        tap(plan, "驾车");
        waitWhileRunning(() -> texts(plan).containsAll(asList("线路1", "10分钟", "6.3公里")));
        tap(plan, "步行");
        waitWhileRunning(() -> texts(plan).containsAll(asList("1小时27分钟", "6.3公里")));
        // After iv_qihuan is tapped, the cinema comes before 我的位置 in the screen's texts, so the
        // two ends have been swapped.
        plan.findViewById(R.id.iv_qihuan).performClick();
        assertTrue(texts(plan).indexOf("星光影城（朝阳店）") < texts(plan).indexOf("我的位置"));
    }

    @Test
    public void theCinemaMapTellsHowFarItIsAndLeadsToTheRoutes() {
        LocationClient.setLocation(new BDLocation(39.915, 116.404, "北京市", "北京市东城区东长安街1号"));
        MainActivity main = showtimes(home());
        // nothing in the app opens the map screen: it is opened as its navigator method does
        ActivityNavigator.openCinemaMap(main, AppContext.getInstance().cache.getCinema());
        CinemaMapActivity map = next(main);
        // The distance is measured from the fix set above to the cinema: 6.3 km, the same as the
        // routes' length.
        assertTrue(texts(map).containsAll(asList("星光影城（朝阳店）", "北京市朝阳区建国路88号星光广场5层", "距离6.3km")));
        tap(map, "到这去");
        RoutePlanActivity plan = next(map);
        waitWhileRunning(() -> texts(plan).containsAll(asList("5站", "步行1.3公里")));
    }
}
