/*
 * Runs the food ordering screen for the current cinema. It fetches the cinema's food index, shows
 * at most three hot items in fixed slots, and passes the type list plus one flattened food list to
 * a single GoodsFragment inside a ViewPager. A bottom-sheet cart sits alongside. Cart state is
 * held in three places at once: the CartAdapter items, the selectCount on FoodBean objects shown
 * in the list and hot slots, and ShopCarCacheManager keyed by cinema id. updateCarWith recomputes
 * count, total and per-type badges and writes them back to the cache. Broadcasts only set
 * needReload; onResume refetches when it is set and rebuilds the cart from the cache on every
 * resume.
 */
package com.jalladex.custom.ui.activity.shopping;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.adapter.CartAdapter;
import app.adapter.TabPagerAdapter;

import base.Logger;

import config.Broadcasts.ExtraKeys;

import com.google.gson.reflect.TypeToken;
import com.jalladex.custom.R;
import com.jalladex.custom.application.AppContext;
import com.jalladex.custom.cache.ShopCarCacheManager;
import com.jalladex.custom.color.ColorHelper;
import com.jalladex.custom.entity.FoodBean;
import com.jalladex.custom.entity.ShopCarCache;
import com.jalladex.custom.entity.TypeBean;
import com.jalladex.custom.net.entity.CinemaData;
import com.jalladex.custom.ui.BaseActivity;
import com.jalladex.custom.ui.DialogFactory;
import com.jalladex.custom.ui.widget.AddWidget;
import com.jalladex.custom.ui.widget.MyLinearLayoutManager;
import com.jalladex.custom.ui.widget.ShopCarView;

import app.fragment.GoodsFragment;

import net.ApiClient;
import net.HttpClient.HttpCallback;
import net.HttpResponse;

import app.util.ActivityNavigator;
import app.util.ImageLoaderUtil;
import util.JsonUtils;
import util.StringUtils;
import app.util.ToastUtils;
import app.util.UiUtils;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Description:商城-摄食界面
 */
public class ShopFoodListActivity extends BaseActivity implements View.OnClickListener, AddWidget.AddWidgetListener {

    /**
     * Parent view for the fly-to-cart animation that runs when an item is added.
     */
    private CoordinatorLayout rootView;

    private TextView cinemaNameView;// 影院名
    private TextView cinemaChangeView;// 更改影院
    private TextView divider;// 分割线

    /**
     * Checkout button; clicks go to gotoPay.
     */
    private TextView cardPayView;// 结算按钮

    private LinearLayout cinemaInfoLayout; // 点击进入影院详情的容器

    private ImageView food1Image;// 热销食物图片

    private TextView food1NameView;// 热销食物title
    private TextView food1PriceView;// 热销食物价格
    private ImageView food1AddButton;// 热销食物购买按钮
    private LinearLayout food1Layout;// 一个热销食物容器

    private LinearLayout hotListLayout;// 热销商品

    private ImageView food2Image;// 热销食物图片

    private TextView food2NameView;// 热销食物title
    private TextView food2PriceView;// 热销食物价格
    private ImageView food2AddButton;// 热销食物购买按钮
    private LinearLayout food2Layout;// 一个热销食物容器

    private ImageView food3Image;// 热销食物图片

    private TextView food3NameView;// 热销食物title
    private TextView food3PriceView;// 热销食物价格
    private ImageView food3AddButton;// 热销食物购买按钮
    private LinearLayout food3Layout;// 一个热销食物容器

    /**
     * Holds exactly one page, the GoodsFragment created in initData.
     */
    private ViewPager foodPager;// fragment
    private List<Fragment> fragments;
    private GoodsFragment foodFragment;
    /**
     * Controls the cart sheet. Its expanded state changes how updateCarWith refreshes the list and
     * how the promo dialog's negative button behaves.
     */
    private BottomSheetBehavior bottomSheet;
    private ShopCarView carView;

    /**
     * The three hot-item slot containers in order, so slot i always shows hotFoods element i.
     */
    private List<LinearLayout> foodLayouts;
    /**
     * At most three items from the latest response. onClick indexes it 0 to 2 by slot.
     */
    private List<FoodBean> hotFoods;
    /**
     * The cinema whose id keys both the API request and the cart cache entry.
     */
    private CinemaData cinema;
    private RecyclerView carRecycler;
    /**
     * Backing list handed to every CartAdapter built in refreshCartFromCache. It is emptied when
     * the cinema changes.
     */
    private List<FoodBean> carFoods;

