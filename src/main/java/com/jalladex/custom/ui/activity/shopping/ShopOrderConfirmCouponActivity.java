/*
 * Lets the user pick coupons for a goods order and shows the price recalculated by the server. The
 * coupon list is the static ShopOrderConfirmActivity.couponList: when it already exists it is
 * reused along with its isSelected flags, otherwise it is created and filled page by page. The
 * adapter reports taps through couponHandler, and onCouponClicked toggles the tapped coupon,
 * keeping coupon types "1" and "2" apart through a confirm dialog. confirmSelection sends the
 * selected ids to the price API, and discountCallback either shows the new ShopCalculate or
 * reverts the tap when the server returns a message. Tapping OK hands "selectedcoupon" and the
 * calculation back to the caller, and every finish plays the theme's close animations.
 */
package com.jalladex.custom.ui.activity.shopping;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.ApiClient;
import net.HttpClient.HttpCallback;
import net.HttpResponse;

import app.adapter.ActivityCouponAdapter;

import com.google.gson.reflect.TypeToken;
import com.jalladex.custom.R;
import com.jalladex.custom.color.ColorHelper;
import com.jalladex.custom.entity.MyActivityCoupon;
import com.jalladex.custom.entity.ShopCalculate;
import com.jalladex.custom.ui.BaseActivity;
import com.jalladex.custom.ui.widget.ConfirmDialog;
import com.jalladex.custom.ui.widget.maipinrefreshlistview.PullToRefreshBase;
import com.jalladex.custom.ui.widget.maipinrefreshlistview.PullToRefreshBase.Mode;
import com.jalladex.custom.ui.widget.maipinrefreshlistview.PullToRefreshBase.OnRefreshListener2;
import com.jalladex.custom.ui.widget.maipinrefreshlistview.PullToRefreshListView;

import app.util.CouponUtils;
import util.JsonUtils;
import util.StringUtils;
import app.util.ToastUtils;

import base.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 商城下单后，使用优惠券
 */

public class ShopOrderConfirmCouponActivity extends BaseActivity implements OnClickListener {
    private LinearLayout titleLayout, llAllPrice, rechargeDialogLayout, okLayout;
    private RelativeLayout couponTypeLayout, dialogPriceLayout, parentLayout;
    private Button backButton, rightButton;
    private ImageView titleRightImage, remindImage;
    private TextView infoText, allPriceText, confirmText;
    private PullToRefreshListView couponListView;

    /**
     * This is the same object as the static ShopOrderConfirmActivity.couponList, so flags set here
     * are still there the next time this screen opens.
     */
    private ArrayList<MyActivityCoupon> coupons;
    /**
     * The coupon from the latest handler message. Toggling, the confirm dialog and the error
     * rollback in discountCallback all act on it.
     */
    private MyActivityCoupon curCoupon;

    private ActivityCouponAdapter couponAdapter;

    /**
     * These four values come from the intent extras and are passed unchanged to both the coupon
     * list API and the price API.
     */
    private String cardId = "";
    private String goodInfos = "";
    private String additionalGoodsInfo = "";
    private String cardNum = "";

    /**
     * Starts as the intent's calculation and is replaced by each successful price response. OK
     * returns whichever one is current.
     */
    private ShopCalculate calculate;
    /**
     * Reset and recounted by buildSelectedIds, and adjusted by one in the error path of
     * discountCallback.
     */
    private int selectedCount = 0;
    /**
     * Becomes true after the first successful price recalculation. From then on tryFinish no
     * longer closes the screen.
     */
    private boolean discountLoaded = false;
    private int page = 1;

    @SuppressLint("HandlerLeak")
    private Handler couponHandler = new Handler() {
        public void handleMessage(Message msg) {
            int what = msg.what;
            curCoupon = (MyActivityCoupon) msg.obj;
            if (what == 1)
                onCouponClicked();
        }
    };

    protected int enterAnim;
    protected int exitAnim;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Resolves the theme's window animation style first, then reads its close enter and exit
        // animations from that style. Either id is 0 when the theme does not define it.
        int[] attr = new int[] {
                android.R.attr.windowAnimationStyle
        };
        final TypedArray ta = getTheme().obtainStyledAttributes(attr);
        int theme = ta.getResourceId(0, 0);
        ta.recycle();

