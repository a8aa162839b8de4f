/*
 * Lists the promotions of the current cinema in a pull-to-refresh list and opens the detail screen
 * for a tapped entry. Each load (initial, pull, resume after a cinema change, error retry) calls
 * ApiClient.getPromoList with the cinema id into requestCallback, and most of them also create a
 * PromotionLoader whose load runs 500 ms later. requestCallback fills the adapter from
 * "promotion_data" or shows the empty hint, then ends the refresh indicator. A "CHANGE_CINEMA"
 * broadcast only sets a flag, and the reload itself waits for onResume. Back must be pressed twice
 * within two seconds to exit the app.
 */
package com.jalladex.custom.ui.activity;

import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.advert.PromotionLoader;

import net.HttpClient;
import net.HttpResponse;
import net.ApiClient;

import app.adapter.PromotionAdapter;

import com.google.gson.reflect.TypeToken;
import com.jalladex.custom.R;
import com.jalladex.custom.application.AppContext;
import com.jalladex.custom.net.entity.CinemaData;
import com.jalladex.custom.net.entity.PromotionData;
import com.jalladex.custom.ui.BaseActivity;
import com.jalladex.custom.ui.widget.maipinrefreshlistview.PullToRefreshBase;
import com.jalladex.custom.ui.widget.maipinrefreshlistview.PullToRefreshListView;

import app.util.ActivityStack;
import app.util.ActivityNavigator;
import util.JsonUtils;
import util.StringUtils;
import app.util.ToastUtils;

import base.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Covers the cast of the untyped JsonUtils.fromJsonType result to List<PromotionData>.
 */
