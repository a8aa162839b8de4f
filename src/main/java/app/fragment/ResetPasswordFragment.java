/*
 * Resets a forgotten password using a phone number and an SMS code, then logs in with the new
 * password. onClick validates the input and starts either ApiClient.sendMessage or
 * ApiClient.forgetPassword. A single requestListener handles every reply and tells them apart by
 * URL. A successful reset starts ApiClient.login; the login reply stores the session and uploads
 * the push id, and the user-info reply saves the user, dispatches USER_LOG_IN and finishes the
 * host activity. A Handler-driven countdown keeps the code button disabled for about 60 seconds
 * after an SMS is sent.
 */
package app.fragment;

import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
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
import com.jalladex.custom.ui.activity.logon.LoginActivityNew;

import app.util.ActivityNavigator;
import app.util.CommonUtil;
import util.JsonUtils;
import app.util.ToastUtils;

import base.CodeUtils;
import base.Logger;

import net.ApiClient;
import net.HttpClient.HttpCallback;
import net.HttpResponse;
import net.ResponseDecoder;

import java.net.URLDecoder;

public class ResetPasswordFragment extends LoggedFragment implements View.OnClickListener {

    /**
     * Host activity, set by the constructor or cast from getActivity() in initViews. It is used
     * for loading indicators, error handling and finishing.
     */
    private LoginActivityNew loginActivity;
    private TextView getCodeView;
    private TextView confirmView;
    private EditText mobileEdit;
    private EditText codeEdit;
    private EditText newPwdEdit;
    private ImageView mobileClearView;
    private ImageView pwdClearView;
    /**
     * Phone number captured at the last code or confirm tap. After the reset it is reused for the
     * cache, the login call and the session update, so later edits to the field do not affect it.
     */
    private String mobile;
    /**
     * Seconds left before the code button is enabled again. It is set to 60 when an SMS is sent
     * and decremented by countdownTask.
     */
    private int countdown;

    /**
     * Bound to the looper of the creating thread. Its queue is cleared after a successful login
     * and in showLoginFragment.
     */
    private final Handler handler = new Handler();

    /**
     * Each run shows the count and reschedules itself 1000 ms later until countdown reaches 0;
     * that run restores the retry text and enables the button. Example: starting at 60 it shows
     * 60, 59 … 1, and the run at 0 stops rescheduling, so the button unlocks about 60 seconds
     * after sending.
     */
    private Runnable countdownTask = new Runnable() {
        public void run() {
            if (countdown == 0) {
                getCodeView.setText(R.string.common_get_sms_code_again);
                getCodeView.setEnabled(true);
            } else {
                getCodeView.setText(countdown + "秒后重新获取");
                handler.postDelayed(countdownTask, 1000);
            }
            countdown--;
        }
    };

