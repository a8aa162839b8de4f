/*
 * A ListView whose non-selectable header is a 200dp ViewPager of fragments above a 3dp underline
 * indicator. The adapter reads headerFragments directly, so every change to that list is followed
 * by notifyDataSetChanged, as addHeaderFragment and setEmptyHeader do. The context must be a
 * FragmentActivity, because the constructor casts it to get the fragment manager.
 */
package com.jalladex.custom.ui.widget.pagedheadlistview;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.jalladex.custom.ui.widget.pagedheadlistview.utils.PageTransformerTypes;
import com.jalladex.custom.ui.widget.viewpagerindicator.UnderlinePageIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * 头部是一组可左右翻页的 Fragment（带下划线指示器）的 ListView
 */
public class PagedHeadListView extends ListView {

    private final List<Fragment> headerFragments = new ArrayList<Fragment>();
    private final ViewPager headerPager;
    private final UnderlinePageIndicator indicator;

    public PagedHeadListView(Context context) {
        this(context, null);
    }

    public PagedHeadListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        LinearLayout header = new LinearLayout(context);
        header.setOrientation(LinearLayout.VERTICAL);

        headerPager = new ViewPager(context);
        // A fragment pager adapter places pages into its container by id, so the ViewPager needs a
        // unique one.
        headerPager.setId(View.generateViewId());
        header.addView(headerPager, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, (int) (200 * density)));

        indicator = new UnderlinePageIndicator(context);
        header.addView(indicator, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, (int) (3 * density)));
        // Passing false makes the header row non-selectable.
        addHeaderView(header, null, false);

        headerPager.setAdapter(new FragmentStatePagerAdapter(
                ((FragmentActivity) context).getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return headerFragments.get(position);
            }

            @Override
            public int getCount() {
                return headerFragments.size();
            }

            // Returning the current index keeps or moves existing pages on a refresh. A fragment
            // no longer in the list gets POSITION_NONE and is destroyed; without this, clearing
            // the list would leave stale pages.
            @Override
            public int getItemPosition(Object object) {
                int index = headerFragments.indexOf(object);
                return index >= 0 ? index : PagerAdapter.POSITION_NONE;
            }
        });
        // The indicator starts on page 0 and follows the pager from then on.
        indicator.setViewPager(headerPager, 0);
    }

    public void setIndicatorBgColor(int color) {
        indicator.setBackgroundColor(color);
    }

    public void setIndicatorColor(int color) {
        indicator.setSelectedColor(color);
    }

    public void setHeaderOffScreenPageLimit(int limit) {
        headerPager.setOffscreenPageLimit(limit);
    }

    public void setHeaderPageTransformer(PageTransformerTypes type) {
        headerPager.setPageTransformer(false, type.transformer);
    }

    /**
     * Adding a page also shows the header again after setEmptyHeader has hidden it.
     */
    public void addHeaderFragment(Fragment fragment) {
        headerFragments.add(fragment);
        headerPager.setVisibility(VISIBLE);
        indicator.setVisibility(VISIBLE);
        headerPager.getAdapter().notifyDataSetChanged();
    }

    /** 没有页面：清空并收起头部 */
    public void setEmptyHeader() {
        // The list is cleared before the refresh so the adapter drops every page, and only then is
        // the header hidden.
        headerFragments.clear();
        headerPager.getAdapter().notifyDataSetChanged();
        headerPager.setVisibility(GONE);
        indicator.setVisibility(GONE);
    }

    /** 翻到下一页，最后一页之后回到第一页 */
    public void showNextPage() {
        int count = headerFragments.size();
        if (count > 0) {
            // Example: with 3 pages on page 2, (2 + 1) % 3 = 0 animates back to the first page.
            // The count check avoids a modulo by zero.
            headerPager.setCurrentItem((headerPager.getCurrentItem() + 1) % count, true);
        }
    }
}
