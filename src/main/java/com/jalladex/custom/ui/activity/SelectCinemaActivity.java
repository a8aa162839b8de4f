/*
 * Shows the cinemas of one city in a list and acts on the user's pick according to the integer
 * "STATUS" extra held in activityType. initData reads the intent extras, binds a
 * CinemaSelectAdapter to an empty list and fires one request through ApiClient. cinemaListCallback
 * replaces the cinemas list, optionally sorting it by distance from cached coordinates. Location
 * broadcasts handled in onBroadcast fill mLongitudes and mLatitudes and re-sort with those values.
 * View fields are assigned in initView and used by initData, onPostInit and the callbacks, so
 * initView has to run before them.
 */
package com.jalladex.custom.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.ApiClient;
import net.HttpClient;
import net.HttpResponse;

import app.adapter.CinemaSelectAdapter;

import com.google.gson.reflect.TypeToken;
import com.jalladex.custom.R;
import com.jalladex.custom.application.AppContext;
import com.jalladex.custom.color.ColorHelper;
import com.jalladex.custom.entity.City;
import com.jalladex.custom.net.entity.CinemaData;
import com.jalladex.custom.ui.BaseActivity;

import config.Broadcasts;

import app.util.ActivityNavigator;
import util.JsonUtils;
import app.util.KeywordMatcher;
import util.StringUtils;
import app.util.ToastUtils;

import base.DistanceUtils;
import base.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Acts as click listener for both nav areas and as item-click listener for the cinema list, so
 * onClick and onItemClick are the entry points for user choices.
 */
