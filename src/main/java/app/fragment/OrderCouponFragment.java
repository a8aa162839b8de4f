/*
 * Lets the user enter offline coupon numbers for an order and toggle them in a list, and re-prices
 * the order through ApiClient.calculatePrice after each change. Adding starts at the add button
 * and passes a duplicate check; if a member card or online coupons are in use on the host
 * OrderCouponPayActivity, a ConfirmDialog must be confirmed before the request goes out. Toggling
 * comes from OfflineCouponAdapter as a Handler message. Both paths share httpListener, which reads
 * addingCoupon to decide between inserting the pending numbers and flipping the coupon at
 * selectedPosition, then pushes the returned Calculate to the activity.
 */
package app.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.adapter.OfflineCouponAdapter;

import com.jalladex.custom.R;
import com.jalladex.custom.color.ColorHelper;
import com.jalladex.custom.entity.Calculate;
import com.jalladex.custom.entity.Coupon;
import com.jalladex.custom.ui.BaseActivity;
import com.jalladex.custom.ui.LoggedFragment;
import com.jalladex.custom.ui.activity.movies.MockDataFactory;
import com.jalladex.custom.ui.activity.order.OrderCouponPayActivity;
import com.jalladex.custom.ui.widget.ConfirmDialog;
import com.jalladex.custom.ui.widget.navigation.NavBarLayout;

import app.util.CommonUtil;
import util.JsonUtils;
import app.util.ToastUtils;

import base.Logger;

import java.util.ArrayList;
import java.util.List;

import net.ApiClient;
import net.HttpClient;
import net.HttpResponse;

public class OrderCouponFragment extends LoggedFragment {
	/**
	 * Set in onAttach; the cast there throws ClassCastException if the host is any other activity
	 * type.
	 */
	protected OrderCouponPayActivity activity;
	/**
	 * afterViewInit hands this same list to OfflineCouponAdapter, so later code adds to it or
	 * flips its items in place and then notifies the adapter.
	 */
	public List<Coupon> coupons;
	public OfflineCouponAdapter adapter;
	private ListView couponList;
	private TextView ticketPriceView, ticketXiaochiView, totalPriceView;
	private TextView confirmButton;
	public Calculate calculate;
	/**
	 * Recomputed only by updateConfirmText; it starts true, so the confirm label counts as "use
	 * coupon" until the first toggle succeeds.
	 */
	public boolean hasSelected = true;// 是否选中了优惠券
	private EditText couponInput;
	private TextView addCouponButton;
	/**
	 * Set true before an add request and false in onCouponSelected; httpListener reads it to
	 * choose the add branch or the toggle branch.
	 */
	public boolean addingCoupon;// 是不是在添加优惠券
	/**
	 * Index into coupons of the coupon being toggled, copied from Coupon.position; -1 until the
	 * first toggle.
	 */
	public int selectedPosition = -1;
	private ImageView remindIcon;
	/**
	 * Receives selection events from OfflineCouponAdapter; only what == 1 is handled, with the
	 * tapped Coupon in obj.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				Coupon coupon = (Coupon) msg.obj;
				onCouponSelected(coupon);
			}
		}
	};

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Logger.e("OrderCouponFragmentSelfActivity", "onAttach  " + activity);
		this.activity = (OrderCouponPayActivity) activity;
	}

	@Override
	protected int getLayoutId() {
		// Delegates to getLayoutResId, so a subclass can override that method to supply a
		// different layout.
		return getLayoutResId();
	}

	protected int getLayoutResId() {
		return R.layout.fragment_order_coupon_pay_offline;
	}

	/**
	 * Comma-terminated running list of numbers added through the add button, e.g. "A1,B2,"; this
	 * class only appends to it.
	 */
	public String selectedCouponNumbers = "";

