/*
 * Shows the outcome of a paid ticket order: it reads an Order and a FLAG string from the launching
 * Intent, requests the order's result from the server and renders the movie, seats, ticket codes,
 * QR code and barcode, goods, prices and status-dependent buttons. Data flows from pollOrder
 * through orderCallback into orderResult, then showOrderResult, then updateStatusView, then
 * updateRefundView. A short chain of messages on refreshHandler re-requests the result while the
 * status is "3" or "8", with pollType and resultState shared between the handler and the
 * callbacks. Refund, refresh, dialing, the price breakdown dialog and screenshot saving all read
 * the latest orderResult and do nothing before the first successful response.
 */
package com.jalladex.custom.ui.activity.order;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.ApiClient;
import net.HttpClient.HttpCallback;
import net.HttpResponse;

import app.adapter.MaipinAdapter;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.jalladex.custom.R;
import com.jalladex.custom.application.AppContext;
import com.jalladex.custom.color.ColorHelper;
import com.jalladex.custom.entity.ChangeBean;
import com.jalladex.custom.entity.OrderDetailItem;
import com.jalladex.custom.entity.maipinInfo;
import com.jalladex.custom.net.entity.Order;
import com.jalladex.custom.net.entity.OrderResult;
import com.jalladex.custom.net.entity.OrderSeats;
import com.jalladex.custom.ui.BaseActivity;
import com.jalladex.custom.ui.DialogFactory;
import com.jalladex.custom.ui.widget.OrderDetailsDialog;
import com.jalladex.custom.ui.widget.ShareDialog;

import app.util.ActivityNavigator;
import app.util.CommonUtil;
import app.util.ImageLoaderUtil;
import util.JsonUtils;
import app.util.ToastUtils;
import app.util.UiUtils;

