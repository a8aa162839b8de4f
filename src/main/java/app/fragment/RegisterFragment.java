/*
 * Drives a phone-number sign-up form: it checks the number, SMS code, password and agreement box
 * locally, then calls ApiClient to send a code or to register. One shared HttpCallback receives
 * every reply and branches on the request URL. A sent code starts a countdown on the Handler, a
 * registration stores the session and number and starts follow-up calls, and the user-info reply
 * caches the user and routes the host activity onward. The fields mobile, countdown and handler
 * are shared by the click handler, the countdown Runnable and that callback.
 */
package app.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalladex.custom.R;
import com.jalladex.custom.application.AppContext;
import com.jalladex.custom.application.ConfigLoader;
import com.jalladex.custom.color.ColorHelper;
import com.jalladex.custom.net.entity.UserData;
import com.jalladex.custom.ui.BaseActivity;
import com.jalladex.custom.ui.LoggedFragment;
import com.jalladex.custom.ui.activity.SeatActivity;
import com.jalladex.custom.ui.activity.logon.LoginActivityNew;

import app.util.ActivityNavigator;
import util.JsonUtils;
import util.StringUtils;
import app.util.ToastUtils;

import base.CodeUtils;
import base.Logger;

import net.ApiClient;
import net.HttpClient.HttpCallback;
import net.HttpResponse;
import net.ResponseDecoder;

import java.net.URLDecoder;

/**
 * 注册界面
 */

public class RegisterFragment extends LoggedFragment implements OnClickListener {

	/**
	 * Host activity used for the waiting dialog, finishing and navigation; if the no-argument
	 * constructor was used it stays null until initViews fills it from getActivity().
	 */
	private LoginActivityNew activity;
	private EditText mobileInput, pwdCodeInput, newPwdInput;
	private ImageView mobileClearIcon, pwdClearIcon;
	private TextView getCodeButton, confirmButton;
	/**
	 * Trimmed number captured on the latest get-code or confirm tap; the register reply reads this
	 * field rather than the input box.
	 */
	private String mobile;
	private CheckBox agreementCheck;
	private TextView userAgreementText, agreeText;
	// 只在首次需要时跳转绑卡页
	public static boolean homeLaunchPending = true;

	public RegisterFragment() {
	}

	public RegisterFragment(LoginActivityNew activity) {
		this.activity = activity;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_login_register_fragment;
	}

	@Override
	protected void initViews() {
		if (activity == null) {
			activity = (LoginActivityNew) getActivity();
		}
		confirmButton = (TextView) findView(R.id.tv_confirm);
		getCodeButton = (TextView) findView(R.id.tv_getcode);
		userAgreementText = (TextView) findView(R.id.tv_user_agreement);
		agreeText = (TextView) findView(R.id.tv_agree);
		mobileInput = (EditText) findView(R.id.et_mobile);
		pwdCodeInput = (EditText) findView(R.id.et_pwd_code);
		newPwdInput = (EditText) findView(R.id.et_pwd_new);
		mobileClearIcon = (ImageView) findView(R.id.iv_mobile_clear);
		pwdClearIcon = (ImageView) findView(R.id.iv_pwd_clear);
		agreementCheck = (CheckBox) findView(R.id.cb_agreement);
		// Starts hidden because the box begins empty; the watcher below then keeps visibility in
		// step with the text.
		mobileClearIcon.setVisibility(View.GONE);
		watchMobileInput();
	}

