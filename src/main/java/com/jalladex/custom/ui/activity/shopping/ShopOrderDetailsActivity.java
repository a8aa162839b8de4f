/*
 * Loads one shop order from the server and shows its details: status, total and discount, pickup
 * or delivery info, the pickup code as text, QR code and barcode, and the goods list. initData
 * reads the Order from the launching intent and calls requestOrder. The shared requestCallback
 * parses the reply into orderResult, rewrites its two date fields into display form, then calls
 * showOrderDetails to fill the views. A successful refund goes through the same callback and
 * starts a fresh order request, so the screen is redrawn from the server's new state. The click
 * handlers read orderResult and codeValue, which exist only after the first reply is parsed.
 */
package com.jalladex.custom.ui.activity.shopping;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import net.ApiClient;
import net.HttpClient;
import net.HttpResponse;

import adapter.ShopGoodsAdapter;

import com.google.zxing.WriterException;
import com.jalladex.custom.R;
import com.jalladex.custom.color.ColorHelper;
import com.jalladex.custom.net.entity.Order;
import com.jalladex.custom.net.entity.OrderGoods;
import com.jalladex.custom.net.entity.ShopOrderResult;
import com.jalladex.custom.ui.BaseActivity;
import com.jalladex.custom.ui.DialogFactory;

import app.util.ActivityNavigator;
import app.util.CommonUtil;
import util.JsonUtils;
import app.util.ToastUtils;
import app.util.UiUtils;

import base.Logger;
import base.NumberUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * One onClick switch serves all six views registered in initView, dispatching on the view id.
 */
public class ShopOrderDetailsActivity extends BaseActivity implements View.OnClickListener {
    private ListView shopListView;
    private TextView refreshButton, cancelButton;
    private TextView messageText;
    private TextView timeText;
    private TextView saveButton;
    private TextView mobileText;
    private TextView totalPriceLabel, totalPriceText;
    private TextView orderNumText, ticketCodeText;
    private LinearLayout orderLayout;
    private ImageView codeImage, serialImage;
    private LinearLayout ticketLayout, addressLayout;
    private TextView oldAddressText, addressText, statusText;
    private TextView remindText, remindText2, couponValueText;
    private LinearLayout remindLayout, serialTopLayout, codeLayout;
    private TextView serialWhiteText;
    private RelativeLayout payingLayout, couponLayout, advanceTakeLayout;
    private ImageView arrowImage, expandImage;
    private TextView advanceTakeText, advanceTakeValueText, orderTimeText, clickText;

    private ScrollView scrollView;
    /**
     * Holds the "FLAG" intent extra; onBackPressed compares it with "2".
     */
    private String flag;
    /**
     * Holds the Order passed as "ORDER". requestOrder reads its order_num and order_type, so the
     * extra must be present before initData runs the first request. updateActionButtons copies the
     * fetched status back into it.
     */
    private Order order;
    /**
     * Starts as the literal "code". showOrderDetails replaces it with the serial numbers or
     * ticket_code, and showCodeImages encodes that value. A click on a code image before the first
     * result arrives passes the initial literal.
     */
    String codeValue = "code";

    /**
     * Stays null until a reply parses, and is replaced on every refresh or after a refund.
     */
    private ShopOrderResult orderResult;

    @Override
    protected int getLayoutId() {
        return R.layout.shop_order_details;
    }

