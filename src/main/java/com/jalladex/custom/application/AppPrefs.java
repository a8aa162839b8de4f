/*
 * Wraps a PreferenceStore named SHARE_LOGIN_TAG and persists app state as string entries: session,
 * user and login data, selected city and cinema, splash and pop-up images, pay types, location,
 * and device and channel identifiers. Objects are written as JSON through JsonUtils and parsed
 * back on each read. Every getter reads the store on each call, so this class caches no values.
 * The public key constants can also be passed to the generic putString and getString.
 */
package com.jalladex.custom.application;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.CacheData;
import com.google.gson.reflect.TypeToken;
import com.jalladex.custom.entity.City;
import com.jalladex.custom.net.entity.CinemaData;
import com.jalladex.custom.net.entity.PayTypeEntity;
import com.jalladex.custom.net.entity.UserData;

import base.PreferenceStore;

import util.JsonUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AppPrefs {
    // 是否编辑模式操作
    private static final String KEY_IS_EDITABLE = "ISEDITABLE";
    //绑卡缓存
    private static final String KEY_BIND_CARD_PAGE = "BINDCRADPAGE";

    private static final String KEY_START_IMAGE = "STARTIMAGE";

/**
 * Location keys written by setCityAddress, setMyLat and setMyLon, and read back by
 * getLocationAddress, getLatitude and getLongitude.
 */
public static final String KEY_CITY_ADDRESS = "CITYADDRESS";
public static final String KEY_MY_LAT = "MYLAT";
public static final String KEY_MY_LON = "MYLON";
//JPUSH
    public static final String KEY_JPUSH_REGISTER_ID = "jpushregisterid";
    public static final String KEY_JPUSH_REGISTER_ID_SUCCESS = "jpushregisteridsuccess";

    /**
     * Distinct from KEY_CITY_NAMES below. setCityNames and getLocationCity use this key, while
     * saveCityNames and getKeywordMap use the other one.
     */
    public static final String KEY_CITYNAMES = "CITYNAMES";
    // 是否是通用会员
    public static final String KEY_IS_GENERAL_MEMBER = "IS_GENERAL_MEMBER";
    /**
     * Written by setCacheData and parsed by getCacheDataList as a JSON list.
     */
    public static final String KEY_CACHE_DATA = "CACHE_DATA";
    // 是否有可用卡券
    public static final String KEY_HAVE_COUPON = "HAVE_COUPON";
    // 是否有新卡券
    public static final String KEY_HAVE_NEW_COUPON = "HAVE_NEW_COUPON";

    private static final String KEY_USER_DATA = "USER_DATA";
    private static final String KEY_SESSION_ID = "SESSION_ID";
    private static final String KEY_LOGIN_USER_NAME = "LOGIN_USER_NAME";
    private static final String KEY_MOBILE = "MOBILE";
    private static final String KEY_CITY = "CITY";
    private static final String KEY_CINEMA = "CINEMA";
    private static final String KEY_SERVICE_PHONE = "SERVICE_PHONE";
    private static final String KEY_SPLASH_IMAGE = "SPLASH_IMAGE";
    private static final String KEY_POP_IMAGE = "POP_IMAGE";
    private static final String KEY_POP_WAP_URL = "POP_WAP_URL";
    /**
     * The same entry backs both setEcardLevel and getPromoType, so renaming this key changes both
     * methods.
     */
    private static final String KEY_GET_ECARD_LEVEL = "getEcardLevel";
    private static final String KEY_PAY_TYPE = "PAY_TYPE";

    private static final String KEY_GUIDE = "GUIDE";


    private static final String KEY_BAIDU_CHANNEL = "BAIDU_CHANNEL";
    private static final String KEY_DEVICE_UUID = "DEVICE_UUID";
    private static final String KEY_CARD_PLATFORM_CINEMA_NUM = "CARD_PLATFORM_CINEMA_NUM";
    private static final String KEY_WEIXIN_LOGIN_CODE = "WEIXIN_LOGIN_CODE";
    private static final String KEY_CITY_NAMES = "CITY_NAMES";
    private static final String KEY_CITY_ENTITYS = "CITY_ENTITYS";

    /**
     * Every accessor in this class reads and writes through this single store instance.
     */
    public PreferenceStore prefs;

    public AppPrefs(Context context) {
        // The store name is fixed, so every AppPrefs instance opens the same named store, whatever
        // context is passed in.
        this.prefs = new PreferenceStore(context, "SHARE_LOGIN_TAG");

    }

    public void putString(String key, String value) {
        prefs.put(key, value);
    }

    public String getString(String key) {
        return prefs.get(key);
    }

    /**
     * Writes the fixed marker "guide"; getGuide then returns that marker instead of the store's
     * value for a missing key.
     */
    public void markGuideShown() {
        prefs.put(KEY_GUIDE, "guide");
    }

    public String getGuide() {
        return prefs.get(KEY_GUIDE);
    }

    public void markBindCardPage() {
        prefs.put(KEY_BIND_CARD_PAGE, "BindCardPage");
    }

    public String getBindCardPage() {
        return prefs.get(KEY_BIND_CARD_PAGE);
    }

    /**
     * A null city removes the entry instead of storing JSON, so getCity afterwards returns null.
     */
    public void setCity(City city) {
        if (null == city) {
            prefs.remove(KEY_CITY);
        } else {
            prefs.put(KEY_CITY, JsonUtils.toJson(city));
        }
    }

    /**
     * Passes an explicit null default, so a missing or empty entry gives null rather than an empty
     * City.
     */
    public City getCity() {
        String cityJson = prefs.get(KEY_CITY, null);
        if (!TextUtils.isEmpty(cityJson)) {
            City city = JsonUtils.fromJson(cityJson, City.class);
            return city;
        }
        return null;
    }

    /**
     * Unlike getCity, a missing or empty entry yields a new empty UserData instead of null;
     * otherwise the parsed object is returned as it is.
     */
    public UserData getUserData() {
        String userInfoJson = prefs.get(KEY_USER_DATA);
        if (TextUtils.isEmpty(userInfoJson)) {
            return new UserData();
        }
        return JsonUtils.fromJson(userInfoJson, UserData.class);
    }

    /**
     * Also copies userData.mobile into KEY_MOBILE so that getMobile matches the saved user.
     * userData must not be null, because its mobile field is read.
     */
    public void saveUserData(UserData userData) {
        prefs.put(KEY_USER_DATA, JsonUtils.toJson(userData));
        prefs.put(KEY_MOBILE, userData.mobile);
    }

    /**
     * Stores the raw JSON without updating KEY_MOBILE, so getMobile may still return an earlier
     * number.
     */
    public void setUserDataJson(String userDataJson) {
        prefs.put(KEY_USER_DATA, userDataJson);
    }

    public CinemaData getCinema() {
        String cinemaJson = prefs.get(KEY_CINEMA, null);
        if (!TextUtils.isEmpty(cinemaJson)) {
            CinemaData cinema = JsonUtils.fromJson(cinemaJson, CinemaData.class);
            return cinema;
        }
        return null;
    }

    /**
     * Parses the whole stored cinema just to read its id; the result is null when no cinema is
     * stored.
     */
    public String getCinemaId() {
        CinemaData cinema = getCinema();
        return cinema == null ? null : cinema.id;
    }

    public void setCinema(CinemaData cinemaData) {
        if (null == cinemaData) {
            prefs.remove(KEY_CINEMA);
        } else {
            prefs.put(KEY_CINEMA, JsonUtils.toJson(cinemaData));
        }
    }

    public void setSessionId(String sessionId) {
        prefs.put(KEY_SESSION_ID, sessionId);
    }

    public String getSessionId() {
        return prefs.get(KEY_SESSION_ID);
    }

    public void setLoginUserName(String loginUserName) {
        prefs.put(KEY_LOGIN_USER_NAME, loginUserName);
    }

    /**
     * Passes an empty-string default, whereas most getters here use the one-argument get.
     */
    public String getLoginUserName() {
        return prefs.get(KEY_LOGIN_USER_NAME, "");
    }

    public void saveMobile(String mobile) {
        prefs.put(KEY_MOBILE, mobile);
    }

    public String getMobile() {
        return prefs.get(KEY_MOBILE);
    }

    public void setServicePhone(String servicePhone) {
        prefs.put(KEY_SERVICE_PHONE, servicePhone);
    }

    public String getServicePhone() {
        return prefs.get(KEY_SERVICE_PHONE);
    }

    /**
     * getPayTypes parses this value as a JSON list of PayTypeEntity, so it must be in that form.
     */
    public void setPayType(String payType) {
        prefs.put(KEY_PAY_TYPE, payType);
    }

    /**
     * getCacheDataList parses this value as a JSON list of CacheData.
     */
    public void setCacheData(String userDataJson) {
        prefs.put(KEY_CACHE_DATA, userDataJson);
    }

    public void setSplashImage(String imageUrl) {
        prefs.put(KEY_SPLASH_IMAGE, imageUrl);
    }

    public String getSplashImage() {
        return prefs.get(KEY_SPLASH_IMAGE);
    }


    //编辑模式变量
    public void setEditable(String str) {
        prefs.put(KEY_IS_EDITABLE, str);
    }

    public String getEditable() {
        return prefs.get(KEY_IS_EDITABLE);
    }

    //启动图片
    public void setStartImage(String str) {
        prefs.put(KEY_START_IMAGE, str);
    }
    public String getStartImage() {
        return prefs.get(KEY_START_IMAGE);
    }


    public void setPopImage(String imageUrl) {
        prefs.put(KEY_POP_IMAGE, imageUrl);
    }

    public String getPopImageUrl() {
        return prefs.get(KEY_POP_IMAGE);
    }

    public void setPopWapUrl(String wapUrl) {
        prefs.put(KEY_POP_WAP_URL, wapUrl);
    }

    /**
     * Reads the entry written by setPopWapUrl.
     */
    public String getPromoUrl() {
        return prefs.get(KEY_POP_WAP_URL);
    }

    /**
     * Reads the entry written by setEcardLevel.
     */
    public String getPromoType() {
        return prefs.get(KEY_GET_ECARD_LEVEL);
    }

    public void setEcardLevel(String level) {
        prefs.put(KEY_GET_ECARD_LEVEL, level);
    }

    /**
     * A missing or empty entry gives a new empty list. Otherwise Gson parses the JSON using the
     * TypeToken's generic type, and the raw List cast fits the result to the declared return type.
     */
    public List<PayTypeEntity> getPayTypes() {
        String str = prefs.get(KEY_PAY_TYPE);
        if (TextUtils.isEmpty(str)) {
            return new ArrayList<PayTypeEntity>();
        }
        return (List) JsonUtils.fromJsonType(str, new TypeToken<List<PayTypeEntity>>() {
        }.getType());
    }

    /**
     * Same pattern as getPayTypes, using the CacheData element type and the KEY_CACHE_DATA entry.
     */
    public List<CacheData> getCacheDataList() {
        String str = prefs.get(KEY_CACHE_DATA);
        if (TextUtils.isEmpty(str)) {
            return new ArrayList<CacheData>();
        }
        return (List) JsonUtils.fromJsonType(str, new TypeToken<List<CacheData>>() {
        }.getType());
    }

    public void setBaiduChannel(String baiduChannel) {
        prefs.put(KEY_BAIDU_CHANNEL, baiduChannel);
    }

    public String getBaiduChannel() {
        return prefs.get(KEY_BAIDU_CHANNEL);
    }

    public void setDeviceUuid(String deviceUuid) {
        prefs.put(KEY_DEVICE_UUID, deviceUuid);
    }

    public String getDeviceUuid() {
        return prefs.get(KEY_DEVICE_UUID);
    }

    public void setCardPlatformCinemaNum(String cinemaNum) {
        prefs.put(KEY_CARD_PLATFORM_CINEMA_NUM, cinemaNum);
    }

    public String getCardPlatformCinemaNum() {
        return prefs.get(KEY_CARD_PLATFORM_CINEMA_NUM);
    }

    public void setWeixinLoginCode(String code) {
        prefs.put(KEY_WEIXIN_LOGIN_CODE, code);
    }

    public void setCityNames(String names){
        prefs.put(KEY_CITYNAMES,names);
    }
    /**
     * Reads KEY_CITYNAMES, the entry that setCityNames writes.
     */
    public String getLocationCity(){
        return prefs.get(KEY_CITYNAMES);
    }

    public void setCityAddress(String address){
        prefs.put(KEY_CITY_ADDRESS,address);
    }

    public String getLocationAddress(){
        return prefs.get(KEY_CITY_ADDRESS);
    }

    public void setMyLat(String lat){
        prefs.put(KEY_MY_LAT,lat);
    }

    public String getLatitude(){
        return prefs.get(KEY_MY_LAT);
    }

    public void setMyLon(String lon){
        prefs.put(KEY_MY_LON,lon);
    }

    public String getLongitude(){
        return prefs.get(KEY_MY_LON);
    }

    public String getWeixinLoginCode() {
        return prefs.get(KEY_WEIXIN_LOGIN_CODE);
    }

    /**
     * Writes through putList under KEY_CITY_NAMES; getKeywordMap reads the same key back through
     * getMap.
     */
    public void saveCityNames(ArrayList<String> cityNames) {
        prefs.putList(KEY_CITY_NAMES, cityNames);
    }

    /**
     * The result of getMap is cast to Map<String, String> without any check.
     */
    public Map<String, String> getKeywordMap() {
        return (Map<String, String>) prefs.getMap(KEY_CITY_NAMES);
    }

    /**
     * The city list is kept as raw JSON text; getCityListJson returns it unparsed.
     */
    public void saveCityJson(String cityEntitysJson) {
        prefs.put(KEY_CITY_ENTITYS, cityEntitysJson);
    }

    public String getCityListJson() {
        return prefs.get(KEY_CITY_ENTITYS);
    }

}
