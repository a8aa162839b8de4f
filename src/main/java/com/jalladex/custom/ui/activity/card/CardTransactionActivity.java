/*
 * Loads a member card's transaction history and shows it in an expandable list grouped by year.
 * initData reads the MemberCard extra "CARD" and calls getTransaction with its card number and
 * cinema id; requestListener parses the reply into year groups and per-year child lists for
 * CardAccountAdapter. Empty results and exceptions show the error page, onErrorMessage repeats the
 * request, and handleRequestError also handles code 205 by offering a re-login.
 */
package com.jalladex.custom.ui.activity.card;

import android.text.TextUtils;
import android.view.View;

import net.ApiClient;
import net.HttpClient.HttpCallback;
import net.HttpResponse;

import app.adapter.CardAccountAdapter;

import com.google.gson.reflect.TypeToken;
import com.jalladex.custom.R;
import com.jalladex.custom.application.AppContext;
import com.jalladex.custom.entity.CardTransaction;
import com.jalladex.custom.net.entity.MemberCard;
import com.jalladex.custom.ui.BaseActivity;
import com.jalladex.custom.ui.DialogFactory;
import com.jalladex.custom.ui.DialogFactory.ConfirmCallback;
import com.jalladex.custom.ui.widget.CardDetailExpandedlistview;

import app.util.ActivityNavigator;
import util.JsonUtils;

import base.Logger;

import java.util.ArrayList;
import java.util.List;

public class CardTransactionActivity extends BaseActivity implements
		View.OnClickListener {
	private CardDetailExpandedlistview transactionList;
	private CardAccountAdapter adapter;
	private MemberCard memberCard;
	
	@Override
	protected int getLayoutId() {
		return R.layout.activity_card_detail_transaction;
	}

	@Override
	protected void initView() {
		transactionList = (CardDetailExpandedlistview) findViewById(R.id.card_detail_account_list_);
		
	}

	@Override
	protected void onPostInit() {
		super.onPostInit();
	}
	@Override
	protected void initData() {
		memberCard = (MemberCard) getIntent().getSerializableExtra("CARD");
		// Without a card no request is sent and the list stays empty.
		if(memberCard!=null && getIntent() != null){
			try {
				showDefaultWaiting();
				ApiClient.getTransaction(memberCard.card_num,memberCard.cinema_id, requestListener);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void initListener() {
		this.navBar.setHomeAsUp(this);
		navBar.setTitle(getString(R.string.card_detail_transaction_title));
		
	}
	
	private HttpCallback requestListener = new HttpCallback() {
		@Override
		public void onResponse(String tag, HttpResponse resp) {
			try {
				dismissLoading();
				hideErrorPage(null);
				if (resp.isSuccess()) {
				// Reads the "transaction" array from resp.data; each element carries a year and
				// its own list of transactions.
				ArrayList<CardTransaction> tran = (ArrayList<CardTransaction>) JsonUtils.fromJsonType(JsonUtils.getJsonString(resp.data,"transaction"), new TypeToken<List<CardTransaction>>() {}.getType());
				List<String> group = new ArrayList<String>();
				List child = new ArrayList();
				// group and child stay index-aligned: child entry i holds the transactions for the
				// year in group entry i.
				for(int i = 0;i<tran.size();i++){
					group.add(tran.get(i).year+"");
					child.add(i,tran.get(i).tran);
					Logger.e("", "childSize:"+((List) child.get(i)).size());
				}
				
				// Only the first year is expanded at start; an empty result clears the message and
				// shows the error page with a blank message.
				if(group.size() >0 ){
					adapter = new CardAccountAdapter(CardTransactionActivity.this,group,child);
					transactionList.setAdapter(adapter);
					transactionList.expandGroup(0);
				}else{
					resp.message = "";
					handleResponse(MODE_ERROR_PAGE, tag, resp);
				}
				}else{
					handleRequestError(resp);
				}
			} catch (Exception e) {
				e.printStackTrace();
				resp.message = "";
				handleResponse(MODE_ERROR_PAGE, tag, resp);
			}
		}

		
	};
	
	@Override
	public void onErrorMessage(String note) {
		showDefaultWaiting();
		ApiClient.getTransaction(memberCard.card_num,memberCard.cinema_id, requestListener);
	}

	public void handleRequestError(HttpResponse resp) {
		// netType is fixed at 2, so the error page is always shown, with resp.message or null when
		// it is empty.
		int netType = 2;
		switch (netType) {
		case 2:
			String error = (resp == null || TextUtils.isEmpty(resp.message)) ? null
					: resp.message;
			showErrorPage(error, getErrorTargetView());
			break;

		}
		// 登录失效
		if (resp.code == 205) {
			if (!TextUtils.isEmpty(AppContext.getInstance().appInfo.getSessionId())) {
				DialogFactory
						.showConfirmDialog(
								this,
								0,
								getString(R.string.warm_tip),
								getString(R.string.login_expire_tip),
								getString(R.string.common_ok),
								0,
								new ConfirmCallback() {

									@Override
									public void onPositive(int dialogId) {
										ActivityNavigator
												.openLoginWithType(
														CardTransactionActivity.this,
														false, "");
										AppContext
												.getInstance()
												.getEventDispatcher()
												.dispatch("USER_LOG_OUT",
														0, null);
										AppContext.getInstance()
												.clearUserData();
										finish();
									}

									@Override
									public void onNegative(int dialogId) {

									}

									@Override
									public void onNeutral(int dialogId) {

									}
								}).setCancelable(false);
			}
		}
	
	}

	@Override
	public void onClick(View v) {
		
	}


}
