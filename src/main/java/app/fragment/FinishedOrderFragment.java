/*
 * Lists the finished orders held by the host OrderListActivity, filters them by typed text, and
 * opens a detail screen for a tapped order. showOrders reads the list from the activity and either
 * binds a new OrderListAdapter or swaps the content page for a lazily built error page. Text edits
 * and the keyboard search action both go through scheduleSearch, which debounces on a shared
 * Handler before searchRunnable rebuilds the adapter from a filtered copy. Paged requests from
 * loadOrders land in orderCallback, which hands one pending movie order to the activity's paying
 * fragment, stores the rest on the activity, and then redraws page 1 or appends later pages.
 */
package app.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.adapter.OrderListAdapter;

import com.google.gson.reflect.TypeToken;
import com.jalladex.custom.R;
import com.jalladex.custom.application.AppContext;
import com.jalladex.custom.color.ColorHelper;
import com.jalladex.custom.net.entity.Order;
import com.jalladex.custom.net.entity.OrderGoods;
import com.jalladex.custom.ui.BaseFragment;
import com.jalladex.custom.ui.DialogFactory;
import com.jalladex.custom.ui.activity.order.OrderListActivity;
import com.jalladex.custom.ui.widget.maipinrefreshlistview.PullToRefreshBase;
import com.jalladex.custom.ui.widget.maipinrefreshlistview.PullToRefreshListView;
import com.jalladex.custom.ui.widget.navigation.NavBarLayout;

import app.util.ActivityNavigator;
import util.JsonUtils;
import app.util.KeyboardUtils;
import util.StringUtils;
import app.util.ToastUtils;

import base.Logger;

import net.ApiClient;
import net.HttpClient;
import net.HttpResponse;

import java.util.ArrayList;
import java.util.List;

