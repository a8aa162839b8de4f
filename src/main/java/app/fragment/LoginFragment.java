/*
 * Runs a phone-number login screen with two modes: password login (loginMode 1, the default) and
 * SMS-code login (loginMode 0). The mode toggle is visible only when the cached IS_GENERAL_MEMBER
 * flag is "1". onClick checks the inputs, shows the host activity's waiting indicator and sends
 * ApiClient requests, all of which report to the single callback field. That callback branches on
 * the request URL and on success or failure. Login success passes the decoded data to AppContext,
 * user-info success stores the user and navigates by LoginActivityNew.source, and send-message
 * success starts a countdown driven by handler. A failed password login can make the captcha
 * required for later attempts.
 */
package app.fragment;

import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalladex.custom.R;
import com.jalladex.custom.application.AppContext;
import com.jalladex.custom.application.ConfigLoader;
import com.jalladex.custom.color.ColorHelper;
import com.jalladex.custom.net.entity.UserData;
import com.jalladex.custom.ui.LoggedFragment;
import com.jalladex.custom.ui.activity.SeatActivity;
import com.jalladex.custom.ui.activity.logon.LoginActivityNew;

import net.ApiClient;
import net.HttpClient.HttpCallback;
import net.HttpResponse;
import net.ResponseDecoder;

import app.util.ActivityNavigator;
import app.util.ImageLoaderUtil;
import util.JsonUtils;
import util.StringUtils;
import app.util.ToastUtils;

import base.CodeUtils;
import base.Logger;

import imageloader.ImageLoader2;

import java.net.URLDecoder;

public class LoginFragment extends LoggedFragment implements View.OnClickListener {

    /**
     * Static, so its value lasts for the whole process. The user-info handler clears it the first
     * time it opens the bind-member-card screen, and while it is false that screen is not opened
     * again.
     */
    public static boolean launcherShown = true;

    /**
     * Host activity. The one-argument constructor sets it, or initViews takes it from
     * getActivity() when the no-argument constructor was used. Its waiting indicator, fragment
     * switching and finish are used throughout.
     */
    LoginActivityNew activity;
    private EditText mobileEdit;
    private EditText pwdEdit;
    private ImageView mobileClearIcon;
    private ImageView pwdClearIcon;
    private Button loginButton;

    private TextView registerText;
    private TextView forgetPwdText;
    private View captchaLayout;
    private EditText captchaEdit;
    private ImageView captchaImage;
    /**
     * Set by every failed password login. When the user switches back to password mode, it decides
     * whether the captcha layout is shown again.
     */
    private boolean captchaRequired = false;

    /**
     * 1 selects password login and 0 selects SMS-code login. onClick and the failure branch of
     * callback both test it.
     */
    private int loginMode = 1;

    private TextView loginTypeText;

    private View pwdContainer;
    private View codeLoginLayout;
    private TextView getCodeText;
    private EditText smsCodeEdit;

    private View quickLoginCaptchaLayout;
    private ImageView quickCaptchaImage;
    private EditText quickCodeEdit;

    /**
     * Leaves activity null; initViews fills it from getActivity() before any click handler can use
     * it.
     */
    public LoginFragment()
    {
    }

    public LoginFragment(LoginActivityNew activity)
    {
        this.activity=activity;
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.activity_login_loginfragment;
    }

    @Override
    protected void initViews()
    {
        if (activity == null) {
            activity = (LoginActivityNew) getActivity();
        }
        captchaLayout = findView(R.id.layout_captcha);
        pwdContainer = findView(R.id.pwd_container);
        codeLoginLayout = findView(R.id.ll_code_login);
        quickLoginCaptchaLayout = findView(R.id.rl_quick_login_captcha);

        captchaEdit = (EditText)findView(R.id.et_code_login);
        captchaImage = (ImageView)findView(R.id.img_code_login);
        quickCaptchaImage = (ImageView)findView(R.id.iv_quick_code);
        quickCodeEdit = (EditText)findView(R.id.et_quick_code_login);

        mobileEdit = (EditText) findView(R.id.et_mobile) ;
        pwdEdit = (EditText) findView(R.id.et_pwd);
        mobileClearIcon = (ImageView) findView(R.id.iv_mobile_clear);
        pwdClearIcon = (ImageView) findView(R.id.iv_pwd_clear);
        loginButton = (Button) findView(R.id.btn_login);
        registerText = (TextView) findView(R.id.tv_register);
        forgetPwdText = (TextView) findView(R.id.tv_forget_pwd);
        loginTypeText = (TextView)findView(R.id.tv_login_type);
        getCodeText = (TextView)findView(R.id.tv_getcode) ;
        smsCodeEdit = (EditText) findView(R.id.et_pwd_code) ;

        // Starts hidden; the mobile text watcher shows it once the field holds any text.
        mobileClearIcon.setVisibility(View.GONE);

        // Every view init resets to password mode, whatever mode was active before, and keeps the
        // toggle label and the hidden SMS-captcha layout in step with that mode.
        loginMode = 1;
        loginTypeText.setText("手机验证码登录");
        quickLoginCaptchaLayout.setVisibility(View.GONE);

        bindInputListeners();
    }