    private View blackMask;
    /**
     * Set by any handled broadcast and checked in onResume to decide whether to refetch the food
     * index.
     */
    private boolean needReload;
    /**
     * Rebuilt on each refreshCartFromCache call. updateCarWith, gotoPay, clearCar and
     * onActivityResult all read it, so they need that call to have run first.
     */
    public CartAdapter carAdapter;

    /**
     * Once true, gotoPay skips the add-on promo check and goes straight to order confirmation,
     * until clearCar resets it.
     */
    public boolean promoPrompted = false;
    /**
     * Index in the cart of the last item found needing add-on goods, used to scroll the sheet to
     * it.
     */
    int promoPosition = 0;

    @Override
    protected int getLayoutId() {
        return R.layout.shop_food_list;
    }

    /**
     * Binds views, fills foodLayouts in slot order so it lines up with hotFoods, and sends every
     * click to onClick.
     */
    @Override
    protected void initView() {
        foodLayouts = new ArrayList<>();
        rootView = (CoordinatorLayout) findViewById(R.id.rootview);
        cinemaNameView = (TextView) findViewById(R.id.tv_goods_cinema_name);
        cinemaChangeView = (TextView) findViewById(R.id.tv_cinema_change);
        divider = (TextView) findViewById(R.id.tv_line);
        cardPayView = (TextView) findViewById(R.id.tv_card_pay);

        cinemaInfoLayout = (LinearLayout) findViewById(R.id.ll_cinema_info);

        food1Image = (ImageView) findViewById(R.id.iv_food1);
        food1NameView = (TextView) findViewById(R.id.tv_food_name1);
        food1PriceView = (TextView) findViewById(R.id.tv_food_price1);
        food1AddButton = (ImageView) findViewById(R.id.iv_food1_add);
        food1Layout = (LinearLayout) findViewById(R.id.ll_food1);

        hotListLayout = (LinearLayout) findViewById(R.id.ll_hot_list);

        food2Image = (ImageView) findViewById(R.id.iv_food2);
        food2NameView = (TextView) findViewById(R.id.tv_food_name2);
        food2PriceView = (TextView) findViewById(R.id.tv_food_price2);
        food2AddButton = (ImageView) findViewById(R.id.iv_food2_add);
        food2Layout = (LinearLayout) findViewById(R.id.ll_food2);

        food3Image = (ImageView) findViewById(R.id.iv_food3);
        food3NameView = (TextView) findViewById(R.id.tv_food_name3);
        food3PriceView = (TextView) findViewById(R.id.tv_food_price3);
        food3AddButton = (ImageView) findViewById(R.id.iv_food3_add);
        food3Layout = (LinearLayout) findViewById(R.id.ll_food3);

        foodPager = (ViewPager) findViewById(R.id.vp_pager);
        foodLayouts.add(food1Layout);
        foodLayouts.add(food2Layout);
        foodLayouts.add(food3Layout);

        blackMask = findViewById(R.id.blackview);
        bottomSheet = BottomSheetBehavior.from(findViewById(R.id.car_container));
        carView = (ShopCarView) findViewById(R.id.fl_bottom_car);

        carRecycler = (RecyclerView) findViewById(R.id.car_recyclerview);
        // Disabling change animations stops cart rows from cross-fading each time a count update
        // calls notifyDataSetChanged.
        carRecycler.setLayoutManager(new MyLinearLayoutManager(this));
        ((SimpleItemAnimator) carRecycler.getItemAnimator()).setSupportsChangeAnimations(false);

        food1AddButton.setOnClickListener(this);
        food2AddButton.setOnClickListener(this);
        food3AddButton.setOnClickListener(this);
        cinemaChangeView.setOnClickListener(this);
        cinemaNameView.setOnClickListener(this);
        cinemaInfoLayout.setOnClickListener(this);
        food1Layout.setOnClickListener(this);
        food2Layout.setOnClickListener(this);
        food3Layout.setOnClickListener(this);
        cardPayView.setOnClickListener(this);
        findViewById(R.id.tv_clear_car).setOnClickListener(this);
    }

    /**
     * Applies theme text colours by palette index to the cinema header and the hot-slot names and
     * prices.
     */
    @Override
    protected void onPostInit() {
        ColorHelper.setTextColorByIndex(cinemaNameView, 16);
        ColorHelper.setTextColorByIndex(cinemaChangeView, 12);

        ColorHelper.setTextColorByIndex(food1NameView, 16);
        ColorHelper.setTextColorByIndex(food2NameView, 16);
        ColorHelper.setTextColorByIndex(food3NameView, 16);
        ColorHelper.setTextColorByIndex(food1PriceView, 11);
        ColorHelper.setTextColorByIndex(food2PriceView, 11);
        ColorHelper.setTextColorByIndex(food3PriceView, 11);
    }