    /**
     * One listener serves five requests. Replies are told apart by exact URL string comparison, so
     * a reply whose URL matches none of the branches is ignored.
     */
    private HttpCallback requestListener = new HttpCallback() {
        public void onResponse(String url, HttpResponse result) {
            loginActivity.dismissLoading();
            if (result.isSuccess()) {
                Logger.e("forgetpwdfragment", " data = ");
                // Reset succeeded: the phone number is cached, and the password still in the field
                // is encoded again with CodeUtils and sent to login. The same listener is passed,
                // so the login reply comes back here.
                if (url.equals("http://api.cinema-app.example/user/forget-pd")) {
                    ToastUtils.showToast("密码已重置，正在重新登录");
                    AppContext.getInstance().cache.saveMobile(mobile);
                    loginActivity.showDefaultWaiting();
                    String newPwd = CodeUtils.encode(newPwdEdit.getText().toString().trim());
                    ApiClient.login(mobile, newPwd, "", "", requestListener);
                } else if (url.equals("http://api.cinema-app.example/user/send-message")) {
                    // SMS sent: the button is disabled and the countdown is posted immediately, so
                    // the first text update has no delay.
                    countdown = 60;
                    getCodeView.setEnabled(false);
                    handler.post(countdownTask);
                    ToastUtils.showToastRes(R.string.code_send);
                } else if (url.equals("http://api.cinema-app.example/user/login")) {//登录
                    Logger.e("UserLoginFragment", "data============");
                    loginActivity.dismissLoading();
                    // The decoded data is passed to updateSessionAndRequestWithCallback with this
                    // listener as callback, so anything that method requests reports back here.
                    String sessionData = ResponseDecoder.decode(result.data);
                    //判断是否有优惠劵
                    String haveNew = JsonUtils.getJsonString(result.data, "have_new_coupon");
                    // have_new_coupon is stored as read, even when empty.
                    AppContext.getInstance().cache.putString("HAVE_NEW_COUPON", haveNew);
                    AppContext.getInstance().updateSessionAndRequestWithCallback(mobile, sessionData, requestListener);
                    //上传极光推送的registrationId
                    String pushid = AppContext.getInstance().cache.getString("jpushregisterid");
                    if (CommonUtil.isNotEmpty(pushid)) {
                        ApiClient.uploadRegistration(pushid, requestListener);
                    }
                    Logger.e("UserLoginFragment", "pushid============" + pushid);
                } else if (url.equals("http://api.cinema-app.example/user/user-info")) {
                    Logger.e("UserLoginFragment", "user_data============" + result.data);
                    String userInfo = JsonUtils.getJsonString(result.data, "user_data");
                    UserData userData = JsonUtils.fromJson(userInfo, UserData.class);
                    // The nickname arrives URL-encoded and is decoded before saving; a null
                    // nickname is left unchanged.
                    if (userData.nickname != null) {
                        userData.nickname = URLDecoder.decode(userData.nickname);
                    }
                    AppContext.getInstance().cache.saveUserData(userData);
                    AppContext.getInstance().appInfo.userData = userData;
                    AppContext.getInstance().getEventDispatcher().dispatch("USER_LOG_IN", 0, null);
                    // Pending countdown runs are removed before the activity finishes, so the task
                    // stops touching the code button.
                    handler.removeCallbacksAndMessages(null);
                    loginActivity.finish();
                    // A user with a positive card_num, or any user when cards are unsupported,
                    // simply leaves. Otherwise the bind-card screen opens, from the fragment's
                    // activity if it is still attached and from loginActivity if not. Example:
                    // card_num "0" gives toInt 0, so the bind screen opens.
                    if ((CommonUtil.isNotEmpty(userData.card_num) && CommonUtil.toInt(userData.card_num) > 0)
                            || ConfigLoader.nonsupportCard) {

                    } else {
                        Log.e("LauncherActivity3===", "LauncherActivity===");
                        Logger.e("getActivity", "getActivity" + getActivity() + "  == " + loginActivity);
                        if (getActivity() != null) {
                            ActivityNavigator.openBindMemberCard(getActivity(), true, false);
                        } else {
                            ActivityNavigator.openBindMemberCard(loginActivity, true, false);
                        }
                    }
                } else if (url.equals("http://api.cinema-app.example/user/upload-register")) {//上传极光推送的registrationId成功
                    Logger.e("UserLoginFragment", "");
                    AppContext.getInstance().cache.putString("jpushregisteridsuccess", "1");
                }
            } else if (result != null && !TextUtils.isEmpty(result.message)) {
                // A failure that has a message goes to the host's dialog-mode handler. A failure
                // without a message only has its loading indicator dismissed.
                loginActivity.handleResponseWithCallback(BaseActivity.MODE_DIALOG, url, result, null);
            }
        }
    };

    public ResetPasswordFragment() {
    }

    /**
     * Takes the host activity directly; the empty constructor leaves it to be read in initViews.
     */
    public ResetPasswordFragment(LoginActivityNew loginActivity) {
        this.loginActivity = loginActivity;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login_resetpassword_fragment;
    }

    @Override
    protected void initViews() {
        if (loginActivity == null) {
            loginActivity = (LoginActivityNew) getActivity();
        }
        confirmView = (TextView) findView(R.id.tv_confirm);
        getCodeView = (TextView) findView(R.id.tv_getcode);
        mobileEdit = (EditText) findView(R.id.et_mobile);
        codeEdit = (EditText) findView(R.id.et_pwd_code);
        newPwdEdit = (EditText) findView(R.id.et_pwd_new);
        mobileClearView = (ImageView) findView(R.id.iv_mobile_clear);
        pwdClearView = (ImageView) findView(R.id.iv_pwd_clear);
        addMobileWatcher();
    }

    @Override
    protected void initListeners() {
        // Styling is done by palette index: 12 for the confirm background, 13 for the code button
        // and all texts, and 7 for both dividers. The other numeric arguments are passed to
        // ColorHelper as they stand.
        ColorHelper.setBackgroundStyle(confirmView, 12, false, 6);
        ColorHelper.setBackgroundStyleExt(getCodeView, 13, true, 6, 1);
        ColorHelper.setTextColorByIndex(mobileEdit, 13);
        ColorHelper.setTextColorByIndex(codeEdit, 13);
        ColorHelper.setTextColorByIndex(newPwdEdit, 13);
        ColorHelper.setTextColorByIndex(confirmView, 13);
        ColorHelper.setBackgroundByIndex(findView(R.id.v_divider1), 7);
        ColorHelper.setBackgroundByIndex(findView(R.id.v_divider2), 7);
    }

