/*
 * Runs the order payment screen. It reads the order passed in the intent, shows its price
 * breakdown, and hosts three payment pages (member card, online and coupon) in a pager whose page
 * is kept matched to a tab bar. A background thread posts a tick to a handler every second, and
 * the handler redraws an mm:ss countdown until the order's 900-second payment window ends, then
 * shows a timeout dialog. The order, its number and its bound cards are copied into static
 * BaseFragment fields before the payment fragments are built. Public methods here let other code
 * swap prices, toggle price views, show dialogs and send payment requests through the IWXAPI
 * client.
 */
package com.jalladex.custom.ui.activity.order;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalladex.custom.R;
import com.jalladex.custom.application.ConfigLoader;
import com.jalladex.custom.color.ColorHelper;
import com.jalladex.custom.net.entity.Order;
import com.jalladex.custom.ui.BaseActivity;
import com.jalladex.custom.ui.BaseFragment;
import com.jalladex.custom.ui.DialogFactory;
import com.jalladex.custom.ui.widget.CustomViewPager;
import com.jalladex.custom.ui.widget.SelectorTabLayout;

import app.fragment.PayByCardFragment;
import app.fragment.PayCouponFragment;
import app.fragment.PayOnlineFragment;

import app.util.ToastUtils;
import util.StringUtils;

import base.Logger;

import analytics.EventTracker;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import com.tencent.mm.opensdk.modelpay.PayReq;

public class OrderPaymentActivity extends BaseActivity {

	/**
	 * Static and public, so the total last shown by showOrderPrice or showMarketPrice can be read
	 * without a reference to this activity.
	 */
	public static String totalPrice;
	
	public TextView priceText;
	public TextView priceHintText;
	public CustomViewPager viewPager;
	private SelectorTabLayout tabLayout;
	
	private PayCouponFragment couponFragment;
	private PayByCardFragment cardFragment;
	private PayOnlineFragment onlineFragment;
	
	private LinearLayout feeLayout;
	private RelativeLayout ticketGoodsLayout;
	private TextView priceHeaderText;
	private TextView ticketPriceText;
	private ImageView ticketIcon;
	private TextView priceUnitText;
	private TextView defaultPriceView;
	
	private LinearLayout tipLayout;
	private TextView tipText;
	private TextView countdownView;
	
	/**
	 * Wall-clock millis at which the payment window closes, computed once in initData.
	 */
	private long deadlineTime;
	private long orderCreateTime;
	private long serverTime;
	/**
	 * Time of the last tick that was accepted; updateCountdown drops any tick whose clock reading
	 * is earlier than this.
	 */
	private long lastTickTime;
	/**
	 * Shared by the tick thread and the UI thread. Clearing it ends the thread's loop and makes
	 * updateCountdown return early.
	 */
	private boolean countingDown;
	/**
	 * Starts true and is cleared the first time the non-member promo warning is shown, so
	 * returning to the online page does not show it again.
	 */
	private boolean promoWarningShown = true;
	
	/**
	 * Read from the manifest meta-data in initView, used to create and register the client, and
	 * stamped onto every PayReq in submitPayment.
	 */
	public static String wxAppId;
	private IWXAPI paymentProcessor;
	
	private static final int MSG_COUNT_DOWN = 1;
	private static final int MSG_SELECTE_CARD = 2;
	
	public String confirmMessage;
	public Order order;

	
	/*处理倒计时和默认支付方式切换*/
	private Handler countdownHandler = new Handler(){  
		
	        @Override  
	        public void handleMessage(Message msg) {  
	            switch(msg.what){  
	            case MSG_COUNT_DOWN: {
	            	updateCountdown();
	            }
	            break;
	            // Posted 250 ms after initData when cards are not supported. It moves both the tab
	            // and the page to index 1 (online), without animation.
	            case MSG_SELECTE_CARD: {
	            	// 切换到网上支付
	    			tabLayout.selectTab(1, 1);
	    			viewPager.setCurrentItem(1, false);
	            }
	            break;
	            default:  
	                super.handleMessage(msg);  
	            }  
	        }  
	};
	
	@Override
	protected int getLayoutId() {
		return R.layout.activity_order_payment;
	}