import base.Logger;
import base.NumberUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrderPaySuccessActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Poster image, loaded from order.movie_img_url in showOrderResult.
     */
    private ImageView movieBgView;

    /**
     * Gets a different drawable for each handled order status in updateStatusView.
     */
    private ImageView statusImage;

    /**
     * Tapping it opens the price breakdown dialog once orderResult exists.
     */
    private RelativeLayout bottomLayout;

    private TextView movieNameText;
    private TextView formatText;
    private TextView cinemaNameText;
    private TextView startTimeText;
    private TextView hallNameText;
    private TextView seatText;
    private TextView phoneText;
    private TextView contactText;
    private TextView payingGoText;
    /**
     * Shows the 2D code built by createQrCode from orderResult.qrcode.
     */
    private ImageView qrCodeImage;

    /**
     * Shows the 1D barcode built from the same qrcode string as qrCodeImage.
     */
    private ImageView secondQrCodeImage;
    private TextView orderNumText;
    private TextView ticketCodeText;
    /**
     * Second ticket-code line, used only when ticket_code_type is not "0".
     */
    private TextView ticketCodeText2;
    private LinearLayout orderLayout;

    private TextView goodsNameText;
    private TextView goodsNumText;

    private LinearLayout priceDetailLayout;
    private TextView priceDetailText;
    private TextView orderGoodsText;
    private TextView totalPriceText;
    private LinearLayout goodsLayout;
    private TextView feeText;

    private TextView goodsTipText;
    private ImageView goodsBgImage;
    /**
     * Public and set to null in onDestroy; setListViewHeight resizes it to fit every row.
     */
    public ListView goodsListView;
    /**
     * Created on the first response that has goods and kept for the rest of the activity's life.
     */
    private MaipinAdapter goodsAdapter;
    /**
     * Refresh button; visible only while the status is "3" or "8", and it also shows the countdown
     * text from handler message 1.
     */
    private TextView refreshText;
    private RelativeLayout payingLayout;
    /**
     * Refund button; visible only when updateRefundView finds refund allowed for this order.
     */
    private TextView cancelPayingText;
    /**
     * Shows orderResult.message, and its text is passed to the price dialog while visible.
     */
    private TextView returnTicketText;
    private FrameLayout frameLayout;

    /**
     * Order passed in the Intent under "ORDER"; gives the order number and type for every request
     * and receives the share data.
     */
    private Order order;
    /**
     * Latest parsed server response, replaced on each successful poll.
     */
    private OrderResult orderResult;

    /**
     * FLAG extra: "0" shows the paying layout, "1" and "2" enable sharing, and "2" also appends
     * the language and returns to the main screen on back.
     */
    String flag;
    /**
     * Barcode bitmap from the last render, kept in a field.
     */
    Bitmap qrBitmap;

    /**
     * Every goods row of the latest response; cleared and refilled on each render.
     */
    private List<maipinInfo> goodsList = new ArrayList<>();

    private boolean isCountingDown = false;
    private boolean firstLoad = true;

    /**
     * 1 after a response parsed and rendered, 0 before any response or when rendering threw, -1
     * after a failed request.
     */
    private int resultState;
    /**
     * Which request is in flight: 1 to 3 for the timed polling chain, 4 for the refresh button, -1
     * before the first request.
     */
    private int pollType = -1;
    private final static int REQUEST_CODE = 100;

    /**
     * Time of the last poll step; message 1 measures its countdown against it.
     */
    private long lastTickTime;

    @SuppressLint("HandlerLeak")
    public Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case 1: {
                    // countdown on the refresh button
                    long remain = lastTickTime - System.currentTimeMillis();
                    if (remain <= 999L) {
                        refreshText.setText(getString(R.string.common_order_refresh));
                        ColorHelper.applyPrimaryText(refreshText);
                        isCountingDown = false;
                        break;
                    }
                    refreshText.setText(getString(R.string.common_order_refresh) + "(" + remain / 1000L + ")");
                    refreshText.setTextColor(ColorHelper.getColor(14));
                    break;
                }
                case 3: {
                    // poll the order status again while ticketing or refunding is in progress
                    long now = System.currentTimeMillis();
                    Logger.debug(className, pollType + " value " + (now - lastTickTime));
                    lastTickTime = now;
                    String status = "";
                    // The status from the previous response decides whether polling goes on; with
                    // no response yet it stays empty and the chain continues.
                    if (orderResult != null && CommonUtil.isNotEmpty(orderResult.order_status)) {
                        status = orderResult.order_status;
                    }
                    if (pollType == 1) {
                        // Stops early once a response has rendered and its status is neither "3"
                        // nor "8", closing the loading dialog that updateStatusView keeps open for
                        // those statuses.
                        if (resultState == 1 && !status.equals("3") && !status.equals("8")) {
                            dismissLoading();
                            return;
                        }
                        refreshHandler.sendEmptyMessageDelayed(3, 3000L);
                        pollOrder(2);
                        break;
                    }
                    // If pollType is 3 or 4 when the message arrives, for example after a tap on
                    // refresh, neither branch runs and the chain ends.
                    if (pollType == 2) {
                        if (resultState == 1 && !status.equals("3") && !status.equals("8")) {
                            dismissLoading();
                            return;
                        }
                        pollOrder(3);
                    }
                    break;
                }
                case 1000:
                    // Must be zeroed first because setListViewHeight adds onto this field instead
                    // of starting over.
                    accumulatedHeight = 0;
                    setListViewHeight(goodsListView);
                    break;
                default:
                    break;
            }
            // The early returns above skip this call; the breaks reach it.
            super.handleMessage(message);
        }
    };

    /**
     * Shared by every status request, the polling chain, the refresh button and onErrorMessage;
     * pollType tells it which one it is answering.
     */
    private HttpCallback orderCallback = new HttpCallback() {
        @Override
        public void onResponse(String url, HttpResponse response) {
            if (response.isSuccess()) {
                try {
                    // Clears an error page left by an earlier failed request before rendering.
                    hideErrorPage(null);

                    orderResult = JsonUtils.fromJson(response.body, OrderResult.class);
                    //--判断是否要分享
                    if (AppContext.getInstance().isShareEnabled) {
                        if (orderResult != null && orderResult.share != null) {
                            // The share button needs both the app-level switch and a share block
                            // in this response; copying it into order lets the ShareDialog built
                            // from order include it.
                            navBar.showShareButton();

                            order.share = orderResult.share;
                        } else {
                            navBar.hideShareButton();
                        }
                    } else {
                        navBar.hideShareButton();
                    }

                    // Set before rendering, so a render that throws is then overwritten with 0 in
                    // the catch.
                    resultState = 1;
                    Logger.debug("mOrderResult", response.body + "");
                    showOrderResult();


                } catch (Exception e) {
                    // A render failure (a missing field, or a WriterException from the QR code)
                    // lands here; it closes the loading dialog and hides the refund controls.
                    dismissLoading();
                    e.printStackTrace();
                    resultState = 0;
                    returnTicketText.setVisibility(View.GONE);
                    cancelPayingText.setVisibility(View.GONE);
                }
            } else {
                dismissLoading();
                returnTicketText.setVisibility(View.GONE);
                cancelPayingText.setVisibility(View.GONE);
                resultState = -1;

                // Shows the error page and, for response code 205 with a session, the login
                // dialog.
                onRequestError(response);
            }

        }
    };


    @Override
    protected int getLayoutId() {
        return R.layout.activity_order_pay_success;
    }

    @Override
    protected void initView() {
        // Looks up every view used later; the click listener goes on the refund, bottom,
        // paying-go, refresh and contact views.
        returnTicketText = (TextView) findViewById(R.id.tv_return_ticket);
        contactText = (TextView) findViewById(R.id.order_pay_success_contact);
        payingGoText = (TextView) findViewById(R.id.order_paying_go);
        refreshText = (TextView) findViewById(R.id.order_pay_success_refresh);

        movieBgView = (ImageView) findViewById(R.id.moviebg);
        statusImage = (ImageView) findViewById(R.id.orderzhuangtai);
        bottomLayout = (RelativeLayout) findViewById(R.id.orderbottom);

        movieNameText = (TextView) findViewById(R.id.movie_name);
        formatText = (TextView) findViewById(R.id.format);
        cinemaNameText = (TextView) findViewById(R.id.cinema_name);
        startTimeText = (TextView) findViewById(R.id.starttime);
        hallNameText = (TextView) findViewById(R.id.hall_name);
        seatText = (TextView) findViewById(R.id.mseat);
        phoneText = (TextView) findViewById(R.id.myphnum);
        qrCodeImage = (ImageView) findViewById(R.id.mqrcode);
        secondQrCodeImage = (ImageView) findViewById(R.id.iv_yiweima_code);
        orderLayout = (LinearLayout) findViewById(R.id.li_oder);

        orderNumText = (TextView) findViewById(R.id.ordernum);
        ticketCodeText = (TextView) findViewById(R.id.qpcode);

        ticketCodeText2 = (TextView) findViewById(R.id.qpcode2);
        goodsNameText = (TextView) findViewById(R.id.maipinname);
        goodsNumText = (TextView) findViewById(R.id.goodsnum);
        priceDetailLayout = (LinearLayout) findViewById(R.id.pricedetaili);
        priceDetailText = (TextView) findViewById(R.id.pricedetailtx);
        orderGoodsText = (TextView) findViewById(R.id.ordermaipintx);
        totalPriceText = (TextView) findViewById(R.id.order_zongjia);
        feeText = (TextView) findViewById(R.id.order_fee);
        goodsLayout = (LinearLayout) findViewById(R.id.mymaipinli);
        goodsTipText = (TextView) findViewById(R.id.maipintishitx);

        goodsBgImage = (ImageView) findViewById(R.id.image_bg1);

        goodsListView = (ListView) findViewById(R.id.mymaipinls);

        payingLayout = (RelativeLayout) findViewById(R.id.re_paying);
        cancelPayingText = (TextView) findViewById(R.id.order_paying_cancel);

        cancelPayingText.setOnClickListener(this);

        bottomLayout.setOnClickListener(this);
        payingGoText.setOnClickListener(this);
        refreshText.setOnClickListener(this);
        contactText.setOnClickListener(this);
    }

    @Override
    protected void onPostInit() {

        // Colors come from ColorHelper's theme table by index.
        contactText.setTextColor(ColorHelper.getColor(14));

        ColorHelper.setTextColorByIndex(ticketCodeText, 11);
        ColorHelper.setTextColorByIndex(ticketCodeText2, 11);

        ColorHelper.applyPrimaryText(payingGoText);
        ColorHelper.applyPrimaryText(refreshText);

        ColorHelper.applyPrimaryBackgroundText(cancelPayingText);
    }

    @Override
    protected void initData() {
        // Clears a flag on the shared AppContext when this screen opens.
        AppContext.getInstance().isInitialized = false;

        order = (Order) getIntent().getSerializableExtra("ORDER");
        Logger.debug(className, " mOrder = " + order);

        flag = getIntent().getStringExtra("FLAG");
        // "0" is the only value that shows the paying layout and hides the paying-go and refresh
        // buttons from the start.
        if (flag.equals("0")) {

            payingLayout.setVisibility(View.VISIBLE);
            payingGoText.setVisibility(View.GONE);
            refreshText.setVisibility(View.GONE);
        } else if (flag.equals("1") || flag.equals("2")) {
            navBar.setShareListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new ShareDialog(OrderPaySuccessActivity.this, 6, order).show();
                }
            });
        }
        // Placeholder contact text; showOrderResult replaces it with orderResult.tel.
        contactText.setText(getString(R.string.cinema_contact) + AppContext.getInstance().cache.getServicePhone());

        // Starts the polling chain: a waiting dialog, the first request with type 1, then message
        // 3 after 2 s.
        lastTickTime = System.currentTimeMillis();
        showDefaultWaiting();
        pollType = 1;
        pollOrder(1);
        refreshHandler.sendEmptyMessageDelayed(3, 2000);
    }

    /**
     * True only after a refund requested from this screen succeeded; gates the refund events sent
     * on status "7" and on back.
     */
    private boolean refunded = false;

    private HttpCallback refundCallback = new HttpCallback() {
        @Override
        public void onResponse(String url, HttpResponse response) {
            Logger.debug(className, " result " + response);
            // Only responses for the refund endpoint are handled; any other URL is ignored.
            if (url.equals("http://api.cinema-app.example/ticket/refund")) {
                if (response.isSuccess()) {

                    // After a successful refund the polling chain restarts from type 1 so the
                    // screen follows the refund status; the waiting dialog opened in onPositive
                    // stays until a poll closes it.
                    refunded = true;
                    pollType = 1;
                    pollOrder(pollType);
                    refreshHandler.sendEmptyMessageDelayed(3, 2000);
                } else {
                    // On failure the server message is shown and nothing else changes.
                    dismissLoading();
                    ToastUtils.showToast(response.message);
                }
            }
        }
    };

    /**
     * Fills every view from order and orderResult, then hands over to updateStatusView. Any
     * missing field it dereferences throws, and orderCallback catches that.
     */
    private void showOrderResult() throws Exception {
        // Format prefers order.media over movie_format, and language prefers order.language over
        // movie_language; both default to empty.
        String media = "", language = "";
        if (order.media != null) {
            media = order.media;
        } else if (order.movie_format != null) {
            media = order.movie_format;
        }

        if (order.language != null) {
            language = order.language;
        } else if (order.movie_language != null) {
            language = order.movie_language;
        }

        ImageLoaderUtil.displayImage(movieBgView, order.movie_img_url, ImageLoaderUtil.posterOptions);
        // Seats arrive comma-separated; each gets a trailing space and a line break follows the
        // fourth, so "A1,A2,A3,A4,A5" becomes "A1 A2 A3 A4 \nA5 ".
        String[] seats = orderResult.seat_info.split(",");

        Logger.debug(className, " seat_info = " + orderResult.seat_info);
        String seatString = "";
        for (int i = 0; i < seats.length; i++) {
            seatString += seats[i] + " ";
            if (i == 3) {
                seatString += "\n";
            }
        }

        movieNameText.setText(orderResult.movie_name);

        // Only FLAG "2" adds the language after the format.
        if (flag.equals("2")) {
            formatText.setText(media + " " + language);
        } else {
            formatText.setText(media);
        }

        cinemaNameText.setText(orderResult.cinema_name);
        startTimeText.setText(CommonUtil.formatDateWithSeconds(orderResult.start_date + " " + orderResult.start_time));
        hallNameText.setText(orderResult.hall_name);
        seatText.setText(seatString);

        orderNumText.setText(orderResult.order_num + "");

        phoneText.setText("取票手机号：" + orderResult.mobile);

        totalPriceText.setText(CommonUtil.createSizedText("" + NumberUtil.formatAmount(orderResult.total_price), 0, 1));

        feeText.setText(NumberUtil.formatAmount(orderResult.total_fee) + "");


        // Ticket codes show only when show_serial_number is "1" and both serial numbers are
        // non-empty.
        if (NumberUtil.hasValue(orderResult.show_serial_number)
                && orderResult.show_serial_number.equals("1")) {

            if (null == orderResult.serial_number_1 || null == orderResult.serial_number_2
                    || orderResult.serial_number_1.length() == 0 || orderResult.serial_number_2.length() == 0) {
                ticketCodeText.setVisibility(View.GONE);
                qrCodeImage.setVisibility(View.GONE);
                secondQrCodeImage.setVisibility(View.GONE);
            } else {
                ticketCodeText.setVisibility(View.VISIBLE);
                qrCodeImage.setVisibility(View.VISIBLE);
                secondQrCodeImage.setVisibility(View.VISIBLE);
                // Type "0" joins both serial numbers on one line; any other type puts each number
                // on its own line with its own label.
                if (orderResult.ticket_code_type.equals("0")) {
                    ticketCodeText.setText(getString(R.string.order_detail_ticket_number) + orderResult.serial_number_1 + orderResult.serial_number_2);
                } else {
                    ticketCodeText2.setVisibility(View.VISIBLE);
                    ticketCodeText.setText(getString(R.string.order_detail_ticket_number) + orderResult.serial_number_1);
                    ticketCodeText2.setText(getString(R.string.order_detail_ticket_number2) + orderResult.serial_number_2);
                }
                if (NumberUtil.hasValue(orderResult.qrcode)) {
                    // The same qrcode string is drawn twice: as a QR code and as a 320 x 75 dp
                    // barcode.
                    qrCodeImage.setImageBitmap(createQrCode(orderResult.qrcode));
                    qrBitmap = UiUtils.createBarcodeBitmap(orderResult.qrcode, UiUtils.dpToPx(this, 320.0), UiUtils.dpToPx(this, 75.0));
                    secondQrCodeImage.setImageBitmap(qrBitmap);
                }
            }

        } else {
            ticketCodeText.setVisibility(View.GONE);
            ticketCodeText2.setVisibility(View.GONE);
            qrCodeImage.setVisibility(View.GONE);
            secondQrCodeImage.setVisibility(View.GONE);
        }

        // A goods count of "0" hides the goods list, its background and the price split; anything
        // else fills them.
        if (orderResult.total_goods_num.equals("0")) {
            goodsLayout.setVisibility(View.GONE);
            goodsBgImage.setVisibility(View.GONE);
            priceDetailLayout.setVisibility(View.GONE);
        } else {

            goodsTipText.setVisibility(View.VISIBLE);
            goodsTipText.setText(getString(R.string.maipin_tishi_msg) + orderResult.cinema_goods_name);
            goodsNameText.setText(orderResult.cinema_goods_name);

            goodsNumText.setText("(" + orderResult.total_goods_num + "");

            priceDetailText.setText(NumberUtil.formatAmount(orderResult.ticket_amount) + "");

            orderGoodsText.setText(NumberUtil.formatAmount(orderResult.goods_amount) + "");

            // The list is refilled from the new response on every render.
            goodsList.clear();
            goodsList.addAll(orderResult.goods_data);

            List<maipinInfo> mmgoodsList = new ArrayList<maipinInfo>();
            // With more than one item the adapter gets a new list holding only the first item plus
            // the full list. With one or none it gets goodsList itself, so the clear and addAll
            // above change its data directly.
            if (goodsList.size() > 1) {
                mmgoodsList.add(goodsList.get(0));
            } else {
                mmgoodsList = goodsList;
            }
            // The adapter and the list height are set only once; later renders keep the first
            // adapter.
            if (goodsAdapter == null) {
                goodsAdapter = new MaipinAdapter(this, mmgoodsList,
                        goodsList, refreshHandler);
                goodsListView.setAdapter(goodsAdapter);

                setListViewHeight(goodsListView);
            }
        }
        // Replaces the placeholder contact text set in initData with the cinema phone string.
        contactText.setText(orderResult.tel + "");
        updateStatusView();
    }

    @Override
    protected void initListener() {
        navBar.setHomeAsUp(this);
        navBar.setTitle(R.string.order_pay_success_title);
        // The up arrow goes through onBackPressed so it sends the same events as the back key.
        navBar.setHomeBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }


    @Override
    public void onBackPressed() {
        // Resets the height sum shared with setListViewHeight before leaving.
        accumulatedHeight = 0;
        if (flag.equals("2")) {
            dispatchAction("RETURN_MAIN_ACTIVITY", 0, null);
        } else if (orderResult != null && refunded && (orderResult.order_status.equals("8") || orderResult.order_status.equals("9"))) {
            dispatchAction("REFUNDPROCESSING", 0, null);
        }
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Remeasures the goods list on each resume; when no adapter is set yet, nothing changes.
        try {
            accumulatedHeight = 0;
            setListViewHeight(goodsListView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        goodsListView = null;
        // Drops pending poll and countdown messages so no request or view update runs after the
        // activity is gone.
        refreshHandler.removeCallbacksAndMessages(null);
    }


    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.order_pay_success_save) {
            saveScreenshot();
        } else if (id == R.id.orderbottom) {
            if (orderResult != null) {
                showPriceDetailDialog();
            }

        } else if (id == R.id.order_pay_success_refresh) {
            // Refresh uses pollType 4, so updateStatusView closes the waiting dialog even for
            // statuses "3" and "8".
            showDefaultWaiting();
            pollOrder(4);
        } else if (id == R.id.order_pay_success_contact) {
            if (orderResult != null && CommonUtil.isNotEmpty(orderResult.tel)) {
                callPhone(orderResult.tel);
            }

        } else if (id == R.id.order_paying_go) {
            saveScreenshot();
        } else if (id == R.id.order_paying_cancel) {
            if (orderResult != null) {
                // Asks for confirmation with the server's refund text; only the positive button
                // starts the refund.
                DialogFactory.showConfirmDialog(this, 0, getString(R.string.warm_tip), orderResult.refund_settings.dialog_message, 0, new DialogFactory.ConfirmCallback() {
                    @Override
                    public void onPositive(int requestFlag) {
                        showDefaultWaiting();

                        ApiClient.refundTicket(orderResult.order_num, refundCallback);
                    }

                    @Override
                    public void onNegative(int requestFlag) {

                    }

                    @Override
                    public void onNeutral(int requestFlag) {

                    }
                });
            }
        }

    }

    /**
     * Builds rows for OrderDetailsDialog in this order: seats (type "1"), goods and their
     * additional items (type "2"), coupon ("3"), fee ("4") and service fee ("5").
     */
    private void showPriceDetailDialog() {
        List<OrderDetailItem> orderDetailList = new ArrayList<>();
        List<OrderSeats> orderSeatsList = orderResult.seats;
        for (int i = 0; i < orderSeatsList.size(); i++) {
            OrderDetailItem item = new OrderDetailItem();
            item.name = orderSeatsList.get(i).seat_name;
            item.count = orderSeatsList.get(i).seat_count;
            // A seat row's price includes the area service fee when one is given, so a price of 35
            // with a fee of 2 is shown as their NumberUtil.add sum.
            if (CommonUtil.isNotEmpty(orderSeatsList.get(i).area_total_service_fee)) {
                item.price = "" + NumberUtil.add(orderSeatsList.get(i).seat_price, orderSeatsList.get(i).area_total_service_fee);
            } else {
                item.price = orderSeatsList.get(i).seat_price;
            }
            item.type = "1";
            orderDetailList.add(orderDetailList.size(), item);
        }
        int size = orderResult.goods_data.size();
        Logger.debug(className, "goods_data  size = " + size);
        for (int i = 0; i < size; i++) {
            OrderDetailItem item = new OrderDetailItem();
            maipinInfo goods = orderResult.goods_data.get(i);
            item.name = goods.goods_alias;
            item.count = goods.good_num;
            // A goods row shows the line total, unit price times quantity, with trailing zeros
            // trimmed; promoted goods get promoType "2".
            item.price = CommonUtil.trimTrailingZeros("" + NumberUtil.multiply(goods.price, goods.good_num));
            if (goods.is_promo.equals("1")) {
                item.promoType = "2";
            }
            item.type = "2";

            orderDetailList.add(orderDetailList.size(), item);
            Logger.debug(className, "" + i + "name  = " + item.name);

            if (null != goods.additional_goods && goods.additional_goods.size() > 0) {
                // Each additional item becomes its own row with count 1 and promoType "1", placed
                // right after its parent goods row.
                for (int k = 0; k < goods.additional_goods.size(); k++) {
                    ChangeBean changeBean = goods.additional_goods.get(k);
                    OrderDetailItem cItem = new OrderDetailItem();

                    cItem.name = changeBean.goods_alias;
                    cItem.count = "1";
                    cItem.price = CommonUtil.trimTrailingZeros("" + NumberUtil.multiply(changeBean.price, "1"));
                    cItem.type = "2";
                    cItem.promoType = "1";

                    Logger.debug(className, "" + k + " chang name  = " + cItem.name);
                    orderDetailList.add(orderDetailList.size(), cItem);
                }
            }

        }
        // The coupon row is added only when the subsidy is present and not zero after trimming
        // trailing zeros.
        if (CommonUtil.isNotEmpty(orderResult.coupon_total_subsidy) && !CommonUtil.trimTrailingZeros(orderResult.coupon_total_subsidy).equals("0")) {
            OrderDetailItem cuponItem = new OrderDetailItem();
            cuponItem.type = "3";
            cuponItem.price = orderResult.coupon_total_subsidy;
            orderDetailList.add(orderDetailList.size(), cuponItem);
        }

        String feeFormat = NumberUtil.formatAmount(orderResult.total_fee);
        if (CommonUtil.isNotEmpty(feeFormat) && !feeFormat.equals("0")) {
            OrderDetailItem feeItem = new OrderDetailItem();
            feeItem.type = "4";
            feeItem.price = feeFormat;
            orderDetailList.add(orderDetailList.size(), feeItem);
        }


        String serviceFeeFormat = NumberUtil.formatAmount(orderResult.total_service_fee);
        if (CommonUtil.isNotEmpty(serviceFeeFormat) && !serviceFeeFormat.equals("0")) {

            OrderDetailItem serviceFeeItem = new OrderDetailItem();
            serviceFeeItem.type = "5";
            serviceFeeItem.price = serviceFeeFormat;
            orderDetailList.add(orderDetailList.size(), serviceFeeItem);
        }

        Logger.debug(className, " size = " + orderDetailList.size());

        // The dialog repeats the status message only while returnTicketText is showing.
        if (returnTicketText.getVisibility() == View.VISIBLE) {
            new OrderDetailsDialog(this, 1, orderDetailList, orderResult.total_price, returnTicketText.getText().toString()).show();

        } else {
            new OrderDetailsDialog(this, 1, orderDetailList, orderResult.total_price, "").show();

        }

    }

    /**
     * The phone field may hold several comma-separated numbers; more than one opens a chooser, and
     * one dials directly.
     */
    private void callPhone(final String phoneStr) {
        String[] items = phoneStr.split(",");
        if (items.length > 1) {
            DialogFactory.createItemsDialog(this, false, 0, "", items, 0, new DialogFactory.ListCallback() {
                @Override
                public void onItemClick(int requestFlag, CharSequence[] items, int which) {
                    ActivityNavigator.dialPhone(OrderPaySuccessActivity.this, items[which].toString());
                }

                @Override
                public void onCancel(int requestFlag, CharSequence[] items) {

                }
            });
        } else {
            ActivityNavigator.dialPhone(this, items[0]);
        }
    }

    /**
     * Records the type before the request so that orderCallback, updateStatusView and the handler
     * see which step is answering.
     */
    private void pollOrder(int type) {
        pollType = type;
        ApiClient.getOrderResult(order.order_num, "ticket", order.order_type, orderCallback);
    }

    @Override
    public void onErrorMessage(String errorText) {
        // Retries the same request without changing pollType.
        showDefaultWaiting();
        ApiClient.getOrderResult(order.order_num, "ticket", order.order_type, orderCallback);
    }

    /**
     * Chooses buttons and status image by numeric order status. Statuses "3" and "8" keep the
     * refresh button and skip updateRefundView; any other status goes through it.
     */
    private void updateStatusView() {
        int orderStatus = NumberUtil.parseInt(orderResult.order_status);
        if (orderStatus == 3) {
            // During polling steps 1 and 2 the waiting dialog stays open; only the last timed poll
            // or a manual refresh closes it here.
            if (pollType == 3 || pollType == 4) {
                dismissLoading();
            }
            payingGoText.setVisibility(View.GONE);
            cancelPayingText.setVisibility(View.GONE);
            refreshText.setVisibility(View.VISIBLE);
            statusImage.setBackgroundResource(R.drawable.chupiao_icon_chupiaozhong);
            showMessage();
        } else {
            if (orderStatus == 1) {
                dismissLoading();
                payingGoText.setVisibility(View.VISIBLE);
                refreshText.setVisibility(View.GONE);

                statusImage.setBackgroundResource(R.drawable.chupiao_icon_goupiaochenggong);
            } else if (orderStatus == 2 || orderStatus == 4) {
                dismissLoading();
                payingGoText.setVisibility(View.VISIBLE);
                refreshText.setVisibility(View.GONE);
                cancelPayingText.setVisibility(View.GONE);
                statusImage.setBackgroundResource(R.drawable.chupiao_icon_goupiaoshibai);


                // Only status 2 also shows the buy-failure dialog; status 4 just gets the same
                // buttons and image.
                if (orderStatus == 2) {
                    showBuyFailureWarning();
                }


            } else if (orderStatus == 7) {
                dismissLoading();
                payingGoText.setVisibility(View.VISIBLE);
                refreshText.setVisibility(View.GONE);
                statusImage.setBackgroundResource(R.drawable.chupiao_icon_tuipiaochenggong);

                // The refund-success event goes out only if the refund was started from this
                // screen.
                if (refunded) {
                    dispatchAction("REFUNDSUCCESS", 0, null);
                }
            } else if (orderStatus == 9) {
                dismissLoading();
                payingGoText.setVisibility(View.VISIBLE);
                refreshText.setVisibility(View.GONE);
                cancelPayingText.setVisibility(View.GONE);
                statusImage.setBackgroundResource(R.drawable.chupiao_icon_tuipiaoshibai);


            } else if (orderStatus == 8) {
                if (pollType == 3 || pollType == 4) {
                    dismissLoading();
                }
                payingGoText.setVisibility(View.GONE);
                cancelPayingText.setVisibility(View.GONE);
                refreshText.setVisibility(View.VISIBLE);
                statusImage.setBackgroundResource(R.drawable.chupiao_icon_tuipiaozhong);
                showMessage();
                // Returns so updateRefundView cannot reveal the refund button while status "8" is
                // showing.
                return;
            }

            // Runs after the per-status settings, so it can make the cancel button visible again
            // even for statuses 2, 4 and 9 that hid it. Statuses not listed reach this with no
            // view changes of their own and leave the loading dialog to the polling handler.
            updateRefundView();
        }
    }

    private void showMessage() {
        // Shows the server message only when it is non-empty; otherwise the view keeps its current
        // state.
        if (CommonUtil.isNotEmpty(orderResult.message)) {
            returnTicketText.setVisibility(View.VISIBLE);
            returnTicketText.setText(orderResult.message);
        }
    }

    private void updateRefundView() {
        // Refund "1" shows the message and offers the refund button only when order_can_refund is
        // also "1"; otherwise both are hidden and the message is shown only if non-empty.
        if (CommonUtil.isNotEmpty(orderResult.refund_settings.refund) && orderResult.refund_settings.refund.equals("1")) {
            returnTicketText.setText(orderResult.message);
            returnTicketText.setVisibility(View.VISIBLE);
            if (orderResult.refund_settings.order_can_refund.equals("1")) {
                cancelPayingText.setVisibility(View.VISIBLE);
            } else {
                cancelPayingText.setVisibility(View.GONE);
            }
        } else {
            returnTicketText.setVisibility(View.GONE);
            cancelPayingText.setVisibility(View.GONE);

            showMessage();
        }
    }


    private void showBuyFailureWarning() {

        // The server warning is used when present, otherwise a default string.
        String message = orderResult.warning;
        if (CommonUtil.isEmpty(message)) {
            message = getString(R.string.order_ticket_buy_failure_warning);
        }

        DialogFactory.showConfirmDialog(this, 0, getString(R.string.warm_tip), message, getString(R.string.common_ok), 0, new DialogFactory.ConfirmCallback() {
            @Override
            public void onPositive(int requestFlag) {

            }

            @Override
            public void onNegative(int requestFlag) {

            }

            @Override
            public void onNeutral(int requestFlag) {

            }
        });
    }

    private void saveScreenshot() {
        if (orderResult != null) {
            // Builds the file name from movie, date, time and seats and replaces spaces, colons
            // and commas with underscores: "My Film", "D", "19:30", "A1,A2" gives
            // "My_FilmD_19_30A1_A2.png".
            String name = orderResult.movie_name + orderResult.start_date + "_" + orderResult.start_time + orderResult.seat_info + ".png";
            name = name.replaceAll(" ", "_").replaceAll(":", "_").replaceAll(",", "_");
            saveBitmapToFile(name, captureScreen());
        }

    }

    private Bitmap captureScreen() {
        // Reads the whole window through the decor view's drawing cache; the bitmap belongs to the
        // view and the cache is left enabled.
        View cv = getWindow().getDecorView();
        cv.setDrawingCacheEnabled(true);
        cv.buildDrawingCache();
        Bitmap bmp = cv.getDrawingCache();

        return bmp;
    }

    /**
     * Writes the bitmap as PNG into an app-named folder under getSaveDir, replacing a file of the
     * same name. The quality value 90 is ignored for PNG.
     */
    protected void saveBitmapToFile(String name, Bitmap bitmap) {
        Logger.info("saveBitmap", "");
        if (null != bitmap) {
            String appName = this.getResources().getString(R.string.app_name);
            String savePath = getSaveDir() + appName + "/";
            File file = new File(savePath);

            if (!file.exists()) {
                file.mkdirs();
            }

            File screenFile = new File(savePath, name);
            if (screenFile.exists()) {
                screenFile.delete();
            }

            try {
                FileOutputStream fos = new FileOutputStream(screenFile);
                bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
                fos.flush();
                fos.close();
                Logger.info("saveBitmap", "");
            } catch (FileNotFoundException e) {

                e.printStackTrace();
                return;
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }


            ToastUtils.showToast(getString(R.string.save_image_succeed));

            // Asks the media scanner to index the new file so gallery apps list it.
            Intent media = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri uri = Uri.fromFile(new File(savePath + name));
            media.setData(uri);
            sendBroadcast(media);
        }
    }

    public static boolean isSdCardMounted() {
        String sdStatus = Environment.getExternalStorageState();
        return sdStatus.equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * Returns the external storage root when it is mounted, otherwise the data directory plus
     * "/data/"; both end with a slash so a folder name can be appended.
     */
    public static String getSaveDir() {
        if (isSdCardMounted()) {
            return Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
        } else {
            return Environment.getDataDirectory().getAbsolutePath() + "/data/";
        }
    }


    /**
     * Encodes text as a 100 x 100 QR code with error-correction level L and no quiet zone. Throws
     * WriterException if encoding fails.
     */
    public Bitmap createQrCode(String text) throws WriterException {
        Map<EncodeHintType, Object> hst = new HashMap<EncodeHintType, Object>(1);
        hst.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.L);   // 指定纠错等级
        hst.put(EncodeHintType.MARGIN, 0); // 指定边距
        BitMatrix matrix = new MultiFormatWriter().encode(text, BarcodeFormat.QR_CODE, 100, 100, hst);
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        // Row-major pixels: index y * width + x. Set modules become opaque black and the rest stay
        // 0, which is fully transparent.
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if (matrix.get(x, y)) {
                    pixels[y * width + x] = 0xff000000;
                }
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /**
     * Running height total used by setListViewHeight; callers must reset it to 0 before each call,
     * or the height keeps growing.
     */
    public int accumulatedHeight = 0;

    /**
     * Sizes the list to show every row without scrolling by measuring each row unconstrained.
     * Three rows of 120 px with a 2 px divider give 360 + 2 * 2 = 364 px.
     */
    public void setListViewHeight(ListView listView) {

        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter != null) {
            for (int i = 0, count = listAdapter.getCount(); i < count; ++i) {
                View item = listAdapter.getView(i, null, listView);
                item.measure(0, 0);
                accumulatedHeight += item.getMeasuredHeight();
            }
            ViewGroup.LayoutParams params = listView.getLayoutParams();
            params.height = accumulatedHeight
                    + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
            listView.setLayoutParams(params);
        }
    }


    public void onRequestError(HttpResponse response) {
        // The switch always takes case 2, so every failed request shows the error page, with the
        // server message when one is present.
        switch (2) {
            case 2:
                String msg = null;
                if (null != response && !TextUtils.isEmpty(response.message)) {
                    msg = response.message;
                }
                showErrorPage(msg, getErrorTargetView());
                break;
            default:
                break;
        }

        // For response code 205 with a stored session, a non-cancelable dialog leads to login; OK
        // opens login, sends USER_LOG_OUT, clears user data and closes this screen.
        if (response.code == 205) {
            if (!TextUtils.isEmpty(AppContext.getInstance().appInfo.getSessionId())) {
                DialogFactory.showConfirmDialog(this, 0, getString(R.string.warm_tip), getString(R.string.login_expire_tip),
                        getString(R.string.common_ok), 0, new DialogFactory.ConfirmCallback() {
                            @Override
                            public void onPositive(int requestFlag) {

                                ActivityNavigator.openLoginWithType(OrderPaySuccessActivity.this, false, "");
                                AppContext.getInstance().getEventDispatcher().dispatch("USER_LOG_OUT", 0, null);
                                AppContext.getInstance().clearUserData();
                                finish();
                            }

                            @Override
                            public void onNegative(int requestFlag) {

                            }

                            @Override
                            public void onNeutral(int requestFlag) {

                            }
                        }).setCancelable(false);
            }
        }
    }

}
