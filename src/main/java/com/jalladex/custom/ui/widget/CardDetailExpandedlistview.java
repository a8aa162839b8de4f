/*
 * An expandable list that measures itself at the full height of its content, so every row is laid
 * out instead of scrolling.
 */
package com.jalladex.custom.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

/**
 * 会员卡交易记录列表（按年分组）：高度展开到全部条目
 */
public class CardDetailExpandedlistview extends ExpandableListView {

    public CardDetailExpandedlistview(Context context) {
        super(context);
    }

    public CardDetailExpandedlistview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Integer.MAX_VALUE >> 2 is the largest size a MeasureSpec can carry, because its top two
        // bits hold the mode. AT_MOST lets the list grow to the total height of its rows.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