public class FinishedOrderFragment
        extends BaseFragment
        implements View.OnClickListener {
    private View contentPage;
    private TextView tipView;
    private View searchLayout;
    private EditText searchInput;
    private PullToRefreshListView listView;
    private OrderListAdapter adapter;

    /**
     * Unfiltered list last read from the activity; every search filters this list, not the
     * adapter's current rows.
     */
    private List<Order> finishedOrders;
    private final Handler handler = new Handler();

    /**
     * Last page parsed by orderCallback, minus any pending order.
     */
    private List<Order> orders;
    /**
     * Only assigned in orderCallback and never cleared in this class, so it keeps its last match
     * across responses.
     */
    public Order pendingOrder;
    /**
     * Page number starting at 1; orderCallback replaces the list when it is 1 and appends when it
     * is above 1.
     */
    private int pageIndex = 1;
    /**
     * Built once by showErrorMessage and reused; null until the first error is shown.
     */
    private View errorPage;
    private ViewGroup rootView2;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_order_finished;
    }

    @Override
    protected void initViews(LayoutInflater layoutInflater, ViewGroup viewGroup, View rootView) {
        rootView2 = (ViewGroup) rootView;
        contentPage = rootView.findViewById(R.id.order_finished_content_page);
        searchLayout = rootView.findViewById(R.id.order_finished_search_layout);
        searchInput = (EditText) rootView.findViewById(R.id.order_finished_search_input);
        listView = (PullToRefreshListView) rootView.findViewById(R.id.order_finished_list);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter is read at position - 1, so a click reported at position 1 reads the
                // adapter's first order.
                Order order = adapter.getOrder(position - 1);
                // show_type "2" opens the shop order details; any other value opens the
                // pay-success screen for the same order.
                if (order.show_type.equals("2")){//商品
                    ActivityNavigator.openShopOrderDetails(getActivity(), order, 1);
                }else {//电影票
                    ActivityNavigator.openOrderPaySuccess(getActivity(), adapter.getOrder(position - 1), "");
                }
            }
        });
        searchInput.addTextChangedListener(searchWatcher);
        searchInput.setOnEditorActionListener(editorActionListener);
        listView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Hides the keyboard on any touch; returning false lets the list still scroll and
                // take clicks.
                KeyboardUtils.hideKeyboard(v);
                return false;
            }
        });
        // Pull-down resets to page 1 and reloads; pull-up advances pageIndex before loading, so
        // the next response is treated as an appended page.
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                pageIndex = 1;
                loadOrders(pageIndex);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                pageIndex += 1;
                loadOrders(pageIndex);
            }
        });
        // The refresh listener is in place, but pulling stays off until orderCallback changes the
        // mode.
        listView.setMode(PullToRefreshBase.Mode.DISABLED);
    }

    private void loadOrders(int pageIndex2) {
        // The page number is sent as a decimal string; the first three arguments are fixed.
        ApiClient.getMovieTicketOrders("0", "0", ""+pageIndex2, orderCallback);
    }


    @Override
    protected void initNavBar(NavBarLayout navBar) {
    }

    @Override
    protected void initListeners() {
        searchInput.setTextColor(ColorHelper.getAccentColor());
    }

    @Override
    protected void initArguments(Bundle arguments) {
        // The bundle is not read; showing the list is the only setup done here.
        showOrders();
    }

    public void showOrders() {
        // Any failure, such as a host that isn't an OrderListActivity, is printed and swallowed,
        // leaving the views as they were.
        try {
            finishedOrders = ((OrderListActivity) getActivity()).getFinishedOrders();
            if ((finishedOrders == null) || finishedOrders.isEmpty()) {
                showErrorMessage(getActivity().getString(R.string.has_no_finished_order));
            } else {
                if (errorPage != null) {
                    errorPage.setVisibility(View.GONE);
                }
                contentPage.setVisibility(View.VISIBLE);
                // A new adapter is built on each call instead of updating the old one, which also
                // drops any search filter in effect.
                adapter = new OrderListAdapter(getActivity(), finishedOrders);
                listView.setAdapter(adapter);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.order_finished_search_input) {
            KeyboardUtils.hideKeyboard(v);
        }
    }

    private TextWatcher searchWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            scheduleSearch();
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // 3 is the IME search action
            if (actionId == 3) {
                KeyboardUtils.hideKeyboard(v);
                scheduleSearch();
            }
            return false;
        }
    };

    // Runs the search 500 ms after the last request, dropping earlier pending ones
    private void scheduleSearch() {
        handler.removeCallbacks(searchRunnable);
        handler.postDelayed(searchRunnable, 500L);
    }

    private Runnable searchRunnable = new Runnable() {
        @Override
        public void run() {
            // With no orders loaded, searches are ignored rather than showing an empty result.
            if ((finishedOrders == null) || (finishedOrders.isEmpty())) {
                return;
            }
            final String text = searchInput.getText().toString().trim();
            // Empty or whitespace-only text restores the full list.
            if (TextUtils.isEmpty(text)) {
                adapter = new OrderListAdapter(getActivity(), finishedOrders);
                listView.setAdapter(adapter);
            } else {
                List<Order> filteredOrders = new ArrayList<Order>();
                for (Order order : finishedOrders) {
                    // Movie orders match on a case-sensitive substring of movie_name; other orders
                    // match if any goods name contains the text, and the break adds such an order
                    // once, e.g. text "Cola" against goods "Popcorn" and "Cola Large" adds the
                    // order at the second item.
                    if (StringUtils.isNotEmpty(order.show_type)&&order.show_type.equals("1")) {//电影票
                        if (!StringUtils.isNotEmpty(order.movie_name))
                            continue;
                        if (order.movie_name.indexOf(text) >= 0){
                            filteredOrders.add(order);
                        }
                    } else {  //商超
                        if (order.goods_detail == null) {
                            continue;
                        }
                        for (int i = 0; i < order.goods_detail.size(); i++) {
                            OrderGoods og = order.goods_detail.get(i);
                            if ( !StringUtils.isNotEmpty(og.name))
                                continue;
                            if (og.name.indexOf(text) >= 0){
                                filteredOrders.add(order);
                                break;
                            }
                        }
                    }

                }
                // The filtered list is a new list, so finishedOrders keeps every order for the
                // next search.
                adapter = new OrderListAdapter(getActivity(), filteredOrders);
                listView.setAdapter(adapter);
            }
        }
    };

    private final HttpClient.HttpCallback orderCallback= new HttpClient.HttpCallback(){

        @Override
        public void onResponse(String action, HttpResponse data) {
            // The wait dialog and the refresh indicator are cleared before the success check, so
            // both stop on failed responses too.
            dismissWaitDialog();
            listView.onRefreshComplete();
            if (data.isSuccess()) {
                // Only the body's "order_data" field is parsed into the order list.
                String json = JsonUtils.getJsonString(data.body, "order_data");
                Logger.e("order_data", "" + data.body);
                orders = JsonUtils.fromJsonType(json, new TypeToken<List<Order>>(){}.getType());
                // Totals are copied into order_money and order_fee only up to the first movie
                // order with status "3"; with five orders and a match at index 1, only the first
                // two get the copies.
                for (Order order : orders) {
                    order.order_money = order.total_money;
                    order.order_fee = order.total_fee;
                    if (order.show_type.equals("1") &&
                            order.order_status.equals("3")) {
                        pendingOrder = order;
                        break;
                    }
                }
                ((OrderListActivity) getActivity()).unpaidOrder =  pendingOrder;
                ((OrderListActivity) getActivity()).payingFragment.showOrder();
                // The pending order is taken out so it isn't listed among these orders.
                orders.remove(pendingOrder);
                ((OrderListActivity) getActivity()).orders = orders;
                // Page 1 redraws from whatever the activity now returns from getFinishedOrders.
                if (pageIndex == 1) {
                    showOrders();
                } else if (pageIndex > 1) {
                    if ((orders == null) || (orders.size() <= 0)) {
                        ToastUtils.showToast("没有更多数据");
                        // An empty later page leaves pulling possible only from the start, so no
                        // further page is requested by pulling up.
                        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    } else {
                        // With no adapter bound yet, the later page is not shown.
                        if (adapter != null) {
                            adapter.addOrders(orders);
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            } else if (data.code == 205) {
                // A 205 response prompts only while a session id is stored.
                if (!TextUtils.isEmpty(AppContext.getInstance().appInfo.getSessionId())) {
                    DialogFactory.showConfirmDialog(getActivity(),
                            0, getString(R.string.warm_tip),
                            getString(R.string.login_expire_tip),
                            getString(R.string.common_ok), 0,
                            new DialogFactory.ConfirmCallback() {
                                @Override
                                public void onPositive(int requestCode) {
                                    // Opens login, sends the log-out event, clears user data and
                                    // closes this activity, in that order.
                                    ActivityNavigator.openLoginWithType(getActivity(), false, "");
                                    AppContext.getInstance().getEventDispatcher().dispatch("USER_LOG_OUT", 0, null);
                                    AppContext.getInstance().clearUserData();
                                    getActivity().finish();
                                }

                                @Override
                                public void onNegative(int requestCode) {
                                }

                                @Override
                                public void onNeutral(int requestCode) {

                                }
                            }).setCancelable(false);
                }
            }
        }
    };

    @Override
    protected void loadData() {

    }

    @Override
    public void showErrorMessage(String errorMessage) {
        // The error page is inflated once and added to rootView2 at full size; later calls only
        // update and show it.
        if (errorPage == null) {
            errorPage = LayoutInflater.from(getActivity()).inflate(R.layout.layout_error_page, null, false);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            rootView2.addView(errorPage,params);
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
}
