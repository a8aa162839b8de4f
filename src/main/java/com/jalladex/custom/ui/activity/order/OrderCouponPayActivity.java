/*
 * Lets the user pick coupons for an order from two tabs: an online activity-coupon page and an
 * offline coupon-code page. The two pages are fragments in one container, switched by show and
 * hide. initData reads prices, order details and earlier selections from the launching Intent and
 * adds the fragments. onStart then wires each page's confirm button to this activity and fills
 * both price footers. The public fields and updateCalculate are the state shared with the pages.
 * Confirming returns a price and only the visible tab's coupons as RESULT_OK, taking the price
 * from tempCalculate or savedCalculate, which nothing in this activity assigns.
 */
package com.jalladex.custom.ui.activity.order;

import android.content.Intent;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import app.fragment.OrderCouponFragment;
import app.fragment.OrderCouponFragment2;

import com.jalladex.custom.R;
import com.jalladex.custom.color.ColorHelper;
import com.jalladex.custom.entity.Calculate;
import com.jalladex.custom.entity.Coupon;
import com.jalladex.custom.entity.MyActivityCoupon;
import com.jalladex.custom.entity.maipinInfo;
import com.jalladex.custom.ui.BaseActivity;

import app.util.CommonUtil;
import base.NumberUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 确认订单时选择优惠券：活动优惠券（线上）和线下券号两个标签页，选好后把价格和所选的券带回确认订单页
 */
public class OrderCouponPayActivity extends BaseActivity implements View.OnClickListener {

    private TextView onlineTab;
    private TextView offlineTab;

    /**
     * Public so code outside the activity can reach the online page; onClick also uses its
     * visibility to tell which tab's confirm button was pressed.
     */
    public OrderCouponFragment2 onlineFragment;
    private OrderCouponFragment offlineFragment;

    public Calculate calculate;          // 使用会员卡时的价格
    public Calculate nonMemberCalculate; // 不使用会员卡时的价格
    public Calculate tempCalculate;      // 选择活动优惠券后的价格
    public Calculate savedCalculate;     // 使用线下券后的价格
    public String showId;
    public String seatIds;
    public String goodInfos;
    public String additionalGoodsInfo;
    public String cardId;
    public String couponType;            // 1 未使用会员卡
    public String cardTypeId;
    public boolean isMember;
    public boolean isUnFinished;
    public List<maipinInfo> goodsList;
    public List<MyActivityCoupon> selectedOnlineCoupons;
    public List<Coupon> selectedOfflineCoupons;

