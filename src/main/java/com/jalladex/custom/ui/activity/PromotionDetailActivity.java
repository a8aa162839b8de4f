/*
 * Shows one promotion page in a WebView and acts on messages the page sends back. initData reads
 * the PromotionData extra, sets up the WebView, then loadPromotionPage appends session, device,
 * city, cinema and source parameters to the promotion URL and loads it; initData needs the WebView
 * found in initView, and initListener reads the promotionData that initData stored. initListener
 * picks the nav-bar title and share button from the promotion type. Page script calls the "promo"
 * bridge, whose messages can open login, member-card binding or a movie detail screen, or store a
 * chosen cinema and return home. A "USER_LOG_IN" broadcast reloads the page so the new session
 * reaches it.
 */
package com.jalladex.custom.ui.activity;

import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.jalladex.custom.net.entity.CinemaData;
import com.jalladex.custom.net.entity.PromotionData;
import com.jalladex.custom.ui.BaseActivity;
import com.jalladex.custom.ui.DialogFactory;
import com.jalladex.custom.ui.widget.ConfirmDialog;
import com.jalladex.custom.ui.widget.ShareDialog;

import app.util.ActivityNavigator;
import util.StringUtils;

import base.Logger;

import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class PromotionDetailActivity extends BaseActivity {
    /**
     * Promotion received under "PROMOTION_DETAIL"; loadPromotionPage reads promotion_url from it
     * without a null check, so the extra is a precondition for this screen.
     */
    private PromotionData promotionData;
    private WebView promotionWebView;

    /**
     * Overwritten by parseJumpParams only when a bridge message carries all four city and cinema
     * keys; the cinema pair becomes the stored cinema when no movie id comes with it.
     */
    private String cityId = "";
    private String cityName = "";
    private String cinemaId = "";
    private String cinemaName = "";
    /**
     * Set to "" by optString when the message lacks movie_id, which sends the jump to the cinema
     * branch instead of the movie detail screen.
     */
    public String movieId = "";
    public String movieName = "";


    @Override
    protected int getLayoutId() {
        return R.layout.activity_promotion_detail;
    }

    @Override
    protected void initView() {
        promotionWebView = (WebView) findViewById(R.id.wapview_promotion_detail);
    }

    @Override
    protected void initData() {
        promotionData = (PromotionData) getIntent().getSerializableExtra("PROMOTION_DETAIL");
        promotionWebView.setWebViewClient(new PromotionWebViewClient());
        promotionWebView.setWebChromeClient(new PromotionChromeClient());
        WebSettings webSettings = promotionWebView.getSettings();
        // JavaScript must stay enabled for the "promo" bridge; LOAD_NO_CACHE together with
        // clearCache in loadPromotionPage makes every load, including the post-login reload, fetch
        // from the network.
        webSettings.setSaveFormData(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        // Runs after both clients are attached, so onPageFinished is in place to dismiss the
        // waiting indicator this call shows.
        loadPromotionPage();
    }

    @Override
    protected void initListener() {
        navBar.setHomeAsUp(this);
        // Sharing needs both the global flag and share data on the promotion; the type checks
        // below run afterwards and hide the button again for types 3 to 6.
        if (AppContext.getInstance().isShareEnabled) {
            if ((promotionData != null && promotionData.share != null)) {
                navBar.showShareButton();
            } else {
                navBar.hideShareButton();
            }
        } else {
            navBar.hideShareButton();
        }

        navBar.setShareListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new ShareDialog(PromotionDetailActivity.this, 3, promotionData).show();
            }
        });

        // Only type 2 uses the promotion name as the title; every other case, including a null
        // promotion, gets an empty title. Example: a type 4 promotion with share data and sharing
        // enabled gets its share button shown above and then hidden at this step.
        if (promotionData != null && promotionData.type == 2) {
            if (StringUtils.isNotEmpty(promotionData.promotion_name)) {
                navBar.setTitle(promotionData.promotion_name);
            } else {
                navBar.setTitle("");
            }
        } else if (promotionData != null && promotionData.type == 1) {
            navBar.setTitle("");
        } else if (promotionData != null && promotionData.type == 3) {
            navBar.setTitle("");
            navBar.hideShareButton();
        } else if (promotionData != null && promotionData.type == 4) {
            navBar.setTitle("");
            navBar.hideShareButton();
        } else if (promotionData != null && promotionData.type == 5) {
            navBar.setTitle("");
            navBar.hideShareButton();
        } else if (promotionData != null && promotionData.type == 6) {
            navBar.setTitle("");
            navBar.hideShareButton();
        } else {
            navBar.setTitle("");
        }
    }

    private void loadPromotionPage() {
        // Stays visible until PromotionWebViewClient.onPageFinished calls dismissLoading.
        showDefaultWaiting();
        String promotionUrl = promotionData.promotion_url;
        AppConfig appInfo = AppContext.getInstance().appInfo;

        String srcId = "";
        String srcName = "";
        String cinId = "";
        String cinName = "";
        // City and cinema values are used only when their id is non-empty; otherwise empty strings
        // go out, giving for example "cityId=&cityName=".
        if (appInfo != null && appInfo.city != null && StringUtils.isNotEmpty(appInfo.city.id)) {
            srcId = appInfo.city.id;
            srcName = appInfo.city.name;
        }
        Logger.e("PromotionDetailActivity", "WebView->url:" + srcName);
        if (appInfo != null && appInfo.cinema != null && StringUtils.isNotEmpty(appInfo.cinema.id)) {
            cinId = appInfo.cinema.id;
            cinName = appInfo.cinema.name;
        }

        // Values are joined as they are, with no encoding step here, and extraParams is appended
        // right after cinemaName, so any separator it needs has to be part of its own value.
        String query = "sessionId=" + appInfo.getSessionId()
                + "&clientId=" + appInfo.deviceUuid
                + "&source=" + appInfo.source
                + "&cityId=" + srcId
                + "&cityName=" + srcName
                + "&group=" + appInfo.group
                + "&cinemaId=" + cinId
                + "&cinemaName=" + cinName
                + ""
                + AppContext.getInstance().appInfo.extraParams;

        String rl = null;
        if (promotionUrl.contains("?")) {
            rl = promotionUrl + "&" + query;
        } else {
            rl = promotionUrl + "?" + query;
        }

        promotionWebView.clearCache(true);
        // Joined with "&" because rl already holds a query string after either branch above.
        String realUrl = rl + "&isShowTicketButton=true";
        promotionWebView.loadUrl(realUrl);
        // The full URL carries the session id, so only the base address is logged
        Logger.e("PromotionDetailActivity", "WebView->url:" + promotionUrl);

        // Exposes JSNotify to page script as window.promo; each reload registers it again under
        // the same name.
        promotionWebView.addJavascriptInterface(new JSNotify(), "promo");
        promotionWebView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void addActions(IntentFilter filter) {
        super.addActions(filter);
        // Lets onBroadcast rebuild the URL once the user logs in, so the page receives the new
        // sessionId.
        filter.addAction("USER_LOG_IN");
    }

    @Override
    public void onBroadcast(String action, int result, Bundle extra) {
        Logger.e(className, " action = " + action);
        if (action.equals("USER_LOG_IN")) {
            loadPromotionPage();
        }
    }

    // Bridge exposed to the page script as "promo"
    public class JSNotify {
        /**
         * Bridge calls arrive on a WebView background thread, so the body is posted through
         * handler before it touches dialogs or starts activities.
         */
        @JavascriptInterface
        public void action(final String str) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Logger.e("JSNotify", "str:" + str);
                    // 只响应活动页所在站点的页面
                    if (!TextUtils.equals(Uri.parse(promotionData.promotion_url).getHost(),
                            Uri.parse(String.valueOf(promotionWebView.getUrl())).getHost())) {
                        // String.valueOf keeps a null current URL from being passed to Uri.parse;
                        // a host mismatch drops the message with no feedback to the page.
                        return;
                    }
                    // The plain string "login" is honoured only for type 6, which the list screen
                    // assigns to activity_type "2" entries opened with a session. Confirm opens
                    // login, cancel closes this screen, and the dialog message is left empty.
                    if ((promotionData != null) && (promotionData.type == 6)
                            && StringUtils.isNotEmpty(str) && str.equals("login")) {
                        final ConfirmDialog dialog = new ConfirmDialog(PromotionDetailActivity.this);
                        dialog.show();
                        dialog.setMessage("").confirmButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                ActivityNavigator.openLoginWithType(PromotionDetailActivity.this, false, "");
                            }
                        });
                        dialog.cancelButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                finish();
                            }
                        });
                    } else {
                        // Any other message is treated as JSON. For type "electric", a user with a
                        // token goes to login through showSessionDialog and handling stops;
                        // without a token the card-binding screen opens and this activity
                        // finishes, yet execution still falls through to the jump parsing below.
                        try {
                            JSONObject obj = new JSONObject(str);
                            if (obj.has("type")) {
                                String type = obj.optString("type");
                                if (StringUtils.isNotEmpty(type) && type.equals("electric")) {
                                    if (AppContext.getInstance().hasToken()) {
                                        showSessionDialog(false,"15");
                                        return;
                                    } else {
                                        ActivityNavigator.openBindMemberCardFor(PromotionDetailActivity.this, "");
                                        finish();
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            // A non-JSON message ends up here and also makes parseJumpParams
                            // return false, so it triggers nothing.
                            e.printStackTrace();
                        }

                        // Example:
                        // {"city_id":"1","city_name":"A","cinema_id":"9","cinema_name":"B"} with
                        // no movie_id leaves movieId empty and takes the cinema branch.
                        if (parseJumpParams(str)) {
                            if (StringUtils.isNotEmpty(movieId)) {
                                ActivityNavigator.openMovieDetailWithBuy(PromotionDetailActivity.this,
                                        movieId, movieName, false, true);
                            } else {
                                // The cached cinema object gets the new id and name and is written
                                // back to both appInfo and the cache; the CHANGE_CINEMA broadcast
                                // then lets screens such as the promotion list reload before home
                                // tab 0 opens.
                                CinemaData cinemaData = AppContext.getInstance().cache.getCinema();
                                cinemaData.id = cinemaId;
                                cinemaData.name = cinemaName;
                                AppContext.getInstance().appInfo.cinema = cinemaData;
                                AppContext.getInstance().cache.setCinema(cinemaData);
                                dispatchAction("CHANGE_CINEMA", 0, null);
                                Logger.e("parseJSONObject", "cinema.id:"+cinemaData.id+"  cinema.name:"+cinemaData.name);
                                ActivityNavigator.openHomePageAtIndex(PromotionDetailActivity.this, 0);
                            }
                            // The screen closes after either jump, so back does not return to the
                            // promotion page.
                            finish();
                        }
                    }
                }
            });
        }
    }

    private class PromotionWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean override = false;
            // http and https links load inside this same WebView and return true; any other scheme
            // returns false and is left to the WebView's default handling.
            if (url.startsWith("http:") || url.startsWith("https:")) {
                override = true;
                Logger.e("shouldOverrideUrlLoading", "url:" + url);
                view.loadUrl(url);
            } else {
                Logger.e("shouldOverrideUrlLoading", "url:" + override);
            }
            return override;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description,
                                    String failingUrl) {
            Logger.e("onReceivedError", "description:" + description);
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Fires for every finished page, including later in-page navigations, and closes the
            // indicator shown by loadPromotionPage.
            dismissLoading();
        }
    }

    private class PromotionChromeClient extends WebChromeClient {
        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            Logger.e("", "message:" + message);
            // Alerts are confirmed at once without any dialog, so page script continues; confirm
            // and prompt fall back to the default behaviour after logging.
            result.confirm();
            return true;
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
            Logger.e("onJsConfirm", "message:" + message);
            return super.onJsConfirm(view, url, message, result);
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue,
                                  JsPromptResult result) {
            Logger.e("onJsPrompt", "message:" + message);
            return super.onJsPrompt(view, url, message, defaultValue, result);
        }

        @Override
        public void onExceededDatabaseQuota(String url, String databaseIdentifier,
                                            long currentQuota, long estimatedSize, long totalUsedQuota,
                                            WebStorage.QuotaUpdater quotaUpdater) {
            // Grants twice the estimated size, for example 10 MB when the page asks for 5 MB.
            quotaUpdater.updateQuota(estimatedSize * 2);
        }
    }

    /**
     * Returns true only when all four city and cinema keys are present; otherwise the fields keep
     * their earlier values. Movie fields are optional and become "" when absent. Names are
     * URL-decoded, so "Grand%20Hall" or "Grand+Hall" both become "Grand Hall".
     */
    private boolean parseJumpParams(String msg) {
        boolean isJumped = false;
        try {
            JSONObject object = new JSONObject(msg);
            if (object.has("city_id") && object.has("city_name")
                    && object.has("cinema_id") && object.has("cinema_name")) {
                cityId = object.getString("city_id");
                cityName = object.getString("city_name");
                cinemaId = object.getString("cinema_id");
                cinemaName = object.getString("cinema_name");

                movieId = object.optString("movie_id");
                movieName = object.optString("movie_name");
                cityName = URLDecoder.decode(cityName);
                cinemaName = URLDecoder.decode(cinemaName);

                isJumped = true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return isJumped;
    }

	@Override
	public void showLoginExpired() {
        // The dialog cannot be cancelled; only the positive button acts, opening login, while the
        // negative and neutral callbacks do nothing.
        DialogFactory.showConfirmDialog(this, 0, getString(R.string.warm_tip), getString(R.string.login_expire_tip),
                getString(R.string.common_ok), 0, new DialogFactory.ConfirmCallback() {
                    @Override
                    public void onPositive(int arg) {
                        ActivityNavigator.openLoginWithType(PromotionDetailActivity.this, false, "");
                    }

                    @Override
                    public void onNegative(int arg) {
                    }

                    @Override
                    public void onNeutral(int arg) {
                    }
                }).setCancelable(false);
	}

    @Override
    public void showSessionDialog(boolean cancelLogin, String from) {
        // Opens login directly with the given flags instead of showing a dialog; the "electric"
        // bridge branch relies on this.
        ActivityNavigator.openLoginWithType(this, cancelLogin,from);
    }
}
