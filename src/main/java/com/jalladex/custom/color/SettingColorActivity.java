/*
 * Lists each theme color from ColorHelper and lets the user replace one by typing a color string.
 * A list position serves both as the index into items and as the color index for
 * ColorHelper.getColor and colorConfig.setColor, so those orders must match. An accepted edit sets
 * changed and refreshes the list, and finish sends APP_COLOR_CHANGED once if anything was saved.
 */
package com.jalladex.custom.color;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jalladex.custom.R;
import com.jalladex.custom.application.AppContext;
import com.jalladex.custom.ui.BaseActivity;
import com.jalladex.custom.ui.DialogFactory;

import app.util.ToastUtils;

/**
 * 设置主题颜色：列出 ColorHelper 的各项颜色，点击输入新颜色（#RRGGBB 或 #AARRGGBB）并保存；
 * 离开本页时通知各页面按新颜色重建
 */
public class SettingColorActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private ListView colorListView;
    private ColorAdapter adapter;
    private ColorItem[] items;
    /**
     * Set by any accepted edit and cleared in finish, so the event goes out at most once per
     * visit.
     */
    private boolean changed;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_setting_color;
    }

    @Override
    protected void initView() {
        colorListView = (ListView) findViewById(R.id.lv_color);
        colorListView.setOnItemClickListener(this);
    }

    @Override
    protected void initData() {
        items = ColorHelper.getColorItems();
        adapter = new ColorAdapter();
        colorListView.setAdapter(adapter);
    }

    @Override
    protected void initListener() {
        navBar.setHomeAsUp(this);
        navBar.setTitle("设置颜色");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        // The row position doubles as the dialog's request code, which onConfirm uses as the color
        // index; the current value is prefilled in #AARRGGBB form.
        DialogFactory.createSimpleInputDialog(this, position, getString(items[position].nameResId), items[position].key,
                "#AARRGGBB", toHex(ColorHelper.getColor(position)), new DialogFactory.InputCallback() {
                    @Override
                    public void onConfirm(int requestCode, String content) {
                        try {
                            // Surrounding spaces are trimmed before parsing; an
                            // IllegalArgumentException from parseColor keeps the old color and
                            // shows a toast.
                            AppContext.getInstance().colorConfig.setColor(requestCode, Color.parseColor(content.trim()));
                            changed = true;
                            adapter.notifyDataSetChanged();
                        } catch (IllegalArgumentException e) {
                            ToastUtils.showToast("颜色格式不正确");
                        }
                    }

                    @Override
                    public void onCancel(int requestCode) {
                    }
                }, 9);
    }

    @Override
    public void finish() {
        if (changed) {
            // Clearing the flag first keeps a second finish call from sending the event again.
            changed = false;
            dispatchAction("APP_COLOR_CHANGED", 0, null);
        }
        super.finish();
    }

    private static String toHex(int color) {
        // Eight upper-case hex digits, alpha first: opaque red 0xFFFF0000 becomes "#FFFF0000", and
        // negative ints print as their unsigned bit pattern.
        return String.format("#%08X", color);
    }

    private class ColorAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return items.length;
        }

        @Override
        public Object getItem(int position) {
            return items[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(SettingColorActivity.this)
                        .inflate(R.layout.list_item_setting_color, parent, false);
            }
            // Read from ColorHelper on every bind rather than cached, so a rebind after an edit
            // shows whatever it now returns.
            int color = ColorHelper.getColor(position);
            ((TextView) convertView.findViewById(R.id.tv_color_name)).setText(items[position].nameResId);
            ((TextView) convertView.findViewById(R.id.tv_color_key)).setText(items[position].key);
            ((TextView) convertView.findViewById(R.id.tv_color_value)).setText(toHex(color));
            convertView.findViewById(R.id.v_color).setBackgroundColor(color);
            return convertView;
        }
    }
}