    /**
     * The price drawn in both footers. It starts as the member or non-member price according to
     * couponType and is replaced by each updateCalculate call. Confirming never reads it.
     */
    private Calculate shownCalculate;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_order_coupon_pay;
    }

    @Override
    protected void initView() {
        onlineTab = (TextView) findViewById(R.id.order_coupon_tab_online);
        offlineTab = (TextView) findViewById(R.id.order_coupon_tab_offline);
        onlineTab.setOnClickListener(this);
        offlineTab.setOnClickListener(this);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void initData() {
        Intent intent = getIntent();
        // These extra keys must match the caller's. finishWithResult writes "calculate",
        // "selectedcoupon" and "selectedcouponoffline" back under the same names, so the caller
        // can pass a result straight into the next launch.
        calculate = (Calculate) intent.getSerializableExtra("calculate");
        nonMemberCalculate = (Calculate) intent.getSerializableExtra("nonmemberprice");
        showId = intent.getStringExtra("SHOW_ID");
        seatIds = intent.getStringExtra("seatIds");
        goodInfos = intent.getStringExtra("goodInfos");
        additionalGoodsInfo = intent.getStringExtra("additional_goods_info");
        cardId = intent.getStringExtra("CARD_ID");
        couponType = intent.getStringExtra("COUPON_TYPE");
        cardTypeId = intent.getStringExtra("CARD_TYPE_ID");
        isMember = intent.getBooleanExtra("ismember", false);
        isUnFinished = intent.getBooleanExtra("isUnFinished", false);
        goodsList = (List<maipinInfo>) intent.getSerializableExtra("goods_data");
        selectedOnlineCoupons = (List<MyActivityCoupon>) intent.getSerializableExtra("selectedcoupon");
        selectedOfflineCoupons = (List<Coupon>) intent.getSerializableExtra("selectedcouponoffline");
        // With no member price passed, the non-member price is used in its place, so the confirm
        // fallbacks only yield null when both extras are missing.
        if (calculate == null) {
            calculate = nonMemberCalculate;
        }
        // An empty list lets readers of goodsList iterate without a null check.
        if (goodsList == null) {
            goodsList = new ArrayList<maipinInfo>();
        }
        // Example: couponType "1" shows nonMemberCalculate; any other value, including a missing
        // extra (null), shows calculate. Calling "1".equals keeps a null couponType from throwing.
        shownCalculate = "1".equals(couponType) ? nonMemberCalculate : calculate;

        // After a configuration change the fragment manager already holds the tagged pages. They
        // are looked up first because adding them again would stack duplicates in the container.
        onlineFragment = (OrderCouponFragment2) getSupportFragmentManager().findFragmentByTag("online");
        offlineFragment = (OrderCouponFragment) getSupportFragmentManager().findFragmentByTag("offline");
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (onlineFragment == null) {
            onlineFragment = new OrderCouponFragment2();
            transaction.add(R.id.order_coupon_container, onlineFragment, "online");
        }
        if (offlineFragment == null) {
            offlineFragment = new OrderCouponFragment();
            // The offline page starts hidden, so only the online page is visible before
            // selectTab(0) runs.
            transaction.add(R.id.order_coupon_container, offlineFragment, "offline")
                    .hide(offlineFragment);
        }
        // commit only schedules the transaction, so the pages' views can still be missing right
        // after this; bindConfirm and showPrice both skip a null contentView.
        transaction.commit();
        selectTab(0);
    }

    @Override
    protected void initListener() {
        navBar.setHomeAsUp(this);
        navBar.setTitle(R.string.order_list_user_coupon);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // 两个标签页的确认按钮
        bindConfirm(onlineFragment.contentView);
        bindConfirm(offlineFragment.contentView);
        // Runs on every start, so the footers are redrawn from shownCalculate each time the screen
        // returns to the foreground.
        showPrice();
    }

    /**
     * Both pages' buttons share the id order_payment_card_confirm, so onClick cannot tell them
     * apart by id.
     */
    private void bindConfirm(View page) {
        if (page != null) {
            page.findViewById(R.id.order_payment_card_confirm).setOnClickListener(this);
        }
    }

    /**
     * Only 0 and 1 are passed. The fragment switch treats any non-zero index as the offline tab.
     */
    private void selectTab(int index) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (index == 0) {
            transaction.show(onlineFragment).hide(offlineFragment);
        } else {
            transaction.show(offlineFragment).hide(onlineFragment);
        }
        transaction.commit();
        onlineTab.setTextColor(index == 0 ? ColorHelper.getColor(12) : ColorHelper.getColor(14));
        offlineTab.setTextColor(index == 1 ? ColorHelper.getColor(12) : ColorHelper.getColor(14));
    }

    /**
     * 券的选择改变后，更新两个标签页底部的价格
     */
    public void updateCalculate(Calculate calculate) {
        // Changes only what is displayed. The price that confirming returns comes from
        // tempCalculate or savedCalculate instead.
        shownCalculate = calculate;
        showPrice();
    }

    /**
     * Writes the same values into both pages, so switching tabs never shows a stale price.
     * Example: goods_price empty or "0" clears the snack line rather than showing a zero amount.
     */
    private void showPrice() {
        if (shownCalculate == null) {
            return;
        }
        // Either page's contentView may still be null before its view exists; the loop skips that
        // page.
        View[] pages = {onlineFragment.contentView, offlineFragment.contentView};
        for (View page : pages) {
            if (page == null) {
                continue;
            }
            ((TextView) page.findViewById(R.id.tv_all_price)).setText("¥" + CommonUtil.trimTrailingZeros(shownCalculate.total_price));
            ((TextView) page.findViewById(R.id.tv_ticket_price)).setText("电影票¥"
                    + CommonUtil.trimTrailingZeros(shownCalculate.ticket_price_and_coupon_subsidy));
            TextView goodsText = (TextView) page.findViewById(R.id.tv_ticket_xiaochi);
            if (CommonUtil.isNotEmpty(shownCalculate.goods_price) && CommonUtil.toFloat(shownCalculate.goods_price) > 0) {
                goodsText.setText("+小吃¥" + CommonUtil.trimTrailingZeros(shownCalculate.goods_price));
            } else {
                goodsText.setText("");
            }
        }
    }

    /**
     * 查询可用优惠券的票价：影票价格减去服务费
     */
    public String calcDiffPrice(String serviceFee, String ticketPrice) {
        // Computes ticketPrice minus serviceFee and then formats it. Example: ticketPrice "45" and
        // serviceFee "3" give 42 before formatting.
        return NumberUtil.formatAmount(NumberUtil.subtract(ticketPrice, serviceFee));
    }

    /**
     * 活动优惠券的可用张数和总张数
     */
    public void setCouponCount(int usableCount, int totalCount) {
        // Relabels only the online tab. Example: (2, 5) gives "活动优惠券(2/5)".
        onlineTab.setText("活动优惠券(" + usableCount + "/" + totalCount + ")");
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.order_coupon_tab_online) {
            selectTab(0);
        } else if (id == R.id.order_coupon_tab_offline) {
            selectTab(1);
        } else if (id == R.id.order_payment_card_confirm) {
            // The shared confirm id means visibility decides the tab: online if its page is
            // showing, otherwise offline.
            if (onlineFragment.isVisible()) {
                confirmOnlineCoupons();
            } else {
                confirmOfflineCoupons();
            }
        }
    }

    /**
     * Keeps only coupons still flagged isSelected in the adapter's selectedCoupons. If the adapter
     * was never created, the result is an empty list.
     */
    private void confirmOnlineCoupons() {
        ArrayList<MyActivityCoupon> selected = new ArrayList<MyActivityCoupon>();
        if (onlineFragment.couponAdapter != null) {
            for (MyActivityCoupon coupon : onlineFragment.couponAdapter.selectedCoupons) {
                if (coupon.isSelected) {
                    selected.add(coupon);
                }
            }
        }
        // With nothing ticked, or no tempCalculate, the base price is returned: non-member when
        // couponType is "1", member otherwise. Only ticked coupons together with a tempCalculate
        // return that price.
        Calculate result = selected.isEmpty() || tempCalculate == null
                ? ("1".equals(couponType) ? nonMemberCalculate : calculate) : tempCalculate;
        // The offline list is sent empty, so confirming on one tab drops any selection from the
        // other tab in the result.
        finishWithResult(result, selected, new ArrayList<Coupon>());
    }

    private void confirmOfflineCoupons() {
        ArrayList<Coupon> selected = new ArrayList<Coupon>();
        if (offlineFragment.coupons != null) {
            for (Coupon coupon : offlineFragment.coupons) {
                if (coupon.isSelected) {
                    selected.add(coupon);
                }
            }
        }
        // Same fallback as the online path, but keyed on savedCalculate.
        Calculate result = selected.isEmpty() || savedCalculate == null
                ? ("1".equals(couponType) ? nonMemberCalculate : calculate) : savedCalculate;
        finishWithResult(result, new ArrayList<MyActivityCoupon>(), selected);
    }

    /**
     * setResult must come before finish so the caller's onActivityResult receives these extras.
     */
    private void finishWithResult(Calculate result, ArrayList<MyActivityCoupon> online, ArrayList<Coupon> offline) {
        Intent data = new Intent();
        data.putExtra("calculate", result);
        data.putExtra("selectedcoupon", online);
        data.putExtra("selectedcouponoffline", offline);
        setResult(RESULT_OK, data);
        finish();
    }
}
