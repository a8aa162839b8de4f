/*
 * Ready-made ViewPager page transformers, each reached through its public transformer field.
 */
package com.jalladex.custom.ui.widget.pagedheadlistview.utils;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * 头部翻页的切换效果
 */
public enum PageTransformerTypes {

    /** 手风琴：页面以左/右边为轴横向压缩 */
    ACCORDION(new ViewPager.PageTransformer() {
        @Override
        public void transformPage(View page, float position) {
            // A page left of centre (position < 0) pivots on its left edge and scales by 1 +
            // position; a page to the right pivots on its right edge and scales by 1 - position.
            // Position -0.25 gives width 0.75, anchored left.
            page.setPivotX(position < 0 ? 0 : page.getWidth());
            page.setScaleX(position < 0 ? 1f + position : 1f - position);
        }
    });

    public final ViewPager.PageTransformer transformer;

    PageTransformerTypes(ViewPager.PageTransformer transformer) {
        this.transformer = transformer;
    }
}
