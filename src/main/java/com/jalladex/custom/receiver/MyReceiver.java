/*
 * Handles JPush broadcasts and a custom "restart_app" action in one onReceive that branches on the
 * intent action. A new registration id is cached under "jpushregisterid" and uploaded when a
 * session exists. On reconnect, the cached id is uploaded again if the "jpushregisteridsuccess"
 * flag reads "0". Custom messages are parsed into a PushBean and stored for the debug list, then
 * shown as a dialog in the foreground or as a notification otherwise. Any exception in onReceive
 * is printed and swallowed.
 */
package com.jalladex.custom.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import base.Logger;

import net.ApiClient;
import net.HttpClient;
import net.HttpResponse;

import cn.jpush.android.api.JPushInterface;

import com.jalladex.custom.application.AppContext;
import com.jalladex.custom.application.LYCustomApplication;
import com.jalladex.custom.entity.PushBean;
import com.jalladex.custom.utils.debug.activity.DebugMessageListActivity;

import app.util.ActivityStack;
import util.JsonUtils;
import app.util.NotificationHelper;
import util.StringUtils;
import app.util.UiUtils;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义接收器
 */
public class MyReceiver extends BroadcastReceiver {
    /**
     * Tag for every log line here; all of them go through Logger.e whatever their severity.
     */
    private static final String TAG = "JIGUANG-Example";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Wraps the whole dispatch, so a null bundle, a null bean or a missing launch intent ends
        // in a printed stack trace instead of crashing the receiver.
        try {
            Bundle bundle = intent.getExtras();
            Logger.e(TAG, "[MyReceiver] onReceive - " + intent.getAction());

            if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
                String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
                Logger.e(TAG, "[MyReceiver] 接收Registration Id : " + regId);

                //send the Registration Id to your server...
                AppContext.getInstance().cache.putString("jpushregisterid", regId);
                // The id is cached before the session check so the connection-change branch can
                // retry it later. Without a session id the upload is skipped and only logged. This
                // branch never writes the success flag.
                if (!TextUtils.isEmpty(AppContext.getInstance().appInfo.getSessionId())) {
                    ApiClient.uploadRegistration(regId, new HttpClient.HttpCallback() {
                        @Override
                        public void onResponse(String url, HttpResponse res) {
                            if (res.isSuccess()) {
                                Logger.e(TAG, "[MyReceiver] 接收Registration Id : 上传到服务器成功");
                            } else {
                                Logger.e(TAG, "[MyReceiver] 接收Registration Id : 上传到服务器失败");
                            }
                        }
                    });
                } else {
                    Logger.e(TAG, "[MyReceiver] 接收Registration Id : 没有sessionid===========");
                }


            } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
                // Message text and title come from raw extra keys, while the custom payload comes
                // from EXTRA_EXTRA below.
                String messageStr = intent.getStringExtra("cn.jpush.android.MESSAGE");
                String title = intent.getStringExtra("cn.jpush.android.TITLE");


                Logger.e(TAG, "[MyReceiver] 消息: value = " + messageStr + " title = " + title + " regid = " + AppContext.getInstance().cache.getString("jpushregisterid"));


