/*
 * Runs the home screen for one cinema: it loads adverts, new-coupon status, the user's last order
 * and the cinema's play info, then lets the user pick a movie, a date and a show, which opens seat
 * selection. loadData fires the requests, and their answers come back through adsListener,
 * couponListener and orderListener; orderListener hands play info to handleCinemaData, which fills
 * playInfos and both cover-flow adapters. Selecting a movie in either flow sets selectedMovieIndex
 * and posts changeMovieRunnable, which rebuilds the date tabs and calls refreshDayShow to build
 * one row per show. onResume either reuses the loaded data (less than ten minutes old and
 * cinemaChanged false) or reloads, and most broadcasts only set cinemaChanged so that the next
 * resume reloads. A touch listener on the scroll view polls the scroll position to fade in a
 * floating title and to move the date list into a pinned header.
 */
package com.jalladex.custom.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import config.Broadcasts;
import analytics.EventTracker;

import net.ApiClient;
import net.HttpClient;
import net.HttpResponse;

import app.adapter.CinemaTagAdapter;
import app.adapter.DateTabHolder;
import app.adapter.MainDateAdapter;
import app.adapter.ScheduleViewHolder;
import app.adapter.StageAdapter;

import app.util.ActivityNavigator;
import app.util.ActivityStack;
import app.util.BitmapUtils;
import app.util.CommonUtil;
import app.util.ImageLoaderUtil;
import app.util.ImageLoaderUtils;
import util.JsonUtils;
import app.util.TicketDialog;
import app.util.ToastUtils;