    /**
     * Builds the one-page pager, shows the waiting indicator and requests the food index for the
     * app's current cinema. foodListCallback fills the screen when the reply arrives.
     */
    @Override
    protected void initData() {
        fragments = new ArrayList<>();
        foodFragment = new GoodsFragment();
        fragments.add(foodFragment);
        carFoods = new ArrayList<>();
        foodPager.setAdapter(new TabPagerAdapter(getSupportFragmentManager(), fragments));

        showDefaultWaiting();

        // 请求推荐商品,获取图片链接
        cinema = AppContext.getInstance().appInfo.cinema;
        ApiClient.getFoodIndex(cinema.id, foodListCallback);

        showCinemaName();
    }

    /**
     * Retries the same food index request after an error, but only once a cinema has been chosen.
     */
    @Override
    public void onErrorMessage(String message) {
        if (cinema == null) {
            return;
        }
        showDefaultWaiting();
        ApiClient.getFoodIndex(cinema.id, foodListCallback);
    }

    // 用缓存的购物车刷新购物车视图和商品选中数量
    private void refreshCartFromCache() {

        // The cart is taken from the cache for this cinema. A missing cache or a null food list
        // resets the sheet to zero count and zero total.
        ShopCarCache car = ShopCarCacheManager.getInstance().getCar(cinema.id);
        carAdapter = new CartAdapter(carFoods, this);
        carView.init(bottomSheet, carAdapter, blackMask);
        carRecycler.setAdapter(carAdapter);
        if (car != null && car.foods != null) {
            // The shared carFoods list is cleared and refilled in place, so the adapter created
            // just above shows the cached items.
            carFoods.clear();
            carFoods.addAll(car.foods);
            carView.setCount(car.foodsCount);
            carView.setTotal(car.getfoodSumMoney());
            // Badges and list counts are only pushed once the fragment's container and adapters
            // exist. Before that, bindFoodLists passes counts through loadData instead.
            if (foodFragment.container != null && foodFragment.getTypeAdapter() != null) {
                foodFragment.getTypeAdapter().setBadgeCounts(car.typeSelect);
            }
            if (foodFragment.container != null && foodFragment.getFoodAdapter() != null) {
                int cacheSize = car.foods.size();
                // Each list food takes the count of the cached food with the same id, or 0 when
                // none matches. Example: list ids A, B, C and a cache holding B with 2 give A=0,
                // B=2, C=0.
                List<FoodBean> foodBeen = foodFragment.getFoodAdapter().foods;
                if (foodBeen != null && cacheSize > 0) {
                    int dataSize = foodBeen.size();
                    for (int i = 0; i < dataSize; i++) {
                        boolean isHave = false;
                        FoodBean foodBean = foodBeen.get(i);
                        for (int j = 0; j < cacheSize; j++) {
                            FoodBean cacheFood = car.foods.get(j);
                            Logger.e(className, " cacheSize = " + cacheSize + " id = " + foodBean.id + " cachefood id =" + cacheFood.id);
                            if (foodBean.id.equals(cacheFood.id)) {
                                Logger.e(className, " ==============id相等================ ");
                                foodBean.setSelectCount(cacheFood.getSelectCount());
                                isHave = true;
                            }
                        }
                        if (!isHave) {
                            foodBean.setSelectCount(0L);
                        }
                    }
                    foodFragment.getFoodAdapter().notifyDataSetChanged();
                }
            }
            // An empty cached cart also clears the food adapter and resets every type badge.
            if (car.foods.size() == 0) {
                if (foodFragment.container != null && foodFragment.getFoodAdapter() != null) {
                    foodFragment.getFoodAdapter().clear();
                }
                if (foodFragment.container != null && foodFragment.getTypeAdapter() != null) {
                    foodFragment.getTypeAdapter().setBadgeCounts(new HashMap<String, Long>());
                }
            }
        } else {
            carView.setCount(0);
            carView.setTotal(BigDecimal.ZERO);
        }
        carAdapter.notifyDataSetChanged();
    }

    // 显示当前影院名
    private void showCinemaName() {
        cinemaNameView.setText(cinema.name);
    }

    // ---------------- 导航----------------
    @Override
    protected void initListener() {
        // Sets the up button and the screen title.
        navBar.setHomeAsUp(this);
        navBar.setTitle("餐饮");
    }

    // -------------- 广播-----------------
    @Override
    protected void addActions(IntentFilter intentFilter) {
        // Subscribes to cinema change, member card and login or logout broadcasts, on top of those
        // the base class adds.
        super.addActions(intentFilter);
        intentFilter.addAction("CHANGE_CINEMA");
        intentFilter.addAction("MEMBER_CARD_DEFAULT");
        intentFilter.addAction("MEMBER_CARD_DELETE");
        intentFilter.addAction("USER_LOG_IN");
        intentFilter.addAction("USER_LOG_OUT");
    }

