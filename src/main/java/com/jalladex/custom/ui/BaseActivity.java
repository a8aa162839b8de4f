/*
 * Provides the shared base for the app's screens, each of which supplies a layout and init hooks
 * while this class builds the common frame around them. onCreate inflates a fixed shell with a
 * navigation bar and content area, registers a receiver with the app-wide event dispatcher, and
 * then calls the subclass hooks in a fixed order. Lifecycle callbacks report page start and end to
 * StatService and release the loading dialog, the advert timer and the receiver. Helpers turn
 * HttpResponse results into toasts, an error page with retry, or confirm dialogs, and several
 * app-wide events make every open screen finish itself.
 */
package com.jalladex.custom.ui;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.google.gson.reflect.TypeToken;
import com.jalladex.custom.R;
import com.jalladex.custom.application.AppContext;
import com.jalladex.custom.application.StatusBarHelper;
import com.jalladex.custom.cache.ShopCarCacheManager;
import com.jalladex.custom.color.ColorHelper;
import com.jalladex.custom.net.entity.Advert;
import com.jalladex.custom.ui.activity.FeedbackActivity;
import com.jalladex.custom.ui.activity.MainActivity;
import com.jalladex.custom.ui.activity.MovieDetailActivity;
import com.jalladex.custom.ui.activity.MovieSmallImageActivity;
import com.jalladex.custom.ui.activity.PersonalCenterActivity;
import com.jalladex.custom.ui.activity.PromotionActivity;
import com.jalladex.custom.ui.activity.PromotionDetailActivity;
import com.jalladex.custom.ui.activity.PromotionListActivity;
import com.jalladex.custom.ui.activity.SeatActivity;
import com.jalladex.custom.ui.activity.SelectCinemaActivity;
import com.jalladex.custom.ui.activity.SelectCityActivity;
import com.jalladex.custom.ui.activity.StagePreviewActivity;
import com.jalladex.custom.ui.activity.VideoFullScreenPlayActivity;
import com.jalladex.custom.ui.activity.account.CheckOldMobileActivity;
import com.jalladex.custom.ui.activity.account.UpdateNameActivity;
import com.jalladex.custom.ui.activity.account.UserAccountActivity;
import com.jalladex.custom.ui.activity.card.BindMemberCardActivity;
import com.jalladex.custom.ui.activity.card.CardDetailActivity;
import com.jalladex.custom.ui.activity.card.CardRechargeActivity;
import com.jalladex.custom.ui.activity.card.MyCardListActivity;
import com.jalladex.custom.ui.activity.cinema.CinemaDetailActivity_hyc;
import com.jalladex.custom.ui.activity.logon.LoginActivityNew;
import com.jalladex.custom.ui.activity.logon.ResetPasswordActivity;
import com.jalladex.custom.ui.activity.movies.MoviesListActivity;
import com.jalladex.custom.ui.activity.order.OrderConfirmActivity;
import com.jalladex.custom.ui.activity.order.OrderListActivity;
import com.jalladex.custom.ui.activity.order.OrderPaySuccessActivity;
import com.jalladex.custom.ui.activity.order.OrderPaymentActivityNew;
import com.jalladex.custom.ui.widget.LoopViewPager;
import com.jalladex.custom.ui.widget.navigation.NavBarLayout;

import app.adapter.AdvertPagerAdapter;
import app.util.ActivityNavigator;
import app.util.ActivityStack;
import util.JsonUtils;
import util.StringUtils;
import app.util.ToastUtils;

import base.Logger;

import broadcast.BroadcastManager;

import net.HttpResponse;

import java.util.List;

/**
 * Each instance joins ActivityStack on create and leaves it on destroy, and receives dispatcher
 * events through onBroadcast while it is alive.
 */
