/*
 * Adds no behavior of its own: both constructors only pass through, so it acts as a plain
 * ViewPager.
 */
package com.jalladex.custom.ui.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 轮播广告的 ViewPager；循环由适配器的 getNextPosition() 给出下一页
 */
public class LoopViewPager extends ViewPager {

    public LoopViewPager(Context context) {
        super(context);
    }

    public LoopViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
