/*
 * Shows a pull-to-refresh list of a cinema's goods in which the user changes quantities, and hands
 * the chosen items back to OrderConfirmActivity. Most state is shared through static fields: the
 * static moreList backs the adapter, and OrderConfirmActivity's goodsList, goodsData,
 * defaultPayType, moreGoodsCount and goodsPrice are read and written here. The adapter gets the
 * handler, and each message recomputes the total from OrderConfirmActivity.getAllPrice(). On
 * confirm, items with a nonzero quantity are copied into OrderConfirmActivity.goodsList. That list
 * is then compared with the snapshot taken at launch, and the result is returned as the "isSame"
 * extra, with a dialog first when a coupon was already chosen.
 */
package com.jalladex.custom.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import net.ApiClient;
import net.HttpClient;
import net.HttpResponse;

import app.adapter.GoodsListAdapter;

import com.jalladex.custom.R;
import com.jalladex.custom.entity.MaipinInfos;
import com.jalladex.custom.entity.maipinInfo;
import com.jalladex.custom.ui.activity.order.OrderConfirmActivity;
import com.jalladex.custom.ui.widget.ConfirmDialog;
import com.jalladex.custom.ui.widget.maipinrefreshlistview.PullToRefreshBase;
import com.jalladex.custom.ui.widget.maipinrefreshlistview.PullToRefreshListView;

import app.util.CouponUtils;
import util.JsonUtils;
import util.StringUtils;
import app.util.ToastUtils;

