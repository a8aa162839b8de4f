/*
 * Specialises PullToRefreshBase to a ScrollView. The two constructors forward unchanged and add no
 * state, so all pull and refresh behaviour comes from the base class.
 */
package com.jalladex.custom.ui.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.jalladex.custom.ui.widget.maipinrefreshlistview.PullToRefreshBase;

/**
 * 可下拉刷新的 ScrollView 容器：ScrollView 写在布局里作为它的子 View，再经 setRefreshableView 交给它
 */
public class PullToRefreshScorllView extends PullToRefreshBase<ScrollView> {

    public PullToRefreshScorllView(Context context) {
        super(context);
    }

    public PullToRefreshScorllView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ScrollView createRefreshableView(Context context, AttributeSet attrs) {
        return null;
    }
}