    @Override
    protected void initView() {
        // Every id must exist in shop_order_details; a missing one leaves a null field that fails
        // at its first use below.
        remindLayout = ((LinearLayout) findViewById(R.id.ll_remind));
        remindText2 = ((TextView) findViewById(R.id.tv_remind2));
        serialTopLayout = ((LinearLayout) findViewById(R.id.ll_xuliehao_top));
        serialWhiteText = ((TextView) findViewById(R.id.tv_xulehao_white));
        clickText = ((TextView) findViewById(R.id.tv_click));
        statusText = ((TextView) findViewById(R.id.tv_order_status));
        orderNumText = ((TextView) findViewById(R.id.tv_order_num));
        remindText = ((TextView) findViewById(R.id.tv_remind));
        ticketCodeText = ((TextView) findViewById(R.id.tv_order_code));
        orderLayout = ((LinearLayout) findViewById(R.id.li_oder));
        codeImage = ((ImageView) findViewById(R.id.iv_code));
        serialImage = ((ImageView) findViewById(R.id.iv_yiweima_code));
        ticketLayout = ((LinearLayout) findViewById(R.id.li_qupiaoma));
        addressText = ((TextView) findViewById(R.id.tv_address));
        timeText = ((TextView) findViewById(R.id.tv_time));
        orderTimeText = ((TextView) findViewById(R.id.tv_order_time));
        mobileText = ((TextView) findViewById(R.id.tv_mobile));
        shopListView = ((ListView) findViewById(R.id.lv_shop_list));
        messageText = ((TextView) findViewById(R.id.tv_return_ticket));
        totalPriceLabel = ((TextView) findViewById(R.id.tv_all_price_left));
        totalPriceText = ((TextView) findViewById(R.id.tv_all_price_value));
        arrowImage = ((ImageView) findViewById(R.id.tv_jiantou));
        scrollView = ((ScrollView) findViewById(R.id.sc));
        refreshButton = ((TextView) findViewById(R.id.tv_refresh));
        cancelButton = ((TextView) findViewById(R.id.tv_cancel));
        oldAddressText = ((TextView) findViewById(R.id.tv_address_old));
        payingLayout = ((RelativeLayout) findViewById(R.id.re_paying));
        couponLayout = ((RelativeLayout) findViewById(R.id.rl_coupon));
        couponValueText = ((TextView) findViewById(R.id.tv_coupon_value));
        advanceTakeLayout = ((RelativeLayout) findViewById(R.id.rl_tiqian_qucan));
        codeLayout = ((LinearLayout) findViewById(R.id.ll_code));
        addressLayout = ((LinearLayout) findViewById(R.id.ll_address));
        expandImage = ((ImageView) findViewById(R.id.iv_zhankai));
        saveButton = ((TextView) findViewById(R.id.tv_save));
        advanceTakeText = ((TextView) findViewById(R.id.tv_tiqian_qucan));
        advanceTakeValueText = ((TextView) findViewById(R.id.tv_tiqian_qucan_value));

        // These six registrations are the cases handled in onClick; any other view id falls to its
        // default branch.
        refreshButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        serialImage.setOnClickListener(this);
        codeImage.setOnClickListener(this);
        advanceTakeLayout.setOnClickListener(this);
    }

    @Override
    protected void onPostInit() {
        // Buttons take the primary theme colors, and the other views take colors by palette index
        // from ColorHelper.
        ColorHelper.applyPrimaryText(saveButton);
        ColorHelper.applyPrimaryText(refreshButton);
        ColorHelper.applyPrimaryBackgroundText(cancelButton);
        ColorHelper.setTextColorByIndex(remindText2, 11);
        ColorHelper.setTextColorByIndex(couponValueText, 11);

        ColorHelper.setBackgroundColorValue(remindLayout, ColorHelper.getColor(22));
        ColorHelper.setTextColorByIndex(addressText, 17);
        ColorHelper.setTextColorByIndex(timeText, 17);
        ColorHelper.setTextColorByIndex(orderTimeText, 14);
        ColorHelper.setTextColorByIndex(mobileText, 14);
        ColorHelper.setTextColorByIndex(orderNumText, 14);
        ColorHelper.setTextColorByIndex(oldAddressText, 14);
        ColorHelper.setTextColorByIndex(statusText, 14);
    }

    @Override
    protected void initData() {
        // FLAG can be null here when the extra is absent, and onBackPressed later calls equals on
        // it.
        order = ((Order) getIntent().getSerializableExtra("ORDER"));
        flag = getIntent().getStringExtra("FLAG");
        // The waiting indicator stays up until the callback calls dismissLoading for the
        // order-result reply.
        showDefaultWaiting();
        requestOrder(1);
    }

    /**
     * Sends the order number, the fixed kind "ticket" and the order's type. The reply arrives in
     * requestCallback under the order-result URI.
     */
    private void requestOrder(int type) {
        String order_type = order.order_type;
        ApiClient.getOrderResult(order.order_num, "ticket", order_type, requestCallback);
    }

