/*
 * Shows a promotion web page from the `PromotionData` passed as "PROMOTION_DETAIL". The page URL
 * gets query parameters added for session, device, source, city, group and cinema, taken from
 * `AppContext`'s app info. The WebView runs JavaScript without cache, keeps http and https
 * navigation inside itself, and closes the waiting indicator when a page finishes. A "USER_LOG_IN"
 * broadcast reloads the page so the new session id is sent.
 */
package com.jalladex.custom.ui.activity.card;

import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jalladex.custom.R;
import com.jalladex.custom.application.AppContext;
import com.jalladex.custom.entity.AppConfig;
import com.jalladex.custom.net.entity.PromotionData;
import com.jalladex.custom.ui.BaseActivity;

import util.StringUtils;

import base.Logger;

public class OnLineCardXieYiActivity extends BaseActivity {
    private WebView webView;
    /**
     * Read once in `initData`. `loadPromotionPage` reads `promotion_url` from it, so a promotion
     * must have been passed in.
     */
    private PromotionData promotion;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_promotion_detail;
    }

    @Override
    protected void initView() {
        webView = (WebView) findViewById(R.id.wapview_promotion_detail);
    }

    @Override
    protected void initData() {
        promotion = (PromotionData) getIntent().getSerializableExtra("PROMOTION_DETAIL");
        webView.setWebViewClient(new PromoWebViewClient());
        webView.setWebChromeClient(new PromoChromeClient());
        WebSettings settings = webView.getSettings();
        settings.setSaveFormData(false);
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(false);
        // Together with `clearCache(true)` in `loadPromotionPage`, this makes each load fetch the
        // page again instead of reusing stored content.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        loadPromotionPage();
    }

    /**
     * The title comes from the promotion only for type 2 with a non-empty name; every other type,
     * and a null promotion, gets an empty title. The share button is hidden first, so it stays
     * hidden for every type.
     */
    @Override
    protected void initListener() {
        navBar.setHomeAsUp(this);

        navBar.hideShareButton();
        if (promotion != null && promotion.type == 2) {
            if (StringUtils.isNotEmpty(promotion.promotion_name))
                navBar.setTitle(promotion.promotion_name);
            else
                navBar.setTitle("");
        } else if (promotion != null && promotion.type == 1) {
            navBar.setTitle("");
        } else if (promotion != null && promotion.type == 3) {
            navBar.setTitle("");
            navBar.hideShareButton();
        } else if (promotion != null && promotion.type == 4) {
            navBar.setTitle("");
            navBar.hideShareButton();
        } else if (promotion != null && promotion.type == 5) {
            navBar.setTitle("");
            navBar.hideShareButton();
        } else if (promotion != null && promotion.type == 6) {
            navBar.setTitle("");
            navBar.hideShareButton();
        } else if (promotion != null && promotion.type == 7) {
            navBar.setTitle("");
            navBar.hideShareButton();
        } else {
            navBar.setTitle("");
        }

    }

    private class PromoChromeClient extends WebChromeClient {

        @Override
        public boolean onJsAlert(WebView webView, String view, String url, JsResult result) {
            Logger.e("", "" + "message:" + url);
            result.confirm();
            return true;
        }

        @Override
        public boolean onJsConfirm(WebView webView, String view, String url, JsResult result) {
            Logger.e("onJsConfirm", "message:" + url);
            return super.onJsConfirm(webView, view, url, result);
        }

        @Override
        public boolean onJsPrompt(WebView webView, String view, String url, String message, JsPromptResult result) {
            Logger.e("onJsPrompt", "message:" + url);
            return super.onJsPrompt(webView, view, url, message, result);
        }

        @Override
        public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota,
                                            long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
            // Grants twice the size the page asked for; for example, an estimated 5 MB request
            // receives a 10 MB quota.
            quotaUpdater.updateQuota(estimatedSize * 2);
        }
    }

    private class PromoWebViewClient extends WebViewClient {

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            Logger.e("onReceivedError", "description:" + description);
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean b = false;
            if (url.startsWith("http:") || url.startsWith("https:")) {
                Logger.e("shouldOverrideUrlLoading", "url:" + url);
                view.loadUrl(url);
                b = true;
            } else {
                b = false;
                Logger.e("shouldOverrideUrlLoading", "url:" + b);
            }
            return b;
        }

        @Override
        public void onPageFinished(WebView webView, String url) {
            // Closes the waiting indicator that `loadPromotionPage` shows before loading.
            dismissLoading();
        }

    }

    /**
     * 拼接用户及城市影院参数后加载活动页面
     */
    private void loadPromotionPage() {
        // City and cinema values are used only when their ids are non-empty; otherwise empty
        // strings go into the query. `extraParams` is appended with no separator of its own.
        showDefaultWaiting();
        String promoUrl = promotion.promotion_url;
        AppConfig config = AppContext.getInstance().appInfo;
        String city_id = "";
        String cinema_id = "";
        String city_name = "";
        String cinema_name = "";
        if (config != null) {
            if (config.city != null && StringUtils.isNotEmpty(config.city.id)) {
                city_id = config.city.id;
                city_name = config.city.name;
            }
        }
        Logger.e("PromotionDetailActivity", "WebView->url:" + city_name);
        if (config != null) {
            if (config.cinema != null && StringUtils.isNotEmpty(config.cinema.id)) {
                cinema_id = config.cinema.id;
                cinema_name = config.cinema.name;
            }
        }
        String para = "sessionId=" + config.getSessionId() + "&clientId=" + config.deviceUuid + "&source="
                + config.source + "&cityId=" + city_id + "&cityName=" + city_name + "&group=" + config.group
                + "&cinemaId=" + cinema_id + "&cinemaName=" + cinema_name + "" + AppContext.getInstance().appInfo.extraParams;
        if (promoUrl.contains("?")) {
            promoUrl += "&" + para;
        } else {
            promoUrl += "?" + para;
        }
        webView.clearCache(true);
        // Added after the ? or & choice, so it always follows the parameters with an &.
        promoUrl += "&isShowTicketButton=true";
        webView.loadUrl(promoUrl);
        Logger.e("PromotionDetailActivity", "WebView->url:" + promotion.promotion_url);
        // The bridge is exposed to page scripts under the name "promo". Its `action` method posts
        // a `Runnable` to the activity's handler.
        webView.addJavascriptInterface(new PromoJsBridge(), "promo");
        webView.setVisibility(View.VISIBLE);
    }

    public class PromoJsBridge {
        @JavascriptInterface
        public void action(String jsonParam) {
            handler.post(new Runnable() {

                @Override
                public void run() {
                }
            });
        }

    }

    @Override
    protected void addActions(IntentFilter intentFilter) {
        super.addActions(intentFilter);
        intentFilter.addAction("USER_LOG_IN");
    }

    @Override
    public void onBroadcast(String action, int resultCode, Bundle extras) {
        Logger.e(className, " action = " + action);
        if (action.equals("USER_LOG_IN")) {
            loadPromotionPage();
        }
    }

}
