/*
 * Holds the app-wide state for one run: the login session, current city and cinema, user data,
 * version name and manifest meta-data. The constructor loads the session id, city and cinema from
 * AppPrefs, and reads the channel and group entries from the application's meta-data. Of these,
 * only the session id is written back, through setSessionId. The other public fields are plain
 * values that callers assign and read directly.
 */
package com.jalladex.custom.entity;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.jalladex.custom.application.AppPrefs;
import com.jalladex.custom.net.entity.CinemaData;
import com.jalladex.custom.net.entity.UserData;

import util.StringUtils;

import java.util.UUID;

/**
 * 应用运行时的会话与环境信息：登录会话、当前城市与影院、用户信息、版本和渠道
 */
public class AppConfig {
    public UserData userData;      // 登录用户信息，未登录为 null
    public City city;              // 当前城市
    public CinemaData cinema;      // 当前影院
    public String versionName;
    public String channel;         // 统计渠道（manifest 的 BaiduMobAd_CHANNEL）
    public String group;           // 影院集团（manifest 的 group）
    public String source = "android";
    public String deviceUuid;      // 设备唯一 id
    public String extraParams = ""; // 网页地址追加的参数

    private final AppPrefs prefs;
    private String sessionId;

    public AppConfig(Context context) {
        prefs = new AppPrefs(context);
        sessionId = prefs.getSessionId();
        city = prefs.getCity();
        cinema = prefs.getCinema();
        versionName = StringUtils.getVersionName(context);
        // If the package lookup fails or the manifest has no meta-data, channel and group stay
        // null.
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            if (metaData != null) {
                channel = metaData.getString("BaiduMobAd_CHANNEL");
                group = metaData.getString("group");
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /** 登录会话 id，未登录为空 */
    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
        // Writes through to AppPrefs so that the constructor finds the same session id the next
        // time it runs.
        prefs.setSessionId(sessionId);
    }

    public String getUserId() {
        return userData == null ? null : userData.user_id;
    }

    public String createDeviceUuid(Context context) {
        // Returns a new random UUID on every call and does not assign deviceUuid, so callers keep
        // the result themselves.
        return UUID.randomUUID().toString();
    }
}
