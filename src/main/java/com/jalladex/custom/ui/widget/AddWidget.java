/*
 * A horizontal minus, count and plus control bound to one FoodBean that changes its selected count
 * in place. setData attaches the item and a listener, and refresh syncs the views with the count.
 * onClick changes the count, refreshes, and then notifies the listener, so the listener always
 * sees the updated count.
 */
package com.jalladex.custom.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalladex.custom.entity.FoodBean;

/**
 * 商品数量加减控件：“－ 数量 ＋”，数量为 0 时只显示“＋”
 */
public class AddWidget extends LinearLayout implements View.OnClickListener {

    public interface AddWidgetListener {
        /** 点了“＋”，数量已加一；v 为加号按钮（飞入购物车动画的起点） */
        void onAddClick(View v, FoodBean foodBean);

        /** 点了“－”，数量已减一 */
        void onFoodCountChanged(FoodBean foodBean);
    }

    private final TextView subButton;
    private final TextView countText;
    private final TextView addButton;
    private AddWidgetListener listener;
    private FoodBean food;

    public AddWidget(Context context) {
        this(context, null);
    }

    public AddWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        subButton = createButton(context, "－");
        countText = new TextView(context);
        countText.setGravity(Gravity.CENTER);
        countText.setMinEms(2);
        addButton = createButton(context, "＋");
        addView(subButton);
        addView(countText);
        addView(addButton);
        subButton.setOnClickListener(this);
        addButton.setOnClickListener(this);
        // The initial refresh runs with no food set, so the count is 0 and only the plus shows.
        refresh();
    }

    private TextView createButton(Context context, String text) {
        TextView button = new TextView(context);
        button.setText(text);
        button.setTextSize(18);
        button.setGravity(Gravity.CENTER);
        // 6 dp of horizontal padding converted to pixels; for example, 12 px at density 2.0.
        int padding = (int) (6 * context.getResources().getDisplayMetrics().density);
        button.setPadding(padding, 0, padding, 0);
        return button;
    }

    public void setData(AddWidgetListener listener, FoodBean food) {
        this.listener = listener;
        this.food = food;
        refresh();
    }

    /** 按商品当前的选中数量刷新显示 */
    public void refresh() {
        long count = food == null ? 0 : food.getSelectCount();
        // INVISIBLE rather than GONE keeps the space for the minus and the count, so the plus does
        // not shift when the count goes from 0 to 1.
        int visibility = count > 0 ? VISIBLE : INVISIBLE;
        subButton.setVisibility(visibility);
        countText.setVisibility(visibility);
        countText.setText(String.valueOf(count));
    }

    @Override
    public void onClick(View v) {
        // Clicks are ignored until setData has supplied a food.
        if (food == null) {
            return;
        }
        if (v == addButton) {
            // Adding is gated by isCanAdd; when it returns false, nothing changes and no callback
            // fires.
            if (food.isCanAdd()) {
                food.setSelectCount(food.getSelectCount() + 1);
                refresh();
                if (listener != null) {
                    listener.onAddClick(v, food);
                }
            }
        } else if (food.getSelectCount() > 0) {
            food.setSelectCount(food.getSelectCount() - 1);
            refresh();
            if (listener != null) {
                listener.onFoodCountChanged(food);
            }
        }
    }
}
