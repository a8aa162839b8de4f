/*
 * Collects feedback text and a contact mobile number, submits them through ApiClient and closes
 * the screen on success. A text watcher keeps a remaining-character counter and the withinLimit
 * flag, which onClick checks before sending. Submitting the text 110 ten times turns on
 * AppContext's floating icon instead. On Android M and later it first asks for the overlay
 * permission and completes in onActivityResult.
 */
package com.jalladex.custom.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import net.ApiClient;
import net.HttpClient;
import net.HttpResponse;

import com.jalladex.custom.R;
import com.jalladex.custom.application.AppContext;
import com.jalladex.custom.color.ColorHelper;
import com.jalladex.custom.ui.BaseActivity;

import util.StringUtils;
import app.util.ToastUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class FeedbackActivity extends BaseActivity implements View.OnClickListener {

    private EditText feedbackInput;
    private TextView counterView;
    private EditText contactInput;
    private TextView submitButton;

    private TextView contactTitle; //联系方式标题

    /**
     * Character limit. The counter shows what is left below it, or how far the text runs over.
     */
    private int maxLength = 200;

    /**
     * Reset to zero each time the tenth tap enables the icon.
     */
    private int tapCount = 0; // 输入110后连续点击提交按钮10次，就开启悬浮窗

    @Override
    protected int getLayoutId() {
        return R.layout.activity_feedback;
    }

    @Override
    protected void initView() {
        feedbackInput = (EditText) findViewById(R.id.feedback_input);
        counterView = (TextView) findViewById(R.id.feedback_input_text_num);
        contactInput = (EditText) findViewById(R.id.feedback_contact);
        submitButton = (TextView) findViewById(R.id.feedback_complete);
        contactTitle = (TextView) findViewById(R.id.feedback_contact_title);
        submitButton.setOnClickListener(this);
        findViewById(R.id.layout_feedback).setOnClickListener(this);
    }

    @Override
    protected void onPostInit() {
        super.onPostInit();
        ColorHelper.setNavBackground(feedbackInput);
        ColorHelper.setNavBackground(contactInput);
        ColorHelper.applyPrimaryText(submitButton);
        contactTitle.setTextColor(ColorHelper.getColor(16));
        feedbackInput.setTextColor(ColorHelper.getColor(16));
        contactInput.setTextColor(ColorHelper.getColor(16));
        counterView.setTextColor(Color.GRAY);
    }

    @Override
    protected void initData() {
        // Prefills the contact field with the cached mobile number.
        contactInput.setText(AppContext.getInstance().cache.getMobile());

        feedbackInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateWordCount();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Shows the full allowance before any typing, since the watcher only runs on a change.
        counterView.setText("" + maxLength);
    }

    @Override
    protected void initListener() {
        navBar.setHomeAsUp(this);
        navBar.setTitle(R.string.feedback_title);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.feedback_complete) {
            String content = feedbackInput.getText().toString().trim();

            // Checks run in order: empty text, the 110 code, the length limit, then the contact
            // number. Only the last branch sends anything.
            if (TextUtils.isEmpty(content)) {
                ToastUtils.showToastRes(R.string.feedback_content_not_empty);
            } else if (content.equals("110")) {

                // Submitting other text in between does not reset the count.
                tapCount++;
                if (tapCount >= 10) {

                    enableFloatingIcon();
                    tapCount = 0;
                }
            } else if (!withinLimit) {
                // Shown when the text was over maxLength at the last updateWordCount. withinLimit
                // stays false until the first edit.
                ToastUtils.showToast(FeedbackActivity.this.getString(R.string.feedback_text_num_warning));
            } else {
                String mobile = contactInput.getText().toString().trim();

                if (TextUtils.isEmpty(mobile)) {
                    ToastUtils.showToastRes(R.string.feedback_contact_not_empty);
                } else if (StringUtils.isMobileNumber(mobile)) {
                    try {
                        // The text is URL-encoded as UTF-8 before sending; if encoding throws, the
                        // raw text is sent.
                        content = URLEncoder.encode(content, "utf-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                    String OS_version = Build.MODEL + ","
                            + Build.VERSION.RELEASE;
                    OS_version = OS_version.replaceAll(" ", "");

                    showDefaultWaiting();
                    // Sends the number, the encoded text, the device model, the OS release and the
                    // app version name. The waiting indicator stays until the callback dismisses
                    // it.
                    ApiClient.addSuggestion(mobile, content, Build.MODEL,
                            Build.VERSION.RELEASE, StringUtils.getVersionName(this), callback);
                } else {
                    ToastUtils.showToastRes(R.string.mobile_error);
                }
            }
        } else if (v.getId() == R.id.layout_feedback) {
            // Tapping the layout background hides the soft keyboard.
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0); //隐藏键盘
        }
    }

    /**
     * On success shows a toast and finishes; failures go to handleResponse in dialog mode.
     */
    private HttpClient.HttpCallback callback = new HttpClient.HttpCallback() {
        @Override
        public void onResponse(String baseUrl, HttpResponse r) {
            dismissLoading();
            if (r.isSuccess()) {
                ToastUtils.showToast(getString(R.string.feedback_success));
                finish();
            } else {
                handleResponse(MODE_DIALOG, baseUrl, r);
            }
        }
    };

    /**
     * Declared below the callback but used by onClick; false until the first text change.
     */
    private boolean withinLimit = false;

    /**
     * Counts UTF-16 chars of the untrimmed text. With maxLength 200, 150 chars show 50 and set
     * withinLimit to true. 215 chars show an over-by-15 message and set it to false.
     */
    private void updateWordCount() {
        int length = feedbackInput.getText().toString().length();
        if (length <= maxLength) {
            withinLimit = true;
            counterView.setText("" + String.valueOf(maxLength - length));
        } else {
            withinLimit = false;
            counterView.setText("超出" + String.valueOf(length - maxLength) + "字");

        }
    }

    private void enableFloatingIcon() {
        // Below Android M, overlays need no runtime grant, so the icon is shown at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Settings.canDrawOverlays(this)) {
                AppContext.getInstance().showFloatingIcon();
            } else { //若没有权限，跳转申请，1表示请求码
                try {
                    // Request code 1 is matched in onActivityResult. Any exception from launching
                    // the settings screen is only printed.
                    startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION), 1); //启动管理悬浮窗权限界面
                } catch (Exception e) {

                    e.printStackTrace();
                }

            }
        } else {
            AppContext.getInstance().showFloatingIcon();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {  //1表示请求码，即上面自己设定的那个requestCode
            if (Build.VERSION.SDK_INT >= 23) {
                // The permission is rechecked directly instead of reading resultCode; when it is
                // granted, the icon is shown.
                if (!Settings.canDrawOverlays(this)) {  //没有获得授权
                    ToastUtils.showToast("权限授予失败，无法开启悬浮窗");
                } else {  //用户已经允许该权限
                    ToastUtils.showToast("权限授予成功");
                    AppContext.getInstance().showFloatingIcon();
                }
            }
        }
    }

}
