/*
 * Hosts two fragment pages, hot movies at index 0 and coming movies at index 1, in a ViewPager,
 * with tappable header tabs and a city selector. Tab taps and page swipes both call switchTab,
 * which sets each fragment's selected flag and recolours the two tabs, keeping them in sync.
 * onResume restarts the hot fragment's advert carousel and restarts location at most every five
 * minutes; onStop stops the carousel. Cinema-change broadcasts and a changed city result are
 * passed on to both fragments. On start it may show an optional or mandatory update dialog, and
 * back must be pressed twice within two seconds to exit.
 */
package com.jalladex.custom.ui.activity.movies;

import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.jalladex.custom.R;
import com.jalladex.custom.application.AppContext;
import com.jalladex.custom.color.ColorHelper;
import com.jalladex.custom.entity.City;
import com.jalladex.custom.net.entity.ClientUpdateInfo;
import com.jalladex.custom.ui.BaseActivity;
import com.jalladex.custom.ui.DialogFactory;
import com.jalladex.custom.ui.widget.viewpagerindicator.UnderlinePageIndicator;

import app.fragment.ComingMovieFragment;
import app.fragment.HotMovieFragment;

import app.util.ActivityNavigator;
import app.util.ActivityStack;
import app.util.CommonUtil;
import util.JsonUtils;
import app.util.ToastUtils;

