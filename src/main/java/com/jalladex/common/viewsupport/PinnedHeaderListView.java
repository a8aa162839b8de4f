/*
 * A ListView that draws the current section's header over the top of the list when its adapter is
 * a SectionedAdapter. The view registers itself as its own scroll listener. Each onScroll finds
 * the section of the first visible adapter row, rebuilds and measures the header view when the
 * section changes, works out how far the next section's header pushes it up, and invalidates.
 * dispatchDraw then paints the pinned header over the children. setAdapter clears this state, and
 * the click wrapper turns list positions into section and in-section positions.
 */
package com.jalladex.common.viewsupport;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 分组列表（SectionedAdapter）：当前组的组头固定在列表顶部，下一组的组头到来时把它顶上去
 */
public class PinnedHeaderListView extends ListView implements AbsListView.OnScrollListener {

    /** 条目点击：分组条目回调 onSectionItemClick，其余回调 onItemClick */
    public interface PinnedItemClickListener extends AdapterView.OnItemClickListener {
        void onSectionItemClick(AdapterView<?> parent, View view, int section, int position, long id);
    }

    private SectionedAdapter sectionedAdapter;
    private View pinnedHeader;
    private int pinnedSection = -1;
    private float pinnedOffset;

    public PinnedHeaderListView(Context context) {
        super(context);
        super.setOnScrollListener(this);
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnScrollListener(this);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Any other adapter turns off pinning and section clicks.
        sectionedAdapter = adapter instanceof SectionedAdapter ? (SectionedAdapter) adapter : null;
        pinnedHeader = null;
        pinnedSection = -1;
        super.setAdapter(adapter);
    }

    public void setOnItemClickListener(final PinnedItemClickListener listener) {
        super.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List header views come before adapter rows, so their count is subtracted. With
                // one header view, list position 4 is adapter row 3.
                int adapterPosition = position - getHeaderViewsCount();
                if (sectionedAdapter != null && adapterPosition >= 0 && adapterPosition < sectionedAdapter.getCount()
                        && !sectionedAdapter.isSectionHeader(adapterPosition)) {
                    listener.onSectionItemClick(parent, view, sectionedAdapter.getSectionForPosition(adapterPosition),
                            sectionedAdapter.getPositionInSectionForPosition(adapterPosition), id);
                } else {
                    // Section header rows, list header or footer views and non-sectioned adapters
                    // get the raw list position.
                    listener.onItemClick(parent, view, position, id);
                }
            }
        });
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        int first = firstVisibleItem - getHeaderViewsCount();
        // Nothing is pinned when there is no sectioned data, a list header view is at the top, or
        // no children are laid out yet.
        if (sectionedAdapter == null || sectionedAdapter.getCount() == 0 || first < 0 || getChildCount() == 0) {
            pinnedHeader = null;
            pinnedSection = -1;
            return;
        }
        int section = sectionedAdapter.getSectionForPosition(first);
        if (section != pinnedSection || pinnedHeader == null) {
            // A null convertView means a fresh header view is built, which happens only when the
            // section changes.
            pinnedHeader = sectionedAdapter.getSectionHeaderView(section, null, this);
            pinnedSection = section;
            // The width is exact (list width minus horizontal padding) and the height
            // unconstrained. Layout at 0,0 lets the view be drawn without a parent.
            int width = getWidth() - getPaddingLeft() - getPaddingRight();
            pinnedHeader.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            pinnedHeader.layout(0, 0, pinnedHeader.getMeasuredWidth(), pinnedHeader.getMeasuredHeight());
        }
        // 下一组的组头顶到固定组头下沿时，固定组头跟着上移
        pinnedOffset = 0;
        if (section + 1 < sectionedAdapter.getSectionCount()) {
            // Converts the next section's first adapter row to a child index. With one header
            // view, firstVisibleItem 3 and the next section at row 5, the child is 5 + 1 - 3 = 3.
            int next = sectionedAdapter.getPositionForSection(section + 1) + getHeaderViewsCount() - firstVisibleItem;
            if (next >= 0 && next < getChildCount()) {
                int nextTop = getChildAt(next).getTop();
                // Example with a 40 px header: a next-header top of 25 gives -15, shifting the
                // pinned header 15 px up, while a top of 60 gives 0.
                pinnedOffset = Math.min(0, nextTop - pinnedHeader.getMeasuredHeight());
            }
        }
        // The redraw makes dispatchDraw use the new header or offset.
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (pinnedHeader != null) {
            canvas.save();
            // The header is drawn after the children so it covers them. It is offset by the
            // padding and pinnedOffset and clipped to its own height.
            canvas.translate(getPaddingLeft(), getPaddingTop() + pinnedOffset);
            canvas.clipRect(0, 0, getWidth(), pinnedHeader.getMeasuredHeight());
            pinnedHeader.draw(canvas);
            canvas.restore();
        }
    }
}