    /**
     * Tells the two requests apart by the request URI. A reply for any other URI falls through
     * both branches and is ignored.
     */
    private HttpClient.HttpCallback requestCallback = new HttpClient.HttpCallback() {
        @Override
        public void onResponse(String uri, HttpResponse response) {
            // Order-result reply. On success the JSON is parsed and both dates are overwritten in
            // place with formatted strings, so later code reads them only in display form.
            if (uri.equals("http://api.cinema-app.example/order/get-my-order-result")) {
                dismissLoading();
                if (response.isSuccess()) {
                    try {
                        Logger.e("mOrderResult", response.data + "");
                        hideErrorPage(null);
                        orderResult = JsonUtils.fromJson(response.data, ShopOrderResult.class);
                        orderResult.delivery_time = CommonUtil.formatDateChinese(orderResult.delivery_time);
                        orderResult.create_time = CommonUtil.formatDateWithSeconds(orderResult.create_time);
                        showOrderDetails();
                    } catch (Exception e) {
                        dismissLoading();
                        e.printStackTrace();
                    }
                } else {
                    // Code 205 opens the logout dialog; any other failure shows the server's
                    // message, and shows nothing when that message is empty.
                    if (response.code == 205) {
                        showLogoutDialog(false, 15);
                    } else {
                        if (response != null) {
                            // 错误提示
                            if (!TextUtils.isEmpty(response.message)) {
                                showAlert(response.message);
                            }
                        }
                    }
                }
                return;
            } else if (uri.equals("http://api.cinema-app.example/order/refund")) {
                dismissLoading();
                if (response.isSuccess()) {
                    Logger.e("mOrderResult", " " + response.data);
                    // dismissLoading ran just above, so this reload runs without a waiting
                    // indicator unless one is shown elsewhere.
                    requestOrder(1);
                } else {
                    if (response.code == 205) {
                        showLogoutDialog(false, 15);
                    } else {
                        if (response != null) {
                            // 错误提示
                            if (!TextUtils.isEmpty(response.message)) {
                                showAlert(response.message);
                            }
                        }
                    }
                }
                return;
            }

        }
    };

