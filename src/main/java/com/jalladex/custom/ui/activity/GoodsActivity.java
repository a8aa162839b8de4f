/*
 * Lets the user pick goods from the current cinema's catalogue and hands the choice back to the
 * calling screen as JSON. On start, order items passed in the "GOODS" extra are wrapped as Goods
 * and given to the adapter, and then the catalogue is requested. goodsCallback later fills the
 * same adapter. The adapter reports totals through onTotalChanged, which updates the price label.
 * The confirm button returns the adapter's order JSON with RESULT_OK, and a failed load shows an
 * error page over the list, where onErrorMessage requests the catalogue again.
 */
package com.jalladex.custom.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import app.adapter.GoodsAdapter;

import util.JsonUtils;
import util.StringUtils;

import com.google.gson.reflect.TypeToken;
import com.jalladex.custom.R;
import com.jalladex.custom.application.AppContext;
import com.jalladex.custom.color.ColorHelper;
import com.jalladex.custom.net.entity.Goods;
import com.jalladex.custom.net.entity.OrderGoods;
import com.jalladex.custom.ui.BaseActivity;

import net.ApiClient;
import net.HttpClient;
import net.HttpResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * 商品
 */
public class GoodsActivity extends BaseActivity implements View.OnClickListener, GoodsAdapter.TotalChangeListener {

    private ListView goodsListView;
    private TextView confirmButton;
    private TextView sumView;
    private TextView priceView;
    private TextView unitView;
    private View dividerView;

    private String userId;
    private String showId;
    /**
     * Holds both the catalogue and the user's selection; it is created in initData before the
     * request is sent, so goodsCallback always has an adapter to fill.
     */
    private GoodsAdapter goodsAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_goods;
    }

    @Override
    protected void initView() {
        goodsListView = (ListView) findViewById(R.id.goods_listview);
        confirmButton = (TextView) findViewById(R.id.goods_confirm);
        sumView = (TextView) findViewById(R.id.goods_sum);
        priceView = (TextView) findViewById(R.id.goods_price);
        unitView = (TextView) findViewById(R.id.goods_unit);
        dividerView = findViewById(R.id.goods_divider);

        confirmButton.setOnClickListener(this);
    }

    @Override
    protected void onPostInit() {
        super.onPostInit();
        goodsListView.setDividerHeight(0);
        ColorHelper.setPanelBackground(dividerView);
        ColorHelper.applyPrimaryText(confirmButton);
        sumView.setTextColor(ColorHelper.getAccentColor());
        priceView.setTextColor(ColorHelper.getColor(12));
        unitView.setTextColor(ColorHelper.getColor(12));
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        String goodsJson = intent.getStringExtra("GOODS");
        userId = AppContext.getInstance().appInfo.userData.user_id;
        showId = intent.getStringExtra("SHOW_ID");

        List<Goods> savedGoods = null;
        // A missing or empty extra leaves savedGoods null, so nothing is restored; otherwise each
        // OrderGoods is converted through the Goods constructor.
        if (!TextUtils.isEmpty(goodsJson)) {
            List<OrderGoods> orderGoodsList = JsonUtils.fromJsonType(goodsJson, new TypeToken<List<OrderGoods>>(){}.getType());
            savedGoods = new ArrayList<>();
            for (OrderGoods orderGoods : orderGoodsList) {
                savedGoods.add(new Goods(orderGoods));
            }
        }

        goodsAdapter = new GoodsAdapter(this);
        goodsAdapter.setTotalListener(this);
        // The selection is handed over before any catalogue exists; the catalogue only reaches the
        // adapter later, in goodsCallback.
        if (savedGoods != null && !savedGoods.isEmpty()) {
            goodsAdapter.restoreSelection(savedGoods);
        }
        goodsListView.setAdapter(goodsAdapter);
        goodsListView.setItemsCanFocus(false);

        showDefaultWaiting();
        // Needs a cinema in the cache, because its id is read without a check; the "1" is passed
        // as it stands.
        ApiClient.getCinemaGoods(AppContext.getInstance().cache.getCinema().id, "1", goodsCallback);
    }

    @Override
    protected void initListener() {
        navBar.setHomeAsUp(this);
        navBar.setTitle(getString(R.string.goods_title));
    }

    @Override
    public void onBroadcast(String action, int tab, Bundle bundle) {
        // These two broadcasts close the screen without calling setResult, so the caller receives
        // RESULT_CANCELED and no goods.
        if (action.equals("RETURN_SEAT_ACTIVITY")
                || action.equals("PAY_TIME_OUT_ACTIVITY")) {
            finish();
        } else {
            super.onBroadcast(action, tab, bundle);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.goods_confirm) {
            Intent intent = new Intent();
            // The JSON goes back under the same "GOODS" key that initData reads, so the caller can
            // pass it in again to restore this selection.
            intent.putExtra("GOODS", goodsAdapter.getOrderJson());
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    protected View getErrorTargetView() {
        // Tells the base class which view the error page covers when the catalogue fails to load.
        return goodsListView;
    }

    @Override
    public void onErrorMessage(String message) {
        super.onErrorMessage(message);
        // After the base handling, the same catalogue request is sent again with the same
        // callback.
        showDefaultWaiting();
        ApiClient.getCinemaGoods(AppContext.getInstance().cache.getCinema().id, "1", goodsCallback);
    }

    /**
     * Runs on every catalogue response; dismissLoading comes first so the waiting indicator closes
     * whether or not the request succeeded.
     */
    private HttpClient.HttpCallback goodsCallback = new HttpClient.HttpCallback() {
        @Override
        public void onResponse(String taskId, HttpResponse response) {
            dismissLoading();
            if (response.isSuccess()) {
                hideErrorPage(goodsListView);
                // The list sits under "goods_data" in the response and is extracted as a string
                // before it is parsed into Goods.
                String goodsData = JsonUtils.getJsonString(response.data, "goods_data");
                List<Goods> goodsList = JsonUtils.fromJsonType(goodsData, new TypeToken<List<Goods>>(){}.getType());
                goodsAdapter.setGoods(goodsList);
                goodsAdapter.notifyDataSetChanged();
            } else {
                // MODE_ERROR_PAGE makes the base class show its error page over
                // getErrorTargetView, which is the list.
                handleResponse(MODE_ERROR_PAGE, taskId, response);
            }
        }
    };

    @Override
    public void onTotalChanged(float total) {
        // Called by the adapter whenever the selection total changes; the float is formatted by
        // StringUtils.formatFloat before display.
        priceView.setText(StringUtils.formatFloat(total));
    }
}
