/*
 * Lists the user's coupons in a pull-to-refresh list, loading pages from the coupon list request
 * for the current status. afterViewInit binds an adapter to the coupons list. requestCoupons,
 * called from the pull listeners and onErrorRetry, sends results to the callback. The callback
 * replaces the rows on a full load or pull-down and appends them on pull-up. Tapping a row toggles
 * that coupon's isSelected flag and redraws the list. The status is kept in the fragment
 * arguments, and the host must be a MyCouponActivity.
 */
package app.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import app.adapter.CouponListAdapter;

import util.JsonUtils;

import base.Logger;

import com.google.gson.reflect.TypeToken;
import com.jalladex.custom.R;
import com.jalladex.custom.entity.MyActivityCoupon;
import com.jalladex.custom.ui.LoggedFragment;
import com.jalladex.custom.ui.activity.mine.MyCouponActivity;
import com.jalladex.custom.ui.activity.movies.MockDataFactory;
import com.jalladex.custom.ui.widget.maipinrefreshlistview.PullToRefreshBase;
import com.jalladex.custom.ui.widget.maipinrefreshlistview.PullToRefreshListView;

import net.ApiClient;
import net.HttpClient;
import net.HttpResponse;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class MyCouponFragment extends LoggedFragment {
    private PullToRefreshListView listView;
    /**
     * Rows shown by the adapter. The callback fills this same list in place, so the adapter built
     * in afterViewInit keeps seeing the updates.
     */
    public List<MyActivityCoupon> coupons;
    /**
     * -1 is a full load, 0 a pull-down and 1 a pull-up. It decides whether the callback replaces
     * or appends, and whether a failure shows an error page or a toast.
     */
    public int refreshMode = -1;
    /**
     * Sent with every request. It defaults to "1" and is overwritten from the arguments in
     * onAttach when they exist.
     */
    public String status = "1";
    private int pageNo = 1;
    private CouponListAdapter adapter;
    protected MyCouponActivity couponActivity;

    /**
     * Used on recreation; status then comes from arguments saved by the other constructor, or
     * stays "1" if none were set.
     */
    public MyCouponFragment() {
    }

    public MyCouponFragment(String status){
        this.status =status;
        // 重建时由参数取回
        Bundle args = new Bundle();
        args.putString("status", status);
        setArguments(args);
    }
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Logger.e("MyCouponFragment","onAttach  "+activity);
        // The cast throws ClassCastException if the host is any other activity. Without arguments,
        // status keeps its current value.
        couponActivity = (MyCouponActivity) activity;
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
                refreshMode = 0;
                pageNo = 1;
                // A pull-down turns pull-up back on, because an empty later page switches the list
                // to pull-down only.
                listView.setMode(PullToRefreshBase.Mode.BOTH);
                requestCoupons(""+pageNo);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                refreshMode = 1;
                // Requests the next page; the callback appends it to the rows already shown.
                pageNo=pageNo+1 ;
                requestCoupons(""+pageNo);

            }

        });
        //设置点击事件
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {

                // position is one higher than the coupon index, so tapping position 1 toggles
                // coupons[0].
                MyActivityCoupon coupon = coupons.get(position -1);

                // A null entry is ignored; otherwise the flag is flipped and the adapter is told
                // to redraw.
                if ( coupon != null) {
                    if(coupon.isSelected){
                        coupon.isSelected = false;
                    }else{
                        coupon.isSelected = true;
                    }
                    Logger.e("getview","onClick p  = "+position+" coupon.isSelected  = "+coupon.isSelected);
                    // A tap on the last row (position equal to coupons.size(), for example 5 with
                    // five coupons) also posts an invalidate of the list view.
                    adapter.notifyDataSetChanged();
                    //最后一个要重新绘制
                    if( position == coupons.size())listView.postInvalidate();
                }
            }
        });
    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected void loadData() {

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
        Logger.e("MyCouponFragment","initData-------------------");
        // A null list is replaced by MockDataFactory.createActivityCoupons(0), and that case, like
        // an empty list, shows the no-coupon page with icon 0. The adapter is then built over
        // whatever coupons holds.
        if(coupons==null){
            coupons = MockDataFactory.createActivityCoupons(0);
            showErrorPageWithIcon("暂无优惠券", 0);
        }else if(coupons.size()==0){
            showErrorPageWithIcon("暂无优惠券", 0);
        }
        adapter = new CouponListAdapter(getActivity(), coupons,2);
        listView.setAdapter(adapter);
    }
    private void requestCoupons(String pageNo) {
        // pageNo is sent as a string together with the current status; the response goes to the
        // callback below.
        ApiClient.getCouponList(pageNo,status,callback);
    }

    HttpClient.HttpCallback callback=new HttpClient.HttpCallback() {
        @SuppressWarnings("unchecked")
        @Override
        public void onResponse(String requestUrl, HttpResponse result) {
            // The wait dialog and pull indicator are closed for every response, before success and
            // URL are checked.
            dismissWaitDialog();
            listView.onRefreshComplete();
            if (result.isSuccess()) {
                hideErrorPage();
                if (requestUrl.equals("http://api.cinema-app.example/coupon/get-list")) {
                    Logger.e(tag, " result.data = "+result.data);
                    // Coupons are read from the lists field inside the expired object of the
                    // response data.
                    String data = result.data;
                    String expired = JsonUtils.getJsonString(data,"expired");
                    String loc = JsonUtils.getJsonString(expired,"lists");
                    String total_page = JsonUtils.getJsonString(expired,"total_page");
                    String have_new = JsonUtils.getJsonString(expired,"have_new");
                    Type type = new TypeToken<List<MyActivityCoupon>>(){}.getType();
                    List  locL = (List) JsonUtils.fromJsonType(loc, type);
                     // A full load or pull-down replaces the rows, creating the list first if it
                     // is still null.
                     if(refreshMode==0||refreshMode==-1){
                         if ( coupons == null ) {
                             coupons = new ArrayList<MyActivityCoupon>();
                         }
                         coupons.clear();
                         coupons.addAll(locL);
                     }else{
                         // An empty page on pull-up shows a toast and switches the list to
                         // pull-down only, returning before the rows or adapter are touched. A
                         // later pull-down turns pull-up back on.
                         if (locL != null && locL.size() == 0) {
                             showErrorToast("没有更多优惠券了");
                             listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                             return;
                         }
                         coupons.addAll(locL);

                     }
                    // Zero coupons after the update shows the empty page; otherwise the adapter
                    // redraws.
                    if(coupons!=null&&coupons.size()==0){
                        showErrorPageWithIcon("暂无优惠券", 0);
                    }else{
                        adapter.notifyDataSetChanged();
                    }

                }
            }else{
                // A failed full load or pull-down shows the failure page. A failed pull-up keeps
                // the current rows and only shows a toast.
                if(refreshMode==0||refreshMode==-1){
                    showErrorPageWithIcon("获取数据失败", 0);
                }else{
                    showErrorToast("获取数据失败");
                }
            }
        }
    };
    @Override
    public void onErrorRetry() {
        // Retries as a full load from page 1 with a wait dialog, so a successful response replaces
        // the rows.
        showDefaultWaitDialog();
        refreshMode = -1;
        requestCoupons("1");
    }
}
