/*
 * Lets the user enter a new phone number, request an SMS code for it, and submit the number with
 * the code to bind it to the account. Both buttons go through onClick. It checks that the number
 * is non-empty and exactly 11 characters, and for submission that a code was typed. It then shows
 * a waiting dialog and starts an ApiClient call that reports to requestCallback. The callback
 * tells the two replies apart by URL: a sent code starts a 60-second countdown run by handler and
 * countDownRunnable, while a successful bind stores the number and closes the screen.
 */
package com.jalladex.custom.ui.activity.account;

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
import com.jalladex.custom.net.entity.UserData;
import com.jalladex.custom.ui.BaseActivity;

import app.util.ToastUtils;

public class BindNewMobileActivity extends BaseActivity implements View.OnClickListener {
	private View layoutView;
    
    private EditText mobileEdit, codeEdit;
    
    private View codeLayout;
    
    private TextView getCodeButton,completeButton;

    /**
     * Number read at the latest click. requestCallback later saves this value, not the field's
     * current text, into the user data.
     */
    private String mobile;
    
    /**
     * Seconds left before another code may be requested. requestCallback sets it to 60, and each
     * run of countDownRunnable lowers it by one.
     */
    private int countDown;

    /**
     * The handler is created on the activity's thread, so countDownRunnable runs there and can
     * update getCodeButton directly.
     */
    private final Handler handler = new Handler();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_bind_new_mobile;
    }

    @Override
    protected void initView() {
        layoutView = findViewById(R.id.bind_new_mobile_layout);
        
        mobileEdit = (EditText)findViewById(R.id.bind_new_mobile_edittext);
        codeLayout = findViewById(R.id.bind_new_code_layout);
        codeEdit = (EditText)findViewById(R.id.bind_new_code_edittext);

        getCodeButton = (TextView)findViewById(R.id.bind_new_getcode_btn);
        
        completeButton = (TextView) findViewById(R.id.bind_new_complete);
        completeButton.setOnClickListener(this);

        getCodeButton.setOnClickListener(this);
    }
    
    @Override
    protected void onPostInit() {
    	super.onPostInit();
    	ColorHelper.applyPrimaryBackgroundText(getCodeButton);
    	ColorHelper.applyPrimaryText(completeButton);
		mobileEdit.setTextColor(ColorHelper.getAccentColor());
		codeEdit.setTextColor(ColorHelper.getAccentColor());
	}

    @Override
    protected void initData() {
        isMainSession = false;
    }

    @Override
    protected void initListener() {
        navBar.setHomeAsUp(this);
        if (getIntent() != null) {
            // The title depends on whether the caller is replacing an existing number, and the
            // flag defaults to false. With no intent, neither title is set here.
            boolean isModify = getIntent().getBooleanExtra("isModify", false);
            if (isModify) {
                navBar.setTitle(R.string.bind_new_mobile_title_modify);
            } else {
                navBar.setTitle(R.string.bind_new_mobile_title);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bind_new_complete:
                // Both branches reread and trim the field, so leading or trailing spaces never
                // reach the server or count toward the 11-character check.
                mobile = mobileEdit.getText().toString().trim();
                if (TextUtils.isEmpty(mobile)) {
                    ToastUtils.showToastRes(R.string.mobile_not_empty);
                } else if (mobile.length() != 11) {
                    ToastUtils.showToastRes(R.string.mobile_error);
                } else {
                    String code = codeEdit.getText().toString().trim();
                    if (TextUtils.isEmpty(code)) {
                        ToastUtils.showToastRes(R.string.code_not_empty);
                    } else {
                        showDefaultWaiting();
                        ApiClient.setPhone("3", mobile, code, requestCallback);
                    }
                }
                break;
            case R.id.bind_new_getcode_btn:
                mobile = mobileEdit.getText().toString().trim();
                if(TextUtils.isEmpty(mobile)){
                	ToastUtils.showToastRes(R.string.mobile_not_empty);
                }else if (mobile.length() != 11) {
                    ToastUtils.showToastRes(R.string.mobile_error);
				}else {
					showDefaultWaiting();
					ApiClient.sendMessage("5", mobile,"",requestCallback);
				}
                break;
        }
    }

    /**
     * 网络请求回调监听
     */
    private HttpClient.HttpCallback requestCallback = new HttpClient.HttpCallback() {

        @Override
        public void onResponse(String url, HttpResponse res) {
            // The waiting dialog is closed first, whatever the outcome.
            dismissLoading();
            if (res.isSuccess()) {
                // One callback serves both requests, so the URL picks the success path. A
                // successful reply for any other URL only dismisses the dialog.
                if (url.equals("http://api.cinema-app.example/user/set-phone")) {
                    ToastUtils.showToast(getString(R.string.bind_new_mobile_toast));
                    // The shared user data object is changed in place and then saved, so code
                    // reading appInfo sees the new number without reloading.
                    UserData userDaata = AppContext.getInstance().appInfo.userData;
                    userDaata.mobile = mobile;
                    AppContext.getInstance().cache.saveUserData(userDaata);
                    AppContext.getInstance().cache.saveMobile(mobile);
                    // Sent before finish; CheckOldMobileActivity registers for this action.
                    dispatchAction("BIND_NEW_MOBILE", 0, null);
                    finish();
                } else if (url.equals("http://api.cinema-app.example/user/send-message")) {
                    // Trace: post runs at once and shows 60, then each repost shows 59, 58 … 1 a
                    // second apart. The run that sees 0 re-enables the button, leaves countDown at
                    // -1 and posts nothing more.
                    countDown = 60;
                    // Disabled only once the server confirms the send, so a failed request leaves
                    // the button usable.
                    getCodeButton.setEnabled(false);
                    handler.post(countDownRunnable);
                    ToastUtils.showToast(getString(R.string.code_send));
                }
            } else {
                // Failures of either request go to the base class's dialog handling, with no
                // follow-up callback.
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
            } else {
                getCodeButton.setText(getString(R.string.common_sms_code_count, String.valueOf(countDown)));
                handler.postDelayed(countDownRunnable, 1000);
            }
            countDown--;
        }
    };
}
