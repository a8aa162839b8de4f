/*
 * Shows the details of one cinema. initData takes the id and name from the app cache and requests
 * the full record, and cinemaCallback parses the "cinema_data" JSON into cinemaData, splits its
 * coordinate, then fills the photo strip and the text sections. bindCinemaData starts the location
 * client, and a later "BAIDU_LOCATION" broadcast gives the user's position, from which initMap
 * builds a fixed map with one marker showing the distance. Clicks fold or unfold the notice and
 * transport text, open sharing, or dial the cinema. The map code reads cinemaData, so it depends
 * on a successful response having arrived first.
 */
package com.jalladex.custom.ui.activity.cinema;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.ApiClient;
import net.HttpClient;
import net.HttpResponse;

import app.adapter.PosterAdapter;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.jalladex.custom.R;
import com.jalladex.custom.application.AppContext;
import com.jalladex.custom.color.ColorHelper;
import com.jalladex.custom.net.entity.CinemaData;
import com.jalladex.custom.net.entity.FeatureInfo;
import com.jalladex.custom.net.entity.PosterData;
import com.jalladex.custom.ui.BaseActivity;
import com.jalladex.custom.ui.DialogFactory;
import com.jalladex.custom.ui.widget.MyScrollViewScrollListener;
import com.jalladex.custom.ui.widget.MyViewPager;
import com.jalladex.custom.ui.widget.ShareDialog;
import com.ms.square.android.expandabletextview.ExpandableTextView;

import app.util.ActivityNavigator;
import app.util.CommonUtil;
import app.util.ImageLoaderUtil;
import util.JsonUtils;

import base.DistanceUtils;
import base.Logger;

import imageloader.ImageLoader2;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Screen built on BaseActivity's template: getLayoutId, initView, initData, initListener and
 * onPostInit are overridden here and called by the base class. The same instance handles every
 * click through onClick.
 */
public class CinemaDetailActivity_hyc extends BaseActivity implements View.OnClickListener {


    private int selectedPosition = -1;

    private RelativeLayout titleLayout;
    // 头部 ViewPager
    private MyViewPager headPager;
    // 头部底部 影院名称
    private TextView cinemaNameView;
    // 影院信息
    private LinearLayout cinemaInfoLayout;
    // 特色
    private LinearLayout featureLayout;

    private LinearLayout featureItemsLayout;
    // 公告
    private LinearLayout introduceLayout;
    private TextView featureTitleView;
    private TextView noticeTitleView;
    private TextView noticeView;

    private ImageView noticeArrow;
    private TextView busView;
    private TextView phoneView;
    private ImageView busArrow;
    private TextView addressView;
    private LinearLayout backLayout;
    private TextView titleView;

    private ImageView backIcon;
    private ImageView noPicImage;
    private LinearLayout picsLayout;

    private LinearLayout busLayout;
    private RelativeLayout mobileLayout;

    private RelativeLayout addressLayout;
    private ImageView shareIcon;
    // 百度MapView

    private MapView mapView;
    // 百度Map
    private BaiduMap baiduMap;
    // 弹出窗口
    private InfoWindow infoWindow;

    /**
     * Marker content inflated in initMapPopupView; the map draws it as the marker icon, so it is
     * not shown as a normal view.
     */
    private View mapPopupView;
    private TextView navRouteView;

    private InfoWindow.OnInfoWindowClickListener infoWindowClickListener;

    private RecyclerView picsRecycler;

    /**
     * Receives the same joined transport text that bindCinemaData puts in busView.
     */
    ExpandableTextView busExpandText;
    private ExpandableTextView noticeExpandText;
    /**
     * User position as decimal strings, set only from the location broadcast and parsed back to
     * doubles in updateDistance.
     */
    public String longitude;
    public String latitude;
    int currentIndex;

    private MyScrollViewScrollListener scrollView;

