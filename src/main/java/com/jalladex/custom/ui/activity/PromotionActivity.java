/*
 * Shows a promotion web page whose URL and title come from the PROMOTION_URL and PROMOTION_TITLE
 * intent extras. The WebView runs with JavaScript on and caching off. Its client keeps http and
 * https navigation inside the view and closes the loading indicator when a page finishes. A
 * JavaScript bridge registered as "promo" lets the page send JSON actions. Only type "electric" is
 * acted on, and only while the current page's host matches the promotion URL's host. That action
 * leads to the login screen, with type "15" when a token exists and otherwise with an empty type
 * followed by closing this screen.
 */
package com.jalladex.custom.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import com.jalladex.custom.R;
import com.jalladex.custom.application.AppContext;
import com.jalladex.custom.ui.BaseActivity;

import app.util.ActivityNavigator;
import app.util.CommonUtil;

import base.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 优惠活动
 */
public class PromotionActivity extends BaseActivity {
    public WebView webView;
    public ImageButton homeButton;
    private String promotionUrl;
    private String promotionTitle;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_promotion;
    }

    @Override
    protected void initView() {
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        // Both extras may be absent; with no URL nothing is loaded and the waiting indicator is
        // never shown.
        promotionUrl = intent.getStringExtra("PROMOTION_URL");
        promotionTitle = intent.getStringExtra("PROMOTION_TITLE");
        webView = (WebView) findViewById(R.id.webview);

        webView.setWebViewClient(new PromoWebViewClient());
        webView.setWebChromeClient(new PromoChromeClient());
        WebSettings webSettings = webView.getSettings();
        webSettings.setSaveFormData(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Pages reach this object from JavaScript through the name "promo" and its action method.
        webView.addJavascriptInterface(new PromoJsBridge(), "promo");
        Logger.e(className, "WebView->url:" + promotionUrl);
        if (CommonUtil.isNotEmpty(promotionUrl)) {
            showDefaultWaiting();
            webView.loadUrl(promotionUrl);
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void initListener() {
        // The title is the one initData read from the intent, so this depends on initData having
        // run first.
        navBar.setHomeAsUp(this);
        navBar.setTitle(promotionTitle);
    }


    public class PromoJsBridge {
        @JavascriptInterface
        public void action(final String str) {
            // JavaScript interface methods run on a WebView background thread, so the work is
            // posted to the handler before it touches views or starts activities.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Logger.e("JSNotify", "str:" + str);
                    // 只响应活动页所在站点的页面
                    if (!TextUtils.equals(Uri.parse(promotionUrl).getHost(),
                            Uri.parse(String.valueOf(webView.getUrl())).getHost())) {
                        return;
                    }
                    try {
                        JSONObject object = new JSONObject(str);
                        if (object.has("type")) {
                            String type = object.optString("type");
                            if (CommonUtil.isNotEmpty(type) && type.equals("electric")) {
                                if (AppContext.getInstance().hasToken()) {
                                    // With a token, this calls the override below, which opens
                                    // login with type "15" and keeps this page open. Without one,
                                    // login opens with an empty type and this activity finishes.
                                    showSessionDialog(false, "15");
                                } else {
                                    ActivityNavigator.openLoginWithType(PromotionActivity.this, false, "");
                                    finish();
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    private class PromoWebViewClient extends WebViewClient {
        @Override
        public void onReceivedError(WebView view, int errorCode,
                String description, String failingUrl) {
            Logger.e("onReceivedError", "description:" + description);
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean value = false;
            // Web schemes are loaded in this same WebView and reported as handled. Any other
            // scheme returns false, leaving the WebView's default handling in place.
            if (url.startsWith("http:") || url.startsWith("https:")) {
                Logger.e("shouldOverrideUrlLoading", "url:" + url);
                view.loadUrl(url);
                value = true;
            } else {
                Logger.e("shouldOverrideUrlLoading", "url:" + value);
            }
            return value;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Closes the indicator that showDefaultWaiting opened before loading.
            dismissLoading();
        }

    }

    private class PromoChromeClient extends WebChromeClient {
        @Override
        public boolean onJsAlert(WebView view, String url, String message,
                JsResult result) {
            Logger.e("", "message:" + message);
            // Confirming at once lets the page continue without a dialog being shown; returning
            // true suppresses the default alert.
            result.confirm();
            return true;
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message,
                JsResult result) {
            Logger.e("onJsConfirm", "message:" + message);
            return super.onJsConfirm(view, url, message, result);
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message,
                String defaultValue, JsPromptResult result) {
            Logger.e("onJsPrompt", "message:" + message);
            return super.onJsPrompt(view, url, message, defaultValue, result);
        }

        @Override
        public void onExceededDatabaseQuota(String url, String databaseIdentifier,
                long currentQuota, long estimatedSize, long totalUsedQuota,
                WebStorage.QuotaUpdater quotaUpdater) {
            // Grants twice the estimated size, so an estimate of 5 MB raises the quota to 10 MB.
            quotaUpdater.updateQuota(estimatedSize * 2);
        }
    }

    /**
     * Replaces the base session dialog with a direct jump to the login screen, passing lazyLoad
     * and type through.
     */
    @Override
    public void showSessionDialog(boolean lazyLoad, String type) {
        ActivityNavigator.openLoginWithType(this, lazyLoad, type);
    }
}
