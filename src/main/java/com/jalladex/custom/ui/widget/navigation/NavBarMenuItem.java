/*
 * A navigation-bar text button with 12dp side padding, centred 16sp text and an optional icon to
 * the left of the text.
 */
package com.jalladex.custom.ui.widget.navigation;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

/**
 * 导航栏上的按钮：显示文字，setIcon 在文字左边加图标
 */
public class NavBarMenuItem extends TextView {

    public NavBarMenuItem(Context context, String text) {
        super(context);
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        setPadding(padding, 0, padding, 0);
        setGravity(Gravity.CENTER);
        setTextSize(16);
        setText(text);
    }

    public void setIcon(int resId) {
        // Zeros leave the other sides empty; passing 0 as resId removes the icon.
        setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
    }
}
