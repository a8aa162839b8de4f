/*
 * Shows the signed-in user's membership level as a row of level badges joined by progress bars, a
 * line about the growth value still needed, and an embedded web page. initView binds five badges
 * and five bars into two parallel lists, hides them all, and sets up the WebView. initData reads
 * the user from AppContext, finds the current level's index and how far it has progressed, then
 * calls updateLevelProgress, which asks getLevelColor for the colour and icon. It then loads
 * either the member-centre URL with session and location parameters added, or a placeholder page.
 * The lifecycle overrides pause, resume and destroy the WebView alongside the activity.
 */
package com.jalladex.custom.ui.activity.mine;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalladex.custom.R;
import com.jalladex.custom.application.AppContext;
import com.jalladex.custom.application.StatusBarHelper;
import com.jalladex.custom.entity.AppConfig;
import com.jalladex.custom.net.entity.UserData;
import com.jalladex.custom.ui.BaseActivity;
import com.jalladex.custom.ui.widget.VipProgressView;

import util.StringUtils;

import base.NumberUtil;
import base.Logger;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

public class VipActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout backLayout;
    private TextView titleText;
    private RelativeLayout titleLayout;
    /**
     * Pixel height of the status bar, filled only by adjustTitleForStatusBar; it stays 0 when the
     * platform dimension is not found, so the title margin is left unchanged.
     */
    int statusBarHeight;
    private WebView webView;
    private ImageView levelIcon;
    private TextView infoText,upgradeText,equityText,upgradeColorText,equityColorText,levelText;
    private TextView vip1Text,vip2Text,vip3Text,vip4Text,vip5Text;
    private VipProgressView progressBar1,progressBar2,progressBar3,progressBar4,progressBar5;
    /**
     * Parallel to progressViews by index: badge i is followed by bar i, which leads to badge i+1.
     */
    private List<TextView> levelTexts;
    private List<VipProgressView> progressViews;
    /**
     * Palette indexed by getLevelColor; with fewer than five levels, only the later entries are
     * used.
     */
    private String[] levelColors = new String[] {"#308d95","#a77354","#6d7a8a","#cb9d43","#403987"};
    private String[] levelNames = new String[] {"V1普通会员","V2铜牌会员","V3银牌会员","V4金牌会员","V5紫金会员"};

    @Override
    protected boolean isStatusBarTintEnabled() {
        // Reports false to BaseActivity; initListener sets up its own translucent status bar with
        // a StatusBarHelper at zero tint alpha instead.
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.mine_vip;
    }

    @Override
    protected void initView() {
        levelTexts = new ArrayList<>();
        progressViews = new ArrayList<>();
        webView = findViewById(R.id.wb_upgrade);
        backLayout = findViewById(R.id.ll_back);
        titleText = findViewById(R.id.tv_cinema_title);
        titleLayout = findViewById(R.id.rl_title);

        levelIcon = findViewById(R.id.iv_icon);
        infoText = findViewById(R.id.tv_info);
        upgradeText = findViewById(R.id.tv_upgrade);
        equityText = findViewById(R.id.tv_quanyi);
        upgradeColorText = findViewById(R.id.tv_upgrade_color);
        equityColorText = findViewById(R.id.tv_quanyi_color);
        levelText = findViewById(R.id.tv_level);
        vip1Text = findViewById(R.id.tv_vip1);
        vip2Text = findViewById(R.id.tv_vip2);
        vip3Text = findViewById(R.id.tv_vip3);
        vip4Text = findViewById(R.id.tv_vip4);
        vip5Text = findViewById(R.id.tv_vip5);
        progressBar1 = findViewById(R.id.pb_1);
        progressBar2 = findViewById(R.id.pb_2);
        progressBar3 = findViewById(R.id.pb_3);
        progressBar4 = findViewById(R.id.pb_4);
        progressBar5 = findViewById(R.id.pb_5);

        levelTexts.add(vip1Text);
        levelTexts.add(vip2Text);
        levelTexts.add(vip3Text);
        levelTexts.add(vip4Text);
        levelTexts.add(vip5Text);

        progressViews.add(progressBar1);
        progressViews.add(progressBar2);
        progressViews.add(progressBar3);
        progressViews.add(progressBar4);
        progressViews.add(progressBar5);

        // Everything starts hidden; updateLevelProgress shows only the first showSize badges and
        // showSize-1 bars, so a level count outside 2..5 leaves the row empty.
        for (int i=0;i<5;i++) {
            levelTexts.get(i).setVisibility(View.GONE);
            progressViews.get(i).setVisibility(View.GONE);
        }

        upgradeText.setOnClickListener(this);
        equityText.setOnClickListener(this);
        backLayout.setOnClickListener(this);
        upgradeText.setTextColor(Color.parseColor("#bb8b58"));
        equityText.setTextColor(0xff000000);
        initWebView();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        webView.setWebViewClient(new VipWebViewClient());
        webView.setWebChromeClient(new VipChromeClient());
        WebSettings mWebSettings = webView.getSettings();
        mWebSettings.setSaveFormData(false);
        // Js enabled
        mWebSettings.setJavaScriptEnabled(true);
        mWebSettings.setSupportZoom(true);
        // Set built-in zoom
        mWebSettings.setBuiltInZoomControls(false);
        // No cache mode plus clearCache means every load of the member page is fetched fresh
        // rather than served from the WebView's cache.
        mWebSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebSettings.setDomStorageEnabled(true);
        mWebSettings.setPluginState(WebSettings.PluginState.ON);
        mWebSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        mWebSettings.setAllowFileAccess(true);
        mWebSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webView.clearCache(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // pauseTimers and resumeTimers act on every WebView in the process, not just this one, so
        // they are paired across onPause and onResume.
        webView.resumeTimers();
        // WebView.onResume is looked up by name and run through reflection; reflection failures
        // are logged and swallowed.
        invokeWebViewLifecycle("onResume");
    }

    @Override
    public void onPause() {
        super.onPause();
        webView.pauseTimers();
        if (isFinishing()) {

        }
        invokeWebViewLifecycle("onPause");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // super.onDestroy runs first; the WebView is then detached from its parent and emptied
        // before destroy, so no view still holds it once it is released.
        ViewGroup parent = (ViewGroup) webView.getParent();
        if (parent!=null){
            parent.removeView(webView);
        }
        webView.removeAllViews();
        webView.destroy();
        Logger.e("onDestroy", "--------------------");
    }

    private class VipWebViewClient extends WebViewClient {
        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
            Logger.e(className, "onLoadResource url:" + url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            Logger.e(className, "onPageStarted url:" + url);
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);
            Logger.e(className, "onReceivedHttpError errorResponse:" + errorResponse);
            // Handle HTTP error that occurred when loading the resource.
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Handle errors during loading
            Logger.e(className, " onReceivedError description:" + description);
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Control of the URL redirect
            if (url.startsWith("http:") || url.startsWith("https:")) {
                Logger.e(className, "  shouldOverrideUrlLoading   url:" + url);
                view.loadUrl(url);
                return true;
            }
            Logger.e("shouldOverrideUrlLoading", "url:false");
            return false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Loading is complete
            dismissLoading();
            Logger.e(className, " onPageFinished url:" + url);
        }
    }

    private class VipChromeClient extends WebChromeClient {

        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            Logger.e("onJsAlert", "message:" + message);
            // Confirms the alert at once without showing a dialog; returning true tells the
            // WebView the alert was handled, so the page's script continues.
            result.confirm();
            return true;
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
            Logger.e("onJsConfirm", "message:" + message);
            return super.onJsConfirm(view, url, message, result);
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
            Logger.e("onJsPrompt", "message:" + message);
            return super.onJsPrompt(view, url, message, defaultValue, result);
        }

        @Override
        public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalQuota, WebStorage.QuotaUpdater quotaUpdater) {
            // Each time a page exceeds its database quota, the new quota is set to twice the size
            // the page estimated.
            quotaUpdater.updateQuota(estimatedSize * 2);
        }
    }

    // Calls a WebView lifecycle method by name through reflection
    private void invokeWebViewLifecycle(String invokeMethod) {
        if (null != webView) {
            try {
                // Only the three checked reflection exceptions are caught; the method must be a
                // public, no-argument WebView method such as onPause or onResume.
                WebView.class.getMethod(invokeMethod).invoke(webView);
            } catch (NoSuchMethodException e) {
                Logger.e("No such method: " + invokeMethod, e.toString());
            } catch (IllegalAccessException e) {
                Logger.e("Illegal Access: " + invokeMethod, e.toString());
            } catch (InvocationTargetException e) {
                Logger.e("Invocation Target Exception: " + invokeMethod, e.toString());
            }
        }
    }

    @Override
    protected void initData() {
        // Width of the current level's growth range, end minus start; it stays 0 when no level in
        // the list matches the user's level name.
        float levelGtowthValue = 0;
        // level is the zero-based index of the matching entry (0 if none matches); showSize is how
        // many levels the server sent and decides how many badges appear.
        int level = 0,showSize = 0;
        // full progress when there is no next level
        float percent = 1;
        float rawPercent = 0;
        UserData user = AppContext.getInstance().appInfo.userData;
        if (user != null) {
                if (user.member_levels != null && user.member_levels.size() > 0) {
                    showSize = user.member_levels.size();
                    for (int i = 0; i < showSize; i++) {
                        if (user.member_level_name.equals(user.member_levels.get(i).memberLevelName)) {
                            level = i;
                            levelGtowthValue = NumberUtil.subtract(user.member_levels.get(i).growthValueEnd, user.member_levels.get(i).growthValueStart);
                            break;
                        }
                    }
                }
                levelText.setText(user.member_level_name);
                if (NumberUtil.isEmpty(user.next_member_level_name)) {
                    infoText.setText("");
                } else {
                    try {
                        // The fraction of the current range already earned is (range minus value
                        // still needed) / range. For example, start 100 and end 500 give a range
                        // of 400; with next_growth_value "100" the result is (400-100)/400 = 0.75.
                        // The float is passed as a string such as "400.0".
                        rawPercent = NumberUtil.subtract(levelGtowthValue + "", user.next_growth_value) / levelGtowthValue;
                        Logger.e(className, " levelGtowthValue = " + levelGtowthValue + " next_growth_value = " + user.next_growth_value + " percent =" + rawPercent);
                        // Only the upper bound is clamped to 1.
                        percent = rawPercent > 1 ? 1 : rawPercent;
                    }catch (Exception e){
                        // If subtract throws before rawPercent is assigned, rawPercent is still 0,
                        // so the bar shows empty.
                        percent = rawPercent;
                        e.printStackTrace();
                    }
                    String text = "还差" + user.next_growth_value + "成长值才能升级到" + user.next_member_level_name;
                    infoText.setText(text);
                }
                // updateLevelProgress counts levels from one, so the zero-based index is shifted
                // here.
                updateLevelProgress(showSize, level+1, percent);
                if (NumberUtil.isNotEmpty(user.member_center_h5_url)) {
                    loadPromotionUrl(user.member_center_h5_url);
                }else {
                    // Inline placeholder page shown when the user has no member-centre URL.
                    webView.loadData("<html><div style=\"text-align:center;width:100%;height:100%\">  暂无说明</div></html>",
                            "text/html; charset=UTF-8", null);
                }
        }else {
            infoText.setText("");
            // With no user, two badges are shown with the first as current and an empty bar.
            updateLevelProgress(2, 1, 0);
        }
    }

    private void loadPromotionUrl(String url) {
        // The indicator shown here is dismissed in VipWebViewClient.onPageFinished.
        showDefaultWaiting();
        String cityId = "";
        String cityName = "";
        String cinemaId = "";
        String cinemaName = "";
        AppConfig appInfo = AppContext.getInstance().appInfo;
        // City and cinema values are sent only when their ids are non-empty; otherwise the
        // parameters are present but empty.
        if (appInfo != null && appInfo.city != null && StringUtils.isNotEmpty(appInfo.city.id)) {
            cityName = appInfo.city.name;
            cityId = appInfo.city.id;
        }
        Logger.e("PromotionDetailActivity", "WebView->url:" + cityName);
        if (appInfo != null && appInfo.cinema != null && StringUtils.isNotEmpty(appInfo.cinema.id)) {
            cinemaId = appInfo.cinema.id;
            cinemaName = appInfo.cinema.name;
        }

        String temp = "sessionId=" + appInfo.getSessionId() + "&clientId=" + appInfo.deviceUuid
                + "&source=" + appInfo.source + "&cityId=" + cityId + "&cityName=" + cityName
                + "&group=" + appInfo.group + "&cinemaId=" + cinemaId + "&cinemaName=" + cinemaName + "&ver="
                + AppContext.getInstance().appInfo.versionName;
        // Picks the separator so the parameters join an existing query string or start a new one.
        if (url.contains("?")) {
            url = url + "&" + temp;
        } else {
            url = url + "?" + temp;
        }
        webView.clearCache(true);
        String split = "&";
        // Always joined with & because the block above has already made sure a query string
        // exists. For example, a URL with no query string ends up as
        // "...?sessionId=...&ver=...&isShowTicketButton=true".
        url += split + "isShowTicketButton=true";
        webView.loadUrl(url);
        Logger.e("PromotionDetailActivity", "WebView->url:" + url);
    }

    /**
     * Colours badges and bars up to the current one-based level. For example, showSize 3, level 2
     * and percent 0.75 colour badge 0 with a full bar, colour badge 1 with white text and a bar at
     * 0.75, and fade badge 2. Bar 2 stays hidden even though its progress is still set.
     */
    private void updateLevelProgress(int showSize, int level, float percent){
        Logger.e(className, " level = " + level + " showSize = "+showSize +  " percent ="+percent);
        // Counts outside 2..5 return without showing anything, because there are only five badges
        // and at least two are needed for a bar between them.
        if (showSize >= 2 && showSize <= 5) {
            String color = getLevelColor(showSize, level);
            for (int i=0;i<showSize;i++){
                // Each badge background must be a GradientDrawable from the layout, or this cast
                // fails.
                GradientDrawable tempDrawable=(GradientDrawable) levelTexts.get(i).getBackground();
                levelTexts.get(i).setVisibility(View.VISIBLE);
                // The last visible badge has no following bar, so only showSize-1 bars are made
                // visible.
                if (i < showSize - 1) {
                    progressViews.get(i).setVisibility(View.VISIBLE);
                }
                if (i <= level-1) {
                    tempDrawable.setColor(Color.parseColor(color));
                    if (i == level-1){
                        progressViews.get(i).setProgress(true, percent,Color.parseColor(color));
                        levelTexts.get(i).setTextColor(Color.argb(255, 255, 255, 255));
                    }else {
                        progressViews.get(i).setProgress(true, 1,Color.parseColor(color));
                        // Integer arithmetic gives an alpha of 255*70/100 = 178, a 70% opaque
                        // black for levels already passed.
                        levelTexts.get(i).setTextColor(Color.argb((int) 255 * 70 / 100, 0, 0, 0));
                    }
                }else {
                    // Levels not reached get a 10% white fill (alpha 25) and an empty bar.
                    tempDrawable.setColor(Color.argb((int)255*10/100, 255, 255, 255));
                    progressViews.get(i).setProgress(true, 0,Color.argb((int)255*10/100, 255, 255, 255));
                    levelTexts.get(i).setTextColor(Color.argb((int)255*70/100, 0, 0, 0));
                }
                levelTexts.get(i).setBackgroundDrawable(tempDrawable);
            }
        }
    }

    /**
     * Maps the number of levels and the one-based current level to a palette colour, and sets the
     * matching icon as a side effect. Fewer levels are aligned to the upper tiers: two levels use
     * palette entries 2 and 3, three use 1 to 3, four use 1 to 4, and five use 0 to 4.
     */
    private String getLevelColor(int showSize, int level){
        if (showSize == 2){
            if (level == 1){
                levelIcon.setImageResource(R.drawable.v3_icon);
                return levelColors[2];
            }else if (level == 2){
                levelIcon.setImageResource(R.drawable.v4_icon);
                return levelColors[3];
            }
        }else if (showSize == 3){
            if (level == 1){
                levelIcon.setImageResource(R.drawable.v2_icon);
                return levelColors[1];
            }else if (level == 2){
                levelIcon.setImageResource(R.drawable.v3_icon);
                return levelColors[2];
            }else if (level == 3){
                levelIcon.setImageResource(R.drawable.v4_icon);
                return levelColors[3];
            }
        }else if (showSize == 4){
            if (level == 1){
                levelIcon.setImageResource(R.drawable.v2_icon);
                return levelColors[1];
            }else if (level == 2){
                levelIcon.setImageResource(R.drawable.v3_icon);
                return levelColors[2];
            }else if (level == 3){
                levelIcon.setImageResource(R.drawable.v4_icon);
                return levelColors[3];
            }else if (level == 4){
                levelIcon.setImageResource(R.drawable.v5_icon);
                return levelColors[4];
            }
        }else if (showSize == 5){
            if (level == 1){
                levelIcon.setImageResource(R.drawable.v1_icon);
                return levelColors[0];
            }else if (level == 2){
                levelIcon.setImageResource(R.drawable.v2_icon);
                return levelColors[1];
            }else if (level == 3){
                levelIcon.setImageResource(R.drawable.v3_icon);
                return levelColors[2];
            }else if (level == 4){
                levelIcon.setImageResource(R.drawable.v4_icon);
                return levelColors[3];
            }else if (level == 5){
                levelIcon.setImageResource(R.drawable.v5_icon);
                return levelColors[4];
            }
        }

        // Any combination not listed, such as a level above showSize, falls back to the first
        // palette colour and leaves the icon unchanged.
        return levelColors[0];
    }

    @Override
    protected void initListener() {
        // The base navigation bar is hidden; this screen draws its own title bar in rl_title.
        navBar.hide();
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            LinearLayout llBody = findViewById(R.id.ll_body);
            // From KitKat on, content is drawn under the translucent status bar, so the title is
            // pushed down by the status bar's height rather than the body being padded.
            llBody.setFitsSystemWindows(false);
            llBody.setClipToPadding(false);
            adjustTitleForStatusBar();
            setTranslucentStatus(true);
            StatusBarHelper helper = new StatusBarHelper(this);
            helper.setTintEnabled(true);
            // Zero tint alpha keeps the status bar fully transparent over the page.
            helper.setTintAlpha(0f);
        }
    }

    private void adjustTitleForStatusBar() {
        // The status bar height is read from the platform's own dimension resource; an id of 0
        // means it was not found.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = getResources().getDimensionPixelSize(resourceId);
        }
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) titleLayout.getLayoutParams();
        // Adds to the existing top margin and sets the left, right and bottom margins to 0. For
        // example, a top margin of 0 and a 72px status bar give 72; calling this twice would add
        // the height twice.
        params.setMargins(0, params.topMargin + statusBarHeight, 0, 0);
        titleLayout.setLayoutParams(params);
    }


    @Override
    public void onClick(View v) {
        int i = v.getId();
        // Only the back button is handled here; the other registered views fall through with no
        // action.
        if (i == R.id.ll_back) {
            finish();
        }
    }
}
