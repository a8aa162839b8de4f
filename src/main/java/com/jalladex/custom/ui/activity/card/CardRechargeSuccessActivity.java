/*
 * Shows the outcome of a member card recharge and lets the user query it again or call the cinema.
 * initData takes the MemberCard passed as extra "CARD", fires getDepositResult and starts a worker
 * thread; orderListener stores the reply in orderResult and cardMoney, then calls
 * showRechargeResult, which maps order_status to text, button visibility and events. Tapping
 * refresh arms a 10-second countdown by setting refreshDeadline and countingDown. While
 * countingDown holds, the thread posts a tick to countdownHandler every 100 ms, and the handler
 * clears countingDown once under a second remains. onDestroy clears polling to end the thread and
 * drops pending ticks.
 */
package com.jalladex.custom.ui.activity.card;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.ApiClient;
import net.HttpClient.HttpCallback;
import net.HttpResponse;

import com.jalladex.custom.R;
import com.jalladex.custom.application.AppContext;
import com.jalladex.custom.color.ColorHelper;
import com.jalladex.custom.net.entity.CinemaData;
import com.jalladex.custom.net.entity.MemberCard;
import com.jalladex.custom.net.entity.OrderResult;
import com.jalladex.custom.ui.BaseActivity;
import com.jalladex.custom.ui.DialogFactory;
import com.jalladex.custom.ui.DialogFactory.ConfirmCallback;
import com.jalladex.custom.ui.DialogFactory.ListCallback;

import app.util.ActivityNavigator;
import util.JsonUtils;
import util.StringUtils;
import app.util.ToastUtils;

import base.Logger;