                try {
                    String extra = bundle.getString(JPushInterface.EXTRA_EXTRA);
                    JSONObject data = new JSONObject(extra);

                    // Reads "extras" as text, which is "" when the key is missing, and JsonUtils
                    // maps that text to a PushBean. The title and content from the intent then
                    // overwrite any in the payload.
                    String info = data.optString("extras");
                    PushBean bean = JsonUtils.fromJson(info, PushBean.class);
                    bean.title = title;
                    bean.content = messageStr;
                    // Inserted at index 0 so the static debug list keeps the newest message first;
                    // nothing here trims it.
                    DebugMessageListActivity.messages.add(0, bean);
                    Logger.e(TAG, "[MyReceiver] info ============" + info + "  activity size " + ActivityStack.getActivityCount() + " bean = " + bean);
                    // Foreground state decides the display: a dialog over the running app,
                    // otherwise a system notification built with bean.type.
                    if (LYCustomApplication.isAppInForeground(context)) {
                        UiUtils.showPushDialog(context, bean);
                        Logger.e(TAG, "[MyReceiver] showSysDialog ============");
                    } else {
                        if (ActivityStack.getActivityCount() == 0) {
                        }
                        NotificationHelper.notifyPush(context, bean, bean.type);
                        Logger.e(TAG, "[MyReceiver] isBackground ============");
                    }


                    Logger.e(TAG, "[MyReceiver] 接收到推送下来的自定义消息 自定义字段EXTRA_EXTRA: " + extra);
                } catch (JSONException e) {
                    // Only JSON parse errors land here; other failures, such as a null bean, fall
                    // through to the outer catch.
                    e.printStackTrace();
                    Logger.e(TAG, "[MyReceiver]  解析错误------------");
                }


            } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
                Logger.e(TAG, "[MyReceiver] 接收到推送下来的通知");
                int notifactionId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
                Logger.e(TAG, "[MyReceiver] 接收到推送下来的通知的ID: " + notifactionId);

            } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
                Logger.e(TAG, "[MyReceiver] 用户点击打开了通知");
            } else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
                Logger.e(TAG, "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString(JPushInterface.EXTRA_EXTRA));

            } else if (JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())) {
                // Defaults to false when the extra is absent, so a missing value counts as
                // disconnected and nothing is retried.
                boolean connected = intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false);
                Logger.e(TAG, "[MyReceiver]" + intent + " connected state change to " + connected);
                if (connected) {
                    final String regId = AppContext.getInstance().cache.getString("jpushregisterid");
                    String isRegisterSuccess = AppContext.getInstance().cache.getString("jpushregisteridsuccess");
                    Logger.e(TAG, "[MyReceiver] isRegisterSuccess :  ====" + isRegisterSuccess);
                    // Retries only when the stored flag is exactly "0". A missing or empty flag
                    // takes the "already uploaded" branch, and a success writes "1" so later
                    // reconnects skip the upload.
                    if (StringUtils.isNotEmpty(isRegisterSuccess) && isRegisterSuccess.equals("0")) {


                        if (!TextUtils.isEmpty(AppContext.getInstance().appInfo.getSessionId())) {
                            ApiClient.uploadRegistration(regId, new HttpClient.HttpCallback() {
                                @Override
                                public void onResponse(String url, HttpResponse res) {
                                    if (res.isSuccess()) {
                                        Logger.e(TAG, "[MyReceiver] 接收Registration Id : 上传到服务器成功");
                                        AppContext.getInstance().cache.putString("jpushregisteridsuccess", "1");
                                    } else {
                                        Logger.e(TAG, "[MyReceiver] 接收Registration Id : 上传到服务器失败");
                                    }
                                }
                            });
                        } else {
                            Logger.e(TAG, "[MyReceiver] 接收Registration Id : 没有sessionid===========");
                        }

                    } else {
                        Logger.e(TAG, "[MyReceiver] 接收Registration Id : 推送id已经上传==========");

                    }
                    Logger.e(TAG, "[MyReceiver ACTION_CONNECTION_CHANGE ] 接收Registration Id : ==========" + AppContext.getInstance().cache.getString("jpushregisterid"));

                }
            } else if ("restart_app".equals(intent.getAction())) {
                // Uses the current process name as the package name, which matches for the app's
                // default process. An empty name skips the restart.
                String packageName = LYCustomApplication.getProcessName(context, android.os.Process.myPid());
                Logger.e(TAG, "[MyReceiver]   activity size " + ActivityStack.getActivityCount() + " packagename = " + packageName);
                if (StringUtils.isNotEmpty(packageName)) {
                    Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
                    // NEW_TASK is required because a receiver's context is not an activity. A null
                    // from getLaunchIntentForPackage throws here and the outer catch absorbs it.
                    launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    context.startActivity(launchIntent);
                    Logger.e(TAG, " 重启app =======================");
                }
            } else {
                Logger.e(TAG, "[MyReceiver] Unhandled intent - " + intent.getAction());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    private void handleExtras(Context context, Bundle bundle) {
    }

    // 打印所有的信息
    private static String extrasToString(Bundle bundle) {
        // Builds one "\nkey:..., value:..." line per bundle key. Notification id is read as an int
        // and connection change as a boolean, since getString would not return those values.
        StringBuilder sb = new StringBuilder();
        for (String key : bundle.keySet()) {
            if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
                sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
            } else if (key.equals(JPushInterface.EXTRA_CONNECTION_CHANGE)) {
                sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
            } else if (key.equals(JPushInterface.EXTRA_EXTRA)) {
                // An empty EXTRA_EXTRA adds nothing and moves on to the next key.
                if (TextUtils.isEmpty(bundle.getString(JPushInterface.EXTRA_EXTRA))) {
                    Logger.e(TAG, "This message has no Extra data");
                    continue;
                }

                try {
                    // Each top-level key of the extra JSON gets its own line, prefixed with the
                    // bundle key. Invalid JSON is only logged and adds no lines.
                    JSONObject json = new JSONObject(bundle.getString(JPushInterface.EXTRA_EXTRA));
                    Iterator<String> it = json.keys();

                    while (it.hasNext()) {
                        String myKey = it.next().toString();
                        sb.append("\nkey:" + key + ", value: [" +
                                myKey + " - " + json.optString(myKey) + "]");
                    }
                } catch (JSONException e) {
                    Logger.e(TAG, "Get message extra JSON error!");
                }

            } else {
                // Any other key is read with getString, so a non-string value prints as null.
                sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
            }
        }
        return sb.toString();
    }

}
