/*
 * Confirms an order built from the selected cart items of the cached cinema, prices it on the
 * server and submits it. initData renders the items, serializes them into goodsInfo and
 * additionalGoodsInfo, and starts a base price request and a member card request. The price shown
 * is the coupon result if present, otherwise defaultCalculate, which onCardChanged switches
 * between the non-member and card prices. The pickup screen (request 100) and the coupon screen
 * (request 102) report back through onActivityResult. submitOrder checks the inputs and asks for a
 * card password if needed, then createOrder sends the order.
 */
package com.jalladex.custom.ui.activity.shopping;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.jalladex.custom.R;
import com.jalladex.custom.application.AppContext;
import com.jalladex.custom.cache.ShopCarCacheManager;
import com.jalladex.custom.color.ColorHelper;
import com.jalladex.custom.entity.ChangeBean;
import com.jalladex.custom.entity.EveryTime;
import com.jalladex.custom.entity.FoodBean;
import com.jalladex.custom.entity.MyActivityCoupon;
import com.jalladex.custom.entity.ShopAddress;
import com.jalladex.custom.entity.ShopCalculate;
import com.jalladex.custom.entity.ShopCarCache;
import com.jalladex.custom.net.entity.MemberCard;
import com.jalladex.custom.net.entity.Order;
import com.jalladex.custom.net.entity.OrderGoods;
import com.jalladex.custom.ui.BaseActivity;
import com.jalladex.custom.ui.DialogFactory;
import com.jalladex.custom.ui.widget.PasswordKeyboardDialog;

import app.util.ActivityNavigator;
import app.util.PayBottomDialog2;
import app.util.ToastUtils;
import app.util.UiUtils;
import util.JsonUtils;
import util.StringUtils;

import base.CodeUtils;
import config.Broadcasts;

import net.ApiClient;
import net.HttpClient.HttpCallback;
import net.HttpResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * 商城确认订单：cartype 1 为商品购物车，2 为餐饮购物车。选取餐方式、会员卡、优惠券后下单并去支付。
 */
public class ShopOrderConfirmActivity extends BaseActivity implements View.OnClickListener {

    public static final String TODAY = "今天";
    public static final String NEXT_DAY = "次日";

    /** 本单可用的优惠券，ShopOrderConfirmCouponActivity 在其上勾选；换卡后需重新加载 */
    public static ArrayList<MyActivityCoupon> couponList;

    /**
     * Empty when no card is used; onCardChanged keeps it in step with memberCard.
     */
    public String cardId = "";
    public MemberCard memberCard;
    /** 当前价格（选了会员卡时为用卡后的价格，不含优惠券） */
    public ShopCalculate defaultCalculate;
    /** 不用会员卡时的价格 */
    public ShopCalculate nonMemberCalculate;
    /** 用了优惠券后的价格 */
    private ShopCalculate couponCalculate;
    /**
     * Comma-separated ids of the chosen coupons, empty when none. It is built in onActivityResult
     * and sent with the order.
     */
    private String couponIds = "";

    private LinearLayout goodsLayout;
    private TextView priceInfoText;
    private TextView takeAddressText;
    private TextView cardText;
    private TextView couponText;
    private EditText mobileEdit;
    private TextView totalPriceText;
    private TextView submitButton;
    private PayBottomDialog2 payDialog;

