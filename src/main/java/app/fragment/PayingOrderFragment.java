/*
 * Shows the one unpaid movie-ticket order the host OrderListActivity holds, or an error page when
 * there is none. showOrder reads that order from the activity; FinishedOrderFragment's callback
 * calls it again after setting the activity's unpaid order. Tapping the order asks the server for
 * the unfinished order, merges the response into the shown Order in applyCreatedOrder and, while
 * the seat lock hasn't expired, opens the order confirm screen. A "SHOWERRORPAGE" broadcast swaps
 * in the error page and clears the order here and on the activity.
 */
package app.fragment;

import android.app.Activity;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalladex.custom.R;
import com.jalladex.custom.color.ColorHelper;
import com.jalladex.custom.net.entity.Order;
import com.jalladex.custom.net.entity.OrderCreate;
import com.jalladex.custom.ui.BaseFragment;
import com.jalladex.custom.ui.activity.order.OrderListActivity;
import com.jalladex.custom.ui.widget.navigation.NavBarLayout;

import app.util.ActivityNavigator;
import app.util.ImageLoaderUtil;
import util.JsonUtils;
import app.util.ToastUtils;

import base.Logger;
import base.NumberUtil;

import net.ApiClient;
import net.HttpClient;
import net.HttpResponse;

public class PayingOrderFragment extends BaseFragment implements View.OnClickListener {
	
	/**
	 * Order currently displayed; null after a "SHOWERRORPAGE" broadcast.
	 */
	private Order order;
	/**
	 * Server reply for the unfinished-order request, read only by applyCreatedOrder.
	 */
	private OrderCreate createdOrder;
	private View contentPage;
	private ImageView movieImage;
	private TextView movieName;
	private TextView cinemaName;
	private TextView hallName;
	private TextView startTime;
	private TextView seatText;
	private TextView ticketCount;
	private TextView totalPrice;
	private TextView goodsText;
	private LinearLayout payingLayout;
	/**
	 * Built once by showErrorMessage and reused on later calls.
	 */
	private View errorPage;
	private ViewGroup rootView3;


	@Override
	protected int getLayoutId() {
		return R.layout.fragment_order_paying;
	}

	@Override
	protected void initViews(LayoutInflater layoutInflater, ViewGroup viewGroup, View rootView) {
		rootView3 = (ViewGroup) rootView;
		contentPage = rootView.findViewById(R.id.order_paying_content_page);
		payingLayout = (LinearLayout) rootView.findViewById(R.id.mypayinglayout);
		payingLayout.setOnClickListener(this);
		movieImage = (ImageView) rootView.findViewById(R.id.movie_bg);
		movieName = (TextView) rootView.findViewById(R.id.movie_name);
		cinemaName = (TextView) rootView.findViewById(R.id.cinema_name);
		hallName = (TextView) rootView.findViewById(R.id.hall_name);
		startTime = (TextView) rootView.findViewById(R.id.starttime);
		seatText = (TextView) rootView.findViewById(R.id.mseat);
		ticketCount = (TextView) rootView.findViewById(R.id.mymovie);
		totalPrice = (TextView) rootView.findViewById(R.id.order_zongjia);
		goodsText = (TextView) rootView.findViewById(R.id.mygoods);
        TextView textView = (TextView)rootView.findViewById(R.id.tv_order_status);
        ColorHelper.applyStyle(textView , 12);
	}

	@Override
	protected void initNavBar(NavBarLayout navBar) {
		
	}

	@Override
	protected void initListeners() {
	}

	@Override
	protected void initArguments(Bundle arguments) {
		showOrder();
	}

