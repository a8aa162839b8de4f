/*
 * A ScrollView that reports its vertical scroll offset to one listener on every scroll change.
 */
package com.jalladex.custom.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 可监听滚动位置的 ScrollView
 */
public class MyScrollViewScrollListener extends ScrollView {

    public interface OnScrollListener {
        void onScroll(int y);
    }

    /**
     * Holds a single listener: setting a new one replaces the old, and null stops the reports.
     */
    private OnScrollListener listener;

    public MyScrollViewScrollListener(Context context) {
        super(context);
    }

    public MyScrollViewScrollListener(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollListener(OnScrollListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (listener != null) {
            // t is the new top scroll offset in pixels; horizontal movement is not reported.
            listener.onScroll(t);
        }
    }
}
