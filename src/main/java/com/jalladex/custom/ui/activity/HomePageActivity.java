/*
 * Hosts four tabs in a TabHost, each backed by its own activity, and keeps a custom bottom bar of
 * icons and labels in step with the visible tab. selectTab is where the bar is styled and the
 * TabHost switched: onCreate, bar clicks and onNewIntent's "HOME_INDEX" extra all go through it,
 * and the main-tab click first checks that a cinema is cached. A new-coupon dot is shown or hidden
 * from the cached "HAVE_COUPON" flag, re-read on every resume and on each coupon-state broadcast
 * from the app's event dispatcher. The receiver is registered in onCreate and removed in
 * onDestroy.
 */
package com.jalladex.custom.ui.activity;

import android.annotation.TargetApi;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import broadcast.BroadcastManager;

import config.Broadcasts;

import com.jalladex.custom.R;
import com.jalladex.custom.application.AppContext;
import com.jalladex.custom.application.StatusBarHelper;
import com.jalladex.custom.color.ColorHelper;
import com.jalladex.custom.entity.City;
import com.jalladex.custom.net.entity.CinemaData;
import com.jalladex.custom.ui.activity.movies.MoviesListActivity;
import com.jalladex.custom.ui.activity.shopping.ShoppingMainActivity;

import app.util.ActivityNavigator;
import util.StringUtils;

import base.Logger;

