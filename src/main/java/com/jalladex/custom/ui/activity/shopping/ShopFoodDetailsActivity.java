/*
 * Shows one food item's details for the current cinema and lets the user add it to a per-cinema
 * cart, which also appears in a bottom sheet. initData requests the item's full details, and
 * detailCallback parses the reply into the food field and then either fills the page or shows a
 * dialog that closes it. onResume rebuilds the cart adapter from ShopCarCacheManager. Each count
 * change from the page widget or the cart goes through updateCar, which recomputes the count, the
 * total and the per-type counts and writes them to the cache. The food field and the adapter's
 * items are shared state, so the shown item's count is copied back into the page widget whenever
 * its cart entry changes.
 */
package com.jalladex.custom.ui.activity.shopping;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.ApiClient;
import net.HttpClient;
import net.HttpResponse;

import app.adapter.BannerPagerAdapter;
import app.adapter.CartAdapter;

import config.Broadcasts;

import com.jalladex.custom.R;
import com.jalladex.custom.application.AppContext;
import com.jalladex.custom.cache.ShopCarCacheManager;
import com.jalladex.custom.color.ColorHelper;
import com.jalladex.custom.entity.ChangeBean;
import com.jalladex.custom.entity.FoodBean;
import com.jalladex.custom.entity.ShopCarCache;
import com.jalladex.custom.net.entity.CinemaData;
import com.jalladex.custom.ui.BaseActivity;
import com.jalladex.custom.ui.widget.AddWidget;
import com.jalladex.custom.ui.widget.ConfirmDialog;
import com.jalladex.custom.ui.widget.MyLinearLayoutManager;
import com.jalladex.custom.ui.widget.ShopCarView;

import app.util.ActivityNavigator;
import app.util.CommonUtil;
import util.JsonUtils;
import app.util.ToastUtils;
import app.util.UiUtils;

import base.Logger;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Serves as the click listener for the pay button and as the add-widget listener, and CartAdapter
 * is built with this activity, so count changes arrive at onAddClick and onFoodCountChanged.
 */
public class ShopFoodDetailsActivity extends BaseActivity implements View.OnClickListener, AddWidget.AddWidgetListener {



    private TextView indexText;
    private TextView priceText;
    private TextView nameText;
    private TextView descText;
    private ImageView defaultImage;
    private AddWidget addWidget;
    private TextView salesText;
    private ViewPager pager;
    private RelativeLayout rootView;
    private TextView cardPayText;
    private TextView inventoryText;
    private BottomSheetBehavior carSheet;
    /**
     * Item passed in under the "shopid" extra; only its id is read, to request the full details.
     */
    private FoodBean requestedFood;
    /**
     * Recreated in every onResume; gotoPay, updateCar, clearCar and onActivityResult all work on
     * the items of the current instance.
     */
    public CartAdapter foodAdapter;
    private ShopCarView bottomCarView;
    private CinemaData cinema;
    private View blackView;
    /**
     * Backing list handed to each new CartAdapter; refreshCartFromCache clears and refills it in
     * place instead of replacing it.
     */
    private List<FoodBean> cartFoods;
    private RecyclerView carRecycler;
    /**
     * Full details parsed from the server reply; null until then, which is why the click and cart
     * handlers check it.
     */
    private FoodBean food;
    private PromoPriceHolder promoHeader;

    @Override
    protected int getLayoutId() {
        return R.layout.shop_food_details;
    }

