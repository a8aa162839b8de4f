/*
 * Manages coupons on the order payment screen. Each added coupon, or each change to a coupon row's
 * checkbox, is sent to ApiClient.getDiscountList, and couponResultCallback rebuilds the rows, the
 * couponNumbers list and the discounted amounts from the reply. The processing flag is set before
 * each request and tells that shared callback whether it answers an add (true) or a checkbox
 * toggle (false); couponTagId names the row that was toggled. updatePayInfo and resetOrderInfo
 * push the resulting amounts into currentOrder and the hosting OrderPaymentActivity. Confirming
 * opens a dialog whose positive button calls ApiClient.buyTicket, and payResultCallback then shows
 * success, shows a warning, or starts the payment channel that matches the selected pay type.
 */
package app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalladex.custom.R;
import com.jalladex.custom.application.AppContext;
import com.jalladex.custom.application.ConfigLoader;
import com.jalladex.custom.color.ColorHelper;
import com.jalladex.custom.net.entity.AlipayOrder;
import com.jalladex.custom.net.entity.WxPayOrder;
import com.jalladex.custom.ui.BaseFragment;
import com.jalladex.custom.ui.DialogFactory;
import com.jalladex.custom.ui.DialogFactory.ConfirmCallback;
import com.jalladex.custom.ui.activity.order.OrderPaymentActivity;
import com.jalladex.custom.ui.widget.PayTypeView;
import com.jalladex.custom.ui.widget.navigation.NavBarLayout;

import net.ApiClient;
import net.HttpClient.HttpCallback;
import net.HttpResponse;

import app.util.ActivityNavigator;
import util.JsonUtils;
import app.util.LoadingHelper;
import util.StringUtils;
import app.util.ToastUtils;

import base.Logger;

import analytics.EventTracker;

import com.tencent.mm.opensdk.modelpay.PayReq;

import java.util.ArrayList;
import java.util.List;

public class PayCouponFragment extends BaseFragment implements OnClickListener {

	/**
	 * 优惠券提示信息
	 */
	private TextView hintView;
	/**
	 * 优惠券头部提示信息
	 */
	private TextView addHeadView;
	/**
	 * 优惠券输入框
	 */
	private EditText couponInput;
	/**
	 * 优惠券添加按钮
	 */
	private TextView addButton;
	/**
	 * 已添加的优惠券信息布局
	 */
	private LinearLayout couponInfoLayout;
	/**
	 * 优惠券信息分割线
	 */
	private View infoLayoutDivider;
	/**
	 * 使用优惠券后价格
	 */
	private TextView leftToPayPriceView;
	/**
	 * 使用优惠券后处理费
	 */
	private TextView handleFeeView;
	/**
	 * 支付方式布局
	 */
	private FrameLayout leftToPayTypeLayout;
	/**
	 * 优惠券确认支付
	 */
	private TextView confirmView;
	/**
	 * 支付分割线
	 */
	private View dividerView;
	/**
	 * 支付分割线-2
	 */
	private View dividerView2;
	/**
	 * 支付选择widget
	 */
	private PayTypeView payTypeWidget;
	/**
	 * Host activity that receives fee hints, market prices and the confirm dialog; it is either
	 * passed to the constructor or taken from getActivity in initViews.
	 */
	private OrderPaymentActivity paymentActivity;
	/**
	 * Coupon numbers currently applied, in the order they were added. buildCouponParam joins them
	 * for each add request, and updatePayInfo hides the payment section when the list is empty.
	 */
	private List<String> couponNumbers = new ArrayList<String>();

