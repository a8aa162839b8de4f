/*
 * Shows the shopping home list for the current cinema: a pull-to-refresh list fed by a promotion
 * request, plus an optional advert header fed by an advert request. Each load (first start, pull,
 * tapping the empty image, or resume after a reload flag) sends both requests for the cinema id,
 * and each callback updates its own part of the list independently. Broadcasts for cinema,
 * member-card, login and other changes set needReload, and the actual reload happens in the next
 * onResume. Item clicks lead to login, member-card binding or promotion details, and a double back
 * press exits the app.
 */
package com.jalladex.custom.ui.activity.shopping;

import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import net.ApiClient;
import net.HttpClient;
import net.HttpResponse;

import app.adapter.ShoppingMainAdapter;

import com.google.gson.reflect.TypeToken;
import com.jalladex.custom.R;
import com.jalladex.custom.application.AppContext;
import com.jalladex.custom.entity.ShopBean;
import com.jalladex.custom.net.entity.Advert;
import com.jalladex.custom.net.entity.CinemaData;
import com.jalladex.custom.net.entity.PromotionData;
import com.jalladex.custom.ui.BaseActivity;
import com.jalladex.custom.ui.widget.maipinrefreshlistview.PullToRefreshBase;
import com.jalladex.custom.ui.widget.maipinrefreshlistview.PullToRefreshListView;

import app.util.ActivityNavigator;
import app.util.ActivityStack;
import app.util.CommonUtil;
import util.JsonUtils;
import app.util.ToastUtils;

import base.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Description :商城首页
 */