    @Override
    public void onBroadcast(String action, int resultCode, Bundle bundle) {
        Logger.e(className, "onReceive->action:" + action + " bundle = " + bundle);

        // A cinema change replaces cinema from the cache, shows the new name and empties the cart
        // list right away. The refetch waits for onResume.
        if (action.equals("CHANGE_CINEMA")) {
            cinema = AppContext.getInstance().cache.getCinema();
            showCinemaName();
            if (carFoods != null) {
                carFoods.clear();
            }
            needReload = true;
        } else if (action.equals("MEMBER_CARD_DELETE") || action.equals("MEMBER_CARD_DEFAULT")
                || action.equals("USER_LOG_IN") || action.equals("USER_LOG_OUT")) {
            needReload = true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The refetch reads cinema from appInfo rather than from the cache used by the broadcast.
        // The cart is rebuilt from the cache on every resume, so it shows whatever the cache holds
        // on return.
        if (needReload) {
            showDefaultWaiting();
            cinema = AppContext.getInstance().appInfo.cinema;
            ApiClient.getFoodIndex(cinema.id, foodListCallback);
        }
        refreshCartFromCache();
    }

    /**
     * Adds nothing to the base behaviour.
     */
    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Each hot add button maps to hotFoods index 0, 1 or 2. When the item can be added, its
        // count becomes the list count plus one. updateCarWith then spreads that count to the
        // cart, the badges, the list and the cache. Example: the list shows 2, so the hot item
        // becomes 3 and the list is set to 3.
        if (id == R.id.iv_food1_add) {
            FoodBean foodBean1 = hotFoods.get(0);
            if (foodBean1.isCanAdd()) {
                syncSelectCount(foodBean1);
                updateCarWith(foodBean1);
                UiUtils.flyToCartAnimation(v, carView.location, this, rootView);
            }
        } else if (id == R.id.iv_food2_add) {
            FoodBean foodBean2 = hotFoods.get(1);
            if (foodBean2.isCanAdd()) {
                syncSelectCount(foodBean2);
                updateCarWith(foodBean2);
                UiUtils.flyToCartAnimation(v, carView.location, this, rootView);
            }
        } else if (id == R.id.iv_food3_add) {
            FoodBean foodBean3 = hotFoods.get(2);
            if (foodBean3.isCanAdd()) {
                syncSelectCount(foodBean3);
                updateCarWith(foodBean3);
                UiUtils.flyToCartAnimation(v, carView.location, this, rootView);
            }
        } else if (id == R.id.tv_cinema_change || id == R.id.tv_goods_cinema_name) {
            // Opens cinema selection for the cached city.
            ActivityNavigator.openSelectCinema(this, AppContext.getInstance().cache.getCity(), 12, null);
        } else if (id == R.id.ll_cinema_info) {
            ActivityNavigator.openCinemaDetail(this);
        } else if (id == R.id.ll_food1) {
            // Tapping a slot opens the detail page for the hot item at the same index.
            ActivityNavigator.openShopFoodDetail(this, hotFoods.get(0));
        } else if (id == R.id.ll_food2) {
            ActivityNavigator.openShopFoodDetail(this, hotFoods.get(1));
        } else if (id == R.id.ll_food3) {
            ActivityNavigator.openShopFoodDetail(this, hotFoods.get(2));
        } else if (id == R.id.tv_card_pay) {
            gotoPay(v);
        } else if (id == R.id.tv_clear_car) {
            clearCar(v);
        }
    }

    /**
     * 把热销商品的选中数量同步为列表中同一商品的数量加一。
     *
     * @param foodBean1 热销商品
     */
    private void syncSelectCount(FoodBean foodBean1) {
        if (foodFragment.getFoodAdapter() != null && foodFragment.getFoodAdapter().getItemCount() > 0) {
            int foodBeanSize = foodFragment.getFoodAdapter().foods.size();
            for (int i = 0; i < foodBeanSize; i++) {
                FoodBean fb = foodFragment.getFoodAdapter().foods.get(i);
                if (foodBean1.id.equals(fb.id)) {
                    foodBean1.setSelectCount(fb.getSelectCount() + 1L);
                    Logger.e(className, "updateCount count = " + foodBean1.getSelectCount());
                    break;
                }
            }
        }
    }