	private String orderStatus;
	private WxPayOrder wxPayOrder;
	private AlipayOrder alipayOrder;
	private ForegroundColorSpan highlightSpan;
	private String showCanUse = "0";
	/** 添加优惠券 / 还是 删除优惠券 */
	private boolean processing;
	private String cardBalance;
	/**
	 * Raw text submitted by the add button. It may hold several comma-separated numbers, which
	 * couponResultCallback splits into separate rows.
	 */
	private String couponNumber;
	/**
	 * Index of the coupon row whose checkbox was last clicked; it equals the checkbox tag given in
	 * addCouponView.
	 */
	private int couponTagId;
	/**
	 * Fee from the last discount reply, or the host order's total_fee once resetOrderInfo has
	 * filled an empty value.
	 */
	public String orderFee;
	/**
	 * Checked state of the clicked box after the click; couponResultCallback uses it to remove the
	 * coupon, re-add it, or revert the box on failure.
	 */
	public boolean couponApplied = false;
	/**
	 * Amounts from the last discount reply; resetOrderInfo replaces any empty one with the host
	 * order's market prices.
	 */
	private String discountMoney;
	private String discountGoods;
	private String discountTicket;
	private String discountDetail;

	public PayCouponFragment() {
	}

	public PayCouponFragment(OrderPaymentActivity activity) {
		paymentActivity = activity;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_pay_coupon;
	}

	@Override
	protected void initViews(LayoutInflater inflater, ViewGroup container, View rootView) {
		// With the no-argument constructor the host comes from getActivity, which must be an
		// OrderPaymentActivity or the cast throws.
		if (paymentActivity == null) {
			paymentActivity = (OrderPaymentActivity) getActivity();
		}

		hintView = (TextView) rootView.findViewById(R.id.order_payment_coupon_hint);
		addHeadView = (TextView) rootView.findViewById(R.id.order_payment_coupon_add_head);
		couponInput = (EditText) rootView.findViewById(R.id.order_payment_coupon_input);
		addButton = (TextView) rootView.findViewById(R.id.order_payment_coupon_add_btn);
		couponInfoLayout = (LinearLayout) rootView.findViewById(R.id.order_payment_coupon_info_layout);
		infoLayoutDivider = rootView.findViewById(R.id.order_payment_coupon_info_layout_divider);
		leftToPayPriceView = (TextView) rootView.findViewById(R.id.order_payment_coupon_left_to_pay_price);
		handleFeeView = (TextView) rootView.findViewById(R.id.order_payment_coupon_handle_fee);
		leftToPayTypeLayout = (FrameLayout) rootView.findViewById(R.id.order_payment_coupon_left_to_pay_type);
		confirmView = (TextView) rootView.findViewById(R.id.order_payment_coupon_confirm);
		dividerView = rootView.findViewById(R.id.order_payment_coupon_divider);
		dividerView2 = rootView.findViewById(R.id.order_payment_coupon_divider2);
		// The pay type widget is built in code and placed in the frame layout; its getPayType
		// value picks the channel in payResultCallback and is sent to buyTicket.
		payTypeWidget = new PayTypeView(getActivity(), OrderPaymentActivity.wxAppId);
		leftToPayTypeLayout.addView(payTypeWidget);
		confirmView.setOnClickListener(this);
		addButton.setOnClickListener(this);
		// Price line and second divider stay hidden until a coupon reply arrives.
		leftToPayPriceView.setVisibility(View.GONE);
		dividerView2.setVisibility(View.GONE);
	}

	@Override
	protected void initNavBar(NavBarLayout navBar) {
		// do nothing
	}

	@Override
	protected void initArguments(Bundle arguments) {
		// hideCouponViews uses views bound in initViews, so those must already be set here.
		hideCouponViews();
		if (ConfigLoader.nonsupportCard) {
			hintView.setVisibility(View.GONE);
		}
	}

	@Override
	protected void initListeners() {
		hintView.setTextColor(ColorHelper.getColor(14));
		addHeadView.setTextColor(ColorHelper.getAccentColor());
		couponInput.setTextColor(ColorHelper.getAccentColor());
		leftToPayPriceView.setTextColor(ColorHelper.getAccentColor());

		ColorHelper.setNavBackground(couponInput);
		ColorHelper.applyPrimaryText(addButton);
		ColorHelper.applyPrimaryText(confirmView);
		ColorHelper.setPanelBackground(dividerView);
		// The span is created here and reused by updatePayInfo for every price highlight, so this
		// must run before any coupon reply.
		highlightSpan = new ForegroundColorSpan(ColorHelper.getColor(11));
		handleFeeView.setTextColor(ColorHelper.getColor(14));
	}