	public void showOrder() {
		order = ((OrderListActivity) getActivity()).getUnpaidOrder();
		if (order != null) {
			contentPage.setVisibility(View.VISIBLE);
			if (errorPage != null) {
				errorPage.setVisibility(View.GONE);
			}
			// seat_info is split on commas; each seat gets three trailing spaces and the piece
			// count is the ticket count, e.g. "A1,A2" shows "A1   A2   " and a count of 2.
			String seats[] = order.seat_info.split(",");
			String strSeats = "";
			for (int i = 0; i < seats.length; i++) {
				strSeats += seats[i] + "   ";
			}			
			ImageLoaderUtil.displayImage(movieImage, order.movie_img_url, ImageLoaderUtil.posterOptions);
			movieName.setText(order.movie_name);
			cinemaName.setText(order.cinema_name);
			hallName.setText(order.hall_name);
			startTime.setText(order.start_date +" "+order.start_time);
			seatText.setText(strSeats);
			ticketCount.setText(seats.length + "");
			totalPrice.setText(NumberUtil.formatPrice(order.order_money) + "");
			Logger.e("total_goods_num",order.total_goods_num);
			// A goods count of "0" hides the goods line; otherwise it shows "(" followed by the
			// goods name and count.
			if (order.total_goods_num.equals("0")) {
				goodsText.setVisibility(View.GONE);
			} else {
				goodsText.setText("(" + order.cinema_goods_name + order.total_goods_num + "");
			}
		} else {
			showErrorMessage(getActivity().getString(R.string.has_no_order_to_pay));
		}
		
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.mypayinglayout) {
			// show_id is set from play_id before the request, so the confirm screen opened later
			// sees it.
			order.show_id = order.play_id;
			showDefaultWaitDialog();
			ApiClient.getUnfinishedOrder(order.order_num, unfinishedCallback);
		}
	}
	
	@Override
	protected void addReceiverActions(IntentFilter filter) {
		super.addReceiverActions(filter);
		filter.addAction("SHOWERRORPAGE");
	}

	@Override
	public void onBroadcast(String action, int code, Bundle data) {
		if (action.equals("SHOWERRORPAGE")) {
			showErrorMessage(getActivity().getString(R.string.has_no_order_to_pay));
			order = null;
			((OrderListActivity) getActivity()).clearUnpaidOrder();
		} else {
			super.onBroadcast(action, code, data);
		}
	}
	
	private HttpClient.HttpCallback unfinishedCallback = new HttpClient.HttpCallback() {
		
		@Override
		public void onResponse(String urlName, HttpResponse response) {
			dismissWaitDialog();
			// Only responses for the unfinished-order endpoint are handled; replies for other
			// endpoint names are ignored.
			if (urlName.equals("http://api.cinema-app.example/order/unfinished-order")) {
				Logger.e("UNFINISHED_ORDER", " data = " + response.body);
				if (response.isSuccess()) {
					createdOrder = JsonUtils.fromJson(response.body, OrderCreate.class);
					applyCreatedOrder();
				} else if ((response != null) && !TextUtils.isEmpty(response.message)) {
					ToastUtils.showToast(response.message);
				}
			}
		}
	};

	/**
	 * Overwrites the shown order's ids, money, times and card data with the server's values,
	 * forcing allow_member to "1" and is_member_only to "0".
	 */
	private void applyCreatedOrder() {
		order.cinema_id = createdOrder.cinema_id;
		order.order_num = createdOrder.order_num;
		order.total_money = createdOrder.total_price;
		order.total_fee = createdOrder.total_fee;
		order.order_money = createdOrder.total_price;
		order.order_fee = createdOrder.total_fee;
		order.goods_price = createdOrder.goods_price;
		order.ticket_price = createdOrder.ticket_price;
		order.allow_member = "1";
		order.is_member_only = "0";
		order.server_time = createdOrder.server_time;
		order.order_create_time = createdOrder.order_create_time;
		order.is_app_cardPay_verify = createdOrder.is_app_cardPay_verify;
        // 绑定的卡信息
        if (null != createdOrder.bind_cards && createdOrder.bind_cards.size() > 0) {
            order.bind_cards = createdOrder.bind_cards.get(0);
        }
		order.lock_ttl = createdOrder.lock_ttl;
		// lock_ttl is parsed as a long; "0" or a negative value shows the timeout toast, while
		// e.g. "120" opens the confirm screen.
		if (Long.valueOf(order.lock_ttl) <= 0) {
			ToastUtils.showToast("订单已超时,请重新下单");
		} else {
			ActivityNavigator.openOrderConfirm(getActivity(), null, order, null, true);
		}
	}
	@Override
	public void showErrorMessage(String errorMessage) {
		// The error page is inflated once and added to rootView3 at full size, covering the hidden
		// content page.
		if (errorPage == null) {
			errorPage = LayoutInflater.from(getActivity()).inflate(R.layout.layout_error_page, null, false);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			rootView3.addView(errorPage,params);
		}
		contentPage.setVisibility(View.GONE);
		TextView textView = (TextView)errorPage.findViewById(R.id.error_page_warning);
		textView.setTextColor(ColorHelper.getColor(14));
		// An empty message hides the warning text instead of showing blank text.
		if (TextUtils.isEmpty(errorMessage)) {
			textView.setVisibility(View.GONE);
		}else{
			textView.setText(errorMessage);
		}

		// A tap on the page, the text or the image hands control back to the host with a null
		// message.
		View.OnClickListener clickBack = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((OrderListActivity) getActivity()).onErrorMessage(null);
			}
		};

		errorPage.setOnClickListener(clickBack);
		textView.setOnClickListener(clickBack);

		ImageView imageView = (ImageView) errorPage.findViewById(R.id.error_page_image);
		imageView.setImageResource(R.drawable.dingdan);
		imageView.setOnClickListener(clickBack);

		errorPage.setVisibility(View.VISIBLE);


	}

	@Override
	protected void loadData() {

	}
}
