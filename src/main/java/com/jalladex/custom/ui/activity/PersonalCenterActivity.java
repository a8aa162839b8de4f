/*
 * Renders the personal center screen, which acts as the app's home panel: account header, order,
 * card, coupon, VIP and points rows, plus cache, version, feedback and contact entries. Its state
 * comes from AppContext: appInfo.userData decides logged-in versus logged-out display, and cache
 * string flags such as IS_GENERAL_MEMBER and HAVE_COUPON decide row and badge visibility. Three
 * sources trigger refreshes: onResume, app-wide broadcasts registered in initView, and HTTP
 * callbacks. The callbacks are a coupon check and one shared listener that serves both the update
 * check and the pull-to-refresh user-info request, telling them apart by request URL. Cache
 * clearing and sizing walk two cache directories recursively.
 */
package com.jalladex.custom.ui.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import broadcast.BroadcastManager;

import config.Broadcasts;

import net.ApiClient;
import net.HttpClient;
import net.HttpResponse;

import com.jalladex.custom.R;
import com.jalladex.custom.application.AppContext;
import com.jalladex.custom.application.ConfigLoader;
import com.jalladex.custom.color.ColorHelper;
import com.jalladex.custom.net.entity.ClientUpdateInfo;
import com.jalladex.custom.net.entity.UserData;
import com.jalladex.custom.ui.BaseActivity;
import com.jalladex.custom.ui.DialogFactory;
import com.jalladex.custom.ui.widget.ShareDialog;
import com.jalladex.custom.ui.widget.maipinrefreshlistview.PullToRefreshBase;
import com.jalladex.custom.ui.widget.pulltorefresh.PullToRefreshScorllView;

import app.util.ActivityNavigator;
import app.util.ActivityStack;
import app.util.CommonUtil;
import app.util.ImageLoaderUtil;
import util.JsonUtils;
import app.util.ToastUtils;

import base.Logger;

import imageloader.ImageLoader2;

import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.text.DecimalFormat;

/**
 * 个人中心
 */