	@Override
	protected void initViews() {
		confirmButton = (TextView) contentView.findViewById(R.id.order_payment_card_confirm);

		ticketPriceView = (TextView) contentView.findViewById(R.id.tv_ticket_price);
		ticketXiaochiView = (TextView) contentView.findViewById(R.id.tv_ticket_xiaochi);
		totalPriceView = (TextView) contentView.findViewById(R.id.tv_all_price);
		remindIcon = (ImageView) contentView.findViewById(R.id.iv_dialog_remind);

		couponInput = (EditText) contentView.findViewById(R.id.order_payment_coupon_input);
		addCouponButton = (TextView) contentView.findViewById(R.id.order_payment_coupon_add_btn);
		couponList = (ListView) contentView.findViewById(R.id.lv_coupon);

		addCouponButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String couponStr = couponInput.getText().toString();

				if (CommonUtil.isNotEmpty(couponStr)) {
					// hasCouponNumber walks coupons, so the list must exist first.
					if (coupons == null) {
						coupons = new ArrayList<>();
					}
					if (hasCouponNumber(couponStr)) {
						ToastUtils.showToast("输入的券号已经存在，请输入其他券号");
						return;
					}
					// Kept so the success callback knows which numbers to insert; the request
					// itself carries buildCouponNumbers(couponStr), which includes every coupon
					// already selected.
					pendingCouponNumbers = couponStr;
					addingCoupon = true;
					// Member card and online coupons selected: prompt type 0; card only: type 1;
					// online coupons only: type 2; neither: request straight away without a
					// prompt.
					if (CommonUtil.isNotEmpty(activity.cardId)) {
						if (activity.onlineFragment.selectedCount > 0) {
							showRemindDialog("使用线下优惠券将放弃会员卡和活动优惠券", 0, couponStr);
						} else {
							showRemindDialog("使用线下优惠券将放弃使用会员卡优惠", 1, couponStr);
						}
					} else {// 没使用会员卡
						if (activity.onlineFragment.selectedCount > 0) {
							showRemindDialog("使用线下优惠券将放弃使用活动优惠券", 2, couponStr);
						} else {
							showDefaultWaitDialog();
							ApiClient.calculatePrice("0", activity.showId, activity.seatIds, "", activity.goodInfos, buildCouponNumbers(couponStr), "", "",
									activity.additionalGoodsInfo, httpListener);
						}
					}

				} else {
					ToastUtils.showToast("请输入券号");
				}
			}
		});
	}

	/**
	 * The price request is sent only from the confirm button; closing the dialog any other way
	 * sends nothing and leaves the list unchanged.
	 */
	private void showRemindDialog(String message, int type, final String couponStr) {
		final ConfirmDialog dialog = new ConfirmDialog(activity);
		dialog.show();
		dialog.setMessage(message).confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				showDefaultWaitDialog();
				ApiClient.calculatePrice("0", activity.showId, activity.seatIds, "", activity.goodInfos, buildCouponNumbers(couponStr), "", "",
						activity.additionalGoodsInfo, httpListener);
			}
		});
	}

	protected void setupNavBar(NavBarLayout mNavBar) {
	}

	/**
	 * Unselects every coupon and redraws without re-pricing; coupons and adapter must already be
	 * set by afterViewInit.
	 */
	public void clearSelection() {
		int couponSize = coupons.size();
		for (int i = 0; i < couponSize; i++) {
			coupons.get(i).isSelected = false;
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void afterViewInit() {
		Logger.e(tag, "initData-------------------");
		// Copies quanNum and isSelected from the activity's earlier choice into new Coupon
		// objects, so toggling here changes these copies, not the activity's objects.
		if (activity.selectedOfflineCoupons != null && activity.selectedOfflineCoupons.size() > 0) {
			if (coupons == null) {
				coupons = new ArrayList<>();
			}
			int couponSize = activity.selectedOfflineCoupons.size();
			for (int i = 0; i < couponSize; i++) {
				Coupon coupon = new Coupon();
				coupon.quanNum = activity.selectedOfflineCoupons.get(i).quanNum;
				coupon.isSelected = activity.selectedOfflineCoupons.get(i).isSelected;
				Logger.e(tag, " i = " + i + " coupon = " + coupon);
				coupons.add(coupon);
			}
		} else {
			coupons = MockDataFactory.createCoupons(0);
		}
		// Passing handler makes taps in the list reach onCouponSelected through handleMessage.
		adapter = new OfflineCouponAdapter(activity, coupons, handler);
		couponList.setAdapter(adapter);
	}

	@Override
	protected void initListeners() {
		ColorHelper.setBackgroundStyle(confirmButton, 12, false, 6);
		ColorHelper.setTextColorByIndex(ticketPriceView, 14);
		ColorHelper.setTextColorByIndex(ticketXiaochiView, 14);
		ColorHelper.setTextColorByIndex(totalPriceView, 11);

		ColorHelper.setTextColorByIndex(confirmButton, 13);
		ColorHelper.applyPrimaryText(addCouponButton);
		couponInput.setTextColor(ColorHelper.getAccentColor());
		ColorHelper.setNavBackground(couponInput);

	}

	@Override
	protected void loadData() {

	}

	protected void onReload() {

	}

	private String pendingCouponNumbers;

	/**
	 * Exact, case-sensitive match of the input as typed; it is not trimmed, so " A1" and "A1"
	 * count as different.
	 */
	private boolean hasCouponNumber(String cuponString) {
		boolean found = false;
		for (int i = 0; i < coupons.size(); i++) {
			if (cuponString.equals(coupons.get(i).quanNum)) {
				found = true;
				break;
			}
		}
		return found;
	}

	HttpClient.HttpCallback httpListener = new HttpClient.HttpCallback() {
		@Override
		public void onResponse(String action, HttpResponse result) {
			dismissWaitDialog();
			Logger.e("onHttpResult", "mHttpListenerGetDiscountCount  result = " + result);
			if (result.isSuccess()) {
				// The priced result sits under "price" inside data and is parsed into Calculate.
				String priceString = JsonUtils.getJsonString(result.data, "price");
				calculate = JsonUtils.fromJson(priceString, Calculate.class);
				if (activity.tempCalculate == null) {
					activity.savedCalculate = new Calculate();
				}
				activity.savedCalculate = calculate;
				if (addingCoupon) {
					// One input may hold several comma-separated numbers. For example, "A1,B2"
					// inserts A1 at index 0 and then B2 at index 0, giving [B2, A1, old...], and
					// appends "A1,B2," to selectedCouponNumbers. split drops a trailing empty
					// piece, so "A1," yields one number.
					String[] temp = pendingCouponNumbers.split(",");
					int couponSize = temp.length;
					if (couponSize == 1) {
						Coupon coupon = new Coupon();
						coupon.quanNum = temp[0];
						coupon.isSelected = true;
						coupons.add(0, coupon);// 新添加的券号排前面
						selectedCouponNumbers = selectedCouponNumbers + temp[0] + ",";
					} else {
						for (int i = 0; i < couponSize; i++) {
							Coupon coupon = new Coupon();
							coupon.quanNum = temp[i];
							coupon.isSelected = true;
							coupons.add(0, coupon);// 新添加的券号排前面
							selectedCouponNumbers = selectedCouponNumbers + temp[i] + ",";
						}
					}
					adapter.notifyDataSetChanged();
					updatePayInfo();
					// The input is cleared only on success, so a rejected number stays in the
					// field.
					couponInput.setText("");
					ToastUtils.showToast(activity.getString(R.string.order_payment_add_coupon_success));
				} else {
					// The flag is flipped only now, after the server has priced the new selection;
					// on failure the list keeps its old state.
					Coupon coupon = coupons.get(selectedPosition);
					coupon.isSelected = coupon.isSelected ? false : true;
					adapter.notifyDataSetChanged();
					updatePayInfo();
					updateConfirmText();
				}

			} else {
				// Failures are passed to the activity as a dialog only when the response carries a
				// message.
				if (result != null && !TextUtils.isEmpty(result.message)) {
					activity.handleResponseWithCallback(BaseActivity.MODE_DIALOG, action, result, null);
				}
			}

		}
	};

	/**
	 * With non-empty input: joins the numbers of the selected coupons, each followed by a comma,
	 * then appends the input, e.g. selected [A1, B2] plus "C3" gives "A1,B2,C3", and no coupons
	 * gives "C3". With empty input: joins every coupon regardless of selection and cuts the last
	 * comma. That path needs at least one coupon, because substring(0, -1) throws.
	 */
	private String buildCouponNumbers(String cuponString) {
		String numbers = new String();
		if (CommonUtil.isEmpty(cuponString)) {
			for (int i = 0; i < coupons.size(); i++) {
				numbers = numbers + coupons.get(i).quanNum + ",";
			}
		} else {
			if (coupons.size() > 0) {
				for (int i = 0; i < coupons.size(); i++) {
					numbers = coupons.get(i).isSelected ? numbers + coupons.get(i).quanNum + "," : numbers;
				}
				numbers = numbers + cuponString;
			} else {
				numbers = numbers + cuponString;
			}
		}
		return CommonUtil.isEmpty(cuponString) ? numbers.substring(0, numbers.length() - 1) : numbers;
	}

	/**
	 * Does nothing until a price has been parsed; the trimmed total is only logged, and the
	 * Calculate goes to activity.updateCalculate.
	 */
	private void updatePayInfo() {
		if (calculate != null) {
			Logger.e("updatePayInfo", "mDiscount_money_coupon:" + calculate.total_price + " discount_ticket_coupon = " + calculate.ticket_price_and_coupon_subsidy);
			String moneyStrting = CommonUtil.trimTrailingZeros(calculate.total_price);
			Logger.e("updatePayInfo", "mCouponNumbers.size():" + coupons.size() + " moneyStrting = " + moneyStrting);
			confirmButton.setText(activity.getResources().getString(R.string.order_list_user_coupon));
			ColorHelper.setBackgroundStyle(confirmButton, 12, false, 6);
			activity.updateCalculate(calculate);
		}
	}

	private void updateConfirmText() {
		if (coupons == null) {
			coupons = new ArrayList<>();
		}
		// The loop stops at the first selected coupon, so hasSelected ends true if any coupon is
		// selected and false otherwise. An empty list skips the loop and keeps the old value.
		int couponSize = coupons.size();
		for (int i = 0; i < couponSize; i++) {
			hasSelected = coupons.get(i).isSelected;
			if (hasSelected) {
				break;
			}
		}
		if (hasSelected) {
			confirmButton.setText(activity.getResources().getString(R.string.order_list_user_coupon));
			ColorHelper.setBackgroundStyle(confirmButton, 12, false, 6);
		} else {
			confirmButton.setText("放弃使用");
			ColorHelper.setBackgroundStyle(confirmButton, 12, false, 6);
		}
	}

	/**
	 * Builds the numbers that would be selected after flipping the tapped coupon, without changing
	 * any flags yet. The tapped coupon, matched by quanNum, is included only if its flag in the
	 * message is false; every other coupon is included only if selected. For example, with A1
	 * selected and B2 not, tapping B2 sends "A1,B2" and tapping A1 sends "".
	 */
	public void onCouponSelected(Coupon coupon) {
		addingCoupon = false;
		showDefaultWaitDialog();
		selectedPosition = coupon.position;
		String number = "";
		for (int i = 0; i < coupons.size(); i++) {
			Coupon couponTemp = coupons.get(i);
			if (couponTemp.quanNum.equals(coupon.quanNum)) {
				number = coupon.isSelected ? number : number + coupons.get(i).quanNum + ",";
			} else {
				number = couponTemp.isSelected ? number + coupons.get(i).quanNum + "," : number;
			}
		}

		// Cuts the trailing comma; an empty result is still sent and asks for a price with no
		// offline coupon.
		if (CommonUtil.isNotEmpty(number)) {
			if (number.length() >= 1) {
				number = number.substring(0, number.length() - 1);
			}
		}
		Logger.e(tag, " number = " + number);
		if (CommonUtil.isNotEmpty(number)) {
			ApiClient.calculatePrice("0", activity.showId, activity.seatIds, "", activity.goodInfos, number, "", "", activity.additionalGoodsInfo, httpListener);
		} else {
			ApiClient.calculatePrice("0", activity.showId, activity.seatIds, "", activity.goodInfos, number, "", "", activity.additionalGoodsInfo, httpListener);
		}
	}

}
