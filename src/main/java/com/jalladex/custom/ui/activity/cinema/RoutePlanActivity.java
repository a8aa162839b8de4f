/*
 * Plans routes between the device's cached location and a cinema passed in the launching intent,
 * by transit, driving or walking, using the Baidu route search SDK. initView binds the views and
 * selects transit. initData reads the cinema, labels both endpoints and, when a city is cached,
 * starts a transit search. Each search is asynchronous: searchRoute shows a waiting indicator, and
 * the matching onGet...RouteResult callback dismisses it, copies the result lines into routeLines
 * and rebuilds the list adapter. Tapping a mode tab or the swap icon changes travelMode or
 * reversed and searches again; tapping a row opens a navigation screen, and any message on
 * routeHandler hands the route off to the Baidu Map app.
 */
package com.jalladex.custom.ui.activity.cinema;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.adapter.RoutePlanAdapter;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.BikingRouteResult;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRoutePlanOption;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRoutePlanOption;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.baidu.mapapi.utils.OpenClientUtil;
import com.baidu.mapapi.utils.route.BaiduMapRoutePlan;
import com.baidu.mapapi.utils.route.RouteParaOption;
import com.jalladex.custom.R;
import com.jalladex.custom.application.AppContext;
import com.jalladex.custom.entity.City;
import com.jalladex.custom.net.entity.CinemaData;
import com.jalladex.custom.ui.BaseActivity;

import app.util.ActivityNavigator;
import util.StringUtils;
import app.util.ToastUtils;

import base.Logger;

import java.util.ArrayList;

/**
 * <p>
 * Title: RoutePlanActivity
 * </p>
 * <p>
 * Description:地图页面
 * </p>
 */
public class RoutePlanActivity extends BaseActivity implements View.OnClickListener, OnGetRoutePlanResultListener {

    /**
     * Read from the "CINEMA_MAP" extra. Its name labels one endpoint and its lat and lng strings
     * give the cinema coordinates, so searches and the map hand-off need it non-null with numeric
     * lat and lng.
     */
    private CinemaData cinemaData;

    /**
     * True means the route starts at the cached device location and ends at the cinema; false
     * swaps start and end in every search and in the map hand-off. Only setDirection changes it.
     */
    public boolean reversed = true; // 默认正向，由当前位置到影院

    /**
     * 1 is transit, 2 is driving and 3 is walking. It is changed only through selectTravelMode and
     * is read by the swap re-search, the row click and openBaiduMapRoute, which treats any value
     * other than 1 or 2 as walking.
     */
    private int travelMode = 1;

    // 路线规划
    private ListView routeListView;
    private TextView myLocationText, cinemaAddressText;
    private ImageView switchIcon;
    private RelativeLayout busLayout, carLayout, walkLayout;
    private ImageView busIcon, carIcon, walkIcon;
    private ImageView busBottomIcon, carBottomIcon, walkBottomIcon;

    /**
     * Rebuilt on every successful result with at least one line, with the mode number of the
     * callback that built it.
     */
    private RoutePlanAdapter routeAdapter;
    //数据(百度SDK)
	private ArrayList<RouteLine> routeLines = new ArrayList<RouteLine>();
	
    // 百度地图-路线规划
    RoutePlanSearch routeSearch = null; // 搜索模块

    @Override
    protected int getLayoutId() {
        return R.layout.activity_cinema_map_route_plan;
    }