    /**
     * An empty cart only shows a toast. On the first checkout, it looks for a cart item marked as
     * an add-on promo ("1") that has no add-on goods yet. If one exists, a dialog offers checkout
     * or going to pick the add-on; otherwise it goes straight to order confirmation. Later presses
     * skip the check.
     */
    public void gotoPay(View v) {
        if (carAdapter.getItems().size() > 0) {
            if (!promoPrompted) {
                for (int i = 0; i < carAdapter.getItems().size(); i++) {
                    if (StringUtils.isNotEmpty(carAdapter.getItems().get(i).promo_is_addition_type) && carAdapter.getItems().get(i).promo_is_addition_type.equals("1")
                            && (carAdapter.getItems().get(i).additional_goods == null || carAdapter.getItems().get(i).additional_goods.size() == 0)) {
                        promoPrompted = true;
                        // The loop does not break, so with several qualifying items the last index
                        // is remembered.
                        promoPosition = i;
                    }
                }
                if (promoPrompted) {
                    DialogFactory.showConfirmDialog(this, 0, getString(R.string.warm_tip), "您购物车里包含加价购的商品哟，请点击去换购换购超值商品吧", "去结算", "去选购", 0, new DialogFactory.ConfirmCallback() {
                        // "去结算" proceeds to order confirmation despite the unused promo.
                        @Override
                        public void onPositive(int id) {
                            ActivityNavigator.openShopOrderConfirm(ShopFoodListActivity.this, "2");
                        }

                        // "去选购" proceeds to confirmation if the sheet is already open. Otherwise
                        // it scrolls to the promo item and opens the sheet so the user can pick
                        // the add-on.
                        @Override
                        public void onNegative(int id) {
                            if (bottomSheet.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                                ActivityNavigator.openShopOrderConfirm(ShopFoodListActivity.this, "2");
                            } else {
                                carRecycler.smoothScrollToPosition(promoPosition);
                                bottomSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
                            }
                        }

                        @Override
                        public void onNeutral(int id) {

                        }
                    });
                } else {
                    ActivityNavigator.openShopOrderConfirm(this, "2");
                }
            } else {
                ActivityNavigator.openShopOrderConfirm(this, "2");
            }

        } else {
            ToastUtils.showToast("请您选择餐饮");
        }
    }

    // ---------------数据层-----------------
    private HttpCallback foodListCallback = new HttpCallback() {

        @Override
        public void onResponse(String tag, HttpResponse response) {
            Logger.e(className, "data = " + response.data);
            if (response.isSuccess()) {
                // 处理数据
                String typeJson = JsonUtils.getJsonString(response.data, "type");
                String hotListJson = JsonUtils.getJsonString(response.data, "hot_list");
                String allFoodsJson = JsonUtils.getJsonString(response.data, "list");

                // This local hotFoods hides the field; showHotFoods stores it into the field.
                List<TypeBean> types = JsonUtils.fromJsonType(typeJson, new TypeToken<List<TypeBean>>() {
                }.getType());
                List<FoodBean> hotFoods = JsonUtils.fromJsonType(hotListJson, new TypeToken<List<FoodBean>>() {
                }.getType());
                HashMap<String, List<FoodBean>> foodLists = JsonUtils.fromJsonType(allFoodsJson,
                        new TypeToken<HashMap<String, List<FoodBean>>>() {
                        }.getType());
                if (hotFoods == null) {
                    hotFoods = new ArrayList<>();
                }
                if (types == null) {
                    types = new ArrayList<>();
                }
                if (foodLists == null) {
                    foodLists = new HashMap<>();
                }
                Logger.e(className, "foodLists = " + foodLists.size());
                // Only the first three hot items fit the slots. Example: 5 items come back, items
                // 0 to 2 are kept and the rest dropped.
                if (hotFoods.size() > 3) {
                    List<FoodBean> foods = new ArrayList<>();
                    for (int i = 0; i < 3; i++) {
                        foods.add(hotFoods.get(i));
                    }
                    hotFoods.clear();
                    hotFoods.addAll(foods);
                }
                showHotFoods(hotFoods);
                bindFoodLists(types, foodLists);

            } else {
                handleResponse(MODE_ERROR_PAGE, tag, response);
            }

            dismissLoading();
        }

    };


    /**
     * Called from the list when an item is added. updateCarWith runs first. The new count is then
     * copied onto the matching hot item, so its add button continues from the right count. Finally
     * the fly-to-cart animation plays.
     */
    @Override
    public void onAddClick(View v, FoodBean foodBean) {
        updateCarWith(foodBean);

        if (hotFoods != null && hotFoods.size() > 0) {
            for (int i = 0; i < hotFoods.size(); i++) {
                if (hotFoods.get(i).id.equals(foodBean.id)) {
                    hotFoods.get(i).setSelectCount(foodBean.getSelectCount());
                    break;
                }
            }
        }
        Logger.e(className,"onAddClick=================");
        UiUtils.flyToCartAnimation(v, carView.location, this, rootView);
    }