@SuppressWarnings("unchecked")
public class PromotionListActivity extends BaseActivity implements
        AdapterView.OnItemClickListener {

    /**
     * Replaced on every successful response and cleared on pull, so the list shows empty while a
     * reload is in flight.
     */
    private List<PromotionData> promotionList;
    private PullToRefreshListView listView;

    private PromotionAdapter adapter;
    private TextView emptyMessage;
    private ImageView emptyImage;
    /**
     * Read from appInfo in initView and read again only in onResume after a CHANGE_CINEMA
     * broadcast; requests use this field, while the delayed loader reads appInfo directly.
     */
    private CinemaData cinema;

    /**
     * Pixel height of the display, used to push the empty image a fifth of the way down when an
     * advert is shown.
     */
    int screenHeight;

    private static final int REFRESH_DELAY_MS = 2000;
    private final Handler refreshHandler = new Handler();
    private boolean cinemaChanged = false;
    private final Handler loadHandler = new Handler();
    /**
     * Re-posts itself every REFRESH_DELAY_MS and does nothing else; onResume starts the chain
     * through scheduleRefresh and onPause removes it.
     */
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            refreshHandler.postDelayed(refreshRunnable, REFRESH_DELAY_MS);
        }
    };

    /**
     * Starts at 0, so the first back press always gives the toast instead of exiting.
     */
    private long lastBackPressTime;

    @Override
    protected boolean isStatusBarTintEnabled() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_promotion_list;
    }

    private PromotionLoader promotionLoader;

    @Override
    protected void initView() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenHeight = displayMetrics.heightPixels;

        emptyMessage = (TextView) findViewById(R.id.promotion_msg);
        emptyImage = (ImageView) findViewById(R.id.huodong_errorimage);
        listView = (PullToRefreshListView) findViewById(R.id.promotion_list_view);
        // Only a pull from the top of the list triggers onRefresh.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // With no cinema there is nothing to query, so the spinner stops at once.
                if (cinema == null) {
                    listView.onRefreshComplete();
                    return;
                }
                if (promotionList != null && promotionList.size() > 0) {
                    promotionList.clear();
                    adapter.notifyDataSetChanged();
                }
                ApiClient.getPromoList(cinema.id, requestCallback);
                // A fresh loader is built on each refresh; the 500 ms delayed load reads the
                // cinema id from appInfo when it runs, not from the cinema field.
                promotionLoader = new PromotionLoader(PromotionListActivity.this);
                loadHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        promotionLoader.load(AppContext.getInstance().appInfo.cinema
                                .id);
                    }
                }, 500);
            }
        });
        adapter = new PromotionAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        cinema = AppContext.getInstance().appInfo.cinema;
    }

    @Override
    protected void initData() {
        // With no cinema the empty views show at once and no request is sent; a cinema with a null
        // id loads nothing and shows no indicator.
        if (cinema == null) {
            emptyMessage.setVisibility(View.VISIBLE);
            emptyImage.setVisibility(View.VISIBLE);
        } else {
            try {
                if(cinema.id!=null){
                	showDefaultWaiting();
                    ApiClient.getPromoList(cinema.id, requestCallback);
                    promotionLoader = new PromotionLoader(this);
                    loadHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            promotionLoader.load(AppContext.getInstance().appInfo.cinema
                                    .id);
                        }
                    }, 500);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void initListener() {
        navBar.setTitle(R.string.promotion_list_title);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // On API 19 and above the nav bar is padded by the status-bar height so its content
            // sits below the status bar.
            navBar.setPadding(0, getStatusBarHeight(), 0, 0);
        }
    }

    /**
     * 获取状态栏的高度值
     *
     * @return 状态栏高度
     */
    public int getStatusBarHeight() {
        Resources resources = this.getResources();
        int resourceId = resources.getIdentifier("status_bar_height", "dimen",
                "android");
        int statusBarHeight = 0;
        if (resourceId > 0) {
            // The identifier lookup yields 0 when the system dimen is missing, in which case the
            // height stays 0.
            statusBarHeight = resources.getDimensionPixelSize(resourceId);
        }
        return statusBarHeight;
    }
    
    @Override
	protected int getAdvertContainerId() {
		return R.id.layout_advert_promotionlist;
	}
    
    @Override
    protected void refreshAdvert() {
    }

    /**
     * 展示活动列表item点击操作
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The holder is read from the row's tag; entries with no promotion_url do nothing on tap.
        PromotionAdapter.PromotionHolder holder = (PromotionAdapter.PromotionHolder) view.getTag();

        if (StringUtils.isNotEmpty(holder.promotion.promotion_url)) {
            // activity_type "2" needs a session: without one, login opens and the detail screen is
            // skipped; with one, the promotion is marked type 6 so the detail screen honours the
            // "login" bridge message and hides sharing.
            if (StringUtils.isNotEmpty(holder.promotion.activity_type)
                    && holder.promotion.activity_type.equals("2")) {
                if (!StringUtils.isNotEmpty(AppContext.getInstance().appInfo.getSessionId())) {
                    ActivityNavigator.openLoginWithType(PromotionListActivity.this, false, "");
                    return;
                }
                holder.promotion.type = 6;
            }
            ActivityNavigator.openPromotionDetail(PromotionListActivity.this, holder.promotion);
        }
    }

    private void scheduleRefresh() {
        refreshHandler.postDelayed(refreshRunnable, REFRESH_DELAY_MS);
    }

    @Override
    protected void onResume() {
        super.onResume();
        scheduleRefresh();
        // The reload uses the cinema now in appInfo, because the CHANGE_CINEMA broadcast only set
        // the flag and hid the empty views.
        if (cinemaChanged) {
            cinema = AppContext.getInstance().appInfo.cinema;
            showDefaultWaiting();
            ApiClient.getPromoList(cinema.id, requestCallback);
            promotionLoader = new PromotionLoader(this);
            loadHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    promotionLoader.load(AppContext.getInstance().appInfo.cinema
                            .id);
                }
            }, 500);
        }
    }

    private HttpClient.Callback requestCallback = new HttpClient.Callback() {
        @Override
        public void onResponse(String requestId, HttpResponse response) {
            // Closes the waiting indicator from whichever load sent the request, whether it
            // succeeded or failed.
            dismissLoading();
            if (response.isSuccess()) {
                String promotionString = JsonUtils.getValue(response.data, "promotion_data");
                Logger.e("==============================",""+response.data);
                hideErrorPage(listView);
                promotionList = (List<PromotionData>) JsonUtils.fromJsonType(promotionString,
                        new TypeToken<List<PromotionData>>() {
                        }.getType());
                // A null parse result becomes an empty list, so the adapter always receives a list
                // and the empty branch below handles it.
                if (promotionList == null) {
                    promotionList = new ArrayList<PromotionData>();
                }
                if (promotionList != null && promotionList.size() > 0) {
                    adapter.setPromotions(promotionList);
                    adapter.notifyDataSetChanged();
                } else {
                      adapter.setPromotions(promotionList);
                      adapter.notifyDataSetChanged();
                	  response.message = getString(R.string.promotion_list_empty_hint);
                      // When the loader has an advert, the empty image is pushed down by a fifth
                      // of the screen, for example a 384 px top margin on a 1920 px display.
                      if (promotionLoader != null) {
						if (promotionLoader.getAdvert() != null) {
							LinearLayout.LayoutParams param=(LinearLayout.LayoutParams)emptyImage.getLayoutParams();
							param.topMargin=screenHeight/5;
							emptyImage.setLayoutParams(param);
						}
					}
                      emptyImage.setVisibility(View.VISIBLE);
                      emptyMessage.setVisibility(View.VISIBLE);
                      emptyMessage.setText(response.message);
                }
                // Success ends the pull indicator after the task's 300 ms pause, while failure
                // below ends it immediately.
                new RefreshCompleteTask().execute();
            } else {
                // Any failed response shows the same empty hint as an empty list.
                emptyImage.setVisibility(View.VISIBLE);
                emptyMessage.setVisibility(View.VISIBLE);
                emptyMessage.setText(getString(R.string.promotion_list_empty_hint));
                listView.onRefreshComplete();
            }
        }
    };

    /**
     * Sleeps 300 ms off the UI thread and then completes the refresh on the UI thread; an
     * interrupt only shortens the wait.
     */
    private class RefreshCompleteTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {

            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            listView.onRefreshComplete();
        }
    }

    @Override
    protected void addActions(IntentFilter filter) {
        super.addActions(filter);
        // Sent by the promotion detail screen after it stores a chosen cinema.
        filter.addAction("CHANGE_CINEMA");
    }

    @Override
    public void onBroadcast(String action, int result, Bundle extra) {
        if (action.equals("CHANGE_CINEMA")) {
            cinemaChanged = true;
            // Hides the empty views left from the previous cinema before onResume reloads.
            emptyMessage.setVisibility(View.GONE);
            emptyImage.setVisibility(View.GONE);
        }

    }

    @Override
    public void onBackPressed() {
        // Example: a press at t=0 shows the toast, a press at t=1500 ms exits, and a press at
        // t=2500 ms instead of 1500 ms would show the toast again.
        if ((System.currentTimeMillis() - lastBackPressTime) > 2000) {
            lastBackPressTime = System.currentTimeMillis();
            ToastUtils.showToast(getString(R.string.main_press_twice_finish));
        } else {
            ActivityStack.exitApp();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the self re-posting runnable while the screen is not in the foreground.
        refreshHandler.removeCallbacks(refreshRunnable);
    }

    @Override
    public void onErrorMessage(String message) {
        super.onErrorMessage(message);
        // Retries only the list request with the current cinema field and starts no new loader.
        showDefaultWaiting();
        ApiClient.getPromoList(cinema.id, requestCallback);
    }

    @Override
    protected View getErrorTargetView() {
        // The list is the view the base class's error page works on, and hideErrorPage restores it
        // after a successful response.
        return listView;
    }

}
