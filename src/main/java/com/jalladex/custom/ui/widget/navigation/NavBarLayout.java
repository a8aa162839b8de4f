/*
 * Builds a top bar in code: a back item pinned left, a centred single-line title, and a share item
 * pinned right, each item as tall as the bar. reset runs at the end of construction and may be
 * called again to clear the title, icon and listeners and to hide both items. setHomeAsUp and
 * showShareButton show them again. hide and reset toggle the bar's own visibility.
 */
package com.jalladex.custom.ui.widget.navigation;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * 页面顶部的导航栏：左边返回按钮，中间标题，右边分享按钮（返回和分享默认隐藏）
 */
public class NavBarLayout extends RelativeLayout {

    /**
     * reset puts this text back on the back item.
     */
    private static final String HOME_TEXT = "〈";

    private final NavBarMenuItem homeButton;
    private final TextView titleView;
    private final NavBarMenuItem shareButton;

    public NavBarLayout(Context context) {
        this(context, null);
    }

    public NavBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 按钮取栏高：高度为 MATCH_PARENT 时 wrap_content 的栏会被撑满整个页面
        int barHeight = (int) (46 * context.getResources().getDisplayMetrics().density);
        setMinimumHeight(barHeight);

        homeButton = new NavBarMenuItem(context, HOME_TEXT);
        LayoutParams homeParams = new LayoutParams(LayoutParams.WRAP_CONTENT, barHeight);
        homeParams.addRule(ALIGN_PARENT_LEFT);
        addView(homeButton, homeParams);

        titleView = new TextView(context);
        titleView.setTextSize(18);
        titleView.setSingleLine(true);
        titleView.setGravity(Gravity.CENTER);
        LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Centred on the whole bar, regardless of which items are visible.
        titleParams.addRule(CENTER_IN_PARENT);
        addView(titleView, titleParams);

        shareButton = new NavBarMenuItem(context, "分享");
        LayoutParams shareParams = new LayoutParams(LayoutParams.WRAP_CONTENT, barHeight);
        shareParams.addRule(ALIGN_PARENT_RIGHT);
        addView(shareButton, shareParams);

        // Starts with no title and both items hidden.
        reset();
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public void setTitle(int resId) {
        titleView.setText(resId);
    }

    /** 显示返回按钮，点击时按返回键处理 */
    public void setHomeAsUp(final Activity activity) {
        // The click listener keeps a reference to the activity until reset or setHomeBackListener
        // replaces it.
        homeButton.setVisibility(VISIBLE);
        homeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });
    }

    /** 返回按钮改为执行 listener */
    public void setHomeBackListener(OnClickListener listener) {
        // Changes only the click handler; the item stays hidden unless setHomeAsUp has run.
        homeButton.setOnClickListener(listener);
    }

    public void setHomeIcon(int resId) {
        homeButton.setIcon(resId);
    }

    public void showShareButton() {
        shareButton.setVisibility(VISIBLE);
    }

    public void hideShareButton() {
        shareButton.setVisibility(GONE);
    }

    public void setShareListener(OnClickListener listener) {
        shareButton.setOnClickListener(listener);
    }

    public void hide() {
        // Removes the whole bar from layout; reset sets it visible again.
        setVisibility(GONE);
    }

    /** 恢复初始状态：无标题，返回和分享按钮隐藏 */
    public void reset() {
        setVisibility(VISIBLE);
        titleView.setText("");
        homeButton.setText(HOME_TEXT);
        // Zeros clear any icon set through setHomeIcon.
        homeButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        homeButton.setOnClickListener(null);
        homeButton.setVisibility(GONE);
        shareButton.setOnClickListener(null);
        shareButton.setVisibility(GONE);
    }

    public void setNavBarBackgroundColor(int color) {
        setBackgroundColor(color);
    }

    /** 按钮的颜色 */
    public void setThemeColor(int color) {
        // Colours only the two items; the title has its own setter.
        homeButton.setTextColor(color);
        shareButton.setTextColor(color);
    }

    public void setTitleColor(int color) {
        titleView.setTextColor(color);
    }
}