	@Override
	protected void loadData() {
		// do nothing
	}

	/**
	 * 优惠券删除按钮点击事件
	 */
	private OnClickListener onInfoDelClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// The tag is the row index from addCouponView, so getChildAt(couponTagId) is the
			// clicked row as long as rows are only appended.
			couponTagId = (Integer) v.getTag();
			int count = couponInfoLayout.getChildCount();
			StringBuilder sb = new StringBuilder();
			// Collects the view tags (coupon numbers) of every checked row. For example, rows A
			// checked, B unchecked and C checked give "A,C," and then "A,C", and couponApplied
			// records the clicked row's new state.
			for (int i = 0; i < count; i++) {
				View v1 = couponInfoLayout.getChildAt(i);
				CheckBox box = (CheckBox) v1.findViewById(R.id.couple_use);
				TextView tv = (TextView) v1.findViewById(R.id.coupon_info_number);
				Logger.e("mOnInfoDelClickListener", "mCouponTagId:" + couponTagId + " count = " + count + "" + i + " checked = "
						+ box.isChecked());
				if (box.isChecked()) {
					sb.append(v1.getTag() + ",");
					if (couponTagId == i) {
						couponApplied = true;
					}
				} else {
					if (couponTagId == i) {
						couponApplied = false;
					}
				}
			}
			String coupons = null;
			// With no box checked, no request is sent. The list and discount fields are cleared so
			// that resetOrderInfo puts the host order's original prices back.
			if (sb.length() == 0) {
				refreshCouponView(couponTagId);
				couponNumbers.clear();
				// 清空
				orderFee = "";
				discountMoney = "";
				discountGoods = "";
				discountTicket = "";
				resetOrderInfo();
				couponInfoLayout.setVisibility(View.VISIBLE);
				leftToPayTypeLayout.setVisibility(View.GONE);
				dividerView2.setVisibility(View.GONE);
				dividerView.setVisibility(View.GONE);
				leftToPayPriceView.setVisibility(View.GONE);
				confirmView.setVisibility(View.GONE);
				showToast(getString(R.string.order_payment_remove_coupon_success));
			} else {
				if (sb.length() == 0) {
					coupons = "";
				} else {
					coupons = sb.substring(0, sb.length() - 1);
				}
				Logger.e("mOnInfoDelClickListener", "coupons:" + coupons);
				showDefaultWaitDialog();
				// false marks the request as a toggle, so the callback updates the existing rows
				// instead of adding new ones.
				setProcessing(false);
				ApiClient.getDiscountList(BaseFragment.orderNum, "", "", coupons, couponResultCallback);
			}

		}
	};
	/**
	 * 添加 / 删除优惠券请求回调
	 */
	private HttpCallback couponResultCallback = new HttpCallback() {

		@Override
		public void onResponse(String tag, HttpResponse result) {
			dismissWaitDialog();
			Logger.e("onHttpResult", "result = " + result);
			if (result.isSuccess()) {
				// Amounts are read from the reply and mirrored into currentOrder before branching,
				// so both add and toggle see the new totals.
				discountMoney = JsonUtils.getJsonString(result.data, "discount_money");
				discountGoods = JsonUtils.getJsonString(result.data, "discount_goods");
				discountTicket = JsonUtils.getJsonString(result.data, "discount_ticket");
				discountDetail = JsonUtils.getJsonString(result.data, "discount_detail");
				title = JsonUtils.getJsonString(result.data, "only_card_pay");
				cardBalance = JsonUtils.getJsonString(result.data, "card_balance");
				showCanUse = JsonUtils.getJsonString(result.data, "show_can_use");
				orderFee = JsonUtils.getJsonString(result.data, "");
				currentOrder.order_money = discountMoney;
				currentOrder.order_fee = orderFee;
				if (isProcessing()) {
					// 添加优惠券, 更新支付信息view
					int size;
					String[] splitCouponNumbers;
					// For example, "A,B" splits into two rows appended at the current child count
					// and the next index, and both numbers are added to the list; a single number
					// goes through addSingleCoupon.
					splitCouponNumbers = couponNumber.split(",");
					size = splitCouponNumbers.length;
					if (size == 1) {
						addSingleCoupon();
					} else {
						for (int i = 0; i < size; i++) {
							addCouponView(couponInfoLayout.getChildCount(), splitCouponNumbers[i]);
							couponNumbers.add(splitCouponNumbers[i]);
						}
					}
					updatePayInfo();
					couponInput.setText("");
					showToast(getString(R.string.order_payment_add_coupon_success));
				} else {
					// 删除 优惠券
					if (!couponApplied) {
						Logger.e("mOnInfoDelClickListener", "");
						// Unchecked row: its number leaves the list, but the row stays on screen
						// and refreshCouponView greys it.
						removeOneCoupon();
					}
					// Re-checked row: its number is appended to the end of the list, so the list
					// order can differ from the row order.
					if (couponApplied) {
						View v1 = couponInfoLayout.getChildAt(couponTagId);
						couponNumbers.add((String) v1.getTag());
						Logger.e("mOnInfoDelClickListener", "" + v1.getTag());
					}
					refreshCouponView(couponTagId);
					updatePayInfo();
				}
			} else if ((result != null && !TextUtils.isEmpty(result.message))) {
				showToast(result.message);
				// 加载失败 状态
				if (!isProcessing()) {
					View v1 = couponInfoLayout.getChildAt(couponTagId);
					if (v1 != null) {
						CheckBox box = (CheckBox) v1.findViewById(R.id.couple_use);
						if (couponApplied) {
							box.setChecked(false);
						} else {
							box.setChecked(true);
						}
					}
				}
				setProcessing(false);
			}
		}
	};

	/**
	 * 下单完成后,获取支付信息请求
	 */
	private HttpCallback payResultCallback = new HttpCallback() {

		@Override
		public void onResponse(String tag, HttpResponse result) {

			dismissWaitDialog();

			if (result.isSuccess()) {
				orderStatus = JsonUtils.getJsonString(result.data, "order_status");
				// order_status "1" opens the success screen and dispatches PAY_TIME_OUT_ACTIVITY;
				// "2" shows the reply's warning text; any other value starts a payment channel.
				if (StringUtils.isNotEmpty(orderStatus) && orderStatus.equals("1")) {
					ActivityNavigator.openOrderPaySuccess(getActivity(), currentOrder, "");
					AppContext.getInstance().getEventDispatcher().dispatch("PAY_TIME_OUT_ACTIVITY", 0, null);
				} else if (StringUtils.isNotEmpty(orderStatus) && orderStatus.equals("2")) {
					String warningMsg = JsonUtils.getJsonString(result.data, "warning");
					paymentActivity.showMessage(warningMsg);
				} else {
					// 记录currentFragment
					currentFragment = PayCouponFragment.this;

					String unionPayData = JsonUtils.getJsonString(result.data, "unionPay");
					String aliPayData = JsonUtils.getJsonString(result.data, "alipay");
					String weixinData = JsonUtils.getJsonString(result.data, "weixinApp");
					// 判断需要调用哪个支付方法
					if (payTypeWidget.getPayType().equals("alipay") && StringUtils.isNotEmpty(aliPayData) && !aliPayData.equals("[]")) {
						alipayOrder = JsonUtils.fromJson(aliPayData, AlipayOrder.class);
						orderHelper.startPay("", orderNum, "alipay", LoadingHelper.toOrderString(alipayOrder), currentOrder.total_money);
					} else if (payTypeWidget.getPayType().equals("unionPay") && StringUtils.isNotEmpty(unionPayData)) {
						orderHelper.startPay("", orderNum, "unionPay", unionPayData, currentOrder.total_money);
					} else if (payTypeWidget.getPayType().equals("weixinApp") && StringUtils.isNotEmpty(weixinData)) {
						wxPayOrder = JsonUtils.fromJson(weixinData, WxPayOrder.class);
						Log.e("mWxPayOrder", wxPayOrder.appid + "----" + wxPayOrder.pack + "----" + wxPayOrder.timestamp);
						// The pay request is filled from the reply fields, but appId comes from
						// OrderPaymentActivity.wxAppId rather than the reply's appid.
						PayReq wxRequest = new PayReq();
						wxRequest.appId = OrderPaymentActivity.wxAppId;
						wxRequest.partnerId = wxPayOrder.partnerid;
						wxRequest.prepayId = wxPayOrder.prepayid;
						wxRequest.packageValue = wxPayOrder.pack;
						wxRequest.nonceStr = wxPayOrder.noncestr;
						wxRequest.timeStamp = wxPayOrder.timestamp;
						wxRequest.sign = wxPayOrder.sign;
						wxRequest.extData = "app data";
						paymentActivity.submitPayment(wxRequest);
					}

				}
			} else if (result != null && result.code == 205) {
				if (!TextUtils.isEmpty(AppContext.getInstance().appInfo.getSessionId())) {
					DialogFactory.showConfirmDialog(getActivity(), 0, getString(R.string.warm_tip),
							getString(R.string.login_expire_tip), getString(R.string.common_ok), 0, new ConfirmCallback() {
								@Override
								public void onPositive(int which) {
									ActivityNavigator.openLoginWithType(getActivity(), false, "");
									AppContext.getInstance().getEventDispatcher()
											.dispatch("USER_LOG_OUT", 0, null);
									AppContext.getInstance().getEventDispatcher().dispatch("", 0, null);
									AppContext.getInstance().clearUserData();

								}

								@Override
								public void onNegative(int which) {

								}

								@Override
								public void onNeutral(int which) {

								}
							}).setCancelable(false);
				}
			} else if ((result != null && !TextUtils.isEmpty(result.message))) {
				showToast(result.message);
			}

		}
	};

	/**
	 * 更新支付信息
	 */

	private void updatePayInfo() {

		// Trailing zeros are removed so that a zero total compares equal to "0" below.
		String mcurrTotal = StringUtils.trimTrailingZeros(discountMoney);
		Logger.e("updatePayInfo", "mCouponNumbers.size():" + couponNumbers.size());
		// An empty list hides the payment views but leaves the coupon rows as they are.
		if (couponNumbers.size() == 0) {
			// 全部优惠券都已删除
			hideCouponViews();
		} else {
			confirmView.setVisibility(View.VISIBLE);
			couponInfoLayout.setVisibility(View.VISIBLE);
			infoLayoutDivider.setVisibility(View.VISIBLE);
			leftToPayTypeLayout.setVisibility(View.VISIBLE);
			dividerView.setVisibility(View.VISIBLE);
			dividerView2.setVisibility(View.VISIBLE);
			leftToPayPriceView.setVisibility(View.VISIBLE);

			// When nothing is left to pay, the pay type and price views are hidden while the
			// confirm button stays; showConfirmDialog accepts a zero total even without a pay
			// type.
			if (mcurrTotal.equals("0")) {
				leftToPayTypeLayout.setVisibility(View.GONE);
				leftToPayPriceView.setVisibility(View.GONE);
				dividerView.setVisibility(View.GONE);
				handleFeeView.setVisibility(View.GONE);
			}

			leftToPayPriceView.setText("剩余支付金额" + mcurrTotal + "元");

			confirmView.setText("" + mcurrTotal + "");

			// 价格高亮显示
			SpannableStringBuilder currSmsBuilder = new SpannableStringBuilder(leftToPayPriceView.getText().toString());
			// The prefix is 6 characters, so the span starts after it and covers the amount plus
			// the final character. For example, "12.5" gives the range 6 to 11 over "12.5元" in an
			// 11-character text.
			currSmsBuilder.setSpan(highlightSpan, 6, 6 + 1 + mcurrTotal.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			leftToPayPriceView.setText(currSmsBuilder);

			// 处理费提示文字
			paymentActivity.showFeeHint(orderFee);
			resetOrderInfo();
			handleFeeView.setVisibility(View.GONE);
			handleFeeView.setText("" + StringUtils.trimTrailingZeros(orderFee) + "");

		}

	}

	/**
	 * 判断优惠券是否已经存在
	 * 
	 * @param n
	 * @return
	 */
	private boolean containsCoupon(String n) {
		// Plain string equality, so input that differs only by spaces counts as a new number.
		boolean contained = false;
		int size = couponNumbers.size();
		for (int i = 0; i < size; i++) {
			if (n.equals(couponNumbers.get(i))) {
				contained = true;
				break;
			}
		}
		return contained;
	}

	/**
	 * 删除单个优惠券
	 */
	private void removeOneCoupon() {
		// The row's view tag holds its coupon number; remove(Object) drops the first equal entry,
		// and the logged size is the size before removal.
		String deleteCoupon = (String) couponInfoLayout.getChildAt(couponTagId).getTag();
		int size = couponNumbers.size();
		couponNumbers.remove(deleteCoupon);
		Logger.e("removeOneCoupon", "deleteCoupon = " + deleteCoupon + " size = " + size + " mCouponTagId = " + couponTagId);
	}

	/**
	 * 添加单个优惠券
	 */
	private void addSingleCoupon() {
		// The row is appended at the end, so its checkbox tag equals its position.
		addCouponView(couponInfoLayout.getChildCount(), couponNumber);
		couponNumbers.add(couponNumber);
	}

	/**
	 * 隐藏支付view
	 */
	private void hideCouponViews() {
		// 隐藏优惠券相关布局
		leftToPayTypeLayout.setVisibility(View.GONE);
		// Only the payment section is hidden; the coupon rows and their divider keep their
		// visibility, and the fee text is cleared.
		confirmView.setVisibility(View.GONE);
		dividerView.setVisibility(View.GONE);
		dividerView2.setVisibility(View.GONE);
		leftToPayPriceView.setVisibility(View.GONE);
		handleFeeView.setText("");
	}

	/**
	 * 添加优惠券试图
	 * 
	 * @param tag
	 * @param number
	 */
	private void addCouponView(int tag, String number) {
		// Three tags are set on each row: the view tag is the coupon number read by the delete
		// listener and removeOneCoupon, the number text's tag is its selected flag, and the
		// checkbox tag is its position. Inserting at index tag keeps positions and tags equal only
		// while tag equals the child count.
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_coupon_info, null, false);
		TextView tv = (TextView) view.findViewById(R.id.coupon_info_number);
		TextView couponNameText = (TextView) view.findViewById(R.id.tv_coupon_name);
		LinearLayout couponLayout = (LinearLayout) view.findViewById(R.id.ll_coupon_parent);
		CheckBox box = (CheckBox) view.findViewById(R.id.couple_use);

		tv.setTextColor(ColorHelper.getColor(12));
		couponNameText.setTextColor(ColorHelper.getColor(12));
		ColorHelper.setAccentBackground(view.findViewById(R.id.iv_divider));
		couponLayout.setBackgroundResource(R.drawable.zhifu_icon_quanxuanzhong);

		tv.setText(number);
		view.setTag(number);
		tv.setTag(true);
		box.setTag(tag);

		box.setOnClickListener(onInfoDelClickListener);

		box.setBackgroundResource(R.drawable.selector_order_payment_coupon_pay);
		box.setChecked(true);
		box.setSelected(true);

		couponInfoLayout.addView(view, tag);

	}

	/**
	 * 优惠券状态回调后刷新 优惠券 views
	 * 
	 * @param tag
	 */
	private void refreshCouponView(int tag) {
		// Restyles one row from its checkbox state and shows the add or remove success toast to
		// match. It is called from the all-unchecked path and after each toggle reply.
		View v = couponInfoLayout.getChildAt(tag);
		TextView tv = (TextView) v.findViewById(R.id.coupon_info_number);
		TextView couponNameText = (TextView) v.findViewById(R.id.tv_coupon_name);
		LinearLayout couponLayout = (LinearLayout) v.findViewById(R.id.ll_coupon_parent);
		CheckBox box = (CheckBox) v.findViewById(R.id.couple_use);

		if (box.isChecked()) {
			tv.setTextColor(ColorHelper.getColor(12));
			couponNameText.setTextColor(ColorHelper.getColor(12));
			ColorHelper.setAccentBackground(v.findViewById(R.id.iv_divider));
			couponLayout.setBackgroundResource(R.drawable.zhifu_icon_quanxuanzhong);

			box.setChecked(true);
			box.setSelected(true);
			tv.setTag(true);
			showToast(getString(R.string.order_payment_add_coupon_success));
		} else {
			tv.setTextColor(ColorHelper.getColor(14));
			couponNameText.setTextColor(ColorHelper.getColor(14));
			ColorHelper.setNavTextBackground(v.findViewById(R.id.iv_divider));
			couponLayout.setBackgroundResource(R.drawable.zhifu_icon_quanweixuanzhong);

			box.setChecked(false);
			box.setSelected(false);
			tv.setTag(false);
			showToast(getString(R.string.order_payment_remove_coupon_success));
		}

	}

	// 重设当前订单信息
	public void resetOrderInfo() {
		// 重设原价
		if (StringUtils.isEmpty(discountMoney)) {
			// Only empty fields are filled, so values from the latest reply win; after the
			// all-unchecked path clears them, the host order's prices return.
			discountMoney = paymentActivity.order.market_total_price;
			Logger.e("PayCouponFragment", " ======paymentActivity   mOrder = " + paymentActivity.order.market_total_price);
		}
		if (StringUtils.isEmpty(orderFee)) {
			orderFee = paymentActivity.order.total_fee;
		}
		if (StringUtils.isEmpty(discountGoods)) {
			discountGoods = paymentActivity.order.market_goods_price;
		}
		if (StringUtils.isEmpty(discountTicket)) {
			discountTicket = paymentActivity.order.market_ticket_price;
		}

		if (couponNumbers != null) {
			if (couponNumbers.size() == 0) {
			}
		}

		// The chosen amounts go into currentOrder, and the host redraws its market price from it.
		currentOrder.total_fee = orderFee;
		currentOrder.market_total_price = discountMoney;
		currentOrder.market_goods_price = discountGoods;
		currentOrder.market_ticket_price = discountTicket;
		Logger.e("PayCouponFragment", " resetMovieAndMaiPing   mOrder = " + currentOrder.market_total_price);
		paymentActivity.showMarketPrice(currentOrder);
	}

	/**
	 * 添加优惠券 / 确认支付按钮点击事件
	 */
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
			case R.id.order_payment_coupon_add_btn:
				// Empty input only shows a toast. A number already in the list is refused;
				// otherwise it is sent together with every applied number.
				if (StringUtils.isNotEmpty(couponInput.getText().toString())) {
					String number = couponInput.getText().toString();
					if (containsCoupon(number)) {
						showToast("输入的券号已经存在，请输入其他券号");
					} else {
						couponNumber = number;
						showDefaultWaitDialog();
						// true marks the request as an add, so the callback builds new rows from
						// couponNumber.
						setProcessing(true);
						ApiClient.getDiscountList(orderNum, "", "", buildCouponParam(number), couponResultCallback);
					}
				} else {
					showToast("");
				}
				break;
			case R.id.order_payment_coupon_confirm:
				// The weixinApp pay type is stopped before the dialog when the host reports the
				// app as not installed.
				if (payTypeWidget.getPayType().equals("weixinApp")) {
					if (paymentActivity.isWeixinNotInstalled()) {
						ToastUtils.showToast(paymentActivity.getString(R.string.weixin_not_install));
						return;
					}
				}
				showConfirmDialog();
				// The event is tracked each time the confirm dialog is requested.
				EventTracker.track(paymentActivity, EventTracker.PAY_CONFIRM);
				break;
		}

	}

	public boolean isProcessing() {
		return processing;
	}

	public void setProcessing(boolean processing) {
		this.processing = processing;
	}

	/**
	 * 除去指定的优惠券
	 * 
	 * @param position
	 * @return
	 */
	private String joinCouponsExcept(int position) {
		// Joins every number except the one at position. For example, [A,B,C] with position 1
		// gives "A,C,", trimmed to "A,C".
		String numbers = new String();
		if (couponNumbers.size() > 0) {
			for (int i = 0; i < couponNumbers.size(); i++) {
				if (position == i) {
					continue;
				}
				numbers = numbers + couponNumbers.get(i) + ",";
			}
			numbers = numbers.substring(0, numbers.length() - 1);
		}
		return numbers;
	}

	/**
	 * 根据券号组装参数
	 * 
	 * @param number
	 * @return
	 */
	private String buildCouponParam(String number) {
		// Joins the applied numbers and appends the new one. For example, [A,B] with "C" gives
		// "A,B,C"; [A,B] with an empty number gives "A,B," trimmed to "A,B".
		String couponParam = new String();
		if (StringUtils.isEmpty(number)) {
			for (int i = 0; i < couponNumbers.size(); i++) {
				couponParam = couponParam + couponNumbers.get(i) + ",";
			}
		} else {
			if (couponNumbers.size() > 0) {
				for (int i = 0; i < couponNumbers.size(); i++) {
					couponParam = couponParam + couponNumbers.get(i) + ",";
				}
				couponParam += number;
			} else {
				couponParam += number;
			}
		}
		// The trailing comma exists only when number is empty, because the other branch ends with
		// number itself.
		if (StringUtils.isEmpty(number)) {
			couponParam = couponParam.substring(0, couponParam.length() - 1);
		}
		return couponParam;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Payment channel results are handed to orderHelper, and the marker set in
		// payResultCallback is then cleared.
		orderHelper.onActivityResult(requestCode, resultCode, data);
		currentFragment = null;
	}

	private void showConfirmDialog() {
		// Any dialog the host is already showing is dismissed, and the new one is stored in
		// paymentActivity.dialog.
		if (paymentActivity != null && !paymentActivity.isFinishing()) {
			if (paymentActivity.dialog != null && paymentActivity.dialog.isShowing()) {
				paymentActivity.dialog.dismiss();
			}
			paymentActivity.dialog = DialogFactory.showConfirmDialog(paymentActivity,
					0, getString(R.string.warm_tip), paymentActivity.confirmMessage,
					getString(R.string.order_payment_confirm), getString(R.string.order_payment_i_want), 0,
					new ConfirmCallback() {

						@Override
						public void onPositive(int which) {
							String payType = payTypeWidget.getPayType();
							// The purchase is sent when nothing is left to pay or a pay type is
							// selected; the amount is currentOrder.order_money, which
							// couponResultCallback sets from discount_money.
							if (StringUtils.trimTrailingZeros(discountMoney).equals("0") || payType != null) {
								showDefaultWaitDialog();
								ApiClient.buyTicket(orderNum, payType, currentOrder.order_money, payResultCallback);
							}
						}

						@Override
						public void onNegative(int which) {
						}

						@Override
						public void onNeutral(int which) {
						}
					});
		}
	}
}