    private String carType;
    private String cinemaId;
    private String goodsInfo;
    private String additionalGoodsInfo;
    /**
     * Default pickup type. It is replaced by take_type from the first price response when present,
     * and it is passed to the pickup screen.
     */
    private String takeType = "4";
    private EveryTime everyTime;
    private ShopAddress address;
    private String timeText = "";
    /**
     * Set once the card list has arrived; until then, the card row ignores clicks.
     */
    private boolean cardsLoaded;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_shop_order_confirm;
    }

    @Override
    protected void initView() {
        goodsLayout = (LinearLayout) findViewById(R.id.ll_goods);
        priceInfoText = (TextView) findViewById(R.id.tv_price_info);
        takeAddressText = (TextView) findViewById(R.id.tv_take_address);
        cardText = (TextView) findViewById(R.id.tv_card);
        couponText = (TextView) findViewById(R.id.tv_coupon);
        mobileEdit = (EditText) findViewById(R.id.et_mobile);
        totalPriceText = (TextView) findViewById(R.id.tv_total_price);
        submitButton = (TextView) findViewById(R.id.tv_submit);

        findViewById(R.id.rl_take_address).setOnClickListener(this);
        findViewById(R.id.rl_card).setOnClickListener(this);
        findViewById(R.id.rl_coupon).setOnClickListener(this);
        submitButton.setOnClickListener(this);
        payDialog = new PayBottomDialog2(this, (RelativeLayout) findViewById(R.id.rl_pay_dialog));
    }

    @Override
    protected void onPostInit() {
        ColorHelper.setTextColorByIndex(totalPriceText, 11);
        ColorHelper.setTextColorByIndex(priceInfoText, 14);
        ColorHelper.applyPrimaryBackgroundText(submitButton);
    }

    @Override
    protected void initData() {
        carType = getIntent().getStringExtra("cartype");
        cinemaId = AppContext.getInstance().cache.getCinema().id;
        couponList = null;

        List<FoodBean> orderFoods = new ArrayList<FoodBean>();
        ShopCarCache car = ShopCarCacheManager.getInstance().getCar(cinemaId);
        if (car != null) {
            // cartype 1 reads car.goods and any other value reads car.foods. Only items that are
            // selected and have a count above zero go into the order.
            List<FoodBean> carFoods = "1".equals(carType) ? car.goods : car.foods;
            if (carFoods != null) {
                for (FoodBean food : carFoods) {
                    if (food.isSelected && food.getSelectCount() > 0) {
                        orderFoods.add(food);
                    }
                }
            }
        }
        // This must run before the price request, because that request sends the goodsInfo and
        // additionalGoodsInfo built here.
        showGoods(orderFoods);

        if (AppContext.getInstance().appInfo.userData != null) {
            mobileEdit.setText(AppContext.getInstance().appInfo.userData.mobile);
        }
        showCard(null);
        couponText.setText("选择优惠券");

        showDefaultWaiting();
        // Both requests start together. The price callback dismisses the waiting state; the card
        // callback does not.
        ApiClient.calculateGoodsPrice("1", "", goodsInfo, additionalGoodsInfo, "", "", firstCalculateCallback);
        ApiClient.getUserCinemaCard(null, cardCallback);
    }

    @Override
    protected void initListener() {
        navBar.setHomeAsUp(this);
        navBar.setTitle("确认订单");
    }

    /** 列出要下单的商品，并拼出下单与算价用的 goods_info、additional_goods_info（OrderGoods 列表的 JSON） */
    private void showGoods(List<FoodBean> foods) {
        List<OrderGoods> goodsList = new ArrayList<OrderGoods>();
        List<OrderGoods> additionalList = new ArrayList<OrderGoods>();
        LayoutInflater inflater = LayoutInflater.from(this);
        // Each food gives one main row and then one row per add-on, all in the same layout.
        for (FoodBean food : foods) {
            OrderGoods goods = new OrderGoods();
            goods.id = food.id;
            goods.name = food.name;
            goods.num = String.valueOf(food.getSelectCount());
            goods.price = food.price;
            goodsList.add(goods);
            addGoodsRow(inflater, goods.name, goods.num, UiUtils.getSubtotalText(food));

            if (food.additional_goods != null) {
                for (ChangeBean change : food.additional_goods) {
                    OrderGoods additional = new OrderGoods();
                    additional.id = change.id;
                    additional.name = change.goods_alias;
                    // Each add-on is sent with quantity 1 and is_additional_goods set to 1,
                    // whatever the main item's count is.
                    additional.num = "1";
                    additional.price = change.price;
                    additional.is_additional_goods = "1";
                    additionalList.add(additional);
                    addGoodsRow(inflater, "[加价购]" + additional.name, additional.num, additional.price);
                }
            }
        }
        goodsInfo = JsonUtils.toJson(goodsList);
        // An empty string is used instead of an empty JSON array when there are no add-ons. For
        // example, two items without add-ons give goodsInfo as a two-element array and
        // additionalGoodsInfo as "".
        additionalGoodsInfo = additionalList.size() > 0 ? JsonUtils.toJson(additionalList) : "";
    }

    private void addGoodsRow(LayoutInflater inflater, String name, String num, String price) {
        View row = inflater.inflate(R.layout.shop_order_goods_item, goodsLayout, false);
        ((TextView) row.findViewById(R.id.tv_name)).setText(name);
        ((TextView) row.findViewById(R.id.tv_num)).setText("x" + num);
        ((TextView) row.findViewById(R.id.tv_price)).setText("¥" + StringUtils.trimTrailingZeros(price));
        row.findViewById(R.id.tv_status).setVisibility(View.GONE);
        goodsLayout.addView(row);
    }

    public String getGoodsInfo() {
        return goodsInfo;
    }

    public String getAdditionalGoodsInfo() {
        return additionalGoodsInfo;
    }

    /** 是否已选优惠券（换卡会使已选的券失效） */
    public boolean hasSelectedCoupon() {
        return StringUtils.isNotEmpty(couponIds);
    }

    private ShopCalculate currentCalculate() {
        // A coupon price takes precedence over the card or non-member price. The result is null
        // until the first price response arrives.
        return couponCalculate != null ? couponCalculate : defaultCalculate;
    }

    private void showPrice() {
        ShopCalculate calculate = currentCalculate();
        // Before any price has arrived there is nothing to show.
        if (calculate == null) {
            return;
        }
        UiUtils.setBoldYuanPrice(totalPriceText, StringUtils.trimTrailingZeros(calculate.price));
        String info = "";
        if (StringUtils.isNotEmpty(calculate.original_price)) {
            info = "商品金额 ¥" + StringUtils.trimTrailingZeros(calculate.original_price);
        }
        // The discount is shown only when the saving is present and is not the literal "0".
        if (StringUtils.isNotEmpty(calculate.goods_coupon_save_fee) && !calculate.goods_coupon_save_fee.equals("0")) {
            info += "  优惠 -¥" + StringUtils.trimTrailingZeros(calculate.goods_coupon_save_fee);
        }
        priceInfoText.setText(info);
    }

    /** 显示所选会员卡，null 为不用卡 */
    public void showCard(MemberCard card) {
        if (card == null) {
            cardText.setText("不使用会员卡");
        } else {
            cardText.setText(card.card_num);
        }
    }

    /**
     * 会员卡改变后（useCard 为 0 表示放弃用卡）更新价格；已选的优惠券随之作废
     */
    public void onCardChanged(ShopCalculate calculate, int useCard, MemberCard card, String promoId, String subsidyType) {
        if (useCard == 0) {
            cardId = "";
            memberCard = null;
            // Dropping the card falls back to the non-member price saved from the first request.
            defaultCalculate = nonMemberCalculate;
        } else {
            memberCard = card;
            cardId = card.id;
            defaultCalculate = calculate;
        }
        // Coupons were chosen against the previous price, so the list, the ids and the coupon
        // price are all dropped and must be picked again.
        couponList = null;
        couponIds = "";
        couponCalculate = null;
        couponText.setText("选择优惠券");
        showPrice();
    }

    public void showMessage(String message) {
        // Showing a dialog on an activity that is finishing is skipped.
        if (isFinishing()) {
            return;
        }
        dialog = DialogFactory.showConfirmDialog(this, 0, getString(R.string.warm_tip), message,
                getString(R.string.common_i_know), 0, null);
    }

    /** mode 为 MODE_ERROR_PAGE 时显示可点击重试的错误页，否则弹框提示 */
    public void showError(String message, int mode) {
        if (mode == MODE_ERROR_PAGE) {
            showErrorPage(message, null);
        } else {
            showMessage(message);
        }
    }

    @Override
    public void onErrorMessage(String tag) {
        hideErrorPage(null);
        showDefaultWaiting();
        // Retry repeats only the base price request; the card list is not reloaded here.
        ApiClient.calculateGoodsPrice("1", "", goodsInfo, additionalGoodsInfo, "", "", firstCalculateCallback);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.rl_take_address) {
            ActivityNavigator.openShopTakeAddress(this, takeType, address, everyTime);
        } else if (id == R.id.rl_card) {
            if (cardsLoaded) {
                payDialog.show(true);
            }
        } else if (id == R.id.rl_coupon) {
            // The coupon screen opens only after a base price exists, and it receives the current
            // price, including any coupon price.
            if (defaultCalculate != null) {
                ActivityNavigator.openShopOrderConfirmCoupon(this, goodsInfo, additionalGoodsInfo, cardId,
                        memberCard != null ? memberCard.card_num : "", currentCalculate(), null);
            }
        } else if (id == R.id.tv_submit) {
            submitOrder();
        }
    }

    private void submitOrder() {
        final String mobile = mobileEdit.getText().toString().trim();
        // The checks run in order: a price exists, a pickup method is chosen, a mobile number is
        // filled in.
        if (currentCalculate() == null) {
            return;
        }
        if (address == null) {
            ToastUtils.showToast("请选择取餐方式");
            return;
        }
        if (TextUtils.isEmpty(mobile)) {
            ToastUtils.showToast("请填写手机号码");
            return;
        }
        if (memberCard != null) {
            // 用会员卡需输入六位卡密码
            final PasswordKeyboardDialog passwordDialog = new PasswordKeyboardDialog(this);
            passwordDialog.show();
            passwordDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    String password = passwordDialog.getPassword();
                    // Only a six-character password places the order; closing the keyboard with
                    // fewer characters leaves the order unsent.
                    if (password.length() == 6) {
                        createOrder(CodeUtils.encode(password), mobile);
                    }
                }
            });
        } else {
            createOrder("", mobile);
        }
    }

    private void createOrder(String cardPassword, String mobile) {
        String location = "";
        String isDelivery = "0";
        // Address type 2 means delivery: isDelivery becomes 1 and the delivery spot is sent as
        // location. Otherwise both keep their defaults.
        if ("2".equals(address.type)) {
            isDelivery = "1";
            location = addressText(address);
        }
        showDefaultWaiting();
        // The amount sent is the current price, which includes the coupon price when one is
        // chosen.
        ApiClient.createGoodsOrder(memberCard != null ? memberCard.card_num : "", cardPassword, location, timeText, goodsInfo,
                isDelivery, mobile, currentCalculate().price, additionalGoodsInfo, couponIds, createOrderCallback);
    }

    /** 选中的送餐地点（取餐页显示的厅、排、号或桌号） */
    private String addressText(ShopAddress address) {
        // Returns address1, or an empty string when it is empty.
        return StringUtils.isNotEmpty(address.address1) ? address.address1 : "";
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100) {
            // A request 100 result carrying an address extra comes from the pickup screen; the
            // address type decides the summary text.
            if (resultCode == RESULT_OK && data != null && data.hasExtra(Broadcasts.ExtraKeys.EXTRA_ADDRESS)) {
                address = (ShopAddress) data.getSerializableExtra(Broadcasts.ExtraKeys.EXTRA_ADDRESS);
                timeText = data.getStringExtra(Broadcasts.ExtraKeys.EXTRA_TIME_TEXT);
                if (timeText == null) {
                    timeText = "";
                }
                if ("2".equals(address.type)) {
                    takeAddressText.setText("送餐到 " + addressText(address) + " " + timeText);
                } else {
                    takeAddressText.setText("前台自取 " + timeText);
                }
            } else {
                // 绑卡页返回（同为 100），重新加载会员卡
                ApiClient.getUserCinemaCard(null, cardCallback);
            }
        } else if (requestCode == 102 && resultCode == RESULT_OK && data != null) {
            StringBuilder ids = new StringBuilder();
            // Ids are read from the shared static couponList, whose isSelected flags the coupon
            // screen sets. For example, with coupons 7 and 9 selected, couponIds becomes "7,9" and
            // the label reads 已选2张.
            if (data.getBooleanExtra("selectedcoupon", false) && couponList != null) {
                for (MyActivityCoupon coupon : couponList) {
                    if (coupon.isSelected) {
                        ids.append(ids.length() > 0 ? "," : "").append(coupon.id);
                    }
                }
            }
            couponIds = ids.toString();
            if (couponIds.length() > 0) {
                // The coupon screen returns its recalculated price in the calculate extra.
                couponCalculate = (ShopCalculate) data.getSerializableExtra("calculate");
                couponText.setText("已选" + couponIds.split(",").length + "张");
            } else {
                couponCalculate = null;
                couponText.setText("选择优惠券");
            }
            showPrice();
        }
    }

    private HttpCallback firstCalculateCallback = new HttpCallback() {
        @Override
        public void onResponse(String tag, HttpResponse response) {
            dismissLoading();
            if (response.isSuccess()) {
                // The base price is stored twice: nonMemberCalculate stays as the fallback for
                // onCardChanged, while defaultCalculate is the one that changes.
                nonMemberCalculate = JsonUtils.fromJson(JsonUtils.getJsonString(response.data, "price"), ShopCalculate.class);
                defaultCalculate = nonMemberCalculate;
                String type = JsonUtils.getJsonString(response.data, "take_type");
                if (StringUtils.isNotEmpty(type)) {
                    takeType = type;
                }
                everyTime = JsonUtils.fromJson(JsonUtils.getJsonString(response.data, "every_time"), EveryTime.class);
                showPrice();
            } else if (!handleCartCancel(response, carType)) {
                handleResponse(MODE_ERROR_PAGE, tag, response);
            }
        }
    };

    private HttpCallback cardCallback = new HttpCallback() {
        @Override
        public void onResponse(String tag, HttpResponse response) {
            if (response.isSuccess()) {
                // Cards are read from response.body, not data. A missing list becomes an empty
                // one, so the dialog always receives a list.
                List<MemberCard> cards = JsonUtils.fromJsonType(JsonUtils.getJsonString(response.body, "card_data"),
                        new TypeToken<List<MemberCard>>() {
                        }.getType());
                payDialog.setCardList(cards != null ? cards : new ArrayList<MemberCard>());
                cardsLoaded = true;
            } else {
                // A card list failure only shows a toast and leaves the card row disabled.
                handleResponse(MODE_TOAST, tag, response);
            }
        }
    };

    private HttpCallback createOrderCallback = new HttpCallback() {
        @Override
        public void onResponse(String tag, HttpResponse response) {
            dismissLoading();
            if (response.isSuccess()) {
                Order order = new Order();
                order.order_num = JsonUtils.getJsonString(response.data, "order_num");
                order.total_price = StringUtils.trimTrailingZeros(currentCalculate().price);
                order.cinema_id = cinemaId;
                order.shop_type = carType;
                // A card order whose price has can_buy_with_online_pay set to "0" is paid from the
                // card balance at once. Every other order goes to the payment screen and this
                // activity finishes.
                if (memberCard != null && "0".equals(currentCalculate().can_buy_with_online_pay)) {
                    // 储值卡：用卡余额支付
                    paidOrder = order;
                    showDefaultWaiting();
                    ApiClient.paySettlement(order.order_num, "card", order.total_price, payCallback);
                } else {
                    ActivityNavigator.openOrderPayment(ShopOrderConfirmActivity.this, order, null, "2");
                    finish();
                }
            } else if (!handleCartCancel(response, carType)) {
                handleResponse(MODE_DIALOG, tag, response);
            }
        }
    };

    /**
     * Kept for payCallback; it is set just before paySettlement is called.
     */
    private Order paidOrder;

    private HttpCallback payCallback = new HttpCallback() {
        @Override
        public void onResponse(String tag, HttpResponse response) {
            dismissLoading();
            if (response.isSuccess()) {
                // Only the card-balance path clears the cart here, before opening the order
                // details.
                ShopCarCacheManager.getInstance().clears(carType);
                ActivityNavigator.openShopOrderDetails(ShopOrderConfirmActivity.this, paidOrder, 2);
                finish();
            } else {
                handleResponse(MODE_DIALOG, tag, response);
            }
        }
    };
}
