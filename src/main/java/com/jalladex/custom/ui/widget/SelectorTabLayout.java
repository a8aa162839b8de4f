/*
 * A row of equal-width text tabs built from string resources, with an accent-colored bar drawn
 * under the selected tab. Tapping a tab only reports its position and text to the listener. The
 * highlight changes only when selectTab is called, either by setTabs or by the caller.
 */
package com.jalladex.custom.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalladex.custom.color.ColorHelper;

/**
 * 等宽的文字标签页，选中的标签下画一条横线。点标签只回调监听器，由调用方 selectTab 选中。
 */
public class SelectorTabLayout extends LinearLayout {

    public interface TabSelectListener {
        void onTabSelected(int position, String text);
    }

    private TabSelectListener listener;
    private int selectedIndex = -1;
    private final Paint indicatorPaint = new Paint();
    private final int indicatorHeight;

    public SelectorTabLayout(Context context) {
        this(context, null);
    }

    public SelectorTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setWillNotDraw(false);
        // 2 dp in pixels, e.g. 6 px at density 3.
        indicatorHeight = (int) (2 * context.getResources().getDisplayMetrics().density);
    }

    /** 按字符串资源建标签，selected 为初始选中的标签 */
    public void setTabs(int[] titleIds, int selected) {
        // Rebuilding drops the existing tabs, so reported positions refer to the new array.
        removeAllViews();
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < titleIds.length; i++) {
            final int position = i;
            final TextView tab = new TextView(getContext());
            tab.setText(titleIds[i]);
            tab.setTextSize(15);
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(0, padding, 0, padding);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // The reported text is read from the tab at click time.
                        listener.onTabSelected(position, tab.getText().toString());
                    }
                }
            });
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        // The initial tab is always styled bold here.
        selectTab(selected, Typeface.BOLD);
    }

    public void setListener(TabSelectListener listener) {
        this.listener = listener;
    }

    /** 选中第 position 个标签，其文字用 textStyle（Typeface.BOLD 等），其余为常规 */
    public void selectTab(int position, int textStyle) {
        // A position outside the tabs leaves every tab unselected and draws no bar, since
        // dispatchDraw checks the range.
        selectedIndex = position;
        // The accent is read on every call, so a changed accent color shows the next time a tab is
        // selected.
        int accent = ColorHelper.getAccentColor();
        for (int i = 0; i < getChildCount(); i++) {
            TextView tab = (TextView) getChildAt(i);
            boolean selected = i == position;
            tab.setSelected(selected);
            tab.setTypeface(Typeface.DEFAULT, selected ? textStyle : Typeface.NORMAL);
            tab.setTextColor(selected ? accent : Color.DKGRAY);
        }
        indicatorPaint.setColor(accent);
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Drawn after the children so the bar sits over them. It runs along the bottom edge of
        // this layout, from the tab's left edge to its right edge.
        super.dispatchDraw(canvas);
        if (selectedIndex >= 0 && selectedIndex < getChildCount()) {
            View tab = getChildAt(selectedIndex);
            canvas.drawRect(tab.getLeft(), getHeight() - indicatorHeight, tab.getRight(), getHeight(), indicatorPaint);
        }
    }
}