	@Override
	protected void initView() {
		try {
			// If the package lookup fails, only the stack trace is printed and wxAppId keeps
			// whatever value it already held.
			ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
			wxAppId = appInfo.metaData.getString("wx_appid");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		Logger.e(className, " appid = " + wxAppId);
		
		defaultPriceView = (TextView) findViewById(R.id.tv_price_default);
		feeLayout = (LinearLayout) findViewById(R.id.ll_price_fee);
		ticketGoodsLayout = (RelativeLayout) findViewById(R.id.rl_ticket_goods);
		ticketPriceText = (TextView) findViewById(R.id.order_movieprice);
		ticketIcon = (ImageView) findViewById(R.id.order_tishiimage);
		priceHeaderText = (TextView) findViewById(R.id.order_payment_price_header);
		priceText = (TextView) findViewById(R.id.order_payment_price);
		priceUnitText = (TextView) findViewById(R.id.order_payment_price_unit);
		priceHintText = (TextView) findViewById(R.id.order_payment_price_hint);
		viewPager = (CustomViewPager) findViewById(R.id.order_payment_pager);
		tabLayout = (SelectorTabLayout) findViewById(R.id.order_payment_tab);
		countdownView = (TextView) findViewById(R.id.nav_right);
		tipLayout = (LinearLayout) findViewById(R.id.layout_order_payment_tip);
		tipText = (TextView) findViewById(R.id.text_order_payment_tip);
		
		// The tab order is card, online, coupon, which matches the indexes
		// OrderPagerAdapter.getItem returns.
		tabLayout.setTabs(
			new int[] {
				R.string.order_payment_tab_card,
				R.string.order_payment_tab_online,
				R.string.order_payment_tab_coupon
			}, 0
		);
	}

	/*初始化界面*/
	@SuppressWarnings("deprecation")
	@Override
	protected void initData() {
		// The order must arrive as the "ORDER" serializable extra; almost every method below reads
		// its fields.
		order = (Order) getIntent().getSerializableExtra("ORDER");
		Logger.e(className , " mOrderActivity ========= " + order.toString());
		if (this.order != null) {showOrderPrice(order);}
		
		setPriceViewsVisible(true);
		// The client is created and registered here, so it exists before submitPayment or
		// isWeixinNotInstalled can use it.
		paymentProcessor = WXAPIFactory.createWXAPI(OrderPaymentActivity.this, wxAppId, false);
		paymentProcessor.registerApp(wxAppId);
		
		// 初始化时要获取确认消息
	    confirmMessage = "您确定购买" +
	    		order.start_date + " " + order.start_time + "的《" + order.movie_name + "》 " + order.seat_info + "么?";
	    
	    // 倒计时
	    serverTime = StringUtils.toLong(order.server_time);
	    // The server's elapsed time is serverTime minus orderCreateTime, in seconds. For example,
	    // server 1000 and created 880 leave 900 − 120 = 780 s, so the deadline is now + 780000 ms.
	    // Anchoring on the local clock means any offset between the device and server clocks does
	    // not matter.
	    orderCreateTime = StringUtils.toLong(order.order_create_time);
		lastTickTime = System.currentTimeMillis();
		deadlineTime = lastTickTime + 1000L * (900L - (serverTime - orderCreateTime));
		// The immediate update fills the label before the thread's first tick, which arrives one
		// second later.
		startCountdownThread();
		updateCountdown();
		
		  
		// These statics are set before the fragments are constructed below. currentOrder is given
		// a clone rather than the same object.
		BaseFragment.orderNum = order.order_num;
		BaseFragment.memberCard = order.bind_cards;
		BaseFragment.currentOrder = order.clone();
		Logger.e(className , " clone BaseFragmentCommon.mOrder  ========= " + order.toString());
		
	    cardFragment = new PayByCardFragment(this);
	    onlineFragment = new PayOnlineFragment(this);
	    couponFragment = new PayCouponFragment(this);
		
		// Picks one of three rules. Member-only orders force the card tab back with a toast for
		// any other position. When cards are unsupported, position 0 is refused with a toast and
		// nothing moves. Otherwise any tab is accepted, with a warning when a promo is set: type
		// "2" warns on the card tab, type "1" warns on the online tab, and the coupon tab always
		// warns.
		tabLayout.setListener(new SelectorTabLayout.TabSelectListener() {
			@Override
			public void onTabSelected(int position, String text) {
				EventTracker.track(OrderPaymentActivity.this,EventTracker.PAY_TAB_SELECTED);
				
				// 会员卡 属于会员卡专场 ， 支持 会员卡
				if (order.is_member_only.equals("1")) { // 会员专场
					if (position > 0) {
						ToastUtils.show("会员卡专场，只支持会员卡支付");
						tabLayout.selectTab(0, 1);
						viewPager.setCurrentItem(0, true);
					}
				}else if(ConfigLoader.nonsupportCard){
					if(position == 0){
						ToastUtils.show(getString(R.string.nonsupport_card));
					}else{
						tabLayout.selectTab(position, 1);
						viewPager.setCurrentItem(position, true);
					}
				} else {// 非会员专场
					tabLayout.selectTab(position, 1);
					viewPager.setCurrentItem(position, true);
					// 提示当前支付方式不享受活动优惠价
					if(StringUtils.isNotEmpty(order.promo_pay_type)) {
						if (position == 0) { // 会员卡
							if (order.promo_pay_type.equals("2")) {
								ToastUtils.show("会员卡支付不享受活动优惠价！");
							}
						} else if (position == 1) { // 网上支付
							if (order.promo_pay_type.equals("1")) {
								ToastUtils.show("网上支付不享受活动优惠价！");
							}
						} else if (position == 2) { // 优惠券
							ToastUtils.show("优惠券支付不享受活动优惠价！");
						}
					}
				}
			}
		});
		// 初始化，默认选择刷卡支付
		tabLayout.selectTab(0, 1);
		viewPager.setAdapter(new OrderPagerAdapter(getSupportFragmentManager()));
		// With three pages, a limit of 2 keeps every fragment attached while the others are shown.
		viewPager.setOffscreenPageLimit(2);
		// Scrolling gets false in exactly the two cases where the tab listener restricts which
		// pages may be chosen.
		if(order.is_member_only.equals("1") || ConfigLoader.nonsupportCard){
			viewPager.setScanScroll(false);
		}else{
			viewPager.setScanScroll(true);
		}
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Tabs and pages drive each other: tab taps move the pager, and page changes
				// select the tab and refresh the price area.
				tabLayout.selectTab(position, 1);
				Logger.e("onPageSelected", "" + position);
				updatePageState(position);
			}
			//滑动状态变化时隐藏输入法
			@Override
			public void onPageScrollStateChanged(int state) {
				// Called on every scroll state change, so the soft keyboard closes as soon as a
				// swipe starts.
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(viewPager.getWindowToken(), 0);
			}
			
			@Override
			public void onPageScrolled(int position, float v, int scrollX) {}
		});
		
		// 不支持会员卡时默认切换到网上支付
		if(ConfigLoader.nonsupportCard){
			Message msg = new Message();  
		    msg.what=MSG_SELECTE_CARD;  
		    countdownHandler.sendMessageDelayed(msg, 250);
		}
	}
	
	@Override
	protected void onPostInit() {
		super.onPostInit();
		// Colors are applied from ColorHelper at runtime instead of coming from the layout.
		priceHeaderText.setTextColor(ColorHelper.getAccentColor());
		priceText.setTextColor(ColorHelper.getColor(11));
		priceUnitText.setTextColor(ColorHelper.getColor(11));
		priceHintText.setTextColor(ColorHelper.getColor(14));
		ticketPriceText.setTextColor(ColorHelper.getColor(14));
		defaultPriceView.setTextColor(ColorHelper.getColor(14));
		countdownView.setTextColor(ColorHelper.getColor(11));
		tipText.setTextColor(ColorHelper.getColor(11));
		tipLayout.setBackgroundColor(ColorHelper.getColor(22));
	}
	
	@Override
	protected void initListener() {
		navBar.setHomeAsUp(this);
		navBar.setTitle(getString(R.string.order_payment_title));
		// The nav back arrow goes through onBackPressed, so it shows the same cancel confirmation
		// as the hardware back key.
		navBar.setHomeBackListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	/*切换支付方式后更新价格显示*/
	private void updatePageState(int index) {
		// Online: shows the promo warning once, then restores the normal prices and shows the
		// detail views. Card: refreshes the fragment and shows only the default price while
		// cardsExpanded is true. Coupon: resets the fragment and shows the detail views.
		if (index == 1) { // 微信支付宝
			if(this.promoWarningShown && StringUtils.isNotEmpty(order.nonmember_promo_warning)) {
				this.promoWarningShown = false;
				this.showDialog(order.nonmember_promo_warning, getString(R.string.common_i_know));
			}
			showOrderPrice(order);
			setPriceViewsVisible(false);
		}
		if (index == 0) { // 会员卡
			cardFragment.refreshOrderInfo();
			if(!cardFragment.cardsExpanded){
				setPriceViewsVisible(false);
			}else{
				setPriceViewsVisible(true);
			}
		}
		if (index == 2) { // 优惠券
			couponFragment.resetOrderInfo();
			setPriceViewsVisible(false);
		}
	}
	
	/*输出价格明细日志*/
	private void logPriceDetails() {
		String priceStr = priceText.getText().toString();
		String feeStr = priceHintText.getText().toString(); 
		if (feeStr.contains("不含手续费")) {
			feeStr = getString(R.string.common_no_fee);
		}else {
			feeStr = feeStr.substring("* 含手续费".length(), feeStr.indexOf("元"));
		}
		String ticketStr = ticketPriceText.getText().toString();
		String ticketStart = ticketStr.substring(ticketStr.indexOf("¥") + 1, ticketStr.indexOf("+"));
		String ticketEnd = ticketStr.substring(ticketStr.lastIndexOf("¥") + 1, ticketStr.length());
		Logger.e(className , " total_price = " + priceStr + " ticket_price = " + ticketStart +	" goods_price = " + ticketEnd +	" total_fee = " + feeStr);
	}
	
	/*设置显示隐藏逻辑*/
	public void setPriceViewsVisible(boolean visible) {
		// true shows only the default price view. false hides it and shows the fee row, the ticket
		// and snack row, and the fee hint.
		if (visible) {
			defaultPriceView.setVisibility(View.VISIBLE);
			feeLayout.setVisibility(View.GONE);
			ticketGoodsLayout.setVisibility(View.GONE);
			priceHintText.setVisibility(View.GONE);
		} else {
			defaultPriceView.setVisibility(View.GONE);
			feeLayout.setVisibility(View.VISIBLE);
			ticketGoodsLayout.setVisibility(View.VISIBLE);
			priceHintText.setVisibility(View.VISIBLE);
		}
	}
	
	/*正常价格信息处理*/
	public void showOrderPrice(Order order) {
		// The ticket-plus-snack line is shown only when goods_price is non-empty, not "0", and
		// parses to a non-zero float. For example, "0.00" passes the string checks but parses to 0
		// and is hidden, and a non-numeric value is hidden by the catch. The total and the fee
		// hint are set in every case.
		if (order.goods_price != null && order.goods_price.length() != 0 && !order.goods_price.equals("0")) {
			ticketPriceText.setVisibility(View.VISIBLE);
			ticketIcon.setVisibility(View.VISIBLE);
			try {
				if (Float.valueOf(order.goods_price) != 0) {
					ticketPriceText.setText("电影票" + '\u00a5' + order.discount_ticket_price + "+小吃" + '\u00a5' + order.goods_price);
				} else {
					ticketPriceText.setVisibility(View.GONE);
					ticketIcon.setVisibility(View.GONE);
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
				ticketPriceText.setVisibility(View.GONE);
				ticketIcon.setVisibility(View.GONE);
			}
		} else { // 无小吃时不显示票价明细
			ticketPriceText.setVisibility(View.GONE);
			ticketIcon.setVisibility(View.GONE);
		}
		this.priceText.setText(order.total_money);
		this.totalPrice = order.total_money;
		this.showFeeHint(order.total_fee);
	}
	
	/*市场价价格 信息处理*/
	public void showMarketPrice(Order order) {
		if (order.market_goods_price != null && order.market_goods_price.length() != 0 && !order.market_goods_price.equals("0")) {
			ticketPriceText.setVisibility(View.VISIBLE);
			ticketIcon.setVisibility(View.VISIBLE);
			try {
				if (Float.valueOf(order.market_goods_price) != 0) {
					ticketPriceText.setText("电影票" + '\u00a5' + order.market_ticket_price + "+小吃" + '\u00a5' + order.market_goods_price);
				} else {
					ticketPriceText.setVisibility(View.GONE);
					ticketIcon.setVisibility(View.GONE);
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
				ticketPriceText.setVisibility(View.GONE);
				ticketIcon.setVisibility(View.GONE);
			}
		} else { // 无小吃时不显示票价明细
			ticketPriceText.setVisibility(View.GONE);
			ticketIcon.setVisibility(View.GONE);
		}
		Logger.e(className , " setCouponInfo   mOrder = " + order.market_total_price);
		priceText.setText(order.market_total_price); // 市场价
		totalPrice = order.market_total_price;
		showFeeHint(order.total_fee);
	}
	
	/**
	 * The hint is first written with the trimmed fee. It is replaced by the no-fee text only when
	 * fee is exactly the string "0", and the parse and catch give the no-fee text in both
	 * outcomes.
	 */
	public void showFeeHint(String fee) {
		this.priceHintText.setVisibility(View.VISIBLE);
		String hint = "* 含手续费"
				+ StringUtils.trimTrailingZeros(fee) + "元；最终价格以支付价格为准";
		priceHintText.setText(hint);
		if (!StringUtils.isEmpty(fee) && fee.equals("0")) {
			try {
				if (Float.valueOf(fee) == 0) { // FEE = 0 
					priceHintText.setText(getString(R.string.common_no_fee));
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
				priceHintText.setText(getString(R.string.common_no_fee));
			}
		}
	}
	
	/**
	 * Puts back the normal prices, for example after market prices were shown. An empty total_fee
	 * then gets the no-fee text.
	 */
	public void restoreStatus() {
		if (this.order != null) {showOrderPrice(order);}
		Logger.e("OrderPaymentActivity","restoreStatus "+order.total_fee+" "+order.order_fee);
		if (StringUtils.isEmpty(order.total_fee)) {
			priceHintText.setText(getString(R.string.common_no_fee));
		}
	}
	
	@Override
	public void onBroadcast(String action, int code, Bundle data) {
		// Seat-return and timeout close any open dialog and finish without passing to super.
		// Logout finishes and still reaches super, as every other action does.
		if (action.equals("RETURN_SEAT_ACTIVITY")
				|| action.equals("PAY_TIME_OUT_ACTIVITY")) {

			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			this.finish();
		} else {
			if(action.equals("ZHIFU_LOG_OUT")) {
				this.finish();
			}
			super.onBroadcast(action, code, data);
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clearing the flag lets the tick thread's loop exit after its current sleep, within about
		// one second.
		countingDown = false;
		Logger.e(className , "=================================== onDestroy ");
	}
	
	/*每秒发送一次倒计时消息*/
	private void startCountdownThread()
	{
		// The flag must be true before the thread starts, or the loop would exit at once. An
		// interrupt only prints the trace, and the loop keeps going.
		countingDown = true;
		new Thread(new Runnable(){
			@Override
			public void run() {
				while (countingDown) {	
					try {
						Thread.sleep(1000);
						Message msg = new Message();  
					    msg.what=MSG_COUNT_DOWN;
						countdownHandler.sendMessage(msg);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
	}
	
	private void updateCountdown() {
		
		long nowTime = System.currentTimeMillis();
		// Ticks are skipped if the clock has moved back or the countdown has stopped. Because the
		// flag is cleared on expiry, the timeout dialog opens once.
		if (nowTime < lastTickTime || !countingDown) {
			return;
		}
		lastTickTime = nowTime;
		
		// 剩余秒数
		int remainSecs = (int) (deadlineTime - lastTickTime) / 1000;
		
		// 已经结束
		if (remainSecs <= 0) {
			countingDown = false;
			showPayTimeoutDialog();
			remainSecs = 0;
		}
		
		// 转化为分钟
		int minutes = remainSecs / 60;
		int seconds = remainSecs % 60;
		
		// 标签文本
		String text = "";
		text += (minutes < 10 ? ("0" + minutes) : ("" + minutes));
		text += (seconds < 10 ? (":0" + seconds) : (":" + seconds));
		countdownView.setText("[" + text + "]");
	}
	
	/*点击返回键 弹出取消确认对话框*/
	@Override
	public void onBackPressed() {
		// super is never called, so leaving the screen always goes through the confirmation
		// dialog.
		showCancelDialog();
	}
	
	/*广播返回选座，有促销时另发促销变更广播*/
	public void returnToSeatActivity()
	{
		// onBroadcast handles RETURN_SEAT_ACTIVITY by finishing. PROMO_CHANGED is sent as well
		// only when the order carries a promo_id.
		dispatchAction("RETURN_SEAT_ACTIVITY", 0, null);
		if(order!=null && StringUtils.isNotEmpty(order.promo_id)){
			dispatchAction("PROMO_CHANGED", 0, null);
		}
	}
	
	private void showCancelDialog() {		
		// There is a single dialog field, so any open dialog is dismissed before a new one
		// replaces it. Nothing is shown while the activity is finishing.
		if (!isFinishing()) {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			dialog = DialogFactory.showConfirmDialog(this, 0,
					getString(R.string.warm_tip),
					getString(R.string.order_pay_cancel_warning),
					0,
					new DialogFactory.ConfirmCallback() {
						@Override
						public void onPositive(int mark) {
							returnToSeatActivity();
						}
						@Override
						public void onNegative(int mark) {}
						@Override
						public void onNeutral(int mark) {}
					});
		}
	}
	
	/*倒计时结束后弹出超时提示*/
	protected void showPayTimeoutDialog() {
		if (!this.isFinishing()) {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			dialog = DialogFactory.showConfirmDialog(this, 0, getString(R.string.warm_tip), getString(R.string.order_confirm_over_time),
					getString(R.string.common_i_know), 0,
					new DialogFactory.ConfirmCallback() {
						@Override
						public void onPositive(int mark) {
							// Confirming broadcasts the timeout and then closes this screen.
							dispatchAction("PAY_TIME_OUT_ACTIVITY", 0, null);
							finish();
						}
						@Override
						public void onNegative(int mark) {}
						@Override
						public void onNeutral(int mark) {}
			});
		}
	}
	
	public void showMessage(String msg) {
		showDialog(msg, null);
	}
	
	/*显示提示对话框*/
	public void showDialog(String msg, String btn) {
		if (!this.isFinishing()) {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			// An empty message falls back to the purchase-failure text, and an empty button label
			// falls back to OK. Every callback does nothing, so the dialog is informational.
			if (StringUtils.isEmpty(msg)) {
				msg = getString(R.string.order_ticket_buy_failure);
			}
			if (StringUtils.isEmpty(btn)) {
				btn = getString(R.string.common_ok);
			}
			dialog = DialogFactory.showConfirmDialog(this, 0,
					getString(R.string.warm_tip),
					msg,
					btn,
					0,
					new DialogFactory.ConfirmCallback() {
						@Override
						public void onPositive(int mark) {}
						@Override
						public void onNegative(int mark) {}
						@Override
						public void onNeutral(int mark) {}
					});
		}
	}
	/*是否未安装微信*/
	public boolean isWeixinNotInstalled() {
		return !paymentProcessor.isWXAppInstalled();
	}
	
	public void submitPayment(PayReq request) {
		// The request's appId is always overwritten with the manifest value before sending.
		request.appId = wxAppId;
		paymentProcessor.sendReq(request);
	}
	
	/*将结果转给当前页面*/
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The result is passed on only when a BaseFragment.currentFragment is set.
		if (BaseFragment.currentFragment != null) {
			BaseFragment.currentFragment.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	/* 页面适配 */
	class OrderPagerAdapter extends FragmentPagerAdapter {
		public OrderPagerAdapter(FragmentManager fm) {
			super(fm);
		}
		@Override
		public Fragment getItem(int index) {
			Fragment fragment = null;
			if (index == 0) {
				fragment = cardFragment;
			} else if (index == 1) {
				fragment = onlineFragment;
			} else if (index == 2) {
				fragment = couponFragment;
			}
			return fragment;
		}
		@Override
		public int getCount() {
			return 3;
		}
	}

}
