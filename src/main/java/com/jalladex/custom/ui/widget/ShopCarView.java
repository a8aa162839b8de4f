/*
 * A bottom cart bar: a round accent icon with a red count badge, and a total price label. init
 * connects it to a bottom sheet, the cart adapter and a mask view. The icon toggles the sheet, the
 * mask follows the sheet state and collapses the sheet when tapped, and setCount collapses it when
 * the cart empties. location is refreshed on each layout for callers that animate items toward the
 * icon.
 */
package com.jalladex.custom.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.design.widget.BottomSheetBehavior;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalladex.custom.color.ColorHelper;

import java.math.BigDecimal;

import app.adapter.CartAdapter;
import app.util.UiUtils;

/**
 * 底部购物车栏：购物车图标（带商品数）和合计金额。点图标展开/收起购物车列表（BottomSheet），
 * 展开时显示遮罩，点遮罩收起。
 */
public class ShopCarView extends FrameLayout {

    /** 购物车图标的位置，商品“飞入购物车”动画的终点 */
    public final int[] location = new int[2];

    private final TextView carIcon;
    private final TextView countText;
    private final TextView totalText;
    private BottomSheetBehavior sheet;
    private CartAdapter adapter;

    public ShopCarView(Context context) {
        this(context, null);
    }

    public ShopCarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        int iconSize = (int) (44 * density);

        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setPadding((int) (12 * density), 0, 0, 0);

        FrameLayout iconLayout = new FrameLayout(context);
        carIcon = new TextView(context);
        carIcon.setText("购");
        carIcon.setTextColor(Color.WHITE);
        carIcon.setGravity(Gravity.CENTER);
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(ColorHelper.getAccentColor());
        carIcon.setBackgroundDrawable(circle);
        // Aligned to the bottom, so the badge at the top right of the same frame overlaps the
        // icon's corner.
        iconLayout.addView(carIcon, new LayoutParams(iconSize, iconSize, Gravity.BOTTOM));

        countText = new TextView(context);
        countText.setTextSize(10);
        countText.setTextColor(Color.WHITE);
        countText.setGravity(Gravity.CENTER);
        GradientDrawable badge = new GradientDrawable();
        badge.setColor(Color.RED);
        // The large radius rounds the badge's ends into a pill shape.
        badge.setCornerRadius(100);
        countText.setBackgroundDrawable(badge);
        countText.setPadding((int) (4 * density), 0, (int) (4 * density), 0);
        countText.setVisibility(GONE);
        iconLayout.addView(countText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.RIGHT));
        bar.addView(iconLayout);

        totalText = new TextView(context);
        totalText.setTextSize(16);
        totalText.setPadding((int) (10 * density), 0, 0, 0);
        bar.addView(totalText);
        addView(bar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));

        carIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks do nothing until init has supplied the sheet.
                if (sheet == null) {
                    return;
                }
                if (sheet.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                    sheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
                } else if (adapter != null && adapter.getItemCount() > 0) {
                    sheet.setState(BottomSheetBehavior.STATE_EXPANDED);
                }
            }
        });
        setTotal(BigDecimal.ZERO);
    }

    public void init(BottomSheetBehavior sheet, CartAdapter adapter, final View mask) {
        this.sheet = sheet;
        this.adapter = adapter;
        // Matches the mask to the sheet's current state, since the callback below only fires on
        // later changes.
        mask.setVisibility(sheet.getState() == BottomSheetBehavior.STATE_EXPANDED ? VISIBLE : GONE);
        mask.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ShopCarView.this.sheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
            }
        });
        // This sets the sheet's single callback, replacing any set earlier. The mask stays visible
        // while the sheet is dragging, settling or expanded.
        sheet.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(View bottomSheet, int newState) {
                mask.setVisibility(newState == BottomSheetBehavior.STATE_COLLAPSED
                        || newState == BottomSheetBehavior.STATE_HIDDEN ? GONE : VISIBLE);
            }

            @Override
            public void onSlide(View bottomSheet, float slideOffset) {
            }
        });
    }

    /** 购物车里的商品数；为 0 时收起购物车列表 */
    public void setCount(int count) {
        countText.setText(String.valueOf(count));
        countText.setVisibility(count > 0 ? VISIBLE : GONE);
        // Collapses only from the expanded state; the sheet callback from init then hides the
        // mask.
        if (count == 0 && sheet != null && sheet.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            sheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
    }

    public void setTotal(BigDecimal total) {
        // Rounded half-up to 2 places, then trailing zeros are dropped: 12.345 shows as ¥12.35,
        // 12.50 as ¥12.5 and 10.00 as ¥10.
        totalText.setText("¥" + total.setScale(2, BigDecimal.ROUND_HALF_UP).stripTrailingZeros().toPlainString());
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // 与 UiUtils.flyToCartAnimation 的起点同一坐标系：窗口坐标减去状态栏和导航栏
        carIcon.getLocationInWindow(location);
        // location becomes the icon's top-left in window coordinates, moved up by the status bar
        // height plus 46 dp. It is rewritten on every layout pass.
        location[1] -= UiUtils.getStatusBarHeight(getContext()) + UiUtils.dpToPx(getContext(), 46);
    }
}
