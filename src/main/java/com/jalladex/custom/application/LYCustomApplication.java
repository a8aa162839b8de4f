/*
 * Application entry point. In every process it turns off Volley debug logging and turns on SSL
 * verification. Only in the main process, whose name equals the package name, does it initialize
 * AppContext, start JPush and register an activity lifecycle callback. That callback counts
 * started activities to maintain a static foreground flag and dispatches APP_FOREGROUND when the
 * count rises from zero. isAppInForeground reads that flag.
 */
package com.jalladex.custom.application;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.VolleyLog;

import util.StringUtils;

import base.Logger;
import base.NetConfig;

import config.Broadcasts;

import java.util.Iterator;
import java.util.List;

public class LYCustomApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();


        // These two settings run before the main-process check, so every process of the app
        // applies them.
        VolleyLog.DEBUG = false;       //是否打印请求 日志
        NetConfig.verifySsl = true;

        String packageName = getPackageName();
        // getProcessName returns null when no running process matches this pid; the check below
        // then fails and all initialization is skipped.
        String processName = getProcessName(this, android.os.Process.myPid());
        // 仅在主进程中初始化
        if (StringUtils.isNotEmpty(processName) && processName.equals(packageName)) {
            Logger.e("LYCustomApplication", "onCreate---- pid = " + android.os.Process.myPid() + " packagename = " + packageName);
            // AppContext is initialized before the lifecycle callbacks are registered, and those
            // callbacks call AppContext.getInstance() when an activity starts.
            AppContext.initialize(this);
            // 设置开启日志,发布时请关闭日志
            JPushInterface.setDebugMode(true);
            JPushInterface.init(this);

            registerActivityLifecycleCallbacks(lifecycleCallbacks);
        }
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    private void enableStrictMode() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.ThreadPolicy.Builder threadPolicyBuilder =
                    new StrictMode.ThreadPolicy.Builder()
                            .detectAll()
                            .penaltyLog()
                            .penaltyDeath();
            StrictMode.setThreadPolicy(threadPolicyBuilder.build());
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        AppContext.getInstance().unregisterNetworkReceiver();
    }

    /**
     * Scans the running processes for the given pid and returns that process's name. It returns
     * null when the system gives no process list or when no entry matches.
     */
    public static String getProcessName(Context cxt, int pid) {
        ActivityManager am = (ActivityManager) cxt.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningApps = am.getRunningAppProcesses();
        if (runningApps == null) {
            return null;
        }
        for (ActivityManager.RunningAppProcessInfo procInfo : runningApps) {
            if (procInfo.pid == pid) {
                Logger.e("LYCustomApplication", "getProcessNam == " + procInfo.processName + " pid = " + procInfo.pid);
                return procInfo.processName;
            }
        }
        return null;
    }

    /**
     * activityCount is the number of started activities minus stopped ones. foreground is static
     * so that isAppInForeground can read it without the Application instance.
     */
    private int activityCount = 0;
    private static boolean foreground;

    public ActivityLifecycleCallbacks lifecycleCallbacks = new ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            Logger.e("lifecycleCallbacks", "onActivityCreated====================" + activity);
        }

        @Override
        public void onActivityStarted(Activity activity) {
            Logger.e("lifecycleCallbacks", "onActivityStarted====================" + activity + " count =" + activityCount);
            // The change from 0 to 1 means the app has entered the foreground: the first started
            // screen dispatches APP_FOREGROUND with 0 and null data. When switching screens, the
            // new activity starts before the old one stops, so the count goes 1→2→1 and no event
            // fires.
            if (activityCount == 0) {
                foreground = true;
                AppContext.getInstance().getEventDispatcher().dispatch(Broadcasts.BroadcastActions.APP_FOREGROUND, 0, null);
            }
            activityCount++;
        }

        @Override
        public void onActivityResumed(Activity activity) {

        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
            Logger.e("lifecycleCallbacks", "onActivityStopped====================" + activity + " count =" + activityCount);
            // Reaching 0 clears the flag, but unlike the start path it dispatches no event.
            activityCount--;
            if (activityCount == 0) {
                foreground = false;
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            Logger.e("lifecycleCallbacks", "onActivityDestroyed====================" + activity);
        }
    };

    /**
     * The context argument is unused. The flag stays false until the first activity starts, and it
     * is never set in processes where the callbacks were not registered.
     */
    public static boolean isAppInForeground(Context context) {
        if (foreground) {
            Logger.e("JIGUANG-Example", "true" + "  前台");
        } else {
            Logger.e("JIGUANG-Example", "false" + " 后台");
        }
        return foreground;
    }

}