import base.Logger;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MoreActivity extends Activity implements View.OnClickListener {

	/**
	 * Close animations read from the theme in onCreate and applied in finish(); both stay 0 when
	 * the theme defines none.
	 */
	protected int closeEnterAnim;
	protected int closeExitAnim;

	private PullToRefreshListView listView;

	private TextView confirmButton;
	public TextView totalPriceView;
	private TextView priceDetailView;

	private int pageCount;
	private String cinemaId;
	private String goodsName;
	private String refundMessage;
	private boolean member;

	private Intent launchIntent;

	private GoodsListAdapter adapter;
	private maipinInfo currentGoods;

	/**
	 * Static, so it outlives the activity; init clears and replaces it, and onDestroy clears it
	 * again.
	 */
	public static List<maipinInfo> moreList = new ArrayList<maipinInfo>();

	/**
	 * Comes from the "isSelectedGoodCoupon" extra; when set, a changed selection must be confirmed
	 * in a dialog before returning.
	 */
	private boolean couponSelected;
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// What 200 and 201 are handled the same way, so either one simply redraws the total.
			switch (msg.what) {
			case 200:
				refreshTotalPrice();
				break;
			case 201:
				refreshTotalPrice();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_more);
		// First resolves the theme's window animation style, then reads that style's close-enter
		// and close-exit animations from it.
		TypedArray a = getTheme().obtainStyledAttributes(
				new int[] { android.R.attr.windowAnimationStyle });
		int windowAnimationStyle = a.getResourceId(0, 0);
		a.recycle();

		a = getTheme()
				.obtainStyledAttributes(
						windowAnimationStyle,
						new int[] { android.R.attr.activityCloseEnterAnimation,
								android.R.attr.activityCloseExitAnimation });
		closeEnterAnim = a.getResourceId(0, 0);
		closeExitAnim = a.getResourceId(1, 0);
		a.recycle();

		init();
	}

	public void init() {
		launchIntent = getIntent();
		// Integer.parseInt throws NumberFormatException if "PAGENUM" is missing or not a number.
		pageCount = Integer.parseInt(launchIntent.getStringExtra("PAGENUM"));
		cinemaId = launchIntent.getStringExtra("CINEMAID");
		goodsName = launchIntent.getStringExtra("GOODSNAME");
		refundMessage = launchIntent.getStringExtra("refund_message");
		member = launchIntent.getBooleanExtra("isMember", false);
		couponSelected = launchIntent.getBooleanExtra("isSelectedGoodCoupon",
				false);
		listView = (PullToRefreshListView) findViewById(R.id.morelv);
		// The old list is emptied before the field is pointed at the list from the launching
		// intent.
		if (null != moreList && 0 != moreList.size()) {
			moreList.clear();
		}
		moreList = (ArrayList<maipinInfo>) launchIntent
				.getSerializableExtra("MoreList");
		// Snapshot of the incoming selection, holding only id and quantity for items with a
		// quantity above 0; isSameGoods later compares the new order against it.
		for (int i = 0; i < moreList.size(); i++) {
			if (moreList.get(i).getMaipinShu() > 0) {
				maipinInfo info = new maipinInfo();
				info.setMaipinId(moreList.get(i).getMaipinId());
				info.setMaipinShu(moreList.get(i).getMaipinShu());
				selectedGoods.add(info);
			}

		}
		adapter = new GoodsListAdapter(this, moreList, 1, handler);
		adapter.isMember = member;
		listView.setAdapter(adapter);
		// Only pulling from the end is enabled at first, so pull-up loads more pages; a refresh
		// response sets this mode again.
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// A refresh asks for "1" and resets the shared counter to 2, so the next pull-up
				// asks for "2".
				ApiClient.getCinemaGoods(cinemaId, "1", refreshCallback);
				OrderConfirmActivity.defaultPayType = 2;
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// The shared counter is sent as the request argument; loadMoreCallback advances it
				// or stops paging.
				ApiClient.getCinemaGoods(cinemaId,
						String.valueOf(OrderConfirmActivity.defaultPayType),
						loadMoreCallback);
			}
		});

		totalPriceView = (TextView) findViewById(R.id.ordertotal);
		confirmButton = (TextView) findViewById(R.id.moreconfrm);
		priceDetailView = (TextView) findViewById(R.id.morepricedetail);

		// A tap on this view acts like Back, so it is ignored while moreGoodsCount is nonzero.
		findViewById(R.id.rl_body).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						onBackPressed();
					}
				});

		confirmButton.setOnClickListener(this);
		// Shows the launch price first; the refreshTotalPrice call at the end of init overwrites
		// it with getAllPrice().
		totalPriceView.setText("¥"
				+ StringUtils.trimTrailingZeros(launchIntent
						.getStringExtra("ORDERPRICE")));

		if (null != refundMessage) {
			priceDetailView.setText(refundMessage);
		} else {
			priceDetailView.setText("");
		}
		refreshTotalPrice();
	}

	/**
	 * Called from the handler, init and refreshCallback, so the label always shows the figure from
	 * OrderConfirmActivity.getAllPrice().
	 */
	public void refreshTotalPrice() {
		String allPrice = OrderConfirmActivity.getAllPrice();
		totalPriceView.setText("¥"
				+ StringUtils.trimTrailingZeros(allPrice));
	}

	/**
	 * Each double goes through its shortest decimal string before BigDecimal adds it, e.g. 0.1 +
	 * 0.2 gives 0.3 here, while plain double addition gives 0.30000000000000004.
	 */
	public static double addPrices(double total, double price) {
		BigDecimal totalAmount = new BigDecimal(Double.toString(total));
		BigDecimal priceAmout = new BigDecimal(Double.toString(price));

		return totalAmount.add(priceAmout).doubleValue();
	}

	/**
	 * Same string-based BigDecimal route as addPrices, e.g. 1.0 - 0.9 gives 0.1 here, while double
	 * subtraction gives 0.09999999999999998.
	 */
	public static double subtractPrices(Number total, Number subtractN) {
		BigDecimal tBig = new BigDecimal(Double.toString(total.doubleValue()));
		BigDecimal sBig = new BigDecimal(Double.toString(subtractN
				.doubleValue()));

		return tBig.subtract(sBig).doubleValue();
	}

	public void reset() {

	}

	@Override
	public void finish() {
		super.finish();
		// Must run after super.finish() so this activity's exit uses the theme's close animations.
		overridePendingTransition(closeEnterAnim, closeExitAnim);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The list is static, so it is emptied here or it would keep this screen's items after the
		// activity is gone.
		moreList.clear();
		// Drops pending 200/201 messages so no total refresh reaches views of a destroyed
		// activity.
		handler.removeCallbacksAndMessages(null);
	}

	/* 返回的时候继承选中的商品 */
	@Override
	public void onBackPressed() {
		// Back does nothing unless moreGoodsCount is 0; otherwise the selection is copied and an
		// empty RESULT_OK is returned.
		if (OrderConfirmActivity.moreGoodsCount == 0) {
			copySelectedToOrder();

			setResult(RESULT_OK, new Intent());
			finish();
		}
	}

	// 点击确定按钮的回调函数
	@Override
	public void onClick(View v) {

		if (v.getId() == R.id.moreconfrm) {
			// Must run before isSameGoods, which reads the newly built
			// OrderConfirmActivity.goodsList.
			copySelectedToOrder();
			final boolean isSame = isSameGoods();
			// 已经选张商品也选中优惠券， 并且与原来得商品数量不同
			if (!isSame && couponSelected) {
				// Shown only when the selection changed and a coupon is chosen; it cannot be
				// dismissed, and its confirm button returns isSame (false here) and finishes.
				final ConfirmDialog dialog = new ConfirmDialog(this);
				dialog.show();
				dialog.setDismissible(false)
						.setContent("您购物车的商品发生变化，请重新选择优惠券", "确定", "取消")
						.confirmButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
						Intent datadIntent = new Intent();
						datadIntent.putExtra("isSame", isSame);
						setResult(RESULT_OK, datadIntent);
						finish();
					}
				});

			} else {
				// No coupon, or no change: the result is returned at once without asking.
				Logger.e("onClick", "isSame  = " + isSame);
				Intent datadIntent = new Intent();
				datadIntent.putExtra("isSame", isSame);
				setResult(RESULT_OK, datadIntent);
				finish();
			}
		}
	}

	/** 将更多列表中选中的商品复制到 OrderConfirmActivity 中 */
	private void copySelectedToOrder() {
		// The order list is rebuilt from scratch, so items whose quantity went back to 0 drop out.
		OrderConfirmActivity.goodsList.clear();
		for (int i = 0; i < moreList.size(); i++) {
			// Each copied item is a new object built field by field, so OrderConfirmActivity does
			// not hold the list entries themselves.
			if (moreList.get(i).getMaipinShu() != 0) {
				maipinInfo info = new maipinInfo();
				info.setMaipinId(moreList.get(i).getMaipinId());
				info.setMaipinNameStr(moreList.get(i).getMaipinNameStr());
				info.setMaipinTypeStr(moreList.get(i).getMaipinTypeStr());
				info.setMaipinPriceStr(moreList.get(i).getMaipinPriceStr());
				info.member_price = moreList.get(i).member_price;
				info.nonmember_price = moreList.get(i).nonmember_price;
				info.additional_goods = moreList.get(i).additional_goods;
				info.promo_id = moreList.get(i).promo_id;
				info.promo_num = moreList.get(i).promo_num;
				info.promo_nonmember_price = moreList.get(i).promo_nonmember_price;
				info.promo_member_price = moreList.get(i).promo_member_price;
				info.promo_msg = moreList.get(i).promo_msg;
				info.promo_msg_member = moreList.get(i).promo_msg_member;
				info.promo_msg_nonmember = moreList.get(i).promo_msg_nonmember;
				info.promo_is_addition_type = moreList.get(i).promo_is_addition_type;
				info.setMaipinYuanJiaStr(moreList.get(i).getMaipinYuanJiaStr());
				info.setMaipinShu(moreList.get(i).getMaipinShu());
				info.setPicUrl(moreList.get(i).getPicUrl());
				info.setOver_inventory_sell_flag(moreList.get(i)
						.getOver_inventory_sell_flag());
				info.setGoods_inventory(moreList.get(i).getGoods_inventory());
				info.setGoods_alias(moreList.get(i).getGoods_alias());
				OrderConfirmActivity.goodsList.add(info);
			}
		}
	}

	private HttpClient.HttpCallback refreshCallback = new HttpClient.HttpCallback() {

		@Override
		public void onResponse(String tag, HttpResponse res) {
			// Runs on both success and failure so the pull indicator always stops.
			listView.onRefreshComplete();
			if (res.isSuccess()) {
				String jsonArray = res.body;
				List<maipinInfo> goodsInfo = new ArrayList<maipinInfo>();
				MaipinInfos maipinInfos = JsonUtils.fromJson(jsonArray,
						MaipinInfos.class);

				goodsInfo = maipinInfos.goods_data;
				// moreList is emptied only when it has items; the fetched page then replaces its
				// contents.
				if (null == moreList || 0 == moreList.size()) {

				} else {
					moreList.clear();
				}
				for (int i = 0; i < goodsInfo.size(); i++) {
					maipinInfo info = new maipinInfo();
					info.setMaipinId(goodsInfo.get(i).getMaipinId());
					info.setMaipinNameStr(goodsInfo.get(i).getMaipinNameStr());
					info.setMaipinTypeStr(goodsInfo.get(i).getMaipinTypeStr());
					info.setMaipinPriceStr(goodsInfo.get(i).getMaipinPriceStr());
					info.member_price = goodsInfo.get(i).member_price;
					info.nonmember_price = goodsInfo.get(i).nonmember_price;
					info.additional_goods = goodsInfo.get(i).additional_goods;
					info.promo_id = goodsInfo.get(i).promo_id;
					info.promo_num = goodsInfo.get(i).promo_num;
					info.promo_msg = goodsInfo.get(i).promo_msg;
					info.promo_msg_member = goodsInfo.get(i).promo_msg_member;
					info.promo_msg_nonmember = goodsInfo.get(i).promo_msg_nonmember;
					info.promo_nonmember_price = goodsInfo.get(i).promo_nonmember_price;
					info.promo_member_price = goodsInfo.get(i).promo_member_price;
					info.promo_is_addition_type = goodsInfo.get(i).promo_is_addition_type;
					info.setMaipinYuanJiaStr(goodsInfo.get(i)
							.getMaipinYuanJiaStr());
					info.setPicUrl(goodsInfo.get(i).getPicUrl());
					info.setGoods_alias(goodsInfo.get(i).getGoods_alias());
					info.setOver_inventory_sell_flag(goodsInfo.get(i)
							.getOver_inventory_sell_flag());
					info.setGoods_inventory(goodsInfo.get(i)
							.getGoods_inventory());
					// Fresh entries start at quantity 0, so a refresh drops any quantities chosen
					// so far.
					info.setMaipinShu(0);
					moreList.add(info);
				}

				adapter.notifyDataSetChanged();
				// Resets shared order state: the counter goes back to 2, and the goods count and
				// goods price go to 0.
				OrderConfirmActivity.defaultPayType = 2;
				OrderConfirmActivity.moreGoodsCount = 0;
				OrderConfirmActivity.goodsPrice = 0.00;
				// Briefly shows moviePrice; refreshTotalPrice on the next line replaces it with
				// getAllPrice().
				totalPriceView.setText("¥"
						+ StringUtils.trimTrailingZeros(String
								.valueOf(OrderConfirmActivity.moviePrice)));
				refreshTotalPrice();
				// Turns pull-up back on in case loadMoreCallback disabled it after the last page.
				listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
			} else {
				ToastUtils.showToast(res.message);
			}
		}
	};

	private HttpClient.HttpCallback loadMoreCallback = new HttpClient.HttpCallback() {

		@Override
		public void onResponse(String tag, HttpResponse response) {

			// Stops the indicator before the result is checked, as in refreshCallback.
			listView.onRefreshComplete();
			if (response.isSuccess()) {
				String jsonArray = response.body;
				List<maipinInfo> goodsInfo = new ArrayList<maipinInfo>();
				MaipinInfos maipinInfos = JsonUtils.fromJson(jsonArray,
						MaipinInfos.class);

				goodsInfo = maipinInfos.goods_data;

				for (int i = 0; i < goodsInfo.size(); i++) {
					maipinInfo info = new maipinInfo();
					info.setMaipinId(goodsInfo.get(i).getMaipinId());
					info.setMaipinNameStr(goodsInfo.get(i).getMaipinNameStr());
					info.setMaipinTypeStr(goodsInfo.get(i).getMaipinTypeStr());
					info.setMaipinPriceStr(goodsInfo.get(i).getMaipinPriceStr());
					info.member_price = goodsInfo.get(i).member_price;
					info.nonmember_price = goodsInfo.get(i).nonmember_price;
					info.additional_goods = goodsInfo.get(i).additional_goods;
					info.promo_id = goodsInfo.get(i).promo_id;
					info.promo_num = goodsInfo.get(i).promo_num;
					info.promo_nonmember_price = goodsInfo.get(i).promo_nonmember_price;
					info.promo_msg = goodsInfo.get(i).promo_msg;
					info.promo_msg_member = goodsInfo.get(i).promo_msg_member;
					info.promo_msg_nonmember = goodsInfo.get(i).promo_msg_nonmember;
					info.promo_member_price = goodsInfo.get(i).promo_member_price;
					info.promo_is_addition_type = goodsInfo.get(i).promo_is_addition_type;
					info.setMaipinYuanJiaStr(goodsInfo.get(i)
							.getMaipinYuanJiaStr());
					info.setGoods_alias(goodsInfo.get(i).getGoods_alias());
					info.setPicUrl(goodsInfo.get(i).getPicUrl());
					info.setOver_inventory_sell_flag(goodsInfo.get(i)
							.getOver_inventory_sell_flag());
					info.setGoods_inventory(goodsInfo.get(i)
							.getGoods_inventory());
					// Appended items also start at quantity 0, and each one is added to both
					// moreList and OrderConfirmActivity.goodsData.
					info.setMaipinShu(0);
					moreList.add(info);
					OrderConfirmActivity.goodsData.add(info);
				}
				adapter.notifyDataSetChanged();

				// Paging stops when pageCount is 1 or the counter has reached pageCount + 1; with
				// pageCount 3 and the counter at 2, responses raise it to 3 and then 4, and the
				// response that arrives at 4 disables pull-up.
				if ((pageCount == 1)
						|| (OrderConfirmActivity.defaultPayType >= pageCount + 1)) {
					ToastUtils.showToast("没有更多" + goodsName);
					listView.setMode(PullToRefreshBase.Mode.DISABLED);
				} else {
					OrderConfirmActivity.defaultPayType++;
				}

			} else {
				ToastUtils.showToast(response.message);
			}
		}
	};

	/**
	 * Set up at construction, so init can add to it; it holds only id and quantity of items
	 * selected at launch.
	 */
	ArrayList<maipinInfo> selectedGoods = new ArrayList<maipinInfo>();

	/**
	 * Returns true when every item in the launch snapshot is still in
	 * OrderConfirmActivity.goodsList with at least its old quantity; adding new items still counts
	 * as the same.
	 */
	private boolean isSameGoods() {
		int orderGoodLen = OrderConfirmActivity.goodsList.size();
		int selectedGoodLen = selectedGoods.size();
		int sameGoodCount = 0;
		boolean flag = true;
		// Snapshot items keyed for lookup by the order item's goods_id turned into a string.
		HashMap<String, maipinInfo> orderGoodMap = CouponUtils.mapGoodsById((List) selectedGoods);

		for (int i = 0; i < orderGoodLen; i++) {
			maipinInfo goodInfo = OrderConfirmActivity.goodsList.get(i);
			if (orderGoodMap.containsKey(goodInfo.goods_id + "")) {
				sameGoodCount++;
				// A lower quantity than at launch ends the check at once, e.g. snapshot {A:2} with
				// order {A:1} gives false, while order {A:3, B:1} gives true.
				if (orderGoodMap.get(goodInfo.goods_id + "").getMaipinShu() > goodInfo
						.getMaipinShu()) {
					flag = false;
					break;
				}
			}
		}
		// Fewer matches than snapshot items means some item selected at launch was removed.
		if (sameGoodCount < selectedGoodLen) {
			flag = false;
		}

		return flag;
	}
}
