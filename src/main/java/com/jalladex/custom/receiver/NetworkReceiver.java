/*
 * Forwards every connectivity broadcast to the application singleton, and offers a static check of
 * whether an active network is connected.
 */
package com.jalladex.custom.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.jalladex.custom.application.AppContext;

/**
 * 网络状态变化监听
 */
public class NetworkReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The intent's contents are ignored. AppContext decides what the change means.
        AppContext.getInstance().onNetworkChanged();
    }

    public static boolean isConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // A null active network, meaning there is no default network, counts as disconnected, and
        // so does a network that exists but is not connected yet.
        return info != null && info.isConnected();
    }
}