    @Override
    protected void initListener() {
        // The toolbar back arrow calls onBackPressed, so both back paths share the FLAG check.
        navBar.setHomeAsUp(this);
        navBar.setTitle("订单详情");
        navBar.setHomeBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // With FLAG "2", the home page is opened at index 2 before this screen closes; with any
        // other value the screen just finishes.
        if (flag.equals("2")) {
            ActivityNavigator.openHomePageAtIndex(this, 2);
        }
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_refresh:
                // A manual refresh shows the waiting indicator again before repeating the order
                // request.
                showDefaultWaiting();
                requestOrder(1);
                break;
            // The confirmation uses the server's refund dialog_message when refund settings have
            // loaded, and otherwise a default question asking whether to return the goods. The
            // positive callback sends orderResult.order_num, so it needs a loaded result.
            case R.id.tv_cancel:
                if (order != null) {
                    String message = "您是否退货";
                    if (orderResult != null && orderResult.refund_settings != null) {
                        message = orderResult.refund_settings.dialog_message;
                    }
                    DialogFactory.showConfirmDialog(ShopOrderDetailsActivity.this, 0,
                            getString(R.string.warm_tip), message, 0, new DialogFactory.ConfirmCallback() {
                                @Override
                                public void onPositive(int type) {
                                    showDefaultWaiting();
                                    ApiClient.refundOrder(orderResult.order_num, requestCallback);
                                }

                                @Override
                                public void onNegative(int type) {

                                }

                                @Override
                                public void onNeutral(int type) {

                                }
                            });
                }
                break;
            case R.id.tv_save:
                // Renders the scroll view's content to an image named after the app. An empty
                // returned path means nothing was saved, so no toast or scan follows.
                String fname = UiUtils.saveScrollViewImage(scrollView, getResources().getString(R.string.app_name));
                Logger.e(className, " fname = " + fname);
                if (!fname.equals("")) {
                    ToastUtils.showToast(ShopOrderDetailsActivity.this.getString(R.string.save_image_succeed));
                    // The media-scanner broadcast makes the saved file visible to gallery apps.
                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    Uri uri = Uri.fromFile(new File(fname));
                    intent.setData(uri);
                    ShopOrderDetailsActivity.this.sendBroadcast(intent);
                }
                break;
            // The QR image opens the large-code screen with mode "2" and the barcode image opens
            // it with mode "1". Both pass the same codeValue.
            case R.id.iv_code:
                //打开大二维码
                ActivityNavigator.openBigCode(this, "2", codeValue);
                break;
            case R.id.iv_yiweima_code:
                ActivityNavigator.openBigCode(this, "1", codeValue);
                break;
            case R.id.rl_tiqian_qucan:
                // Toggles the code section and swaps the arrow icon. The first tap starts from
                // whatever visibility the layout file gives codeLayout.
                if (codeLayout.getVisibility() == View.VISIBLE) {
                    codeLayout.setVisibility(View.GONE);
                    expandImage.setImageResource(R.drawable.daohang_icon_shouqi);
                } else {
                    codeLayout.setVisibility(View.VISIBLE);
                    expandImage.setImageResource(R.drawable.daohang_icon_zhankai);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Builds the whole screen from orderResult in this order: buttons, status, prices, order
     * fields, delivery or pickup block, code text and images, refund and message state, then goods
     * list. Later steps can overwrite earlier ones; the cancel button's visibility and the code
     * text are both set twice.
     */
    public void showOrderDetails() {
        Logger.e(className, " mOrderResult = " + orderResult);
        if (orderResult != null) {
            updateActionButtons();
            showOrderStatus();
            UiUtils.setYuanPriceDefault(totalPriceText, CommonUtil.trimTrailingZeros(orderResult.total_amount));
            // The coupon row hides only for the exact string "0". A value like "0.00", or an empty
            // save_fee, still shows as a "-¥" discount.
            if (CommonUtil.isNotEmpty(orderResult.save_fee) && orderResult.save_fee.equals("0")) {
                couponLayout.setVisibility(View.GONE);
            } else {
                couponValueText.setText("-¥" + CommonUtil.trimTrailingZeros(orderResult.save_fee));
            }
            orderNumText.setText("订单编号 ：" + orderResult.order_num);
            // Placeholder text only; the ticket_code_type block below always replaces it.
            ticketCodeText.setText("取餐码序列号：" + orderResult.ticket_code);
            orderTimeText.setText("下单时间 ：" + orderResult.create_time);
            mobileText.setText("手机号码 ：" + orderResult.mobile);
            // is_delivery "0" means pickup at the front desk. The same label is written to both
            // address views, but only oldAddressText stays visible. The time row and addressLayout
            // show only when a pickup time exists. Any other value shows the delivery location and
            // time instead.
            if (orderResult.is_delivery.equals("0")) {
                addressText.setVisibility(View.GONE);
                oldAddressText.setVisibility(View.VISIBLE);
                UiUtils.setGrayLabelText(addressText, "配送方式 ：前台自取");
                UiUtils.setGrayLabelText(oldAddressText, "配送方式 ：前台自取");
                timeText.setVisibility(View.GONE);
                if (CommonUtil.isNotEmpty(orderResult.delivery_time)) {
                    timeText.setVisibility(View.VISIBLE);
                    timeText.setText("取餐时间 ：" + orderResult.delivery_time);
                    addressLayout.setVisibility(View.VISIBLE);
                } else {
                    addressLayout.setVisibility(View.GONE);
                }
                advanceTakeText.setText("取餐");
                advanceTakeValueText.setText("请凭取餐序列号或二维码至影院前台取餐");
                remindText.setText("请凭取餐序列号或二维码至影院前台取餐");
            } else {
                timeText.setVisibility(View.VISIBLE);
                mobileText.setVisibility(View.VISIBLE);
                oldAddressText.setVisibility(View.GONE);
                addressText.setText("送餐地点 ：" + orderResult.delivery_location);
                timeText.setText("送餐时间 ：" + orderResult.delivery_time);
                advanceTakeText.setText("提前取餐");
                advanceTakeValueText.setText("如需提前取餐，请凭取餐序列号或二维码至影院前台取餐");
                remindText.setText("如需提前取餐，请凭取餐序列号或二维码至影院前台取餐");
            }
            // With a code type, the code is the two serial numbers joined. Type "0" shows them as
            // one serial; any other type shows a pickup code and a verification code. For example,
            // serials "A123" and "45" give codeValue "A12345". With no code type, ticket_code is
            // used.
            if (CommonUtil.isNotEmpty(orderResult.ticket_code_type)) {
                if (orderResult.ticket_code_type.equals("0")) {
                    ticketCodeText.setText("取货码序列号：" + orderResult.serial_number_1 + orderResult.serial_number_2);
                } else {
                    ticketCodeText.setText("取货码：" + orderResult.serial_number_1 + "　　" + "验证码：" + orderResult.serial_number_2);
                }
                codeValue = orderResult.serial_number_1 + orderResult.serial_number_2;
            } else {
                ticketCodeText.setText("取货码序列号：" + orderResult.ticket_code);
                codeValue = orderResult.ticket_code;
            }
            // Must run after codeValue is set above, since the images encode it.
            showCodeImages();
            updateRefundAndMessage();
            // 拼票结果进行展示
            if (orderResult.goods_detail != null && orderResult.goods_detail.size() > 0) {
                int size = orderResult.goods_detail.size();
                HashMap<String, List<OrderGoods>> hashMap = new HashMap<String, List<OrderGoods>>();
                OrderGoods orderSell;
                for (int i = 0; i < size; i++) {
                    orderSell = orderResult.goods_detail.get(i);
                    if (CommonUtil.isNotEmpty(orderSell.code)) {
                        hashMap.put(orderSell.code, new ArrayList<OrderGoods>());
                    }
                }
                // This local count of distinct codes decides the layout; it is unrelated to the
                // FLAG field.
                int flag = hashMap.size();
                if (flag > 0) {
                    // 拼票
                    // 进行list分割
                    for (int i = 0; i < size; i++) {
                        orderSell = orderResult.goods_detail.get(i);
                        if (CommonUtil.isNotEmpty(orderSell.code) && hashMap.containsKey(orderSell.code)) {
                            hashMap.get(orderSell.code).add(orderSell);
                        }
                    }

                    // Groups are joined in HashMap iteration order, not server order, and items
                    // with an empty code are left out. Codes A, B, A and one empty code give two
                    // groups holding three items.
                    List<OrderGoods> shopList = new ArrayList<OrderGoods>();
                    for (String fcode : hashMap.keySet()) {
                        shopList.addAll(hashMap.get(fcode));
                    }
                    // 判断子项个数
                    if (flag == 1) {
                        remindLayout.setVisibility(View.GONE);
                        serialTopLayout.setVisibility(View.GONE);
                    } else {
                        remindLayout.setVisibility(View.VISIBLE);
                        remindText2.setText(orderResult.separate_message);
                        serialTopLayout.setVisibility(View.GONE);
                    }
                    shopListView.setAdapter(new ShopGoodsAdapter(shopList, true));
                } else {
                    // 未拼票
                    remindLayout.setVisibility(View.GONE);
                    findViewById(R.id.v_line).setVisibility(View.GONE);
                    serialTopLayout.setVisibility(View.VISIBLE);
                    serialWhiteText.setVisibility(View.GONE);
                    shopListView.setAdapter(new ShopGoodsAdapter(orderResult.goods_detail, false));
                }
                // Runs after the adapter is set, because the height depends on the list's rows.
                UiUtils.fitListViewHeight(shopListView);
            } else {
                // An empty or missing goods list hides the list view entirely.
                shopListView.setVisibility(View.GONE);
            }
        }
    }


    /**
     * A non-empty codeValue produces a 130×130 dp QR code and a 320×75 dp barcode. If encoding
     * fails, both images and the click hint are hidden but the code text stays. An empty value
     * hides all four views.
     */
    private void showCodeImages() {
        if (CommonUtil.isNotEmpty(codeValue)) {
            codeImage.setVisibility(View.VISIBLE);
            serialImage.setVisibility(View.VISIBLE);
            ticketCodeText.setVisibility(View.VISIBLE);
            try {
                codeBitmap = UiUtils.createQrBitmap(codeValue, UiUtils.dpToPx(this, 130.0), UiUtils.dpToPx(this,
                        130.0));
                codeImage.setImageBitmap(codeBitmap);
                serialBitmap = UiUtils.createBarcodeBitmap(codeValue, UiUtils.dpToPx(this, 320.0),
                        UiUtils.dpToPx(this, 75.0));
                serialImage.setImageBitmap(serialBitmap);
                codeImage.setVisibility(View.VISIBLE);
                serialImage.setVisibility(View.VISIBLE);
            } catch (WriterException e) {
                e.printStackTrace();
                codeImage.setVisibility(View.GONE);
                serialImage.setVisibility(View.GONE);
                clickText.setVisibility(View.GONE);
            }

        } else {
            codeImage.setVisibility(View.GONE);
            serialImage.setVisibility(View.GONE);
            clickText.setVisibility(View.GONE);
            ticketCodeText.setVisibility(View.GONE);
        }

    }

    /**
     * Both bitmaps are regenerated and replaced on every showCodeImages call.
     */
    Bitmap serialBitmap, codeBitmap;

    private void showOrderStatus() {
        if (orderResult != null) {

            // The status line uses the server's text description, not the numeric code.
            String orderStatus = "订单状态 ：" + orderResult.delivery_status_desc;
            statusText.setText(orderStatus);
            String status = orderResult.delivery_status_code;
            if (CommonUtil.isNotEmpty(status)) {
                if (status.equals("1")) {
                } else if (status.equals("2")) {
                } else if (status.equals("3")) {
                } else if (status.equals("4")) {
                } else if (status.equals("5")) {
                } else if (status.equals("6")) {
                }
            }
        }
    }

    /**
     * Sets the bottom buttons from the numeric order status. Codes 3 and 8 show only refresh.
     * Codes 1, 2, 4, 7 and 9 show save and hide refresh, and code 7 also dispatches
     * "REFUNDSUCCESS". Any other code leaves the buttons as they were. The cancel button is
     * decided again by updateRefundAndMessage, which runs later in showOrderDetails and sets it in
     * every case.
     */
    private void updateActionButtons() {
        // 底部按钮
        if (orderResult != null) {
            // Copies the status string into the Order taken from the intent, so that object
            // reflects the latest fetch.
            order.order_status = orderResult.order_status;
            int orderStatus = NumberUtil.toInt(orderResult.order_status);
            if (orderStatus == 3) {
                saveButton.setVisibility(View.GONE);
                cancelButton.setVisibility(View.GONE);
                refreshButton.setVisibility(View.VISIBLE);
            } else if (orderStatus == 1) {
                dismissLoading();
                saveButton.setVisibility(View.VISIBLE);
                refreshButton.setVisibility(View.GONE);
            } else if (orderStatus == 2 || orderStatus == 4) {
                dismissLoading();
                saveButton.setVisibility(View.VISIBLE);
                refreshButton.setVisibility(View.GONE);
                cancelButton.setVisibility(View.GONE);
            } else if (orderStatus == 7) {
                dismissLoading();
                saveButton.setVisibility(View.VISIBLE);
                refreshButton.setVisibility(View.GONE);
                dispatchAction("REFUNDSUCCESS", 0, null);
            } else if (orderStatus == 9) {
                dismissLoading();
                saveButton.setVisibility(View.VISIBLE);
                refreshButton.setVisibility(View.GONE);
                cancelButton.setVisibility(View.GONE);
            } else if (orderStatus == 8) {
                saveButton.setVisibility(View.GONE);
                cancelButton.setVisibility(View.GONE);
                refreshButton.setVisibility(View.VISIBLE);
            }
        }

    }

    private void updateRefundAndMessage() {
        // 错误信息
        if (CommonUtil.isNotEmpty(orderResult.message)) {
            messageText.setVisibility(View.VISIBLE);
            messageText.setText(orderResult.message);
        } else {
            messageText.setVisibility(View.GONE);
        }

        // Cancel is visible only when refund settings exist, refund is "1" and order_can_refund is
        // "1"; every other combination hides it.
        if (orderResult.refund_settings != null && CommonUtil.isNotEmpty(orderResult.refund_settings.refund)
                && orderResult.refund_settings.refund.equals
                ("1")) {
            // refund 是否允许退款
            if (orderResult.refund_settings.order_can_refund.equals("1")) {
                cancelButton.setVisibility(View.VISIBLE);
            } else {
                cancelButton.setVisibility(View.GONE);
            }
        } else {
            cancelButton.setVisibility(View.GONE);
        }
    }
}