    /**
     * Static, so one list is shared by every instance of this screen; initPicsList and
     * initHeadImages clear and refill it before they use it.
     */
    public static List<PosterData> posters = new ArrayList<PosterData>();

    /**
     * Stays null until the first successful response; lng and lat are filled in the callback from
     * the "coordinate" string.
     */
    private CinemaData cinemaData;

    /**
     * Kept so that onErrorMessage can repeat the same request.
     */
    private String cinemaId;
    // 影院基本信息接口回调
    private HttpClient.HttpCallback cinemaCallback = new HttpClient.HttpCallback() {
        @Override
        public void onResponse(String taggetId, HttpResponse response) {
            dismissLoading();
            if (response.isSuccess()) {
                hideErrorPage(null);
                // Only the "cinema_data" member of the response is parsed into CinemaData.
                String body = JsonUtils.getJsonString(response.data, "cinema_data");
                try {

                    cinemaData = JsonUtils.fromJson(body, CinemaData.class);
                    // The share icon shows only when the app-wide share flag is on and the cinema
                    // carries a share payload; otherwise it stays hidden.
                    if (AppContext.getInstance().isShareEnabled) {
                        if (cinemaData != null && cinemaData.share != null) {
                            shareIcon.setVisibility(View.VISIBLE);
                        } else {
                            shareIcon.setVisibility(View.GONE);
                        }
                    } else {
                        shareIcon.setVisibility(View.GONE);
                    }
                    // The coordinate is read as "longitude,latitude": "116.40,39.91" gives lng
                    // "116.40" and lat "39.91". An empty value or a lone comma leaves both as
                    // empty strings, which later makes the parse in addCinemaMarker throw; its
                    // catch skips the marker.
                    if (CommonUtil.isNotEmpty(cinemaData.coordinate)) {
                        if (!cinemaData.coordinate.equals(",")) {
                            String[] coord = cinemaData.coordinate.split(",");
                            // 坐标格式为 "经度,纬度"
                            cinemaData.lng = coord[0];
                            cinemaData.lat = coord[1];
                        } else {
                            cinemaData.lng = "";
                            cinemaData.lat = "";
                        }
                    } else {
                        cinemaData.lng = "";
                        cinemaData.lat = "";
                    }
                    // The photo list is built before the sections are bound; bindCinemaData also
                    // starts location, which leads to the map.
                    initPicsList();
                    bindCinemaData();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {
                // On failure the base class shows its error page; its retry reaches
                // onErrorMessage.
                handleResponse(MODE_ERROR_PAGE, taggetId, response);
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_cinema_detail_hyc;
    }

    @Override
    protected void initView() {
        scrollView = (MyScrollViewScrollListener) findViewById(R.id.sv_scroll);
        picsRecycler = (RecyclerView) findViewById(R.id.rv_pics);

        mapView = (MapView) findViewById(R.id.map_view);
        // The map is made visible here, but it is set up only later, when the location broadcast
        // arrives.
        mapView.setVisibility(View.VISIBLE);

        // 拖动地图和scrollview事件冲突的问题
        mapView.getChildAt(0).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    scrollView.requestDisallowInterceptTouchEvent(false);
                } else {
                    scrollView.requestDisallowInterceptTouchEvent(true);
                }
                return false;
            }
        });

        headPager = (MyViewPager) findViewById(R.id.vp_head_cinemas);
        backLayout = (LinearLayout) findViewById(R.id.ll_back);
        picsLayout = (LinearLayout) findViewById(R.id.ll_cinema_pics);
        shareIcon = (ImageView) findViewById(R.id.iv_share);
        mobileLayout = (RelativeLayout) findViewById(R.id.rl_mobile);
        titleLayout = (RelativeLayout) findViewById(R.id.rl_cinema_title);
        addressLayout = (RelativeLayout) findViewById(R.id.rl_address);
        cinemaNameView = (TextView) findViewById(R.id.tv_cinema_name);
        cinemaInfoLayout = (LinearLayout) findViewById(R.id.ll_cinema_info);
        featureLayout = (LinearLayout) findViewById(R.id.ll_cinema_feature);
        introduceLayout = (LinearLayout) findViewById(R.id.ll_cinema_introduce);
        busLayout = (LinearLayout) findViewById(R.id.ll_bus_parent);
        featureTitleView = (TextView) findViewById(R.id.tv_feature);
        noticeTitleView = (TextView) findViewById(R.id.tv_notice_title);
        noticeView = (TextView) findViewById(R.id.tv_notice);
        noticeArrow = (ImageView) findViewById(R.id.iv_notice_jiantou);
        busView = (TextView) findViewById(R.id.tv_bus_name);
        featureItemsLayout = (LinearLayout) findViewById(R.id.ll_feature_item);
        titleView = (TextView) findViewById(R.id.tv_cinema_title);
        backIcon = (ImageView) findViewById(R.id.iv_back);
        noPicImage = (ImageView) findViewById(R.id.iv_head_no_cinema_pic);
        busArrow = (ImageView) findViewById(R.id.iv_bus_jiantou);
        phoneView = (TextView) findViewById(R.id.tv_phone);
        addressView = (TextView) findViewById(R.id.tv_address);

        // One listener, this activity, serves all these views; onClick tells them apart by id.
        backLayout.setOnClickListener(this);
        noticeView.setOnClickListener(this);
        phoneView.setOnClickListener(this);
        busView.setOnClickListener(this);
        addressLayout.setOnClickListener(this);
        shareIcon.setOnClickListener(this);
        mobileLayout.setOnClickListener(this);
        cinemaNameView.setOnClickListener(this);

        busExpandText = (ExpandableTextView) findViewById(R.id.expand_text_view);
        noticeExpandText = (ExpandableTextView) findViewById(R.id.expand_text_view_notice);

        // 监听所有滚动事件
        scrollView.setOnScrollListener(new MyScrollViewScrollListener.OnScrollListener() {
            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
            @Override
            public void onScroll(int y) {
            }
        });


        // Runs once, after the first layout, when the line count is known. Text of more than one
        // line is folded to two lines with the arrow shown, and the tag "down" marks it folded for
        // onClick. Single-line text gets no tag, so clicking it does nothing.
        busView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int line = busView.getLineCount();
                Logger.e(className, "====   lineCount = " + line);
                if (line > 1) {
                    // 标记为 down 表示当前处于折叠状态
                    busView.setTag("down");
                    busView.setMaxLines(2);
                    busArrow.setVisibility(View.VISIBLE);
                } else {
                    busView.setMaxLines(1000);
                    busArrow.setVisibility(View.GONE);
                }

                // Removed on the first call so that later layouts, such as those from unfolding,
                // don't fold the text again.
                busView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
    }

