/*
 * Shows the user's movie ticket orders in a two-page ViewPager: one page for a single unpaid
 * order, the other for the rest. initData requests orders, and the callback normalises money
 * fields, splits out the first unpaid order and stores both for the pages to read through the
 * getters. The first successful load builds the pager adapter, and a later load asks the existing
 * pages to redraw. Tab colours follow the pager through the page-change listener, and tab clicks
 * move the pager.
 */
package com.jalladex.custom.ui.activity.order;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import net.ApiClient;
import net.HttpClient;
import net.HttpResponse;

import app.fragment.FinishedOrderFragment;
import app.fragment.PayingOrderFragment;

import com.google.gson.reflect.TypeToken;
import com.jalladex.custom.R;
import com.jalladex.custom.color.ColorHelper;
import com.jalladex.custom.net.entity.Order;
import com.jalladex.custom.ui.BaseActivity;

import util.JsonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的订单：待支付、已完成两个标签页
 */
public class OrderListActivity extends BaseActivity implements View.OnClickListener {

    private TextView payingTab;
    private TextView finishedTab;
    private ViewPager viewPager;

    /**
     * Null until the first successful load; showTabs uses that to decide between building the
     * adapter and redrawing.
     */
    public PayingOrderFragment payingFragment;
    private FinishedOrderFragment finishedFragment;

    /** 待支付的影票订单 */
    public Order unpaidOrder;
    /** 已完成的订单 */
    public List<Order> orders;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_order_list;
    }

    @Override
    protected void initView() {
        payingTab = (TextView) findViewById(R.id.order_list_tab_paying);
        finishedTab = (TextView) findViewById(R.id.order_list_tab_finished);
        viewPager = (ViewPager) findViewById(R.id.order_list_pager);
        payingTab.setOnClickListener(this);
        finishedTab.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        loadOrders();
    }

    @Override
    protected void initListener() {
        navBar.setHomeAsUp(this);
        navBar.setTitle(R.string.mtj_order_list);
        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
    }

    private void loadOrders() {
        // The waiting indicator is dismissed at the top of the callback, on success and failure
        // alike.
        showDefaultWaiting();
        ApiClient.getMovieTicketOrders("0", "1", "20", orderCallback);
    }

    /**
     * 待支付订单（PayingOrderFragment 显示）
     */
    public Order getUnpaidOrder() {
        return unpaidOrder;
    }

    /**
     * 已完成订单（FinishedOrderFragment 显示）
     */
    public List<Order> getFinishedOrders() {
        return orders;
    }

    /**
     * Only drops the reference; nothing here redraws the paying page.
     */
    public void clearUnpaidOrder() {
        unpaidOrder = null;
    }

    /**
     * Recolours the tab labels only; the page itself is switched by the ViewPager.
     */
    private void selectTab(int position) {
        payingTab.setTextColor(position == 0 ? ColorHelper.getColor(12) : ColorHelper.getColor(14));
        finishedTab.setTextColor(position == 1 ? ColorHelper.getColor(12) : ColorHelper.getColor(14));
    }

    private void showTabs() {
        if (payingFragment == null) {
            payingFragment = new PayingOrderFragment();
            finishedFragment = new FinishedOrderFragment();
            viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
                @Override
                public Fragment getItem(int position) {
                    return position == 0 ? payingFragment : finishedFragment;
                }

                @Override
                public int getCount() {
                    return 2;
                }
            });
            // onPageSelected does not fire for the initial page, so the first tab is highlighted
            // by hand.
            selectTab(0);
        } else {
            payingFragment.showOrder();
            finishedFragment.showOrders();
        }
    }

    @Override
    public void onErrorMessage(String tag) {
        hideErrorPage(null);
        loadOrders();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.order_list_tab_paying) {
            viewPager.setCurrentItem(0);
        } else if (v.getId() == R.id.order_list_tab_finished) {
            viewPager.setCurrentItem(1);
        }
    }

    private HttpClient.HttpCallback orderCallback = new HttpClient.HttpCallback() {
        @Override
        public void onResponse(String url, HttpResponse response) {
            dismissLoading();
            if (response.isSuccess()) {
                // Parses the "order_data" field as a list; when it is absent or unparsable the
                // list is replaced with an empty one below.
                List<Order> list = JsonUtils.fromJsonType(JsonUtils.getJsonString(response.data, "order_data"),
                        new TypeToken<List<Order>>() {
                        }.getType());
                if (list == null) {
                    list = new ArrayList<Order>();
                }
                unpaidOrder = null;
                for (Order order : list) {
                    // Every order gets order_money and order_fee copied from its totals, so
                    // readers of those fields see the totals.
                    order.order_money = order.total_money;
                    order.order_fee = order.total_fee;
                    // Only the first order with show_type "1" and order_status "3" is taken; later
                    // matches stay in the finished list.
                    if (unpaidOrder == null && "1".equals(order.show_type) && "3".equals(order.order_status)) {
                        unpaidOrder = order;
                    }
                }
                // Keeps the unpaid order from appearing on both pages. When none matched,
                // remove(null) leaves a list without null entries unchanged.
                list.remove(unpaidOrder);
                orders = list;
                showTabs();
            } else {
                // Failure goes to the error page, whose retry leads back through onErrorMessage.
                handleResponse(MODE_ERROR_PAGE, url, response);
            }
        }
    };
}
