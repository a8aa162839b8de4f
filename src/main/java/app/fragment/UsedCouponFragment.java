/*
 * Shows a paged list of coupons for one status value in a pull-to-refresh list. The status comes
 * from the constructor and is read back from the fragment arguments in onAttach. afterViewInit
 * binds an adapter to coupons, and pull gestures or an error retry call requestCoupons. The reply
 * reaches httpListener, which replaces or extends coupons depending on loadMode. Tapping a row
 * flips that coupon's isSelected flag and redraws the list.
 */
package app.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import app.adapter.CouponListAdapter;
import util.JsonUtils;

import com.google.gson.reflect.TypeToken;
import com.jalladex.custom.R;
import com.jalladex.custom.entity.MyActivityCoupon;
import com.jalladex.custom.ui.LoggedFragment;
import com.jalladex.custom.ui.activity.mine.MyCouponActivity;
import com.jalladex.custom.ui.activity.movies.MockDataFactory;
import com.jalladex.custom.ui.widget.maipinrefreshlistview.PullToRefreshBase;
import com.jalladex.custom.ui.widget.maipinrefreshlistview.PullToRefreshListView;

import base.Logger;

import java.util.ArrayList;
import java.util.List;

import net.ApiClient;
import net.HttpClient;
import net.HttpResponse;

public class UsedCouponFragment extends LoggedFragment {
	protected MyCouponActivity activity;
	public List<MyActivityCoupon> coupons;
	// -1: first load, 0: refresh from the first page, 1: load the next page
	public int loadMode = -1;
	/**
	 * Defaults to "1" when the fragment is built without arguments, and is sent with every list
	 * request to choose which coupons the server returns.
	 */
	public String status = "1";
	private PullToRefreshListView listView;
	private CouponListAdapter adapter;
	/**
	 * The 1-based page last requested: pull-down resets it to 1 and pull-up raises it before
	 * asking, so two pull-ups after a fresh load request page 3.
	 */
	private int pageNum = 1;

	public UsedCouponFragment() {
	}

	public UsedCouponFragment(String status){
		this.status = status;
		// 重建时由参数取回
		Bundle args = new Bundle();
		args.putString("status", status);
		setArguments(args);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Logger.e("MyCouponFragment", "onAttach  " + activity);
		// The host must be a MyCouponActivity, otherwise this cast throws ClassCastException.
		this.activity = (MyCouponActivity) activity;
		if (getArguments() != null) {
			status = getArguments().getString("status");
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_mine_coupon;
	}

	@Override
	protected void initViews() {
		listView = (PullToRefreshListView) contentView.findViewById(R.id.ptrlv_activity);

		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadMode = 0;
				pageNum = 1;
				// Both directions are restored here because reaching the end of the data switches
				// the view to pull-from-start only.
				listView.setMode(PullToRefreshBase.Mode.BOTH);
				requestCoupons("" + pageNum);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadMode = 1;
				pageNum++;
				requestCoupons("" + pageNum);

			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int p, long id) {

				// Positions from the list run one above indexes in coupons, so p of 1 is the first
				// coupon and p equal to coupons.size() is the last.
				MyActivityCoupon coupon = coupons.get(p - 1);
				if (coupon != null) {
					if (coupon.isSelected) {
						coupon.isSelected = false;
					} else {
						coupon.isSelected = true;
					}
					Logger.e("getview", "onClick p  = " + p + " coupon.isSelected  = " + coupon.isSelected);
					adapter.notifyDataSetChanged();
					if (p == coupons.size()) {
						listView.postInvalidate();
					}
				}
			}
		});
	}

	private void stopRefreshDelayed() {

		new Thread() {
			@Override
			public void run() {
				try {
				    Thread.sleep(2000);
				    getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							listView.onRefreshComplete();
						}
					});
                } catch (InterruptedException e) {
                   e.printStackTrace();
                }
			}
		}.start();

	}

	@Override
	protected void afterViewInit() {
		Logger.e("MyCouponFragment", "initData-------------------");
		// Before any reply arrives coupons is null, so a list from MockDataFactory is put in its
		// place and the empty page is shown.
		if (coupons == null) {
			coupons = MockDataFactory.createActivityCoupons(0);
			showErrorPageWithIcon("暂无优惠券", 0);
		} else if (coupons.size() == 0) {
			showErrorPageWithIcon("暂无优惠券", 0);
		}
		adapter = new CouponListAdapter(getActivity(), coupons, 1);
		listView.setAdapter(adapter);

	}

	@Override
	protected void initListeners() {

	}

	@Override
	protected void loadData() {

	}

	private void requestCoupons(String index) {
		ApiClient.getCouponList(index, status ,  httpListener);
	}

	HttpClient.HttpCallback httpListener = new HttpClient.HttpCallback() {
		@Override
		public void onResponse(String action, HttpResponse result) {
			dismissWaitDialog();
			// Stops the refresh indicator for every reply, before success is checked.
			listView.onRefreshComplete();
			if (result.isSuccess()) {
				hideErrorPage();
				if (action.equals("http://api.cinema-app.example/coupon/get-list")) {
					Logger.e(tag, " result.data = " + result.data);

					// The coupon array is read from data.used.lists in the response.
					String unused = JsonUtils.getJsonString(result.data, "used");
					String arrays = JsonUtils.getJsonString(unused, "lists");
					JsonUtils.getJsonString(unused, "total_page");
					JsonUtils.getJsonString(unused, "have_new");
					List<MyActivityCoupon> tempCoupons = JsonUtils.fromJsonType(arrays, new TypeToken<List<MyActivityCoupon>>() {
					}.getType());
					// A first load or pull-down clears coupons and refills it, so a page-1 reply
					// replaces whatever rows were shown.
					if (loadMode == 0 || loadMode == -1) {
						if (coupons == null) {
							coupons = new ArrayList<>();
						}
						coupons.clear();
						coupons.addAll(tempCoupons);
					} else {
						// An empty page during pull-up means there is nothing more to load. A
						// toast is shown, pull-up stays off until the next pull-down, and the list
						// is left unchanged.
						if (tempCoupons != null && tempCoupons.size() == 0) {
							showErrorToast("没有更多优惠券了");
							listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
							return;
						}
						coupons.addAll(tempCoupons);
					}

					if (coupons != null && coupons.size() == 0) {
						showErrorPageWithIcon("暂无优惠券", 0);
					} else {
						adapter.notifyDataSetChanged();
					}

				}
			} else {
				// A failed first load or refresh covers the list with the error page. A failed
				// page load only shows a toast and keeps the current rows.
				if (loadMode == 0 || loadMode == -1) {
					showErrorPageWithIcon("获取数据失败", 0);
				} else {
					showErrorToast("获取数据失败");
				}
			}
		}
	};

	@Override
	public void onErrorRetry() {
		// The wait dialog opened here is dismissed in onResponse. Page 1 is requested again with
		// the current loadMode.
		showDefaultWaitDialog();
		requestCoupons("1");
	}
}