    @Override
    protected void initView() {
        pager = (ViewPager) findViewById(R.id.vp_pager);
        indexText = (TextView) findViewById(R.id.tv_index);
        nameText = (TextView) findViewById(R.id.tv_name);
        priceText = (TextView) findViewById(R.id.tv_price);
        descText = (TextView) findViewById(R.id.tv_desc);

        addWidget = (AddWidget) findViewById(R.id.tv_add);
        cardPayText = (TextView) findViewById(R.id.tv_card_pay);

        inventoryText = (TextView) findViewById(R.id.tv_inventory);
        rootView = (RelativeLayout) findViewById(R.id.rootview);
        defaultImage = (ImageView) findViewById(R.id.iv_default);
        salesText = (TextView) findViewById(R.id.tv_jiajia_sales);

        promoHeader = new PromoPriceHolder(findViewById(R.id.head_youhui));
        blackView = findViewById(R.id.blackview);

        // The cart container is driven as a bottom sheet; the behavior is passed to
        // bottomCarView.init together with the adapter and the dim view.
        carSheet = BottomSheetBehavior.from(findViewById(R.id.car_container));

        bottomCarView = (ShopCarView) findViewById(R.id.fl_bottom_car);
        carRecycler = (RecyclerView) findViewById(R.id.car_recyclerview);

        // Change animations are turned off so that a row updated through updateItem redraws in
        // place.
        carRecycler.setLayoutManager(new MyLinearLayoutManager(this));
        ((SimpleItemAnimator) carRecycler.getItemAnimator()).setSupportsChangeAnimations(false);


        ColorHelper.setTextColorByIndex(priceText, 11);
        cardPayText.setOnClickListener(this);
        // Keeps the index label in step with the picture the user swipes to.
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                updatePageIndex(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    @Override
    protected void initData() {
        // The cinema is read from the app-wide info because the goods request and every cart cache
        // lookup are keyed by cinema.id. Without a "shopid" extra no request is made and the page
        // stays empty.
        cartFoods = new ArrayList<>();
        cinema = AppContext.getInstance().appInfo.cinema;
        requestedFood = (FoodBean) getIntent().getSerializableExtra("shopid");
        if (requestedFood != null) {
            showDefaultWaiting();
            ApiClient.getGoods(requestedFood.id, cinema.id, detailCallback);
        }
    }

    @Override
    protected void initListener() {
        navBar.setHomeAsUp(this);
        navBar.setTitle("详情");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs each time the page comes to the front, so the cart view shows whatever the shared
        // cache holds at that moment.
        refreshCartFromCache();
    }

    // Rebuilds the cart list and the bottom bar from the cached cart of this cinema.
    private void refreshCartFromCache() {
        ShopCarCache car = ShopCarCacheManager.getInstance().getCar(cinema.id);
        // A new adapter and a new bottomCarView.init call are made on each resume; the adapter
        // wraps cartFoods, which is refilled below before notifyDataSetChanged.
        foodAdapter = new CartAdapter(cartFoods, this);
        bottomCarView.init(carSheet, foodAdapter, blackView);
        carRecycler.setAdapter(foodAdapter);
        // A missing cart and a cart with a null foods list are both shown as empty, with a count
        // of zero and a zero total.
        if (car != null && car.foods != null) {
            cartFoods.clear();
            cartFoods.addAll(car.foods);
            bottomCarView.setCount(car.foodsCount);
            bottomCarView.setTotal(car.getfoodSumMoney());
        } else {
            cartFoods.clear();
            bottomCarView.setCount(0);
            bottomCarView.setTotal(BigDecimal.ZERO);
        }
        foodAdapter.notifyDataSetChanged();
    }

    // Shows a dialog that closes the page when no details were returned.
    private void showEmptyDataDialog() {
        nameText.setText("");
        descText.setText("");
        priceText.setText("");

        ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.show();
        // The only button on the dialog finishes the activity, so the user cannot stay on an empty
        // page.
        dialog.showMessage(getResources().getString(R.string.shop_details_data_empty), "返回").confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    // Fills the page with the loaded food details.
    private void showFoodDetails() {
        if (food == null) {
            nameText.setText("");
            descText.setText("");
            priceText.setText("");
            return;
        }
        // The sales text starts hidden and is shown only for a promo of addition type "1". Type
        // "0" hides the stock and price texts instead, and any other type leaves them visible.
        salesText.setVisibility(View.GONE);
        UiUtils.setStockText(inventoryText, food, "份");
        UiUtils.setBoldYuanPrice(priceText, CommonUtil.trimTrailingZeros(food.price));
        salesText.setText(food.promo_msg);
        promoHeader.bind(food);

        if (CommonUtil.isNotEmpty(food.promo_id)) {
            if(food.promo_is_addition_type.equals("1")){
                salesText.setVisibility(View.VISIBLE);
            } else if(food.promo_is_addition_type.equals("0")){
                inventoryText.setVisibility(View.GONE);
                priceText.setVisibility(View.GONE);
            }
        }

        nameText.setText(food.name);

        descText.setText(food.intro);
        // Copies the cached selected count into the newly parsed item, so the add widget starts
        // from what the cart already holds for this cinema.
        ShopCarCache car = ShopCarCacheManager.getInstance().getCar(cinema.id);
        if (car != null)
        {
            car.updateFoodBeanCount(food);
            Logger.e(className," bindData  select count = " + food.getSelectCount());
        }
        addWidget.setData(this, food);
        addWidget.refresh();
        pager.setAdapter(new BannerPagerAdapter(this, food.detail_pic));

        // With no pictures the default image is shown and the index label keeps no text. Otherwise
        // the first page is selected and labelled, for example "1/4".
        if (food.detail_pic == null || food.detail_pic.size() <= 0) {
            defaultImage.setVisibility(View.VISIBLE);
        } else {
            pager.setCurrentItem(0);
            updatePageIndex(0);
            defaultImage.setVisibility(View.GONE);
        }
        indexText.setBackgroundResource(R.drawable.shape_corner_image_index);
    }

    public void updatePageIndex(int position) {
        // Shows a 1-based position: position 2 of 5 pictures gives "3/5". It reads
        // food.detail_pic, so it is only valid once food is loaded.
        indexText.setText(position + 1 + "/" + food.detail_pic.size());
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_add://用于详情页

                // The count is raised before onAddClick because updateCar reads the new count from
                // the bean; isCanAdd decides whether the step happens at all.
                if (food != null && food.isCanAdd())
                {
                    Logger.e(className, " onClick  select count1 = " + food.getSelectCount());
                    food.setSelectCount(food.getSelectCount() + 1);
                    Logger.e(className, " onClick  select count2 = " + food.getSelectCount());
                    onAddClick(v, food);
                }
                break;
            case R.id.tv_card_pay://用于购物车界面
                gotoPay(v);
                break;
        }
    }

    public void gotoPay(View view) {
        // Opens order confirmation, passing "2", only when the cart has at least one item;
        // otherwise a toast asks the user to choose food.
        if (foodAdapter.getItems().size() > 0) {
            ActivityNavigator.openShopOrderConfirm(this, "2");
        } else {
            ToastUtils.showToast("请您选择餐饮");
        }
    }

    private HttpClient.HttpCallback detailCallback = new HttpClient.HttpCallback() {
        @Override
        public void onResponse(String from, HttpResponse httpResponse) {
            // Closes the waiting view opened in initData before the reply is handled. A successful
            // reply that parses to null leads to the closing dialog, and a failed reply goes to
            // the base class in error-page mode.
            dismissLoading();
            Logger.e(className, "data = " + httpResponse.data);
            if (httpResponse.isSuccess()) {
                food = JsonUtils.fromJson(httpResponse.data, FoodBean.class);
                if (food == null)
                    showEmptyDataDialog();
                else
                    showFoodDetails();
            } else {
                handleResponse(MODE_ERROR_PAGE, from, httpResponse);
            }
        }
    };


    @Override
    public void onAddClick(View v, FoodBean foodBean) {
        // The cart is updated first; then the fly-to-cart animation runs from the tapped view to
        // the bottom bar's location inside rootView.
        updateCar(foodBean);
        Logger.e(className, "onAddClick=================");
        UiUtils.flyToCartAnimation(v, bottomCarView.location, ShopFoodDetailsActivity.this, rootView);
    }

    @Override
    public void onFoodCountChanged(FoodBean foodBean) {
        // The bean arrives with its count already changed; refresh redraws the page widget after
        // updateCar has copied the count into food.
        updateCar(foodBean);
        addWidget.refresh();
    }

    // Applies the changed count of a food to the cart and recalculates totals, per-type counts and the cache.
    private void updateCar(FoodBean foodBean) {
        HashMap<String, Long> typeCountMap = new HashMap<>();
        BigDecimal totalPrice = new BigDecimal(0);
        BigDecimal price;
        boolean inCart = false;
        List<FoodBean> cars = foodAdapter.getItems();
        Logger.e(className, "dealCar================= carsize = " + cars.size());
        int removedIndex = -1;
        int totalcount = 0;

        // Each cart row adds its count to the total, to its type's bucket and to the price sum.
        // The row whose id matches foodBean is replaced by foodBean, so its new count is used.
        // Example: A at price 5 with count 2 and B at price 3 with count 1; if A rises to 3, the
        // count is 3+1=4 and the price is 15+3=18.
        for (int i = 0; i < cars.size(); i++) {
            FoodBean fb = cars.get(i);
            if (fb.id.equals(foodBean.id)) {
                Logger.e(className, "购物车里有该商品=======  size = " + foodBean.getSelectCount() + (fb == foodBean));
                Logger.e(className, "购物车里有该商品=======  size = " + foodBean.getSelectCount() + " adapter fb count" + fb.getSelectCount());
                inCart= true;
                // A zero count marks the row for removal after the loop, because removing it
                // during the loop would shift the indices still being walked. Its zero count adds
                // nothing to the sums.
                if (foodBean.getSelectCount() == 0) {
                    fb = foodBean;
                    removedIndex = i;
                } else {
                    foodAdapter.updateItem(i, foodBean);
                    fb = foodBean;
                }
            }
            totalcount = (int) (fb.getSelectCount() + totalcount);
            if (typeCountMap.containsKey(fb.getType())) {
                typeCountMap.put(fb.getType(), typeCountMap.get(fb.getType()) + fb.getSelectCount());
            } else {
                typeCountMap.put(fb.getType(), fb.getSelectCount());
            }
            price = new BigDecimal(fb.getPrice());
            totalPrice = totalPrice.add(price.multiply(BigDecimal.valueOf(fb.getSelectCount())));
        }
        Logger.e(className, "dealCar================= removedIndex = " + removedIndex);
        // Clearing additional_goods on removal means the item starts with none if it is added
        // again.
        if (removedIndex >= 0) {
            foodBean.additional_goods = null;
            foodAdapter.removeItem(removedIndex);
        } else if (!inCart && foodBean.getSelectCount() > 0) {
            foodAdapter.addItem(foodBean);
            if (typeCountMap.containsKey(foodBean.getType())) {
                typeCountMap.put(foodBean.getType(), typeCountMap.get(foodBean.getType()) + foodBean.getSelectCount());
            } else {
                typeCountMap.put(foodBean.getType(), foodBean.getSelectCount());
            }
            price = new BigDecimal(foodBean.getPrice());
            totalPrice = totalPrice.add(price.multiply(BigDecimal.valueOf(foodBean.getSelectCount())));
            totalcount = (int) (foodBean.getSelectCount() + totalcount);
        }
        bottomCarView.setCount(totalcount);
        bottomCarView.setTotal(totalPrice);
        ShopCarCacheManager scm = ShopCarCacheManager.getInstance();
        scm.updateFoods(cinema.id, totalcount, totalPrice, foodAdapter.getItems(), typeCountMap);
        // When the changed item is the one shown on this page, its count is copied into food so
        // the page widget matches the cart.
        if (food != null)
            if (foodBean.id.equals(food.id)) {
                food.setSelectCount(foodBean.getSelectCount());
                addWidget.setData(this, food);
            }
        BigDecimal cachedTotal;
        // After the first write, the total is read back from the cache's getfoodSumMoney and
        // written again with the same counts, so the bar shows the cached sum.
        if (ShopCarCacheManager.getInstance().getCar(cinema.id) != null) {
            cachedTotal = ShopCarCacheManager.getInstance().getCar(cinema.id).getfoodSumMoney();
            bottomCarView.setTotal(cachedTotal);
            scm.updateFoods(cinema.id, totalcount, cachedTotal, foodAdapter.getItems(), typeCountMap);
        }
    }

    /**
     * Takes a View, as a click handler does; the cart is cleared only after the dialog's button is
     * pressed.
     */
    public void clearCar(View view) {
        UiUtils.showClearCartDialog(this, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                clearCar();
            }
        });
    }

