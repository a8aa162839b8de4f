/*
 * Displays one route planned elsewhere, received as a Parcelable RouteLine along with its type (1
 * transit, 2 driving, 3 walking), on a Baidu map with a list of steps. initView binds the views
 * and calls initMap, which hides the built-in controls and sets zoom 19. initData reads the
 * extras, fills the summary texts, builds the overlay subclass for the type, stores it in overlay
 * and fits the map to it. When the map finishes loading, the overlay is fitted again and zoomed
 * out half a level. For transit routes, showTransitInfo also totals stations and walking metres,
 * rebuilds the route name from vehicle titles and adds drawn label markers at each boarding stop
 * and at the final exit stop.
 */
package com.jalladex.custom.ui.activity.cinema;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ZoomControls;

import app.adapter.NavigationStepAdapter;
import app.adapter.RoutePlanAdapter;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.RouteNode;
import com.baidu.mapapi.search.core.VehicleInfo;
import com.baidu.mapapi.search.route.DrivingRouteLine;
import com.baidu.mapapi.search.route.TransitRouteLine;
import com.baidu.mapapi.search.route.WalkingRouteLine;
import com.jalladex.custom.R;
import com.jalladex.custom.net.entity.CinemaData;
import com.jalladex.custom.ui.BaseActivity;

import app.util.DisplayFormat;
import util.StringUtils;

import overlay.DrivingRouteOverlay;
import overlay.RouteOverlay;
import overlay.TransitRouteOverlay;
import overlay.WalkingRouteOverlay;

import base.Logger;

import java.util.List;

public class NavigationRouteActivity extends BaseActivity implements View.OnClickListener {

    private MapView mapView;
    
    private BaiduMap baiduMap;
    
    private ImageView toggleButton;
    
    /**
     * 1： 公交 
     * 2：汽车
     * 3：步行
     */
    private int navigationType = 1;
    
    private CinemaData cinema;
    private ListView routeList;
    private RoutePlanAdapter routeAdapter;
    private LinearLayout topLayout;
    
    @Override
    protected int getLayoutId() {
        return R.layout.activity_cinema_map_route_navigation;
    }
    
