/*
 * Verifies the account's current phone number by SMS before the user chooses a new one. initData
 * loads the stored number and shows it masked. The get-code button sends a code to that stored
 * number, and the complete button submits it with the typed code. requestCallback separates the
 * two replies by URL: a confirmed send starts the same 60-second countdown the bind screen uses,
 * and a confirmed check opens BindNewMobileActivity in modify mode. The screen also registers for
 * the BIND_NEW_MOBILE action that the bind screen broadcasts.
 */
package com.jalladex.custom.ui.activity.account;

import android.content.IntentFilter;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import net.ApiClient;
import net.HttpClient;
import net.HttpResponse;

import com.jalladex.custom.R;
import com.jalladex.custom.application.AppContext;
import com.jalladex.custom.color.ColorHelper;
import com.jalladex.custom.ui.BaseActivity;

import app.util.ActivityNavigator;
import util.StringUtils;
import app.util.ToastUtils;

import base.Logger;

public class CheckOldMobileActivity extends BaseActivity implements View.OnClickListener {

    private TextView mobileText, getCodeButton,completeButton;

    private EditText codeEdit; // 填写验证码

    private View codeLayout; // 验证码布局

    /**
     * Stored number from the cache, used for display and for both requests. The user never edits
     * it on this screen.
     */
    private String mobile;
    
    private int countDown;

    private final Handler handler = new Handler();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_check_old_mobile;
    }

    @Override
    protected void initView() {
        mobileText = (TextView)findViewById(R.id.check_old_mobile);
        getCodeButton = (TextView)findViewById(R.id.check_old_getcode_btn);
        codeEdit = (EditText)findViewById(R.id.check_old_code_edittext);

        codeLayout = findViewById(R.id.check_old_code_layout);
        completeButton = (TextView)findViewById(R.id.check_old_complete);

        getCodeButton.setOnClickListener(this);
        completeButton.setOnClickListener(this);
    }
    
    @Override
    protected void onPostInit() {
    	super.onPostInit();
    	codeEdit.setTextColor(ColorHelper.getAccentColor());
    	ColorHelper.applyPrimaryBackgroundText(getCodeButton);
    	ColorHelper.applyPrimaryText(completeButton);
    }

    @Override
    protected void initData() {
        mobile = AppContext.getInstance().cache.getMobile();

        try {
            String temp = "";
            if (StringUtils.isNotEmpty(mobile)) {
                // Keeps the first three and last three characters, so an 11-character 12345678901
                // shows as 123****901. An empty or null number shows as empty text.
                temp = mobile.substring(0, 3) + "****" + mobile.substring(mobile.length() - 3);
            }
            
            mobileText.setText(temp);
        } catch (Exception e) {
            e.printStackTrace();
            mobileText.setText(mobile);
        }
        isMainSession = false;
    }

    @Override
    protected void initListener() {
        navBar.setHomeAsUp(this);
        navBar.setTitle(R.string.bind_new_mobile_title_modify);
    }

    @Override
	protected void addActions(IntentFilter filter) {
		super.addActions(filter);
		// Subscribes this screen to the broadcast BindNewMobileActivity sends after a successful
		// bind.
		filter.addAction("BIND_NEW_MOBILE");
	}

	@Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.check_old_getcode_btn:
                // No input is checked here, because the code goes to the stored number rather than
                // to anything typed.
                showDefaultWaiting();
                ApiClient.sendMessage("4", mobile,"",requestCallback);
                break;

            case R.id.check_old_complete:
                String code = codeEdit.getText().toString().trim();
                // Trimming means a code of only spaces counts as empty and is refused before any
                // request.
                if (TextUtils.isEmpty(code)) {
                    ToastUtils.showToastRes(R.string.code_not_empty);
                } else {
                    showDefaultWaiting();
                    ApiClient.setPhone("2", mobile, code, requestCallback);
                }
                break;
        }
    }

    private HttpClient.HttpCallback requestCallback = new HttpClient.HttpCallback() {
        @Override
        public void onResponse(String url, HttpResponse res) {
            dismissLoading();
            if (res.isSuccess()) {
                if (url.equals("http://api.cinema-app.example/user/set-phone")) {
                    // This screen is not finished here. The flag makes the bind screen show its
                    // modify title.
                    ActivityNavigator.openBindNewMobile(CheckOldMobileActivity.this, true);

                } else if (url.equals("http://api.cinema-app.example/user/send-message")) {
                    // Same countdown as the bind screen: it shows 60 down to 1 once a second, then
                    // re-enables the button and leaves countDown at -1.
                    countDown = 60;
                    getCodeButton.setEnabled(false);
                    handler.post(countDownRunnable);
                    ToastUtils.showToast(getString(R.string.code_send));
                }
            } else {
                handleResponseWithCallback(MODE_DIALOG, url, res, null);
            }
        }
    };

    private Runnable countDownRunnable = new Runnable() {
        @Override
        public void run() {
            if (countDown == 0) {
                getCodeButton.setText(R.string.common_get_sms_code_again);
                getCodeButton.setEnabled(true);
                // The idle and counting branches apply different ColorHelper styles, so the
                // button's look changes along with its text and enabled state.
                ColorHelper.applyStyle(getCodeButton, 12);
            } else {
                Logger.e(className, " mCountDownTime===" + countDown);
                getCodeButton.setText(getString(R.string.common_sms_code_count, String.valueOf(countDown)));
                ColorHelper.applyStyle(getCodeButton, 14);
                handler.postDelayed(countDownRunnable, 1000);
            }
            countDown--;
        }
    };
}
