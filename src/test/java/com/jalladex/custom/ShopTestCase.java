package com.jalladex.custom;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;

import com.jalladex.custom.ui.widget.pickview.LoopView;

import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

/**
 * The shop, promotion, more and push jobs' way through the app: a first run to 星光影城（朝阳店）, login,
 * and taps where a person's finger lands (the row or button that handles the click, a wheel dragged).
 * A tall screen shows a whole food list at once, as a person would scroll to it.
 */
@Config(qualifiers = "w411dp-h1400dp")
public abstract class ShopTestCase extends AppTestCase {

    /** Scrolls the screen's list down, as a person would, until the text shows. */
    static void reveal(Activity activity, String text) {
        AbsListView list = list(activity.getWindow().getDecorView());
        // At most 20 half-screen scrolls; if the text never shows, it returns quietly and the next
        // step fails instead.
        for (int i = 0; i < 20 && find(activity.getWindow().getDecorView(), text) == null; i++) {
            // Half a screen at a time, so a row cannot scroll past between two checks.
            list.scrollListBy(list.getHeight() / 2);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static AbsListView list(View view) {
        if (view instanceof AbsListView) {
            return (AbsListView) view;
        }
        // Depth first, so the first list found in view order is the one scrolled.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            AbsListView list = list(((ViewGroup) view).getChildAt(i));
            if (list != null) {
                return list;
            }
        }
        return null;
    }

    /** Drags the wheel up by the number of its items and lets go. */
    static void drag(Activity activity, int wheelId, int items) {
        LoopView wheel = (LoopView) activity.findViewById(wheelId);
        // One item's height in pixels; at scaledDensity 2 this is 76.8, so three items move 230.4
        // px up from y = 500.
        float step = 16 * 2.4f * wheel.getResources().getDisplayMetrics().scaledDensity;
        long time = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 10, 500, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(time, time + 500, MotionEvent.ACTION_MOVE, 10, 500 - items * step, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(time, time + 1000, MotionEvent.ACTION_UP, 10, 500 - items * step, 0));
        // Lets the wheel come to rest on an item before the test reads it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The address that the page's web view with the id loaded last. */
    static String loaded(Activity page, int webViewId) {
        // The last URL the view was asked to load, not necessarily the page it ended on.
        return shadowOf((WebView) page.findViewById(webViewId)).getLastLoadedUrl();
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }
}
