/*
 * Shows the logged-in user's avatar, nickname and mobile number, all read from
 * AppContext.getInstance().appInfo.userData. It links to the pages that change the name, mobile
 * and password. Those pages report changes through the "USER_DATA_CHANGE" and "BIND_NEW_MOBILE"
 * broadcasts, and each one makes this page re-read the shared user data. Logging out first asks
 * for confirmation, then calls the logout API with the current session id. On success it clears
 * local user data, broadcasts "USER_LOG_OUT" and closes.
 */
package com.jalladex.custom.ui.activity.account;

import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import net.ApiClient;
import net.HttpClient;
import net.HttpResponse;

import com.jalladex.custom.R;
import com.jalladex.custom.application.AppContext;
import com.jalladex.custom.color.ColorHelper;
import com.jalladex.custom.net.entity.UserData;
import com.jalladex.custom.ui.BaseActivity;
import com.jalladex.custom.ui.DialogFactory;

import app.util.ActivityNavigator;
import app.util.ImageLoaderUtil;

import imageloader.ImageLoader2;

/**
 * 我的账户：头像、昵称、绑定手机、修改密码、退出登录
 */
public class UserAccountActivity extends BaseActivity implements View.OnClickListener {

    private ImageView avatarImage;
    private TextView nameText;
    private TextView mobileText;
    private TextView logoutButton;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_user_account;
    }

    @Override
    protected void initView() {
        avatarImage = (ImageView) findViewById(R.id.user_account_avatar);
        nameText = (TextView) findViewById(R.id.user_account_name);
        mobileText = (TextView) findViewById(R.id.user_account_mobile);
        logoutButton = (TextView) findViewById(R.id.user_account_logout);

        // Each row is a layout wrapping the text view, so clicks on the whole row are handled, and
        // onClick dispatches on these ids.
        findViewById(R.id.user_account_name_layout).setOnClickListener(this);
        findViewById(R.id.user_account_mobile_layout).setOnClickListener(this);
        findViewById(R.id.user_account_password_layout).setOnClickListener(this);
        logoutButton.setOnClickListener(this);
    }

    @Override
    protected void onPostInit() {
        super.onPostInit();
        nameText.setTextColor(ColorHelper.getColor(14));
        mobileText.setTextColor(ColorHelper.getColor(14));
        ColorHelper.applyPrimaryText(logoutButton);
    }

    @Override
    protected void initData() {
        isMainSession = false;
        showUserData();
    }

    @Override
    protected void initListener() {
        navBar.setHomeAsUp(this);
        navBar.setTitle("我的账户");
    }

    private void showUserData() {
        // The data is read from the shared app state, not from the intent, so this page always
        // shows whatever AppContext holds right now. With no user data, the views keep their
        // layout defaults.
        UserData data = AppContext.getInstance().appInfo.userData;
        if (data == null) {
            return;
        }
        nameText.setText(data.nickname);
        mobileText.setText(data.mobile);
        // The avatar is loaded only when head_img is non-empty. Otherwise the image view keeps its
        // layout image. The default avatar drawable is passed as the loader's display option.
        if (!TextUtils.isEmpty(data.head_img)) {
            ImageLoader2.getInstance().displayImage(data.head_img, avatarImage,
                    ImageLoaderUtil.createDisplayOptions(R.drawable.gerenzhongxin_icon_touxiang));
        }
    }

    @Override
    protected void addActions(IntentFilter filter) {
        super.addActions(filter);
        // Registering these actions is what makes onBroadcast receive them. Without them, edits
        // made on the sub-pages would not be shown here.
        filter.addAction("USER_DATA_CHANGE");
        filter.addAction("BIND_NEW_MOBILE");
    }

    @Override
    public void onBroadcast(String action, int code, Bundle data) {
        // Both actions simply re-read AppContext, so senders must update appInfo.userData before
        // broadcasting.
        if (action.equals("USER_DATA_CHANGE") || action.equals("BIND_NEW_MOBILE")) {
            showUserData();
        } else {
            // Any other action falls through to BaseActivity's handling.
            super.onBroadcast(action, code, data);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.user_account_name_layout) {
            ActivityNavigator.openUpdateName(this);
        } else if (id == R.id.user_account_mobile_layout) {
            ActivityNavigator.openCheckOldMobile(this);
        } else if (id == R.id.user_account_password_layout) {
            ActivityNavigator.openResetPassword(this);
        } else if (id == R.id.user_account_logout) {
            DialogFactory.showConfirmDialog(this, 0, getString(R.string.warm_tip), "确定退出登录吗？",
                    getString(R.string.common_ok), getString(R.string.common_cancel), 0,
                    new DialogFactory.ConfirmCallback() {
                        @Override
                        public void onPositive(int requestCode) {
                            showDefaultWaiting();
                            // The session id is read at the moment of confirmation. The waiting
                            // indicator stays until logoutCallback calls dismissLoading.
                            ApiClient.logout(AppContext.getInstance().appInfo.getSessionId(), logoutCallback);
                        }

                        @Override
                        public void onNegative(int requestCode) {
                        }

                        @Override
                        public void onNeutral(int requestCode) {
                        }
                    });
        }
    }

    /**
     * Kept as a field so the same callback instance is reused for every logout request.
     */
    private HttpClient.HttpCallback logoutCallback = new HttpClient.HttpCallback() {
        @Override
        public void onResponse(String url, HttpResponse response) {
            dismissLoading();
            // Code 205 is handled exactly like success, so the local session is cleared in that
            // case too.
            if (response.isSuccess() || response.code == 205) {
                // User data is cleared before "USER_LOG_OUT" is dispatched, so receivers already
                // see the logged-out state, and only then does the page finish.
                AppContext.getInstance().clearUserData();
                dispatchAction("USER_LOG_OUT", 0, null);
                finish();
            } else {
                // On any other failure the error is shown as a toast, the page stays open, and the
                // local session is kept.
                handleResponse(MODE_TOAST, url, response);
            }
        }
    };
}
