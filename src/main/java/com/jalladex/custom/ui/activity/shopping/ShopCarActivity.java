/*
 * Lists the current cinema's shopping car from ShopCarCacheManager and lets the user change
 * quantities, toggle selection, delete items and swap add-on goods. Adapter row actions arrive
 * either as ActionListener calls or as messages on carHandler. Every change is written to the
 * cache first, and then refreshCar redraws the list and total from it. The add-on swap is a round
 * trip: the tapped goods is remembered in changingGoods, and onActivityResult writes the returned
 * list back through the cache.
 */
package com.jalladex.custom.ui.activity.shopping;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import app.adapter.GoodsCarAdapter;

import com.jalladex.custom.R;
import com.jalladex.custom.application.AppContext;
import com.jalladex.custom.cache.ShopCarCacheManager;
import com.jalladex.custom.color.ColorHelper;
import com.jalladex.custom.entity.ChangeBean;
import com.jalladex.custom.entity.FoodBean;
import com.jalladex.custom.entity.ShopCarCache;
import com.jalladex.custom.ui.widget.ConfirmDialog;
import com.jalladex.custom.ui.BaseActivity;

import app.util.ActivityNavigator;
import app.util.CommonUtil;
import app.util.ToastUtils;
import app.util.UiUtils;

import config.Broadcasts;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 商品购物车（当前影院）：改数量、勾选、删除、换购加价购商品，去结算
 */
public class ShopCarActivity extends BaseActivity implements View.OnClickListener, GoodsCarAdapter.ActionListener {

    private ListView carListView;
    private TextView emptyText;
    private TextView totalText;
    private TextView settleButton;
    private GoodsCarAdapter adapter;
    private String cinemaId;
    private FoodBean changingGoods;

    /**
     * The handler is passed to GoodsCarAdapter, and only what 100 (delete) and what 0 (swap
     * add-ons) are handled. Any other message is ignored.
     */
    @SuppressLint("HandlerLeak")
    private Handler carHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            final FoodBean goods = (FoodBean) msg.obj;
            if (msg.what == 100) {
                final ConfirmDialog dialog = new ConfirmDialog(ShopCarActivity.this);
                dialog.show();
                // The item is deleted only when the dialog's confirm button is tapped. Dismissing
                // the dialog any other way keeps the item.
                dialog.setMessage("确定从购物车中删除该商品？").confirmButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        ShopCarCacheManager.getInstance().deleteGood(goods);
                        refreshCar();
                    }
                });
            } else if (msg.what == 0) {
                // Remembered so that onActivityResult knows which goods the returned add-on list
                // belongs to.
                changingGoods = goods;
                ActivityNavigator.openShopSalesList(ShopCarActivity.this, (Serializable) goods.additional_goods, goods.promo_id);
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.shop_car;
    }

    @Override
    protected void initView() {
        carListView = (ListView) findViewById(R.id.lv_car);
        emptyText = (TextView) findViewById(R.id.tv_car_empty);
        totalText = (TextView) findViewById(R.id.tv_car_total);
        settleButton = (TextView) findViewById(R.id.tv_car_settle);
        settleButton.setOnClickListener(this);
    }

    @Override
    protected void onPostInit() {
        ColorHelper.setTextColorByIndex(totalText, 11);
        ColorHelper.applyPrimaryBackgroundText(settleButton);
    }

    @Override
    protected void initData() {
        // The car is keyed by the cached cinema's id, and every later cache call here reuses this
        // id.
        cinemaId = AppContext.getInstance().cache.getCinema().id;
        ShopCarCache car = ShopCarCacheManager.getInstance().getCar(cinemaId);
        // When the car exists, its goods list object itself backs the adapter, so edits made to
        // that same list appear on notifyDataSetChanged. Otherwise a fresh empty list is used.
        List<FoodBean> goods = car != null && car.goods != null ? car.goods : new ArrayList<FoodBean>();
        adapter = new GoodsCarAdapter(goods, this, carHandler);
        carListView.setAdapter(adapter);
    }

    @Override
    protected void initListener() {
        navBar.setHomeAsUp(this);
        navBar.setTitle("购物车");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshing on every resume recomputes the list and total from the cache after returning
        // from other pages.
        refreshCar();
    }

    private void refreshCar() {
        adapter.notifyDataSetChanged();
        ShopCarCache car = ShopCarCacheManager.getInstance().getCar(cinemaId);
        // The car counts as empty when it is null, its goods are null, or it has zero items. Empty
        // shows the empty text, hides the list and sets the total to "0".
        boolean empty = car == null || car.goods == null || car.goods.size() == 0;
        emptyText.setVisibility(empty ? View.VISIBLE : View.GONE);
        carListView.setVisibility(empty ? View.GONE : View.VISIBLE);
        // A non-empty total is the cache's getGoodSumMoney, converted to a string and passed
        // through CommonUtil.trimTrailingZeros before being shown.
        UiUtils.setBoldYuanPrice(totalText, empty ? "0" : CommonUtil.trimTrailingZeros(car.getGoodSumMoney().toString()));
    }

    @Override
    public void onSubtract(FoodBean food) {
        // The false flag makes this a decrement and the true flag below an increment. Both persist
        // through the cache before the redraw.
        ShopCarCacheManager.getInstance().updateGoods(cinemaId, food, false);
        refreshCar();
    }

    @Override
    public void onAdd(FoodBean food) {
        ShopCarCacheManager.getInstance().updateGoods(cinemaId, food, true);
        refreshCar();
    }

    @Override
    public void onSelect(FoodBean food) {
        // The selection tap goes through cancelGoods on the cache, not through the adapter, and
        // the view is then redrawn from the cache.
        ShopCarCacheManager.getInstance().cancelGoods(cinemaId, food);
        refreshCar();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_car_settle) {
            // Checkout opens as soon as one goods item is both selected and has a count above
            // zero. For example, one selected item with count 0 plus one unselected item leads to
            // the toast.
            for (FoodBean goods : adapter.foods) {
                if (goods.isSelected && goods.getSelectCount() > 0) {
                    ActivityNavigator.openShopOrderConfirm(this, "1");
                    return;
                }
            }
            ToastUtils.showToast("请您选择商品");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results for requestCode 0 that follow a swap request are applied. If changingGoods
        // is null, the result is ignored.
        if (requestCode == 0 && resultCode == RESULT_OK && data != null && changingGoods != null) {
            // The returned add-on list replaces the goods' previous one and is saved through the
            // two-argument updateGoods.
            changingGoods.additional_goods = (List<ChangeBean>) data.getSerializableExtra(Broadcasts.ExtraKeys.CHANGE_LIST);
            ShopCarCacheManager.getInstance().updateGoods(cinemaId, changingGoods);
            refreshCar();
        }
    }
}
