/*
 * Shows the user service agreement text with the accent color. It is closed through the nav bar's
 * home button or the back key, both of which go through onBackPressed, so the page always leaves
 * by sliding out to the bottom.
 */
package com.jalladex.custom.ui.activity.logon;

import android.view.View;
import android.widget.TextView;

import com.jalladex.custom.R;
import com.jalladex.custom.color.ColorHelper;
import com.jalladex.custom.ui.BaseActivity;

/**
 * 用户服务协议（注册页打开，从下往上出现）
 */
public class RegisterServiceActivity extends BaseActivity {

    private TextView contentText;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_register_service;
    }

    @Override
    protected void initView() {
        contentText = (TextView) findViewById(R.id.register_service_content);
    }

    @Override
    protected void initData() {
        contentText.setTextColor(ColorHelper.getAccentColor());
    }

    @Override
    protected void initListener() {
        navBar.setTitle(R.string.register_user_agreement);
        navBar.setHomeAsUp(this);
        // The home button is routed to onBackPressed, so it gets the same slide-out exit as the
        // back key.
        navBar.setHomeBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // overridePendingTransition must follow finish to affect this exit. Passing 0 gives the
        // revealed page no enter animation, while this page slides out to the bottom.
        finish();
        overridePendingTransition(0, R.anim.slide_out_to_bottom);
    }
}
