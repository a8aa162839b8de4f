/*
 * Shows one shop item's details for the cached cinema: an image pager with a position counter, the
 * name, price, stock and description, and a button that adds the item to that cinema's cart.
 * initData reads the item id from the intent and requests it. detailCallback parses the response
 * into goods, and showGoods fills the views. The add button acts only once goods has loaded, and
 * it checks stock and the cart before adding.
 */
package com.jalladex.custom.ui.activity.shopping;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.adapter.BannerPagerAdapter;

import com.jalladex.custom.R;
import com.jalladex.custom.application.AppContext;
import com.jalladex.custom.cache.ShopCarCacheManager;
import com.jalladex.custom.color.ColorHelper;
import com.jalladex.custom.entity.FoodBean;
import com.jalladex.custom.net.entity.CinemaData;
import com.jalladex.custom.ui.BaseActivity;
import com.jalladex.custom.ui.widget.navigation.TitleNavigation;

import app.util.ToastUtils;
import app.util.UiUtils;
import util.JsonUtils;

import net.ApiClient;
import net.HttpClient.HttpCallback;
import net.HttpResponse;

/**
 * 商城商品详情：图片、价格、介绍，可加入商品购物车
 */
public class ShopDetailsActivity extends BaseActivity implements View.OnClickListener {

    private ViewPager pager;
    private ImageView defaultImage;
    private TextView indexText;
    private TextView nameText;
    private TextView priceText;
    private TextView inventoryText;
    private TextView descText;
    private TextView addCarButton;
    private TitleNavigation navigation;
    private CinemaData cinema;
    private String shopId;
    /**
     * Null until the detail request succeeds; onClick and the page listener both read it.
     */
    private FoodBean goods;

    private HttpCallback detailCallback = new HttpCallback() {
        @Override
        public void onResponse(String tag, HttpResponse response) {
            dismissLoading();
            if (response.isSuccess()) {
                hideErrorPage(null);
                // If the response cannot be parsed, goods stays null and the views are left
                // unfilled, with no error page.
                goods = JsonUtils.fromJson(response.data, FoodBean.class);
                if (goods != null) {
                    showGoods();
                }
            } else {
                handleResponse(MODE_ERROR_PAGE, tag, response);
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.shop_details;
    }

    @Override
    protected void initView() {
        pager = (ViewPager) findViewById(R.id.vp_pager);
        defaultImage = (ImageView) findViewById(R.id.iv_default);
        indexText = (TextView) findViewById(R.id.tv_index);
        nameText = (TextView) findViewById(R.id.tv_name);
        priceText = (TextView) findViewById(R.id.tv_price);
        inventoryText = (TextView) findViewById(R.id.tv_inventory);
        descText = (TextView) findViewById(R.id.tv_desc);
        addCarButton = (TextView) findViewById(R.id.tv_add_car);
        addCarButton.setOnClickListener(this);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Pager positions start at zero, so the counter shows position + 1; for example,
                // the second of four images reads 2/4.
                indexText.setText(position + 1 + "/" + goods.detail_pic.size());
            }
        });
    }

    @Override
    protected void onPostInit() {
        ColorHelper.setTextColorByIndex(nameText, 16);
        ColorHelper.setTextColorByIndex(priceText, 11);
        ColorHelper.setTextColorByIndex(descText, 14);
        ColorHelper.applyPrimaryBackgroundText(addCarButton);
    }

    @Override
    protected void initData() {
        shopId = getIntent().getStringExtra("shopid");
        cinema = AppContext.getInstance().cache.getCinema();
        navigation = new TitleNavigation(this, findViewById(R.id.rl_shop_title));
        navigation.attach(this);
        showDefaultWaiting();
        ApiClient.getGoods(shopId, cinema.id, detailCallback);
    }

    @Override
    protected void initListener() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        navigation.setTitle("商品详情", cinema.id);
    }

    @Override
    public void onErrorMessage(String tag) {
        // Retry hook: requests the same item again.
        showDefaultWaiting();
        ApiClient.getGoods(shopId, cinema.id, detailCallback);
    }

    private void showGoods() {
        // Called first, ahead of the binders below and the inventory check in onClick.
        goods.setInventory();
        UiUtils.bindFoodPrice(nameText, priceText, this, goods);
        UiUtils.setStockText(inventoryText, goods, "件");
        descText.setText(goods.intro);
        // With no detail pictures, the default image is shown and the counter is hidden. Otherwise
        // the pager gets the pictures and the counter starts at 1/n.
        if (goods.detail_pic == null || goods.detail_pic.size() == 0) {
            defaultImage.setVisibility(View.VISIBLE);
            indexText.setVisibility(View.GONE);
        } else {
            defaultImage.setVisibility(View.GONE);
            pager.setAdapter(new BannerPagerAdapter(this, goods.detail_pic));
            indexText.setText("1/" + goods.detail_pic.size());
            indexText.setBackgroundResource(R.drawable.shape_corner_image_index);
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks do nothing until the detail has loaded.
        if (v.getId() == R.id.tv_add_car && goods != null) {
            ShopCarCacheManager manager = ShopCarCacheManager.getInstance();
            // The checks run in this order: sold out, then already in this cinema's cart,
            // otherwise add. An item already in the cart is neither added again nor incremented.
            if (goods.inventory == 0) {
                ToastUtils.showToast("已售完");
            } else if (manager.isHasCinemaGoodsCache(cinema.id, goods)) {
                ToastUtils.showToast("购物车中已有该商品");
            } else {
                manager.addGoods(cinema.id, goods);
                ToastUtils.showToast("已加入购物车");
                // After adding, the title is set again with the cinema id, the same call that
                // onResume makes.
                navigation.setTitle("商品详情", cinema.id);
            }
        }
    }
}