	@Override
	public void onStart() {
		// The focus listeners are set here and assume initViews has already looked up the views;
		// each call replaces any listener set on an earlier start.
		super.onStart();
		// 获得焦点时清空提示，失去焦点时恢复提示
		mobileInput.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					mobileInput.setHint("");
				} else {
					mobileInput.setHint(getResources().getString(R.string.mobile_not_empty));
				}
			}
		});
		pwdCodeInput.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					pwdCodeInput.setHint("");
				} else {
					pwdCodeInput.setHint(getResources().getString(R.string.common_sms_code_input));
				}
			}
		});
		newPwdInput.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					newPwdInput.setHint("");
				} else {
					newPwdInput.setHint(getResources().getString(R.string.reset_pwd_620));
				}
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops any pending countdownTask so the Runnable stops rescheduling itself and touching
		// getCodeButton once the fragment is gone.
		handler.removeCallbacksAndMessages(null);
	}

	private void watchMobileInput() {
		mobileInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Empty text hides the clear icon; any character, spaces included, shows it.
				if (s.length() == 0) {
					mobileClearIcon.setVisibility(View.GONE);
				} else {
					mobileClearIcon.setVisibility(View.VISIBLE);
				}
			}

		});
	}

	@Override
	protected void initListeners() {
		// Despite the method name, only styling happens here; click listeners are attached in
		// loadData.
		ColorHelper.setBackgroundStyle((View) confirmButton, 12, false, 6);
		ColorHelper.setBackgroundStyleExt(getCodeButton, 13, true, 6, 1);
		ColorHelper.setTextColorByIndex(mobileInput, 13);
		ColorHelper.setTextColorByIndex(pwdCodeInput, 13);
		ColorHelper.setTextColorByIndex(newPwdInput, 13);
		ColorHelper.setTextColorByIndex(confirmButton, 13);
		ColorHelper.setTextColorByIndex(agreeText, 13);
		ColorHelper.setTextColorByIndex(userAgreementText, 12);
		ColorHelper.setBackgroundByIndex(findView(R.id.v_divider1), 7);
		ColorHelper.setBackgroundByIndex(findView(R.id.v_divider2), 7);
		ColorHelper.setBackgroundByIndex(findView(R.id.v_divider3), 7);
	}

	@Override
	protected void loadData() {
		mobileClearIcon.setOnClickListener(this);
		pwdClearIcon.setOnClickListener(this);
		confirmButton.setOnClickListener(this);
		getCodeButton.setOnClickListener(this);
		userAgreementText.setOnClickListener(this);
	}

	@Override
	protected void afterViewInit() {
		// Wrapping the label in u tags makes Html.fromHtml render it underlined; tapping it opens
		// the service terms through onClick.
		userAgreementText.setText(Html.fromHtml("<u>" + getString(R.string.register_user_agreement) + "</u>"));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_mobile_clear:
			mobileInput.setText("");
			break;
		case R.id.iv_pwd_clear: // 密码显示与隐藏的逻辑是反着来的
			// 0x81 and 129 are the same value, so each tap flips the field between the two input
			// types and swaps the icon to match.
			if (129 == newPwdInput.getInputType()) {
				newPwdInput.setInputType(0x00000090);
				pwdClearIcon.setImageResource(R.drawable.denglu_mima_yincang);
			} else {
				newPwdInput.setInputType(0x00000081);
				pwdClearIcon.setImageResource(R.drawable.denglu_mima_xianshi);
			}
			// Puts the cursor after the last character once the input type has changed.
			newPwdInput.setSelection(newPwdInput.getText().length());
			break;
		case R.id.tv_getcode:
			mobile = mobileInput.getText().toString().trim();
			// A number passes only if it is non-empty and exactly 11 characters after trimming; a
			// 10-character entry is rejected, and no digit check is made.
			if (TextUtils.isEmpty(mobile)) {
				ToastUtils.showToastRes(R.string.mobile_not_empty);
				break;
			} else if (mobile.length() != 11) {
				ToastUtils.showToastRes(R.string.mobile_error);
				break;
			}
			activity.showDefaultWaiting();
			// The waiting dialog shown above is dismissed in the send-message branch of
			// requestCallback, or in its failure branch.
			ApiClient.sendMessage("1", mobile, "", requestCallback);
			break;
		case R.id.tv_confirm:
			// Checks run in a fixed order: agreement box, number, code, password; the first
			// failure shows its toast and stops, so only one message appears per tap.
			if (!agreementCheck.isChecked()) {
				ToastUtils.showToastRes(R.string.user_agreement_not_check);
				break;
			}
			mobile = mobileInput.getText().toString().trim();
			if (TextUtils.isEmpty(mobile)) {
				ToastUtils.showToastRes(R.string.mobile_not_empty);
				break;
			} else if (mobile.length() != 11) {
				ToastUtils.showToastRes(R.string.mobile_error);
				break;
			}
			String code = pwdCodeInput.getText().toString().trim();
			if (TextUtils.isEmpty(code)) {
				ToastUtils.showToastRes(R.string.code_not_empty);
				break;
			}
			String pwd = newPwdInput.getText().toString().trim();
			if (TextUtils.isEmpty(pwd)) {
				ToastUtils.showToastRes(R.string.pwd_not_empty);
				break;
			} else if (pwd.length() < 6) {
				ToastUtils.showToastRes(R.string.pwd_too_short);
				break;
			} else if (pwd.length() > 20) {
				ToastUtils.showToastRes(R.string.pwd_too_long);
				break;
			}
			// Only the result of CodeUtils.encrypt is sent to the register call; the typed
			// password is not kept in a field.
			pwd = CodeUtils.encrypt(pwd);
			activity.showDefaultWaiting();
			ApiClient.register(mobile, code, pwd, requestCallback);
			break;
		case R.id.tv_user_agreement:
			ActivityNavigator.openRegisterService(activity);
			break;
		}
	}

	/**
	 * Swaps the login fragment into R.id.ll_child with slide animations, first cancelling the
	 * countdown so it does not run against views being replaced.
	 */
	private void replaceChildFragment() {
		handler.removeCallbacksAndMessages(null);
		FragmentManager manager = getFragmentManager();
		FragmentTransaction transaction = manager.beginTransaction();
		transaction.setCustomAnimations(R.anim.left_in, R.anim.left_out, R.anim.right_in, R.anim.right_out);
		transaction.replace(R.id.ll_child, activity.loginFragment).commit();
	}

	/**
	 * Shared by the countdown and onDestroy; built with the no-argument constructor, it posts to
	 * the thread that constructs the fragment.
	 */
	private final Handler handler = new Handler();

	// 验证码倒计时，每秒刷新一次按钮文字
	private Runnable countdownTask = new Runnable() {

		@Override
		public void run() {
			// Trace from countdown = 60: runs show 60, 59 and so on down to 1, each rescheduling
			// one second later; the run that sees 0 restores the label and re-enables the button
			// without rescheduling, and the decrement leaves countdown at -1.
			if (countdown == 0) {
				getCodeButton.setText(R.string.common_get_sms_code_again);
				getCodeButton.setEnabled(true);
			} else {
				getCodeButton.setText(countdown + "秒后重新获取");
				handler.postDelayed(countdownTask, 1000);
			}
			countdown--;
		}
	};

	/**
	 * Seconds left on the resend timer; set to 60 when a code is sent and otherwise only
	 * decremented by countdownTask.
	 */
	private int countdown;

	/**
	 * One callback serves every request made here, including the follow-ups it starts itself, so
	 * each branch matches on the exact request URL string; a successful reply for any other URL
	 * does nothing.
	 */
	private HttpCallback requestCallback = new HttpCallback() {

		@Override
		public void onResponse(String request, HttpResponse response) {
			if (response.isSuccess()) {
				Logger.error("registerfragment", " data received");
				if (request.equals("http://api.cinema-app.example/user/reg")) {
					// The decoded body is used as the session id, passed both in the
					// REGISTER_FINISHED bundle and to the session update.
					String sessionId = ResponseDecoder.decode(response.body);
					Bundle bundle = new Bundle();
					bundle.putString("SESSION_ID", sessionId);
					// 注册完成记录手机号码
					bundle.putString("MOBILE", mobile);
					AppContext.getInstance().cache.saveMobile(mobile);
					AppContext.getInstance().getEventDispatcher().dispatch("REGISTER_FINISHED", 0, bundle);
					// Passes this same callback on, so replies to requests made by that call come
					// back into this method and are routed by URL.
					AppContext.getInstance().updateSessionAndRequestWithCallback(mobile, sessionId, requestCallback);
					String pushId = AppContext.getInstance().cache.getString("jpushregisterid");
					// The push id is uploaded only when a stored id exists; the upload-register
					// branches record the outcome as "1" or "0" under jpushregisteridsuccess.
					if (StringUtils.isNotEmpty(pushId)) {
						ApiClient.uploadRegistration(pushId, requestCallback);
					}
					Logger.error("UserLoginFragment", "pushid============" + pushId);
				} else if (request.equals("http://api.cinema-app.example/user/send-message")) {
					activity.dismissLoading();
					// The button stays disabled until countdownTask reaches zero, blocking
					// repeated code requests for about 60 seconds.
					countdown = 60;
					getCodeButton.setEnabled(false);
					handler.post(countdownTask);
					ToastUtils.showToastRes(R.string.code_send);
				} else if (request.equals("http://api.cinema-app.example/user/user-info")) {
					activity.dismissLoading();
					UserData userData = (UserData) JsonUtils.fromJson(JsonUtils.getJsonString(response.body, "user_data"), UserData.class);
					// Only a non-null nickname is URL-decoded before the user is cached and
					// USER_LOG_IN is dispatched.
					if (userData.nickname != null) {
						userData.nickname = URLDecoder.decode(userData.nickname);
					}
					AppContext.getInstance().cache.saveUserData(userData);
					AppContext.getInstance().appInfo.userData = userData;
					AppContext.getInstance().getEventDispatcher().dispatch("USER_LOG_IN", 0, null);
					// A card_num that parses above zero routes by LoginActivityNew.source; for
					// example source "3" opens the card list, while a null or unlisted source
					// matches no branch and only the finish below runs.
					if (StringUtils.isNotEmpty(userData.card_num) && StringUtils.toInt(userData.card_num) > 0) {
						// 按登录入口跳转到对应页面
						if (LoginActivityNew.source != null && LoginActivityNew.source.equals("2")) {
							ActivityNavigator.openSeat(activity, SeatActivity.showInfo, SeatActivity.movieName, SeatActivity.playInfo);
						} else if (LoginActivityNew.source != null && LoginActivityNew.source.equals("1")) {
							ActivityNavigator.openOrderList(activity);
						} else if (LoginActivityNew.source != null && LoginActivityNew.source.equals("3")) {
							ActivityNavigator.openMyCardList(activity, false, null);
						} else if (LoginActivityNew.source != null && LoginActivityNew.source.equals("4")) {
							ActivityNavigator.openOrderList(activity);
						} else if (LoginActivityNew.source != null && LoginActivityNew.source.equals("5")) {
							ActivityNavigator.openMyCardList(activity, false, null);
						} else if (LoginActivityNew.source != null && LoginActivityNew.source.equals("6")) {
							ActivityNavigator.openOrderList(activity);
						} else if (LoginActivityNew.source != null && LoginActivityNew.source.equals("7")) {
							ActivityNavigator.openMyCardList(activity, false, null);
						} else if (LoginActivityNew.source != null && LoginActivityNew.source.equals("8")) {
							ActivityNavigator.openMyCardList(activity, false, null);
						} else if (LoginActivityNew.source != null && LoginActivityNew.source.equals("9")) {
							ActivityNavigator.openSeat(activity, SeatActivity.showInfo, SeatActivity.movieName, SeatActivity.playInfo);
						} else if (LoginActivityNew.source != null && LoginActivityNew.source.equals("11")) {
							ActivityNavigator.openMyCoupons(activity);
						} else if (LoginActivityNew.source != null && LoginActivityNew.source.equals("12")) {
							activity.finish();
						} else if (LoginActivityNew.source != null && LoginActivityNew.source.equals("13")) {
							activity.finish();
						} else if (LoginActivityNew.source != null && LoginActivityNew.source.equals("14")) {
							activity.finish();
						}
					} else {
						Log.e("LauncherActivity2===", "LauncherActivity===");
						// Without a positive card_num, the bind-card screen opens only when cards
						// are supported and the static flag is still set; the flag is cleared
						// first, so later logins in the same process skip this screen.
						if (!ConfigLoader.nonsupportCard) {
							if (homeLaunchPending) {
								Log.e("LauncherActivity3===", "LauncherActivity===");
								homeLaunchPending = false;
								Logger.error("getActivity", "getActivity" + getActivity() + "  == " + activity);
								// Prefers the fragment's current activity and falls back to the
								// stored host when the fragment is detached.
								if (getActivity() != null) {
									ActivityNavigator.openBindMemberCard(getActivity(), true, false);
								} else {
									ActivityNavigator.openBindMemberCard(activity, true, false);
								}
							}
						}
					}
					// Runs after every path of the user-info branch, closing the host activity
					// whatever navigation was started above.
					activity.finish();
				} else if (request.equals("http://api.cinema-app.example/user/upload-register")) {
					Logger.error("UserLoginFragment", "推送id上传成功============");
					AppContext.getInstance().cache.putString("jpushregisteridsuccess", "1");
				}
			} else {
				// Every failed reply clears the waiting dialog first; then a failed user-info
				// closes the screen, a failed upload records "0", and other failures that carry a
				// message are shown as a dialog.
				activity.dismissLoading();
				if (request.equals("http://api.cinema-app.example/user/user-info")) {
					activity.finish();
				} else if (request.equals("http://api.cinema-app.example/user/upload-register")) {
					AppContext.getInstance().cache.putString("jpushregisteridsuccess", "0");
					Logger.error("UserLoginFragment", "推送id上失败============" + response.body);
				} else if (null != response && !TextUtils.isEmpty(response.message)) {
					activity.handleResponseWithCallback(BaseActivity.MODE_DIALOG, request, response, null);
				}
			}
		}
	};

}