    @Override
    protected void initData() {
        // The cached cinema supplies the id and the name shown before the full record arrives.
        CinemaData mCc = AppContext.getInstance().cache.getCinema();
        cinemaId = mCc.id;
        cinemaNameView.setText(mCc.name);
        showDefaultWaiting();
        ApiClient.getCinemaInfo(cinemaId, cinemaCallback);
    }

    @Override
    protected void addActions(IntentFilter filter) {
        super.addActions(filter);
        // Without this action, onBroadcast would never get the location fix that builds the map.
        filter.addAction("BAIDU_LOCATION");
    }

    @Override
    public void onBroadcast(String cmd, int status, Bundle data) {

        if (cmd.equals("BAIDU_LOCATION")) {
            //接收到定位器发回的消息
            Logger.e(className, " onReceive  BAIDU_LOCATION === BAIDU_LOCATION");
            // Doubles become strings by concatenation, so 116.4 becomes "116.4"; updateDistance
            // parses them back. Each broadcast runs initMap again, which adds another marker
            // overlay.
            longitude = "" + data.getDouble("Longitude");
            latitude = "" + data.getDouble("Latitude");
            initMap();
        } else {
            super.onBroadcast(cmd, status, data);
        }
    }

    @Override
    protected boolean isStatusBarTintEnabled() {
        return true;
    }

