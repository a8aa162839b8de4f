/*
 * Changes the signed-in user's password. A click on the complete button checks the three fields in
 * order and stops at the first failure with a toast. Both passwords go through CodeUtils.encode
 * before ApiClient.changePassword is called with changePwdCallback. On success the callback stores
 * the returned session id and closes the screen; failures go to the base class's dialog handling.
 */
package com.jalladex.custom.ui.activity.logon;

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

import util.JsonUtils;
import app.util.ToastUtils;

import base.CodeUtils;

public class ResetPasswordActivity extends BaseActivity implements View.OnClickListener {
	
	private EditText oldPwdInput, newPwdInput, confirmPwdInput;
	
	private TextView completeButton;
	private View oldPwdLayout, newPwdLayout, confirmLayout;
	
	@Override
	protected int getLayoutId() {
		return R.layout.activity_reset_password;
	}
	
	@Override
	protected void initView() {
		oldPwdLayout = findViewById(R.id.reset_pwd_old_layout);
		newPwdLayout = findViewById(R.id.reset_pwd_new_layout);
		confirmLayout = findViewById(R.id.reset_pwd_confirm_layout);
		oldPwdInput = (EditText)findViewById(R.id.reset_pwd_oldpwd);
		newPwdInput = (EditText)findViewById(R.id.reset_pwd_newpwd);
		confirmPwdInput = (EditText)findViewById(R.id.reset_pwd_confirm_pwd);
		
		completeButton = (TextView)findViewById(R.id.reset_pwd_complete);
		completeButton.setOnClickListener(this);
	}
	
	@Override
	protected void initData() {
	}
	
	@Override
	protected void onPostInit() {
		super.onPostInit();
		
		ColorHelper.applyPrimaryText(completeButton);
		oldPwdInput.setTextColor(ColorHelper.getAccentColor());
		newPwdInput.setTextColor(ColorHelper.getAccentColor());
		confirmPwdInput.setTextColor(ColorHelper.getAccentColor());
	}
	
	
	@Override
	protected void initListener() {
		navBar.setHomeAsUp(this);
		navBar.setTitle(getString(R.string.reset_pwd_title));
	}
	
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.reset_pwd_complete) {
			String oldPassword = oldPwdInput.getText().toString().trim();
			String newPassword;
			// Checks run in this order: old password present, new password present, length 6 to 20
			// inclusive after trimming, then the confirmation matches. "abc12" fails as too short,
			// even if the confirmation matches.
			if (TextUtils.isEmpty(oldPassword)) {
				ToastUtils.showToastRes(R.string.old_pwd_hint);
				
			} else {
				if (TextUtils.isEmpty(newPassword =newPwdInput.getText().toString().trim())) {
					ToastUtils.showToastRes(R.string.pwd_not_empty);
				} else if (newPassword.length() < 6) {
					ToastUtils.showToastRes(R.string.pwd_too_short);
					
				} else if (newPassword.length() > 20) {
					ToastUtils.showToastRes(R.string.pwd_too_long);
				} else if (!newPassword.equals(confirmPwdInput.getText().toString().trim())) {
					ToastUtils.showToast("两次输入的密码不一致");
					
				} else {
					// Only the encoded forms are sent; the plain text never goes to ApiClient.
					String oldMd5 = CodeUtils.encode(oldPassword);
					String newMd5 = CodeUtils.encode(newPassword);
					
					// The waiting indicator shown here is dismissed first thing in the callback,
					// on both success and failure.
					showDefaultWaiting();
					
					ApiClient.changePassword(oldMd5, newMd5, changePwdCallback);
				}
			}
		}
	}
	
	private HttpClient.HttpCallback changePwdCallback = new HttpClient.HttpCallback() {
		@Override
		public void onResponse(String url, HttpResponse response) {
			
			dismissLoading();
			
			if (response.isSuccess()) {
				// A success is acted on only for the change-password endpoint. Any other URL is
				// ignored, after the waiting indicator has been dismissed.
				if (url.equals("http://api.cinema-app.example/user/change-pd")) {
					// The server issues a new session id after the change, and it replaces the
					// stored one so later requests use it.
					String sessionId = JsonUtils.getJsonString(response.data, "session_id");
					
					AppContext.getInstance().appInfo.setSessionId(sessionId);
					ToastUtils.showToast(getString(R.string.update_success));
					
					finish();
				}
				
			} else {
				
				// Errors are shown in dialog mode with no extra callback, and the screen stays
				// open so the user can try again.
				handleResponseWithCallback(MODE_DIALOG, url, response, null);
			}
		}
		
	};
}