    /**
     * Same propagation as onAddClick, without the animation. Only the first matching hot item is
     * updated.
     */
    @Override
    public void onFoodCountChanged(FoodBean foodBean) {
        updateCarWith(foodBean);

        if (hotFoods != null && hotFoods.size() > 0) {
            for (int i = 0; i < hotFoods.size(); i++) {
                if (hotFoods.get(i).id.equals(foodBean.id)) {
                    hotFoods.get(i).setSelectCount(foodBean.getSelectCount());
                    return;
                }
            }
        }
    }

    /**
     * The cart is walked once. For the item matching curFood: a count of 0 marks index p for
     * removal, any other count replaces the row with curFood. Every item, with curFood standing in
     * for its match, adds its count, its price times count and its type badge. A removed item has
     * count 0, so summing before removal does not skew the totals.
     */
    private void updateCarWith(FoodBean curFood) {
        HashMap<String, Long> typeSelectMap = new HashMap<>();

        // Example: the cart holds A at price 10 with count 2, and curFood B (price 5, count 1) is
        // not in the cart. The loop gives size 2 and total 20; the add branch then makes size 3
        // and total 25 and adds B's type count.
        int size = 0;
        BigDecimal currentPrice = new BigDecimal(0.0);
        if (bottomSheet.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            foodFragment.getFoodAdapter().notifyDataSetChanged();
        }
        // This local list is the adapter's live items and hides the carFoods field.
        List<FoodBean> carFoods = carAdapter.getItems();
        Logger.e(className, "dealCar================= carsize = " + carFoods.size());
        boolean isInCar = false;
        int p = -1;
        for (int i = 0; i < carFoods.size(); i++) {
            FoodBean cacheFood = carFoods.get(i);
            if (cacheFood.id.equals(curFood.id)) {
                Logger.e(className, "购物车里有该商品=======  size = " + curFood.getSelectCount() + (cacheFood == curFood));
                isInCar = true;
                // A zero count only records an index. If more than one row matched with zero, only
                // the last index would be removed.
                if (curFood.getSelectCount() == 0) {
                    p = i;
                    cacheFood = curFood;
                } else {
                    carAdapter.updateItem(i, curFood);
                    cacheFood = curFood;
                }
            }
            size += cacheFood.getSelectCount();
            if (typeSelectMap.containsKey(cacheFood.getType())) {
                typeSelectMap.put(cacheFood.getType(), typeSelectMap.get(cacheFood.getType()) + cacheFood.getSelectCount());
            } else {
                typeSelectMap.put(cacheFood.getType(), cacheFood.getSelectCount());
            }
            currentPrice = currentPrice.add(new BigDecimal(cacheFood.getPrice()).multiply(BigDecimal.valueOf(cacheFood.getSelectCount())));
        }

        Logger.e(className, "dealCar================= p = " + p);
        if (p >= 0) {
            // Add-on goods are dropped from the removed bean, so adding it again starts without
            // the earlier add-on choice.
            curFood.additional_goods = null;
            carAdapter.removeItem(p);
        } else {
            // A food not yet in the cart is added only if its count is positive, so a zero-count
            // change for an absent item does nothing.
            if (!isInCar && curFood.getSelectCount() > 0) {
                carAdapter.addItem(curFood);
                if (typeSelectMap.containsKey(curFood.getType())) {
                    typeSelectMap.put(curFood.getType(), typeSelectMap.get(curFood.getType()) + curFood.getSelectCount());
                } else {
                    typeSelectMap.put(curFood.getType(), curFood.getSelectCount());
                }
                currentPrice = currentPrice.add(new BigDecimal(curFood.getPrice()).multiply(BigDecimal.valueOf(curFood.getSelectCount())));
                size += curFood.getSelectCount();
            }
        }
        carView.setCount(size);
        foodFragment.getTypeAdapter().setBadgeCounts(typeSelectMap);
        carView.setTotal(currentPrice);

        // Every list entry with the same id gets the new count, keeping the list steppers in step
        // with the cart.
        if (foodFragment.getFoodAdapter() != null && foodFragment.getFoodAdapter().getItemCount() > 0) {
            int foodBeanSize = foodFragment.getFoodAdapter().foods.size();
            for (int i = 0; i < foodBeanSize; i++) {
                FoodBean fb = foodFragment.getFoodAdapter().foods.get(i);
                if (curFood.id.equals(fb.id)) {
                    fb.setSelectCount(curFood.getSelectCount());
                    Logger.e(className, "dealCar food list count = " + fb.getSelectCount() + " cur count = " + curFood.getSelectCount());
                }
            }
            foodFragment.getFoodAdapter().notifyDataSetChanged();
        }
        // The cache is first written with the locally computed total. The total is then read back
        // from the cache's own getfoodSumMoney, shown, and written again, so the sheet shows the
        // cache-derived total rather than the plain price-times-count sum.
        ShopCarCacheManager scm = ShopCarCacheManager.getInstance();
        scm.updateFoods(cinema.id, size, currentPrice, carAdapter.getItems(), typeSelectMap);

        if (ShopCarCacheManager.getInstance().getCar(cinema.id) != null) {
            currentPrice = ShopCarCacheManager.getInstance().getCar(cinema.id).getfoodSumMoney();

            carView.setTotal(currentPrice);
            scm.updateFoods(cinema.id, size, currentPrice, carAdapter.getItems(), typeSelectMap);
        }
    }