public abstract class BaseActivity extends FragmentActivity implements
		BroadcastManager.BroadcastListener {

	/**
	 * Modes accepted by handleResponse and handleResponseWithCallback; MODE_NONE and any other
	 * value fall through to the default branch.
	 */
	public static final int MODE_NONE = 0;
	public static final int MODE_TOAST = 1;
	public static final int MODE_ERROR_PAGE = 2;
	public static final int MODE_DIALOG = 3;

	/**
	 * Views from the shared shell layout; contentView stays null when getLayoutId returns 0.
	 */
	protected NavBarLayout navBar;
	protected FrameLayout contentLayout;
	protected View contentView;
	protected View errorPageView;
	protected LoopViewPager advertPager;

	/**
	 * Holds at most one progress dialog at a time, because showLoading dismisses the previous one
	 * before creating a new one.
	 */
	protected Dialog loadingDialog;

	/**
	 * Main-thread handler that drives the advert auto-scroll loop; onDestroy and the advert close
	 * button remove the pending runnable from it.
	 */
	protected final Handler handler = new Handler();

	/**
	 * Created and registered in onCreate only when needsBroadcastReceiver is true, and
	 * unregistered in onDestroy under the same condition.
	 */
	protected BroadcastReceiver actionReceiver;

	/**
	 * Fully qualified runtime class name, set in onCreate and used as the log tag by the
	 * page-tracking methods.
	 */
	protected String className;
	public Dialog dialog;
	/**
	 * Selects which session-invalid event showLoginExpired dispatches: USER_SESSION_INVALID when
	 * true, USER_SESSION_INVALID_IN_ACCOUNT when false.
	 */
	public boolean isMainSession = true;

	/**
	 * The order matters: the window features are set before setContentView, the shell views are
	 * looked up before being styled, and the receiver is registered before the subclass hooks run
	 * so that events can reach it during init.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityStack.addActivity(this);

		// requestWindowFeature must be called before setContentView, otherwise Android throws, so
		// full-screen screens are set up first.
		if (isFullScreen()) {
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}

		setContentView(R.layout.activity_base);

		// The translucent status flag exists only from API 19 (KITKAT), so older devices get only
		// the StatusBarHelper tint.
		if (isStatusBarTintEnabled()) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				setTranslucentStatus(true);
			}

			StatusBarHelper statusBarHelper = new StatusBarHelper(this);
			statusBarHelper.setTintEnabled(true);
			statusBarHelper.refresh();
		}

		className = getClass().getName();
		Logger.e(getClass().getName(), "onCreate---->>>>" + hasNavBar());
		// The shell's divider starts hidden; resetNavBar hides it again after a navigation bar
		// reset.
		findViewById(R.id.layout_divider).setVisibility(View.GONE);
		navBar = (NavBarLayout) findViewById(R.id.layout_nav_bar);

		contentLayout = (FrameLayout) findViewById(R.id.layout_content);

		// Colors come from ColorHelper by fixed index, so a theme change is picked up only when
		// the activity is created again; APP_COLOR_CHANGED finishes screens rather than recoloring
		// them.
		navBar.setNavBarBackgroundColor(ColorHelper.getColor(0));
		contentLayout.setBackgroundColor(ColorHelper.getColor(1));
		// Without a navigation bar the content background is made transparent, which overrides the
		// themed color set just above.
		if (!hasNavBar()) {
			contentLayout.setBackgroundColor(Color.TRANSPARENT);
			navBar.setVisibility(View.GONE);
		}
		navBar.setThemeColor(ColorHelper.getColor(15));
		navBar.setTitleColor(ColorHelper.getColor(15));

		// Replaces the shell's layout params for the content area with plain MATCH_PARENT params,
		// which drops any positioning rules from the XML, for example placement below the
		// navigation bar.
		if (isFullWidthContent()) {
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			contentLayout.setLayoutParams(lp);
		}

		// A subclass that returns 0 gets no contentView, so the error-page helpers that fall back
		// to contentView need a nonzero layout id.
		int id = getLayoutId();
		if (id != 0) {
			contentView = LayoutInflater.from(this).inflate(id, null);
			contentLayout.addView(contentView);
		}

		// Any receiver left from an earlier registration is unregistered before a new one is
		// created, so one activity never holds two registrations with the dispatcher.
		if (needsBroadcastReceiver()) {
			BroadcastManager b = AppContext.getInstance().getEventDispatcher();

			if (actionReceiver != null) {
				b.unregisterReceiver(actionReceiver);
			}
			actionReceiver = b.createReceiver(this);
			IntentFilter i = new IntentFilter();
			addActions(i);

			b.registerReceiver(actionReceiver, i);
		}

		// Subclass hooks run in this fixed order, followed by an initial advert refresh; because
		// initView runs first, views are available to initData and initListener.
		initView();
		initData();
		initListener();
		onPostInit();
		refreshAdvert();
	}

	/**
	 * Sets or clears the translucent-status bit in the window flags without touching the other
	 * flags, then writes the attributes back so the change takes effect.
	 */
	@TargetApi(19)
	protected void setTranslucentStatus(boolean on) {
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}

	/**
	 * 是否全屏
	 */
	protected boolean isFullScreen() {
		return false;
	}

	/**
	 * 是否设置状态栏颜色
	 */
	protected boolean isStatusBarTintEnabled() {
		return true;
	}

	/**
	 * 是否有导航栏
	 */
	protected boolean hasNavBar() {
		return true;
	}
	
	/**
	 * 在 onCreate 方法执行完毕后执行的函数
	 */
	protected void onPostInit() {
		
	}
	
	protected boolean isSwipeEnabled() {
		return true;
	}

	/**
	 * Page tracking starts on every resume and ends on every pause, so each visible stretch of a
	 * screen is reported as a separate page view.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		trackPageStart();
	}

	/**
	 * 统计属性（页面统计）
	 */
	private void trackPageStart() {
		// Only the first matching instanceof branch fires, so a screen that extends another listed
		// class is reported under the earlier branch. Screens that match no branch are not
		// reported but are still logged below. trackPageEnd must test the classes in the same
		// order so that each onPageStart is paired with an onPageEnd under the same name.
		if (this instanceof SelectCityActivity) {
			StatService.onPageStart(BaseActivity.this,
					getString(R.string.mtj_select_city));
		} else if (this instanceof SelectCinemaActivity) {
			StatService.onPageStart(BaseActivity.this,
					getString(R.string.mtj_select_cinema));
		} else if (this instanceof MoviesListActivity) {
			StatService.onPageStart(BaseActivity.this,
					getString(R.string.mtj_movie_list));
		} else if (this instanceof MovieDetailActivity) {
			StatService.onPageStart(BaseActivity.this,
					getString(R.string.mtj_movie_details));
		} else if (this instanceof PromotionDetailActivity) {
			StatService.onPageStart(BaseActivity.this,
					getString(R.string.mtj_adv_ditails));
		} else if (this instanceof PromotionActivity) {
			StatService.onPageStart(BaseActivity.this,
					getString(R.string.mtj_cinema_promotion));
		} else if (this instanceof MovieSmallImageActivity) {
			StatService.onPageStart(BaseActivity.this,
					getString(R.string.mtj_movie_small_image));
		} else if (this instanceof StagePreviewActivity) {
			StatService.onPageStart(BaseActivity.this,
					getString(R.string.mtj_movie_stagePreview));
		} else if (this instanceof VideoFullScreenPlayActivity) {
			StatService.onPageStart(BaseActivity.this,
					getString(R.string.mtj_movie_yugao));
		} else if (this instanceof MainActivity) {
			StatService.onPageStart(BaseActivity.this,
					getString(R.string.mtj_cinema_main));
		} else if (this instanceof SeatActivity) {
			StatService.onPageStart(BaseActivity.this,
					getString(R.string.mtj_select_seat));
		} else if (this instanceof OrderConfirmActivity) {
			StatService.onPageStart(BaseActivity.this,
					getString(R.string.mtj_order_confirm));
		} else if (this instanceof OrderPaymentActivityNew) {
			StatService.onPageStart(BaseActivity.this,
					getString(R.string.mtj_order_pay));
		} else if (this instanceof OrderPaySuccessActivity) {
			StatService.onPageStart(BaseActivity.this,
					getString(R.string.mtj_order_pay_finish));
		} else if (this instanceof PromotionListActivity) {
			StatService.onPageStart(BaseActivity.this,
					getString(R.string.mtj_bottom_promotion));
		} else if (this instanceof PromotionDetailActivity) {
			StatService.onPageStart(BaseActivity.this,
					getString(R.string.mtj_promotion_details));
		} else if (this instanceof PersonalCenterActivity) {
			StatService.onPageStart(BaseActivity.this,
					getString(R.string.mtj_bottom_mime));
		} else if (this instanceof UserAccountActivity) {
			StatService.onPageStart(BaseActivity.this,
					getString(R.string.mtj_user_info));
		} else if (this instanceof UpdateNameActivity) {
			StatService.onPageStart(BaseActivity.this,
					getString(R.string.mtj_modify_nick_name));
		} else if (this instanceof ResetPasswordActivity) {
			StatService.onPageStart(BaseActivity.this,
					getString(R.string.mtj_modify_pwd));
		} else if (this instanceof CheckOldMobileActivity) {
			StatService.onPageStart(BaseActivity.this,
					getString(R.string.mtj_modify_mobile));
		} else if (this instanceof OrderListActivity) {
			StatService.onPageStart(BaseActivity.this,
					getString(R.string.mtj_order_list));
		} else if (this instanceof OrderPaySuccessActivity) {
			StatService.onPageStart(BaseActivity.this,
					getString(R.string.mtj_order_details));
		} else if (this instanceof MyCardListActivity) {
			StatService.onPageStart(BaseActivity.this,
					getString(R.string.mtj_card_list));
		} else if (this instanceof CardDetailActivity) {
			StatService.onPageStart(BaseActivity.this,
					getString(R.string.mtj_card_details));
		} else if (this instanceof BindMemberCardActivity) {
			StatService.onPageStart(BaseActivity.this,
					getString(R.string.mtj_bind_card));
		} else if (this instanceof BindMemberCardActivity) {
			StatService.onPageStart(BaseActivity.this,
					getString(R.string.mtj_bind_card));
		} else if (this instanceof BindMemberCardActivity) {
			StatService.onPageStart(BaseActivity.this,
					getString(R.string.mtj_bind_card));
		} else if (this instanceof CardRechargeActivity) {
			StatService.onPageStart(BaseActivity.this,
					getString(R.string.mtj_card_recharge));
		} else if (this instanceof FeedbackActivity) {
			StatService.onPageStart(BaseActivity.this,
					getString(R.string.mtj_feedback));
		} else if (this instanceof LoginActivityNew) {
			StatService.onPageStart(BaseActivity.this,
					getString(R.string.mtj_login));
		} else if (this instanceof CinemaDetailActivity_hyc) {
			StatService.onPageStart(BaseActivity.this,
					getString(R.string.mtj_cinema_details));
		}
		// Logs every resumed screen, tracked or not, under the class name tag.
		Logger.e(className,
				"onPageStart activity name = " + getClass().getSimpleName());
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Dismissing the loading dialog here means a progress dialog never stays visible after its
		// screen is paused.
		dismissLoading();
		trackPageEnd();
	}

	/**
	 * 统计属性（页面统计）
	 */
	private void trackPageEnd() {
		// Mirrors trackPageStart branch for branch; if a name here differs from the one used on
		// start, the statistics service is left with an unmatched page.
		if (this instanceof SelectCityActivity) {
			StatService.onPageEnd(BaseActivity.this,
					getString(R.string.mtj_select_city));
		} else if (this instanceof SelectCinemaActivity) {
			StatService.onPageEnd(BaseActivity.this,
					getString(R.string.mtj_select_cinema));
		} else if (this instanceof MoviesListActivity) {
			StatService.onPageEnd(BaseActivity.this,
					getString(R.string.mtj_movie_list));
		} else if (this instanceof MovieDetailActivity) {
			StatService.onPageEnd(BaseActivity.this,
					getString(R.string.mtj_movie_details));
		} else if (this instanceof PromotionDetailActivity) {
			StatService.onPageEnd(BaseActivity.this,
					getString(R.string.mtj_adv_ditails));
		} else if (this instanceof PromotionActivity) {
			StatService.onPageEnd(BaseActivity.this,
					getString(R.string.mtj_cinema_promotion));
		} else if (this instanceof MovieSmallImageActivity) {
			StatService.onPageEnd(BaseActivity.this,
					getString(R.string.mtj_movie_small_image));
		} else if (this instanceof StagePreviewActivity) {
			StatService.onPageEnd(BaseActivity.this,
					getString(R.string.mtj_movie_stagePreview));
		} else if (this instanceof VideoFullScreenPlayActivity) {
			StatService.onPageEnd(BaseActivity.this,
					getString(R.string.mtj_movie_yugao));
		} else if (this instanceof MainActivity) {
			StatService.onPageEnd(BaseActivity.this,
					getString(R.string.mtj_cinema_main));
		} else if (this instanceof SeatActivity) {
			StatService.onPageEnd(BaseActivity.this,
					getString(R.string.mtj_select_seat));
		} else if (this instanceof OrderConfirmActivity) {
			StatService.onPageEnd(BaseActivity.this,
					getString(R.string.mtj_order_confirm));
		} else if (this instanceof OrderPaymentActivityNew) {
			StatService.onPageEnd(BaseActivity.this,
					getString(R.string.mtj_order_pay));
		} else if (this instanceof OrderPaySuccessActivity) {
			StatService.onPageEnd(BaseActivity.this,
					getString(R.string.mtj_order_pay_finish));
		} else if (this instanceof PromotionListActivity) {
			StatService.onPageEnd(BaseActivity.this,
					getString(R.string.mtj_bottom_promotion));
		} else if (this instanceof PromotionDetailActivity) {
			StatService.onPageEnd(BaseActivity.this,
					getString(R.string.mtj_promotion_details));
		} else if (this instanceof PersonalCenterActivity) {
			StatService.onPageEnd(BaseActivity.this,
					getString(R.string.mtj_bottom_mime));
		} else if (this instanceof UserAccountActivity) {
			StatService.onPageEnd(BaseActivity.this,
					getString(R.string.mtj_user_info));
		} else if (this instanceof UpdateNameActivity) {
			StatService.onPageEnd(BaseActivity.this,
					getString(R.string.mtj_modify_nick_name));
		} else if (this instanceof ResetPasswordActivity) {
			StatService.onPageEnd(BaseActivity.this,
					getString(R.string.mtj_modify_pwd));
		} else if (this instanceof CheckOldMobileActivity) {
			StatService.onPageEnd(BaseActivity.this,
					getString(R.string.mtj_modify_mobile));
		} else if (this instanceof OrderListActivity) {
			StatService.onPageEnd(BaseActivity.this,
					getString(R.string.mtj_order_list));
		} else if (this instanceof OrderPaySuccessActivity) {
			StatService.onPageEnd(BaseActivity.this,
					getString(R.string.mtj_order_details));
		} else if (this instanceof MyCardListActivity) {
			StatService.onPageEnd(BaseActivity.this,
					getString(R.string.mtj_card_list));
		} else if (this instanceof CardDetailActivity) {
			StatService.onPageEnd(BaseActivity.this,
					getString(R.string.mtj_card_details));
		} else if (this instanceof BindMemberCardActivity) {
			StatService.onPageEnd(BaseActivity.this,
					getString(R.string.mtj_bind_card));
		} else if (this instanceof BindMemberCardActivity) {
			StatService.onPageEnd(BaseActivity.this,
					getString(R.string.mtj_bind_card));
		} else if (this instanceof BindMemberCardActivity) {
			StatService.onPageEnd(BaseActivity.this,
					getString(R.string.mtj_bind_card));
		} else if (this instanceof CardRechargeActivity) {
			StatService.onPageEnd(BaseActivity.this,
					getString(R.string.mtj_card_recharge));
		} else if (this instanceof FeedbackActivity) {
			StatService.onPageEnd(BaseActivity.this,
					getString(R.string.mtj_feedback));
		} else if (this instanceof LoginActivityNew) {
			StatService.onPageEnd(BaseActivity.this,
					getString(R.string.mtj_login));
		} else if (this instanceof CinemaDetailActivity_hyc) {
			StatService.onPageEnd(BaseActivity.this,
					getString(R.string.mtj_cinema_details));
		}

		Logger.e(className,
				"onPageEnd  activity name = " + getClass().getSimpleName());
	}

	/**
	 * Cleanup that keeps the advert loop and the dispatcher from reaching this activity after it
	 * is destroyed.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityStack.removeActivity(this);
		// The advert runnable reposts itself every 3000 ms, so it would keep running on the shared
		// handler after destruction unless it is removed here.
		if (advertRunnable != null) {
			handler.removeCallbacks(advertRunnable);
		}
		// This checks the same condition as the registration in onCreate, so an activity whose
		// needsBroadcastReceiver changes at runtime could skip this step.
		if (needsBroadcastReceiver() && actionReceiver != null) {
			AppContext.getInstance().getEventDispatcher().unregisterReceiver(actionReceiver);
		}

		Logger.e(getClass().getName(), "       onDestroy----<<<<");
	}

	/**
	 * Layout resource inflated into the content area; 0 means that no content view is added.
	 */
	protected abstract int getLayoutId();

	protected abstract void initView();

	protected abstract void initData();

	protected abstract void initListener();

	/**
	 * When true, onCreate replaces the content area's layout params with MATCH_PARENT in both
	 * directions.
	 */
	protected boolean isFullWidthContent() {
		return false;
	}

	/**
	 * Returning false skips both the receiver registration in onCreate and the unregistration in
	 * onDestroy.
	 */
	protected boolean needsBroadcastReceiver() {
		return true;
	}

	/**
	 * Subclasses that override this should call super so that the exit and session events keep
	 * closing their screen. RETURN_SEAT_ACTIVITY, PAY_TIME_OUT_ACTIVITY and PAY_BACK are
	 * registered but ignored by the base onBroadcast, so they have an effect only in subclasses
	 * that override onBroadcast.
	 */
	protected void addActions(IntentFilter filter) {
		filter.addAction("APP_EXIT");
		filter.addAction("FINISH_ACTIVITY");
		filter.addAction("APP_COLOR_CHANGED");
		filter.addAction("USER_SESSION_INVALID");
		filter.addAction("USER_SESSION_INVALID_IN_ACCOUNT");
		filter.addAction("USER_LOG_OUT");
		filter.addAction("NETWORK_CHANGED");
		filter.addAction("RETURN_MAIN_ACTIVITY");
		filter.addAction("RETURN_SEAT_ACTIVITY");
		filter.addAction("PAY_TIME_OUT_ACTIVITY");
		filter.addAction("PAY_BACK");
		// ADVERT_CHANGED is subscribed only by screens that declare an advert container, which
		// keeps refreshAdvert from running on screens without one.
		if (getAdvertContainerId() != 0) {
			filter.addAction("ADVERT_CHANGED");
		}
	}

	/**
	 * NETWORK_CHANGED retries the last failed request only if the error page is showing with a
	 * retry tag and the network is now available. Exit, session and logout events finish the
	 * screen, and ADVERT_CHANGED rebuilds the advert pager.
	 */
	@Override
	public void onBroadcast(String action, int result, Bundle data) {
		if (action.equals("NETWORK_CHANGED")) {
			if (isErrorPageShowing()) {
				if (AppContext.getInstance().networkAvailable) {
					onErrorMessage(retryTag);
				}
			}
		} else if (action.equals("FINISH_ACTIVITY")
				|| action
						.equals("APP_COLOR_CHANGED")
				|| action
						.equals("USER_SESSION_INVALID")
				|| action
						.equals("USER_SESSION_INVALID_IN_ACCOUNT")
				|| action.equals("USER_LOG_OUT")
				|| action
						.equals("RETURN_MAIN_ACTIVITY")
				|| action.equals("BIND_NEW_MOBILE")
				|| action.equals("APP_EXIT")) {
			// Because every live BaseActivity registers these actions, one dispatched USER_LOG_OUT
			// or APP_EXIT finishes all of them at once. BIND_NEW_MOBILE is not in the base filter,
			// so it only arrives if a subclass adds it.
			finish();
		} else if (action.equals("ADVERT_CHANGED")) {
			refreshAdvert();
		}
	}

	public NavBarLayout getNavBar() {
		return navBar;
	}

	/**
	 * Restores the navigation bar's defaults and hides the divider again, matching the state set
	 * in onCreate.
	 */
	protected void resetNavBar() {
		navBar.reset();
		findViewById(R.id.layout_divider).setVisibility(View.GONE);
	}

	/**
	 * Sends an event through the app-wide dispatcher, so every registered screen, this one
	 * included, receives it in onBroadcast if its filter matches.
	 */
	protected void dispatchAction(String action, int opcode, Bundle data) {
		AppContext.getInstance().getEventDispatcher()
				.dispatch(action, opcode, data);
	}

	/**
	 * Colors a TextView in this activity with themed color index 16; the id must refer to a
	 * TextView or the cast fails.
	 */
	protected void tintTextView(int id) {
		((TextView) findViewById(id)).setTextColor(ColorHelper
				.getColor(16));
	}

	/**
	 * Replaces whatever fragment sits in container id with a fresh instance of klass within a
	 * single transaction.
	 */
	protected void showFragment(int id, Class<? extends BaseFragment> klass) {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();

		Fragment f = fm.findFragmentById(id);
		if (f != null) {
			transaction.remove(f);
		}

		// Creating the fragment by reflection needs a public no-argument constructor; if creation
		// throws, the exception is printed and the transaction still commits the removal, which
		// leaves the container empty.
		try {
			transaction.add(id, klass.newInstance());
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}

		transaction.commit();
	}

	/**
	 * SYSTEM_UI_FLAG_HIDE_NAVIGATION exists only from API 14, so the call is skipped on older
	 * versions.
	 */
	@TargetApi(11)
	private void hideSystemUi() {
		if (Build.VERSION.SDK_INT >= 14) {
			getWindow()
					.getDecorView()
					.setSystemUiVisibility(
							View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
		}
	}

	/**
	 * A text id of 0 selects the default wait message. The dialog is built by DialogFactory and
	 * stored in loadingDialog so that dismissLoading and onPause can close it.
	 */
	public void showLoading(int text, boolean cancelable, boolean canceledOnTouchOutside,
							final DialogInterface.OnCancelListener cancelListener) {
		// Closing any existing dialog first means repeated calls replace the dialog instead of
		// stacking several of them.
		dismissLoading();
		String txt = (text == 0) ? getString(R.string.common_please_wait)
				: getString(text);
		loadingDialog = DialogFactory.createProgressDialog(this,
				txt, cancelable, canceledOnTouchOutside, cancelListener);
		loadingDialog.show();
	}

	/**
	 * The dialog itself is always cancelable; the argument sets only whether a touch outside the
	 * dialog cancels it.
	 */
	public void showWaiting(boolean cancelable) {
		showLoading(R.string.common_please_wait, true, cancelable, null);
	}

	public void showDefaultWaiting() {
		showLoading(R.string.common_please_wait, true, true, null);
	}

	public void showLoadingWithText(int id) {
		showLoading(id, true, true, null);
	}

	/**
	 * Safe to call when no dialog was ever shown or when it is already closed.
	 */
	public void dismissLoading() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	/**
	 * Tag of the request whose failure last went through handleResponse; it is passed back to
	 * onErrorMessage when the user taps retry or the network returns.
	 */
	private String retryTag;

	/**
	 * Same as showErrorPageWithRetry with retry enabled.
	 */
	public void showErrorPage(String msg, View target) {
		showErrorPageWithRetry(msg, target, true);
	}

	/**
	 * Hides target, or the whole contentView when target is null, and shows the shared error page
	 * with msg. A tap on the page, its text or its image calls onErrorMessage with the current
	 * retryTag when retry is true.
	 */
	public void showErrorPageWithRetry(String msg, View target, final boolean retry) {
		// The error page is inflated and attached only on the first call; later calls reuse it
		// wherever it was first attached, even when a different target is passed.
		if (errorPageView == null) {
			errorPageView = LayoutInflater.from(BaseActivity.this).inflate(
					R.layout.layout_error_page, null, false);

			// When a target is given, the error page is added to the target's parent with the
			// target's own layout params, so it takes the same spot in that layout.
			if (target != null) {
				ViewGroup.LayoutParams lp = target.getLayoutParams();
				ViewGroup p = (ViewGroup) target.getParent();
				p.addView(errorPageView, lp);
				errorPageView.setMinimumHeight(100);
			} else {
				contentLayout.addView(errorPageView);
			}
		}

		// A null target hides contentView, so this path needs a layout from getLayoutId.
		if (target == null) {
			contentView.setVisibility(View.GONE);
		} else {
			target.setVisibility(View.GONE);
		}

		TextView txt = (TextView) errorPageView
				.findViewById(R.id.error_page_warning);
		txt.setTextColor(ColorHelper.getAccentColor());
		// An empty message hides the text view. That view is not made visible again later, so a
		// message passed on a later call stays hidden.
		if (TextUtils.isEmpty(msg)) {
			txt.setVisibility(View.GONE);
		} else {
			txt.setText(msg);
		}

		// retryTag is read when the click happens rather than when the listener is created, so a
		// later handleResponse call changes which tag the retry reports.
		View.OnClickListener retryClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (retry) {
					onErrorMessage(retryTag);
				}
			}
		};
		errorPageView.setOnClickListener(retryClickListener);
		txt.setOnClickListener(retryClickListener);

		ImageView img = (ImageView) errorPageView
				.findViewById(R.id.error_page_image);
		img.setImageResource(R.drawable.home_icon_error);
		img.setOnClickListener(retryClickListener);

		// The page is made visible last, after its text and listeners are in place.
		errorPageView.setVisibility(View.VISIBLE);
	}

	/**
	 * Mirror of showErrorPageWithRetry: a null target restores contentView, so the same target
	 * must be passed to both calls.
	 */
	public void hideErrorPage(View target) {
		if (errorPageView != null) {
			errorPageView.setVisibility(View.GONE);
		}

		if (target != null) {
			target.setVisibility(View.VISIBLE);
		} else {
			contentView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Shows the failure in the chosen mode, records msgTag for retries, and then separately checks
	 * for code 205 with a stored session id, which opens the login-expired dialog in addition to
	 * any toast or error page shown.
	 */
	public void handleResponse(int mode, String msgTag,
									HttpResponse response) {
		// MODE_TOAST shows nothing when the response or its message is missing; MODE_ERROR_PAGE
		// still shows the page, with its text hidden.
		switch (mode) {
			case MODE_TOAST: {
				if (response != null && !TextUtils.isEmpty(response.message)) {
					ToastUtils.showToast(response.message);
				}
			}

			break;
			case MODE_ERROR_PAGE:
				showErrorPage(
						response != null && !TextUtils.isEmpty(response.message) ? response.message
								: null, getErrorTargetView());
				break;
			case MODE_DIALOG:
				// MODE_DIALOG reads response.code without a null check, so callers must pass a
				// non-null response in this mode; code 205 skips the warning here because the
				// check below opens the login-expired dialog instead.
				if (response.code != 205) {
					showWarnDialog(response.message, null);
				}
				break;
			default:
				break;
		}
		// retryTag is updated for every mode, MODE_NONE included, so isErrorPageShowing and the
		// retry click use the tag of the most recent response.
		retryTag = msgTag;

		if (response != null && response.code == 205
				&& !TextUtils.isEmpty(AppContext
				.getInstance().appInfo.getSessionId())) {
			showLoginExpired();
		}
	}

	/**
	 * In dialog mode a code 205 with a session id shows only the login-expired dialog, and
	 * anything else shows a warning that reports back to callback. This path does not update
	 * retryTag, and it dereferences response, so the response must not be null.
	 */
	public void handleResponseWithCallback(int mode, String msgTag,
										   HttpResponse response, DialogFactory.ConfirmCallback callback) {
		switch (mode) {
			case MODE_DIALOG:
				if (response.code == 205
						&& !TextUtils.isEmpty(AppContext
						.getInstance().appInfo.getSessionId())) {
					showLoginExpired();
				} else {
					showWarnDialog(response.message, callback);
				}
				break;
			// Toast and error-page modes go through handleResponse unchanged, and callback is not
			// used.
			case MODE_TOAST:
			case MODE_ERROR_PAGE:
				handleResponse(mode, msgTag, response);
				break;
			default:
				break;
		}
	}

	public void showAlertWithCallback(String msg, DialogFactory.ConfirmCallback callback) {
		showWarnDialog(msg, callback);
	}

	public void showAlert(String msg) {
		showWarnDialog(msg, null);
	}

	/**
	 * Both branches show the same non-cancelable warning; with a callback the button reads
	 * common_ok, without one it reads common_i_know.
	 */
	private void showWarnDialog(String msg, DialogFactory.ConfirmCallback callback) {
		if (callback != null) {
			DialogFactory.showConfirmDialog(BaseActivity.this, 0,
					getString(R.string.warm_tip), msg,
					getString(R.string.common_ok), 0, callback)
					.setCancelable(false);
		} else {
			DialogFactory
					.showConfirmDialog(BaseActivity.this, 0,
							getString(R.string.warm_tip), msg,
							getString(R.string.common_i_know), 0, callback)
					.setCancelable(false);
		}
	}

	/**
	 * 点击重试回调
	 */
	public void onErrorMessage(String tag) {
		// none-impl
	}

	/**
	 * Confirming dispatches a session-invalid event chosen by isMainSession; every screen
	 * registered for that event, this one included, then finishes in onBroadcast. The dialog
	 * cannot be dismissed with back.
	 */
	public void showLoginExpired() {
		DialogFactory.ConfirmCallback callback = new DialogFactory.ConfirmCallback() {
			@Override
			public void onPositive(int requestCode) {
				if (isMainSession) {
					AppContext.getInstance().getEventDispatcher()
							.dispatch("USER_SESSION_INVALID", 0,
									null);
				} else {
					AppContext
							.getInstance()
							.getEventDispatcher()
							.dispatch("USER_SESSION_INVALID_IN_ACCOUNT",
									0, null);
				}
			}

			@Override
			public void onNegative(int requestCode) {
			}

			@Override
			public void onNeutral(int requestCode) {
			}
		};

		DialogFactory.showConfirmDialog(BaseActivity.this, 0,
				getString(R.string.warm_tip),
				getString(R.string.login_expire_tip),
				getString(R.string.common_ok), 0, callback).setCancelable(false);
	}

	/**
	 * Subclasses return the view that handleResponse should swap for the error page; null swaps
	 * out the whole contentView.
	 */
	protected View getErrorTargetView() {
		return null;
	}

	/**
	 * True only when a tagged request has failed and the error page is currently visible, which
	 * keeps NETWORK_CHANGED from retrying on screens that never showed a failure.
	 */
	protected boolean isErrorPageShowing() {
		return !TextUtils.isEmpty(retryTag) && errorPageView != null
				&& errorPageView.getVisibility() == View.VISIBLE;
	}

	/**
	 * Id of a ViewGroup in this activity that hosts the advert pager; 0 disables adverts and
	 * leaves ADVERT_CHANGED unsubscribed.
	 */
	protected int getAdvertContainerId() {
		return 0;
	}

	/**
	 * Called at the end of onCreate and on ADVERT_CHANGED; it rebuilds the pager without an advert
	 * list, leaving the content to AdvertPagerAdapter's own defaults.
	 */
	protected void refreshAdvert() {
		showAdvert(null, true);
	}

	/**
	 * The latest auto-scroll runnable, kept so that a rebuild, the close button or onDestroy can
	 * remove it from the handler.
	 */
	private Runnable advertRunnable;

	/**
	 * 广告加载需要一定条件
	 */
	protected void showAdvert(List<Advert> adverts, boolean closable) {
		// Each call inflates a new pager and replaces whatever the container held, so calling it
		// repeatedly does not add pagers. The container is shown only when the adapter has items
		// and MainActivity.isExiting is true.
		if (getAdvertContainerId() != 0) {
			View view = LayoutInflater.from(BaseActivity.this).inflate(
					R.layout.layout_advert_content, null, false);
			advertPager = (LoopViewPager) view
					.findViewById(R.id.advert_view_pager);
			View close = view.findViewById(R.id.advert_view_close);

			// Closing removes the pager and its timer and sets MainActivity.isExiting to false, so
			// later showAdvert calls keep the container hidden until the flag is set true again.
			if (closable) {
				close.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (advertRunnable != null) {
							handler.removeCallbacks(advertRunnable);
						}
						ViewGroup parent = ((ViewGroup) findViewById(getAdvertContainerId()));
						parent.removeAllViews();
						parent.setVisibility(View.GONE);
						MainActivity.isExiting = false;
					}
				});
			} else {
				close.setVisibility(View.GONE);
			}

			// The container id must resolve to a ViewGroup in this activity's layout, or the cast
			// or the method calls on it fail.
			ViewGroup parent = ((ViewGroup) findViewById(getAdvertContainerId()));
			parent.removeAllViews();
			parent.addView(view);

			final AdvertPagerAdapter adapter = new AdvertPagerAdapter(
					BaseActivity.this);
			// A null list leaves the adapter in its default state instead of clearing it.
			if (adverts != null) {
				adapter.setAdverts(adverts);
			}

			advertPager.setOnPageChangeListener(adapter);
			advertPager.setAdapter(adapter);

			if (adapter.getCount() > 0 && MainActivity.isExiting) {
				parent.setVisibility(View.VISIBLE);

				// The runnable moves to adapter.getNextPosition() and then posts itself again,
				// giving an endless loop with 3000 ms between pages that only removeCallbacks
				// stops.
				Runnable r = new Runnable() {

					@Override
					public void run() {
						advertPager.setCurrentItem(adapter.getNextPosition(),
								true);
						handler.postDelayed(this, 3000);
					}

				};
				// The previous loop is removed before the new one is posted, so a rebuild never
				// leaves two timers moving the same pager.
				if (advertRunnable != null) {
					handler.removeCallbacks(advertRunnable);
				}
				handler.postDelayed(r, 3000);
				advertRunnable = r;
			} else {
				parent.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 广告加载不需要条件
	 */
	protected void showAdvertNoLimit(List<Advert> adverts, boolean closable) {
		// Same steps as showAdvert, but the container is shown whenever the adapter has items,
		// without checking MainActivity.isExiting.
		if (getAdvertContainerId() != 0) {
			View view = LayoutInflater.from(BaseActivity.this).inflate(
					R.layout.layout_advert_content, null, false);
			advertPager = (LoopViewPager) view
					.findViewById(R.id.advert_view_pager);
			View close = view.findViewById(R.id.advert_view_close);

			if (closable) {
				close.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (advertRunnable != null) {
							handler.removeCallbacks(advertRunnable);
						}
						ViewGroup parent = ((ViewGroup) findViewById(getAdvertContainerId()));
						parent.removeAllViews();
						parent.setVisibility(View.GONE);
						MainActivity.isExiting = false;
					}
				});
			} else {
				close.setVisibility(View.GONE);
			}

			ViewGroup parent = ((ViewGroup) findViewById(getAdvertContainerId()));
			parent.removeAllViews();
			parent.addView(view);

			final AdvertPagerAdapter adapter = new AdvertPagerAdapter(
					BaseActivity.this);
			if (adverts != null) {
				adapter.setAdverts(adverts);
			}

			advertPager.setOnPageChangeListener(adapter);
			advertPager.setAdapter(adapter);

			if (adapter.getCount() > 0) {
				parent.setVisibility(View.VISIBLE);

				Runnable r = new Runnable() {

					@Override
					public void run() {
						advertPager.setCurrentItem(adapter.getNextPosition(),
								true);
						handler.postDelayed(this, 3000);
					}

				};
				if (advertRunnable != null) {
					handler.removeCallbacks(advertRunnable);
				}
				handler.postDelayed(r, 3000);
				advertRunnable = r;
			} else {
				parent.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Shows the login-expired dialog only while a session id is stored; with no session nothing is
	 * shown. type is passed to the login screen as its string form, for example 3 becomes "3".
	 */
	protected void showLogoutDialog(final boolean mainSession, final int type) {
		if (!TextUtils.isEmpty(AppContext
				.getInstance().appInfo.getSessionId())) {
			DialogFactory
					.showConfirmDialog(BaseActivity.this, 0,
							getString(R.string.warm_tip),
							getString(R.string.login_expire_tip),
							getString(R.string.common_ok), 0,
							new DialogFactory.ConfirmCallback() {
								@Override
								public void onPositive(int requestCode) {
									// The login screen is opened before USER_LOG_OUT is
									// dispatched, because that event finishes every registered
									// BaseActivity, this one included.
									ActivityNavigator
											.openLoginWithType(
													BaseActivity.this,
													mainSession, "" + type);
									AppContext
											.getInstance()
											.getEventDispatcher()
											.dispatch("USER_LOG_OUT",
													0, null);
									// User data is cleared after the logout event is dispatched,
									// so screens that handle the event run before the data is
									// gone.
									AppContext.getInstance()
											.clearUserData();
									BaseActivity.this.finish();
								}

								@Override
								public void onNegative(int requestCode) {
								}

								@Override
								public void onNeutral(int requestCode) {
								}
							}).setCancelable(false);
		}

	}

	/**
	 * 处理错误码 681：从购物车中取消失效的商品并弹框提示
	 */
	public boolean handleCartCancel(HttpResponse response, final String type) {
		// Returns true only for code 681; any other code or a null response leaves everything
		// untouched so that the caller can handle it.
		boolean isDealt = false;

		if (response != null && response.code == 681) {
			dismissLoading();
			String data = response.data;
			// Expects data to be JSON with an "ids" field holding a list of strings; empty data, a
			// missing field or an empty list skip the cache update, but the dialog below is still
			// shown.
			if (StringUtils.isNotEmpty(data)) {
				String str = JsonUtils.getJsonString(data, "ids");
				List<String> lists = (List<String>) JsonUtils.fromJsonType(str,
						new TypeToken<List<String>>() {
						}.getType());
				if (lists != null && lists.size() > 0) {
					if (StringUtils.isNotEmpty(type)) {
						// Type "1" removes the ids from the goods cart and "2" from the foods
						// cart; any other type, or an empty one, changes neither.
						if (type.equals("1")) {
							ShopCarCacheManager.getInstance().cancelGoods(lists);
						} else if (type.equals("2")) {
							ShopCarCacheManager.getInstance().cancelFoods(lists);
						}
					}
				}
			}
			// The loading dialog is closed first so that this dialog is not shown over a spinner.
			showShopInvalidDialog(response.message);
			isDealt = true;
		}

		return isDealt;
	}

	/**
	 * Non-cancelable notice for invalid cart items; a null or empty message is shown as an empty
	 * string.
	 */
	public void showShopInvalidDialog(String str) {
		String info = StringUtils.isNotEmpty(str) ? str : "";

		DialogFactory
				.showConfirmDialog(this, 0, getString(R.string.warm_tip), info,
						getString(R.string.common_ok), 0,
						new DialogFactory.ConfirmCallback() {

							@Override
							public void onPositive(int requestCode) {
								// Confirming broadcasts shopinvalidate, opens the home page at tab
								// index 2 and finishes this screen.
								AppContext
										.getInstance()
										.getEventDispatcher()
										.dispatch("shopinvalidate",
												0, null);
								ActivityNavigator.openHomePageAtIndex(
										BaseActivity.this,
										2);
								finish();
							}

							@Override
							public void onNegative(int requestCode) {

							}

							@Override
							public void onNeutral(int requestCode) {

							}
						}).setCancelable(false);
	}

	/**
	 * session过期的统一弹框提醒
	 */
	public void showSessionDialog(final boolean mainSession, final String source) {
		// Unlike showLogoutDialog, this shows the dialog even without a stored session id, and
		// confirming only opens the login screen with source, without logging out or finishing
		// this screen.
		DialogFactory.showConfirmDialog(BaseActivity.this, 0,
				getString(R.string.warm_tip),
				getString(R.string.login_expire_tip),
				getString(R.string.common_ok), 0, new DialogFactory.ConfirmCallback() {
					@Override
					public void onPositive(int requestCode) {
						ActivityNavigator.openLoginWithType(BaseActivity.this,
								mainSession, source);
					}

					@Override
					public void onNegative(int requestCode) {
					}

					@Override
					public void onNeutral(int requestCode) {
					}
				}).setCancelable(false);
	}
}