    private void clearCar() {
        List<FoodBean> foods = foodAdapter.getItems();
        // The beans themselves are reset to a zero count with no extra goods, not just dropped
        // from the list, and the shown item is then zeroed so its widget reads 0.
        for (int i = 0; i < foods.size(); i++) {
            FoodBean foodBean = foods.get(i);
            foodBean.additional_goods = null;
            foodBean.setSelectCount(0);
        }
        foodAdapter.setItems(new ArrayList<FoodBean>());
        bottomCarView.setCount(0);
        bottomCarView.setTotal(new BigDecimal(0));
        ShopCarCacheManager.getInstance().clearFoods();
        if (food != null) {
            food.setSelectCount(0);
            addWidget.setData(this, food);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handled only for an OK result that carries data. The returned change list goes to the
        // cart row at the adapter's selectedPosition, and a missing list clears that row's extra
        // goods. The cached total for this cinema is then written back with the items and shown on
        // the bar.
        if (resultCode == Activity.RESULT_OK && data != null) {
            Serializable extra = data.getSerializableExtra(Broadcasts.ExtraKeys.CHANGE_LIST);
            FoodBean selectedFood = foodAdapter.items.get(foodAdapter.selectedPosition);
            ShopCarCacheManager scm = ShopCarCacheManager.getInstance();
            if (extra != null) {
                selectedFood.additional_goods = (List<ChangeBean>) extra;
            } else {
                selectedFood.additional_goods = null;
            }
            BigDecimal cachedTotal = scm.getCar(cinema.id).getfoodSumMoney();
            scm.updateFoods(cinema.id, cachedTotal, foodAdapter.getItems());
            foodAdapter.notifyDataSetChanged();
            bottomCarView.setTotal(cachedTotal);
        }
    }
}
