/*
 * Shows the goods of the cached cinema in a pull-to-refresh grid, with a header that holds the
 * cinema name, the category list and a hot-recommendation section. Every page request goes through
 * loadPage and lands in the one shared callback, which uses the page field to choose between
 * replacing and appending the list. Broadcasts about the cinema, member cards and login only set
 * needReload, and the next onResume then reloads page 1.
 */
package com.jalladex.custom.ui.activity.shopping;

import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import app.adapter.FoodAdapter;

import base.Logger;

import com.google.gson.reflect.TypeToken;
import com.jalladex.custom.R;
import com.jalladex.custom.application.AppContext;
import com.jalladex.custom.entity.FoodBean;
import com.jalladex.custom.entity.TypeBean;
import com.jalladex.custom.net.entity.CinemaData;
import com.jalladex.custom.ui.BaseActivity;
import com.jalladex.custom.ui.widget.HeaderGridView;
import com.jalladex.custom.ui.widget.maipinrefreshlistview.PullToRefreshBase;
import com.jalladex.custom.ui.widget.maipinrefreshlistview.PullToRefreshBase.Mode;
import com.jalladex.custom.ui.widget.maipinrefreshlistview.PullToRefreshBase.OnRefreshListener2;
import com.jalladex.custom.ui.widget.maipinrefreshlistview.PullToRefreshGridView;
import com.jalladex.custom.ui.widget.navigation.TitleNavigation;

import util.JsonUtils;
import app.util.ToastUtils;

import net.ApiClient;
import net.HttpClient.HttpCallback;
import net.HttpResponse;

import java.util.ArrayList;
import java.util.List;

public class ShopListActivity extends BaseActivity {
	private PullToRefreshGridView gridView;
	private ShopHeader shopHeader;
	TitleNavigation navigation;
	private CinemaData cinema;
	/**
	 * Page number of the request in flight. loadPage sets it and the callback reads it, so it must
	 * match the page that was last requested.
	 */
	private int page = 1;
	/**
	 * Created lazily by the callback and handed to the adapter once. After that it is only cleared
	 * or appended to, so notifyDataSetChanged is enough.
	 */
	private List<FoodBean> foods;
	private FoodAdapter adapter;
	private boolean needReload;
	/**
	 * Serves page 1 and later pages alike. It tells them apart only through the page field, not
	 * through the response.
	 */
	private HttpCallback callback = new HttpCallback() {

		@Override
		public void onResponse(String tag, HttpResponse response) {
			dismissLoading();
			gridView.onRefreshComplete();
			// A failed pull-up rolls back its increment so the next pull-up asks for the same page
			// again, e.g. page 3 fails and page goes back to 2.
			if (!response.isSuccess() && page > 1) {
				page--;
			}
			if (response.isSuccess()) {

				Logger.e(className, " data = " + response.data);

				// The "good" array and "count" sit inside the "list" object, while the categories
				// under "type" sit at the top level of the data.
				String listStr = JsonUtils.getJsonString(response.data, "list");
				String foodStr = JsonUtils.getJsonString(listStr, "good");
				String count = JsonUtils.getJsonString(listStr, "count");
				String typeStr = JsonUtils.getJsonString(response.data, "type");

				List<FoodBean> temp = (List<FoodBean>) JsonUtils.fromJsonType(foodStr,
						new TypeToken<List<FoodBean>>() {
						}.getType());

				if (foods == null) {
					foods = new ArrayList<FoodBean>();
				}
				// Page 1 replaces everything. It turns pull-up back on (it may have been switched
				// off at the end of the list), empties the list and refreshes the header
				// categories.
				if (page == 1) {
					gridView.setMode(Mode.BOTH);
					foods.clear();
					List<TypeBean> categories = (List<TypeBean>) JsonUtils.fromJsonType(typeStr,
							new TypeToken<List<TypeBean>>() {
							}.getType());

					shopHeader.setCategories(categories);

				}

				foods.addAll(temp);

				// The recommendation block is shown only while at least one item is loaded,
				// including items from earlier pages.
				if (foods.size() > 0) {
					shopHeader.hotRecommendLayout.setVisibility(View.VISIBLE);
				} else {
					shopHeader.hotRecommendLayout.setVisibility(View.GONE);
				}

				// An empty page after the first one marks the end of the list. It shows a toast
				// and leaves only pull-down, so the user can still reload from page 1.
				if (page > 1 && temp.size() == 0) {
					ToastUtils.showToast("没有更多数据");
					gridView.setMode(Mode.PULL_FROM_START);
				}

				Logger.e(className, " size  = " + foods.size() + " temp size = " + temp.size());

				// The grid adapter is attached on the first successful response, never in
				// initView.
				if (adapter == null) {
					adapter = new FoodAdapter(ShopListActivity.this, foods);
					gridView.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}
			}
		}
	};