public class PersonalCenterActivity extends BaseActivity implements View.OnClickListener,
        BroadcastManager.BroadcastListener {

    private ImageView newBadgeImage;
    private TextView newBadgeText;

    private View myAccountLayout;
    private ImageView avatarImage;
    private View orderLayout;
    private View cardLayout;

    private PullToRefreshScorllView pullToRefresh;
    private ScrollView mainScrollView;
    private TextView vipLevelText;
    private View vipLayout;
    private View vipLine;
    private TextView vipText;
    private View scoreLayout;
    private View scoreLine;
    private TextView scoreText;
    private View couponLayout;
    private View qaLayout;
    private View shareButton;

    private View clearCacheLayout;
    private View checkVersionLayout;
    private View feedbackLayout;
    private View contactLayout;
    private TextView loginText;

    private TextView clearSizeText;
    private TextView currentVersionText;
    /**
     * Time in milliseconds of the last back press that showed the exit hint; 0 until the first
     * press.
     */
    private long lastBackPressTime;

    private boolean hasNewCoupon = false;

    @Override
    protected boolean isStatusBarTintEnabled() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_personalcenter;
    }

    @Override
    protected void initView() {
        // Any receiver from an earlier initView is unregistered before a new one is created, so a
        // repeated call does not deliver each broadcast twice.
        BroadcastManager broadcastManager = AppContext.getInstance().getEventDispatcher();
        if (actionReceiver != null) {
            broadcastManager.unregisterReceiver(actionReceiver);
        }
        actionReceiver = broadcastManager.createReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("USER_DATA_CHANGE");
        filter.addAction("USER_SESSION_INVALID_IN_ACCOUNT");
        filter.addAction("USER_LOG_OUT");
        filter.addAction("USER_LOG_IN");
        filter.addAction("INIT_FINISHED");
        broadcastManager.registerReceiver(actionReceiver, filter);

        newBadgeImage = (ImageView) findViewById(R.id.iv_new);
        newBadgeText = (TextView) findViewById(R.id.tv_new);
        myAccountLayout = findViewById(R.id.side_menu_my_account);
        myAccountLayout.setOnClickListener(this);
        avatarImage = (ImageView) findViewById(R.id.side_menu_avatar);

        orderLayout = findViewById(R.id.side_menu_order_layout);
        orderLayout.setOnClickListener(this);
        cardLayout = findViewById(R.id.side_menu_card_layout);
        cardLayout.setOnClickListener(this);

        pullToRefresh = (PullToRefreshScorllView) findViewById(R.id.ptr_scrollview);
        mainScrollView = (ScrollView) findViewById(R.id.sv_main);
        // The pull-to-refresh wrapper needs its inner scroll view set before the listener can act
        // on drags.
        pullToRefresh.setRefreshableView(mainScrollView);
        pullToRefresh.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshBase pullView) {
                // The result goes to versionCheckListener, which recognises the user-info URL,
                // ends the refresh animation and stores the returned user data.
                ApiClient.getUserInfo(AppContext.getInstance().cache.getSessionId(), versionCheckListener);
            }
        });

        vipLevelText = (TextView) findViewById(R.id.tv_vip_level);
        vipLayout = findViewById(R.id.rl_vip);
        vipLine = findViewById(R.id.iv_line_vip);
        vipText = (TextView) findViewById(R.id.tv_vip);
        vipLayout.setOnClickListener(this);
        vipLevelText.setOnClickListener(this);

        scoreLine = findViewById(R.id.iv_line_score);
        scoreText = (TextView) findViewById(R.id.tv_score);
        scoreLayout = findViewById(R.id.rl_score);
        scoreLayout.setOnClickListener(this);

        couponLayout = findViewById(R.id.rl_my_coupon);
        couponLayout.setOnClickListener(this);

        qaLayout = findViewById(R.id.rl_qa);
        qaLayout.setOnClickListener(this);

        shareButton = findViewById(R.id.iv_share_right_top_personal);
        shareButton.setOnClickListener(this);
        shareButton.setVisibility(View.GONE);

        clearCacheLayout = findViewById(R.id.side_menu_clear_layout);
        clearCacheLayout.setOnClickListener(this);
        checkVersionLayout = findViewById(R.id.side_menu_check_version_layout);
        checkVersionLayout.setOnClickListener(this);
        currentVersionText = (TextView) findViewById(R.id.side_menu_current_version_text);
        clearSizeText = (TextView) findViewById(R.id.side_menu_clear_size_text);
        feedbackLayout = findViewById(R.id.side_menu_feedback_layout);
        feedbackLayout.setOnClickListener(this);
        contactLayout = findViewById(R.id.side_menu_contact);
        contactLayout.setOnClickListener(this);
        findViewById(R.id.rl_about).setOnClickListener(this);
        loginText = (TextView) findViewById(R.id.logintx);

        // 增加状态栏的高度，判断系统版本是否符合条件
        if (Build.VERSION.SDK_INT >= 19) {
            // The margin is increased by the status bar height only on API 19 and above; on older
            // versions the layout params are left unchanged.
            RelativeLayout.LayoutParams lpShare = (RelativeLayout.LayoutParams) shareButton
                    .getLayoutParams();
            lpShare.setMargins(lpShare.leftMargin, lpShare.topMargin + getStatusBarHeight(),
                    lpShare.rightMargin, lpShare.bottomMargin);
            shareButton.setLayoutParams(lpShare);
        }
        ColorHelper.setTextColorByIndex(clearSizeText, 14);
        ColorHelper.setTextColorByIndex(scoreText, 14);
        ColorHelper.setTextColorByIndex(vipText, 14);
        ColorHelper.setTextColorByIndex(newBadgeText, 14);
        ColorHelper.setTextColorByIndex(currentVersionText, 14);
        ColorHelper.applyTextStyleExt(vipLevelText, 13, true, 30, 1);

    }

    /**
     * 计算趋于状态栏的高度
     */
    public int getStatusBarHeight() {
        // Looks up the platform's status_bar_height dimension by name and returns its pixel size,
        // or 0 when the identifier lookup returns 0 because the resource is not found.
        int statusBarHeight = 0;
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
            statusBarHeight = result;
        }
        return statusBarHeight;
    }

    /**
     * Shows the VIP and points rows and their divider lines only when the cached IS_GENERAL_MEMBER
     * flag is exactly "1"; an empty, missing or other value hides all four views. It runs on every
     * resume and when INIT_FINISHED is broadcast.
     */
    public void updateVipVisibility() {
        boolean isShowVip = false;
        String isVip = AppContext.getInstance().cache.getString("IS_GENERAL_MEMBER");
        if (CommonUtil.isNotEmpty(isVip) && isVip.equals("1")) {
            isShowVip = true;
        }
        Logger.e(className, " isShowVip = " + isShowVip);
        if (isShowVip) {
            vipLayout.setVisibility(View.VISIBLE);
            vipLine.setVisibility(View.VISIBLE);
            scoreLayout.setVisibility(View.VISIBLE);
            scoreLine.setVisibility(View.VISIBLE);
        } else {
            vipLayout.setVisibility(View.GONE);
            vipLine.setVisibility(View.GONE);
            scoreLayout.setVisibility(View.GONE);
            scoreLine.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initData() {

        // Resets the header to the logged-out look first, then refreshUserInfo overwrites it when
        // user data exists, so a logout broadcast leaves no stale nickname styling.
        avatarImage.setImageResource(R.drawable.gerenzhongxin_icon_touxiang);
        loginText.setText("");
        loginText.setTextSize(18);
        loginText.setBackgroundDrawable(ColorHelper.getScheme().createBackground(
                ColorHelper.getColor(13), true));
        loginText.setTextColor(ColorHelper.getScheme().createTextColor(
                ColorHelper.getColor(13), 0));
        refreshUserInfo();

        // Appending "" turns the version name into a String and shows the text "null" if the name
        // is null.
        currentVersionText.setText(AppContext.getInstance().appInfo.versionName + "");
    }

    @Override
    protected void onResume() {
        // Order matters here: the cached coupon flag is applied immediately, then checkCoupon runs
        // asynchronously and its callback may change the flag and badge again.
        super.onResume();
        refreshUserInfo();
        updateCacheSize();// 刷新缓存
        // 检查优惠券信息
        updateCouponBadge();
        updateVipVisibility();
        ApiClient.checkCoupon(couponListener);
    }

    /**
     * Treats a non-null appInfo.userData as logged in. Pull-to-refresh is enabled only in that
     * state because the refresh request needs the session. The avatar is replaced only when
     * head_img is non-empty; otherwise the image already shown stays.
     */
    private void refreshUserInfo() {
        UserData data = AppContext.getInstance().appInfo.userData;
        // 用户有登陆
        if (data != null) {
            Logger.e("SideMenuView->initData", "data.nickname:" + data.nickname);
            loginText.setBackgroundResource(R.color.color_touming);
            loginText.setTextSize(13);
            loginText.setText(data.nickname);
            if (!TextUtils.isEmpty(data.head_img)) {
                ImageLoader2.getInstance().displayImage(data.head_img, avatarImage,
                        ImageLoaderUtil.createDisplayOptions(R.drawable.gerenzhongxin_icon_touxiang));
            }
            scoreText.setText(formatPoints(data.points) + "");
            vipText.setText(data.member_level_name);
            vipLevelText.setText(data.member_level_name);

            // The header VIP level label uses the same IS_GENERAL_MEMBER == "1" test as
            // updateVipVisibility.
            String isVip = AppContext.getInstance().cache.getString("IS_GENERAL_MEMBER");
            if (CommonUtil.isNotEmpty(isVip) && isVip.equals("1")) {
                vipLevelText.setVisibility(View.VISIBLE);
            } else {
                vipLevelText.setVisibility(View.GONE);
            }

            pullToRefresh.setPullToRefreshEnabled(true);
        } else {
            pullToRefresh.setPullToRefreshEnabled(false);
            loginText.setText("");
            loginText.setTextSize(18);
            loginText.setBackgroundDrawable(ColorHelper.getScheme().createBackground(
                    ColorHelper.getColor(13), true));
            loginText.setTextColor(ColorHelper.getScheme().createTextColor(
                    ColorHelper.getColor(13), 0));
            scoreText.setText("");
            vipText.setText("");

            vipLevelText.setVisibility(View.GONE);
        }
    }

    /**
     * Inserts a comma before every group of three digits, counting from the right, by peeling
     * three characters off the end each pass. For example, "1234567" gives ",567" leaving "1234",
     * then ",234,567" leaving "1", and returns "1,234,567". Empty or null input is returned
     * unchanged. The input is not checked to be numeric.
     */
    public String formatPoints(String points) {
        if (CommonUtil.isNotEmpty(points)) {
            String result = "";
            int length = points.length();
            while (length > 3) {
                result = "," + points.substring(length - 3, length) + result;
                length -= 3;
                points = points.substring(0, length);
            }
            result = points + result;
            return result;
        }
        return points;
    }

    /**
     * 判断提示的小图标是否隐藏
     */
    public void updateCouponBadge() {
        // Only the exact value "1" shows the badge. Opening the coupon list writes "0", so the
        // badge hides on the next resume.
        String haveCoupon = AppContext.getInstance().cache.getString("HAVE_COUPON");
        if (CommonUtil.isNotEmpty(haveCoupon) && haveCoupon.equals("1")) {
            newBadgeImage.setVisibility(View.VISIBLE);
            newBadgeText.setVisibility(View.VISIBLE);
        } else {
            newBadgeImage.setVisibility(View.GONE);
            newBadgeText.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initListener() {
        navBar.setVisibility(View.GONE);
    }

    /**
     * 用户面板当做首页阻止用户返回
     */
    @Override
    public void onBackPressed() {
        // A first press, or a press more than 2000 ms after the previous one, only records the
        // time and shows the hint. A second press within the window exits the whole app instead of
        // finishing this activity.
        if (System.currentTimeMillis() - lastBackPressTime > 2000) {
            lastBackPressTime = System.currentTimeMillis();
            ToastUtils.showToast(getString(R.string.main_press_twice_finish));
        } else {
            ActivityStack.exitApp();
        }
    }

    @Override
    public void onClick(View v) {
        // Every destination that needs an account first checks appInfo's session id and opens the
        // login screen when it is empty. Feedback, contact, about, Q&A, share and the cache and
        // version rows skip that check.
        if (v.getId() == R.id.side_menu_order_layout) {
            if (CommonUtil.isEmpty(AppContext.getInstance().appInfo.getSessionId())) {
                ActivityNavigator.openLoginWithType(this, false, "");
            } else {
                ActivityNavigator.openOrderList(this);
            }
        } else if (v.getId() == R.id.side_menu_card_layout) {
            // The configuration switch is tested before the session, so the unsupported-card toast
            // appears even for logged-out users.
            if (ConfigLoader.nonsupportCard) {
                ToastUtils.showToast(getString(R.string.nonsupport_card));
            } else if (CommonUtil.isEmpty(AppContext.getInstance().appInfo.getSessionId())) {
                ActivityNavigator.openLoginWithType(this, false, "");
            } else {
                ActivityNavigator.openMyCardList(this, false, null);
            }
        } else if (v.getId() == R.id.rl_my_coupon) {
            if (CommonUtil.isEmpty(AppContext.getInstance().appInfo.getSessionId())) {
                ActivityNavigator.openLoginWithType(this, false, "");
            } else {
                // The flag is cleared before navigation so the new-coupon badge is gone on return.
                AppContext.getInstance().cache.putString("HAVE_COUPON", "0");
                ActivityNavigator.openMyCoupons(this);
            }
        } else if (v.getId() == R.id.rl_vip || v.getId() == R.id.tv_vip_level) {
            if (CommonUtil.isEmpty(AppContext.getInstance().appInfo.getSessionId())) {
                ActivityNavigator.openLoginWithType(this, false, "");
            } else {
                ActivityNavigator.openVip(this);
            }
        } else if (v.getId() == R.id.rl_score) {
            if (CommonUtil.isEmpty(AppContext.getInstance().appInfo.getSessionId())) {
                ActivityNavigator.openLoginWithType(this, false, "");
            } else {
                ActivityNavigator.openExchange(this);
            }
        } else if (v.getId() == R.id.side_menu_clear_layout) {
            showClearCacheDialog();
        } else if (v.getId() == R.id.side_menu_check_version_layout) {
            // 检查版本更新
            checkVersion();
        } else if (v.getId() == R.id.side_menu_feedback_layout) {
            ActivityNavigator.openFeedback(this);
        } else if (v.getId() == R.id.side_menu_contact) {
            ActivityNavigator.dialPhone(this, AppContext.getInstance().cache.getServicePhone());
        } else if (v.getId() == R.id.side_menu_my_account) {
            if (CommonUtil.isEmpty(AppContext.getInstance().appInfo.getSessionId())) {
                ActivityNavigator.openLoginWithType(this, false, "");
            } else {
                ActivityNavigator.openUserAccount(this);
            }
        } else if (v.getId() == R.id.iv_share_right_top_personal) {
            new ShareDialog(this, 5).show();
        } else if (v.getId() == R.id.rl_about) {
            ActivityNavigator.openAbout(this);
        } else if (v.getId() == R.id.rl_qa) {
            ActivityNavigator.openQa(this);
        }
    }

    private void checkVersion() {
        // Any dialog still showing is dismissed before loadingDialog is replaced, so the old one
        // is not left on screen without a reference.
        dismissWaitingDialog();
        loadingDialog = DialogFactory.createProgressDialog(this,
                getString(R.string.check_version_waiting));
        loadingDialog.show();

        ApiClient.checkUpdate(versionCheckListener);
    }

    /* 优惠券信息的监听 */
    private HttpClient.Callback couponListener = new HttpClient.Callback() {
        @Override
        public void onResponse(String url, HttpResponse response) {
            if (response.isSuccess()) {
                Logger.e(className, "couponListener result " + response.data);
                String haveNewPromo = JsonUtils.getJsonString(response.data, "have_new_coupon");
                if (CommonUtil.isNotEmpty(haveNewPromo)) {
                    if (haveNewPromo.equals("0")) {
                        AppContext.getInstance().cache.putString("HAVE_NEW_COUPON", haveNewPromo);
                        AppContext.getInstance().cache.putString("HAVE_COUPON", "0");
                        dispatchAction(Broadcasts.BroadcastActions.COUPON_STATE_CHANGED, 0, null);
                        PersonalCenterActivity.this.updateCouponBadge();
                    } else {
                        String haveNewPromoCache = AppContext.getInstance().cache
                                .getString("HAVE_NEW_COUPON");
                        if (CommonUtil.isNotEmpty(haveNewPromoCache)
                                && !haveNewPromo.equals(haveNewPromoCache)) {
                            AppContext.getInstance().cache.putString("HAVE_NEW_COUPON", haveNewPromo);
                            AppContext.getInstance().cache.putString("HAVE_COUPON", "1");
                            hasNewCoupon = true;
                            PersonalCenterActivity.this.updateCouponBadge();
                            dispatchAction(Broadcasts.BroadcastActions.COUPON_STATE_CHANGED, 0, null);
                        }
                    }
                }
            }
        }
    };

    /* 版本更新的监听 */
    private HttpClient.Callback versionCheckListener = new HttpClient.Callback() {

        @Override
        public void onResponse(String url, HttpResponse response) {
            dismissWaitingDialog();
            if (url.equals("http://api.cinema-app.example/app/update")) {
                if (response.isSuccess()) {
                    final ClientUpdateInfo updateInfo = JsonUtils.fromJson(response.data,
                            ClientUpdateInfo.class);
                    // When an update exists and desc is empty, a default warning containing the
                    // new version is shown. Confirming opens updateInfo.url in whatever activity
                    // handles ACTION_VIEW for it.
                    if (updateInfo.isUpdate()) {
                        // 是新版本
                        String desc = updateInfo.desc;
                        if (CommonUtil.isEmpty(desc)) {
                            desc = getString(R.string.check_version_download_warning,
                                    updateInfo.version);
                        }
                        DialogFactory.showMessageDialog(PersonalCenterActivity.this,
                                getString(R.string.check_version_has_new), desc,
                                getString(R.string.common_update), getString(R.string.common_cancel),
                                new DialogFactory.ConfirmCallback() {
                                    @Override
                                    public void onPositive(int id) {
                                        Uri uri = Uri.parse(updateInfo.url);
                                        Intent it = new Intent(Intent.ACTION_VIEW, uri);
                                        startActivity(it);
                                    }

                                    @Override
                                    public void onNegative(int id) {
                                    }

                                    @Override
                                    public void onNeutral(int id) {
                                    }
                                }, true);

                    } else {
                        ToastUtils.showToast(getString(R.string.check_version_latest));
                    }
                } else if (!TextUtils.isEmpty(response.message)) {
                    ToastUtils.showToast(response.message);
                }
                return;
            }
            if (url.equals("http://api.cinema-app.example/user/user-info")) {
                // The refresh animation is stopped before the success check, so a failed request
                // also ends it.
                pullToRefresh.onRefreshComplete();
                Logger.e(className, "user_data============" + response.data);
                if (response.isSuccess()) {
                    String data = JsonUtils.getJsonString(response.data, "user_data");
                    final UserData userData = JsonUtils.fromJson(data, UserData.class);
                    if (userData.nickname != null) {
                        // The nickname arrives URL-encoded and is decoded with the single-argument
                        // URLDecoder.decode, which uses the platform default charset.
                        userData.nickname = URLDecoder.decode(userData.nickname);
                    }
                    // The user data is written to the persistent cache and to the in-memory
                    // appInfo, then initData redraws the header from appInfo.
                    AppContext.getInstance().cache.saveUserData(userData);
                    AppContext.getInstance().appInfo.userData = userData;
                    initData();
                } else {
                    handleResponse(MODE_TOAST, url, response);
                }
            }
        }
    };
    /**
     * Clears the network layer's cache, then deletes the app's internal cache directory and the
     * image loader's cache directory. It then closes the progress dialog, recomputes the displayed
     * size and toasts success. It is posted with a delay from showClearCacheDialog, which already
     * shows the progress dialog.
     */
    private Runnable clearCacheRunnable = new Runnable() {
        @Override
        public void run() {
            Logger.e("mClearRunnable", "clearCache -->>");
            AppContext.getInstance().netManager.clearCache();
            PersonalCenterActivity.this.deleteCachePath(getCacheDir().getAbsolutePath());
            PersonalCenterActivity.this.deleteCachePath(StorageUtils.getCacheDirectory(
                    PersonalCenterActivity.this).getAbsolutePath());
            Logger.e("mClearRunnable",
                    "clearCache -->>" + StorageUtils.getCacheDirectory(PersonalCenterActivity.this));
            dismissWaitingDialog();
            updateCacheSize();
            ToastUtils.showToast(getString(R.string.clear_cache_success));
        }
    };

    @Override
    protected void addActions(IntentFilter filter) {
        // The base class's actions are kept and COUPON_STATE_CHANGED is appended to the same
        // filter.
        super.addActions(filter);
        filter.addAction(Broadcasts.BroadcastActions.COUPON_STATE_CHANGED);
    }

    @Override
    public void onBroadcast(String action, int sequence, Bundle extra) {
        // Login, logout and user-data changes all redraw through initData. An invalid session
        // additionally opens the login screen and clears the stored user data before redrawing.
        if (action.equals("USER_DATA_CHANGE")) {
            initData();
        } else if (action.equals("USER_SESSION_INVALID_IN_ACCOUNT")) {
            ActivityNavigator.openLogin(this, false);
            AppContext.getInstance().clearUserData();
            initData();
        } else if (action.equals("USER_LOG_OUT")) {
            initData();
        } else if (action.equals("USER_LOG_IN")) {
            initData();
        } else if (action.equals("INIT_FINISHED")) {
            updateVipVisibility();
        } else if (action.equals(Broadcasts.BroadcastActions.COUPON_STATE_CHANGED)) {

        }
    }

    private void showClearCacheDialog() {
        DialogFactory.showConfirmDialog(this, 0, getString(R.string.warm_tip),
                getString(R.string.clear_cache_warning), 0, new DialogFactory.ConfirmCallback() {
                    @Override
                    public void onPositive(int id) {
                        dismissWaitingDialog();
                        loadingDialog = DialogFactory.createProgressDialog(PersonalCenterActivity.this,
                                getString(R.string.clear_cache_waiting));
                        loadingDialog.show();
                        // The one-second delay keeps the progress dialog visible before the
                        // deletion runs.
                        handler.postDelayed(clearCacheRunnable, 1000);
                    }

                    @Override
                    public void onNegative(int id) {
                    }

                    @Override
                    public void onNeutral(int id) {
                    }
                });
    }

    private void dismissWaitingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Deletes the file or directory at the path, including the directory itself.
     */
    public void deleteCachePath(String filePath) {
        File fs = new File(filePath);
        deleteRecursively(fs);
    }

    /**
     * Deletes children before their parent because File.delete fails on a non-empty directory. A
     * missing path does nothing. A directory whose listing returns null is still attempted
     * directly. Individual delete results are ignored.
     */
    public void deleteRecursively(File fs) {
        if (fs.exists()) {
            if (fs.isFile()) {
                fs.delete();
            } else if (fs.isDirectory()) {
                File[] files = fs.listFiles();
                if (files != null) {
                    if (files.length == 0) {
                        fs.delete();
                    } else {
                        for (File file : files) {
                            deleteRecursively(file);
                        }
                        fs.delete();
                    }
                } else {
                    fs.delete();
                }
            }
        }
    }

    /**
     * Sums the byte counts of the two directories cleared by clearCacheRunnable and shows them
     * formatted. A count that fails to parse as a long leaves the label empty. A total of 0 also
     * shows an empty label, because formatFileSize returns "".
     */
    public void updateCacheSize() {
        try {
            String fileSize = calculateFileSize(getCacheDir().getAbsolutePath());
            String fileSizeUniversal = calculateFileSize(StorageUtils.getCacheDirectory(this)
                    .getAbsolutePath());
            Logger.e("获取文件大小", "getCacheDirectory" + StorageUtils.getCacheDirectory(this).getAbsolutePath());
            String cacheSize = formatFileSize(Long.valueOf(fileSize)
                    + Long.valueOf(fileSizeUniversal));
            Logger.e("获取文件大小", "fileSizeUniversal" + fileSizeUniversal + " fileSize = " + fileSize);
            clearSizeText.setText(cacheSize);
            return;
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        clearSizeText.setText("");
    }

    /**
     * Returns the total size as a decimal string. Any exception, including a null listing inside
     * getDirectorySize, is caught and yields "0", because blockSize is assigned only when the size
     * call completes.
     */
    public static String calculateFileSize(String folderPath) {
        File file = new File(folderPath);
        long blockSize = 0;
        try {
            if (file.isDirectory()) {
                blockSize = getDirectorySize(file);
                Logger.d("获取文件大小", "file.isDirectory()" + blockSize);
            } else {
                blockSize = getSingleFileSize(file);
                Logger.d("获取文件大小", "file.isNotDirectory()" + blockSize);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.d("获取文件大小", "");
        }
        return blockSize + "";
    }

    /**
     * Recurses into subdirectories and adds each file's size. flist is not null-checked;
     * calculateFileSize's catch absorbs the resulting exception.
     */
    private static long getDirectorySize(File file) throws Exception {
        long size = 0;
        File flist[] = file.listFiles();
        for (int i = 0; i < flist.length; i++) {
            if (flist[i].isDirectory()) {
                size = size + getDirectorySize(flist[i]);
            } else {
                size = size + getSingleFileSize(flist[i]);
            }
        }
        return size;
    }

    /**
     * The size is taken from FileInputStream.available on a freshly opened stream. The stream is
     * closed in finally even if available throws, and I/O errors yield 0.
     */
    private static long getSingleFileSize(File file) throws Exception {
        long size = 0;
        try {
            if (file.exists()) {
                FileInputStream fis = null;
                fis = new FileInputStream(file);
                try {
                    size = fis.available();
                } finally {
                    fis.close();
                }
            } else {
                file.createNewFile();
                Logger.d("获取文件大小", "");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return size;
    }

    /**
     * 转换文件大小
     */
    private static String formatFileSize(long fileS) {
        // Divides by 1024, 1048576 or 1073741824 depending on the magnitude and returns only the
        // number, with no unit text. Because of "#.00", 1536 bytes gives "1.50", 500 gives
        // "500.00", and values under 1 lose the leading zero, so 0.5 gives ".50".
        DecimalFormat df = new DecimalFormat("#.00");
        String fileSizeString = "";
        if (fileS == 0) {
            return fileSizeString;
        }
        if (fileS < 1024) {
            fileSizeString = df.format((double) fileS) + "";
        } else if (fileS < 1048576) {
            fileSizeString = df.format((double) fileS / 1024) + "";
        } else if (fileS < 1073741824) {
            fileSizeString = df.format((double) fileS / 1048576) + "";
        } else {
            fileSizeString = df.format((double) fileS / 1073741824) + "";
        }
        return fileSizeString;
    }
}
