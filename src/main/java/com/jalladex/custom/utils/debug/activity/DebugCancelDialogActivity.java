/*
 * Small confirm screen. Confirm posts message 1 to the static dismissHandler when one is set,
 * either button closes the screen, and destruction clears DebugFlags.cancelDialogOpen.
 */
package com.jalladex.custom.utils.debug.activity;

import android.os.Handler;
import android.view.View;

import com.jalladex.custom.R;
import com.jalladex.custom.ui.BaseActivity;

import debug.DebugFlags;

/**
 * 调试：长按调试悬浮按钮时打开，确认后通过 dismissHandler 让 AppContext 移除悬浮按钮
 */
public class DebugCancelDialogActivity extends BaseActivity implements View.OnClickListener {

    /** AppContext 的悬浮按钮处理器，收到 what 为 1 的消息时移除悬浮按钮 */
    public static Handler dismissHandler;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_debug_cancel_dialog;
    }

    @Override
    protected boolean hasNavBar() {
        return false;
    }

    @Override
    protected void initView() {
        findViewById(R.id.tv_debug_confirm).setOnClickListener(this);
        findViewById(R.id.tv_debug_cancel).setOnClickListener(this);
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initListener() {
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_debug_confirm && dismissHandler != null) {
            dismissHandler.sendEmptyMessage(1);
        }
        // finish runs for both buttons, so cancel only closes the screen.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared in onDestroy, so the flag also resets when the screen is left by back or by the
        // system, not only through the buttons.
        DebugFlags.cancelDialogOpen = false;
    }
}