	@Override
	protected int getLayoutId() {
		return R.layout.shop_list;
	}

	@Override
	protected void initView() {
		gridView = (PullToRefreshGridView) findViewById(R.id.lv_shop_list);
		gridView.setMode(Mode.BOTH);
		gridView.setOnRefreshListener(new OnRefreshListener2<HeaderGridView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<HeaderGridView> refreshView) {
				// Pull-down always restarts from page 1. The flag 1 skips the waiting dialog
				// because the pull indicator is already shown.
				page = 1;
				loadPage(1, page);

			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<HeaderGridView> refreshView) {
				// The page is advanced before the request, and the callback steps it back if the
				// request fails.
				page++;
				loadPage(0, page);

			}
		});

	}

	@Override
	protected void initData() {
		cinema = AppContext.getInstance().cache.getCinema();
		shopHeader = new ShopHeader(this);
		// This relies on gridView already being set by initView. The header must be added here,
		// before the callback attaches the adapter.
		gridView.getRefreshableView().addHeaderView(shopHeader.headView);

		navigation = new TitleNavigation(this, findViewById(R.id.rl_shop_title));
		navigation.attach(this);
		// The first load uses flag -1, which is the only flag that shows the full waiting dialog.
		loadPage(-1, 1);
		refreshCinemaName();

	}

	private void refreshCinemaName() {

		shopHeader.cinemaNameView.setText(cinema.name);

	}

	/**
	 * flag only picks the loading indicator (-1 dialog, 0 pull-up, 1 pull-down). The page argument
	 * is written to the field before the request.
	 */
	private void loadPage(int flag, int page) {

		if (flag == -1) {
			showDefaultWaiting();

		}
		this.page = page;

		ApiClient.getGoodsIndex(cinema.id, page, callback);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A reload requested by a broadcast waits until the screen is visible again and runs once,
		// because the flag is switched back to false.
		if (needReload) {
			loadPage(-1, 1);
			needReload = !needReload;

		}
		navigation.setTitle("商城", cinema.id);
	}

	@Override
	protected void initListener() {
		AppContext.getInstance().cache.getCinema();
	}

	@Override
	protected void addActions(IntentFilter ifilter) {
		super.addActions(ifilter);
		ifilter.addAction("CHANGE_CINEMA");

		ifilter.addAction("MEMBER_CARD_DEFAULT");
		ifilter.addAction("MEMBER_CARD_DELETE");

		ifilter.addAction("USER_LOG_IN");
		ifilter.addAction("USER_LOG_OUT");
	}

	@Override
	public void onBroadcast(String action, int what, Bundle extra) {
		Logger.e(className, "onReceive->action:" + action + " bundle = " + extra);

		// A cinema change updates the header name at once, but the goods reload for the new cinema
		// id waits until onResume.
		if (action.equals("CHANGE_CINEMA")) {
			cinema = AppContext.getInstance().cache.getCinema();
			refreshCinemaName();
			needReload = true;
		} else if (action.equals("MEMBER_CARD_DELETE")
				|| action.equals("MEMBER_CARD_DEFAULT")
				|| action.equals("USER_LOG_IN")
				|| action.equals("USER_LOG_OUT")) {
			needReload = true;
		} else if (action.equals("RETURN_SEAT_ACTIVITY") || action.equals("PAY_TIME_OUT_ACTIVITY")) {
			finish();
		}

	}

}