import base.Logger;
import base.NumberUtil;
import base.ScreenUtil;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.google.gson.reflect.TypeToken;
import com.jalladex.custom.R;
import com.jalladex.custom.application.AppContext;
import com.jalladex.custom.color.ColorHelper;
import com.jalladex.custom.entity.City;
import com.jalladex.custom.entity.LastOrder;
import com.jalladex.custom.net.entity.Advert;
import com.jalladex.custom.net.entity.CinemaData;
import com.jalladex.custom.net.entity.ClientUpdateInfo;
import com.jalladex.custom.net.entity.DaysAndPreferential;
import com.jalladex.custom.net.entity.PlayInfo;
import com.jalladex.custom.net.entity.PromotionData;
import com.jalladex.custom.net.entity.ShowInfo;
import com.jalladex.custom.ui.BaseActivity;
import com.jalladex.custom.ui.DialogFactory;
import com.jalladex.custom.ui.activity.movies.AdvertPagerAdapter;
import com.jalladex.custom.ui.widget.MyViewPager;
import com.jalladex.custom.ui.widget.fancycoverflow.FancyCoverFlow;
import com.jalladex.custom.ui.widget.maipinrefreshlistview.PullToRefreshBase;
import com.jalladex.custom.ui.widget.pulltorefresh.PullToRefreshScorllView;
import com.jalladex.custom.ui.widget.residemenu.SideMenu;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity implements View.OnClickListener , PullToRefreshBase.OnRefreshListener{

    /**
     * Set to true when a second back press within two seconds exits the app; static, so other
     * classes can read it without an instance.
     */
    public static boolean isExiting = true;
    public static boolean isFirstStart = false;
	/**
	 * Static and shared by every instance. It is set from the MOVIE_ID extra when STATUS is 8,
	 * from a push, from the gotomain broadcast and by each movie selection, and cleared on
	 * CHANGE_CINEMA. handleCinemaData and onResume look it up in playInfos to choose the poster to
	 * select, falling back to index 0.
	 */
	public static String selectedMovieId = "";// 当前选中的影片id
    /**最后一笔订单弹窗**/
    TicketDialog lastOrderDialog;
    /** 上次返回键时间 */
    private long lastBackPressTime;
    /** 标题栏 */
    private View navLayout;
    /** 标题栏左侧布局 */
    private View navLeftLayout;
    /** 标题栏右侧布局 */
    private View navRightLayout;
    /** 标题栏 城市按钮 */
    private TextView cityText;
    /** 标题 */
    private TextView titleText;
    /** 标题栏 城市图标 */
    private ImageView cityIcon;
    /** 侧边栏 */
    private SideMenu sideMenu;
    /** 日期列表 */
    private RecyclerView dateList;
    /** 日期栏布局  */
    private FrameLayout dateLayout;
    /** 日期栏 悬停布局  */
    private FrameLayout dateLayoutInTag;
    /** 顶部影片名栏 */
    private FancyCoverFlow topTagFlow;
    /** 电影海报布局 */
    public FancyCoverFlow stageFlow;
    private TextView topTagNameText;
    /** 广告轮播 */
    private MyViewPager adViewPager;
    /** 广告列表 */
    private ArrayList<Advert> adList;
    /** 广告适配器 */
    private AdvertPagerAdapter adAdapter;
    /** 悬浮标题栏 */
    private View floatTitleLayout;
    /**
     * Shown only when the play-info response carries a non-empty notice; the text view inside it
     * is looked up when that response is handled.
     */
    public View noticeLayout;
    public TextView noticeText;
    private TextView noticeTitleText;
    /** 电影详情布局  */
    private LinearLayout movieDetailLayout;

    /** 卡券通知布局 */
    private RelativeLayout discountNoticeLayout;
    private TextView discountNoticeText;

    /** 影院排期布局 */
    private LinearLayout scheduleLayout;
    /** 单张广告图 */
    private ImageView adImage;
    /**
     * Pinned header holding the movie-name flow and dateLayoutInTag. The scroll watcher shows it
     * once the movie detail block passes under the floating title. Its measured height is also
     * subtracted when sizing the schedule area.
     */
    private LinearLayout topTagLayout;
    /**电影名 */
    private TextView movieNameText;
    /** 电影简介 */
    private TextView movieDescText;
    /**电影时长*/
    private TextView movieTimeText;
    /** 影片类型 */
    private TextView ratingText;
    /** 悬停 栏 电影名*/
    private TextView floatMovieNameText;
    /** 悬停栏 电影时长 */
    private TextView floatMovieTimeText;
    /** 悬停栏 电影简介 */
    private TextView floatMovieDescText;
    /** 悬停栏 简介分隔线 */
    private View floatDescLine;
    /** 悬停 栏 电影类型 */
    private TextView floatFormatText;
    /** 在线售票关闭时间提示 */
    public TextView onlineTimeText;
    /** 在线售票关闭时间提示 */
    public TextView onlineTipText;
    /** 刷新View*/
    private PullToRefreshScorllView refreshView;
    /** 最上边的tab 的高度*/
    private int topTagHeight;
    private ScrollView scrollView;
    private TextView cinemaNameTopText;
    /** 排片布局 中  可售布局*/
    public LinearLayout saleAllowedLayout;
    /**
     * Container used as the error-page target, returned by getErrorTargetView and cleared before
     * each play-info result is applied.
     */
    private View emptyLayout;

    /** 装日期视图 */
    private MainDateAdapter dateAdapter;
    /** 装影片海报视图  */
    private StageAdapter movieCoverAdapter;
    /** 装影片名视图  */
    private CinemaTagAdapter tagAdapter;
    /** 影片排期数据 */
    private List<PlayInfo> playInfos;
    /**
     * Date string from the play-info response. It is inserted as the first date tab when a movie's
     * schedule does not start on it, and it is copied onto each ShowInfo opened for seat
     * selection.
     */
    private String today;
    /**
     * Cached cinema. handleCinemaData merges can_sell_minutes, phone, discounts_notice and
     * is_app_aes_encrypt from each response into it and writes it back to the cache.
     */
    private CinemaData cinemaData;
    /** 首页弹窗 */
    private RelativeLayout popFullLayout;
    private RelativeLayout popLayout;
    private ImageView popImage;
    private ImageButton popCloseButton;
    /** 当天首页联网上次时间*/
    private long lastRequestTime;
    /** 首页弹窗尚未显示 */
    private boolean popNotShown = true;
    /** 点击更多 影片详情*/
    private String selectedMovieIdCopy;
    private String selectedMovieName;
    /** 标题栏 电话、影院信息、会员卡 */
    private TextView mobileText;
    private TextView cinemaInfoText;
    private TextView cardText;
    private TextView emptyHintText;
    /**
     * Read from the STATUS extra, defaulting to -1. The value 8 swaps the title for a back image,
     * makes back presses and the left title button finish this screen, and makes the MOVIE_ID
     * extra the movie to select.
     */
    private int pageStatus;

    /** 绑定会员卡数量 */
    private String bindCardCount = "0";
    /** 是否显示二维码 */
    private String isShowQrcode = "0";
    /**
     * onResume asks for the last order only while this is true. It becomes false after any
     * last-order response, success or not, and after the login and return broadcasts, which query
     * on their own.
     */
    private boolean needLastOrderQuery = true;
    /**
     * Set only by couponListener when a coupon value differs from the stored one; cleared when the
     * coupon dialog is used or closed.
     */
    private boolean haveNewCoupon = false;

    /** 首页数据刷新间隔 */
    private final long refreshIntervalMs = 10 * 60 * 1000;
    private final Handler delayHandler = new Handler();
    /**
     * Read from the TAG extra and defaulting to "1". The value "2" stops the pop image from being
     * shown.
     */
    private String selectedMovieIdTag = "1";
    private DaysAndPreferential emptyDay = new DaysAndPreferential();
    /**
     * Prevents showNewCouponDialog from opening a second dialog while one is on screen.
     */
    private boolean couponDialogShowing = false;
    @SuppressWarnings("rawtypes")
    private HttpClient.HttpCallback couponListener = new HttpClient.HttpCallback() {
        @Override
        public void onResponse(String tag, HttpResponse response) {
            if (response.isSuccess()) {
                Logger.error(className, "couponListener result " + response.body);
                String temp = JsonUtils.getJsonString(response.body, "have_new_coupon");
                String preNewCoupon = "";
                if (CommonUtil.isNotEmpty(temp)) {
                    if (temp.equals("0")) {
                        AppContext.getInstance().cache.putString("HAVE_NEW_COUPON", temp);
                        AppContext.getInstance().cache.putString("HAVE_COUPON", "0");
                        dispatchAction(Broadcasts.BroadcastActions.COUPON_STATE_CHANGED, 0, null);
                    } else {
                        preNewCoupon = AppContext.getInstance().cache.getString("HAVE_NEW_COUPON");
                        if (CommonUtil.isNotEmpty(preNewCoupon)) {
                            if (!temp.equals(preNewCoupon)) {
                                // 不是同一张券，有新券
                                AppContext.getInstance().cache.putString("HAVE_NEW_COUPON", temp);
                                AppContext.getInstance().cache.putString("HAVE_COUPON", "1");
                                haveNewCoupon = true;
                                dispatchAction(Broadcasts.BroadcastActions.COUPON_STATE_CHANGED, 0, null);
                                // 没有首页弹窗图片时才弹出新券对话框
                                String popImageUrl = AppContext.getInstance().cache.getPopImageUrl();
                                Logger.error(className, "popImageUrl ========================== " + popImageUrl);
                                if (!CommonUtil.isNotEmpty(popImageUrl)) {
                                    showNewCouponDialog();
                                }
                            }
                        }
                    }
                }
            }
        }
    };
    @SuppressWarnings("rawtypes")
    private HttpClient.HttpCallback adsListener = new HttpClient.HttpCallback() {
        @Override
        public void onResponse(String tag, HttpResponse response) {

            if (response.isSuccess()) {
                if(adList != null && adList.size() != 0) {
                    adList.clear();
                }
                adList = (ArrayList<Advert>) JsonUtils.fromJsonType(response.body, new TypeToken<List<Advert>>() {
                }.getType());
                if(adList != null && adList.size() == 0){
                    adViewPager.setVisibility(View.GONE);
                    adImage.setVisibility(View.GONE);
                }else if(adList != null && adList.size() == 1){
                    adViewPager.setVisibility(View.GONE);
                    adImage.setVisibility(View.VISIBLE);
                    ImageLoaderUtil.displayImage(adImage, adList.get(0).advert_img_url, ImageLoaderUtil.adOptions);
                    // A jump_type of "1" sends the user to login when a token exists or to card
                    // binding otherwise. Any other advert opens its advert_url as a type 4
                    // promotion, and a blank URL makes the tap do nothing.
                    adImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if(adList.get(0) != null && CommonUtil.isNotEmpty(adList.get(0).jump_type) && adList.get(0).jump_type.equals("1")) {
                                if (AppContext.getInstance().hasToken()) {
                                    showSessionDialog(false, "15");
                                } else {
                                    ActivityNavigator.openBindMemberCardFor(MainActivity.this, "");
                                }
                            }else{
                                if (!TextUtils.isEmpty(adList.get(0).advert_url)) {
                                    PromotionData data = new PromotionData();
                                    data.promotion_url = adList.get(0).advert_url;
                                    data.share = adList.get(0).share;
                                    data.type = 4;
                                    ActivityNavigator.openPromotionDetail(MainActivity.this, data);
                                }
                            }
                        }
                    });
                }else{
                    adViewPager.setVisibility(View.VISIBLE);
                    adImage.setVisibility(View.GONE);
                    adAdapter = new AdvertPagerAdapter(adList, MainActivity.this, 8);
                    adViewPager.setAdapter(adAdapter);
                }
            }
        }
    };
    /**
     * City-switch prompt state. checkCityChange dismisses a showing dialog before opening a new
     * one and stores the matched city in pendingCity for the confirm button.
     */
    public boolean cityDialogShowing = false;
    public City pendingCity;
    public Dialog cityDialog = null;
    /**
     * Opens seat selection for a tapped show row. The ShowInfo receives the selected date text,
     * today, a start date formatted from the selected date and start time through MainDateAdapter
     * helpers, and the name, id and image of the movie at selectedMovieIndex. selectedMovieIndex
     * must therefore still match the movie whose rows are displayed.
     */
    private ScheduleViewHolder.ItemClickListener showClickListener = new ScheduleViewHolder.ItemClickListener() {
        @Override
        public void onItemClick(Object obj) {
            final ShowInfo showInfo = (ShowInfo) obj;
            StringBuilder builder = new StringBuilder()
                    .append(dateAdapter.getSelectedDate())
                    .append(" ")
                    .append(showInfo.start_time)
                    .append(" ")
                    .append(showInfo.language) // 语言
                    .append(" ")
                    .append(showInfo.media) // 放映格式
                    ;
            showInfo.show_date = dateAdapter.getSelectedText();
            showInfo.taday = today;
            showInfo.start_date = MainDateAdapter.formatChineseDate(MainActivity.this, MainDateAdapter.getBusinessDate(showInfo.show_date,showInfo.start_time));
            showInfo.movie_name = playInfos.get(selectedMovieIndex).movie_name;
            showInfo.movie_id=playInfos.get(selectedMovieIndex).movie_id;
            showInfo.movie_img_url=playInfos.get(selectedMovieIndex).movie_img_url;
            Logger.error("onGotoSeatmap", " "+showInfo.nonmember_price);
            PlayInfo playInfo = playInfos.get(selectedMovieIndex);
            ActivityNavigator.openSeat(MainActivity.this,showInfo,showInfo.movie_name,playInfo);
        }
    };
    /** 推送指定的场次开始时间 */
    public String pushStartTime = "";

    /**
     * Only the first location broadcast after creation checks for a city change; later fixes are
     * ignored.
     */
    private boolean firstLocation = true;

    /**
     * Looks up the platform status_bar_height dimension by name and returns 0 when the resource is
     * not found.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = this.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    private int statusBarHeight = 0;
    /**
     * Pixel height of the floating title. The scroll watcher uses it as the fade distance and,
     * together with statusBarHeight, as the screen line at which the header gets pinned.
     */
    private int floatTitleHeight;
    private int floatTitleBaseHeight;
    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }
    @Override
    protected void initView() {
        // Measured only once, on the first initView call.
        if (statusBarHeight == 0) {
            statusBarHeight = getStatusBarHeight();
        }
        floatTitleHeight = Math.round(getResources().getDimension(R.dimen.main_title_float_h));
        floatTitleBaseHeight = Math.round(getResources().getDimension(R.dimen.main_title_float));

        emptyHintText = (TextView) findViewById(R.id.tv_empty);
        emptyHintText.setOnClickListener(this);
        mobileText = (TextView) findViewById(R.id.tv_title_mobile);
        cinemaInfoText = (TextView) findViewById(R.id.tv_title_cinema_info);
        cardText = (TextView) findViewById(R.id.tv_title_card);
        cinemaNameTopText = (TextView) findViewById(R.id.tv_cinema_name_title_top);
        //悬停栏
        floatMovieNameText = (TextView) findViewById(R.id.tv_float_movie_name);
        floatMovieTimeText = (TextView) findViewById(R.id.tv_float_movie_time);
        floatMovieDescText = (TextView) findViewById(R.id.tv_float_movie_des);
        floatFormatText = (TextView) findViewById(R.id.tv_float_format);
        floatDescLine = findViewById(R.id.v_float_desc_line);
        floatTitleLayout = findViewById(R.id.rl_title_top);
        findViewById(R.id.tv_title_float_mobile).setOnClickListener(this);
        findViewById(R.id.tv_title_float_cinema_info).setOnClickListener(this);
        findViewById(R.id.tv_title_float_card).setOnClickListener(this);
        floatTitleLayout.setOnClickListener(this);
        cinemaNameTopText.setOnClickListener(this);
        mobileText.setOnClickListener(this);
        cinemaInfoText.setOnClickListener(this);
        cardText.setOnClickListener(this);
        adImage = (ImageView) findViewById(R.id.main_ad_image);
        adViewPager = (MyViewPager) findViewById(R.id.main_ad_view);
        backImage = (ImageView) findViewById(R.id.iv_back);
        discountNoticeLayout = (RelativeLayout) findViewById(R.id.discount_notice);
        discountNoticeText = (TextView) findViewById(R.id.youhuitx);
        movieNameText = (TextView) findViewById(R.id.nametv);
        movieTimeText = (TextView) findViewById(R.id.timetv);
        ratingText = (TextView) findViewById(R.id.pingfentv);
        movieDescText = (TextView) findViewById(R.id.moviedetail);
        movieDetailLayout = (LinearLayout) findViewById(R.id.movie_detail);
        movieDetailLayout.setOnClickListener(this);
        saleAllowedLayout = (LinearLayout) findViewById(R.id.time_allowsale);
        onlineTimeText = (TextView) findViewById(R.id.main_time_online);
        onlineTipText = (TextView) findViewById(R.id.main_time_online_tip);
        refreshView = (PullToRefreshScorllView) findViewById(R.id.main_PullToRefresh_view);
        scrollView = (ScrollView) findViewById(R.id.main_scroll_view);
        // The pull-to-refresh wrapper drives this scroll view, and onRefresh is called when the
        // user pulls down.
        refreshView.setRefreshableView(scrollView);
        refreshView.setOnRefreshListener(this);// 下拉刷新
        emptyLayout = findViewById(R.id.ll_empty);
        cityIcon = (ImageView) findViewById(R.id.main_nav_city_icon);
        navLayout = findViewById(R.id.main_nav_layout);
        navRightLayout = findViewById(R.id.main_nav_right_layout);
        navLeftLayout = findViewById(R.id.main_nav_left_layout);
        navRightLayout.setOnClickListener(this);
        navLeftLayout.setOnClickListener(this);
        cityText = (TextView) findViewById(R.id.main_nav_city);
        titleText = (TextView) findViewById(R.id.main_nav_title);
        titleText.setOnClickListener(this);
        topTagLayout = (LinearLayout) findViewById(R.id.main_top_tag_layout);
        topTagFlow = (FancyCoverFlow) findViewById(R.id.main_top_tag_name_flow);
        stageFlow = (FancyCoverFlow) findViewById(R.id.main_stage_flow);
        // Poster flow: items 15 px apart, tilted by at most 10, neighbours kept fully opaque and
        // saturated.
        stageFlow.setSpacing(15);
        stageFlow.setMaxRotation(10);
        stageFlow.setScaleDownGravity(0.8f);
        stageFlow.setUnselectedAlpha(1);
        stageFlow.setUnselectedSaturation(1);
        // Name flow: a translucent black background, and negative spacing so the names overlap,
        // with neighbours dimmed to 0.3 alpha.
        topTagFlow.setBackgroundColor(0xCC000000);
        topTagFlow.setSpacing(-30);
        topTagFlow.setUnselectedAlpha(0.3f);
        topTagFlow.setScaleDownGravity(0);
        topTagFlow.setUnselectedSaturation(1);
        // Both flows share one click listener, which opens movie detail only when the tapped item
        // is already the selected one.
        stageFlow.setOnItemClickListener(itemClickListener);
        topTagFlow.setOnItemClickListener(itemClickListener);
        dateLayout = (FrameLayout) findViewById(R.id.main_date_layout);
        dateLayoutInTag = (FrameLayout) findViewById(R.id.main_date_layout_in_tag);
        dateList = (RecyclerView) findViewById(R.id.main_date_list);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.HORIZONTAL);
        dateList.setLayoutManager(llm);
        scheduleLayout = (LinearLayout) findViewById(R.id.main_cinema_schedule_layout);
        popFullLayout = (RelativeLayout) findViewById(R.id.main_pop_full_srceen_layout);
        popLayout = (RelativeLayout) findViewById(R.id.main_pop_layout);
        popImage = (ImageView) findViewById(R.id.main_pop_image);
        popCloseButton = (ImageButton) findViewById(R.id.main_pop_image_closed);
        popFullLayout.setOnClickListener(this);
        // Closing the pop image gives the deferred new-coupon dialog its chance to appear.
        popCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popFullLayout.setVisibility(View.GONE);
                showNewCouponDialog();
            }
        });
        noticeLayout = findViewById(R.id.notice_layout);
        discountNoticeLayout.setOnClickListener(this);
    }

    @Override
    protected void onPostInit() {
        super.onPostInit();
        // Applies theme colours by ColorHelper index once the views exist.
        cityIcon.setImageResource(R.drawable.home_icon_city);
        cityText.setTextColor(ColorHelper.getColor(15));
        titleText.setTextColor(ColorHelper.getColor(15));
        navLayout.setBackgroundColor(ColorHelper.getColor(0));
        floatTitleLayout.setBackgroundColor(ColorHelper.getColor(0));
        onlineTimeText.setTextColor(ColorHelper.getColor(14));
        onlineTipText.setTextColor(ColorHelper.getColor(14));
        discountNoticeLayout.setBackgroundColor(ColorHelper.getColor(22));
        dateList.setBackgroundColor(ColorHelper.getColor(13));
        scheduleLayout.setBackgroundColor(ColorHelper.getColor(1));
        scrollView.setBackgroundColor(ColorHelper.getColor(1));
    }

    @Override
    protected void initData() {
        // Stores the display width in pixels on the application object.
        WindowManager wm = this.getWindowManager();
        AppContext.getInstance().defaultDimension = wm.getDefaultDisplay().getWidth();
        String jiguangReqID = AppContext.getInstance().cache.getString("jpushregisterid");
        if (CommonUtil.isNotEmpty(jiguangReqID)) {
            Logger.error(className, "JIGUANG regid = " + jiguangReqID);
        }
        // Intent extras are read before any data is loaded, so loadData and the title setup
        // already see pageStatus and selectedMovieId.
        if(getIntent().getStringExtra("TAG")!=null) {
            selectedMovieIdTag = getIntent().getStringExtra("TAG");
        }
        pageStatus = getIntent().getIntExtra("STATUS",-1);
        if(pageStatus == 8){
            selectedMovieId = getIntent().getStringExtra("MOVIE_ID");
        }
        cityText.setText("");
        dateAdapter = new MainDateAdapter(this);
        // Each tab choice is posted to handler, so refreshDayShow runs on a later pass of the
        // message loop rather than inside the adapter callback.
        dateAdapter.setDateSelectListener(new MainDateAdapter.DateSelectListener() {
            @Override
            public void onDateSelected(final int index, String date) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Logger.error("MainActivity", " onDateChanged  i = " + index);

                        refreshDayShow(index);
                    }
                });
            }
        });
        dateList.setAdapter(dateAdapter);
        movieCoverAdapter = new StageAdapter(this,stageFlow);
        stageFlow.setAdapter(movieCoverAdapter);
        stageFlow.setOnItemSelectedListener(itemSelectedListener);
        tagAdapter = new CinemaTagAdapter(this, new ArrayList<String>(), ColorHelper.getColor(13));
        topTagFlow.setAdapter(tagAdapter);
        topTagFlow.setOnItemSelectedListener(itemSelectedListener);
        // Data is loaded only when a cinema is cached; without one, onResume opens cinema
        // selection instead.
        cinemaData = AppContext.getInstance().cache.getCinema();
        if (cinemaData != null) {
            titleText.setText(cinemaData.name);
            cinemaNameTopText.setText(cinemaData.name);
        }
        if(cinemaData != null) {
            loadData();
        }
        initScheduleLayout();
        // The advert module load is delayed by 500 ms and skipped while the module manager or the
        // app's cinema info is missing.
        delayHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (AppContext.getInstance().moduleManager != null && AppContext.getInstance().appInfo.cinema != null) {
                    AppContext.getInstance().moduleManager.loadAdverts(AppContext.getInstance().appInfo.cinema.id);
                }
            }
        }, 500);
        showPopDialog();
        checkAppUpdate();
    }

    /**
     * Opens the non-cancelable new-coupon dialog only while haveNewCoupon is true and no coupon
     * dialog is showing. Tapping the body without a session opens login and leaves the dialog up.
     * With a session it clears the flags and the HAVE_COUPON marker and opens the coupon list. The
     * close icon clears only the in-memory flags.
     */
    private void showNewCouponDialog(){
        if(hasNewCoupon() && !couponDialogShowing) {
            final AlertDialog dialog = new AlertDialog.Builder(this).create();
            dialog.setCancelable(false);
            // The content view is set after show, so it replaces the layout the AlertDialog
            // installs when it is shown; the transparent background lets the custom layout define
            // its own shape.
            dialog.show();
            Window window = dialog.getWindow();
            window.setBackgroundDrawable(new ColorDrawable(0x00000000));
            window.setContentView(R.layout.dialog_new_coupon);
            dialog.findViewById(R.id.ll_new_coupon).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (CommonUtil.isEmpty(AppContext.getInstance().appInfo.getSessionId())) {
                        ActivityNavigator.openLoginWithType(
                                MainActivity.this, false, "");
                    } else {
                        couponDialogShowing = false;
                        haveNewCoupon = false;
                        AppContext.getInstance().cache.putString("HAVE_COUPON", "0");
                        // 去掉新券标签
                        dialog.dismiss();
                        ActivityNavigator.openMyCoupons(MainActivity.this);
                    }
                }
            });
            dialog.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    couponDialogShowing = false;
                    haveNewCoupon = false;
                }
            });
            couponDialogShowing = true;
        }

    }
    private boolean hasNewCoupon() {
        return haveNewCoupon;
    }

    /**
     * Sizes and shows the full-screen pop image at most once. The width is the screen width minus
     * 30 dp on each side and the height keeps a 582:460 ratio: on a 1080 px screen at density 3
     * the width is 1080 − 180 = 900 and the height is 900 × 460 / 582 = 711 after integer
     * division.
     */
    private void showPopDialog(){
        if(popNotShown){
            String popImageUrl = AppContext.getInstance().cache.getPopImageUrl();
            if (CommonUtil.isNotEmpty(popImageUrl)){
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) popLayout.getLayoutParams();
                lp.width = ScreenUtil.getScreenWidth(this) - ScreenUtil.dipToPx(this, 30) * 2;
                lp.height = lp.width * 460/582;
                ImageLoaderUtil.displayImage(popImage, popImageUrl, ImageLoaderUtil.posterOptions);
                // displayImage starts the load, but the pop only appears if the image is already
                // cached and TAG is not "2". Otherwise it stays hidden until
                // POP_IMAGE_DOWNLOAD_FINISH calls this method again.
                if (ImageLoaderUtils.isImageCached(popImageUrl) && !selectedMovieIdTag.equals("2")){
                    Logger.error("popDialog","isImageCached:"+ImageLoaderUtils.isImageCached(popImageUrl));
                    //显示弹窗
                    popFullLayout.setVisibility(View.VISIBLE);
                    Log.e("isPopUnopened===","" + popNotShown);
                    // 初始化弹窗后，显示标记变为false
                    popNotShown = false;
                }else{
                    popFullLayout.setVisibility(View.GONE);
                }
            }else{
                popFullLayout.setVisibility(View.GONE);
            }
        }
    }
    /**
     * Does nothing without update info, or unless a warning is pending and an update exists. An
     * optional update clears isNeedWarning, so it is offered once, and cancelling just closes the
     * dialog. A mandatory update keeps isNeedWarning set, cannot be cancelled, and its negative
     * button exits the app. Both use the server description when present and otherwise a string
     * built from the version.
     */
    private void checkAppUpdate() {
        final ClientUpdateInfo updateInfo = AppContext.getInstance().updateInfo;
        if (updateInfo == null) {
            return;
        }

        if (updateInfo.isNeedWarning && updateInfo.isUpdate()) {
            String infoString = updateInfo.desc;

            if (updateInfo.isAvailable()) {
                updateInfo.isNeedWarning = false;
                String updateWarningTip = getString(R.string.check_version_download_warning, updateInfo.version);
                String message = CommonUtil.isEmpty(infoString) ? updateWarningTip : infoString;
                DialogFactory.showMessageDialog(this, getString(R.string.check_version_has_new), message,
                        getString(R.string.common_update), getString(R.string.common_cancel), new DialogFactory.ConfirmCallback() {
                            @Override
                            public void onPositive(int requestCode) {
                                Uri uri = Uri.parse(updateInfo.url);
                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                startActivity(intent);
                            }

                            @Override
                            public void onNegative(int requestCode) {
                            }

                            @Override
                            public void onNeutral(int requestCode) {
                            }
                        }, true);
            } else {
                String updateWarningTip = getString(R.string.check_version_mandatory_download_warning, updateInfo.version);
                String message = CommonUtil.isEmpty(infoString) ? updateWarningTip : infoString;
                DialogFactory.showMessageDialog(this, getString(R.string.check_version_has_new), message,
                        getString(R.string.common_update), getString(R.string.common_exit), new DialogFactory.ConfirmCallback() {
                            @Override
                            public void onPositive(int requestCode) {
                                Uri uri = Uri.parse(updateInfo.url);
                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                startActivity(intent);
                            }

                            @Override
                            public void onNegative(int requestCode) {
                                ActivityStack.exitApp();
                            }

                            @Override
                            public void onNeutral(int requestCode) {
                            }
                        }, false).setCancelable(false);
            }
        }
    }
    /**
     * Gives the schedule area a minimum height of screen height minus pinned header minus nav bar,
     * so the page can scroll far enough to pin the header even with few shows. For example 1920 −
     * 200 − 144 = 1576 px. measure(0, 0) measures the header unconstrained, before it has been
     * laid out.
     */
    private void initScheduleLayout() {
        scrollView.setOnTouchListener(scrollTouchListener);
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        topTagLayout.measure(0, 0);
        topTagHeight = topTagLayout.getMeasuredHeight();
        float titleHeight = getResources().getDimension(R.dimen.navbar_size);
        scheduleLayout.setMinimumHeight(metric.heightPixels - topTagHeight - (int)titleHeight);
        Logger.error(className, " mScheduleLayout getMinimumHeight = " + scheduleLayout.getMinimumHeight());
    }

    private ImageView backImage;

    /**
     * Builds the schedule for date tab index of the selected movie. The tab's show_date is the key
     * into that movie's shows map. An empty day shows a placeholder, with a next-day button when
     * one exists, and otherwise one row per show. The matching tab is then marked selected if its
     * holder is currently bound. playInfos must be loaded and both indices must be in range.
     */
    private void refreshDayShow(int index) {
        if(dateAdapter.selectedHolder != null) {
            Logger.error("mChangeMovieRunnable", "refreshDayShow(0) :::" + dateAdapter.selectedPosition + " index = " +dateAdapter.selectedHolder.index);
        }

        Logger.error("refreshDayShow", "index:" + index);
        final String date = playInfos.get(selectedMovieIndex).days.get(index).show_date;
        List<ShowInfo> showInfos = playInfos.get(selectedMovieIndex).shows.get(date);
        scheduleLayout.removeAllViews();

        if (showInfos == null || showInfos.isEmpty()) {
            saleAllowedLayout.setVisibility(View.GONE);
            View emptyView = LayoutInflater.from(this).inflate(R.layout.layout_no_schedule,
                    null, false);
            TextView textView = (TextView)emptyView.findViewById(R.id.error_page_warning);
            textView.setText(getString(R.string.main_no_schedule));
            ColorHelper.setTextColorByIndex(textView, 14);
            ((ImageView) emptyView.findViewById(R.id.no_schedule_image)).setImageResource(R.drawable.paiqi);  //设置图片
            List<String> days = new ArrayList<>();
            Logger.error("mChangeMovieRunnable", "今日暂无排片(0) mSelectedMovieIndex " + selectedMovieIndex);

            if(playInfos != null && playInfos.size()!= 0) {
                for (int i = 0; i < playInfos.get(selectedMovieIndex).days.size(); i++) {
                    days.add(playInfos.get(selectedMovieIndex).days.get(i).show_date);
                }
            }

            Logger.error("mChangeMovieRunnable", "今日暂无排片(0) days size =  " + days.size());
            // The button appears only when a later tab exists: with 3 tabs, index 0 offers tab 1
            // and index 2 offers nothing.
            final int nextDayIndex = index + 1;
            if (days.size() > nextDayIndex) {
                TextView buttonView = (TextView)emptyView.findViewById(R.id.error_page_button);
                buttonView.setVisibility(View.VISIBLE);
                ColorHelper.setTextColorByIndex(buttonView, 12);
                ColorHelper.setBackgroundStyleFull(buttonView, 12, true, 120, 2);
                String nextDay = MainDateAdapter.formatDisplayDate(this, days.get(index + 1));
                buttonView.setText(getString(R.string.main_schedule_next_day, nextDay));
                buttonView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Marks the next tab in the adapter, then rebuilds the schedule through
                        // the same method for that index.
                        dateAdapter.selectHolder(dateList.findViewHolderForPosition(nextDayIndex));
                        dateAdapter.notifyDataSetChanged();
                        refreshDayShow(nextDayIndex);
                    }
                });
            }

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    400);
            scheduleLayout.addView(emptyView);
        } else {
            showOnlineSaleCloseTip();
            // can_sell_minutes converted to milliseconds, for example "30" gives 30 × 60 × 1000 =
            // 1800000; a blank value gives 0. Each row receives it through bind.
            long advance = 0;
            String advanceMinutes = AppContext.getInstance().cache.getCinema().can_sell_minutes;
            if (!TextUtils.isEmpty(advanceMinutes)) {
                advance = Long.valueOf(advanceMinutes) * 60 * 1000;
            }
            String firstShowTime = showInfos.get(0).start_time;
            // True when the first show starts before 06:00, for example "01:30" gives hour 1 < 6.
            boolean early = Integer.valueOf(firstShowTime.split(":")[0]) < 6;
            // Each bind receives the value returned for the previous row, starting from -2, so a
            // row can compare itself with the one above it.
            int lastPeriod = -2;
            for (int i = 0; i < showInfos.size(); i++) {
                ScheduleViewHolder holder = ScheduleViewHolder.create(this);
                lastPeriod = holder.bind(showInfos.get(i), lastPeriod, date, advance, early);
                holder.setListener(showClickListener);
                scheduleLayout.addView(holder.itemView);
            }
        }

        Logger.error("refreshDayShow", "days  count = " + dateAdapter.getItemCount() +" count " + dateList.getChildCount());
        // findViewHolderForPosition returns null when the tab is not bound, for example when it is
        // scrolled off-screen; the selection mark is then skipped.
        DateTabHolder selectedHolder = (DateTabHolder) dateList.findViewHolderForPosition(index);
        if (selectedHolder != null) {
            dateAdapter.selectHolder(selectedHolder);
        }
        Logger.error("refreshDayShow", " child = " + selectedHolder + " count " + dateList.getChildCount());
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(!CommonUtil.isEmpty(AppContext.getInstance().appInfo.getSessionId())) {
            if (needLastOrderQuery) {
                ApiClient.getLastOrder(orderListener);
            }
        }
        CinemaData preCinemaData = AppContext.getInstance().cache.getCinema();
        City currentCity = AppContext.getInstance().cache.getCity();
        if (preCinemaData == null) {
            ActivityNavigator.openSelectCinema(this, currentCity, 3, null);
        } else {
            Logger.error("MainActivity", "onResume******************" + cinemaChanged + AppContext.getInstance().pushBean);
            // Reuse path example: a request 4 minutes ago gives 240000 ≤ 600000, so only the
            // poster is reselected by selectedMovieId; a cinema or login change forces loadData
            // regardless of age.
            if (System.currentTimeMillis() - lastRequestTime <= refreshIntervalMs && (!cinemaChanged)){
                if(playInfos != null && playInfos.size() > 0) {
                    final int size = playInfos.size();
                    Logger.error("onHttpResult", " mPlayInfos size = " + size);
                    // Defaults to the first movie when selectedMovieId matches none.
                    int selectedMovieIndex = 0;
                    for (int i = 0; i < size; i++) {
                        PlayInfo playInfo = playInfos.get(i);
                        Logger.error("onHttpResult", "movie_id = " + selectedMovieId + " info id = " + playInfo.movie_id + "" +i);
                        if (playInfo.movie_id.equals(selectedMovieId)) {
                            selectedMovieIndex = i;
                        }
                    }
                    // Reselects without animation so that returning to the screen does not visibly
                    // slide the posters.
                    stageFlow.setSelection(selectedMovieIndex,false);
                }
            } else {
                //重新请求网络
                loadData();
            }

            //判断定位是否超时，如果超时则重新定位
            if (AppContext.getInstance().lastTime == 0 || System.currentTimeMillis() - AppContext.getInstance().lastTime > 5 * 60 * 1000) {
                AppContext.getInstance().locationClient.start();
                AppContext.getInstance().lastTime = System.currentTimeMillis();
            }
            Logger.error(className, " title  == " + pageStatus);
            if (pageStatus == 8) {
                backImage.setVisibility(View.VISIBLE);
                titleText.setVisibility(View.GONE);
                cityIcon.setVisibility(View.GONE);
            } else {
                titleText.setVisibility(View.VISIBLE);
                cityIcon.setVisibility(View.VISIBLE);
                backImage.setVisibility(View.GONE);
                Logger.error(className, " title  onResume ========================== " + pageStatus);
            }
            //唤起 首页选择日期 及跳转
            if (AppContext.getInstance().pushBean != null) {
                Logger.error(className, " push  isHttpStart = " + httpStarted);
                // A push is applied only when no play-info request is in flight. It takes the last
                // movie id in the push, remembers its start time for date selection and reloads.
                // While a request is in flight pushBean is kept for the next resume.
                if (!httpStarted) {
                    if(AppContext.getInstance().pushBean.movie_id != null && AppContext.getInstance().pushBean.movie_id.size() > 0) {
                        selectedMovieId = AppContext.getInstance().pushBean.movie_id.get(AppContext.getInstance().pushBean.movie_id.size() -1);
                    }
                    if (CommonUtil.isNotEmpty(selectedMovieId)) {
                        pushStartTime = AppContext.getInstance().pushBean.start_time;
                    }
                    Logger.error(className, " push  movie_id = " + selectedMovieId + " pushMovieStartTime = " + pushStartTime);
                    loadData();
                    AppContext.getInstance().pushBean = null;
                }
            }
            // With the pop image hidden the coupon dialog can show now; with it visible, only if
            // no pop URL is cached.
            if (popFullLayout.getVisibility() == View.GONE){
                showNewCouponDialog();
            }else{
                String popImageUrl = AppContext.getInstance().cache.getPopImageUrl();
                Logger.error(className, "popImageUrl ========================== " + popImageUrl);
                if (!CommonUtil.isNotEmpty(popImageUrl)) {
                    showNewCouponDialog();
                }
            }
        }
        
    }
    @Override
    protected boolean isStatusBarTintEnabled(){
        return true;
    }
    @Override
    protected void initListener() {
        // Hides the base nav bar, since this layout draws its own title bar, and applies the same
        // pageStatus 8 title switch as onResume.
        navBar.hide();
        Logger.error(className, "initTitle     title = " + pageStatus);
        if(pageStatus == 8){
            backImage.setVisibility(View.VISIBLE);
            titleText.setVisibility(View.GONE);
            cityIcon.setVisibility(View.GONE);
        }else{
            titleText.setVisibility(View.VISIBLE);
            cityIcon.setVisibility(View.VISIBLE);
            backImage.setVisibility(View.GONE);
            Logger.error(className, " title ========================== " + pageStatus);
        }
    }

    @Override
    protected void addActions(IntentFilter intentFilter) {
        super.addActions(intentFilter);

        intentFilter.addAction("CHANGE_CINEMA");
        intentFilter.addAction("INIT_FINISHED");
        intentFilter.addAction("POP_IMAGE_DOWNLOAD_FINISH");
        intentFilter.addAction("PROMO_CHANGED");
        intentFilter.addAction("MEMBER_CARD_DEFAULT");
        intentFilter.addAction("MEMBER_CARD_DELETE");
        intentFilter.addAction("USER_LOG_IN");
        intentFilter.addAction("USER_LOG_OUT");
        intentFilter.addAction("BAIDU_LOCATION");
        intentFilter.addAction(Broadcasts.BroadcastActions.REFRESH_LAST_ORDER);
        intentFilter.addAction("gotomain");
    }
    @Override
    public void onBroadcast(String action, int value1, Bundle value2) {
        Logger.error(className, "onReceive->action:" + action + " bundle = " + value2);
        if (action.equals("APP_COLOR_CHANGED")) {
            ActivityNavigator.openLauncher(this);
            finish();
        }
        if (action.equals("BAIDU_LOCATION") && firstLocation) {
            checkCityChange(value2);
            firstLocation = false;
        }
        if (action.equals("POP_IMAGE_DOWNLOAD_FINISH")) {
                showPopDialog();
        } else if (action.equals("USER_SESSION_INVALID")) {
            AppContext.getInstance().clearUserData();// 退出登录
            ActivityNavigator.openLogin(MainActivity.this,true);
        } else if (action.equals("CHANGE_CINEMA")) {
            // The new cinema may not run the old movie, so the remembered movie is dropped and the
            // first poster is selected after the reload.
            selectedMovieId = "";
            cinemaData = AppContext.getInstance().cache.getCinema();
            titleText.setText(cinemaData.name);
            cinemaNameTopText.setText(cinemaData.name);
            //强制刷新整个页面
            cinemaChanged = true;
        }else if (action.equals("FINISH_ACTIVITY")) {
            if (value1 == 1) {
                if (sideMenu != null && sideMenu.isOpened()) {
                    sideMenu.closeMenu();
                }
                finish();
            }
        } else if (action.equals("ADVERT_CHANGED")) {
        } else if (action.equals("INIT_FINISHED")) {
            checkAppUpdate();
        } else if (action.equals("RETURN_MAIN_ACTIVITY") ||
                action.equals("USER_LOG_IN") || action.equals(Broadcasts.BroadcastActions.REFRESH_LAST_ORDER)) {
            // REFRESH_LAST_ORDER only queries the last order again; the other two actions also
            // force a full reload on resume.
            if (!action.equals(Broadcasts.BroadcastActions.REFRESH_LAST_ORDER)) {
                cinemaChanged = true;
            }
            needLastOrderQuery = false;
            if(!CommonUtil.isEmpty(AppContext.getInstance().appInfo.getSessionId())) {
                ApiClient.getLastOrder(orderListener);
            }
        } else if (action.equals("PROMO_CHANGED") || action.equals("MEMBER_CARD_DELETE")
                || action.equals("MEMBER_CARD_DEFAULT") || action.equals("USER_LOG_OUT")) {
            cinemaChanged = true;
        } else if (action.equals("APP_EXIT")) {
            finish();
        }else if (action.equals("gotomain")) {
            // Expects a Bundle holding MOVIE_ID; that movie is selected after the forced reload.
            selectedMovieId = value2.getString("MOVIE_ID");
            cinemaData = AppContext.getInstance().cache.getCinema();
            titleText.setText(cinemaData.name);
            cinemaNameTopText.setText(cinemaData.name);
            //强制刷新整个页面
            cinemaChanged = true;
        }
    }

    /**
     * Compares the located city text with the cached city name by containment, for example located
     * text "Haidian District, Beijing" contains "Beijing". On a mismatch it scans the cached city
     * list for a name contained in the text, keeping the last match in pendingCity, and offers to
     * switch. Yes stores the city and opens city selection with request code 2. Returns true only
     * when the list has no match; every other path returns false.
     */
    private boolean checkCityChange(Bundle value2) {
        String city = value2.getString("city");
        City preCity = AppContext.getInstance().cache.getCity();
        if (CommonUtil.isNotEmpty(city) && CommonUtil.isNotEmpty(preCity.name)) {
            if (!city.contains(preCity.name) && !city.equals("")) {
                //获取城市
                final String cityJson = AppContext.getInstance().cache.getCityListJson();
                List<City> cities = (List<City>) JsonUtils.fromJsonType(cityJson, new TypeToken<List<City>>() {
                }.getType());
                if(cities != null && cities.size() != 0) {
                    for (City city1 : cities) {
                        if (city.contains(city1.name)) {
                            pendingCity = city1;
                        }
                    }

                    if (pendingCity == null) {
                        return true;// 定位城市在城市列表中没有找到
                    }

                    if (cityDialogShowing) {
                        cityDialog.dismiss();
                    }

                    // The prompt is built from the matched city name, not from the raw location
                    // text.
                    String cityprompt = "" + pendingCity.name + "，是否切换城市？";
                    cityDialog = DialogFactory.showMessageDialog(this,
                            getString(R.string.is_change_city), cityprompt, getString(R.string.common_yes),
                            getString(R.string.common_no), new DialogFactory.ConfirmCallback() {
                                @Override
                                public void onPositive(int requestCode) {
                                    AppContext.getInstance().cache.getCinema();
                                    AppContext.getInstance().cache.setCity(pendingCity);
                                    ActivityNavigator.openSelectCity(MainActivity.this,
                                            2, AppContext.getInstance().cache.getCity());
                                }

                                @Override
                                public void onNegative(int requestCode) {

                                }

                                @Override
                                public void onNeutral(int requestCode) {
                                }
                            }, true);
                    // Records whether the dialog actually appeared, so that the next call knows
                    // whether to dismiss it.
                    cityDialogShowing = cityDialog.isShowing();
                }else{
                    return false;
                }
            } else {
                return false;// city == preCity.name
            }
        } else {
            return false;// city == null || preCity.name == null
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        if(pageStatus == 8){
            finish();
        }else if (popFullLayout.getVisibility() == View.VISIBLE){
            popFullLayout.setVisibility(View.GONE);
        }else {
            if (System.currentTimeMillis() - lastBackPressTime > 2000) {
                lastBackPressTime = System.currentTimeMillis();
                ToastUtils.showToast(getString(R.string.main_press_twice_finish));
            } else {
                ActivityStack.exitApp();
                isExiting = true;
            }
        }
    }

    @Override
    public void showSessionDialog(boolean promotExit, String messageType) {
        ActivityNavigator.openLoginWithType(this, promotExit, messageType);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.tv_empty) {
            // A tap on the empty hint retries through onErrorMessage, which calls loadData.
            onErrorMessage("");
        } else if (id == R.id.discount_notice) {
            if (cinemaData.discounts_notice != null) {
                ActivityNavigator.openPromotion(this, cinemaData.discounts_notice.discounts_notice_url,
                        cinemaData.discounts_notice.discounts_notice_title);
            }
        }

        if (id == R.id.main_pop_full_srceen_layout) {
            // A promo type of "1" leads to login or card binding like a jump_type "1" advert. Any
            // other promo opens its URL as a type 3 promotion and closes the pop; the pop stays
            // when no URL is cached.
            String promoType = AppContext.getInstance().cache.getPromoType();
            if (CommonUtil.isNotEmpty(promoType) && promoType.equals("1")) {
                // 登录状态
                if (AppContext.getInstance().hasToken()) {
                    showSessionDialog(false, "15");

                } else {
                    ActivityNavigator.openBindMemberCardFor(this, "");
                }
            } else {
                String promoUrl = AppContext.getInstance().cache.getPromoUrl();
                if (CommonUtil.isNotEmpty(promoUrl)) {
                    PromotionData data = new PromotionData();
                    data.promotion_url = promoUrl;
                    data.type = 3;
                    ActivityNavigator.openPromotionDetail(this, data);
                    popFullLayout.setVisibility(View.GONE);
                }
            }
        } else if (id == R.id.main_nav_left_layout || id == R.id.main_nav_title) {

            if (pageStatus == 8) {
                finish();
            } else {
                ActivityNavigator.openSelectCinema(this, AppContext.getInstance().cache.getCity(),
                        3, null);
            }
        } else if (id == R.id.main_nav_right_layout) {
        } else if (id == R.id.movie_detail) {
            ActivityNavigator.openMovieDetail(this, selectedMovieIdCopy, selectedMovieName, false);
            EventTracker.track(this, EventTracker.MOVIE_DETAIL);
        } else if (id == R.id.tv_title_mobile || id == R.id.tv_title_float_mobile) {
            dialPhone();
        } else if (id == R.id.tv_title_cinema_info || id == R.id.tv_title_float_cinema_info) {
            ActivityNavigator.openCinemaDetail(this);
        } else if (id == R.id.tv_title_card || id == R.id.tv_title_float_card) {
            // Without a session the card button opens login; with one, a bind count of "0" opens
            // card binding and any other count opens the card list.
            if (CommonUtil.isEmpty(AppContext.getInstance().appInfo.getSessionId())) {
                ActivityNavigator.openLoginWithType(this, false, "");
            } else {
                if (bindCardCount.equals("0")) {
                    ActivityNavigator.openBindMemberCardFor(MainActivity.this, "");
                } else {
                    ActivityNavigator.openMyCardList(this, false,null);
                }
            }
        } else if (id == R.id.rl_title_top) {
        } else if (id == R.id.tv_cinema_name_title_top) {
        }
    }

    /**
     * cinemaData.phone may hold several numbers separated by commas. One comma gives two entries
     * and a chooser dialog; a value without commas is dialled directly.
     */
    private void dialPhone(){
        String telString = cinemaData.phone;
        final String[] phoneNumberArray = telString.split(",");
        if (phoneNumberArray.length > 1) {
            DialogFactory.createItemsDialog(this, false, 0, "", phoneNumberArray, 0,
                    new DialogFactory.ListCallback() {
                        @Override
                        public void onItemClick(int requestCode, CharSequence[] items, int which) {
                            ActivityNavigator.dialPhone(MainActivity.this, items[which].toString());
                        }

                        @Override
                        public void onCancel(int requestCode, CharSequence[] items) {
                        }
                    });
        } else {
            ActivityNavigator.dialPhone(MainActivity.this, phoneNumberArray[0]);
        }
    }

    /**
     * 提示最后一笔订单
     */
    private void showLastOrderDialog() {
        // A dialog that is still showing is rebound to the new order; otherwise a fresh dialog is
        // created with orderHandler, so its ignore action reaches this activity.
        if (lastOrderDialog != null && lastOrderDialog.isShowing()) {
            lastOrderDialog.bindOrder(this.lastOrder);
        } else {
            lastOrderDialog = new TicketDialog(this, orderHandler);
            lastOrderDialog.show();
            lastOrderDialog.bindOrder(lastOrder);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private int selectedMovieIndex = 0;// 当前选中的影片
    private boolean cinemaChanged;
    private LastOrder lastOrder;

    @SuppressWarnings("rawtypes")
    private HttpClient.HttpCallback orderListener = new HttpClient.HttpCallback() {
        @Override
        public void onResponse(String tag, HttpResponse response) {
            if (tag.equals("http://api.cinema-app.example/cinema/play-info")) {
                hideErrorPage(emptyLayout);
                if (response.isSuccess()) {
                    handleCinemaData(response);
                } else {
                    handleHttpError(response);
                    emptyHintText.setVisibility(View.VISIBLE);
                    emptyHintText.setText(response.message);
                }
                dismissLoading();
            } else if (tag.equals("http://api.cinema-app.example/advert/list")) {

            } else if (tag.equals("http://api.cinema-app.example/order/get-last-order")) {
                // Cleared before checking success, so a failed query is not retried on every
                // resume.
                needLastOrderQuery = false;
                if (response.isSuccess()) {  //查询最后一笔订单
                    Logger.error(className, " result = " + response.body);
                    String orderJson = JsonUtils.getJsonString(response.body, "ticket_order");
                    lastOrder = JsonUtils.fromJson(orderJson, LastOrder.class);
                    bindCardCount = JsonUtils.getJsonString(response.body, "bind_card_count");
                    isShowQrcode = JsonUtils.getJsonString(response.body, "is_show_qrcode");
                    // The dialog appears only for a parsed order with a non-empty movie name; the
                    // QR flag from the outer response is copied onto it first.
                    if ((lastOrder != null) && (lastOrder.movie_name.length() > 0)) {
                        lastOrder.is_show_qrcode = isShowQrcode;
                        showLastOrderDialog();
                    }
                }
            } else if (tag.equals("http://api.cinema-app.example/order/ignore-last-order")) {
                if (response.isSuccess()) {  //忽略最后一笔订单
                    Logger.error(className, " CANCEL_LAST_ORDER ======= result = " + response.body);
                }
            }
        }
    };

    @SuppressLint("HandlerLeak")
    private Handler orderHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 100:
                    ApiClient.ignoreLastOrder(lastOrder.order_num, orderListener);
                    break;
                default:
                    break;
            }
        };
    };

    /**
     * Shared by both flows. It stores the position as selectedMovieIndex, moves the other flow to
     * match, updates the movie texts and the selected ids, and schedules changeMovieRunnable. It
     * also loads the poster and turns its centre into a blurred, darkened background for the
     * poster flow. Only a poster-flow selection resets the date tab position to 0.
     */
    private AdapterView.OnItemSelectedListener itemSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int i, long l) {

            Logger.error("mOnStageSelectedListener", "onItemSelected    i = " + i + "  " + (parent.getId() == R.id.main_top_tag_name_flow));
            Logger.error("mOnStageSelectedListener", "view  = " + view);

            selectedMovieIndex = i;
            //由TOP TAG移动时同步海报栏，否则同步TOP TAG
            if (parent.getId() == R.id.main_top_tag_name_flow){
                stageFlow.setSelection(i);
            }else{
                Logger.error("mOnStageSelectedListener", "onItemSelected    mTopTagFlow  " + i);
                topTagFlow.setSelection(i);
                dateAdapter.selectedPosition = 0;
            }
            movieCoverAdapter.selectedPosition = i;
            movieCoverAdapter.notifyDataSetChanged();
            showMovieInfo(i);
            selectedMovieIdCopy = playInfos.get(i).movie_id;
            selectedMovieId = selectedMovieIdCopy;
            selectedMovieName = playInfos.get(i).movie_name;
            View backgroundView = View.inflate(MainActivity.this, R.layout.view_stage_background, null);
            ImageView backgroundImg = (ImageView) backgroundView.findViewById(R.id.stage_background_image);

            // Removing the pending run before reposting debounces rapid swipes: the date tabs and
            // schedule are rebuilt once, 500 ms after the last selection.
            handler.removeCallbacks(changeMovieRunnable);
            handler.postDelayed(changeMovieRunnable, 500);
            ImageLoaderUtils.loadImage(playInfos.get(selectedMovieIndex).movie_img_url, backgroundImg, R.drawable.home_poster_image, new ImageLoader.ImageListener() {
                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                    Bitmap bitmap = response.getBitmap();
                    // Falls back to the bundled placeholder poster when no bitmap was delivered.
                    if (bitmap == null) {
                        bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.home_poster_image);
                    }


                    int width = bitmap.getWidth();
                    int height = bitmap.getHeight();
                    int new_width = 100;
                    int new_height = 50;
                    Bitmap retBitmap = null;
                    // Crops a centred 100 × 50 region; a 300 × 450 poster starts the crop at x =
                    // (300 − 100) / 2 = 100 and y = (450 − 50) / 2 = 200.
                    retBitmap = Bitmap.createBitmap(bitmap, (width - new_width)/2, (height - new_height)/2, new_width, new_height);

                    final BitmapUtils utils1 = new BitmapUtils();
                    Bitmap bitmapBlur = utils1.stackBlur(MainActivity.this, retBitmap, 30);
                    final BitmapDrawable drawable = new BitmapDrawable(bitmapBlur);
                    // MULTIPLY with 220 in every channel scales each colour to about 86 %,
                    // darkening the blur.
                    drawable.setColorFilter(Color.argb(255, 220, 220, 220), PorterDuff.Mode.MULTIPLY);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            stageFlow.setBackgroundDrawable(drawable);
                        }
                    }, 400);

                    // The image callback reposts the debounced rebuild, so it runs 500 ms after
                    // the image arrives as well.
                    handler.removeCallbacks(changeMovieRunnable);
                    handler.postDelayed(changeMovieRunnable, 500);

                }

                @Override
                public void onErrorResponse(VolleyError error) {

                }
            });

        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    };

    /**
     * Rebuilds the date tabs for the selected movie and shows one day. Dates come from the movie's
     * days, and a date found inside pushStartTime becomes the selected tab; with several matches
     * the last one wins. A non-zero selected tab inside the list is shown, otherwise tab 0.
     */
    private Runnable changeMovieRunnable = new Runnable() {

        @Override
        public void run() {
            // 选中下标越界时重置为0
            if (playInfos == null || playInfos.size() <= selectedMovieIndex) {
                selectedMovieIndex = 0;
            }

            Logger.error("mChangeMovieRunnable", "mSelectedMovieIndex:" + selectedMovieIndex);

            final PlayInfo playInfo = playInfos.get(selectedMovieIndex);
            // Clears the old tab selection so that only the rules below choose the tab for the new
            // movie.
            dateAdapter.clearSelection();
            final List<String> days = new ArrayList<>();
            final List<String> prefs = new ArrayList<>();

            Logger.error("mChangeMovieRunnable", "mPlayInfos:" + playInfos.size());

            if(playInfos != null && playInfos.size()!= 0) {
                for (int i = 0; i < playInfos.get(selectedMovieIndex).days.size(); i++) {
                    days.add(playInfo.days.get(i).show_date);
                    if(CommonUtil.isNotEmpty(pushStartTime)) {
                        if (pushStartTime.contains(days.get(i))) {
                            // Example: when the third date string appears inside pushStartTime,
                            // tab 2 is shown instead of the first day.
                            dateAdapter.selectedPosition = i;
                            Logger.error("mChangeMovieRunnable", "" + i + " time = " + days.get(i));
                        }
                    }
                    Logger.error("mChangeMovieRunnable", "mPlayInfos i = " + i);
                    prefs.add(playInfo.days.get(i).preferetial);
                }
            }

            Logger.error("mChangeMovieRunnable", "days  size  = " + days.size() + " days = " + days);
            dateAdapter.setData(days, prefs);
            dateAdapter.notifyDataSetChanged();
            if(playInfo.days != null && playInfo.days.size() > 0) {
                Log.e("", "");
                //优先使用推送指定的日期下标
                if(dateAdapter.selectedPosition != 0) {
                    if (playInfo.days.size() > dateAdapter.selectedPosition) {
                        refreshDayShow(dateAdapter.selectedPosition);
                    } else {
                        refreshDayShow(0);
                    }
                }else{
                    refreshDayShow(0);
                }
            }
        }
    };

    /**
     * Writes the same name, description, duration and genre into the detail block and into the
     * floating title, so both stay in step.
     */
    private void showMovieInfo(int index) {
        String movie_name = playInfos.get(index).movie_name;
        String movie_desc = playInfos.get(index).movie_desc;
        String movie_time = playInfos.get(index).duration + "";
        String movie_rating = playInfos.get(index).genre;

        //标题
        movieNameText.setText(movie_name);
        movieDescText.setText(movie_desc);
        movieTimeText.setText(movie_time);
        ratingText.setText(movie_rating);

        //悬停栏
        floatMovieNameText.setText(movie_name);
        floatMovieDescText.setText(movie_desc);
        floatMovieTimeText.setText(movie_time);
        floatFormatText.setText(movie_rating);
    }

    // 处理请求错误
    public void handleHttpError(HttpResponse response) {
        switch (2) {
            case 2:
                String message = (response != null && !TextUtils.isEmpty(response.message)) ? response.message : null;
                showErrorPage(message, getErrorTargetView());

                if (errorPageView != null) {
                    ImageView iconView = (ImageView) errorPageView.findViewById(R.id.error_page_image);

                    if (iconView != null)
                        iconView.setImageResource(R.drawable.paiqi);
                    errorPageView.setVisibility(View.GONE);
                }
                break;
        }

        if (response.code == 205 && !TextUtils.isEmpty(AppContext.getInstance().appInfo.getSessionId())) {
            DialogFactory.showConfirmDialog(this, 0, getString(R.string.warm_tip),
                    getString(R.string.login_expire_tip), getString(R.string.common_ok),
                    0, new DialogFactory.ConfirmCallback() {
                        @Override
                        public void onPositive(int requestCode) {
                            ActivityNavigator.openLoginWithType(
                                    MainActivity.this, false, "");
                            // USER_LOG_OUT is sent before the user data is cleared; this screen's
                            // own handler for it only sets cinemaChanged.
                            AppContext.getInstance().getEventDispatcher().dispatch(
                                    "USER_LOG_OUT", 0, null);
                            AppContext.getInstance().clearUserData();// 退出登录
                        }

                        @Override
                        public void onNegative(int requestCode) {
                        }

                        @Override
                        public void onNeutral(int requestCode) {
                        }
                    }).setCancelable(false);
        }
    }

    @Override
    public void onErrorMessage(String code) {
        loadData();
    }

    /**
     * Applies a successful play-info response. It clears httpStarted, merges the cinema fields and
     * saves them, toggles the notice and discount bars, and parses the movie list. Each movie gets
     * today as its first date, or a placeholder day when it has none. Both flows are then filled
     * and selected and changeMovieRunnable is posted, or the empty hint is shown when there are no
     * movies.
     */
    private void handleCinemaData(HttpResponse response) {
        httpStarted = false;

        today = JsonUtils.getJsonString(response.body, "today");
        CinemaData aData = JsonUtils.fromJson(JsonUtils.getJsonString(response.body, "cinema_data"), CinemaData.class);
        // Only these fields, plus discounts_notice and is_app_aes_encrypt below, are taken from
        // the response; the rest of the cached cinema is kept.
        cinemaData.can_sell_minutes = aData.can_sell_minutes;
        cinemaData.phone = aData.phone;
        // 公告
        if(!CommonUtil.isEmpty(aData.notice)) {
            noticeText = (TextView) noticeLayout.findViewById(R.id.tv_main_notice_content);
            noticeText.setText(aData.notice);
            noticeText.setTextColor(ColorHelper.getColor(12));
            noticeLayout.setVisibility(View.VISIBLE);
            noticeLayout.setBackgroundColor(Color.parseColor("#FFF5E6"));
        } else {
            noticeLayout.setVisibility(View.GONE);
        }

        if (aData.discounts_notice != null) {
            if (CommonUtil.isNotEmpty(aData.discounts_notice.discounts_notice_title)) {
                discountNoticeLayout.setVisibility(View.VISIBLE);
                discountNoticeText.setText(aData.discounts_notice.discounts_notice_title);
                cinemaData.discounts_notice = aData.discounts_notice;
            } else {
                discountNoticeLayout.setVisibility(View.GONE);
            }
        } else {
            discountNoticeLayout.setVisibility(View.GONE);
        }

        cinemaData.is_app_aes_encrypt = aData.is_app_aes_encrypt;
        AppContext.getInstance().cache.setCinema(cinemaData);
        playInfos = (List<PlayInfo>) JsonUtils.fromJsonType(
                JsonUtils.getJsonString(response.body, "movie_data"), new TypeToken<List<PlayInfo>>() {
                }.getType());

        Logger.error("mPlayInfos", "" + playInfos.size());

        List<String> topTags = new ArrayList<>();
        PlayInfo playInfo;
        final int size = playInfos.size();
        // This local holds the match for selectedMovieId. The field of the same name changes only
        // through itemSelectedListener once a flow selection is applied.
        int selectedMovieIndex = 0;
        for (int i = 0; i < size; i++) {
            playInfo = playInfos.get(i);
            topTags.add(playInfo.movie_name);
            Logger.error("onHttpResult", "movie_id = " + selectedMovieId + " info id = " + playInfo.movie_id + "" +i);
            if (playInfo.movie_id.equals(selectedMovieId)) {
                selectedMovieIndex = i;
            }
            // A movie without dates gets one empty day dated today, so refreshDayShow finds no
            // shows for it and draws the no-schedule placeholder instead of failing on an empty
            // list.
            if (playInfo.days.size() == 0) {
                onlineTimeText.setVisibility(View.GONE);
                playInfo.days.add(new DaysAndPreferential());
                playInfo.days.get(0).show_date = today;
            } else {
                showMovieInfo(selectedMovieIndex);
                selectedMovieIdCopy = playInfos.get(selectedMovieIndex).movie_id;
                selectedMovieName = playInfos.get(selectedMovieIndex).movie_name;
                //如果排期里面没有今日，需要添加今日
                if(!playInfo.days.get(0).show_date.equals(today)){
                    DaysAndPreferential days = new DaysAndPreferential();
                    days.show_date = today;
                    days.preferetial = "2";
                    playInfo.days.add(0, days);
                }
            }
        }

        //片单没有对应的影片
        if(selectedMovieIndex == 0 && playInfos != null && playInfos.size()>0) {
            playInfo = playInfos.get(0);
            if (CommonUtil.isNotEmpty(selectedMovieId)) {
                if (!playInfo.movie_id.equals(selectedMovieId)) {
                    showAlert("很抱歉，影片在您的影城还未上映，请切换至其他影城");
                }
            }
        }

        tagAdapter.setNames(topTags);
        movieCoverAdapter.setPlayInfos(playInfos);
        tagAdapter.notifyDataSetChanged();
        movieCoverAdapter.notifyDataSetChanged();

        if (playInfos.size() > 0) {
            initScheduleLayout();
            showOnlineSaleCloseTip();
            topTagFlow.setSelection(0);
            stageFlow.setSelection(selectedMovieIndex);

            // Posted rather than called, so the selections made just above are applied first; the
            // runnable then reads selectedMovieIndex.
            handler.post(changeMovieRunnable);
            emptyHintText.setVisibility(View.GONE);
        } else {
            emptyHintText.setVisibility(View.VISIBLE);
            // An empty movie list goes through the same error handling as a failed request, with
            // the empty-hint text as its message.
            response.message = getString(R.string.main_empty_hint);
            emptyHintText.setText(response.message);
            handleHttpError(response);
        }
    }

    /** 显示在线售票关闭时间提示 */
    public void showOnlineSaleCloseTip() {
        onlineTimeText.setText("" + cinemaData.can_sell_minutes + "分钟关闭在线售票;票价以最终支付价格为准");
        if (onlineTimeText.getLineCount() == 2) {
            onlineTipText.setVisibility(View.GONE);
            onlineTimeText.setText("" + cinemaData.can_sell_minutes + "分钟关闭在线售票;票价以支付价格为准");
        }
        saleAllowedLayout.setVisibility(View.VISIBLE);
    }

    @Override
    protected View getErrorTargetView() {
        return emptyLayout;
    }

    /**
     * Set by loadData and cleared only when a successful response reaches handleCinemaData;
     * onResume holds back a push while it is true.
     */
    boolean httpStarted = false;

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    private int[] location;// 位置数组
    /**
     * Reused output arrays for getLocationOnScreen, so no array is allocated on each scroll poll.
     */
    private int[] movieDetailLocation = new int[2];
    private int[] topTagLocation = new int[2];
    private int[] dateLocation = new int[2];
    /**
     * Every move or lift of the finger posts a check 5 ms later. The check keeps reposting itself
     * every 5 ms while scrollY still changes, so a fling that continues after the finger lifts is
     * still followed. It stops once two reads match.
     */
    private View.OnTouchListener scrollTouchListener = new View.OnTouchListener() {

        private int lastScrollY = 0;// 记录最后一次滑动的坐标
        // Arbitrary message code that identifies the scroll-check messages to touchHandler.
        private int touchEventId = -9983761;
        @SuppressLint("HandlerLeak")
        Handler touchHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                if (msg.what == touchEventId) {
                    Logger.error("handler",
                            " lastY = " + lastScrollY + " getScrollY:" + scrollView.getScrollY() + " touchEventId = " + touchEventId);
                    // 上次滑动的坐标(lastScrolly)与此次滑动的坐标(scrollView.getScrollY())一致就认为滑动停止了
                    if (lastScrollY != scrollView.getScrollY()) {
                        // 延时5毫秒再次检查滚动位置
                        touchHandler.sendMessageDelayed(touchHandler.obtainMessage(touchEventId, MainActivity.this.scrollTouchListener), 5);
                        lastScrollY = scrollView.getScrollY();// 记录最后一次滑动的坐标
                        //影片详情的位置
                        movieDetailLayout.getLocationOnScreen(movieDetailLocation);
                        // The floating title fades in over floatTitleHeight pixels: with a height
                        // of 150, scrollY 75 gives alpha 0.5, and anything from 150 on is capped
                        // at 1.
                        float alpha = NumberUtil.divide(""+lastScrollY, ""+floatTitleHeight, 2, 4);
                        if (alpha > 1) {
                            alpha = 1f;
                        }
                        // Within 10 px of the top the floating title is hidden entirely rather
                        // than drawn nearly transparent.
                        if (lastScrollY > 10) {
                            //浮动影片信息
                            floatTitleLayout.setVisibility(View.VISIBLE);
                            floatTitleLayout.setAlpha(alpha);
                        } else {
                            floatTitleLayout.setVisibility(View.GONE);
                        }

                        dateLayout.getLocationOnScreen(dateLocation);
                        dateLayoutInTag.getLocationOnScreen(topTagLocation);

                        int differ = topTagHeight - dateList.getHeight() - topTagFlow.getHeight();
                        Logger.error("handler", " movieDetailLocation = " + movieDetailLocation[0] + ":" + movieDetailLocation[1]
                                + " lastY = " + lastScrollY
                                + " statusBarHeight =" + statusBarHeight
                                + " float_title_h=" +floatTitleHeight);

                        Logger.error("handler", " location = " + dateLocation[0] + ":" + dateLocation[1] + " differ = " + differ);
                        Logger.error("handler", " location2 = " + topTagLocation[0] + ":" + topTagLocation[1] + " differ = " + differ);
                        // Once the detail block's top on screen reaches the bottom of the status
                        // bar plus floating title, the date list moves into the pinned header;
                        // scrolling back moves it home. Each move first empties the old parent,
                        // because a view can have only one parent at a time and addView rejects a
                        // child that still has one.
                        if (movieDetailLocation[1] <= statusBarHeight + floatTitleHeight) {
                            Logger.error("mOnScrollTouchListener", "InTag -->>" + (dateList.getParent() != dateLayoutInTag)
                                    + " visibility = " + ((topTagLayout.getVisibility() == View.VISIBLE) ? false : true));
                            if (dateList.getParent() != dateLayoutInTag) {
                                dateLayout.removeAllViews();
                                dateLayoutInTag.addView(dateList);
                            }
                            if(topTagLayout.getVisibility() != View.VISIBLE) {
                                topTagLayout.setVisibility(View.VISIBLE);
                            }
                        } else {
                            Logger.error("mOnScrollTouchListener", "normal -->>" + (dateList.getParent() != dateLayout)
                                    + " visibility = " + ((topTagLayout.getVisibility() != View.VISIBLE) ? false : true));
                            if (topTagLayout.getVisibility() == View.VISIBLE) {
                                topTagLayout.setVisibility(View.GONE);
                            }
                            if(dateList.getParent() != dateLayout) {
                                dateLayoutInTag.removeAllViews();
                                dateLayout.addView(dateList);
                            }
                        }
                    }
                }
            }

        };

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                touchHandler.sendMessageDelayed(touchHandler.obtainMessage(touchEventId, v), 5);
            }

            if (event.getAction() == MotionEvent.ACTION_UP) {
                touchHandler.sendMessageDelayed(touchHandler.obtainMessage(touchEventId, v), 5);
            }

            // Returns false so the ScrollView still receives and handles every touch.
            return false;
        }
    };

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
            // A tap on a neighbouring item only lets the flow select it; tapping the item that is
            // already selected opens its detail page.
            if(selectedMovieIndex == i) {
                PlayInfo playInfo = playInfos.get(i);
                String movieId = playInfo.movie_id;
                String movieName = playInfo.movie_name;
                ActivityNavigator.openMovieDetail(MainActivity.this, movieId, movieName, false);
                EventTracker.track(MainActivity.this, EventTracker.MOVIE_DETAIL);
            }
        }
    };

    @Override
    protected void refreshAdvert() {
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Updates pageStatus and, for status 8, the movie to select from the intent; the title
        // switch and the movie selection take effect on the following onResume.
        super.onNewIntent(intent);
        if (getIntent() != null) {
            pageStatus = getIntent().getIntExtra("STATUS",-1);
            if(pageStatus == 8){
                selectedMovieId = getIntent().getStringExtra("MOVIE_ID");
            }
        }
    }

    /**
     * Clears cinemaChanged before sending, so a change broadcast arriving during the request
     * forces another reload on the next resume. It requests adverts, coupon status when a session
     * exists and play info, then marks the request as in flight and stamps lastRequestTime.
     * Exceptions thrown while starting the requests are caught and printed, so loading fails
     * without closing the screen.
     */
    private void loadData(){
        try{
            showWaiting(false);
            cinemaChanged = false;
            //获取广告
            ApiClient.getAdvertList(AppContext.getInstance().cache.getCinema().id,1,adsListener);
            //检查是否有新券
            if(!CommonUtil.isEmpty(AppContext.getInstance().appInfo.getSessionId())) {
                ApiClient.checkCoupon(couponListener);
            }
            if(pageStatus== 8){
                ApiClient.getPlayInfo(cinemaData.id,"3.0",orderListener);
            }else{
                ApiClient.getPlayInfo(cinemaData.id,"3.0",orderListener);
            }
            httpStarted = true;//标记网络请求已经开始
            lastRequestTime = System.currentTimeMillis();
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRefresh(PullToRefreshBase pullView) {
        //重新刷新
        pushStartTime = "";
        loadData();
        refreshView.onRefreshComplete();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            CinemaData aData = (CinemaData) data.getSerializableExtra("CINEMA_ID");
            if (aData != null) {
                loadData();// 重新刷新
            }
        }
    }
}