    private void bindInputListeners()
    {
        // Only afterTextChanged does work. It ties the clear icon's visibility to whether the
        // field is empty and can trigger a captcha load.
        mobileEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                int length = s.length();
                if(length == 0)
                {
                    mobileClearIcon.setVisibility(View.GONE);
                }else
                {
                    mobileClearIcon.setVisibility(View.VISIBLE);

                    // a complete mobile number refreshes the quick login captcha
                    if(length ==11)
                    {
                        loadCaptcha(quickCaptchaImage, mobileEdit.getText().toString().trim());
                    }
                }

            }
        });

        // Clears the hint while the field has focus and restores the SMS-code prompt when focus
        // leaves.
        smsCodeEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if(hasFocus)
                {
                    smsCodeEdit.setHint("");
                }else
                {
                    smsCodeEdit.setHint(getResources().getString(R.string.common_sms_code_input));
                }
            }
        });
    }

    private void loadCaptcha(ImageView imageView, String mobile)
    {
        // The mobile number becomes the ukey parameter, and the current time is appended as a bare
        // query item. This makes every request URL distinct, so repeated loads never match an
        // earlier URL.
        String captchaUrl = ConfigLoader.apiServer + "/user/rand-code/?ukey=" + mobile + "&" + System.currentTimeMillis();
        Logger.e(tag, " code url = "+captchaUrl);
        ImageLoader2.getInstance().displayImage(captchaUrl, imageView, ImageLoaderUtil.createDisplayOptions(0));
    }

    @Override
    protected void loadData()
    {
        // Applies ColorHelper palette entries by index to the login button, the links, both
        // dividers, the mode toggle and the get-code button. These run after the views are found,
        // since every target is a field set in initViews.
        ColorHelper.setBackgroundStyle(loginButton, 12, false, 6);
        ColorHelper.setTextColorByIndex(loginButton, 13);
        ColorHelper.setTextColorByIndex(forgetPwdText, 13);
        ColorHelper.setTextColorByIndex(registerText, 12);

        ColorHelper.setBackgroundByIndex(findView(R.id.v_divider1), 7);
        ColorHelper.setBackgroundByIndex(findView(R.id.v_divider2), 7);

        ColorHelper.setBackgroundStyle(loginTypeText, 12, true, 6);
        ColorHelper.setTextColorByIndex(loginTypeText, 12);
        ColorHelper.setTextColorByIndex(smsCodeEdit, 13);

        ColorHelper.setTextColorByIndex(getCodeText, 12);
        ColorHelper.setBackgroundStyleExt(getCodeText, 12, true, 6, 1);
    }


    @Override
    public void onStart()
    {
        super.onStart();

        // Listeners are attached on every start, and each call replaces the previous focus
        // listener on that view. Both fields clear their hint on focus and restore it from
        // resources on blur.
        mobileEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if(hasFocus)
                {
                    mobileEdit.setHint("");
                }else
                {
                    mobileEdit.setHint(getResources().getString(R.string.mobile_not_empty));
                }
            }
        });

        pwdEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if(hasFocus)
                {
                    pwdEdit.setHint("");
                }else
                {
                    pwdEdit.setHint(getResources().getString(R.string.common_password_input));
                }
            }
        });

        // Pre-fills the cached mobile number on each start, overwriting whatever is typed, but
        // only when the cached value is non-empty.
        if (AppContext.getInstance().cache!=null){

            String mobile = AppContext.getInstance().cache.getMobile();
            if(StringUtils.isNotEmpty(mobile))
            {
                // Setting the text fires the mobile text watcher if it is attached. A cached
                // 11-character number therefore also requests the quick captcha image.
                mobileEdit.setText(mobile);
            }
            Logger.e("loginFragment", " mobile = "+mobileEdit.getText().toString());
        }
    }

    @Override
    protected void afterViewInit()
    {
        updateVipVisibility();
    }

    public void updateVipVisibility()
    {
        // Only the exact string "1" shows the mode toggle. A missing, empty or different value
        // hides it, which leaves SMS-code login unreachable from this screen.
        String generalMember = AppContext.getInstance().cache.getString("IS_GENERAL_MEMBER");
        boolean isShowVip = false;
        if(StringUtils.isNotEmpty(generalMember))
        {
            isShowVip = generalMember.equals("1")? true : false;
        }

        Logger.e(tag, " isShowVip = "+isShowVip);

        if(isShowVip)
        {
            loginTypeText.setVisibility(View.VISIBLE);
        }else
        {
            loginTypeText.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        // Drops any pending countdown tick, so the runnable does not touch getCodeText after the
        // fragment is destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void initListeners()
    {
        // All nine clickable views share this fragment's onClick, which tells them apart by view
        // id.
        mobileClearIcon.setOnClickListener(this);
        pwdClearIcon.setOnClickListener(this);
        registerText.setOnClickListener(this);
        forgetPwdText.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        captchaImage.setOnClickListener(this);
        loginTypeText.setOnClickListener(this);
        getCodeText.setOnClickListener(this);
        quickCaptchaImage.setOnClickListener(this);
    }

    @Override
    public void onClick(View view)
    {
        int id = view.getId();
        if (id == R.id.tv_forget_pwd) {
            activity.showForgotPasswordFragment();
        }
        else if (id == R.id.tv_register) {
            activity.showRegisterFragment();
        }
        else if (id == R.id.tv_getcode) {
            phone=mobileEdit.getText().toString().trim();
            if (TextUtils.isEmpty(phone)) {
                ToastUtils.showToastRes(R.string.mobile_not_empty);
            }
            else {
                // In SMS mode the visible quick captcha must be filled in and is sent with the
                // request. In password mode the request goes out with an empty captcha string.
                if(loginMode == 0)
                {
                    String captchaCode = quickCodeEdit.getText().toString().trim();
                    if(TextUtils.isEmpty(captchaCode))
                    {
                        ToastUtils.showToastRes(R.string.input_safe_code);
                    }else
                    {
                        activity.showDefaultWaiting();
                        ApiClient.sendMessage("3",phone,captchaCode,callback);
                    }
                }else
                {
                    activity.showDefaultWaiting();
                    ApiClient.sendMessage("3",phone,"",callback);
                }
            }
        }
        else if(id == R.id.tv_login_type)
        {
            // Flips between the two modes. The password container, the SMS-code layout and the
            // quick-captcha layout are swapped, and the label names the mode the next tap would
            // switch to.
            if(loginMode == 1)
            {
                loginMode = 0;
                loginTypeText.setText("账户登录");
                codeLoginLayout.setVisibility(View.VISIBLE);
                quickLoginCaptchaLayout.setVisibility(View.VISIBLE);

                pwdContainer.setVisibility(View.GONE);
                captchaLayout.setVisibility(View.GONE);
            }else
            {
                loginMode = 1;
                loginTypeText.setText("手机验证码登录");
                codeLoginLayout.setVisibility(View.GONE);
                quickLoginCaptchaLayout.setVisibility(View.GONE);

                pwdContainer.setVisibility(View.VISIBLE);
                // The password captcha is shown again only if an earlier password login failed.
                // Otherwise it stays in whatever visibility state it had.
                if(captchaRequired)
                {
                    captchaLayout.setVisibility(View.VISIBLE);
                }

            }
        }
        else if (id == R.id.btn_login) {

            // Mobile check: empty input or fewer than 11 characters is rejected, so a 10-character
            // entry shows mobile_error. Longer input passes.
            phone = mobileEdit.getText().toString().trim();
            if (TextUtils.isEmpty(phone)) {
                ToastUtils.showToastRes(R.string.mobile_not_empty);
            } else if (phone.length() < 11) {
                ToastUtils.showToastRes(R.string.mobile_error);
            } else {
                // SMS login needs both the quick captcha and the SMS code before a request is
                // made. Each missing value stops with its own toast.
                if(loginMode == 0)
                {
                    String captchaCode = quickCodeEdit.getText().toString().trim();
                    if(TextUtils.isEmpty(captchaCode))
                    {
                        ToastUtils.showToastRes(R.string.input_safe_code);
                    }else
                    {
                        String smsCode = smsCodeEdit.getText().toString().trim();
                        if(TextUtils.isEmpty(smsCode))
                        {
                            ToastUtils.showToastRes(R.string.code_not_empty);
                        }else
                        {
                            activity.showDefaultWaiting();

                            // The password argument is an empty string; the captcha and the SMS
                            // code fill the third and fourth arguments.
                            ApiClient.login(phone, "", captchaCode, smsCode, callback);
                        }
                    }
                }
                else
                {
                    String pwd = pwdEdit.getText().toString().trim();
                    if(TextUtils.isEmpty(pwd))
                    {
                        ToastUtils.showToastRes(R.string.pwd_not_empty);
                    }else
                    {
                        // Only the CodeUtils-encoded password is passed on to ApiClient.login.
                        pwd = CodeUtils.encode(pwd);

                        // The captcha stays null while its layout is hidden, so a first attempt
                        // sends null rather than an empty string. Once the failure handler shows
                        // the layout, an empty entry blocks the request.
                        String code = null;
                        if(captchaLayout.getVisibility() == View.VISIBLE)
                        {
                            code = captchaEdit.getText().toString().trim();
                            if(TextUtils.isEmpty(code))
                            {
                                ToastUtils.showToastRes(R.string.code_not_empty);
                                return;
                            }
                        }
                        activity.showDefaultWaiting();
                        ApiClient.login(phone, pwd, code, "", callback);
                    }
                }

            }
        }
        else if (id == R.id.iv_mobile_clear) {
            mobileEdit.setText("");
        }
        else if (id == R.id.iv_pwd_clear) {
            // Toggles password visibility by comparing the current input type with MASK_PWD, then
            // swaps the input type and the eye icon together.
            if (MASK_PWD == pwdEdit.getInputType()) {
                pwdEdit.setInputType(DISPLAY_PWD);
                pwdClearIcon.setImageResource(R.drawable.denglu_mima_yincang);
            }
            else {
                pwdEdit.setInputType(MASK_PWD);
                pwdClearIcon.setImageResource(R.drawable.denglu_mima_xianshi);
            }
            // Moves the cursor back to the end of the text after the input type changes.
            pwdEdit.setSelection(pwdEdit.getText().length());
        }
        else if(id == R.id.img_code_login)
        {
            // validateMobile returns true on failure, so the negation reloads the captcha only for
            // a mobile of 11 or more characters.
            if(!validateMobile())
            {
                loadCaptcha(captchaImage, mobileEdit.getText().toString().trim());
            }
        }else if(id == R.id.iv_quick_code)
        {
            if(!validateMobile())
            {
                loadCaptcha(quickCaptchaImage, mobileEdit.getText().toString().trim());
            }
        }
    }

    // returns true when the mobile number is missing or too short
    private boolean validateMobile()
    {
        boolean validateFailed = true;
        String mobile = mobileEdit.getText().toString().trim();
        if (TextUtils.isEmpty(mobile))
        {
            ToastUtils.showToastRes(R.string.mobile_not_empty);
        } else if (mobile.length() < 11)
        {
            ToastUtils.showToastRes(R.string.mobile_error);
        }else
        {
            validateFailed = false;
        }

        return validateFailed;
    }

    /**
     * Seconds remaining before the get-code button is re-enabled. send-message success sets it,
     * and countdownRunnable decrements it.
     */
    private int countdown;
    private final Handler handler = new Handler();
    // ticks once a second until the SMS code may be requested again
    private Runnable countdownRunnable = new Runnable() {
        @Override
        public void run()
        {
            // Starting from 60, the runnable shows 60, 59 and so on down to 1, one second apart.
            // At 0 it restores the label and enables the button without reposting, which gives 61
            // runs in all.
            if (countdown == 0) {
                getCodeText.setText(R.string.common_get_sms_code_again);
                getCodeText.setEnabled(true);
            }else {
                getCodeText.setText(countdown+"秒后重新获取");
                handler.postDelayed(countdownRunnable, 1000);
            }

            // Decrements after every run, including the final one, so the value ends at -1.
            countdown--;
        }
    };

    /**
     * The mobile captured by the last get-code or login click. The login success branch passes it
     * to AppContext.
     */
    private String phone;
    /**
     * One callback serves every request made here. It matches the response URL exactly against
     * fixed strings, so a response from any other URL is ignored in both the success and failure
     * branches.
     */
    HttpCallback callback = new HttpCallback() {
        @Override
        public void onResponse(String url, HttpResponse res) {
            if(res.isSuccess())
            {
                if (url.equals("http://api.cinema-app.example/user/login")) {
                    Logger.e("UserLoginFragment", "data============");
                    LoginFragment.this.activity.dismissLoading();
                    String data = ResponseDecoder.decode(res.data);
                    // The same callback is passed along, so any response that call reports through
                    // it re-enters this dispatcher.
                    AppContext.getInstance().updateSessionAndRequestWithCallback(phone, data, callback);

                    // Uploads the cached push registration id only when it is non-empty. The
                    // upload result is recorded under jpushregisteridsuccess below.
                    String pushId = AppContext.getInstance().cache.getString("jpushregisterid");
                    if(StringUtils.isNotEmpty(pushId))
                    {
                        ApiClient.uploadRegistration(pushId, callback);
                    }
                    Logger.e("UserLoginFragment", "pushid============"+pushId);

                } else if(url.equals("http://api.cinema-app.example/user/user-info")) {
                    Logger.e("UserLoginFragment", "user_data============"+res.data);

                    // Extracts the user_data object from the response JSON and maps it onto
                    // UserData.
                    String userData = JsonUtils.getJsonString(res.data, "user_data");
                    UserData user = JsonUtils.fromJson(userData, UserData.class);
                    // The nickname arrives URL-encoded and is decoded before storing. A null
                    // nickname is left as is.
                    if (user.nickname != null) {
                        user.nickname = URLDecoder.decode(user.nickname);
                    }
                    AppContext.getInstance().cache.saveUserData(user);
                    AppContext.getInstance().appInfo.userData = user;

                    // Stores the user in both the cache and appInfo before announcing USER_LOG_IN,
                    // so listeners of that event find the new data.
                    AppContext.getInstance().getEventDispatcher().dispatch(
                            "USER_LOG_IN", 0, null);

                    // A card count above zero selects the navigation chain. An empty or zero
                    // card_num takes the bind-card branch instead.
                    if (StringUtils.isNotEmpty(user.card_num) && StringUtils.toInt(user.card_num) > 0) {
                        // Routes by LoginActivityNew.source: "2" and "9" open seat selection with
                        // the static SeatActivity fields, "1", "4" and "6" open VIP, and "3", "5",
                        // "7" and "8" open the card list. "11" opens the user account, and every
                        // other value, null included, finishes the activity.
                        if (LoginActivityNew.source != null && LoginActivityNew.source.equals("2")) {
                            ActivityNavigator.openSeat(LoginFragment.this.activity, SeatActivity.showInfo, SeatActivity.movieName, SeatActivity.playInfo);
                        } else if (LoginActivityNew.source != null && LoginActivityNew.source.equals("1")) {
                            ActivityNavigator.openVip(LoginFragment.this.activity);
                        }else if (LoginActivityNew.source != null && LoginActivityNew.source.equals("3")) {
                            ActivityNavigator.openMyCardList(LoginFragment.this.activity, false, null);
                        }else if (LoginActivityNew.source != null && LoginActivityNew.source.equals("4")) {
                            ActivityNavigator.openVip(LoginFragment.this.activity);
                        }else if (LoginActivityNew.source != null && LoginActivityNew.source.equals("5")) {
                            ActivityNavigator.openMyCardList(LoginFragment.this.activity, false, null);
                        }else if (LoginActivityNew.source != null && LoginActivityNew.source.equals("6")) {
                            ActivityNavigator.openVip(LoginFragment.this.activity);
                        }else if (LoginActivityNew.source != null && LoginActivityNew.source.equals("7")) {
                            ActivityNavigator.openMyCardList(LoginFragment.this.activity, false, null);
                        }else if (LoginActivityNew.source != null && LoginActivityNew.source.equals("8")) {
                            ActivityNavigator.openMyCardList(LoginFragment.this.activity, false, null);
                        }else if (LoginActivityNew.source != null && LoginActivityNew.source.equals("9")) {
                            ActivityNavigator.openSeat(LoginFragment.this.activity, SeatActivity.showInfo, SeatActivity.movieName, SeatActivity.playInfo);
                        }else if (LoginActivityNew.source != null && LoginActivityNew.source.equals("11")) {
                            ActivityNavigator.openUserAccount(LoginFragment.this.activity);
                        }else if (LoginActivityNew.source != null && LoginActivityNew.source.equals("12"))
                        {
                            LoginFragment.this.activity.finish();
                        }else if (LoginActivityNew.source != null && LoginActivityNew.source.equals("13"))
                        {
                            LoginFragment.this.activity.finish();
                        }else if (LoginActivityNew.source != null && LoginActivityNew.source.equals("14"))
                        {
                            LoginFragment.this.activity.finish();
                        } else {
                            LoginFragment.this.activity.finish();
                        }
                    } else {
                        Log.e("LauncherActivity2===","LauncherActivity===");
                        // Opens the bind-member-card screen only when cards are supported and
                        // launcherShown is still true. getActivity() is preferred and the stored
                        // activity serves as a fallback when the fragment is detached.
                        if (!ConfigLoader.nonsupportCard && launcherShown) {
                            Log.e("LauncherActivity3===","LauncherActivity===");
                            launcherShown=false;
                            Logger.e("getActivity","getActivity"+getActivity()+"  == "+LoginFragment.this.activity);
                            if(getActivity()!=null){
                                ActivityNavigator.openBindMemberCard(getActivity(), true, false);
                            }else{
                                ActivityNavigator.openBindMemberCard(LoginFragment.this.activity, true, false);
                            }
                        }

                    }

                    // Runs after both branches, so the login activity closes even after navigating
                    // elsewhere.
                    LoginFragment.this.activity.finish();

                }else if (url.equals("http://api.cinema-app.example/user/upload-register")){
                    Logger.e("UserLoginFragment", "推送id上传成功============");
                    // Records a successful push-id upload as "1"; the failure branch writes "0" to
                    // the same key.
                    AppContext.getInstance().cache.putString("jpushregisteridsuccess", "1");
                }else if (url.equals("http://api.cinema-app.example/user/send-message")){
                    activity.dismissLoading();
                    // Disables the get-code button and posts the first countdown tick at once. The
                    // button is re-enabled about 60 seconds later.
                    countdown = 60;
                    getCodeText.setEnabled(false);
                    handler.post(countdownRunnable);
                    ToastUtils.showToastRes(R.string.code_send);
                }
            }else{
                Logger.e("mCodeLayout", "mCodeLayout");
                // Every failure dismisses the waiting indicator first, whatever request produced
                // it.
                activity.dismissLoading();

                if(url.equals("http://api.cinema-app.example/user/login"))
                {
                    Logger.e("codeurl",res.captchaUrl+" type = "+loginMode);
                    // In password mode, a captcha URL in the failed response shows the captcha
                    // with a cleared input. A response without one hides the layout.
                    if(loginMode == 1)
                    {
                        if(!TextUtils.isEmpty(res.captchaUrl))
                        {
                            captchaLayout.setVisibility(View.VISIBLE);
                            ImageLoader2.getInstance().displayImage(res.captchaUrl, captchaImage, ImageLoaderUtil.createDisplayOptions(0));
                            captchaEdit.setText("");
                        }else
                        {
                            captchaLayout.setVisibility(View.GONE);
                        }
                    }

                    if(res!=null && !TextUtils.isEmpty(res.message))
                    {
                        ToastUtils.showToast(res.message);
                    }

                    // Set on every failed password login, whether or not a captcha URL came back.
                    // Switching modes later re-shows the captcha layout based on this flag.
                    if(loginMode == 1)
                    {
                        captchaRequired = true;
                    }
                }
                else if (url.equals("http://api.cinema-app.example/user/user-info"))
                {
                    // A failed user-info request closes the login activity without storing user
                    // data.
                    activity.finish();

                }else if(url.equals("http://api.cinema-app.example/user/upload-register"))
                {
                    AppContext.getInstance().cache.putString("jpushregisteridsuccess", "0");
                    Logger.e("UserLoginFragment", "推送id上失败============"+res.data);
                }else if(url.equals("http://api.cinema-app.example/user/send-message"))
                {
                    if(res!=null && !TextUtils.isEmpty(res.message))
                    {
                        ToastUtils.showToast(res.message);
                    }
                }
            }
        }
    };

    /**
     * Input type values used by the password-visibility toggle in onClick. The current input type
     * is compared with MASK_PWD to decide which one to apply next.
     */
    private static final int MASK_PWD = 129;
    private static final int DISPLAY_PWD = 144;

}
