/*
 * Only passes the context through, so it lays out like a default vertical LinearLayoutManager.
 */
package com.jalladex.custom.ui.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * 购物车列表的纵向 LayoutManager（高度随内容，support 库的自动测量负责）
 */
public class MyLinearLayoutManager extends LinearLayoutManager {

    public MyLinearLayoutManager(Context context) {
        super(context);
    }
}
