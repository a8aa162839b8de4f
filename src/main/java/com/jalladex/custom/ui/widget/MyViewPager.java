/*
 * A ViewPager that, once startAutoScroll is called, moves to the next page every 3 seconds with
 * animation. It wraps to the first page after the last, and keeps going until stopped or detached
 * from the window.
 */
package com.jalladex.custom.ui.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 广告轮播 ViewPager：startAutoScroll() 后每隔一段时间翻到下一页
 */
public class MyViewPager extends ViewPager {

    private static final long INTERVAL_MS = 3000;

    private final Runnable scrollTask = new Runnable() {
        @Override
        public void run() {
            if (getAdapter() != null && getAdapter().getCount() > 1) {
                // With 4 pages and page 3 showing, (3 + 1) % 4 moves to page 0. The task reposts
                // itself even when there are fewer than two pages, so it keeps checking.
                setCurrentItem((getCurrentItem() + 1) % getAdapter().getCount(), true);
            }
            postDelayed(this, INTERVAL_MS);
        }
    };

    public MyViewPager(Context context) {
        super(context);
    }

    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startAutoScroll() {
        // Removing first keeps repeated calls from stacking several timers.
        removeCallbacks(scrollTask);
        postDelayed(scrollTask, INTERVAL_MS);
    }

    public void stopAutoScroll() {
        removeCallbacks(scrollTask);
    }

    @Override
    protected void onDetachedFromWindow() {
        stopAutoScroll();
        super.onDetachedFromWindow();
    }
}
