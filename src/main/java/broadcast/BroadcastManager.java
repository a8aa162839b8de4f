/*
 * Sends and receives in-process events over LocalBroadcastManager, carrying an int code and an
 * optional Bundle in fixed extras. dispatch packs them into an Intent whose action is the event
 * name. A receiver from createReceiver, registered with a filter for that action, unpacks them for
 * its listener. Stopping delivery takes the same receiver object passed to unregisterReceiver.
 */
package broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

/**
 * 应用内事件分发 (本地广播)
 */
public class BroadcastManager {

    private static final String EXTRA_CODE = "code";
    private static final String EXTRA_BUNDLE = "bundle";

    public interface BroadcastListener {
        void onBroadcast(String action, int code, Bundle bundle);
    }

    private final LocalBroadcastManager localBroadcastManager;

    public BroadcastManager(Context context) {
        localBroadcastManager = LocalBroadcastManager.getInstance(context);
    }

    public BroadcastReceiver createReceiver(final BroadcastListener listener) {
        return new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A missing code reads as 0 and a missing bundle as null.
                listener.onBroadcast(intent.getAction(), intent.getIntExtra(EXTRA_CODE, 0),
                        intent.getBundleExtra(EXTRA_BUNDLE));
            }
        };
    }

    public void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        localBroadcastManager.registerReceiver(receiver, filter);
    }

    public void unregisterReceiver(BroadcastReceiver receiver) {
        localBroadcastManager.unregisterReceiver(receiver);
    }

    public void dispatch(String action, int code, Bundle bundle) {
        Intent intent = new Intent(action);
        intent.putExtra(EXTRA_CODE, code);
        intent.putExtra(EXTRA_BUNDLE, bundle);
        // The receivers run later on the main thread, not inside this call.
        localBroadcastManager.sendBroadcast(intent);
    }
}
