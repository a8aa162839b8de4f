/*
 * Colors the status bar area by adding a plain View to the activity's decor view, sized to the
 * system status bar height and pinned to the top. The strip starts hidden. Callers show it with
 * setTintEnabled and color it with setTintResource or refresh, and can change its transparency
 * with setTintAlpha. refresh takes its color from ColorHelper, and whichever background call runs
 * last wins.
 */
package com.jalladex.custom.application;

import android.app.Activity;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.jalladex.custom.color.ColorHelper;

/**
 * 沉浸式状态栏: 在状态栏位置放一层着色的 View
 */
public class StatusBarHelper {

    private final View tintView;

    public StatusBarHelper(Activity activity) {
        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        tintView = new View(activity);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, getStatusBarHeight(activity.getResources()));
        params.gravity = Gravity.TOP;
        tintView.setLayoutParams(params);
        tintView.setVisibility(View.GONE);
        // The strip is added as the last child, so it is drawn over the children added before it.
        decorView.addView(tintView);
    }

    public void setTintEnabled(boolean enabled) {
        tintView.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    public void setTintResource(int resId) {
        tintView.setBackgroundResource(resId);
    }

    public void setTintAlpha(float alpha) {
        tintView.setAlpha(alpha);
    }

    /** 使用导航栏颜色 */
    public void refresh() {
        tintView.setBackgroundColor(ColorHelper.getColor(0));
    }

    private static int getStatusBarHeight(Resources resources) {
        // Looks up the platform's status bar dimension by name; if it is missing, the strip gets
        // height 0 and shows nothing even when enabled.
        int id = resources.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }
}