public class ShoppingMainActivity extends BaseActivity implements
        AdapterView.OnItemClickListener {

    private static final int EXIT_PRESS_INTERVAL = 2000;
    int screenHeight;
    private final Handler handler = new Handler();
    private PullToRefreshListView promotionListView;
    private ShoppingMainAdapter promotionAdapter;
    private List<PromotionData> promotionList;
    private List<ShopBean> goodBeans;
    private List<ShopBean> foodBeans;
    /**
     * Null while no advert header is attached to the list; created on the first non-empty advert
     * response and set back to null when an empty list removes it.
     */
    private AdvertHeader advertHeader;
    /**
     * 标记数据是否需要刷新，当改变影院时需要重新加载这个页面
     */
    private boolean needReload = false;
    /**
     * Time of the last back press that showed the exit toast; it starts at 0, so the first press
     * always shows the toast.
     */
    private long lastBackPressTime;
    private CinemaData currentCinema;
    private TextView emptyHintView;
    private ImageView emptyImageView;

    @Override
    protected boolean isStatusBarTintEnabled() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_promotion_list;
    }

    @Override
    protected void initView() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenHeight = dm.heightPixels;
        emptyHintView = (TextView) findViewById(R.id.promotion_msg);
        emptyImageView = (ImageView) findViewById(R.id.huodong_errorimage);
        promotionListView = (PullToRefreshListView) findViewById(R.id.promotion_list_view);
        // Only a pull down from the top triggers a refresh; there is no load-more at the end.
        promotionListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        promotionListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                if (currentCinema != null && currentCinema.id != null) {
                    ApiClient.getPromoList(currentCinema.id,
                            promotionListener);
                    ApiClient.getAdvertList(currentCinema.id, 4, advertListener);
                } else {
                    // Without a cinema id no request is sent, so the refresh state is ended here
                    // instead of by a callback.
                    promotionListView.onRefreshComplete();
                }
            }
        });
        promotionListView.setOnItemClickListener(this);
        // Read once here; it is read again from the app info only in onResume after a reload flag.
        currentCinema = AppContext.getInstance().appInfo.cinema;
        // The empty-state image works as a retry button, reloading both lists behind a waiting
        // indicator.
        emptyImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (currentCinema != null && currentCinema.id != null) {
                    showDefaultWaiting();
                    ApiClient.getPromoList(currentCinema.id,
                            promotionListener);
                    ApiClient.getAdvertList(currentCinema.id, 4, advertListener);
                }
            }
        });
    }

    @Override
    protected void initData() {
        // With no cinema chosen, only the empty state is shown and nothing is requested.
        if (currentCinema == null) {
            emptyHintView.setVisibility(View.VISIBLE);
            emptyImageView.setVisibility(View.VISIBLE);
        } else {
            try {
                if (currentCinema.id != null) {
                    showDefaultWaiting();
                    ApiClient.getPromoList(currentCinema.id,
                            promotionListener);
                    ApiClient.getAdvertList(currentCinema.id, 4, advertListener);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void initListener() {
        navBar.setTitle(R.string.huodong);
        // From API 19 up, the nav bar is padded by the status bar height so its content starts
        // below the status bar.
        if (Build.VERSION.SDK_INT >= 19) {
            navBar.setPadding(0, getStatusBarHeight(), 0, 0);
        }
    }

    public int getStatusBarHeight() {
        int statusHeight = 0;
        // Looks up the platform's status_bar_height dimension; getIdentifier returns 0 when it is
        // missing, and the method then returns 0.
        int resourceId = getResources().getIdentifier("status_bar_height",
                "dimen", "android");
        if (resourceId > 0) {
            statusHeight = getResources()
                    .getDimensionPixelSize(resourceId);
        }
        return statusHeight;
    }

    /**
     * 显示需要会员登录的提示
     */
    public void showLoginHint(boolean requiredLogin, String activityType) {
        ActivityNavigator.openLoginWithType(this, requiredLogin, activityType);
    }

    /**
     * Handles the promotion response, whose body carries three JSON arrays: promotion_data, good
     * and food. Any parsed list that comes back null becomes empty, so later size checks and the
     * adapter never see null.
     */
    private HttpClient.HttpCallback promotionListener = new HttpClient.HttpCallback() {
        @Override
        public void onResponse(String url, HttpResponse response) {
            // The waiting indicator is dismissed on success and failure alike, and each branch
            // ends the refresh state at its end.
            dismissLoading();
            if (response.isSuccess()) {
                String promotionJson = JsonUtils.getJsonString(response.body,
                        "promotion_data");
                String goodJson = JsonUtils.getJsonString(response.body, "good");
                String foodJson = JsonUtils.getJsonString(response.body,  "food");
                Logger.e("==============================",  ""+response.body);
                Logger.e("==============================", " good = " + goodJson);
                Logger.e("==============================", " food = " + foodJson);
                promotionList = JsonUtils.fromJsonType(promotionJson,
                        new TypeToken<List<PromotionData>>() {
                        }.getType());
                goodBeans = JsonUtils.fromJsonType(goodJson, new TypeToken<List<ShopBean>>() {
                }.getType());
                foodBeans = JsonUtils.fromJsonType(foodJson, new TypeToken<List<ShopBean>>() {
                }.getType());
                if (promotionList == null) {
                    promotionList = new ArrayList<PromotionData>();
                }
                if (goodBeans == null) {
                    goodBeans = new ArrayList<ShopBean>();
                }
                if (foodBeans == null) {
                    foodBeans = new ArrayList<ShopBean>();
                }
                Logger.e("==============================", " good " + goodBeans.size()  + "  food "  + foodBeans.size()  + " activity  " + promotionList.size());
                // Goods and food are cut to their first three entries, e.g. five goods keep items
                // 0, 1 and 2; lists of three or fewer are left as they are.
                if (goodBeans.size() > 3) {
                    List<ShopBean> goodBeans1 = new ArrayList<>();
                    for (int i = 0; i < 3; i++) {
                        goodBeans1.add(goodBeans.get(i));
                    }
                    goodBeans.clear();
                    goodBeans.addAll(goodBeans1);
                }
                if (foodBeans.size() > 3) {
                    List<ShopBean> foodBeans1 = new ArrayList<>();
                    for (int i = 0; i < 3; i++) {
                        foodBeans1.add(foodBeans.get(i));
                    }
                    foodBeans.clear();
                    foodBeans.addAll(foodBeans1);
                }
                // A new adapter is built on every response that has any data, and the list is
                // shown if at least one of the three lists is non-empty; only when all three are
                // empty is the empty hint shown.
                if (promotionList.size() > 0) {
                    emptyImageView.setVisibility(View.GONE);
                    emptyHintView.setVisibility(View.GONE);
                    promotionAdapter = new ShoppingMainAdapter(ShoppingMainActivity.this);
                    promotionAdapter.setData(promotionList,goodBeans,foodBeans);
                    promotionListView.setAdapter(promotionAdapter);
                } else {
                    if (goodBeans.size() > 0 || foodBeans.size() > 0){
                        promotionAdapter = new ShoppingMainAdapter(ShoppingMainActivity.this);
                        promotionAdapter.setData(promotionList,goodBeans,foodBeans);
                        promotionListView.setAdapter(promotionAdapter);
                    } else {
                        response.message = getString(R.string.promotion_list_empty_hint);
                        emptyImageView.setVisibility(View.VISIBLE);
                        emptyHintView.setVisibility(View.VISIBLE);
                        emptyHintView.setText(response.message);
                    }
                }
                promotionListView.onRefreshComplete();
            } else {
                emptyImageView.setVisibility(View.VISIBLE);
                emptyHintView.setVisibility(View.VISIBLE);
                emptyHintView
                        .setText(getString(R.string.promotion_list_empty_hint));
                // A 205 failure code also opens the login screen with type "20", after the empty
                // hint is set.
                if (response.code == 205) {
                    showLoginHint(false, "20");
                }
                promotionListView.onRefreshComplete();
            }
        }
    };

    /**
     * Handles the advert response, whose body is the advert array itself. Failures and unparsable
     * bodies leave any current header untouched, and this callback does not dismiss the waiting
     * indicator.
     */
    HttpClient.HttpCallback advertListener = new HttpClient.HttpCallback() {
        @Override
        public void onResponse(String tag, HttpResponse response) {
            if (response.isSuccess()) {
                Logger.e("==============================", "mAdvertHttpListener = " + response.body);
                ArrayList<Advert> adverts = JsonUtils.fromJsonType(
                        response.body, new TypeToken<List<Advert>>() {
                        }.getType());
                if (adverts != null && adverts.size() > 0) {
                    // The header view is added to the list only once; later non-empty responses
                    // update it in place.
                    if (advertHeader == null) {
                        advertHeader = new AdvertHeader(
                                ShoppingMainActivity.this, adverts);
                        ((ListView) promotionListView.getRefreshableView())
                                .addHeaderView(advertHeader.rootView);
                    } else {
                        advertHeader.updateAdverts(adverts);
                    }
                } else if (adverts != null && adverts.size() == 0) {
                    if (advertHeader != null) {
                        // An empty list stops auto-scroll before removing the header, and nulling
                        // the field makes the next non-empty response build and add a new header.
                        advertHeader.advertPager.stopAutoScroll();
                        ((ListView) promotionListView.getRefreshableView())
                                .removeHeaderView(advertHeader.rootView);
                        advertHeader = null;
                    }
                }
            }
        }
    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only rows whose tag is a PromotionHolder react; any other tag is ignored.
        Object tag = view.getTag();
        Logger.e(className, "" + position + " object = " + tag);
        if (tag instanceof ShoppingMainAdapter.PromotionHolder) {
            ShoppingMainAdapter.PromotionHolder holder = (ShoppingMainAdapter.PromotionHolder) tag;
            // jump_type "1" opens login with type "15" when a token exists and member-card binding
            // otherwise, the same as in AdvertHeader.
            if (holder.promotion != null
                    && CommonUtil.isNotEmpty(holder.promotion.jump_type)
                    && holder.promotion.jump_type.equals("1")) {
                if (AppContext.getInstance().hasToken()) {
                    showLoginHint(false, "15");
                } else {
                    ActivityNavigator.openBindMemberCardFor(this,"");
                }
            } else {
                // Any other promotion opens its detail only when it has a URL.
                if (CommonUtil.isNotEmpty(holder.promotion.promotion_url)) {
                    // activity_type "2" needs a signed-in user: without a user id the login screen
                    // opens and nothing else happens; with one, the promotion's type is set to 6
                    // before the detail opens.
                    if (CommonUtil.isNotEmpty(holder.promotion.activity_type) && holder.promotion.activity_type.equals("2")) {
                        if (!CommonUtil.isNotEmpty(AppContext.getInstance().appInfo.getUserId())) {
                            ActivityNavigator.openLoginWithType(ShoppingMainActivity.this, false, "");
                            return;
                        }
                        holder.promotion.type = 6;
                    }
                    ActivityNavigator.openPromotionDetail(this, holder.promotion);
                }
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The reload deferred by broadcasts runs here. The cinema is read again so a cinema change
        // takes effect, and the flag is cleared even when no cinema is set.
        if (needReload) {
            currentCinema = AppContext.getInstance().appInfo.cinema;
            if (currentCinema != null) {
                showDefaultWaiting();
                ApiClient.getPromoList(currentCinema.id,
                        promotionListener);
                ApiClient.getAdvertList(currentCinema.id, 4, advertListener);
            }
            needReload = false;
        }
    }

    @Override
    protected void addActions(IntentFilter filter) {
        super.addActions(filter);
        // Each action added here reaches onBroadcast, which treats every one of them as a reload
        // trigger.
        filter.addAction("CHANGE_CINEMA");
        filter.addAction("MEMBER_CARD_DEFAULT");
        filter.addAction("MEMBER_CARD_DELETE");
        filter.addAction("USER_LOG_IN");
        filter.addAction("USER_LOG_OUT");
        filter.addAction("shopinvalidate");
        filter.addAction("gotomain");
    }

    @Override
    public void onBroadcast(String action, int errCode, Bundle extra) {
        Logger.e(className, " onReceive->action:" + action);
        // A cinema change also hides the empty state at once, before the reload runs in onResume.
        if (action.equals("CHANGE_CINEMA")) {
            needReload = true;
            emptyHintView.setVisibility(View.GONE);
            emptyImageView.setVisibility(View.GONE);
        } else if (action.equals("shopinvalidate") || action.equals("USER_LOG_IN") || action.equals("USER_LOG_OUT") || action.equals("MEMBER_CARD_DELETE") || action.equals("MEMBER_CARD_DEFAULT")) {
            needReload = true;
        } else if (action.equals("gotomain")) {
            needReload = true;
        }
    }

    @Override
    public void onErrorMessage(final String message) {
        super.onErrorMessage(message);
        // On an error message only the promotion list is requested again; the advert header keeps
        // its current state.
        if (currentCinema != null) {
            showDefaultWaiting();
            ApiClient.getPromoList(currentCinema.id,
                    promotionListener);
        }
    }

    @Override
    protected View getErrorTargetView() {
        return promotionListView;
    }

    @Override
    public void onBackPressed() {
        // Double-press exit: a press more than 2000 ms after the last toast shows the toast and
        // records the time, while one within 2000 ms exits the app. For example, presses at t and
        // t+1500 ms exit, but presses at t and t+2500 ms show the toast twice.
        if (System.currentTimeMillis() - lastBackPressTime > 2000) {
            lastBackPressTime = System.currentTimeMillis();
            ToastUtils.showToast(getString(R.string.main_press_twice_finish));
        } else {
            ActivityStack.exitApp();
        }
    }
}