    @Override
    protected void loadData() {
        // Click and focus listeners are wired in loadData. Each focus listener clears the hint
        // while its field has focus and restores the resource text when focus leaves.
        mobileClearView.setOnClickListener(this);
        pwdClearView.setOnClickListener(this);
        confirmView.setOnClickListener(this);
        getCodeView.setOnClickListener(this);
        mobileEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    mobileEdit.setHint("");
                } else {
                    mobileEdit.setHint(getResources().getString(R.string.mobile_not_empty));
                }
            }
        });
        codeEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    codeEdit.setHint("");
                } else {
                    codeEdit.setHint(getResources().getString(R.string.common_sms_code_input));
                }
            }
        });
        newPwdEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    newPwdEdit.setHint("");
                } else {
                    newPwdEdit.setHint(getResources().getString(R.string.reset_pwd_620));
                }
            }
        });
    }

    @Override
    protected void afterViewInit() {
        if (AppContext.getInstance().cache != null) {
            // Pre-fills the cached phone number. The watcher added in initViews then shows the
            // clear icon when that number is non-empty.
            mobileEdit.setText(AppContext.getInstance().cache.getMobile());
        }
    }

    private void addMobileWatcher() {
        mobileEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear icon is visible only while the number field has text.
                if (s.length() == 0) {
                    mobileClearView.setVisibility(View.GONE);
                } else {
                    mobileClearView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_mobile_clear) {
            mobileEdit.setText("");
        } else if (id == R.id.iv_pwd_clear) {
            // The iv_pwd_clear icon toggles password visibility. Hidden text (TEXT plus PASSWORD)
            // becomes TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, any other input type becomes hidden
            // again, and the icon is swapped to match.
            if ((android.text.InputType.TYPE_CLASS_TEXT
                    | android.text.InputType.TYPE_TEXT_VARIATION_PASSWORD) == newPwdEdit.getInputType()) {
                newPwdEdit.setInputType(
                        android.text.InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                pwdClearView.setImageResource(R.drawable.denglu_mima_yincang);
            } else {
                newPwdEdit.setInputType(android.text.InputType.TYPE_CLASS_TEXT
                        | android.text.InputType.TYPE_TEXT_VARIATION_PASSWORD);
                pwdClearView.setImageResource(R.drawable.denglu_mima_xianshi);
            }
            // After the input type changes, the cursor is put back at the end of the text.
            newPwdEdit.setSelection(newPwdEdit.getText().length());
        } else if (id == R.id.tv_getcode) {//获取验证码
            // Only emptiness and an 11-character length are checked after trimming. The "2" and
            // the empty third argument are passed to sendMessage as they stand.
            mobile = mobileEdit.getText().toString().trim();
            if (TextUtils.isEmpty(mobile)) {
                ToastUtils.showToastRes(R.string.mobile_not_empty);
            } else if (mobile.length() != 11) {
                ToastUtils.showToastRes(R.string.mobile_error);
            } else {
                loginActivity.showDefaultWaiting();
                ApiClient.sendMessage("2", mobile, "", requestListener);
            }
        } else if (id == R.id.tv_confirm) {
            // Checks run in order and the first failure shows its toast: empty phone, phone not 11
            // characters, empty code, empty password, then a password under 6 or over 20
            // characters. Example: a 5-character trimmed password stops at pwd_too_short, while 6
            // to 20 characters pass.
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
                    String pwd = newPwdEdit.getText().toString().trim();
                    if (TextUtils.isEmpty(pwd)) {
                        ToastUtils.showToastRes(R.string.pwd_not_empty);
                    } else if (pwd.length() < 6) {
                        ToastUtils.showToastRes(R.string.pwd_too_short);
                    } else if (pwd.length() > 20) {
                        ToastUtils.showToastRes(R.string.pwd_too_long);
                    } else {
                        // Only the encoded password is sent. After a successful reset, the login
                        // encodes the field text again in the same way.
                        String newPwd = CodeUtils.encode(pwd);
                        loginActivity.showDefaultWaiting();
                        ApiClient.forgetPassword(mobile, code, newPwd, requestListener);
                    }
                }
            }
        }
    }

    /**
     * Clears pending countdown runs, then replaces the child container with the host's
     * loginFragment using slide animations in both directions.
     */
    private void showLoginFragment() {
        handler.removeCallbacksAndMessages(null);
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.right_in, R.anim.right_out, R.anim.left_in, R.anim.left_out);
        ft.replace(R.id.ll_child, loginActivity.loginFragment).commit();
    }

}
