/*
 * Lets the user pick a city from a server-provided list grouped by sort letter, with a located
 * city shown alongside, and acts on the pick according to the integer "STATUS" extra. initView
 * starts the shared location client, after a runtime permission request where one is needed.
 * initData builds the adapter and fetches the city list, and cityCallback fills the adapter and
 * the letter index from the response. The location result arrives later as a broadcast that
 * rewrites locationCity, which onCityItemClick also reads. allCities, sortedCities and
 * letterPositions stay null or empty until a city list response succeeds.
 */
package com.jalladex.custom.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import net.ApiClient;
import net.HttpClient;
import net.HttpResponse;

import app.adapter.CityGridSectionAdapter;

import com.google.gson.reflect.TypeToken;
import com.jalladex.common.viewsupport.PinnedHeaderListView;
import com.jalladex.custom.R;
import com.jalladex.custom.application.AppContext;
import com.jalladex.custom.entity.City;
import com.jalladex.custom.net.entity.CinemaData;
import com.jalladex.custom.ui.BaseActivity;
import com.jalladex.custom.ui.DialogFactory;
import com.jalladex.custom.ui.widget.QuickLetterView;

import app.util.ActivityNavigator;
import util.JsonUtils;
import app.util.KeywordMatcher;
import util.StringUtils;
import app.util.ToastUtils;

import base.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * 选择城市的页面
 */
public class SelectCityActivity extends BaseActivity {

    private QuickLetterView letterView;
    private PinnedHeaderListView cityListView;
    private CityGridSectionAdapter cityAdapter;

    /**
     * Keys come from City.getSortLetters. Because this is a TreeMap, the sections and the letter
     * bar follow the keys' natural String order.
     */
    public SortedMap<String, ArrayList<City>> sortedCities;
    private ArrayList<City> sectionCities;
    private int mType;
    /**
     * Pseudo-city for the located entry handed to the adapter. Its name holds the located city
     * name, that name with a no-cinema suffix, or a failure text.
     */
    private City locationCity;

    public List<City> allCities;
    private String locatingText = "定位中";
    /**
     * Maps each section letter to the list row that setSelection jumps to. Only cityCallback fills
     * it.
     */
    private HashMap<String, Integer> letterPositions;

    /**
     * Both callbacks are empty, so taps delivered through this listener do nothing here.
     */
    private PinnedHeaderListView.PinnedItemClickListener itemClickListener = new PinnedHeaderListView.PinnedItemClickListener() {

        @Override
        public void onSectionItemClick(AdapterView<?> parent, View view, int section, int position, long id) {

        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        }
    };
    private QuickLetterView.LetterChangeListener letterTouchListener = new QuickLetterView.LetterChangeListener() {

        @Override
        public void onLetterChanged(String letter) {
            // The letter must be a key stored by cityCallback, because the Integer from the map is
            // unboxed straight into an int.
            int position = letterPositions.get(letter);
            cityListView.setSelection(position);
        }
    };

