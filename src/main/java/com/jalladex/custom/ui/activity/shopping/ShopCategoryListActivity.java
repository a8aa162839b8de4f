/*
 * Shows the goods of one shop category for the cached cinema in a pull-to-refresh list, loaded
 * page by page from the server. initData reads the category id and name from the intent, binds the
 * adapter to the shared foods list and requests page 1. Pulling down reloads page 1 and pulling up
 * asks for the next page. Every request goes through loadPage, which records the page number that
 * the shared callback later reads to decide whether to replace or append the results. Tapping a
 * row opens the details screen for that item's id.
 */
package com.jalladex.custom.ui.activity.shopping;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import app.adapter.FoodListAdapter;

import com.google.gson.reflect.TypeToken;
import com.jalladex.custom.R;
import com.jalladex.custom.application.AppContext;
import com.jalladex.custom.entity.FoodBean;
import com.jalladex.custom.net.entity.CinemaData;
import com.jalladex.custom.ui.BaseActivity;
import com.jalladex.custom.ui.widget.maipinrefreshlistview.PullToRefreshBase;
import com.jalladex.custom.ui.widget.maipinrefreshlistview.PullToRefreshBase.Mode;
import com.jalladex.custom.ui.widget.maipinrefreshlistview.PullToRefreshListView;
import com.jalladex.custom.ui.widget.navigation.TitleNavigation;

import app.util.ActivityNavigator;
import app.util.ToastUtils;
import util.JsonUtils;

import net.ApiClient;
import net.HttpClient.HttpCallback;
import net.HttpResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * 商城某一分类下的商品列表
 */
public class ShopCategoryListActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private PullToRefreshListView goodsListView;
    private TitleNavigation navigation;
    private FoodListAdapter adapter;
    /**
     * The adapter holds this list, and the callback changes it in place and then notifies;
     * reassigning it would leave the adapter showing the old list.
     */
    private List<FoodBean> foods = new ArrayList<FoodBean>();
    private CinemaData cinema;
    private String typeId;
    private String typeName;
    /**
     * Page of the latest request, set by loadPage before the call so the callback knows which page
     * a response belongs to.
     */
    private int page = 1;

    /**
     * Shared by every page request; it parses the data.list.good array of the response into
     * FoodBeans.
     */
    private HttpCallback callback = new HttpCallback() {

        @Override
        public void onResponse(String tag, HttpResponse response) {
            dismissLoading();
            goodsListView.onRefreshComplete();
            if (response.isSuccess()) {
                hideErrorPage(null);
                String listStr = JsonUtils.getJsonString(response.data, "list");
                String foodStr = JsonUtils.getJsonString(listStr, "good");
                List<FoodBean> temp = JsonUtils.fromJsonType(foodStr, new TypeToken<List<FoodBean>>() {
                }.getType());
                // A missing or unparsable array counts as an empty page, so the append and
                // end-of-data checks below still run.
                if (temp == null) {
                    temp = new ArrayList<FoodBean>();
                }
                // Page 1 replaces the list and turns pull-up back on, in case it was turned off
                // after an earlier end of data.
                if (page == 1) {
                    foods.clear();
                    goodsListView.setMode(Mode.BOTH);
                }
                foods.addAll(temp);
                // An empty page after the first marks the end. For example, if page 3 returns no
                // items, a toast is shown and pull-up is disabled, leaving only pull-down refresh.
                if (page > 1 && temp.size() == 0) {
                    ToastUtils.showToast("没有更多数据");
                    goodsListView.setMode(Mode.PULL_FROM_START);
                }
                adapter.notifyDataSetChanged();
            } else {
                handleResponse(MODE_ERROR_PAGE, tag, response);
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.shop_category_list;
    }

    @Override
    protected void initView() {
        goodsListView = (PullToRefreshListView) findViewById(R.id.lv_category_goods);
        goodsListView.setMode(Mode.BOTH);
        goodsListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadPage(1);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Asks for the page after the last one requested; if page is 2, this loads 3.
                loadPage(page + 1);
            }
        });
        goodsListView.setOnItemClickListener(this);
    }

    @Override
    protected void initData() {
        typeId = getIntent().getStringExtra("goods_type_id");
        typeName = getIntent().getStringExtra("goods_type_name");
        // The cached cinema's id scopes both the goods request and the title.
        cinema = AppContext.getInstance().cache.getCinema();

        navigation = new TitleNavigation(this, findViewById(R.id.rl_shop_title));
        navigation.attach(this);

        adapter = new FoodListAdapter(this, foods);
        goodsListView.setAdapter(adapter);

        showDefaultWaiting();
        loadPage(1);
    }

    @Override
    protected void initListener() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The title is set again on every resume, with the cinema id passed along with the
        // category name.
        navigation.setTitle(typeName, cinema.id);
    }

    private void loadPage(int page) {
        this.page = page;
        ApiClient.getGoodsByCinemaGoodsType(cinema.id, typeId, page, callback);
    }

    /**
     * Retry hook: shows the waiting state and restarts from page 1.
     */
    @Override
    public void onErrorMessage(String tag) {
        showDefaultWaiting();
        loadPage(1);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item is fetched from the adapter view and checked with instanceof, so a position
        // that is not a FoodBean row is ignored.
        Object item = parent.getItemAtPosition(position);
        if (item instanceof FoodBean) {
            ActivityNavigator.openShopDetails(this, ((FoodBean) item).id);
        }
    }
}