/** 支付成功 */
public class CardRechargeSuccessActivity extends BaseActivity implements
		View.OnClickListener {
	private TextView orderStatusView, cardNumberView, rechargeMoneyView,
			balanceView, contactView;

	private LinearLayout statusBackgroundLayout;

	/**
	 * Wall-clock time in ms at which the refresh countdown ends; set to now + 10000 each time a
	 * refresh is accepted.
	 */
	private long refreshDeadline;

	/**
	 * Last parsed deposit result; kept across failed requests so a failure re-renders the previous
	 * state.
	 */
	private OrderResult orderResult;
	/**
	 * Raw "balance" string from the last successful response; shown and copied into memberCard on
	 * success.
	 */
	private String cardMoney;

	private TextView refreshView;
	private MemberCard memberCard;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_card_recharge_success;
	}

	@Override
	protected void initView() {
		orderStatusView = (TextView) findViewById(R.id.card_order_status);
		cardNumberView = (TextView) findViewById(R.id.card_number);
		rechargeMoneyView = (TextView) findViewById(R.id.card_recharge_money);
		balanceView = (TextView) findViewById(R.id.card_banlance);
		contactView = (TextView) findViewById(R.id.recharge_order_pay_success_contact);

		statusBackgroundLayout = (LinearLayout) findViewById(R.id.layout_status_background);

		refreshView = (TextView) findViewById(R.id.order_pay_success_refresh);
		refreshView.setOnClickListener(this);

		balanceView.setVisibility(View.GONE);
		contactView.setOnClickListener(this);

	}

	@Override
	protected void onPostInit() {
		super.onPostInit();
		int n1 = ColorHelper.getColor(14);

		orderStatusView.setTextColor(ColorHelper
				.getColor(11));
		cardNumberView.setTextColor(n1);
		rechargeMoneyView.setTextColor(n1);
		balanceView.setTextColor(n1);
		contactView.setTextColor(ColorHelper
				.getColor(12));

		ColorHelper.setAssistBackground(statusBackgroundLayout);

		ColorHelper.applyPrimaryText(refreshView);
	}

	@Override
	protected void initData() {
		// Must be present: requestRechargeResult and showRechargeResult both dereference
		// memberCard.
		memberCard = (MemberCard) getIntent().getSerializableExtra("CARD");
		contactView.setText(getString(R.string.cinema_contact)
				+ AppContext.getInstance().cache.getServicePhone());
		requestRechargeResult();
		// 倒计时期间每 100ms 通知 Handler 刷新按钮文字
		new Thread() {
			public void run() {
				// Loops until onDestroy clears polling; ticks are sent only while a countdown is
				// active.
				while (polling) {
					if (CardRechargeSuccessActivity.this.countingDown) {
						try {
							Message msg = new Message();
							msg.what = 1;
							// Ticks go through the Handler so the button text is updated on the
							// main thread, not on this worker.
							countdownHandler.sendMessage(msg);
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			};
		}.start();
		// Shows processing until the first response arrives and showRechargeResult overwrites it.
		orderStatusView.setText(getString(R.string.order_status_name)
				+ getString(R.string.order_status_processing));
		dispatchAction("CARD_RECHARGE_FINISH", 0, null);
	}

	@Override
	protected void initListener() {
		this.navBar.setHomeAsUp(this);
		this.navBar.setTitle(R.string.order_card_recharge_success_title);
		navBar.setHomeBackListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CardRechargeSuccessActivity.this.finish();

			}
		});
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Ends the worker loop; removing queued messages keeps a late tick from touching views
		// after destruction.
		polling = false;
		countdownHandler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.order_pay_success_refresh) {
			// Taps are ignored during a countdown, so at most one re-query is sent per 10-second
			// window.
			if (!countingDown) {
				requestRechargeResult();
				refreshDeadline = System.currentTimeMillis() + 10000L;
				countingDown = true;
			}
		} else if (id == R.id.recharge_order_pay_success_contact) {
			CinemaData cinema = AppContext.getInstance().cache.getCinema();
			// The cinema phone may hold several numbers separated by commas; an empty value falls
			// back to the service phone.
			if (StringUtils.isNotEmpty(cinema.phone)) {
				dialPhone(cinema.phone);
			} else {
				ActivityNavigator.dialPhone(CardRechargeSuccessActivity.this,
						AppContext.getInstance().cache.getServicePhone());
			}
		}

	}

	// 打电话
	private void dialPhone(String phone) {
		// A value without commas yields one element, which is dialed directly; "a,b" gives two
		// entries and a picker dialog instead.
		String[] callTel = phone.split(",");
		if (callTel.length > 1) {
			DialogFactory.createItemsDialog(CardRechargeSuccessActivity.this,
					false, 0, "", callTel, 0, new ListCallback() {
						@Override
						public void onItemClick(int dialogId, CharSequence[] items, int which) {
							ActivityNavigator.dialPhone(
									CardRechargeSuccessActivity.this,
									items[which].toString());
						}

						@Override
						public void onCancel(int dialogId, CharSequence[] items) {

						}

					});

		} else {
			ActivityNavigator.dialPhone(CardRechargeSuccessActivity.this,
					callTel[0]);
		}
	}

	/**
	 * Asynchronous; the reply arrives in orderListener, which renders it.
	 */
	private void requestRechargeResult() {
		ApiClient.getDepositResult(memberCard.card_num,
				memberCard.rechargeOrderId, orderListener);
	}

	private void showRechargeResult() {
		cardNumberView.setText("" + memberCard.card_num);
		rechargeMoneyView.setText("" + StringUtils.formatFloat(memberCard.rechargeMoney) + "");
		// Status 3 is processing, 1 success, and 2 or 4 other final states; any other value
		// updates only the card number and amount, leaving status text and buttons as they were.
		int orderStatus = StringUtils.toInt(orderResult.order_status);
		// 处理中，显示刷新按钮
		if (orderStatus == 3) {
			if (StringUtils.isNotEmpty(orderResult.message)) {
				orderStatusView.setText(getString(R.string.order_status_name)
						+ orderResult.message);
			} else {
				orderStatusView.setText(getString(R.string.order_status_name)
						+ getString(R.string.order_status_processing));
			}
			// Processing is the only state that keeps the refresh button visible.
			refreshView.setVisibility(View.VISIBLE);
			Logger.e("bindHttpResultData", "order_status:"
					+ orderResult.order_status);
		}
		// 交易成功
		else if (orderStatus == 1) {
			if (StringUtils.isNotEmpty(orderResult.message)) {
				orderStatusView.setText(getString(R.string.order_status_name)
						+ orderResult.message);
			} else {
				orderStatusView.setText(getString(R.string.order_status_name)
						+ "");
			}
			refreshView.setVisibility(View.GONE);
			Logger.e("bindHttpResultData", "order_status:"
					+ orderResult.order_status);
			balanceView.setText("充值后余额：" + cardMoney + "");
			balanceView.setVisibility(View.VISIBLE);
			Bundle data = new Bundle();
			// The new balance is written into the card and broadcast as CARD_BANLANCE under bundle
			// key "MCARD_BANLANCE".
			memberCard.balance = cardMoney;
			
			data.putSerializable("MCARD_BANLANCE", memberCard);
			dispatchAction("CARD_BANLANCE", 0, data);
		}
		// 其他结束状态，状态 2 时弹出充值失败提示
		else if (orderStatus == 2
				|| orderStatus == 4) {
			if (StringUtils.isNotEmpty(orderResult.message)) {
				orderStatusView.setText(getString(R.string.order_status_name)
						+ orderResult.message);
			} else {
				orderStatusView.setText(getString(R.string.order_status_name)
						+ "");
			}
			// Only status 2 gets the failure dialog; status 4 just shows its text.
			if (orderStatus == 2) {
				showRechargeFailureDialog();
			}
			refreshView.setVisibility(View.GONE);
			Logger.e("bindHttpResultData", "order_status:"
					+ orderResult.order_status);
		}
	}

	private void showRechargeFailureDialog() {
		// Informational only: all three callbacks are empty, so the dialog simply closes.
		DialogFactory.showConfirmDialog(CardRechargeSuccessActivity.this, 0,
				getString(R.string.warm_tip),
				getString(R.string.order_recharge_failure_warning),
				getString(R.string.common_ok), 0, new ConfirmCallback() {
					@Override
					public void onPositive(int dialogId) {

					}

					@Override
					public void onNegative(int dialogId) {

					}

					@Override
					public void onNeutral(int dialogId) {

					}
				});
	}

	/**
	 * Created on the main thread, so handleMessage runs there; only what == 1 ticks from the
	 * worker are handled.
	 */
	public Handler countdownHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Example: 9500 ms left shows "(9)" and 10000 shows "(10)"; at 999 ms or less the
				// plain label and primary color return and countingDown is cleared, which stops
				// further ticks.
				long dlt = refreshDeadline - System.currentTimeMillis();
				long timeout = dlt / 1000L;
				if (dlt <= 999) {
					refreshView.setText(getString(R.string.common_order_refresh));
					ColorHelper.applyPrimaryText(refreshView);
					countingDown = false;
				} else {
					refreshView.setText(getString(R.string.common_order_refresh)
							+ "(" + timeout + ")");
					refreshView.setTextColor(ColorHelper
							.getColor(14));
				}
				break;
			}
			super.handleMessage(msg);
		}
	};
	/**
	 * Read by the worker loop and written by onClick and countdownHandler.
	 */
	private boolean countingDown = false;
	private HttpCallback orderListener = new HttpCallback() {

		@Override
		public void onResponse(String tag, HttpResponse resp) {
			dismissLoading();
			if (resp.isSuccess()) {
				hideErrorPage(null);
				// Both the result and the balance are read from the same data payload.
				orderResult = JsonUtils.fromJson(resp.data, OrderResult.class);
				cardMoney = JsonUtils.getJsonString(resp.data, "balance");
				Logger.e("HttpResultListener",
						"order_status:" + orderResult.order_status+" mCardMoney = "+cardMoney);
				showRechargeResult();
			} else {
				ToastUtils.showToast(resp.message);
				// A failure with no earlier result creates one with status "3", rendering the
				// processing state with the refresh button; otherwise the last result is shown
				// again.
				if(orderResult == null){
					orderResult = new OrderResult();
					orderResult.order_status = "3";
				}
				showRechargeResult();

			}
		}

	};

	/**
	 * Cleared only in onDestroy; volatile so the worker thread sees the change.
	 */
	private volatile boolean polling = true;

}