public class SelectCinemaActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Tag row views; onPostInit makes the row visible only when activityType is 4, and only then
     * does initData give it a click handler.
     */
    private View tagLayout;
    private TextView tagText;
    private ImageView tagIcon;

    private ListView cinemaListView;
    private CinemaSelectAdapter cinemaAdapter;
    private City city;
    /**
     * Read from the "STATUS" extra with default 1; it selects branches in initData, onPostInit,
     * initListener, onItemClick, onBackPressed and onClick.
     */
    private int activityType;
    /**
     * Taken from the "CINEMA_ID" extra and handed to the adapter as the currently selected entry.
     */
    private String cinemaId;

    private TextView titleText;
    private View navLeftLayout;
    private View navRightLayout;
    private View navLayout;
    private ImageView navCityIcon;
    private TextView cityText;
    /**
     * Rotation played on the refresh button while a location request runs; it is cleared by
     * onBroadcast or by the delayed check in scheduleLocationTimeout.
     */
    private Animation locationLoadingAnimation;
    private ImageButton locationRefreshButton;
    /**
     * Holds either an address or the location-failed text; cinemaListCallback compares against
     * that exact text to decide whether to sort by distance.
     */
    public TextView addressText;
    /**
     * Read from the "MOVIE_ID" extra only for types 8 and 9, then passed on in the "gotomain"
     * action when a cinema is picked.
     */
    private String movieId;

    private RelativeLayout locationLayout;
    /**
     * Refreshed from the cached location city on every successful response, right before it is
     * tested with KeywordMatcher.
     */
    public String locationCityId;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_select_cinema;
    }


    /**
     * Every finish path, including the ones taken from onBackPressed and onClick, gets the
     * close-from-top transition.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.activity_close_from_top,0);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Code 1 is the request code used in initView. On grant the location client starts and
        // lastTime is stamped, so the five-minute throttle in initView counts from this moment.
        switch (requestCode) {
            case 1:
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    ToastUtils.showToast(getString(R.string.city_permission_deni));

                } else {
                    AppContext.getInstance().locationClient.start();
                    AppContext.getInstance().lastTime= System.currentTimeMillis();
                }
                break;
            default:
        }
    }

    @Override
    protected void initView() {
        // On API 23 and up the client is not started here; permission is requested and the start
        // happens in onRequestPermissionsResult. Below 23 the client starts only if never started
        // (lastTime 0) or if more than 5*1000*60 = 300000 ms have passed. Example: last start
        // 240000 ms ago is not above 300000, so nothing starts.
        if (Build.VERSION.SDK_INT>=23){
            if(ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED || ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.ACCESS_COARSE_LOCATION)){
                ActivityCompat.requestPermissions(this
                        , new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}
                        , 1);
            }

        } else  if(AppContext.getInstance().lastTime==0||System.currentTimeMillis()-AppContext.getInstance().lastTime>5*1000*60){
            AppContext.getInstance().locationClient.start();
            AppContext.getInstance().lastTime= System.currentTimeMillis();
        }
        //创建动画
        locationLoadingAnimation = AnimationUtils.loadAnimation(this, R.anim.location_loading_rotate);
        /**匀速**/
        LinearInterpolator lin = new LinearInterpolator();
        locationLoadingAnimation.setInterpolator(lin);
        
        locationLayout= (RelativeLayout) findViewById(R.id.location);
        addressText= (TextView) findViewById(R.id.addressabc);
        locationRefreshButton = (ImageButton) findViewById(R.id.imgBtn_location_refresh);
        tagLayout = findViewById(R.id.select_cinema_tag_layout);
        tagText = (TextView) findViewById(R.id.select_cinema_tag_text);
        tagIcon = (ImageView) findViewById(R.id.select_cinema_tag_icon);
        cinemaListView = (ListView) findViewById(R.id.select_cinema_listview);
        navLayout = findViewById(R.id.cinema_nav_layout);

        navRightLayout = findViewById(R.id.cinema_nav_right_layout);

        navLeftLayout = findViewById(R.id.cinema_nav_left_layout);
        navCityIcon = (ImageView) findViewById(R.id.cinema_nav_city_icon);
        cityText = (TextView) findViewById(R.id.cinema_nav_city);

        titleText = (TextView) findViewById(R.id.main_nav_title);
        // The location bar is hidden while the list is touch-scrolled or flung and shown again
        // when scrolling stops. Type 4 gets no listener because onPostInit hides the bar for good.
        if (activityType != 4) {
            cinemaListView.setOnScrollListener(new AbsListView.OnScrollListener() {

                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    switch (scrollState) {
                        case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                            locationLayout.setVisibility(View.GONE);
                            break;
                        case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                            locationLayout.setVisibility(View.VISIBLE);
                            break;
                        case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                            locationLayout.setVisibility(View.GONE);
                            break;
                    }
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                }
            });
        }
        navRightLayout.setOnClickListener(this);
        navLeftLayout.setOnClickListener(this);
        // requestLocation returns a status code. On 0 the locating text is shown, and on 6 a toast
        // says the two requests were too close together. On any other code the client is started
        // and asked again.
        locationRefreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                locationRefreshButton.startAnimation(locationLoadingAnimation);
                int i = AppContext.getInstance().locationClient.requestLocation();
                Log.e(className,"id = "+i);
                if(i==0){
                    addressText.setText("正在定位中,请稍后...");
                }else if (i==6){
                    ToastUtils.showToast("两次请求时间太短");
                }else{
                    try {
                        addressText.setText("正在定位中,请稍后...");
                        AppContext.getInstance().locationClient.start();
                        AppContext.getInstance().locationClient.requestLocation();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
                // Runs after every branch, so each click queues its own five-second check,
                // including clicks that only produced the toast.
                scheduleLocationTimeout();
            }
        });
    }

    @Override
    protected void onPostInit() {
        super.onPostInit();
        // Colors come from ColorHelper by index. An alpha of 230 out of 255 leaves the location
        // bar slightly see-through.
        locationLayout.setBackgroundColor(ColorHelper.getColor(2));
        locationLayout.getBackground().setAlpha(230);
        cityText.setTextColor(ColorHelper.getColor(13));
        titleText.setTextColor(ColorHelper.getColor(13));
        navCityIcon.setImageResource(R.drawable.home_icon_city);
        // Type 4 shows the tag row and hides both the city-switch area and the location bar; other
        // types leave those views as the layout sets them.
        if (activityType == 4) {
            tagLayout.setVisibility(View.VISIBLE);
            navRightLayout.setVisibility(View.GONE);
            locationLayout.setVisibility(View.GONE);
            tagText.setTextColor(ColorHelper.getColor(16));
        } else {
            tagText.setTextColor(ColorHelper.getColor(16));
        }

        navLayout.setBackgroundColor(ColorHelper.getColor(0));
    }

    /**
     * true reads coordinates from the cache, false uses the broadcast fields. The cinema's lat and
     * lng go through StringUtils.toFloat, while the device values use Double.parseDouble, which
     * throws on text that is not a number. Each distance is truncated into distanceMe (1234.9
     * becomes 1234) before the in-place sort.
     */
    private void sortCinemasByDistance(boolean isLocation) {
        String longitudes;
        String latitudes;
        if (isLocation) {
            latitudes = AppContext.getInstance().cache.getLatitude();
            longitudes = AppContext.getInstance().cache.getLongitude();
        } else {
            latitudes = mLatitudes;
            longitudes = mLongitudes;
        }
        // If either coordinate string is empty, the list keeps its server order and only a log
        // line is written.
        if (!StringUtils.isEmpty(latitudes) && !StringUtils.isEmpty(longitudes)) {
            if (cinemas != null && cinemas.size() > 0) {
                for (CinemaData c : cinemas) {
                    double distance = DistanceUtils.getDistance(StringUtils.toFloat(c.lat), StringUtils.toFloat(c.lng),
                            Double.parseDouble(latitudes), Double.parseDouble(longitudes));
                    c.distanceMe = (int) distance;
                }
                Collections.sort(cinemas, distanceComparator);
            }
        } else {
            Logger.log(className, "getCinemaListForDistance  coordinate = 0");
        }
    }

    /**
     * Orders cinemas by ascending distanceMe, then by name. Example: 500 against 1200 gives -700,
     * so the 500 entry comes first. Equal distances with names "A" and "B" fall to
     * String.compareTo.
     */
    Comparator<CinemaData> distanceComparator = new Comparator<CinemaData>() {

        @Override
        public int compare(CinemaData lhs, CinemaData rhs) {
            return compareCinemas(lhs, rhs);
        }

        public int compareCinemas(CinemaData c1, CinemaData c2) {
            if (c1.distanceMe != c2.distanceMe) {
                return (c1.distanceMe - c2.distanceMe);
            }
            if (!c1.name.equals(c2.name)) {
                return (c1.name.compareTo(c2.name));
            }
            return 1;
        }
    };

    /**
     * Each successful response assigns a new list to this field instead of filling the old one, so
     * the adapter must get setCinemas again before notifyDataSetChanged.
     */
    public List<CinemaData> cinemas;

    @Override
    protected void initData() {
        Intent intent = getIntent();
        // A missing "STATUS" extra gives 1, the same value for which initData hides the right nav
        // area.
        activityType = intent.getIntExtra("STATUS", 1);
        city = (City) intent.getSerializableExtra("CITY");
        Logger.e("mCity", city.id);
        Logger.e("tag ", " mtype = " + activityType + " BIND_CARD = 4 FIRST_START = 1");
        if (city != null) {
            cityText.setText(StringUtils.abbreviate(city.name));
        }
        cinemaId = intent.getStringExtra("CINEMA_ID");
        cinemaAdapter = new CinemaSelectAdapter(this, activityType);
        // The adapter gets an empty list first, so the ListView can render before any response
        // arrives.
        cinemas = new ArrayList<CinemaData>();
        cinemaAdapter.setCinemas(cinemas);
        cinemaAdapter.setSelectedId(cinemaId);
        cinemaListView.setAdapter(cinemaAdapter);
        cinemaListView.setOnItemClickListener(this);
        // The waiting view stays up until cinemaListCallback calls dismissLoading.
        showDefaultWaiting();
        // Types 8 and 9 ask for cinemas showing MOVIE_ID, or for the whole city list when that
        // extra is empty. Other types send the city-list request only when city and its id are
        // set.
        if (activityType == 8 || activityType == 9) {
            movieId = intent.getStringExtra("MOVIE_ID");
            if (StringUtils.isNotEmpty(movieId)) {
                ApiClient.getPlayingCinemas(movieId, city.id, cinemaListCallback);
            } else {
                ApiClient.getCinemaList(null, city.id, cinemaListCallback);
            }
        } else {
            if (city != null&& city.id!=null) {
                ApiClient.getCinemaList(null, city.id, cinemaListCallback);
            }
        }

        tagText.setText(StringUtils.abbreviate(city.name));
        addressText.setText(AppContext.getInstance().cache.getLocationAddress());
        if (activityType == 1) {
            navRightLayout.setVisibility(View.GONE);
        }

        if (activityType == 4) {
            tagIcon.setVisibility(View.VISIBLE);
            tagLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityNavigator.openSelectCity(SelectCinemaActivity.this, activityType, city);
                }
            });
        }
        // The cached address set just above is applied again, and an empty cache is replaced with
        // the location-failed text that the callback later checks for.
        String cachedAddress = AppContext.getInstance().cache.getLocationAddress();
        if(StringUtils.isNotEmpty(cachedAddress)){
            addressText.setText(cachedAddress);
        }else{
            addressText.setText("定位失败");
        }
            Logger.e(className, "init data mLongitudes = "+mLongitudes+" mLatitudes = "+mLatitudes);
            // Uses coordinates from an earlier broadcast, if one arrived, to sort whatever cinemas
            // holds at this moment.
            if (!StringUtils.isEmpty(mLongitudes) && !StringUtils.isEmpty(mLatitudes)) {

                sortCinemasByDistance( false);
                cinemaAdapter.setCinemas(cinemas);
                cinemaAdapter.notifyDataSetChanged();

            } else {
                cinemaAdapter.notifyDataSetChanged();

            }


    }

    /**
     * Built from broadcast doubles by string concatenation; they stay null until the first
     * location broadcast reaches onBroadcast.
     */
    public String mLongitudes;
    public String mLatitudes;

    @Override
    protected void onResume() {

        super.onResume();


    }

    /**
     * Responses are told apart by exact URL. The cinema-list endpoint wraps its array under the
     * "cinema_data" key, while the playing-cinema endpoint returns the array directly in
     * result.data.
     */
    private HttpClient.HttpCallback cinemaListCallback = new HttpClient.HttpCallback() {

        @Override
        public void onResponse(String url, HttpResponse result) {
            // Dismissing first clears the waiting view on both success and failure.
            dismissLoading();
            if (url.equals("http://api.cinema-app.example/cinema/list")) {
                if (result.isSuccess()) {
                    hideErrorPage(null);
                    String jsonString = JsonUtils.getJsonString(result.data,"cinema_data");

                     cinemas = (List<CinemaData>) JsonUtils.fromJsonType(jsonString,new TypeToken<List<CinemaData>>(){}.getType());
                    locationCityId=AppContext.getInstance().cache.getLocationCity();
                    // Distance sorting with cached coordinates needs three things: a non-empty
                    // cached location city, an address that is not the failure text, and a
                    // KeywordMatcher match on that city id. Otherwise the server order is kept.
                    if(StringUtils.isNotEmpty(locationCityId)) {
                        if (!addressText.getText().toString().equals("定位失败")&&new KeywordMatcher().matchesAnyKey(locationCityId)) {


                            sortCinemasByDistance( true);
                            cinemaAdapter.setCinemas(cinemas);
                        } else {
                            cinemaAdapter.setCinemas(cinemas);
                        }
                    }else {
                        cinemaAdapter.setCinemas(cinemas);
                    }
                    cinemaAdapter.notifyDataSetChanged();
                } else {
                    // A failed call goes to the base class's handleResponse in error-page mode;
                    // the old cinemas list stays as it was.
                    handleResponse(MODE_ERROR_PAGE, url, result);
                }
            } else if (url.equals("http://api.cinema-app.example/movie/playing-cinema")) {
                if (result.isSuccess()) {
                    hideErrorPage(null);
                    cinemas = (List<CinemaData>) JsonUtils.fromJsonType(result.data,new TypeToken<List<CinemaData>>(){}.getType());
                    Logger.e("onHttpResult", " size = "+cinemas.size()+" json = "+result.data);
                    locationCityId=AppContext.getInstance().cache.getLocationCity();
                    if(StringUtils.isNotEmpty(locationCityId)) {
                        if (!addressText.getText().toString().equals("定位失败")&&new KeywordMatcher().matchesAnyKey(locationCityId)) {


                            sortCinemasByDistance( true);
                            cinemaAdapter.setCinemas(cinemas);
                        } else {
                            cinemaAdapter.setCinemas(cinemas);
                        }
                    }else {
                        cinemaAdapter.setCinemas(cinemas);
                    }
                    cinemaAdapter.notifyDataSetChanged();
                } else {
                    handleResponse(MODE_ERROR_PAGE, url, result);
                }
            }
        }
    };

    @Override
    protected void initListener() {
        // The base nav bar is hidden because this layout carries its own nav views. The title then
        // depends on whether the type is 4.
        navBar.hide();
        if (activityType != 4) {
            titleText.setText(R.string.select_cinema_title);
        } else {
            titleText.setText(R.string.select_cinema_title_card);
        }
    }


    /**
     * Set by onBroadcast when no address is cached yet; the delayed runnable reads it and then
     * clears it.
     */
    public boolean locationPending = false;

    /**
     * Five seconds after the call, a still-pending request stops the refresh animation and shows
     * the failure text. The flag is cleared either way. Handler() binds to the calling thread's
     * looper, here the main thread of the click.
     */
    public void scheduleLocationTimeout() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run () {
                if (locationPending ) {
                    locationRefreshButton.clearAnimation();
                    addressText.setText("定位失败");
                        locationRefreshButton.clearAnimation();
                }
                locationPending  = false;
            } }, 5000);
    }

    @Override
    protected void addActions(IntentFilter filter) {
        super.addActions(filter);
        filter.addAction("BAIDU_LOCATION");
    }

    @Override
    public void onBroadcast(String action, int code, Bundle data) {
        Logger.e(className," selectcinemaactivity action="+action);
        if (action.equals("BAIDU_LOCATION")) {

            String address = data.getString("address");
            String cacheaddress = AppContext.getInstance().cache.getLocationAddress();
            // Bundle.getDouble gives 0.0 for a missing key, and concatenation turns 116.4 into
            // "116.4". After any broadcast both strings are therefore non-empty.
            mLongitudes = data.getDouble("Longitude") + "";//经度
            mLatitudes = data.getDouble("Latitude") + "";//纬度
            Logger.e(className,"mLongitudes = "+mLongitudes+" mLatitudes = "+mLatitudes);
            // With no cached address the request counts as pending, and the timeout reports
            // failure. Otherwise the spinner stops, the new address is shown, and the list is
            // re-sorted with the broadcast coordinates.
            if (StringUtils.isEmpty(cacheaddress)) {
                locationPending = true;
            } else {
                locationRefreshButton.clearAnimation();
                if (StringUtils.isNotEmpty(address)&&StringUtils.isNotEmpty(cacheaddress)) {
                    addressText.setText(address);
                }
                if (!StringUtils.isEmpty(mLongitudes) && !StringUtils.isEmpty(mLatitudes)) {
                    Logger.e(className,"getCinemaListForDistance ======= ");

                    sortCinemasByDistance( false);
                    cinemaAdapter.setCinemas(cinemas);
                    cinemaAdapter.notifyDataSetChanged();

                } else {
                    cinemaAdapter.notifyDataSetChanged();
                    Logger.e(className," mAdapter.notifyDataSetChanged() ======= ");

                }
            }
        } else {
            // Actions other than the location one go to the base handler.
            super.onBroadcast( action, code, data);
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // 设置默认影院
        CinemaData c = (CinemaData) cinemaAdapter.getItem(position);
        // Types 8 and 9 store the pick in appInfo and the cache, then send "gotomain" with
        // MOVIE_ID and open home at tab 0. This activity is not finished.
        if (activityType == 8 || activityType == 9) {
            AppContext.getInstance().appInfo.city = city;
            AppContext.getInstance().appInfo.cinema = c;
            AppContext.getInstance().cache.setCity(city);
            AppContext.getInstance().cache.setCinema(c);
            Bundle bundle = new Bundle();
            bundle.putString("MOVIE_ID", movieId);
            dispatchAction("gotomain", 0, bundle);
            ActivityNavigator.openHomePageAtIndex(this, 0);
        } else if (activityType == 4) {
            Intent intent = new Intent();
            intent.putExtra("CINEMA_ID", (CinemaData) cinemaAdapter.getItem(position));
            intent.putExtra("CITY", city);
            setResult(RESULT_OK, intent);
            finish();
        }else if (activityType == 6) {
            AppContext.getInstance().appInfo.city = city;
            AppContext.getInstance().appInfo.cinema = c;
            AppContext.getInstance().cache.setCity(city);
            AppContext.getInstance().cache.setCinema(c);
            dispatchAction("CHANGE_CINEMA", 0, null);
            ActivityNavigator.openHomePageAtIndex(this, Broadcasts.pendingTabIndex);
            finish();
        }else if (activityType == 12) {

                // Type 12 saves and sends the change like type 6, but returns the cinema and city
                // as a result instead of opening home.
                AppContext.getInstance().appInfo.city = city;
            AppContext.getInstance().appInfo.cinema = c;
            AppContext.getInstance().cache.setCity(city);
            AppContext.getInstance().cache.setCinema(c);
            dispatchAction("CHANGE_CINEMA", 0, null);
            Intent intent = new Intent();
            intent.putExtra("CINEMA_ID", (CinemaData) cinemaAdapter.getItem(position));
            intent.putExtra("CITY", city);
            setResult(RESULT_OK, intent);
            finish();
        }
        else {
            AppContext.getInstance().appInfo.city = city;
            AppContext.getInstance().appInfo.cinema = c;
            AppContext.getInstance().cache.setCity(city);
            AppContext.getInstance().cache.setCinema(c);
            // All remaining types save the pick first. Type 1 opens home, types 2 and 3 also send
            // the change and set a result, and type 11 sends the change and finishes. Any other
            // value saves without navigating.
            if (activityType == 1) {
                ActivityNavigator.openHomePage(this);
            } else if (activityType == 2 || activityType== 3) {
                dispatchAction("CHANGE_CINEMA", 0, null);
                Intent intent = new Intent();
                intent.putExtra("CINEMA_ID", (CinemaData) cinemaAdapter.getItem(position));
                setResult(RESULT_OK, intent);
                ActivityNavigator.openHomePage(this);
            } else if (activityType == 11) {
                dispatchAction("CHANGE_CINEMA", 0, null);
                finish();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Types 3, 6, 8, 9, 11 and 12 simply finish, and so does type 4 further down. Any other
        // type, such as 1 or 2, opens city selection instead of leaving.
        Logger.e("mType", "============" + activityType);
        if (activityType == 6){
            finish();
        }else if(activityType == 3) {
            finish();
        }else if(activityType == 8){
            finish();
        }else if(activityType == 9){
            finish();
        }else if(activityType == 11){
            finish();
        }else if(activityType == 12){
            finish();
        }
        else if (activityType!=4&& activityType != 3) {
            ActivityNavigator.openSelectCity(this, activityType, city);
        } else if (activityType == 4) {
            this.finish();
        }


    }


    @Override
    public void onErrorMessage(String message) {
        // Shows the waiting view and reloads the full city list whatever the type, so a
        // movie-specific list for types 8 and 9 is replaced by all cinemas.
        super.onErrorMessage(message);
        showDefaultWaiting();
        ApiClient.getCinemaList(null, city.id, cinemaListCallback);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {

            // Request code 2 is the reply from city selection. The tag text always follows the
            // returned city, but the list is cleared and refetched only when the id changed.
            case 2:
                if (resultCode == RESULT_OK) {
                    // The old id has to be kept before city is overwritten, or the comparison
                    // below would always see equal ids.
                    String id = city.id;
                    city = (City) data.getSerializableExtra("CITY");
                    tagText.setText(StringUtils.abbreviate(city.name));
                    if (!id.equals(city.id)) {
                        cityText.setText(StringUtils.abbreviate(city.name));
                        Logger.e(className, " name = " + city.name);
                        showDefaultWaiting();
                        cinemaAdapter.clear();

                        // The adapter's currentCity is updated before the refresh, so the emptied
                        // list shows the new city name while loading.
                        cinemaAdapter.currentCity=city.name;
                        cinemaAdapter.notifyDataSetChanged();
                           ApiClient.getCinemaList(null, city.id, cinemaListCallback);
                    }

                }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cinema_nav_right_layout:
                // Opens city selection as type 2 with the cached city, not the field city, as the
                // starting value.
                ActivityNavigator.openSelectCity(this, 2,AppContext.getInstance().cache.getCity());
                break;
            case R.id.cinema_nav_left_layout:
                // finish runs first in every case, so later calls only add navigation. Type 1
                // reopens city selection, and types 3, 8, 9, 11 and 12 do nothing more.
                finish();
                if (activityType == 1) {
                    ActivityNavigator.openSelectCity(this, 1, AppContext.getInstance().cache.getCity());
                } else if (activityType != 4 && activityType != 6) {
                    if (activityType == 3) {
                        finish();
                    }else if (activityType == 8) {
                        finish();
                    }else if (activityType == 9) {
                        finish();
                    }else if (activityType == 11) {
                        finish();
                    }else if (activityType == 12) {
                        finish();
                    }else {
                        // Reached by types other than 1, 3, 4, 6, 8, 9, 11 and 12, such as 2,
                        // which return to the home page with a slide-in animation.
                        startActivity(new Intent(this, HomePageActivity.class));
                        overridePendingTransition(R.anim.slide_left_in, R.anim.menu_fade_out);
                    }

                }
                break;

        }


    }
}