    @Override
    protected void initListener() {
        // The base navigation bar is hidden because the layout draws its own title bar; the title
        // set here is therefore not seen.
        navBar.setVisibility(View.GONE);
        navBar.setTitle(getString(R.string.cinema_activity_detail_title));
    }

    @Override
    protected void onPostInit() {
        // The numbers are theme color slots from ColorHelper.
        ColorHelper.setBackgroundByIndex(titleLayout, 0);
        ColorHelper.setTextColorByIndex(featureTitleView, 16);
        ColorHelper.setTextColorByIndex(noticeTitleView, 16);
        ColorHelper.setTextColorByIndex(noticeView, 14);

    }

    /**
     * Builds a static preview: zoom buttons hidden, all gestures off, zoom level 19, then the
     * cinema marker is added.
     */
    private void initMap() {
        mapView.showZoomControls(false);// 隐藏缩放按钮
        baiduMap = mapView.getMap();
        baiduMap.getUiSettings().setAllGesturesEnabled(false); // 设置地图不能滑动
        MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.zoomTo(19);  // (设置放大级别)
        baiduMap.setMapStatus(mapStatusUpdate);
        addCinemaMarker();
    }

    private void addCinemaMarker() {

        // Any failure, such as an empty lat or lng from the callback, is caught here and the map
        // is left without a marker.
        try {
            initMapPopupView();
            // LatLng takes latitude first, while the source string gave longitude first.
            LatLng point = new LatLng(Double.parseDouble(cinemaData.lat),
                    Double.parseDouble(cinemaData.lng));

            // The popup view is turned into a bitmap, so the distance and address show as the
            // marker image, centered on the point by the 0.5, 0.5 anchor.
            BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromView(mapPopupView);
            MarkerOptions option = new MarkerOptions().position(point).icon(bitmapDescriptor).zIndex(0).draggable(false).anchor(0.5f, 0.5f);
            baiduMap.addOverlay(option);
            // 居中显示地图中心
            MapStatusUpdate mLatLng = MapStatusUpdateFactory.newLatLng(point); // 设置地图中心点
            baiduMap.setMapStatus(mLatLng);

            // Tapping the marker opens route planning to the cinema; returning false leaves the
            // map's default marker handling in place.
            BaiduMap.OnMarkerClickListener onMarkerClickListener = new BaiduMap.OnMarkerClickListener() {
                @Override
                public boolean onMarkerClick(Marker marker) {
                    ActivityNavigator.openRoutePlan(CinemaDetailActivity_hyc.this, cinemaData);

                    return false;
                }
            };


            baiduMap.setOnMarkerClickListener(onMarkerClickListener);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 初始化地图上的影院弹出框
     */
    private void initMapPopupView() {

        Logger.e(className, "initMapPopupView----");
        // Inflated with no parent, so the root gets no layout params; the body's params are set by
        // hand at the end.
        mapPopupView = LayoutInflater.from(this).inflate(R.layout.layout_map_pop_cinema, null);

        TextView distanceView = (TextView) mapPopupView.findViewById(R.id.tv_distance);
        TextView addressTextView = (TextView) mapPopupView.findViewById(R.id.tv_address);
        navRouteView = (TextView) mapPopupView.findViewById(R.id.tv_nav_route);

        ColorHelper.setTextColorByIndex(distanceView, 14);
        ColorHelper.setTextColorByIndex(addressTextView, 14);
        ColorHelper.setBackgroundGradient(navRouteView, 12, false, new float[]{});

        // 处理下过长地址
        if (!TextUtils.isEmpty(cinemaData.address)) {
            String address = cinemaData.address;
            if (address.length() > 15) {
                address = address.substring(0, 12) + "...";
            }
            addressTextView.setText(address);
        } else {
            addressTextView.setText("");
        }

        // The distance must be computed before setDistanceText reads it. latitude and longitude
        // are set, since this runs only from the broadcast path.
        updateDistance(latitude, longitude);
        setDistanceText(distanceView);


        mapPopupView.findViewById(R.id.rl_map_body).setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

    }

    /**
     * The cinema's coordinates pass through CommonUtil.toFloat, while the user's pass through
     * Double.parseDouble, which throws on null or bad text. The result is truncated to an int
     * before it is stored in distanceMe.
     */
    private void updateDistance(String lat, String lng) {
        cinemaData.distanceMe = (int) DistanceUtils.getDistance(CommonUtil.toFloat(cinemaData.lat), CommonUtil.toFloat(cinemaData.lng), Double.parseDouble(lat), Double.parseDouble(lng));
    }

    private void setDistanceText(TextView distanceView) {
        try {
            // Divides by 1000 and shows one decimal: a distance of 1280 shows as "1.3". If
            // formatting fails, the raw integer is shown.
            distanceView.setText("" + new DecimalFormat("0.0").format((double) cinemaData.distanceMe / 1000) + "");
        } catch (Exception e) {
            e.printStackTrace();
            distanceView.setText("" + cinemaData.distanceMe + "");
        }
    }

    @Override
    protected void onResume() {
        // Auto-scroll resumes each time the screen comes back. MapView needs its own lifecycle
        // calls forwarded in all three methods.
        headPager.startAutoScroll();
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onDestroy() {
        headPager.stopAutoScroll();
        super.onDestroy();
        mapView.onDestroy();
    }

    private void bindCinemaData() {
        // Starts location updates; the fix comes back as the "BAIDU_LOCATION" broadcast, so the
        // map appears only after this call.
        AppContext.getInstance().locationClient.start();


        if (!TextUtils.isEmpty(cinemaData.phone)) {
            phoneView.setText(cinemaData.phone);
        } else {
            phoneView.setText("");
        }

        if (!TextUtils.isEmpty(cinemaData.address)) {
            addressView.setText(cinemaData.address);
        } else {
            addressView.setText("");
        }
        // The notice goes to both the plain TextView and the expandable view; with no notice the
        // whole section is hidden.
        if (!TextUtils.isEmpty(cinemaData.notice)) {
            introduceLayout.setVisibility(View.VISIBLE);
            noticeView.setText(cinemaData.notice);
            Logger.e(className, "-----------notice = " + cinemaData.notice);
            noticeExpandText.setText(cinemaData.notice);

        } else {
            introduceLayout.setVisibility(View.GONE);
        }


        // The transport block is hidden, together with its divider, only when bus, subway and car
        // are all empty. Otherwise the non-empty parts are joined with newlines: bus "B1", no
        // subway, and car "P" give "B1\nP".
        if (TextUtils.isEmpty(cinemaData.bus_line) && TextUtils.isEmpty(cinemaData.subway) && TextUtils.isEmpty(cinemaData.car)) {
            busLayout.setVisibility(View.GONE);
            findViewById(R.id.view_address_divider).setVisibility(View.GONE);
        } else {
            StringBuilder busFerryBuilder = new StringBuilder();
            if (CommonUtil.isNotEmpty(cinemaData.bus_line)) {
                busFerryBuilder.append("" + cinemaData.bus_line);
            }
            if (CommonUtil.isNotEmpty(cinemaData.subway)) {
                busFerryBuilder.append("\n");
                busFerryBuilder.append("" + cinemaData.subway);
            }
            if (CommonUtil.isNotEmpty(cinemaData.car)) {
                busFerryBuilder.append("\n");
                busFerryBuilder.append("" + cinemaData.car);
            }

            busView.setText(busFerryBuilder.toString());
            Logger.e(className, "" + busFerryBuilder.toString());
            busExpandText.setText(busFerryBuilder.toString());

        }



        // 隐藏影院信息最后一项的分割线
        int count = cinemaInfoLayout.getChildCount();
        // Each child of the info layout must contain a view_divider, or this throws; the last
        // one's divider is hidden so no line sits below the final row.
        View child = cinemaInfoLayout.getChildAt(count - 1);
        child.findViewById(R.id.view_divider).setVisibility(View.GONE);

        // Cleared first so that binding again doesn't duplicate the feature rows.
        featureItemsLayout.removeAllViews();
        Logger.e(className, " mCinemaData.feature:" + cinemaData.feature);
        if (cinemaData.feature != null && !cinemaData.feature.isEmpty()) {
            // 特色
            for (int i = 0; i < cinemaData.feature.size(); i++) {
                featureItemsLayout.addView(createFeatureView(i));
            }
            int countFeature = featureItemsLayout.getChildCount();
            // As with the info rows, the last feature row loses its divider.
            View childFeature = featureItemsLayout.getChildAt(countFeature - 1);
            childFeature.findViewById(R.id.view_divider).setVisibility(View.GONE);

            Logger.e(className, " ------------------------------------------------------ ");

        } else {
            featureLayout.setVisibility(View.GONE);
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////////
    // 头图
    ///////////////////////////////////////////////////////////////////////////////////////////

    public int posterCount = 0;

    //获取特色内容   影院详情
    private View createFeatureView(int index) {
        // Inflated with no parent; the caller adds it to featureItemsLayout. index must be inside
        // cinemaData.feature.
        View itemView = LayoutInflater.from(this)
                .inflate(R.layout.activity_cinema_detail_feature_item2, null, false);

        TextView titleView = (TextView) itemView.findViewById(R.id.tv_feature_name);
        final ExpandableTextView contentView = (ExpandableTextView) itemView.findViewById(R.id.expand_text_view);

        ColorHelper.applyStyleDefault(titleView, 12);

        FeatureInfo info = cinemaData.feature.get(index);



        if (CommonUtil.isNotEmpty(info.name)) {
            titleView.setText(info.name);
        } else {
            titleView.setText("");
        }
        contentView.setText(info.desc);

        return itemView;
    }

    /**
     * Notice fold state: false means limited to 4 lines, true means up to 1000 lines.
     */
    boolean noticeExpanded = false;

    @Override
    public void onClick(View v) {
        int vid = v.getId();

        switch (vid) {
            case R.id.ll_back:
                finish();
                break;
            case R.id.iv_share:
                new ShareDialog(this, 2, cinemaData).show();
                break;
            case R.id.rl_address:
                // The address row is clickable but does nothing.
                break;

            case R.id.tv_notice:
                // Each click flips between 1000 lines and 4, with the arrow icon swapped to match.
                TextView noticeView = (TextView) v;
                Logger.e(className, "" + noticeExpanded);

                if (!noticeExpanded) {
                    noticeView.setMaxLines(1000);
                    noticeExpanded = true;
                    noticeArrow.setImageResource(R.drawable.expander_close_holo_light);
                } else {
                    noticeView.setMaxLines(4);
                    noticeExpanded = false;
                    noticeArrow.setImageResource(R.drawable.expander_open_holo_light);
                }
                break;
            case R.id.tv_bus_name:
                try {
                    // A "down" tag means folded: unfolding clears the tag, and folding again sets
                    // it back. A null tag, left on single-line text, makes the click do nothing.
                    final String flag = (String) busView.getTag();
                    //  status = down 展开文字并更换图标，
                    Logger.e(className, "====   status = " + flag);
                    if (flag != null) {
                        if (flag.equals("down")) {
                            busView.setTag("");
                            busView.setMaxLines(1000);
                            busArrow.setImageResource(R.drawable.expander_close_holo_light);
                        } else {
                            busArrow.setImageResource(R.drawable.expander_open_holo_light);
                            busView.setMaxLines(2);
                            busView.setTag("down");
                        }
                        // Asks for a new layout so the scroll content takes the changed height.
                        busView.requestLayout();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case R.id.tv_phone:
            case R.id.rl_mobile:
                callPhone();
                break;
        }
    }


    private void callPhone() {
        // Does nothing without data or a phone number.
        if (cinemaData == null || TextUtils.isEmpty(cinemaData.phone)) {
            return;
        }
        // Numbers are comma separated: "123,456" opens a picker with two entries, while a single
        // number is dialed directly.
        String[] phoneInfos = cinemaData.phone.split(",");
        if (phoneInfos.length > 1) {
            DialogFactory.createItemsDialog(CinemaDetailActivity_hyc.this,
                    false, 0, "", phoneInfos,
                    0, new DialogFactory.ListCallback() {
                        @Override
                        public void onItemClick(int which, CharSequence[] items, int position) {
                            ActivityNavigator.dialPhone(CinemaDetailActivity_hyc.this, items[position].toString());
                        }

                        @Override
                        public void onCancel(int which, CharSequence[] items) {
                        }
                    });
        } else {
            ActivityNavigator.dialPhone(CinemaDetailActivity_hyc.this, phoneInfos[0]);
        }
    }

    private void updateViews() {
    }


    /**
     * Endless pager over the cinema photos. The list must be non-empty, because the constructor
     * sets posterCount, which is the divisor in instantiatePage.
     */
    class PosterPagerAdapter extends PagerAdapter {


        public List<PosterData> posters = new ArrayList<PosterData>();
        public Context context;

        public PosterPagerAdapter(Context context, List<PosterData> posters) {
            this.context = context;
            this.posters = posters;
            posterCount = posters.size();
        }

        @Override
        public int getCount() {
            // Integer.MAX_VALUE pages allow endless swiping; each position wraps to a real poster
            // by modulo.
            return Integer.MAX_VALUE;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return instantiatePage(container, position);
        }

        public View instantiatePage(ViewGroup container, int position) {
            View item = LayoutInflater.from(this.context).inflate(R.layout.cinema_details_vp_head_item, null);
            container.addView(item);
            // Position 301 with 3 posters gives index 2, stored on the poster so that a click
            // opens the preview at that image.
            PosterData posterData = posters.get(position % posterCount);
            if (posterData != null) {
                posterData.position = position % posterCount;
                ImageView adsImgView = (ImageView) item.findViewById(R.id.iv_vp_adverts);
                ImageLoader2.getInstance().displayImage(posterData.original_poster_url,
                        adsImgView,
                        ImageLoaderUtil.createDisplayOptions(R.drawable.home_ad_image));
                Logger.e("CinemaDetailActivity_hyc", " instantiateItem  position = " + position);
                item.setTag(posterData);
                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PosterData posterData = (PosterData) v.getTag();
                        if (!TextUtils.isEmpty(posterData.original_poster_url)) {
                            // Opens the preview only when the poster has a URL, passing the whole
                            // list as JSON and the clicked index.
                            ActivityNavigator.openStagePreview((Activity) PosterPagerAdapter.this.context, "", posterData.position, JsonUtils.toJson(PosterPagerAdapter.this.posters), 2);
                        }
                    }
                });
            }

            return item;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Pages are created per position, so each one is removed from the container when the
            // pager drops it.
            container.removeView((View) object);
            Logger.e("viewpager adapter ", "destroyItem  position = " + position);
        }
    }

    private void initHeadImages() {

        // A single photo is shown as a still image instead of the pager. Several photos start the
        // pager at 300, so the user can swipe backward at once: with 4 photos, 300 % 4 = 0 opens
        // on the first.
        if (cinemaData != null && cinemaData.photo.length > 0) {
            posters.clear();
            headPager.setVisibility(View.VISIBLE);
            Logger.e("initHeadImg", "photo length" + cinemaData.photo.length);
            for (String img : cinemaData.photo) {
                PosterData posterData = new PosterData();
                posterData.original_poster_url = img;
                posters.add(posterData);
                Logger.e("", "info:" + img);
            }
            headPager.setAdapter(new PosterPagerAdapter(CinemaDetailActivity_hyc.this, posters));
            noPicImage.setVisibility(View.GONE);

            // The adapter was already set above, but for one photo the pager is hidden and the
            // still image takes over, with its own click to the preview.
            if (posters.size() == 1) {
                noPicImage.setVisibility(View.VISIBLE);
                headPager.setVisibility(View.GONE);
                ImageLoaderUtil.displayImage(noPicImage, posters.get(0).original_poster_url, ImageLoaderUtil.adOptions);
                noPicImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!TextUtils.isEmpty(posters.get(0).original_poster_url)) {
                            ActivityNavigator.openStagePreview(CinemaDetailActivity_hyc.this, "", 0, JsonUtils.toJson(posters), 2);
                        }
                    }
                });
            } else {
                headPager.setCurrentItem(300);
                headPager.startAutoScroll();
            }

        } else {
            noPicImage.setVisibility(View.VISIBLE);
            headPager.setVisibility(View.GONE);
        }
    }