    @Override
    protected void initView() {
        routeListView = (ListView) findViewById(R.id.lv_route);
        myLocationText = (TextView) findViewById(R.id.tv_my_location);
        cinemaAddressText = (TextView) findViewById(R.id.tv_cinema_address);
        switchIcon = (ImageView) findViewById(R.id.iv_qihuan);
        carLayout = (RelativeLayout) findViewById(R.id.rl_car);
        carIcon = (ImageView) findViewById(R.id.iv_car);
        carBottomIcon = (ImageView) findViewById(R.id.iv_car_bottom);
        busLayout = (RelativeLayout) findViewById(R.id.rl_bus);
        busIcon = (ImageView) findViewById(R.id.iv_bus);
        busBottomIcon = (ImageView) findViewById(R.id.iv_bus_bottom);
        walkLayout = (RelativeLayout) findViewById(R.id.rl_walk);
        walkIcon = (ImageView) findViewById(R.id.iv_walk);
        walkBottomIcon = (ImageView) findViewById(R.id.iv_walk_bottom);

        // Transit is the starting mode, matching the initial travelMode and the transit search
        // started in initData.
        selectTravelMode(1);
        routeListView.setVisibility(View.VISIBLE);

        switchIcon.setOnClickListener(this);
        carLayout.setOnClickListener(this);
        busLayout.setOnClickListener(this);
        walkLayout.setOnClickListener(this);

        routeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The route name is read from the tag of the row's name view, not from its text.
                // routeLines.get(position) picks the clicked route because each adapter is built
                // on that same list.
                String routeName = (String) view.findViewById(R.id.tv_route_name).getTag();
                Logger.e(className, " routeName = " + routeName);
                if (travelMode == 3) {
                    ActivityNavigator.openNavigationRoute(RoutePlanActivity.this, travelMode, routeLines.get(position), routeName);
                } else {
                    ActivityNavigator.openNavigationRoute(RoutePlanActivity.this, travelMode, routeLines.get(position), routeName);
                }
            }
        });
    }

    /**
     * The message's contents are ignored: any message delivered here opens the Baidu Map app for
     * the current mode and direction. This handler is given to every RoutePlanAdapter built in the
     * result callbacks.
     */
    @SuppressLint("HandlerLeak")
    private Handler routeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // 打开百度地图 路线规划
            openBaiduMapRoute();
        }
    };

    @Override
    protected void initData() {
        // 初始化title
        navBar.setHomeAsUp(this);
        navBar.setTitle("查看路线");

        Intent intent = getIntent();
        // setDirection writes to the two label views, so initView must already have run. Without
        // the extra, cinemaData stays null and the labels keep their layout text.
        if (intent != null && intent.hasExtra("CINEMA_MAP")) {
            cinemaData = (CinemaData) intent.getSerializableExtra("CINEMA_MAP");
        }
        if (cinemaData != null) {
            setDirection(true);
        }

        // 初始化搜索模块，注册事件监听
        routeSearch = RoutePlanSearch.newInstance();
        // Registered before the first search so its results reach the onGet...RouteResult
        // callbacks below.
        routeSearch.setOnGetRoutePlanResultListener(this);

        City city = AppContext.getInstance().cache.getCity();
        // The first search starts only when a city name is cached, because transit search needs
        // it; otherwise the list stays empty until a tab is tapped.
        if (city != null && StringUtils.isNotEmpty(city.name)) {
            searchRoute(1);
            Logger.e(className, " cityname = " + city.name + " stnode = " + AppContext.getInstance().cache.getLocationAddress() + " enNode = " + cinemaAddressText.getText().toString());
        }
    }

    /**
     * 线路搜索接口
     */
    private void searchRoute(int type) {
        // Issues one asynchronous query, whose result arrives in the callback for that mode, which
        // dismisses this indicator. Type 1 is transit with the city name, 2 is driving with the
        // city as current city, 3 is walking with no city; any other type issues no query.
        showDefaultWaiting();
        City city = AppContext.getInstance().cache.getCity();
        if (city == null || !StringUtils.isNotEmpty(city.name))
            return;

        // Double.parseDouble throws NullPointerException on null and NumberFormatException on
        // non-numeric text, so the cache must hold numeric latitude and longitude strings.
        double sLat = Double.parseDouble(AppContext.getInstance().cache.getLatitude());
        double sLng = Double.parseDouble(AppContext.getInstance().cache.getLongitude());
        LatLng startLatlng = new LatLng(sLat, sLng);
        PlanNode stNode = PlanNode.withLocation(startLatlng);
        // cinemaData must be non-null here, and its lat and lng are parsed the same way.
        double eLat = Double.parseDouble(cinemaData.lat);
        double eLng =Double.parseDouble(cinemaData.lng);
        LatLng endLatlng = new LatLng(eLat, eLng);
        PlanNode enNode = PlanNode.withLocation(endLatlng);

        if (type == 1) { // 公交路线
            // With reversed true the route runs from stNode (device) to enNode (cinema); otherwise
            // the two nodes swap roles. For example, after one tap on the swap icon in driving
            // mode, the search goes from the cinema to the device.
            if (reversed) {
                routeSearch.transitSearch(new TransitRoutePlanOption().from(stNode).city(city.name).to(enNode));
            } else {
                routeSearch.transitSearch(new TransitRoutePlanOption().from(enNode).city(city.name).to(stNode));
            }
        } else if (type == 2) { // 驾车路线
            if (reversed) {
                routeSearch.drivingSearch(new DrivingRoutePlanOption().currentCity(city.name).from(stNode).to(enNode));
            } else {
                routeSearch.drivingSearch(new DrivingRoutePlanOption().currentCity(city.name).from(enNode).to(stNode));
            }
        } else if (type == 3) {// 步行路线
            if (reversed) {
                routeSearch.walkingSearch(new WalkingRoutePlanOption().from(stNode).to(enNode));
            } else {
                routeSearch.walkingSearch(new WalkingRoutePlanOption().from(enNode).to(stNode));
            }
        }
    }

    @Override
    protected void initListener() {

    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // Flips the direction and its labels, then repeats the search in the current mode so the
        // list matches the new direction.
        if (viewId == R.id.iv_qihuan) { // 起终点互换图标
            if (reversed) {
                setDirection(false);
            } else {
                setDirection(true);
            }
            searchRoute(travelMode);
        } else if (viewId == R.id.rl_bus) {
            // selectTravelMode sets travelMode before the search, so a later swap or map hand-off
            // uses the tab chosen here.
            selectTravelMode(1);
            searchRoute(1);
        } else if (viewId == R.id.rl_car) {
            selectTravelMode(2);
            searchRoute(2);
        } else if (viewId == R.id.rl_walk) {
            selectTravelMode(3);
            searchRoute(3);
        }
    }

    // 百度地图-路线--跳转到百度地图
    public void openBaiduMapRoute() {
        // Start and end points and names come from the same state as searchRoute. The names are
        // the two label texts, which setDirection swaps together with reversed, so each name stays
        // with its point: with reversed false the start point is the cinema and the start name is
        // cinemaData.name. Without a cached city name, no points or names are set.
        City city = AppContext.getInstance().cache.getCity();
        RouteParaOption para = null;
        if (city != null && StringUtils.isNotEmpty(city.name)) {
            double sLat = Double.parseDouble(AppContext.getInstance().cache.getLatitude());
            double sLng = Double.parseDouble(AppContext.getInstance().cache.getLongitude());
            LatLng startLatlng = new LatLng(sLat, sLng);
            double eLat =Double.parseDouble(cinemaData.lat);
            double eLng = Double.parseDouble(cinemaData.lng);
            LatLng endLatlng = new LatLng(eLat, eLng);

            if (reversed) {
                para = new RouteParaOption().startPoint(startLatlng).endPoint(endLatlng);
            } else {
                para = new RouteParaOption().startPoint(endLatlng).endPoint(startLatlng);
            }

            // 起终点名称及城市
            para.startName(myLocationText.getText().toString()).endName(cinemaAddressText.getText().toString()).cityName(city.name);
        }

        BaiduMapRoutePlan.setSupportWebRoute(true);
        try {
            // Mode 1 opens a transit route, 2 a driving route and any other value a walking route.
            if (travelMode == 1) {
                BaiduMapRoutePlan.openBaiduMapTransitRoute(para, this);
            } else if (travelMode == 2) {
                BaiduMapRoutePlan.openBaiduMapDrivingRoute(para, this);
            } else {
                BaiduMapRoutePlan.openBaiduMapWalkingRoute(para, this);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // 打开百度地图失败的弹出框
            showInstallBaiduMapDialog();
        }
        // Runs after both a successful launch and a failed one.
        BaiduMapRoutePlan.finish(this);
    }

    // 百度地图- 跳转到百度地图 --- 打开百度地图失败的弹出框
    public void showInstallBaiduMapDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("您尚未安装百度地图app或app版本过低，点击确认安装？");
        builder.setTitle("提示");
        // Confirm dismisses the dialog and calls OpenClientUtil.getLatestBaiduMapApp; cancel only
        // dismisses it.
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                OpenClientUtil.getLatestBaiduMapApp(RoutePlanActivity.this);
            }
        });

        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.create().show();
    }

    private void selectTravelMode(int type) {
        travelMode = type;
        // All three tabs are cleared first so that exactly one icon is selected and one underline
        // is shown. A type other than 1 or 2 marks walking.
        busIcon.setSelected(false);
        carIcon.setSelected(false);
        walkIcon.setSelected(false);
        busBottomIcon.setVisibility(View.GONE);
        carBottomIcon.setVisibility(View.GONE);
        walkBottomIcon.setVisibility(View.GONE);

        if (type == 1) {
            busIcon.setSelected(true);
            busBottomIcon.setVisibility(View.VISIBLE);
        } else if (type == 2) {
            carIcon.setSelected(true);
            carBottomIcon.setVisibility(View.VISIBLE);
        } else {
            walkIcon.setSelected(true);
            walkBottomIcon.setVisibility(View.VISIBLE);
        }
    }

    private void setDirection(boolean direction) {
        reversed = direction;
        // True shows "我的位置" in the top label and the cinema name below it; false swaps the two.
        // cinemaData must be non-null.
        if (reversed) {
            myLocationText.setText("我的位置");
            cinemaAddressText.setText(cinemaData.name);
        } else {
            myLocationText.setText(cinemaData.name);
            cinemaAddressText.setText("我的位置");
        }
    }

    @Override
    public void onGetWalkingRouteResult(WalkingRouteResult walkingRouteresult) {
        // Dismissed first so the indicator clears whatever the result.
        dismissLoading();
		Logger.e(className, "onGetWalkingRouteResult============");
		// For any error, including the ambiguous-address case handled next, this has already
		// hidden the list and shown a not-found toast.
		showResultState(walkingRouteresult);
		if (walkingRouteresult.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
			// 起终点或途经点地址有岐义
			ToastUtils.showToast("起终点或途经点地址有岐义");
			return;
		}
		if (walkingRouteresult.error == SearchResult.ERRORNO.NO_ERROR) {
			int pathNums=walkingRouteresult.getRouteLines().size();
			if (routeLines!=null) {
				// Only a non-empty result replaces the list contents and adapter; an empty one
				// leaves the previous routes on screen and shows a toast.
				if (pathNums>0) {// 有路线
					// 获取路线数据
					routeLines.clear();
					routeLines.addAll(walkingRouteresult.getRouteLines());
					// 获取ListView Adapter
					routeAdapter = new RoutePlanAdapter(routeLines,
							this,3,routeHandler);
					routeListView.setAdapter(routeAdapter);
				}else {//没有路线
					ToastUtils.showToast("没有查询到路线");
				}
			}
		}
    }

    private void showResultState(SearchResult result) {
        // A null result or any error code hides the list; success shows it again.
        if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {
            routeListView.setVisibility(View.VISIBLE);
        } else {
            ToastUtils.showToast("抱歉，未找到结果");
            routeListView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onGetTransitRouteResult(TransitRouteResult transitRouteResult) {
        dismissLoading();
        Logger.e(className, "onGetTransitRouteResult============");
        showResultState(transitRouteResult);
        if (transitRouteResult.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
            // 起终点或途经点地址有岐义
            ToastUtils.showToast("起终点或途经点地址有岐义");
            return;
        }
        if (transitRouteResult.error == SearchResult.ERRORNO.NO_ERROR) {
            transitRouteResult.getTaxiInfo();
            transitRouteResult.getSuggestAddrInfo();
            int pathNums = transitRouteResult.getRouteLines().size();
            // The shared list is refilled in place, then a transit-mode adapter is built on it so
            // row positions index routeLines.
            if (pathNums > 0) {// 有路线 获取路线数据
                routeLines.clear();
                routeLines.addAll(transitRouteResult.getRouteLines());
                // 获取ListView Adapter
                routeAdapter = new RoutePlanAdapter(routeLines, this, 1, routeHandler);
                routeListView.setAdapter(routeAdapter);
            } else {// 没有路线
                ToastUtils.showToast("没有查询到路线");
            }
        }
    }

    @Override
    public void onGetDrivingRouteResult(DrivingRouteResult drivingRoutePlanResult) {
        dismissLoading();
        Logger.e(className, "onGetDrivingRouteResult============");
        showResultState(drivingRoutePlanResult);
        if (drivingRoutePlanResult.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
            // 起终点或途经点地址有岐义
            ToastUtils.showToast("起终点或途经点地址有岐义");
            return;
        }
        if (drivingRoutePlanResult.error == SearchResult.ERRORNO.NO_ERROR) {
            int pathNums = drivingRoutePlanResult.getRouteLines().size();
            Logger.e(className, "onGetDrivingRouteResult============  routeSize = " + pathNums + " adapter = " + routeAdapter);
            // Same handling as the transit result, but the new adapter is built with mode 2.
            if (pathNums > 0) {// 有路线 获取路线数据
                routeLines.clear();
                routeLines.addAll(drivingRoutePlanResult.getRouteLines());
                // 获取ListView Adapter
                routeAdapter = new RoutePlanAdapter(routeLines, this, 2, routeHandler);
                routeListView.setAdapter(routeAdapter);
            } else {// 没有路线
                ToastUtils.showToast("没有查询到路线");
            }
        }
    }

    @Override
    public void onGetBikingRouteResult(BikingRouteResult bikingRouteresult) {
        // No search here requests biking routes; this only clears the loading indicator.
        dismissLoading();
        Logger.e(className, "onGetBikingRouteResult============");
    }

    @Override
    protected void onDestroy() {
        // Releases the search module before the activity is torn down. routeSearch is null only if
        // initData never ran.
        if (routeSearch != null) {
            routeSearch.destroy();
        }
        super.onDestroy();
    }
}
