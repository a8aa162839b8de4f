/*
 * Shows an online member card's level details and lets the user upgrade or renew it through an
 * order and payment flow. initData requests the card-level info, and httpListener fills the cinema
 * list, card view, privileges and price from the reply. It also stores the card status in
 * cardStatus, which later decides whether the pay button uses the upgrade price or the renewal
 * price. Tapping pay shows a notice dialog, then a six-digit password dialog, then creates an
 * order and opens the payment screen with the new order number. After a payment-timeout broadcast,
 * onResume and the delayed handler message poll the order status, and a final tip dialog closes
 * the screen.
 */
package com.jalladex.custom.ui.activity.card;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.ApiClient;
import net.HttpClient;
import net.HttpResponse;

import app.adapter.CinemaListAdapter;
import app.adapter.ElectronicCardViewHolder;

import app.util.ActivityNavigator;
import app.util.CommonUtil;
import util.JsonUtils;
import app.util.ToastUtils;
import app.util.UiUtils;

import base.CodeUtils;
import base.DistanceUtils;
import base.Logger;

import config.Broadcasts.BroadcastActions;

import com.google.gson.reflect.TypeToken;
import com.jalladex.custom.R;
import com.jalladex.custom.application.AppContext;
import com.jalladex.custom.color.ColorHelper;
import com.jalladex.custom.entity.City;
import com.jalladex.custom.entity.ElectronicCard;
import com.jalladex.custom.entity.ElectronicCinema;
import com.jalladex.custom.entity.LockSeatInfo;
import com.jalladex.custom.entity.PrivilegeOnLine;
import com.jalladex.custom.net.entity.CinemaData;
import com.jalladex.custom.net.entity.Order;
import com.jalladex.custom.net.entity.PromotionData;
import com.jalladex.custom.ui.BaseActivity;
import com.jalladex.custom.ui.DialogFactory;
import com.jalladex.custom.ui.DialogFactory.ConfirmCallback;
import com.jalladex.custom.ui.widget.CircleImageView;
import com.jalladex.custom.ui.widget.ListViewForScrollView;
import com.jalladex.custom.ui.widget.PasswordKeyboardDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 在线版会员卡升级和续费详情
 */
public class MemberCardOnlineDetailsActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Container that showCardDetails clears and refills with a freshly bound card view.
	 */
	private LinearLayout			cardDetailsLayout;
	private LinearLayout			cardInfoLayout;

	private TextView			payView;
	private TextView			agreementView;
	private ImageView			checkView;
	private ListViewForScrollView			privilegeListView;
	private LinearLayout			tequanParentLayout;
	private View				viewLine;
	private ListViewForScrollView			cinemaListView;
	private TextView			cinemaTitleView;
	private TextView			needKnowView;
	private TextView			cinemasAllView;
	private ElectronicCardViewHolder	cardHolder;
	/**
	 * onClick compares the pay button's current text against these labels to decide between
	 * re-querying the order, ignoring the tap, or starting a new purchase.
	 */
	private String				payedText	= "";
	private String				payingText	= "";
	private String				pendingText	= "";
	private String				noCinemaTip	= "适用影城(当前城市没有适用的影城)";
	/**
	 * Starts at 0; set to 1 after a successful order-status reply and to -1 after a failed one, so
	 * the delayed handler poll runs only while no successful reply has arrived.
	 */
	private int					orderQueryState;
	/**
	 * Message 1 is posted two seconds after onResume sends an order-status query, giving one
	 * follow-up query in case the first did not succeed.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
										@Override
										public void handleMessage(Message msg) {
											if (msg.what == 1) {
												if (orderQueryState != 1) {
													ApiClient.getCardLevelOrderStatus(
															orderNum,
															httpListener);
												}
											}
										};
									};
	/**
	 * True on creation and set again by the payment-timeout broadcast; onResume consumes it so
	 * order status is polled once per such event. On the first resume orderNum is still empty, so
	 * nothing is sent.
	 */
	boolean						shouldRefresh	= true;
	/**
	 * Last non-empty status from the order-status reply; the tip dialog's confirm button
	 * broadcasts a card update only when it is "1" or "2".
	 */
	private String				orderStatusCode	= "";
	/**
	 * Price sent with the order, chosen from price or renew_price by cardStatus; it is also copied
	 * into the Order's total_price after creation succeeds.
	 */
	private String				payPrice		= "";
	/**
	 * Filled from the create-order reply and reused by every later order-status query.
	 */
	private String				orderNum		= "";

	@Override
	protected int getLayoutId() {
		return R.layout.activity_membercardonline;
	}

	@Override
	public void initView() {
		// Both lists are scroll-friendly list views, because they sit inside the page's scrolling
		// content.
		privilegeListView = (ListViewForScrollView) findViewById(R.id.lv_tequan);
		cinemaListView = (ListViewForScrollView) findViewById(R.id.lv_cinemas);
		cardDetailsLayout = (LinearLayout) findViewById(R.id.ll_card_details);
		tequanParentLayout = (LinearLayout) findViewById(R.id.ll_card_tequan_parent);
		viewLine = findViewById(R.id.view_line);
		cardInfoLayout = (LinearLayout) findViewById(R.id.ll_card_info);
		cinemaTitleView = (TextView) findViewById(R.id.tv_cinema_title);
		needKnowView = (TextView) findViewById(R.id.tv_card_need_know);
		cinemasAllView = (TextView) findViewById(R.id.tv_cinemas_all);
		payView = (TextView) findViewById(R.id.tv_pay);
		priceView = (TextView) findViewById(R.id.tv_price);
		agreementView = (TextView) findViewById(R.id.tv_user_agreement);
		checkView = (ImageView) findViewById(R.id.iv_checked);
		cardDetailsLayout.setVisibility(View.VISIBLE);
		ColorHelper.applyPrimaryText(payView);
		// The agreement checkbox starts selected, so the pay button works until the user unticks
		// it.
		checkView.setSelected(true);
		payView.setOnClickListener(this);
		checkView.setOnClickListener(this);
		cinemasAllView.setOnClickListener(this);
		agreementView.setOnClickListener(this);
	}

	/**
	 * Applies color index 14 over the whole title, from offset 0 to title.length().
	 */
	private void setCinemaTitle(String title) {
		UiUtils.setColorSpanText(cinemaTitleView, title,
				ColorHelper.getColor(14),
				"".length(),
				title.length());
	}

	private TextView			priceView;
	/**
	 * Card passed in through the "CARD" intent extra; its id drives the info request and its
	 * city_id picks which cinema group is shown first.
	 */
	private ElectronicCard	electronicCard;

	@Override
	protected void initData() {
		// When the extra is missing, no request is sent and the page stays without data.
		electronicCard = (ElectronicCard) getIntent().getSerializableExtra("CARD");
		if (electronicCard != null) {
			showDefaultWaiting();
			ApiClient.getCardLevelInfo(electronicCard.id, httpListener);
			ColorHelper.setTextColorByIndex(agreementView, 12);
			agreementView.setText("《会员卡协议》");
			Logger.log(className, " cinemaid= " + electronicCard.cinema_id);
		}
	}

	@Override
	protected void initListener() {
		navBar.setHomeAsUp(this);
		navBar.setTitle(getString(R.string.card_detail_online));
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Only the poll is conditional; the flag is cleared even when there is no order number
		// yet.
		if (shouldRefresh) {
			if (CommonUtil.isNotEmpty(orderNum)) {
				showDefaultWaiting();
				ApiClient.getCardLevelOrderStatus(orderNum, httpListener);
				handler.sendEmptyMessageDelayed(1, 2000);
			}
			shouldRefresh = false;
		}

	}

	/**
	 * Cinema groups parsed from the reply's "cinema_all" array; each ElectronicCinema holds a list
	 * of CinemaData in its cinema field.
	 */
	List<ElectronicCinema>		cinemas;
	String						cityId	= "";
	String						cityName	= "";
	/**
	 * Card-level details parsed from the same info reply; the pay, password and agreement actions
	 * read prices, ids, notice and url from it.
	 */
	ElectronicCard						currentCard;
	/**
	 * Single callback for all three card-level requests; it branches on the request URL (info,
	 * create-order, get-order-status) and dismisses the loading indicator on each branch.
	 */
	private HttpClient.HttpCallback	httpListener	= new HttpClient.HttpCallback() {
												@Override
												public void onResponse(
														String requestUrl,
														HttpResponse response) {
													if (requestUrl.equals("http://api.cinema-app.example/cinema-card-level/info")) {
														if (response.isSuccess()) {
															hideErrorPage(null);
															Logger.log(
																	className,
																	" onLineHttpListener data = "
																			+ response.body);
															String cinema_all = JsonUtils.getJsonString(
																	response.body, "cinema_all");
															cinemas = JsonUtils
																	.fromJsonType(cinema_all,
																			new TypeToken<List<ElectronicCinema>>() {
																			}.getType());
															// Without any cinema groups the "no applicable
															// cinema" title is shown and the expand button is
															// hidden.
															if (cinemas != null && cinemas.size() > 0) {
																City cityCurrent = AppContext.getInstance().cache.getCity();
																cityId = electronicCard.city_id;
																// Default label is the cached current city's name;
																// it is replaced by the matched group's name if the
																// card's city_id matches a group id.
																cityName = cityCurrent.name;
																int curcount = 0;
																int allcount = 0;
																boolean exist = false;
																if (CommonUtil
																		.isNotEmpty(cityId)) {
																	final int cout = cinemas.size();
																	allcount = 0;
																	// Counts cinemas across all groups. The matched
																	// group is moved to index 0; because remove and
																	// insert shift only indices below i, the loop
																	// continues without skipping or repeating an
																	// element.
																	for (int i = 0; i < cout; i++) {
																		if (cityId
																				.equals(cinemas
																						.get(i).id)) {//包含这个id
																			exist = true;
																			final ElectronicCinema electronicCinemaTemp = cinemas
																					.get(i);
																			cityName = electronicCinemaTemp.name;
																			cinemas.remove(i);
																			cinemas.add(
																					0,
																					electronicCinemaTemp);
																			curcount = electronicCinemaTemp.cinema == null ? 0
																					: electronicCinemaTemp.cinema.size();
																			allcount = allcount
																					+ curcount;
																			if (electronicCinemaTemp.cinema != null && electronicCinemaTemp.cinema.size() > 0) {
																				String latitude = AppContext
																						.getInstance().cache
																						.getLatitude();
																				String longitude = AppContext
																						.getInstance().cache
																						.getLongitude();
																				for (CinemaData data : electronicCinemaTemp.cinema) {
																					// Distance from the cached user location to each
																					// cinema, truncated to int, so the list can be
																					// sorted nearest first.
																					data.distanceMe = (int) DistanceUtils.getDistance(CommonUtil.toDouble(data.lat), CommonUtil.toDouble(data.lng), CommonUtil.toDouble(latitude), CommonUtil.toDouble(longitude));
																				}
																				Collections.sort(electronicCinemaTemp.cinema, comparator);
																				exist = true;
																			}
																		} else if (cinemas.get(i).cinema != null) {
																			allcount = allcount
																					+ cinemas
																							.get(i).cinema
																							.size();
																		}
																	}
																}
																Logger.log(
																		className,
																		exist
																				+ " curCount = "
																				+ curcount
																				+ " allcount = "
																				+ allcount);
																// The title joins the chosen group name, its cinema
																// count and the total count; for example a matched
																// group with 2 cinemas out of 5 yields the name
																// followed by 2 and 5.
																if (curcount >= 0) {
																	String currentCountFor ="";
																	String allCountFor="";
																	currentCountFor = ""
																			+ curcount;
																	allCountFor = ""
																			+ allcount;
																	String temp = ""
																			+ cityName
																			+ currentCountFor
																			+ ""
																			+ allCountFor
																			+ "";
																	setCinemaTitle(temp);
																}
																// At first only the matched group is listed; the
																// "all cinemas" button later swaps in the full list.
																if (exist) {
																	List<ElectronicCinema> electronicCinemas = new ArrayList<ElectronicCinema>();
																	electronicCinemas.add(cinemas.get(0));
																	cinemaListView
																			.setAdapter(new CinemaListAdapter(
																					MemberCardOnlineDetailsActivity.this,
																					electronicCinemas,
																					cityId,
																					cityName));
																} else {
																	setCinemaTitle(noCinemaTip);
																}
																// Expansion is hidden only when there is a single
																// group holding at most one cinema; for example one
																// group with 3 cinemas keeps the button visible.
																if (cinemas.size() <= 1
																		&& cinemas
																				.get(0).cinema != null
																		&& cinemas
																				.get(0).cinema
																				.size() <= 1) {
																	cinemasAllView
																			.setVisibility(View.GONE);
																} else {
																	cinemasAllView
																			.setVisibility(View.VISIBLE);
																}
															} else {
																setCinemaTitle(noCinemaTip);
																cinemasAllView
																		.setVisibility(View.GONE);
															}
															currentCard = JsonUtils.fromJson(
																	response.body,
																	ElectronicCard.class);
															// Card view and privileges are built before
															// updatePriceView, and updatePriceView sets
															// cardStatus, which the pay and checkbox handlers
															// depend on.
															showCardDetails();
															if (currentCard != null) {
																updatePriceView(
																		currentCard.status,
																		currentCard.msg);
															}
														} else {
															// On failure the loading indicator is still
															// dismissed below; onErrorMessage re-sends the info
															// request.
															handleResponse(
																	2,
																	requestUrl,
																	response);
														}
														dismissLoading();
													} else if (requestUrl.equals("http://api.cinema-app.example/cinema-card-level/create-order")) {
														dismissLoading();
														if (response.isSuccess()) {
															Logger.log(
																	className,
																	" onLineHttpListener data = "
																			+ response.body);
															String order_numTemp = JsonUtils.getJsonString(
																	response.body, "order_num");
															String order_time = JsonUtils.getJsonString(
																	response.body, "order_time");
															String order_num = order_numTemp;
															Logger.log(
																	className,
																	" onLineHttpListener order_num = "
																			+ order_num
																			+ " order_time = "
																			+ order_time);
															Order	order		= new Order();
															order.order_num = order_num;
															// The order total is the price chosen before the
															// password step, with trailing zeros trimmed.
															String trimTrailingZeros = CommonUtil.trimTrailingZeros(payPrice);
															order.total_price = trimTrailingZeros;
															order.cinema_id = currentCard.cinema_id;
															// Stored here so that the order-status queries made
															// after returning from payment refer to this order.
															orderNum = order_num;
															LockSeatInfo info = new LockSeatInfo();
															// The reply's order_time is passed as the lock time
															// to the payment screen.
															info.lock_ttl = order_time;
															ActivityNavigator.openOrderPayment(
																	MemberCardOnlineDetailsActivity.this,
																	order, info, "3");
														} else {
															handleResponse(
																	3,
																	requestUrl,
																	response);
														}
													} else if (requestUrl.equals("http://api.cinema-app.example/cinema-card-level/get-order-status")) {
														dismissLoading();
														if (response.isSuccess()) {
															// Marks a successful query so the pending delayed
															// poll does nothing.
															orderQueryState = 1;
															Logger.log(
																	className,
																	" onLineHttpListener data = "
																			+ response.body);
															String status = JsonUtils.getJsonString(
																	response.body, "status");
															if (CommonUtil
																	.isNotEmpty(status))
																orderStatusCode = status;
															String msg = JsonUtils.getJsonString(
																	response.body, "msg");
															if (CommonUtil
																	.isNotEmpty(status)) {
																// Statuses "1" and "2" keep the pay button in the
																// primary color, while "3" greys it; each of the
																// three shows the server message in a tip dialog
																// that closes this screen.
																if (status.equals("2")) {
																	ColorHelper.applyPrimaryText(payView);
																	showTipDialog(msg);
																} else if (status.equals("3")) {
																	showTipDialog(msg);
																	ColorHelper.applySecondaryText(payView);
																} else if (status
																		.equals("1")) {
																	ColorHelper.applyPrimaryText(payView);
																	showTipDialog(msg);
																}
															}
														} else {
															orderQueryState = -1;
															handleResponse(
																	3,
																	requestUrl,
																	response);
														}
													}
												}
											};

	// 输入六位支付密码后创建订单
	private void showPayPasswordDialog() {
		// The password is read when the dialog closes, so the dismiss listener is what triggers
		// order creation.
		final PasswordKeyboardDialog passwordDialog = new PasswordKeyboardDialog(this);
		passwordDialog.show();
		passwordDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialogInterface) {
				String password = passwordDialog.getPassword();
				// Only a non-empty, exactly six-character entry creates an order; any other
				// dismissal does nothing.
				if (CommonUtil.isNotEmpty(password) && password.length() == 6) {
					String encodedPassword = CodeUtils.encrypt(password);
					showDefaultWaiting();
					// Status "1" orders an upgrade at price and "2" a renewal at renew_price; any
					// other status sends no request, even though the waiting indicator has already
					// been shown.
					if (cardStatus.equals("1")) {
						payPrice = currentCard.price;
						ApiClient.createCardLevelOrder(encodedPassword, currentCard.out_level_id, payPrice,
								currentCard.cinema_id, currentCard.id, httpListener);
					} else if (cardStatus.equals("2")) {
						payPrice = currentCard.renew_price;
						ApiClient.createCardLevelOrder(encodedPassword, currentCard.out_level_id, payPrice,
								currentCard.cinema_id, currentCard.id, httpListener);
					}
				}
			}
		});
	}

	@Override
	public void onErrorMessage(String message) {
		showDefaultWaiting();
		ApiClient.getCardLevelInfo(electronicCard.id, httpListener);
	}

	/**
	 * 添加关注的系统事件
	 */
	@Override
	protected void addActions(IntentFilter filter) {
		super.addActions(filter);
	}

	/**
	 * 处理事件回调
	 */
	@Override
	public void onBroadcast(String actoin, int id, Bundle args) {
		// A payment-timeout broadcast arms an order-status refresh for the next onResume.
		if (actoin.equals("PAY_TIME_OUT_ACTIVITY")) {
			shouldRefresh = true;
		}
	}

	@Override
	public void onClick(View view) {
		int i = view.getId();
		if (i == R.id.tv_cinemas_all) {
			if (cinemas != null && cinemas.size() > 0) {
				// Replaces the single-group list with all groups and hides the button, so
				// expansion is one-way.
				cinemaListView.setAdapter(new CinemaListAdapter(
						MemberCardOnlineDetailsActivity.this, cinemas, cityId, cityName));
				cinemasAllView.setVisibility(View.GONE);
			}
		} else if (i == R.id.iv_checked) {
			// The agreement checkbox can be toggled only for upgrade ("1") or renewal ("2"); the
			// pay button color follows it.
			if (cardStatus.equals("1") || cardStatus.equals("2")) {
				if (checkView.isSelected()) {
					checkView.setSelected(false);
					ColorHelper.applySecondaryText(payView);
				} else {
					checkView.setSelected(true);
					ColorHelper.applyPrimaryText(payView);
				}
			}

		} else if (i == R.id.tv_pay) {
			// Paying requires the agreement to be ticked; otherwise a toast asks the user to read
			// and accept it.
			if (checkView.isSelected()) {
				String payString = payView.getText().toString();
				if (CommonUtil.isNotEmpty(payString) && payString.equals(payedText)) {
					showDefaultWaiting();
					ApiClient.getCardLevelOrderStatus(orderNum, httpListener);
				} else if (CommonUtil.isNotEmpty(payString) && payString.equals(payingText)) {
					return;
				} else {
					// The price is fixed here before the notice dialog; the password step chooses
					// it again from cardStatus.
					if (cardStatus.equals("1")) {//升级，谈板子确认
						payPrice = currentCard.price;
						showNoticeDialog(currentCard.notice);
					} else if (cardStatus.equals("2")) {//续费
						payPrice = currentCard.renew_price;
						showNoticeDialog(currentCard.notice);
					}
				}
			} else {
				ToastUtils.showToast("请仔细阅读影院会员卡协议并同意");
			}

		} else if (i == R.id.tv_user_agreement) {
			if (currentCard != null) {
				PromotionData data = new PromotionData();
				data.promotion_url = currentCard.url;
				// Type 7 is handed to the agreement screen together with the card's agreement url.
				data.type = 7;
				ActivityNavigator.openOnlineCardAgreement(this, data);
			}

		}
	}

	private void showNoticeDialog(String notice) {
		// A previously shown dialog is dismissed first so only one dialog is open at a time.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		dialog = DialogFactory.showConfirmDialog(MemberCardOnlineDetailsActivity.this, 0,
				getString(R.string.warm_tip), notice, getString(R.string.common_confirm),
				getString(R.string.order_payment_i_want), 0, new ConfirmCallback() {

					@Override
					public void onPositive(int dialogId) {
						// Confirming the notice is the only path to the password dialog.
						showPayPasswordDialog();
					}

					@Override
					public void onNegative(int dialogId) {
					}

					@Override
					public void onNeutral(int dialogId) {
					}
				});
	}

	protected void showTipDialog(String title) {
		// Skips showing a dialog while the activity is finishing.
		if (!isFinishing()) {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			dialog = DialogFactory.showConfirmDialog(this, 0, getString(R.string.warm_tip), title,
					getString(R.string.common_i_know), 0, new ConfirmCallback() {
						@Override
						public void onPositive(int dialogId) {
							dialog.dismiss();
							// Broadcasts the card update only for order statuses "1" and "2", then
							// always finishes the activity.
							if (orderStatusCode.equals("2") || orderStatusCode.equals("1")) {
								dispatchAction(BroadcastActions.MEMBER_CARD_UPDATED, 0, null);
							}
							finish();
						}

						@Override
						public void onNegative(int dialogId) {
						}

						@Override
						public void onNeutral(int dialogId) {
						}
					});
			dialog.setCanceledOnTouchOutside(false);
			// The dialog cannot be dismissed by touch or the back key, so the confirm button is
			// the only way out, and it closes the screen.
			dialog.setCancelable(false);
			dialog.setOnKeyListener(null);
		}
	}

	/**
	 * Card status from the info reply; "1" means upgrade and "2" renewal, and other values disable
	 * purchasing in onClick.
	 */
	private String	cardStatus	= "";

	/**
	 * Shows price by default and renew_price for status "2"; statuses "3" and "4" grey the pay
	 * button. An empty status leaves the view unchanged.
	 */
	private void updatePriceView(String status, String msg) {
		cardStatus = status;
		if (CommonUtil.isNotEmpty(status)) {
			ColorHelper.applyPrimaryText(payView);
			priceView.setText("" + CommonUtil.trimTrailingZeros(currentCard.price));
			if (status.equals("1")) {
			} else if (status.equals("2")) {//续费
				priceView.setText("" + CommonUtil.trimTrailingZeros(currentCard.renew_price));
			} else if (status.equals("3")) {
				ColorHelper.applySecondaryText(payView);
			} else if (status.equals("4")) {
				ColorHelper.applySecondaryText(payView);
			}
		}

	}

	/**
	 * Rebuilds the card view from scratch on each call, so repeated info replies do not stack
	 * views.
	 */
	private void showCardDetails() {
		if (currentCard != null) {
			cardDetailsLayout.removeAllViews();
			cardHolder = ElectronicCardViewHolder.create(MemberCardOnlineDetailsActivity.this, null);
			cardDetailsLayout.addView(cardHolder.itemView);
			cardHolder.bind(currentCard);
			if (currentCard.privilege != null && currentCard.privilege.size() > 0) {
				tequanParentLayout.setVisibility(View.VISIBLE);
				privilegeListView.setVisibility(View.VISIBLE);
				viewLine.setVisibility(View.VISIBLE);
				PrivilegeAdapter privilegeAdapter = new PrivilegeAdapter(currentCard.privilege);
				privilegeListView.setAdapter(privilegeAdapter);
			} else {
				tequanParentLayout.setVisibility(View.GONE);
			}
			// Without notice_item text the whole card info section is hidden.
			if (CommonUtil.isNotEmpty(currentCard.notice_item)) {
				needKnowView.setText(currentCard.notice_item);
			} else {
				cardInfoLayout.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Lists the card's privileges, each with a title, a description and an icon chosen by
	 * privilege id.
	 */
	class PrivilegeAdapter extends BaseAdapter {
		private List<PrivilegeOnLine>	privilege;

		public PrivilegeAdapter(List<PrivilegeOnLine> privilege) {
			this.privilege = privilege;
		}

		@Override
		public int getCount() {
			return privilege.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position rather than the privilege object.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Inflates only when no recycled row is supplied, but looks up the child views on
				// every call.
				convertView = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.card_online_details_tequan_item, parent, false);
			}
			CircleImageView iconView = (CircleImageView) convertView.findViewById(R.id.iv_icon);
			TextView titleTextView = (TextView) convertView.findViewById(R.id.tv_feature_name);
			TextView contentTextView = (TextView) convertView.findViewById(R.id.expand_text_view);
			View lineView = convertView.findViewById(R.id.view_divider);
			PrivilegeOnLine data = privilege.get(position);
			if (data != null) {
				titleTextView.setText(data.name);
				contentTextView.setText(data.desc);
				// Ids "1" to "4" map to fixed icons; other ids set no icon.
				if (data.id.equals("1")) {//观影权益
					iconView.setImageResource(R.drawable.bangding_icon_guanying);
				} else if (data.id.equals("2")) {//购票有礼

					iconView.setImageResource(R.drawable.bangding_icon_goupiao);
				} else if (data.id.equals("3")) {//美食优惠
					iconView.setImageResource(R.drawable.bangding_icon_meishi);
				} else if (data.id.equals("4")) {
					iconView.setImageResource(R.drawable.bangding_icon_libao);

				}
			}

			// The divider is hidden under the last row only.
			if (position == getCount() - 1) {
				lineView.setVisibility(View.GONE);
			} else {
				lineView.setVisibility(View.VISIBLE);
			}

			return convertView;
		}

	}

	/**
	 * Orders cinemas by ascending distance from the user, then by name for equal distances.
	 */
	Comparator<CinemaData> comparator = new Comparator<CinemaData>() {

		@Override
		public int compare(CinemaData first, CinemaData second) {
			if (first.distanceMe != second.distanceMe) {
				return first.distanceMe - second.distanceMe;
			}
			if (!first.name.equals(second.name)) {
				return first.name.compareTo(second.name);
			}
			return 1;
		}
	};

}