public class HomePageActivity extends TabActivity implements
		View.OnClickListener, BroadcastManager.BroadcastListener {
	// 底部栏
	ImageView main_radio;// 主页

	ImageView movies_radio;// 电影

	ImageView mine_radio;// 我
	ImageView discount_radio;// 优惠

	// 红点提示
	ImageView newCouponIcon;
	TextView main_text;
	TextView discount_text;

	TextView mine_text;

	TextView movies_text;
	TabHost tabHost;
	/**
	 * Controls the status-bar tint; most tab clicks call refresh, while the personal tab sets its
	 * own tint colour instead.
	 */
	StatusBarHelper systemBarHelper ;
	LinearLayout mainTab;
	LinearLayout discountTab;

	LinearLayout moviesTab;
	RelativeLayout mineTab;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_homepage);
		// FLAG_TRANSLUCENT_STATUS exists from API 19, which is why setTranslucentStatusBar is
		// marked @TargetApi(19) and only called on KitKat or later.
		if (android.os.Build.VERSION.SDK_INT >=  Build.VERSION_CODES.KITKAT) {
			setTranslucentStatusBar(true);
		}
		systemBarHelper = new StatusBarHelper(this);
		systemBarHelper.setTintEnabled(true);// 开启沉浸式通知栏
		systemBarHelper.refresh();
		// 创建TabHost对象
		tabHost = getTabHost();
		// Tabs are added in the order main, movies, PromotionList, PersonalCenter, matching
		// indexes 0 to 3 in selectTab, which switches by these tags.
		tabHost.addTab(tabHost.newTabSpec("main")// 选项卡标签和内容

				.setIndicator("main")

				.setContent(new Intent(this, MainActivity.class)));

		tabHost.addTab(tabHost.newTabSpec("movies")
				.setIndicator("movies")

				.setContent(new Intent(this, MoviesListActivity.class)));
		tabHost.addTab(tabHost.newTabSpec("PromotionList")
				.setIndicator("PromotionList")

				.setContent(new Intent(this, ShoppingMainActivity.class)));
		tabHost.addTab(tabHost.newTabSpec("PersonalCenter")
				.setIndicator("PersonalCenter")

				.setContent(new Intent(this, PersonalCenterActivity.class)));
		tabHost.setCurrentTabByTag("main");// 设置默认显示选项卡

		/********************** 样式设置 **************************/

		movies_radio = (ImageView) findViewById(R.id.radio_movies);
		main_radio = (ImageView) findViewById(R.id.radio_main);
		discount_radio = (ImageView) findViewById(R.id.radio_discound);
		mine_radio = (ImageView) findViewById(R.id.radio_mine);
		newCouponIcon = (ImageView) findViewById(R.id.iv_new);

		moviesTab = (LinearLayout) findViewById(R.id.li_movies);
		mainTab = (LinearLayout) findViewById(R.id.li_main);
		discountTab = (LinearLayout) findViewById(R.id.li_discound);

		mineTab = (RelativeLayout) findViewById(R.id.li_mine);

		moviesTab.setOnClickListener(this);
		mainTab.setOnClickListener(this);
		discountTab.setOnClickListener(this);
		mineTab.setOnClickListener(this);

		movies_text = (TextView) findViewById(R.id.text_movies);
		main_text = (TextView) findViewById(R.id.text_main);

		discount_text = (TextView) findViewById(R.id.text_discound);

		mine_text = (TextView) findViewById(R.id.text_mine);

		// Must run after every findViewById above, because selectTab dereferences the icon and
		// label fields.
		selectTab(0);

		BroadcastManager broadcastManager = AppContext.getInstance().getEventDispatcher();
		// Drops any earlier receiver before creating a new one, so the listener is registered only
		// once.
		if (couponReceiver != null) {
			broadcastManager.unregisterReceiver(couponReceiver);
		}
		this.couponReceiver = broadcastManager.createReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction(Broadcasts.BroadcastActions.COUPON_STATE_CHANGED);
		broadcastManager.registerReceiver(couponReceiver, filter);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Re-reads the cached flag on each resume, so a change made while this activity was paused
		// is shown when it returns.
		refreshCouponBadge();
	}

	@Override
	protected void onDestroy() {
		// Unregisters before the base teardown and clears the field, so the receiver cannot be
		// removed twice.
		if (couponReceiver != null) {
			AppContext.getInstance().getEventDispatcher().unregisterReceiver(couponReceiver);
			couponReceiver = null;
		}
		super.onDestroy();
	}

	protected BroadcastReceiver couponReceiver;
	@Override
	public void onBroadcast(String message, int code, Bundle bundle) {
		refreshCouponBadge();
		Logger.e("hasCoupon", "onReceive ====================" + message);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes getIntent return the new intent. A missing extra gives 0, the main tab,
		// and an index outside 0 to 3 matches no branch in selectTab, so nothing changes.
		setIntent(intent);
		int index = getIntent().getIntExtra("HOME_INDEX", 0);
		Logger.e("onNewIntent", "index = " + index);
		selectTab(index);
	}

	public void refreshCouponBadge() {
		String hasCoupon = AppContext.getInstance().cache.getString("HAVE_COUPON");
		// The dot shows only when the cached value is exactly "1"; null, empty or any other value
		// hides it.
		if (StringUtils.isNotEmpty(hasCoupon) && hasCoupon.equals("1")) {
			newCouponIcon.setVisibility(View.VISIBLE);
		} else {
			newCouponIcon.setVisibility(View.GONE);
		}
	}

	@TargetApi(19)
	private void setTranslucentStatusBar(boolean on) {
		Window w = getWindow();
		WindowManager.LayoutParams winParams = w.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		w.setAttributes(winParams);
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.li_movies) {

			systemBarHelper.refresh();
			selectTab(1);
		} else if (view.getId() == R.id.li_main) {
				// When no cinema is cached, the tab does not switch; the cinema picker opens
				// instead.
				if (!ensureCinemaSelected(1)){
					systemBarHelper.refresh();
					selectTab(0);
				}
		} else if (view.getId() == R.id.li_discound) {
			systemBarHelper.refresh();
			selectTab(2);
		} else if (view.getId() == R.id.li_mine) {

			// The personal tab sets a tint colour resource instead of refreshing the helper like
			// the other tabs.
			systemBarHelper.setTintResource(R.color.color_touming);
			selectTab(3);
		}
	}
	/**
	 * Each branch marks exactly one icon selected, gives its label colour 19 and the others colour
	 * 18, and then shows the tab with the matching tag.
	 */
	public void selectTab(int index) {
		if (index == 0) {
			main_radio.setSelected(true);
			discount_radio.setSelected(false);
			mine_radio.setSelected(false);

			movies_radio.setSelected(false);
			movies_text.setTextColor(ColorHelper.getColor(18));
			main_text.setTextColor(ColorHelper.getColor(19));
			discount_text.setTextColor(ColorHelper.getColor(18));
			mine_text.setTextColor(ColorHelper.getColor(18));
			tabHost.setCurrentTabByTag("main");
		} else if (index == 1) {
			main_radio.setSelected(false);
			discount_radio.setSelected(false);
			mine_radio.setSelected(false);
			movies_radio.setSelected(true);
			main_text.setTextColor(ColorHelper.getColor(18));
			discount_text.setTextColor(ColorHelper.getColor(18));
			mine_text.setTextColor(ColorHelper.getColor(18));
			movies_text.setTextColor(ColorHelper.getColor(19));
			tabHost.setCurrentTabByTag("movies");
		} else if (index == 2) {
			main_radio.setSelected(false);
			discount_radio.setSelected(true);
			mine_radio.setSelected(false);
			movies_radio.setSelected(false);
			main_text.setTextColor(ColorHelper.getColor(18));
			discount_text.setTextColor(ColorHelper.getColor(19));
			mine_text.setTextColor(ColorHelper.getColor(18));
			movies_text.setTextColor(ColorHelper.getColor(18));
			tabHost.setCurrentTabByTag("PromotionList");
		} else if (index == 3) {
			movies_radio.setSelected(false);
			main_radio.setSelected(false);
			discount_radio.setSelected(false);
			mine_radio.setSelected(true);

			main_text.setTextColor(ColorHelper.getColor(18));
			discount_text.setTextColor(ColorHelper.getColor(18));
			movies_text.setTextColor(ColorHelper.getColor(18));
			mine_text.setTextColor(ColorHelper.getColor(19));
			tabHost.setCurrentTabByTag("PersonalCenter");

		}
	}
	/**
	 * Returns true only when it opened the cinema picker. Before opening it, the given tab is
	 * saved in the static Broadcasts.pendingTabIndex; the city and the 6 are passed as they stand.
	 */
	private boolean ensureCinemaSelected(int tab) {
		CinemaData cinema = AppContext.getInstance().cache.getCinema();
		City city = AppContext.getInstance().cache.getCity();
		boolean isJump = false;
		if (cinema == null) {
			Broadcasts.pendingTabIndex = tab;
			ActivityNavigator.openSelectCinema(this, city, 6, null);
			isJump = true;
		}
		return isJump;
	}
}
