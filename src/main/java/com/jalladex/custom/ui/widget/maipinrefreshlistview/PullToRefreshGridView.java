/*
 * Grid variant of the pull container. The base constructor builds a HeaderGridView from this
 * layout's attributes, so grid settings written in XML apply to the inner grid.
 */
package com.jalladex.custom.ui.widget.maipinrefreshlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListAdapter;

import com.jalladex.custom.ui.widget.HeaderGridView;

/**
 * 可下拉刷新、上拉加载的 HeaderGridView（布局里 GridView 的属性如 numColumns 作用在它上）
 */
public class PullToRefreshGridView extends PullToRefreshBase<HeaderGridView> {

    public PullToRefreshGridView(Context context) {
        super(context);
    }

    public PullToRefreshGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected HeaderGridView createRefreshableView(Context context, AttributeSet attrs) {
        HeaderGridView gridView = new HeaderGridView(context, attrs);
        // The grid is built from the same attrs, so it would otherwise share the container's id.
        gridView.setId(NO_ID);
        return gridView;
    }

    public void setAdapter(ListAdapter adapter) {
        getRefreshableView().setAdapter(adapter);
    }
}
