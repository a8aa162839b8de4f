/*
 * Listens to a ViewPager and draws one bar whose left edge follows the current page plus the
 * scroll offset. Each page event updates currentPage and positionOffset, triggers a redraw, and is
 * then passed to an optional extra listener, so callers can follow page changes through the
 * indicator.
 */
package com.jalladex.custom.ui.widget.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * ViewPager 的下划线指示器：宽为 1/页数 的色条，随翻页滑动
 */
public class UnderlinePageIndicator extends View implements ViewPager.OnPageChangeListener {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener listener;
    private int currentPage;
    private float positionOffset;

    public UnderlinePageIndicator(Context context) {
        super(context);
    }

    public UnderlinePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSelectedColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    public void setViewPager(ViewPager pager, int initialPosition) {
        // Unhooks from the previous pager, so a replaced pager no longer moves this bar.
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(this);
        }
        viewPager = pager;
        viewPager.addOnPageChangeListener(this);
        // setCurrentItem can call back onPageSelected. The fields are set again right after, so
        // the bar starts exactly on initialPosition.
        viewPager.setCurrentItem(initialPosition);
        currentPage = initialPosition;
        positionOffset = 0;
        invalidate();
    }

    /** 页面变化时同时通知 listener */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (viewPager == null || viewPager.getAdapter() == null || viewPager.getAdapter().getCount() == 0) {
            return;
        }
        float pageWidth = (float) (getWidth() - getPaddingLeft() - getPaddingRight()) / viewPager.getAdapter().getCount();
        // Example: width 900 with no padding and 3 pages gives 300 per page. Page 1 at offset 0.5
        // puts the bar from 450 to 750.
        float left = getPaddingLeft() + pageWidth * (currentPage + positionOffset);
        canvas.drawRect(left, getPaddingTop(), left + pageWidth, getHeight() - getPaddingBottom(), paint);
    }

    @Override
    public void onPageScrolled(int position, float offset, int offsetPixels) {
        // position is the page left of the scroll and offset runs from 0 up to 1, so the bar
        // slides between two pages.
        currentPage = position;
        positionOffset = offset;
        invalidate();
        if (listener != null) {
            listener.onPageScrolled(position, offset, offsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        currentPage = position;
        positionOffset = 0;
        invalidate();
        if (listener != null) {
            listener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (listener != null) {
            listener.onPageScrollStateChanged(state);
        }
    }
}
