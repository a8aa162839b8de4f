/*
 * Base adapter for FancyCoverFlow: getView passes every call straight to createItemView with the
 * same arguments. Subclasses supply that method plus the count, item and id methods.
 */
package com.jalladex.custom.ui.widget.fancycoverflow;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * FancyCoverFlow 的适配器：子类在 createItemView 里给出每一项
 */
public abstract class CoverFlowAdapter extends BaseAdapter {

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return createItemView(position, convertView, parent);
    }

    public abstract View createItemView(int position, View convertView, ViewGroup parent);
}
