/*
 * Flattens a list of sections into one list sequence in which each section takes a header row
 * followed by its items, so a section with n items occupies n + 1 positions. Subclasses only
 * report section sizes and build views for a (section, position) pair. The base class maps every
 * flat position back to that pair by walking the sections from the start on each call. Header rows
 * get their own view type, return a null item and id -1, and are disabled, so only item rows
 * respond to clicks.
 */
package com.jalladex.common.viewsupport;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * 分组列表的适配器：每组先是组头，后面是该组的条目。子类按（组，组内位置）给出数据和 View。
 */
public abstract class SectionedAdapter extends BaseAdapter {

    /**
     * Both view-type values must stay within 0..getViewTypeCount()-1, so the list hands a recycled
     * convertView only to a row of the same kind.
     */
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_HEADER = 1;

    public abstract int getSectionCount();

    public abstract int getCountForSection(int section);

    public abstract Object getItem(int section, int position);

    public abstract long getItemId(int section, int position);

    public abstract View getItemView(int section, int position, View convertView, ViewGroup parent);

    public abstract View getSectionHeaderView(int section, View convertView, ViewGroup parent);

    @Override
    public int getCount() {
        // Every section adds one header row, even one with no items; for example, sizes 2 and 3
        // give 3 + 4 = 7 rows.
        int count = 0;
        for (int i = 0; i < getSectionCount(); i++) {
            count += getCountForSection(i) + 1;
        }
        return count;
    }

    /** 列表位置所在的组 */
    public int getSectionForPosition(int position) {
        // Walks the sections keeping the range [start, end) of each one; with sizes 2 and 3,
        // position 4 falls in [3, 7) and gives section 1.
        int start = 0;
        for (int i = 0; i < getSectionCount(); i++) {
            int end = start + getCountForSection(i) + 1;
            if (position < end) {
                return i;
            }
            start = end;
        }
        // A position past the end falls back to the last section, or to 0 when there are no
        // sections.
        return Math.max(0, getSectionCount() - 1);
    }

    /** 列表位置在组内的位置，组头为 -1 */
    public int getPositionInSectionForPosition(int position) {
        int start = 0;
        for (int i = 0; i < getSectionCount(); i++) {
            int end = start + getCountForSection(i) + 1;
            if (position < end) {
                // The header row is subtracted, so with sizes 2 and 3, position 3 gives 3 - 3 - 1
                // = -1 (the header of section 1) and position 4 gives item 0.
                return position - start - 1;
            }
            start = end;
        }
        // Past the end the result is -1, so isSectionHeader also reports such positions as
        // headers.
        return -1;
    }

    public boolean isSectionHeader(int position) {
        return getPositionInSectionForPosition(position) == -1;
    }

    /** 该组组头在列表中的位置 */
    public int getPositionForSection(int section) {
        // Sums the rows of all earlier sections; after a two-item section 0, section 1 starts at
        // 3.
        int position = 0;
        for (int i = 0; i < section; i++) {
            position += getCountForSection(i) + 1;
        }
        return position;
    }

    @Override
    public Object getItem(int position) {
        return isSectionHeader(position) ? null
                : getItem(getSectionForPosition(position), getPositionInSectionForPosition(position));
    }

    @Override
    public long getItemId(int position) {
        return isSectionHeader(position) ? -1
                : getItemId(getSectionForPosition(position), getPositionInSectionForPosition(position));
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return isSectionHeader(position) ? TYPE_HEADER : TYPE_ITEM;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Returning false makes the list call isEnabled for each row, which is how header rows are
        // kept from being clicked.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return !isSectionHeader(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Each lookup rescans the sections, so one row costs several passes over
        // getCountForSection, which should therefore stay cheap.
        int section = getSectionForPosition(position);
        if (isSectionHeader(position)) {
            return getSectionHeaderView(section, convertView, parent);
        }
        return getItemView(section, getPositionInSectionForPosition(position), convertView, parent);
    }
}