    @Override
    protected void initView() {
        
        toggleButton = (ImageView) findViewById(R.id.iv_open_close);
        
        routeList = (ListView) findViewById(R.id.lv_route);
        
        mapView = (MapView) findViewById(R.id.map_view);
        
        topLayout = (LinearLayout) findViewById(R.id.ll_top);
        
        // These text and divider fields are declared further down, after initData.
        routeNameText = (TextView) findViewById(R.id.tv_route_name);
        
        timeText = (TextView) findViewById(R.id.tv_time);
        stationsText = (TextView) findViewById(R.id.tv_stations);
        walkKmText = (TextView) findViewById(R.id.tv_wakl_km);
        
        timeLine = findViewById(R.id.line_time);
        stationsLine = findViewById(R.id.line_stations);
        walkKmLine = findViewById(R.id.line_walk_km);
        
        topLayout.setOnClickListener(this);
        
        initMap();
        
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
            }
        });
        
        // This callback refits the overlay set in initData once the map has loaded. It then zooms
        // out by 0.5 from the resulting level, which leaves a margin around the route. If no
        // overlay was built, nothing happens.
        mapView.getMap().setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
            
            @Override
            public void onMapLoaded() {
                
                Rect r = new Rect(); 
                topLayout.getGlobalVisibleRect(r);
                
                if(overlay != null){
                    overlay.zoomToSpan();
                    MapStatusUpdate u = MapStatusUpdateFactory.zoomTo(baiduMap.getMapStatus().zoom-0.5f);
                    baiduMap.animateMapStatus(u);
                }
                
            }
        });
    }
    
    @Override
    protected void initData() {
        navBar.setHomeAsUp(this);
        navBar.setTitle("查看路线");

        Intent intent = getIntent();
        if (intent != null) {
            if (intent.hasExtra("CINEMA_MAP")) {
                cinema = (CinemaData) intent.getSerializableExtra("CINEMA_MAP");
            }
            
            // Defaults to 1 (transit) when the extra is absent.
            if (intent.hasExtra("NAVIGATION_TYPE")) {
                navigationType = intent.getIntExtra("NAVIGATION_TYPE", 1);
            }
          
            if(intent.hasExtra("NAVIGATION")){
               routeLine = (RouteLine) intent.getParcelableExtra("NAVIGATION");
            }
            
            if(intent.hasExtra("NAVIGATION_ROUTENAME")){
                routeName =  intent.getStringExtra("NAVIGATION_ROUTENAME");
            }
        }
        
        Logger.e(className, " onMapLoaded = initData ");    
        // routeLine must have been supplied, because its duration and distance are read without a
        // null check.
        routeNameText.setText(routeName);
        timeText.setText(DisplayFormat.formatDuration(routeLine.getDuration()));
        // Shows the whole route distance at first. For transit, showTransitInfo then replaces it
        // with the summed walking distance.
        walkKmText.setText(DisplayFormat.formatDistance(routeLine.getDistance()));
        
        // Each branch casts routeLine to the line class for navigationType. The "NAVIGATION" extra
        // must match the type, or the cast throws ClassCastException.
        if(navigationType == 1){
            showTransitInfo();
            TransitOverlay transitOverlay = new TransitOverlay(baiduMap);
            // overlay is assigned here so the map-loaded callback can refit it later; the same
            // object also handles marker clicks.
            overlay = transitOverlay;
            baiduMap.setOnMarkerClickListener(transitOverlay);
            transitOverlay.setData((TransitRouteLine)routeLine);
            transitOverlay.addToMap();
            transitOverlay.zoomToSpan();
            
            routeList.setAdapter(new NavigationStepAdapter(routeLine, NavigationRouteActivity.this, 1));
            
        }else if(navigationType == 2){
            
            // Driving and walking routes have no station count, so that text and its divider are
            // hidden.
            stationsText.setVisibility(View.GONE);
            stationsLine.setVisibility(View.GONE);
            
            DrivingOverlay drivingOverlay = new DrivingOverlay(baiduMap);
            overlay = drivingOverlay;
            baiduMap.setOnMarkerClickListener(drivingOverlay);
            drivingOverlay.setData((DrivingRouteLine)routeLine);
            drivingOverlay.addToMap();
            drivingOverlay.zoomToSpan();
            
            routeList.setAdapter(new NavigationStepAdapter(routeLine, NavigationRouteActivity.this, 2));
            
        }else if(navigationType == 3){
            
            stationsText.setVisibility(View.GONE);
            stationsLine.setVisibility(View.GONE);
            WalkingOverlay walkingOverlay = new WalkingOverlay(baiduMap);
            overlay = walkingOverlay;
            
            baiduMap.setOnMarkerClickListener(walkingOverlay);
            walkingOverlay.setData((WalkingRouteLine)routeLine);
            walkingOverlay.addToMap();
            walkingOverlay.zoomToSpan();
            
            routeList.setAdapter(new NavigationStepAdapter(routeLine, NavigationRouteActivity.this, 3));
            
        }
    }
    
    /**
     * Set only from the "NAVIGATION" extra and read by initData and showTransitInfo.
     */
    private RouteLine routeLine;
    private String routeName ;
    public TextView timeText;
    public TextView routeNameText;
    
    /**
     * 多少站
     */
    public TextView stationsText;
    /**
     *  步行多少公里
     */
    public TextView walkKmText;
    
    public View timeLine;
    public View stationsLine;
    public View walkKmLine;
    
    /**
     * Runs only for transit routes, before the transit overlay is added. A null routeLine leaves
     * every summary text as initData set it.
     */
    private void showTransitInfo(){
        if(routeLine != null){
            List allStep = routeLine.getAllStep();
            
            StringBuilder sb = new StringBuilder();
            int stations = 0;
            RouteNode node = null;
            LatLng latLng = null;
            String nodeSting = "";
            // 累计步行的米数
            int tempWakl = 0;
            
            // Every step may add walking metres parsed from its instructions. Steps with vehicle
            // info also add a title, a station count and an entrance marker, and they record their
            // exit for the closing marker.
            for (int i = 0; i < allStep.size(); i++) {
                TransitRouteLine.TransitStep transitStep = (TransitRouteLine.TransitStep) allStep.get(i);
                
                String contentText = transitStep.getInstructions();
                if(StringUtils.isNotEmpty(contentText)){
                    
                    //步行200米到
                    try {
                        int index = contentText.indexOf("米");
                        if(index != -1){
                            // Takes the text from index 2 up to the first "米" as an integer, so
                            // "步行200米到…" adds 200. Text that doesn't parse this way throws, is
                            // caught and adds nothing. Instructions without "米" add nothing
                            // either.
                            String temp = contentText.substring(2, index);
                            int tempInt = Integer.parseInt(temp);
                            tempWakl += tempInt;
                            Log.e("adapter", "tempWakl = "+temp);
                        }else{
                            contentText.indexOf("公里");
                        }
                        
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                
                
                
                VehicleInfo vehicleInfo = transitStep.getVehicleInfo();
                if (vehicleInfo != null) {
                    
                    sb.append(vehicleInfo.getTitle());
                    sb.append(" > ");
                    // Adds the stations passed on each vehicle leg to the count shown as "N站".
                    stations = stations + vehicleInfo.getPassStationNum();
                    
                    Logger.e("NavigationRouteActivity","entrance title = "+transitStep.getEntrance().getTitle() +" latlng = "+transitStep.getEntrance().getLocation().toString());
                    Logger.e("NavigationRouteActivity","exit title = "+transitStep.getExit().getTitle() +" latlng = "+transitStep.getExit().getLocation().toString());
                    
                    node = transitStep.getEntrance();
                    RouteNode exit = transitStep.getExit();
                    
                    String entranceString = vehicleInfo.getTitle() + " " +node.getTitle();
                    LatLng entranceLatLng = node.getLocation();
                    
                    // These are overwritten on every vehicle step, so after the loop they hold
                    // only the last vehicle's exit, which is marked once below.
                    nodeSting = vehicleInfo.getTitle() + " "+exit.getTitle();
                    latLng = exit.getLocation();
                    
                    BitmapDescriptor bitmap =BitmapDescriptorFactory.fromBitmap(createLabelBitmap(entranceString));
                    // Each entrance label is centred on its stop, and the step index is used as
                    // its z-order.
                    MarkerOptions option = new MarkerOptions().position(entranceLatLng).icon(bitmap).zIndex(i).draggable(true).anchor(0.5f, 0.5f);
                    baiduMap.addOverlay(option);
                    
                }
            }
          
          if(latLng != null){
          BitmapDescriptor bitmap =BitmapDescriptorFactory.fromBitmap(createLabelBitmap(nodeSting));
          MarkerOptions option = new MarkerOptions().position(latLng).icon(bitmap).zIndex(0).draggable(true).anchor(0.5f, 0.5f);
          baiduMap.addOverlay(option);
          }
          
          stationsText.setText(stations+"站");
          this.walkKmText.setText("步行"+DisplayFormat.formatDistance(tempWakl));
          // Each title was appended with the three characters " > ", so the trailing separator is
          // removed: "1路 > 2路 > " becomes "1路 > 2路". With no vehicle steps sb stays empty and
          // routeName is kept.
          if(sb.length() >= 3){
          routeNameText.setText(sb.delete(sb.length()-3, sb.length()));
          }
        }
          
    }
    
    /**
     * Builds a transparent bitmap 80 px wider than the measured text and 300 px tall, with a black
     * rounded box 50 px high and inset 20 px at each side, and centres white text in it. With
     * centerY 150, bottom is (150 − 50) / 2 + 150 = 200, so the box runs from y 200 to 250.
     * Because markers use anchor (0.5, 0.5), the bitmap centre sits on the stop and the box
     * appears 50 px below it.
     */
    private Bitmap createLabelBitmap(String nodeSting){
        // 声明绘制
        Paint paint = new Paint();
        String text = nodeSting;      //需要打印的文字

        paint.setColor(Color.WHITE);
        paint.setTextSize(28);
        paint.setStrokeWidth(2);
        paint.setAntiAlias(true);
        float length = paint.measureText(text);
        
        Rect rectText=new Rect(0,0,(int)length+80,300); 
        Bitmap bmp =Bitmap.createBitmap(rectText.right-rectText.left, rectText.bottom-rectText.top, Bitmap.Config.ARGB_8888);
        Logger.e(className, " rectBg = "+rectText.toString());
        Canvas canvas = new Canvas(bmp);
        canvas.drawColor(Color.TRANSPARENT);
        
        int bottom = (rectText.centerY() - 50)/2 + rectText.centerY();
        
        paint.setColor(Color.BLACK); 
        Rect rectBg = new Rect(20,bottom,rectText.right - 20, bottom + 50);
        canvas.drawRoundRect(new RectF(rectBg), 6, 6, paint);
        
        paint.setColor(Color.WHITE);
        paint.setTextSize(28);
        paint.setStrokeWidth(2);
        paint.setAntiAlias(true);
        Paint.FontMetricsInt fontMetrics = paint.getFontMetricsInt();
        // ---- 求出头部+底部 然后 除以2 ，既“baseLine” ---- 这样就能静确定位置
        int baseline = (rectBg.bottom + rectBg.top - fontMetrics.bottom - fontMetrics.top) / 2;

        paint.setTextAlign(Paint.Align.CENTER);
        
        // With Align.CENTER, x is the horizontal middle of the text, so it is drawn at the box's
        // centre.
        canvas.drawText(text, rectBg.centerX(), baseline, paint);
        
        return bmp;
    }
    
    /**
     * Called from initView before the callbacks are set. baiduMap must be assigned here before
     * initData builds overlays on it.
     */
    private void initMap() {
        View zoomlayout = mapView.getChildAt(1);    

        if(zoomlayout != null && (zoomlayout instanceof ImageView || zoomlayout instanceof ZoomControls)){
             zoomlayout.setVisibility(View.INVISIBLE); 
        } 
        mapView.showScaleControl(false);    
        mapView.showZoomControls(false); 
        
        baiduMap = mapView.getMap();
        // Zoom 19 is only a starting value; zoomToSpan in initData and onMapLoaded replaces it.
        MapStatusUpdate u = MapStatusUpdateFactory.zoomTo(19.0f);
        baiduMap.setMapStatus(u);
        
    }
    
    @Override
    protected void initListener() {
        
        
    }
    
    @Override
    public void onClick(View v) {
        
        switch (v.getId()) {
        case R.id.ll_top:
            
            // The visibility of the step list decides both the new state and which arrow icon is
            // shown.
            if(routeList.getVisibility() == View.VISIBLE){
                routeList.setVisibility(View.GONE);
                toggleButton.setImageResource(R.drawable.daohang_icon_zhankai);
            }else {
                toggleButton.setImageResource(R.drawable.daohang_icon_shouqi);
                routeList.setVisibility(View.VISIBLE);
            }
            
            break;

        default:
            break;
        }
        
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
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
    
    // 定制RouteOverly   
    private RouteOverlay overlay = null; 
    
    /**
     * Logs node and polyline clicks, passes them to the base class and returns true to report them
     * handled. The start and end points use the app's own icons; DrivingOverlay and TransitOverlay
     * below do the same for their route types.
     */
    private class WalkingOverlay extends WalkingRouteOverlay{
        /**
         * 构造函数
         * 
         * @param map 该类所用的BaiduMap对象
         */
        public WalkingOverlay(BaiduMap map) {
            super(map);
        }

        @Override
        public boolean onRouteNodeClick(int index) {
            Logger.e(className, "onRouteNodeClick = "+index);
            super.onRouteNodeClick(index);
            return true;
        }

        @Override
        public boolean onPolylineClick(Polyline polyline) {
            Logger.e(className, "onPolylineClick = "+polyline);
            super.onPolylineClick(polyline);
            return true;
        }

        @Override
        public BitmapDescriptor getStartIcon() {
            return BitmapDescriptorFactory.fromResource(R.drawable.daohang_icon_qidian);
        }

        @Override
        public BitmapDescriptor getEndIcon() {
            return BitmapDescriptorFactory.fromResource(R.drawable.daohang_icon_zhongdian2);
        }
    }
    
    /**
     * Same click handling and icons as WalkingOverlay, applied to driving routes.
     */
    private class DrivingOverlay extends DrivingRouteOverlay
    {
        /**
         * 构造函数
         * 
         * @param map 该类所用的BaiduMap对象
         */
        public DrivingOverlay(BaiduMap map) {
            super(map);
        }

        @Override
        public boolean onRouteNodeClick(int index) {
            Logger.e(className, "onRouteNodeClick = "+index);
            super.onRouteNodeClick(index);
            return true;
        }

        @Override
        public boolean onPolylineClick(Polyline polyline) {
            Logger.e(className, "onPolylineClick = "+polyline);
            super.onPolylineClick(polyline);
            return true;
        }

        @Override
        public BitmapDescriptor getStartIcon() {
            return BitmapDescriptorFactory.fromResource(R.drawable.daohang_icon_qidian);
        }

        @Override
        public BitmapDescriptor getEndIcon() {
            return BitmapDescriptorFactory.fromResource(R.drawable.daohang_icon_zhongdian2);
        }
    }
    
    /**
     * Same click handling and icons as WalkingOverlay, applied to transit routes. initData also
     * registers it as the map's marker click listener.
     */
    private class TransitOverlay extends TransitRouteOverlay {
        
        public TransitOverlay(BaiduMap map) {
            super(map);
        }

        @Override
        public boolean onRouteNodeClick(int index) {
            Logger.e(className, "onRouteNodeClick = "+index);
            super.onRouteNodeClick(index);
            return true;
        }

        @Override
        public boolean onPolylineClick(Polyline polyline) {
            Logger.e(className, "onPolylineClick = "+polyline);
            super.onPolylineClick(polyline);
            return true;
        }

        @Override
        public BitmapDescriptor getStartIcon() {
            return BitmapDescriptorFactory.fromResource(R.drawable.daohang_icon_qidian);
        }
        
        @Override
        public BitmapDescriptor getEndIcon() {
            return BitmapDescriptorFactory.fromResource(R.drawable.daohang_icon_zhongdian2);
        }

    }
}
