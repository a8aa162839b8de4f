/*
 * Shows one cinema, taken from the launching intent, as a marker on a Baidu map, with its name,
 * address and distance from the user's last known position. initView binds the views and hides the
 * map's built-in zoom and scale controls. initData then reads the cinema and the cached
 * coordinates and calls initMap, which sets zoom 17, turns traffic off and adds the marker;
 * initData relies on the views bound in initView. The distance is recomputed from cached
 * coordinates at start and again on every "BAIDU_LOCATION" broadcast. Tapping the location button
 * starts a high-accuracy client, and its listener stops the client after the first usable fix.
 */
package com.jalladex.custom.ui.activity.cinema;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ZoomControls;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.jalladex.custom.R;
import com.jalladex.custom.application.AppContext;
import com.jalladex.custom.color.ColorHelper;
import com.jalladex.custom.net.entity.CinemaData;
import com.jalladex.custom.ui.BaseActivity;

import app.util.ActivityNavigator;
import app.util.DisplayFormat;
import util.StringUtils;

import base.DistanceUtils;
import base.Logger;

import java.text.DecimalFormat;

public class CinemaMapActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Read from the "CINEMA_MAP" extra. Its lat and lng strings are parsed in several places, and
     * calculateDistance overwrites its distanceMe field.
     */
    private CinemaData cinema;
    
    private MapView mapView;
    
    private BaiduMap baiduMap;
    
    private ImageView locationButton;
    private ImageView trafficButton;

    private TextView gotoThereView;
    
    /**
     * Starts true, but initMap passes false to setTrafficEnabled, so the map opens without the
     * traffic layer.
     */
    private boolean trafficEnabled = true;
    
    /**
     * Screen width in pixels, replaced in initView. LocationReceiver uses it as the width of the
     * area the user and cinema bounds are fitted into.
     */
    private int screenWidth = 720;
    
    /**
     * 百度地图 的定位服务
     */
    private LocationClient locationClient;  //声明LocationClient类
    /**
     * 百度地图 的定位结果接收者。
     */
    private LocationReceiver locationListener = new LocationReceiver(); //自定义的定位监听类
    
    private TextView scaleText;
    private TextView distanceText;
    /**
     * User coordinates kept as strings. They come first from the app cache and are then replaced
     * by each location broadcast, and they must parse as doubles in calculateDistance.
     */
    public String lng ;
    public String lat ;
    
    private RelativeLayout kmLayout;
    
    private TextView addressText;
    private TextView cinemaNameText;
       
    @Override
    protected int getLayoutId() {
        return R.layout.activity_cinema_map;
    }
    
    @Override
    protected void initView() {
        
        /**
         * 设置螢幕的宽度 供使用
         */
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        
        navBar.setHomeAsUp(this);
        
        locationButton = (ImageView)findViewById(R.id.iv_location);
        trafficButton = (ImageView)findViewById(R.id.iv_tranfficinfo);
        kmLayout = (RelativeLayout) findViewById(R.id.rl_location_traffic_km);
        
        gotoThereView = (TextView) findViewById(R.id.tv_goto_there);
        scaleText = (TextView) findViewById(R.id.tv_km_scale);
        distanceText = (TextView) findViewById(R.id.tv_distance);
        addressText = (TextView) findViewById(R.id.tv_address);
        cinemaNameText = (TextView) findViewById(R.id.tv_cinema_name);
        
        mapView = (MapView) findViewById(R.id.map_view);
        
        gotoThereView.setOnClickListener(this);       
        locationButton.setOnClickListener(this);
        trafficButton.setOnClickListener(this);
        
        ColorHelper.setTextColorByIndex(cinemaNameText, 16);
        ColorHelper.setTextColorByIndex(distanceText, 14);
        ColorHelper.setTextColorByIndex(addressText, 14);
        
        // The child at index 1 is hidden only when it is an ImageView or ZoomControls; any other
        // view there is left untouched.
        View zoomlayout = mapView.getChildAt(1); 

        if(zoomlayout != null && (zoomlayout instanceof ImageView || zoomlayout instanceof ZoomControls)){
             zoomlayout.setVisibility(View.INVISIBLE);
        }
        mapView.showScaleControl(false);
        mapView.showZoomControls(false);
        
        mapView.getMap().setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
            
            @Override
            public void onMapStatusChangeStart(MapStatus paramMapStatus) {
                
            }
            
            @Override
            public void onMapStatusChange(MapStatus paramMapStatus) {
                
            }
            
            @Override
            public void onMapStatusChangeFinish(MapStatus paramMapStatus) {
                Logger.e(className, " getMapLevel = " + mapView.getMapLevel() + " zoom = "+mapView.getMap().getMapStatus().zoom);
                // After each pan or zoom finishes, the scale label is refreshed from the current
                // map level through DisplayFormat.formatDistance.
                scaleText.setText(DisplayFormat.formatDistance(mapView.getMapLevel()));
            }
        });
        
        mapView.getMap().setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
            
            @Override
            public void onMapLoaded() {
                Logger.e(className, " onMapLoaded  getMapLevel = " + mapView.getMapLevel() + " zoom = "+mapView.getMap().getMapStatus().zoom);
                scaleText.setText(DisplayFormat.formatDistance(mapView.getMapLevel()));
            }
        });
    }
    
    @Override
    protected void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            // Without this extra, cinema stays null and the title, name and address are not set.
            if (intent.hasExtra("CINEMA_MAP")) {
                cinema = (CinemaData) intent.getSerializableExtra("CINEMA_MAP");
            }
        }

        if (cinema != null) {
            navBar.setTitle(cinema.name);
            cinemaNameText.setText(cinema.name);
            addressText.setText(cinema.address);
        }
        
        lat = AppContext.getInstance().cache.getLatitude();
        lng = AppContext.getInstance().cache.getLongitude();
        
        // With cached coordinates the distance is shown at once. Otherwise the shared app location
        // client is started and lastTime is stamped, and the distance waits for a BAIDU_LOCATION
        // broadcast handled in onBroadcast.
        if (StringUtils.isNotEmpty(lat) && StringUtils.isNotEmpty(lng)) {
            calculateDistance(lat,lng);
            showDistance();
        } else {
            /**
             * 没有定位的情况下先尝试定位。
             */
            AppContext.getInstance().locationClient.start();
            AppContext.getInstance().lastTime = System.currentTimeMillis();
        }
        
        Logger.e(className, " lat = "+cinema.lat + " lng = "+cinema.lng);
        
        initMap();
    }
    
    private void showDistance(){
        
        try {
            /**
             * 显示影院距离最新位置的距离
             */
            DecimalFormat df = new DecimalFormat("0.0");
            // distanceMe is in metres and is shown in km with one decimal: 2345 gives 2.345,
            // formatted as "2.3". If formatting throws, the catch shows the raw metres instead.
            String str = df.format(cinema.distanceMe*1.0/1000);
            distanceText.setText("距离"+str+"km");
        } catch (Exception e) {
            e.printStackTrace();
            distanceText.setText("距离"+cinema.distanceMe+"m");
        }
    }
    
    @Override
    protected void initListener() {
        
    }
    
    private void initMap() {
        mapView.showZoomControls(false);
        baiduMap = mapView.getMap();
        // Zoom 17 is applied before the marker is added, so the later animation to the cinema only
        // pans and keeps this zoom.
        MapStatusUpdate u = MapStatusUpdateFactory.zoomTo(17.0f);
        setTrafficEnabled(false);
        baiduMap.setMapStatus(u);
        
        showCinemaMarker();
    }
    
    /**
     * Keeps the field, the map's traffic layer and the button icon in step. It needs baiduMap, so
     * it may only run after initMap assigns it.
     */
    private void setTrafficEnabled(boolean bEnable) {
        trafficEnabled = bEnable;
        baiduMap.setTrafficEnabled(trafficEnabled);
        if (trafficEnabled) {
            trafficButton.setImageResource(R.drawable.map_icon_lukuang_yixuan);
        } else {
            trafficButton.setImageResource(R.drawable.map_icon_lukuang_weixuan);
        }
    }
    
    /**
     * 在当前地图中显示影院的位置图标，并移动到该位置。
     */
    private void showCinemaMarker() {
        try {
            BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.yingyuan_map_dingwei);
            // The cinema coordinates are strings. If either fails to parse, the exception is
            // caught, no marker is added and the map keeps its initial centre.
            LatLng point=new LatLng(Double.parseDouble(cinema.lat), Double.parseDouble(cinema.lng));
            MarkerOptions option = new MarkerOptions().position(point).icon(bitmap).zIndex(0).draggable(false);
            baiduMap.addOverlay(option);
            
            MapStatusUpdate mapStatusUpdate =MapStatusUpdateFactory.newLatLng(point);
            baiduMap.animateMapStatus(mapStatusUpdate);
            
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        
    }
    
    @Override
    protected void addActions(IntentFilter filter) {
        super.addActions(filter);
        // Adding this action is what makes onBroadcast receive the location results.
        filter.addAction("BAIDU_LOCATION");
    }
    
    @Override
    public void onBroadcast(String action, int what, Bundle bundle) {
        if (action.equals("BAIDU_LOCATION")) {
            Logger.e(className, " onReceive  BAIDU_LOCATION === BAIDU_LOCATION");    
            // The doubles are turned into strings so calculateDistance can parse them back. A
            // bundle without these keys yields 0.0 for each.
            lng =  ""+ bundle.getDouble("Longitude");
            lat =  ""+ bundle.getDouble("Latitude");
            calculateDistance(lat,lng);
            showDistance();
        } else {
            super.onBroadcast(action, what, bundle);
        }
    }
    
    /**
     * Parses the cinema coordinates with StringUtils.toFloat and the user's with
     * Double.parseDouble. It truncates the DistanceUtils.getDistance result to int and stores it
     * in cinema.distanceMe, which showDistance treats as metres. A non-numeric user coordinate
     * throws NumberFormatException here.
     */
    private void calculateDistance(String lat,String lng){
        /**
         * 计算影院距离最新位置的距离
         */
        cinema.distanceMe = (int)(DistanceUtils.getDistance((StringUtils.toFloat(cinema.lat)),(StringUtils.toFloat(cinema.lng)),
                Double.parseDouble(lat),Double.parseDouble(lng)));
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // locationClient exists only after the location button has been tapped at least once.
        if (locationClient != null) {
            locationClient.stop();
        }
        mapView.onDestroy();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.tv_goto_there:
            ActivityNavigator.openRoutePlan(this,cinema);
            break;
        case R.id.iv_location:
            // The my-location layer is enabled before the fix is requested, so the data
            // LocationReceiver sets can be drawn.
            baiduMap.setMyLocationEnabled(true);
            startLocation();
            break;
        case R.id.iv_tranfficinfo:
            // Flips the current traffic state; setTrafficEnabled updates the map layer and the
            // icon together.
            if (trafficEnabled){   //开启状态下，显示交通图关闭
                setTrafficEnabled(false);
            }else{
                setTrafficEnabled(true);
            }
            break;
        default:
            break;
        }
    }
    
    private void startLocation() {
        Logger.info("LYAppContext init", "initLocation=============");
        // Any earlier client is stopped before a new one is made, so repeated taps do not leave
        // several clients reporting.
        if (locationClient != null) {
            locationClient.stop();
        }
        locationClient = new LocationClient(this);
        locationClient.registerLocationListener( locationListener );    //注册监听函数
        
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//设置定位模式为高精度
        option.setCoorType("bd09ll");//设置返回的定位结果坐标系
        // Requests repeat every 30000 ms, but LocationReceiver stops the client after its first
        // usable fix.
        option.setScanSpan(30000);//设置发起定位请求的间隔
        option.setNeedDeviceDirect(true);//设置是否需要设备方向结果
        option.setIsNeedAddress(true);//设置是否需要地址信息
        locationClient.setLocOption( option );
        locationClient.start();
    }
 // 百度地图 定位回调函数
    public class LocationReceiver implements BDLocationListener {         
        /**
         * Draws the fix on the my-location layer with a fixed direction of 100. It then animates
         * the map to bounds that hold both the user and the cinema, sized screenWidth wide and as
         * tall as the gap between the top of the visible window frame and the top of kmLayout. The
         * client is stopped at the end, or earlier when the cinema coordinates fail to parse. A
         * null location or null map returns early and leaves the client running.
         */
        @Override
        public void onReceiveLocation(BDLocation location) {
            if (location == null || mapView == null){
                return;
            }
            MyLocationData locData = new MyLocationData.Builder()
            .accuracy(location.getRadius())
            .direction(100).latitude(location.getLatitude())
            .longitude(location.getLongitude()).build();
            baiduMap.setMyLocationData(locData);
            
            LatLng mCurrentLat = new LatLng(location.getLatitude(),
                    location.getLongitude());
            LatLng cinemaLat;
            try {
                cinemaLat = new LatLng(Double.parseDouble(cinema.lat), Double.parseDouble(cinema.lng));
            } catch (NumberFormatException e) {
                e.printStackTrace();
                locationClient.stop();
                return;
            }
            
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            builder.include(mCurrentLat);
            builder.include(cinemaLat); 
            /**
             * 现在判断 屏幕时候有 系统bar 或者 最真bar 影响到。
             */
            Rect r = new Rect(); 
            // r is kmLayout's on-screen rectangle and rFrame the visible window area. With
            // kmLayout's top at 1100 and the frame's top at 50, the fitted height is 1050, which
            // keeps the route clear of the top bar and the bottom panel.
            kmLayout.getGlobalVisibleRect(r);
            Rect rFrame = new Rect();  
            
            kmLayout.getWindowVisibleDisplayFrame(rFrame);
            Logger.e(className, " r = "+ r +" rFrame = "+ rFrame);
            baiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLngBounds(builder.build(),
                    screenWidth,(r.top-rFrame.top)));//是图片可视区域的长、宽
            
            locationClient.stop();
        }
        public void onReceivePoiLocation(BDLocation poiLocation) { 
            
        }
    }
}