import base.Logger;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class MoviesListActivity extends BaseActivity implements View.OnClickListener{

	private ViewPager viewPager;
	private FragmentPagerAdapter pagerAdapter;
	private List<Fragment> fragments;
	private List<String> titles;
	private int unusedIndex;
	private HotMovieFragment hotFragment;
	private ComingMovieFragment comingFragment;
	
	/**
	 * Time in milliseconds of the last back press that showed the exit toast. It starts at 0, so
	 * the first press always shows the toast.
	 */
	private long lastBackPressTime;
	
	public UnderlinePageIndicator pageIndicator;
	public City currentCity;/**当前城市**/
	public City selectedCity; /**要切换到的城市**/
	/**header**/
	private RelativeLayout pageIndicatorLayout;
	private LinearLayout cityLayout;
	private LinearLayout hotComingLayout;
	private TextView hotTab;
	private TextView comingTab;
	private TextView cityNameText;
	private int tabIndex = 2;
	/**
	 * Records whether the last city dialog was showing when created. checkCityChange uses it to
	 * dismiss that dialog before opening another.
	 */
	public boolean cityDialogShowing = false;
	public Dialog cityDialog = null;
	
	@Override
	protected int getLayoutId() {
		return R.layout.movies_main;
	}
	
	/**
	 * Looks up the platform's status_bar_height dimension by name. It returns 0 if that resource
	 * is missing, which leaves the header unchanged.
	 */
	public int getStatusBarHeight(){
		int result = 0;  
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");  
        if (resourceId > 0) {  
            result = getResources().getDimensionPixelSize(resourceId);  
        } 
        return result;
	}
	
	@Override
	protected void initView() {
		hotComingLayout = (LinearLayout) findViewById(R.id.ll_hot_coming);
		cityLayout = (LinearLayout) findViewById(R.id.ll_city);
		hotTab = (TextView) findViewById(R.id.tv_hot);
		cityNameText = (TextView) findViewById(R.id.tv_city_name);
		comingTab = (TextView) findViewById(R.id.tv_coming);
		
		// Screens whose width is from 480 to 540 pixels inclusive get a 12sp city name, to fit the
		// header.
		int width = getWindowManager().getDefaultDisplay().getWidth();
		if(width>=480 && width <= 540){
			cityNameText.setTextSize(12);
		}
		
		pageIndicatorLayout = (RelativeLayout) findViewById(R.id.ll_page_indicator);
		// On API 19 and later the header grows by the status bar height and is padded at the top
		// by the same amount. Its content keeps its original height below that band: a 48px header
		// with a 25px status bar becomes 73px with 25px top padding.
		if (Build.VERSION.SDK_INT >= 19) {  
			ViewGroup.LayoutParams params = pageIndicatorLayout.getLayoutParams();
			// The layout height must be a fixed pixel value. Adding to MATCH_PARENT (-1) or
			// WRAP_CONTENT (-2) would give a meaningless height.
			params.height = params.height + getStatusBarHeight();
			pageIndicatorLayout.setLayoutParams(params);
			pageIndicatorLayout.setPadding(0, getStatusBarHeight(), 0, 0);
		}
		
		viewPager = (ViewPager)findViewById(R.id.vp_main);
		fragments = new ArrayList<Fragment>();
		
		// List order sets the page indexes. onClick, onPageSelected and switchTab all assume 0 is
		// hot and 1 is coming.
		hotFragment = new HotMovieFragment();
		fragments.add(hotFragment);
		
		comingFragment = new ComingMovieFragment();
		fragments.add(comingFragment);
		
		// One empty title per page, kept the same length as the fragments list.
		titles = new ArrayList<String>();
		titles.add("");
		titles.add("");
		
		comingTab.setOnClickListener(this);
		hotTab.setOnClickListener(this);
		cityLayout.setOnClickListener(this);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			public void onPageSelected(int index) {
				// Swipes keep the tab colours in sync the same way taps do.
				switchTab(index == 0);
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {}
			@Override
			public void onPageScrollStateChanged(int arg0) {}
		});
	}
	
	@Override
	protected void initData() {
		
		// The adapter returns the instances built in initView, so hotFragment and comingFragment
		// point to the fragments actually shown in the pager.
		pagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public int getCount() {
				return fragments.size();
			}
 
			@Override
			public Fragment getItem(int arg0) {
				return fragments.get(arg0);
			}
		};
        
		viewPager.setAdapter(pagerAdapter);
		checkAppUpdate();
	}
	
	@Override
	protected void initListener() {
		resetNavBar();
	}
	
	@Override
	protected void onPostInit() {
		ColorHelper.setWhiteBackground(pageIndicatorLayout);
		// Starts with the hot tab highlighted, which matches the pager's first item.
		switchTab(true);
	}
	
	private void switchTab(boolean hot) {
		if (hot) {
			if (hotFragment != null) {
				hotFragment.selected = true;
			}
			if (comingFragment != null) {
				comingFragment.selected = false;
			}
			// The selected tab gets text colour 0 on gradient 13, and the other tab the reverse.
			ColorHelper.setTextColorByIndex(hotTab, 0);
			ColorHelper.setBackgroundGradient(hotTab, 13, false, new float[] {});
			ColorHelper.setTextColorByIndex(comingTab, 13);
			ColorHelper.setBackgroundGradient(comingTab, 0, false, new float[] {});
		} else {
			if (hotFragment != null) {
				hotFragment.selected = false;
			}
			if (comingFragment != null) {
				comingFragment.selected = true;
			}
			ColorHelper.setTextColorByIndex(hotTab, 13);
			ColorHelper.setBackgroundGradient(hotTab, 0, false, new float[] {});
			ColorHelper.setTextColorByIndex(comingTab, 0);
			ColorHelper.setBackgroundGradient(comingTab, 13, false, new float[] {});
		}
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.tv_coming:
			switchTab(false);
			// switchTab runs first so the colours change at once. The resulting onPageSelected
			// calls it again with the same value.
			viewPager.setCurrentItem(1, true);
			break;
		case R.id.tv_hot:
			switchTab(true);
			viewPager.setCurrentItem(0, true);
			break;
		case R.id.ll_city:
			// Opens cinema selection for the cached city with request code 11.
			ActivityNavigator.openSelectCinema(this, AppContext.getInstance().cache.getCity(), 11, null);
			break;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Restarts the header carousel only when it has adverts. onStop stops it again.
		if(hotFragment != null && hotFragment.headerView != null &&  hotFragment.headerView.adverts != null){
			int size = hotFragment.headerView.adverts.size();
			if(size > 0){
				hotFragment.headerView.headPager.startAutoScroll();
			}
		}
		// 5*60*1000 is 300000 ms. Location restarts when it has never run (lastTime 0) or more
		// than five minutes have passed since the last start.
		if (AppContext.getInstance().lastTime == 0 || (System.currentTimeMillis()-AppContext.getInstance().lastTime) > 5*60*1000) {
			AppContext.getInstance().locationClient.start();
			AppContext.getInstance().lastTime = System.currentTimeMillis();
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		if(hotFragment != null && hotFragment.headerView != null){
			hotFragment.headerView.headPager.stopAutoScroll();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void addActions(IntentFilter filter) {
		super.addActions(filter);
		filter.addAction("CHANGE_CINEMA");
		filter.addAction("gotomain");
		filter.addAction("BAIDU_LOCATION");
	}
	
	@Override
	public void onBroadcast(String action, int category, Bundle extras) {
		Logger.e(className, "onReceive->action:"+action);
		// Only cinema-change and go-to-main refresh the pages. The location action is registered
		// but does nothing in this handler.
		if (!action.equals("BAIDU_LOCATION") && (action.equals("CHANGE_CINEMA")||action.equals("gotomain"))) {
			// An exception here, such as no cached city, is only printed, and both fragments are
			// still refreshed.
			try {
				currentCity =  AppContext.getInstance().cache.getCity();
				Logger.e("MoviesListActivity", "activity.mCity "+currentCity.name);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if(hotFragment !=null&&comingFragment!=null){
				hotFragment.refresh();
				comingFragment.refresh();
			}
		}
	}
	
	/**
	 * Acts only when the given name is non-empty and differs from the cached city's name. The last
	 * city in the cached JSON list with a matching name becomes selectedCity, and then a confirm
	 * dialog offers the switch.
	 */
	private void checkCityChange(String city) {
		City location = AppContext.getInstance().cache.getCity();
		if (CommonUtil.isNotEmpty(city) && location != null  
				&& CommonUtil.isNotEmpty(location.name) 
				&& !city.equals(location.name) && !city.equals("")) {
			Type responseClass = new TypeToken<List<City>>() {}.getType();
			List<City> cityList = (List<City>)JsonUtils.fromJsonType(
					AppContext.getInstance().cache.getCityListJson(), responseClass);
			if (cityList == null || cityList.size() == 0) {
				return ;
			}
			
			for (City c: cityList) {
				if (c.name.equals(city)) {
					this.selectedCity = c;
				}
			}
			if (this.selectedCity != null) {
				// Dismisses the earlier dialog so two city prompts never stack.
				if (cityDialogShowing) {
					cityDialog.dismiss();
				}
				
				String successMsgHint = "您当前的城市是" + city + "，是否切换城市？";
				cityDialog = DialogFactory.showMessageDialog(this, 
						getString(R.string.is_change_city), successMsgHint, getString(R.string.common_yes),
				         getString(R.string.common_no), new DialogFactory.ConfirmCallback(){
							@Override
							public void onPositive(int which) {
								// The cached cinema is cleared before opening city selection with
								// request code 7, since it belongs to the old city.
								AppContext.getInstance().cache.setCinema(null);
								ActivityNavigator.openSelectCity(MoviesListActivity.this, 
										7, selectedCity);
								
							}
							@Override
							public void onNegative(int which) {}
							@Override
							public void onNeutral(int which) {}
				         }, true);
				cityDialogShowing = cityDialog.isShowing();
			}
		}
	}
	
	/**
	 * Runs only when update info exists, still needs a warning and reports an update. If it is
	 * available, an optional, cancelable dialog is shown once. Otherwise a dialog that cannot be
	 * cancelled offers only update or exit.
	 */
	private void checkAppUpdate() {
		final ClientUpdateInfo info = AppContext.getInstance().updateInfo;
		if (info != null && info.isNeedWarning && info.isUpdate()) {
			String message = info.desc;
			if (info.isAvailable()) {
				// Clearing the flag stops the optional prompt from showing again while this info
				// object stays in AppContext.
				info.isNeedWarning = false;
				// With no description, the message is a formatted warning that includes the
				// version.
				if (CommonUtil.isEmpty(message)) message = getString(R.string.check_version_download_warning, info.version);
				DialogFactory.showMessageDialog(this, 
						getString(R.string.check_version_has_new), message, getString(R.string.common_update),
						getString(R.string.common_cancel), 
				         new DialogFactory.ConfirmCallback() {
							
							@Override
							public void onPositive(int which) {
								Uri uri = Uri.parse(info.url);
								Intent it  = new Intent(Intent.ACTION_VIEW,uri);
								startActivity(it);
							}
							
							@Override
							public void onNegative(int which) {}
							
							@Override
							public void onNeutral(int which) {}
							     
				         }, true);
			} else {
				if (CommonUtil.isEmpty(message)) {
					message = getString(R.string.check_version_mandatory_download_warning, info.version);
				}
				DialogFactory.showMessageDialog(this, 
						getString(R.string.check_version_has_new), message, getString(R.string.common_update),
						getString(R.string.common_exit), 
				         new DialogFactory.ConfirmCallback() {
							@Override
							public void onPositive(int which) {
								Uri uri = Uri.parse(info.url);
								Intent it  = new Intent(Intent.ACTION_VIEW,uri);
								startActivity(it);
							}
							
							@Override
							public void onNegative(int which) {
								// Declining a mandatory update ends the process.
								System.exit(0);
								finish();
							}
							
							@Override
							public void onNeutral(int which) {}
							     
				         }, false).setCancelable(false);
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		// The first press stores the time and shows a toast. A second press less than 2000 ms
		// later exits: presses at 10000 and 11500 ms differ by 1500, so the app exits, while a
		// third press at 14000 would only toast again.
		if (System.currentTimeMillis()-lastBackPressTime > 2000) {
			lastBackPressTime = System.currentTimeMillis();
			ToastUtils.showToast(getString(R.string.main_press_twice_finish));
		} else {
			ActivityStack.exitApp();
			finish();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK with request code 2 is handled here. currentCity must already be set,
		// since its id is read before the returned city.
		switch (resultCode) {
		case RESULT_OK:
			switch (requestCode) {
			case 2:
				String oldId = currentCity.id;
				City city = (City)data.getSerializableExtra("CITY");
				Logger.e(className," oldId = "+oldId+" selected id = "+city);
				// Both fragments are told only when the city id actually changed, so choosing the
				// same city reloads nothing.
				if(oldId!=null&&!oldId.equals(city.id)){
					currentCity = city;
					//城市变化时，通知热映和即将上映两个页面
					if (hotFragment != null) {
						hotFragment.onActivityResult(requestCode, resultCode, data);
					}
					if(comingFragment!=null){
						comingFragment.onActivityResult(requestCode, resultCode, data);
					}
				}
				break;
			}
			break;
		}
	}
}