    /**
     * Horizontal strip of cinema photos; it refills the shared static list and gives it to
     * PosterAdapter. With no photos the strip's section is hidden.
     */
    private void initPicsList() {


        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        picsRecycler.setLayoutManager(linearLayoutManager);
        if (cinemaData != null && cinemaData.photo.length > 0) {
            posters.clear();
            Logger.e("initHeadImg", "photo length" + cinemaData.photo.length);
            for (String img : cinemaData.photo) {
                PosterData posterData = new PosterData();
                posterData.original_poster_url = img;
                posters.add(posterData);
                Logger.e("", "info:" + img);
            }
            picsRecycler.setAdapter(new PosterAdapter(posters, CinemaDetailActivity_hyc.this));
        } else {
            picsLayout.setVisibility(View.GONE);
        }
    }


    /////////////////////////////////////////////////////////////////////////////////////////////
    //异常情况重新进行访问
    ////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public void onErrorMessage(String flag) {
        // Retry after an error: shows the waiting view and repeats the cinema request with the
        // saved id.
        super.onErrorMessage(flag);
        // 重新进行访问
        showDefaultWaiting();
        ApiClient.getCinemaInfo(cinemaId, cinemaCallback);
    }

    /**
     * List adapter over feature entries; each getView call inflates a new row and sets its
     * description.
     */
    class FeatureAdapter extends BaseAdapter {

        private Context context;
        private List<FeatureInfo> features;

        public FeatureAdapter(Context context, List<FeatureInfo> features) {
            this.context = context;
            this.features = features;
        }

        @Override
        public int getCount() {
            return features.size();
        }

        @Override
        public Object getItem(int position) {
            return features.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = LayoutInflater.from(context).inflate(R.layout.activity_cinema_detail_feature_item2, parent, false);
            FeatureInfo featureInfo = features.get(position);
            Logger.e(className, " position = " + position + " desc = " + featureInfo.desc);
            ExpandableTextView expandableTextView = (ExpandableTextView) view.findViewById(R.id.expand_text_view);
            expandableTextView.setText(featureInfo.desc);

            // When a row expands or collapses, the list is told that its data changed so it
            // measures the row heights again.
            expandableTextView.setOnExpandStateChangeListener(new ExpandableTextView.OnExpandStateChangeListener() {

                @Override
                public void onExpandStateChanged(TextView textView, boolean isExpanded) {
                    notifyDataSetChanged();
                }
            });
            return view;
        }
    }
}
