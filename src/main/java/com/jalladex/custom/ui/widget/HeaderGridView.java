/*
 * A GridView that puts full-width header rows above the items of the adapter given to setAdapter.
 * Headers are wrapped and stored in a list. The inner HeaderAdapter reserves one whole row of
 * cells per header: it returns the header for the first cell and invisible placeholders of
 * matching height for the rest. It then shifts later positions back by the header cell count to
 * reach the wrapped adapter.
 */
package com.jalladex.custom.ui.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 可加整行 header 的 GridView：每个 header 占一整行（该行其余格子为等高的空白），
 * 之后才是适配器的条目。条目点击的 position 含 header 所占的格子数。
 */
public class HeaderGridView extends GridView {

    private final List<View> headerViews = new ArrayList<View>();
    private HeaderAdapter headerAdapter;

    public HeaderGridView(Context context) {
        super(context);
    }

    public HeaderGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addHeaderView(View view) {
        // The wrapper is what the grid sees, so the caller's view is measured to the grid's full
        // width. Headers may be added before or after setAdapter; after it, the wrapper is told
        // the count changed.
        FrameLayout row = new FullWidthLayout(getContext());
        row.addView(view);
        headerViews.add(row);
        if (headerAdapter != null) {
            headerAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        headerAdapter = new HeaderAdapter(adapter);
        super.setAdapter(headerAdapter);
    }

    private int columns() {
        // Clamped to at least 1, so header cell counts and the division and remainder in getView
        // never use zero or a negative value.
        return Math.max(1, getNumColumns());
    }

    /** 量出整个 GridView 宽度的 header 行 */
    private class FullWidthLayout extends FrameLayout {

        FullWidthLayout(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The cell gives the header only one column's width; measuring it exactly to the
            // grid's inner width lets it span the row.
            int width = HeaderGridView.this.getMeasuredWidth() - HeaderGridView.this.getPaddingLeft()
                    - HeaderGridView.this.getPaddingRight();
            super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
        }
    }

    /** header 行里其余的格子：与同一行的 header 等高 */
    private static class Placeholder extends View {
        View header;

        Placeholder(Context context) {
            super(context);
            setVisibility(INVISIBLE);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Takes its height from the header in the same row, so that header has to be measured
            // first for the height to be current.
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), header.getMeasuredHeight());
        }
    }

    private class HeaderAdapter extends BaseAdapter {

        private final ListAdapter adapter;

        HeaderAdapter(ListAdapter adapter) {
            this.adapter = adapter;
            if (adapter != null) {
                // Changes in the wrapped adapter are forwarded so the grid refreshes through this
                // wrapper.
                adapter.registerDataSetObserver(new DataSetObserver() {
                    @Override
                    public void onChanged() {
                        notifyDataSetChanged();
                    }

                    @Override
                    public void onInvalidated() {
                        notifyDataSetInvalidated();
                    }
                });
            }
        }

        private int headerCells() {
            return headerViews.size() * columns();
        }

        @Override
        public int getCount() {
            // Example with 3 columns and 2 headers: there are 6 header cells. Position 4 is header
            // 1's second cell, a placeholder. Position 7 is wrapped item 1.
            return headerCells() + (adapter == null ? 0 : adapter.getCount());
        }

        @Override
        public Object getItem(int position) {
            return position < headerCells() ? null : adapter.getItem(position - headerCells());
        }

        @Override
        public long getItemId(int position) {
            return position < headerCells() ? -1 : adapter.getItemId(position - headerCells());
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            // Header cells are never enabled, so they can't be clicked or selected.
            return position >= headerCells() && adapter.isEnabled(position - headerCells());
        }

        @Override
        public int getViewTypeCount() {
            return adapter == null ? 1 : adapter.getViewTypeCount();
        }

        @Override
        public int getItemViewType(int position) {
            if (position < headerCells()) {
                // Header and placeholder views are kept out of view recycling, so a convertView
                // never comes from them.
                return IGNORE_ITEM_VIEW_TYPE;
            }
            return adapter.getItemViewType(position - headerCells());
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (position < headerCells()) {
                View header = headerViews.get(position / columns());
                if (position % columns() == 0) {
                    return header;
                }
                Placeholder placeholder = new Placeholder(parent.getContext());
                placeholder.header = header;
                return placeholder;
            }
            return adapter.getView(position - headerCells(), convertView, parent);
        }
    }
}