    /**
     * Every city and every city name from each successful response is appended to these lists, and
     * the names are then written to the cache.
     */
    private ArrayList<City> cityList = new ArrayList<City>();
    private ArrayList<String> cityNameList = new ArrayList<String>();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_select_city;
    }

    @Override
    protected void initView() {
        letterView = (QuickLetterView) findViewById(R.id.select_city_quick_letter);
        cityListView = (PinnedHeaderListView) findViewById(R.id.select_city_list_view);
        // On API 23 and later, the permission is requested whenever it is not granted or a
        // rationale should be shown. The result comes back in onRequestPermissionsResult with
        // request code 1.
        if(Build.VERSION.SDK_INT >=Build.VERSION_CODES.M ){
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED
                    || ActivityCompat.shouldShowRequestPermissionRationale(
                    this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                        1);
            } else if(AppContext.getInstance().lastTime==0||System.currentTimeMillis()-AppContext.getInstance().lastTime>5*60*1000){
                // With permission in place, the client restarts only if it has never started or
                // the last start is more than 5*60*1000 = 300000 ms old. Reopening the page within
                // five minutes therefore reuses the cached location.
                AppContext.getInstance().locationClient.start();
                AppContext.getInstance().lastTime=System.currentTimeMillis();
            }
        }else{
            // Before API 23 there is no runtime permission check, only the same five-minute
            // throttle.
            if(AppContext.getInstance().lastTime==0||System.currentTimeMillis()-AppContext.getInstance().lastTime>5*60*1000){
                AppContext.getInstance().locationClient.start();
                AppContext.getInstance().lastTime=System.currentTimeMillis();
            }
        }



    }

    /**
     * Callback received when a permissions request has been completed.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Code 1 matches the request made in initView. On grant the client starts at once and the
        // throttle timestamp is reset.
        if (requestCode == 1) {
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                ToastUtils.showToast(getString(R.string.city_permission_deni));
            } else {
                AppContext.getInstance().locationClient.start();
                AppContext.getInstance().lastTime=System.currentTimeMillis();
            }
        }
    }

    @Override
    protected void onPostInit() {
        super.onPostInit();
    }

    @Override
    protected void initData() {
        letterPositions = new HashMap<>();
        Intent mIntent = getIntent();
        // mType selects the branch taken in onCityItemClick. It also decides whether initListener
        // shows the up button, which it does for every value except 1.
        mType = mIntent.getIntExtra("STATUS", 0);
        Logger.e(className, " mType = " + mType);
        City mCityTemp = (City) mIntent.getSerializableExtra("CITY");
        // Falls back to the app's current city when the caller passed none. The adapter receives
        // it as the selected city.
        if (mCityTemp == null) {
            mCityTemp = AppContext.getInstance().appInfo.city;
        }

        locationCity = new City();
        locationCity.name = "正在定位中，请稍候";

        //读取本地保存的定位城市
        String loccity = AppContext.getInstance().cache.getLocationCity();
        // Builds the located name from the cached location. A keyword match keeps the name as it
        // is, a non-match gets the no-cinema suffix, and an empty cache shows the failure text.
        if (StringUtils.isNotEmpty(loccity)) {
            if(new KeywordMatcher().matchesAnyKey(loccity)){
                locationCity.name = loccity;
            }else{
                locationCity.name = loccity + getString(R.string.select_city_no_cinema);
            }
        } else {
            locationCity.name =  getString(R.string.select_city_location_failed);
        }


        cityAdapter = new CityGridSectionAdapter(SelectCityActivity.this, mCityTemp, locationCity);
        cityListView.setAdapter(cityAdapter);
        cityListView.setOnItemClickListener(itemClickListener);

        // The letter bar starts empty and is refilled with the real keys once the city list
        // arrives.
        ArrayList<String> aaList = new ArrayList<>();
        letterView.setLetters(SelectCityActivity.this, aaList);
        letterView.setOnTouchingLetterChangedListener(letterTouchListener);
        letterView.setVisibility(View.VISIBLE);
        showDefaultWaiting();
        // The response lands in cityCallback, which dismisses the waiting state shown just above.
        ApiClient.getCityList(cityCallback);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void initListener() {
        navBar.setTitle(R.string.select_city_title);
        if (mType != 1) {
            navBar.setHomeAsUp(this);
        }
    }

    @Override
    protected void addActions(IntentFilter intentFilter) {
        super.addActions(intentFilter);
        // Registers the location action so onBroadcast receives it.
        intentFilter.addAction("BAIDU_LOCATION");
    }

    @Override
    public void onBroadcast(String action, int what, Bundle bundle) {
        Logger.e(className, " action = " + action);
        if (action.equals("BAIDU_LOCATION")) {
            String loccity = AppContext.getInstance().cache.getLocationCity();
            if (StringUtils.isNotEmpty(loccity)) {
                if (new KeywordMatcher().matchesAnyKey(loccity)) {
                    // Once the city list is loaded, locationCity becomes the last city in
                    // allCities whose name occurs in the located string. If none matches, it keeps
                    // its previous object and name. After a replacement it is the same object held
                    // in allCities, so later name assignments change that list entry.
                    if (allCities != null && allCities.size() > 0) {
                        for (City city1 : allCities) {
                            if (loccity.contains(city1.name)) {
                                locationCity = city1;
                                locationCity.name = city1.name;
                                Log.e("onReceive", " mLoccity.name = " + locationCity.name);
                            }
                        }
                    } else {
                        // Before the list has loaded, only the displayed name is updated.
                        locationCity.name = loccity;
                    }
                } else {
                    locationCity.name = loccity + getString(R.string.select_city_no_cinema);
                }
            }else{
                locationCity.name = getString(R.string.select_city_location_failed);
            }


            cityAdapter.setLocatedCity(locationCity);
            cityAdapter.notifyDataSetChanged();


        } else {
            super.onBroadcast(action, what, bundle);
        }
    }

    /**
     * 响应城市改变
     */
    public void onCityItemClick(int section, int position) {
        Log.e("click", " section = " + section + " p = " + position + "---" + locationCity.name);
        // Reads the tapped entry by section and position. Section 0 is null-checked before its
        // name is read; the other sections are not.
        City city = ((City) cityAdapter.getItem(section, position));
        Log.e("click", " section = " + section + " city = " + city);
        // Section 0 returns on an empty entry or a failure text. Section 1 also refuses a name
        // carrying the no-cinema suffix. Each refusal shows a toast.
        if (section == 0){
            if(city==null){
                return;
            }
            if(city.name.contains("定位失败")){
                ToastUtils.showToast(
                        getString(R.string.select_city_location_failed));
                return;
            }
            Log.e("city66666","city6666");
        }

        if(section==1){
            if(city.name.contains(getString(R.string.select_city_no_cinema))){
                ToastUtils.showToast(
                        getString(R.string.select_city_no_cinema));
                return;
            }
            if(city.name.contains("定位失败")){
                ToastUtils.showToast(
                        getString(R.string.select_city_location_failed));
                return;
            }
            Log.e("city55555","city55555");
        }

        // Re-resolves locationCity against allCities by name containment, with the last match
        // winning. If the tapped name contains the located name, the full City object from the
        // list replaces the tapped one.
        if (allCities != null && allCities.size() != 0) {
            for (City city1 : allCities) {
                if (locationCity.name.contains(city1.name)) {
                    locationCity = city1;
                    Log.e("click", " city1 = " + city1);
                }
            }
            Log.e("click", " mLoccity = " + locationCity);
            if (city.name.contains(locationCity.name)) {
                city = locationCity;

            }
        }

        Log.e("click", " city = " + city);

        // Type 7 stores the city as the app city, clears the cached cinema, returns the city as
        // the result and closes.
        if (mType == 7) {
            AppContext.getInstance().cache.setCity(city);
            AppContext.getInstance().appInfo.city = city;
            AppContext.getInstance().cache.setCinema((CinemaData) null);

            Intent mIntent = new Intent();
            mIntent.putExtra("CITY", city);
            setResult(Activity.RESULT_OK, mIntent);

            Log.e("city3333","city3333");
            finish();

        } else if (mType == 4) {
            Intent mIntent = new Intent();
            mIntent.putExtra("CITY", city);
            setResult(Activity.RESULT_OK, mIntent);
            Log.e("city4","city44444");
            finish();
        } else if (mType == 3) {

             // Type 3 opens cinema selection and stores the city only for a keyword-matched name
             // that is neither the failure text nor the locating text. An unmatched name gets a
             // no-cinema toast, and anything else asks the user to pick a city.
             Log.e("city2222","city2222");
            if (city!=null&&city.name != null && new KeywordMatcher().matchesAnyKey(city.name)&&!city.name.equals("定位失败")&&!city.name.equals("定位中")) {
                ActivityNavigator.openSelectCinema(this, city, mType,null);
                AppContext.getInstance().cache.setCity(city);
                AppContext.getInstance().appInfo.city = city;
                finish();
            }else if (!city.name.equals("定位失败") && city!=null && city.name!=null && !new KeywordMatcher().matchesAnyKey(city.name)) {
                ToastUtils.showToast("该城市下无影院信息");
            }else {
                ToastUtils.showToast(("请选择城市"));
            }
        } else if (mType == 2) {

            //跳转到选择影院页面
            AppContext.getInstance().cache.setCity(city);

            // Type 2 caches the city, returns it, opens cinema selection with type 3 and closes.
            // finish only schedules the close, so the location broadcast below is still
            // dispatched, carrying the located name under "city".
            Intent mIntent = new Intent();
            mIntent.putExtra("CITY", city);
            setResult(Activity.RESULT_OK, mIntent);
            ActivityNavigator.openSelectCinema(this, city, 3,null);
            finish();
            Bundle mBundle = new Bundle();
            mBundle.putString("city", locationCity.name);
            dispatchAction("BAIDU_LOCATION", 0, mBundle);

        } else {
            // Any other type, including 1, stores the city and opens cinema selection with type 3
            // but keeps this page open.
            AppContext.getInstance().cache.setCity(city);
            AppContext.getInstance().appInfo.city = city;
            ActivityNavigator.openSelectCinema(this, city, 3,null);

            Log.e("city111","city111");

        }
    }

    @Override
    public void finish() {
        super.finish();
        if (mType == 7 || mType == 1) {
        }
    }

    @Override
    public void onErrorMessage(String uri) {
        super.onErrorMessage(uri);
        // A load error retries the city request, with the waiting state shown again.
        showDefaultWaiting();
        ApiClient.getCityList(cityCallback);
    }

    private HttpClient.HttpCallback cityCallback = new HttpClient.HttpCallback() {
        @Override
        public void onResponse(String url, HttpResponse response) {
            dismissLoading();
            Log.e("result===============", "" + response);
            if (response.isSuccess()) {
                hideErrorPage(null);
                String cityJson = "";
                // Only the "all_city" field of the response data is parsed into allCities.
                cityJson = JsonUtils.getJsonString(response.data, "all_city");
                Logger.e(className,"json = " + cityJson);
                allCities = JsonUtils.fromJsonType(cityJson, new TypeToken<List<City>>() {
                }.getType());
                sortedCities = new TreeMap<>();
                // Groups each city under its sort letter and creates the section list the first
                // time a letter appears.
                for (City city : allCities) {
                    String firstLetter = city.getSortLetters();
                    sectionCities = sortedCities.get(firstLetter);
                    Logger.e(className,"city : id = " + city.id + " name = " + city.name);
                    if (sectionCities == null) {
                        sectionCities = new ArrayList<>();
                        sortedCities.put(firstLetter, sectionCities);
                    }
                    sectionCities.add(city);
                    cityList.add(city);
                    cityNameList.add(city.name);
                }
                AppContext.getInstance().cache.saveCityNames(cityNameList);
                AppContext.getInstance().cache.saveCityJson(cityJson);

                String loccity = AppContext.getInstance().cache.getLocationCity();
                // Same naming rule as initData, except that an empty location now shows the
                // failure text directly.
                if(StringUtils.isEmpty(loccity)){
                    locationCity.name = "定位失败";
                }else if(new KeywordMatcher().matchesAnyKey(loccity)||StringUtils.isEmpty(loccity)){
                    locationCity.name = loccity;
                }else{
                    locationCity.name = loccity + "(该城市下无影院信息)";
                }

                cityAdapter.addSections(sortedCities);
                cityAdapter.notifyDataSetChanged();

                List<String> sortedKeys = new ArrayList<>();
                // 每个字母分组在列表中的起始位置
                int position = 4;

                // Positions start at 4 and advance by two per key. With keys A, B, C the map holds
                // A=4, B=6, C=8, and these are the rows passed to setSelection.
                Iterator iterator = sortedCities.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry entry = (Map.Entry) iterator.next();
                    sortedKeys.add((String) entry.getKey());
                    letterPositions.put((String) entry.getKey(), position);
                    position++;
                    position += 1;
                }
                letterView.setLetters(SelectCityActivity.this, sortedKeys);

                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) letterView.getLayoutParams();
                // The bar height is 100 px per letter plus 50 px; for example, 20 letters give
                // 2050 px.
                params.height = sortedKeys.size() * 100 + 50;
                letterView.setLayoutParams(params);
                letterView.invalidate();

            } else {
                handleResponse(MODE_ERROR_PAGE, url, response);
            }
        }
    };

    public void showTipDialog(String message) {
        // Shows a non-cancelable confirm dialog with the given message and a cancel label. All
        // three button callbacks are empty.
        DialogFactory.showConfirmDialog(this, 0,
                getString(R.string.warm_tip), message,
                getString(R.string.common_cancel), 0, new DialogFactory.ConfirmCallback() {

                    @Override
                    public void onPositive(int whichButton) {

                    }

                    @Override
                    public void onNegative(int whichButton) {
                    }

                    @Override
                    public void onNeutral(int whichButton) {
                    }
                }).setCancelable(false);
    }
}