    /**
     * Clears the cart only after the user confirms in the dialog.
     */
    public void clearCar(View v) {
        UiUtils.showClearCartDialog(this, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                clearCar();
            }
        });
    }

    /**
     * Rows added through updateCarWith are the beans passed in from the list or hot slots. Zeroing
     * their counts and add-on goods here also resets those views before the cart list is replaced.
     * The reset of promoPrompted makes the next checkout check for add-on promos again.
     */
    private void clearCar() {
        List<FoodBean> fs = carAdapter.getItems();
        for (int i = 0; i < fs.size(); i++) {
            FoodBean deleteFoodBean = fs.get(i);
            deleteFoodBean.additional_goods = null;
            deleteFoodBean.setSelectCount(0L);
        }
        carAdapter.setItems(new ArrayList<FoodBean>());
        foodFragment.getFoodAdapter().clear();
        foodFragment.getTypeAdapter().setBadgeCounts(new HashMap<String, Long>());
        carView.setCount(0);
        carView.setTotal(new BigDecimal(0.0));
        ShopCarCacheManager.getInstance().clearFoods();

        promoPrompted = false;
    }

    /**
     * Builds one list of foods ordered by type, tagging each food with its type's name. Types with
     * no entry in foodLists add nothing. Example: types [t1, t2] with only t2 in the map yields
     * only t2's foods. When a cached cart has items, per-type counts and the fresh promo data are
     * merged with it, and the cart is then refreshed before the fragment is loaded.
     */
    private void bindFoodLists(List<TypeBean> types, HashMap<String, List<FoodBean>> foodLists) {
        List<FoodBean> allFoods = new ArrayList<>();
        for (int i = 0; i < types.size(); i++) {
            TypeBean curType = types.get(i);// 遍历类型
            if (foodLists.containsKey(curType.id)) {
                List<FoodBean> foodBeanlist = foodLists.get(curType.id);
                int foodSize = foodBeanlist.size();
                for (int j = 0; j < foodSize; j++) {
                    foodBeanlist.get(j).type_name_type = curType.name;
                }
                allFoods.addAll(foodBeanlist);
            }
        }
        HashMap<String, Long> typeSelect = new HashMap<>();
        // init car
        ShopCarCache sc = ShopCarCacheManager.getInstance().getCar(cinema.id);

        if (sc != null && sc.foods != null) {
            List<FoodBean> carFoods = sc.foods;
            int cacheSize = carFoods.size();
            Logger.e(className, " cachesize = " + cacheSize);
            if (cacheSize > 0) {
                // Per-type counts are matched by type name against each cached food's type_name
                // and accumulated on the TypeBean's num. typeSelect is keyed by type name.
                int typeSize = types.size();
                for (int i = 0; i < typeSize; i++) {
                    TypeBean t = types.get(i);
                    String tName = t.name;
                    Logger.e(className, " type_name = " + tName);
                    for (int j = 0; j < cacheSize; j++) {

                        FoodBean cacheFood = carFoods.get(j);
                        if (tName.equals(cacheFood.type_name)) {
                            t.num += cacheFood.getSelectCount();
                            Logger.e(className, " type_name num = " + t.num);
                            typeSelect.put(t.name, (long) t.num);
                        }
                    }
                }
                int foodTotal = allFoods.size();
                for (int i = 0; i < foodTotal; i++) {
                    FoodBean foodBean = allFoods.get(i);
                    // Inventory is set on every fresh food in this branch; the no-cache branch
                    // below does the same.
                    foodBean.setInventory();
                    String foodId = foodBean.id;
                    for (int j = 0; j < cacheSize; j++) {
                        FoodBean cacheFood = carFoods.get(j);
                        if (foodId.equals(cacheFood.id)) {

                            // Promo fields from the server overwrite the cached copy, so the cart
                            // reflects current promotions while keeping the cached count.
                            cacheFood.promo_is_addition_type = foodBean.promo_is_addition_type;
                            cacheFood.promo_id = foodBean.promo_id;

                            // Cached add-on goods survive only if the server still marks the food
                            // as an add-on promo ("1") and the cached list is non-empty. Otherwise
                            // they are set to null.
                            if (StringUtils.isNotEmpty(foodBean.promo_is_addition_type) && foodBean.promo_is_addition_type.equals("1")) {
                                if (!(cacheFood.additional_goods != null && cacheFood.additional_goods.size() > 0)) {
                                    cacheFood.additional_goods = null;
                                }

                            } else {
                                cacheFood.additional_goods = null;
                            }

                            cacheFood.promo_num = foodBean.promo_num;
                            cacheFood.promo_price = foodBean.promo_price;
                            cacheFood.promo_msg = foodBean.promo_msg;
                            // The fresh list food takes the cached count, so the stepper shows
                            // what is already in the cart.
                            foodBean.setSelectCount(cacheFood.getSelectCount());
                            Logger.e(className, " type_name count = " + foodBean.getSelectCount() + " cache count = " + cacheFood.getSelectCount());
                        }
                    }
                }

                // Rebuilds the cart view from the cache beans just updated with fresh promo data.
                refreshCartFromCache();
            }
        } else {
            int foodTotal = allFoods.size();
            for (int i = 0; i < foodTotal; i++) {
                FoodBean foodBean = allFoods.get(i);
                foodBean.setInventory();
            }
        }

        // 加载数据
        foodFragment.loadData(this, types, allFoods, typeSelect);

    }

    /**
     * Stores the list for onClick and hides the whole block when it is empty. Each item's
     * inventory is capped at 999, and it is forced to 999 when over_inventory_sell_flag is 1.
     * Items fill slots 0 to 2 and unused slots are made INVISIBLE, not GONE, so the row keeps its
     * spacing. Example: 2 items leave the third slot invisible.
     */
    private void showHotFoods(List<FoodBean> hotFoods) {
        this.hotFoods = hotFoods;
        if (hotFoods.size() == 0) {
            hotListLayout.setVisibility(View.GONE);
        } else {
            hotListLayout.setVisibility(View.VISIBLE);
            divider.setVisibility(View.VISIBLE);
            for (int i = 0; i < hotFoods.size(); i++) {
                FoodBean foodBean = hotFoods.get(i);
                if (foodBean.over_inventory_sell_flag == 1) {
                    foodBean.inventory = 999;
                } else {
                    if (foodBean.inventory > 999) {
                        foodBean.inventory = 999;
                    }
                }
                if (i == 0) {
                    UiUtils.bindFoodPrice(food1NameView, food1PriceView, this, foodBean);
                    ImageLoaderUtil.displayImage(food1Image, foodBean.pic, ImageLoaderUtil.posterOptions);
                } else if (i == 1) {
                    UiUtils.bindFoodPrice(food2NameView, food2PriceView, this, foodBean);
                    ImageLoaderUtil.displayImage(food2Image, foodBean.pic, ImageLoaderUtil.posterOptions);
                } else if (i == 2) {
                    UiUtils.bindFoodPrice(food3NameView, food3PriceView, this, foodBean);
                    ImageLoaderUtil.displayImage(food3Image, foodBean.pic, ImageLoaderUtil.posterOptions);
                } else {
                    // Items past the third are never bound; the callback has already trimmed the
                    // list to three.
                    break;
                }
                foodLayouts.get(i).setVisibility(View.VISIBLE);
            }
            for (int i = hotFoods.size(); i < foodLayouts.size(); i++) {
                foodLayouts.get(i).setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles the add-on goods chooser for request code 0. The returned CHANGE_LIST replaces
        // the add-on goods of the cart row at carAdapter.selectedPosition, and a null result
        // removes them. That index must still point at the row the chooser was opened for.
        if (requestCode == 0) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                Serializable addList = data.getSerializableExtra(ExtraKeys.CHANGE_LIST);
                FoodBean cacheFood = carAdapter.items.get(carAdapter.selectedPosition);
                ShopCarCacheManager scm = ShopCarCacheManager.getInstance();
                if (addList != null) {
                    cacheFood.additional_goods = (List) addList;
                } else {
                    cacheFood.additional_goods = null;
                }
                // The total is re-read from the cache after the add-on change, then saved and
                // shown, so the sheet matches the cache's sum.
                BigDecimal currentPrice = scm.getCar(cinema.id).getfoodSumMoney();
                scm.updateFoods(cinema.id, currentPrice, carAdapter.getItems());

                carAdapter.notifyDataSetChanged();
                carView.setTotal(currentPrice);

            }
        }
    }

}