        int[] animAttr = new int[] {
                android.R.attr.activityCloseEnterAnimation,
                android.R.attr.activityCloseExitAnimation,
        };
        final TypedArray atta = getTheme().obtainStyledAttributes(theme, animAttr);
        enterAnim = atta.getResourceId(0, 0);
        exitAnim = atta.getResourceId(1, 0);
        atta.recycle();

    }

    @Override
    protected boolean hasNavBar() {
        return false;
    }

    @Override
    protected boolean isStatusBarTintEnabled() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_order_shop_coupon_pay;
    }

    @Override
    protected void initView() {
        backButton = (Button) this.findViewById(R.id.btn1);
        titleRightImage = (ImageView) this.findViewById(R.id.btn2);
        rightButton = (Button) this.findViewById(R.id.btn3);

        titleLayout = (LinearLayout) this.findViewById(R.id.layout_img_title_now);
        couponTypeLayout = (RelativeLayout) this.findViewById(R.id.rl_coupon_type);

        remindImage = (ImageView) this.findViewById(R.id.iv_dialog_remind);
        infoText = (TextView) this.findViewById(R.id.tv_info);
        allPriceText = (TextView) this.findViewById(R.id.tv_all_price);
        llAllPrice = (LinearLayout) this.findViewById(R.id.ll_all_price);
        dialogPriceLayout = (RelativeLayout) this.findViewById(R.id.ll_dialog_price);
        confirmText = (TextView) this.findViewById(R.id.tv_ok);
        okLayout = (LinearLayout) this.findViewById(R.id.ll_ok);
        rechargeDialogLayout = (LinearLayout) this.findViewById(R.id.rl_pay_recharge_dialog);

        parentLayout = (RelativeLayout) this.findViewById(R.id.rl_parent);

        couponListView = (PullToRefreshListView) this.findViewById(R.id.lv_coupon);
        // Only pull-up is enabled, and it loads the next page. The pull-down handler is empty.
        couponListView.setMode(Mode.PULL_FROM_END);
        couponListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                page++;
                loadCoupons();
            }
        });

        okLayout.setOnClickListener(this);

        // A tap on the background behaves like the back key and goes through tryFinish.
        findViewById(R.id.rl_parent).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                tryFinish();
            }
        });

    }

    @Override
    protected void initData() {
        ColorHelper.setBackgroundStyle((View) confirmText, 12, false, 6);
        ColorHelper.setTextColorByIndex(confirmText, 13);
        ColorHelper.setTextColorByIndex(allPriceText, 11);
        ColorHelper.setTextColorByIndex(infoText, 14);

        Intent i = getIntent();
        if (i != null) {
            goodInfos = i.getStringExtra("goodInfos");
            additionalGoodsInfo = i.getStringExtra("additional_goods_info");
            cardId = i.getStringExtra("CARD_ID");
            cardNum = i.getStringExtra("CARD_NUM");

            // showCalculate at the end of initData reads this object's fields, so the "calculate"
            // extra is expected to be present.
            calculate = (ShopCalculate) i.getSerializableExtra("calculate");
        }

        // A list left by an earlier opening is shown directly without a request. Otherwise an
        // empty list is created, shared, and filled by loadCoupons.
        if (ShopOrderConfirmActivity.couponList != null) {
            coupons = ShopOrderConfirmActivity.couponList;
            couponAdapter = new ActivityCouponAdapter(this, couponHandler, coupons, "");
            couponListView.setAdapter(couponAdapter);
            // The new adapter starts with an empty selection, so it is rebuilt from the isSelected
            // flags kept on the shared coupons.
            syncSelectedCoupons();
        } else {
            ShopOrderConfirmActivity.couponList = new ArrayList<MyActivityCoupon>();
            coupons = ShopOrderConfirmActivity.couponList;
            showDefaultWaiting();
            loadCoupons();
        }

        Logger.e(className, " coupons1 =" + ShopOrderConfirmActivity.couponList + " coupons2 =" + coupons);

        showCalculate(calculate);

    }

    /*
     * 同步已选择的券
     */
    private void syncSelectedCoupons() {
        // Does nothing before the adapter exists. Otherwise the selection is cleared and refilled
        // in list order, so it never holds stale entries.
        if (couponAdapter != null) {
            couponAdapter.selectedCoupons.clear();
            int len = coupons.size();
            for (int i = 0; i < len; i++) {
                if (coupons.get(i).isSelected) {
                    couponAdapter.selectedCoupons.add(coupons.get(i));
                }
            }
        }
    }

    /*
     * 加载优惠券
     */
    private void loadCoupons() {
        // The current page goes as a string, together with the card id and goods info from the
        // intent.
        ApiClient.getCouponListWhenPay(page + "", "", "", "", "", cardId, "1", goodInfos, couponListCallback);

    }

    @Override
    protected void initListener() {

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ll_ok) {
            Intent i = new Intent();
            // The label is set by showCalculate, with "确认选择" whenever at least one coupon is
            // selected. In that case the result carries the flag and the current calculation, and
            // with the other label only false is sent.
            if (confirmText.getText().toString().equals("确认选择")) {
                if (selectedCouponCount() >= 0) {
                    i.putExtra("selectedcoupon", true);
                    i.putExtra("calculate", calculate);
                }
                else {
                    i.putExtra("selectedcoupon", false);
                }
            } else {

                i.putExtra("selectedcoupon", false);
            }
            // RESULT_OK is returned in every case, so the caller has to read "selectedcoupon" to
            // know whether coupons were chosen.
            setResult(RESULT_OK, i);
            finish();
        }

    }

    /**
     * Closes only while no recalculation has succeeded. After one has, back and background taps
     * are ignored, and OK, which returns the result, is the way out.
     */
    private void tryFinish() {
        if (!discountLoaded) {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed here, whether or not tryFinish closes the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            tryFinish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void finish() {
        super.finish();
        // Replaces the default transition with the theme's close animations read in onCreate.
        overridePendingTransition(enterAnim, exitAnim);
    }

    private void onCouponClicked() {

        // The size is read before the toggle, so the type rules below compare against the
        // selection as it was before this tap.
        int selectedSize = couponAdapter.selectedCoupons.size();

        Logger.e("handleMessage", "selectedCoupons size = " + selectedSize);

        // Deselecting needs no type check and goes straight to recalculation.
        if (curCoupon.isSelected) {
            curCoupon.isSelected = false;
            couponAdapter.selectedCoupons.remove(curCoupon);

        } else {

            // The first selected coupon decides the rules. With type "1" selected, a tapped "1" is
            // simply added, so several can be combined, while a "2" asks first (dialog "4"). With
            // type "2" selected, a tapped "2" replaces the old one and a "1" asks first (dialog
            // "3").
            if (selectedSize > 0) {

                String coupon_type = couponAdapter.selectedCoupons.get(0).coupon_type;
                Logger.e("handleMessage", "coupon_type= " + coupon_type + " curSelectedCoupon.coupon_type = "
                        + curCoupon.coupon_type);

                if (coupon_type.equals("1")) {
                    if (curCoupon.coupon_type.equals("2")) {

                        showConfirmDialog("使用代金券将放弃使用兑换券", "4");
                        // The dialog makes the change only if the user confirms, so nothing is
                        // recalculated yet.
                        return;
                    }

                } else if (coupon_type.equals("2")) {

                    if (curCoupon.coupon_type.equals("2")) {
                        // Clears the adapter's selection and every flag in the list, so a single
                        // type "2" coupon stays selected.
                        couponAdapter.selectedCoupons.clear();
                        int len = coupons.size();
                        for (int i = 0; i < len; i++) {
                            MyActivityCoupon coupon = coupons.get(i);
                            coupon.isSelected = false;

                            if (coupon.equals(curCoupon.id)) {
                                coupon.isSelected = true;
                            }
                        }
                    } else if (curCoupon.coupon_type.equals("1")) {

                        showConfirmDialog("使用兑换券将放弃使用代金券", "3");
                        return;

                    }
                }
            }

            // The selection is changed locally before the server answers. discountCallback undoes
            // it if the price request fails with a message.
            curCoupon.isSelected = true;
            couponAdapter.selectedCoupons.add(curCoupon);
        }

        confirmSelection();

    }

    /**
     * Recalculates the price from the coupons still flagged. With none flagged it clears the
     * selection and asks for the price with an empty coupon id string.
     */
    private void confirmSelection() {
        selectedCount = 0;

        StringBuilder builder = buildSelectedIds();

        Logger.e("handleMessage", "selectedCount = " + selectedCount);
        showWaiting(false);

        if (selectedCount > 0) {

            // Drops the trailing comma left by buildSelectedIds, e.g. "12,15," becomes "12,15".
            String couponIds = builder.substring(0, builder.length() - 1);

            ApiClient.calculateGoodsPrice("0", cardNum, goodInfos, additionalGoodsInfo, couponIds, cardId,
                    discountCallback);

        } else {

            couponAdapter.selectedCoupons.clear();
            couponAdapter.notifyDataSetChanged();
            ApiClient.calculateGoodsPrice("0", cardNum, goodInfos, additionalGoodsInfo, "", cardId, discountCallback);

        }

    }

    /*
     * 计算选择的券个数，并拼接券ID
     */
    private StringBuilder buildSelectedIds() {
        // Counts only entries whose flag is still set. Coupons unflagged by the confirm dialog
        // stay in selectedCoupons until the price succeeds, but they are left out here.
        selectedCount = 0;
        StringBuilder builder = new StringBuilder();
        int len = couponAdapter.selectedCoupons.size();
        for (int i = 0; i < len; i++) {
            MyActivityCoupon mCoupon = couponAdapter.selectedCoupons.get(i);
            if (mCoupon.isSelected) {
                selectedCount++;
                builder.append(mCoupon.id);
                builder.append(",");
            }

        }
        return builder;
    }

    private void showCalculate(ShopCalculate calculate) {
        Logger.e("setPriceCalculateAndConfirmValue", calculate.toString());
        // The total shows the new price. The info line shows the original price, followed by the
        // coupon saving when that value is non-empty and not "0".
        allPriceText.setText("¥" + StringUtils.trimTrailingZeros(calculate.price));

        String priceInfo = "" + StringUtils.trimTrailingZeros(calculate.original_price);

        if (StringUtils.isNotEmpty(calculate.goods_coupon_save_fee) && !calculate.goods_coupon_save_fee.equals("0")) {
            priceInfo += "－" + "优惠" + StringUtils.trimTrailingZeros(calculate.goods_coupon_save_fee);
        }

        infoText.setText("卖品" + priceInfo);

        // The OK label follows the adapter's selection size, which onClick later checks by its
        // text.
        if (selectedCouponCount() == 0) {
            confirmText.setText("放弃使用");
        } else {
            confirmText.setText("确认选择");
        }
    }

    private int selectedCouponCount() {
        if (couponAdapter != null) {
            // Returns 0 while the adapter does not exist yet, for example while the first coupon
            // page is still loading.
            return couponAdapter.selectedCoupons.size();
        } else {
            return 0;
        }
    }

    /**
     * Holds coupons unflagged by the confirm dialog. They leave selectedCoupons only after a
     * successful price response.
     */
    private List<MyActivityCoupon> removedCouponS = new ArrayList<MyActivityCoupon>();

    /*
     * 确认对话框
     */
    private void showConfirmDialog(String message, final String type) {
        final ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.show();
        // The dialog cannot be dismissed by the user. Only its confirm button has an action here.
        dialog.setDismissible(false);
        dialog.setMessage(message).confirmButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                removedCouponS.clear();
                // Type "3" unflags the selected type "2" coupons and type "4" unflags the type "1"
                // ones, before the tapped coupon is added.
                if (type.equals("3")) {

                    for (int i = 0; i < couponAdapter.selectedCoupons.size(); i++) {
                        MyActivityCoupon mCoupon = couponAdapter.selectedCoupons.get(i);
                        if (mCoupon.isSelected && mCoupon.coupon_type.equals("2")) {
                            mCoupon.isSelected = false;
                            removedCouponS.add(mCoupon);
                        }
                    }

                } else if (type.equals("4")) {

                    for (int i = 0; i < couponAdapter.selectedCoupons.size(); i++) {
                        MyActivityCoupon mCoupon = couponAdapter.selectedCoupons.get(i);
                        if (mCoupon.isSelected && mCoupon.coupon_type.equals("1")) {
                            mCoupon.isSelected = false;
                            removedCouponS.add(mCoupon);
                        }
                    }

                }

                // The tapped coupon is selected only after the user confirms, and then the price
                // is recalculated with the new selection.
                curCoupon.isSelected = true;
                couponAdapter.selectedCoupons.add(curCoupon);

                confirmSelection();
            }
        });

    }

    private HttpCallback discountCallback = new HttpCallback() {

        @Override
        public void onResponse(String tag, HttpResponse response) {
            Logger.e("onHttpResult", "mHttpListenerGetDiscountCount  result = " + response);
            if (response.isSuccess()) {
                discountLoaded = true;

                // The new calculation is read from the "price" object of the response.
                String price = JsonUtils.getJsonString(response.data, "price");

                calculate = JsonUtils.fromJson(price, ShopCalculate.class);

                showCalculate(calculate);

                // The removal is completed only now that the server has accepted the new coupon
                // combination.
                couponAdapter.selectedCoupons.removeAll(removedCouponS);
                removedCouponS.clear();
                couponAdapter.notifyDataSetChanged();
                dismissLoading();

            } else {
                dismissLoading();

                // A failure without a message only hides the loading dialog and leaves the local
                // selection as it is.
                if (response != null && !TextUtils.isEmpty(response.message)) {

                    handleResponseWithCallback(MODE_DIALOG, tag, response, null);

                    // Reverses the last tap. A coupon that had just been selected is unflagged and
                    // removed, and one that had just been deselected is flagged and added back.
                    // Its position field is used as the index into coupons.
                    if (curCoupon != null && curCoupon.isSelected) {
                        coupons.get(curCoupon.position).isSelected = false;
                        selectedCount--;
                        if (couponAdapter.selectedCoupons.remove(curCoupon)) {
                            Logger.e(className, " remove = curSelectedCoupon");

                        } else {
                            Logger.e(className, " remove ================== curSelectedCoupon");

                        }

                    } else if (curCoupon != null) {
                        coupons.get(curCoupon.position).isSelected = true;
                        selectedCount++;
                        couponAdapter.selectedCoupons.add(curCoupon);
                    }
                    couponAdapter.notifyDataSetChanged();

                }
            }
        }
    };

    private HttpCallback couponListCallback = new HttpCallback() {
        @Override
        public void onResponse(String tag, HttpResponse rsp) {
            dismissLoading();
            couponListView.onRefreshComplete();
            if (rsp.isSuccess()) {
                // The coupons of each page come under the "lists" key.
                String listStr = JsonUtils.getJsonString(rsp.data, "lists");
                List<MyActivityCoupon> temp = (List<MyActivityCoupon>) JsonUtils.fromJsonType(listStr,
                        new TypeToken<List<MyActivityCoupon>>() {
                        }.getType());
                if (temp != null && temp.size() > 0) {
                    // Later pages are appended. Page 1 only fills an empty list, so a reused
                    // shared list is not doubled. Usability is marked against calculate.goods
                    // after every addition.
                    if (page > 1) {
                        coupons.addAll(temp);
                        CouponUtils.markUsableCoupons(coupons, calculate.goods);
                    } else {
                        if (coupons.size() == 0) {
                            coupons.addAll(temp);
                            CouponUtils.markUsableCoupons(coupons, calculate.goods);
                        }
                    }

                    // The adapter is created on the first non-empty page when no cached list
                    // existed.
                    if (couponAdapter == null) {
                        couponAdapter = new ActivityCouponAdapter(ShopOrderConfirmCouponActivity.this,
                                couponHandler, coupons, "");
                        couponListView.setAdapter(couponAdapter);
                    } else {
                        couponAdapter.notifyDataSetChanged();
                    }
                } else {
                    // An empty or missing page ends paging by disabling pulls, and the page
                    // counter is not rolled back.
                    ToastUtils.showToast("没有更多数据");
                    couponListView.setMode(Mode.DISABLED);
                }

            } else {

                // Errors are shown as a dialog, and the list stays as it is.
                handleResponseWithCallback(MODE_DIALOG, tag, rsp, null);
            }
        }
    };

}
