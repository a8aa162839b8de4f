/*
 * Frame layout used as a side menu whose open or closed state is only its visibility: the
 * constructors hide it, isOpened tests for VISIBLE and closeMenu sets GONE. INVISIBLE also counts
 * as closed.
 */
package com.jalladex.custom.ui.widget.residemenu;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * 侧边菜单面板：显示（VISIBLE）即为打开，初始为收起
 */
public class SideMenu extends FrameLayout {

    public SideMenu(Context context) {
        this(context, null);
    }

    public SideMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVisibility(GONE);
    }

    public boolean isOpened() {
        return getVisibility() == VISIBLE;
    }

    public void closeMenu() {
        setVisibility(GONE);
    }
}
