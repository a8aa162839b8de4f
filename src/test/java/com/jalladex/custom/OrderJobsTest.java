/*
 * Drives ticket orders from the seat map through the order confirmation screen to the payment
 * screens, and checks the prices shown after each snack, add-on, coupon, voucher or member card
 * choice. Each test picks a show with seats() and locks recommended seats while logging in through
 * lockRecommended. It then taps and types on the screens each step opens, waiting on their texts
 * as the server answers. Prices are read as on-screen text, so each assertion pins the exact sum.
 * useCoupon opens the coupon screen, picks one coupon and returns to the order.
 */
package com.jalladex.custom;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;

import com.jalladex.custom.ui.activity.SeatActivity;
import com.jalladex.custom.ui.activity.order.OrderConfirmActivity;
import com.jalladex.custom.ui.activity.order.OrderListActivity;
import com.jalladex.custom.ui.activity.order.OrderPaymentActivity;
import com.jalladex.custom.ui.activity.order.OrderPaymentActivityNew;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The order screen's snacks, add-on goods, coupons and member cards, and how the order is paid. */
public class OrderJobsTest extends TicketTestCase {

    @Test
    public void snacksWithAnAddOnAndACouponGoIntoTheOrderToPay() {
        SeatActivity seat = seats(showtimes(), RAIN, "21:00");
        // Locks one recommended seat, logging in as 13800000001; the order's ticket is ¥45, as the
        // breakdown checked further down shows.
        OrderConfirmActivity order = lockRecommended(seat, "1", "13800000001", "abcdef");
        // Waits for the snack set to show before tapping, since its row only exists once the order
        // screen has loaded its snacks.
        waitWhileRunning(() -> texts(order).contains("双人套餐"));
        tap(order, "更多小吃 >");
        Activity snacks = opened(order);
        tapInRow(snacks, "双人套餐", R.id.morebtn_jia);
        tap(snacks, "确定");
        returnTo(order, snacks);
        tap(order, "去选购");
        Activity addOns = opened(order);
        waitWhileRunning(() -> texts(addOns).contains("芝士热狗（换购）"));
        tap(addOns, "芝士热狗（换购）");
        tap(addOns, "确定");
        returnTo(order, addOns);
        // With the set and the add-on the order is ¥89; the loop below shows the add-on is worth
        // ¥5 (¥89 against ¥84).
        waitWhileRunning(() -> texts(order).contains("¥89"));
        // the add-on taken back leaves the order, and is picked again
        for (String[] step : new String[][] {{"重新选购", "¥84"}, {"去选购", "¥89"}}) {
            tap(order, step[0]);
            Activity again = opened(order);
            waitWhileRunning(() -> texts(again).contains("芝士热狗（换购）"));
            tap(again, "芝士热狗（换购）");
            tap(again, "确定");
            returnTo(order, again);
            waitWhileRunning(() -> texts(order).contains(step[1]));
        }

        // vouchers on the coupon screen's offline tab: two added and one taken back, the price following
        tap(order, "选择优惠券");
        Activity vouchers = opened(order);
        tap(vouchers, "线下券");
        // Each pair is a voucher number and the total with only that voucher applied: Q10002 takes
        // ¥20 off ¥89 (¥69), and Q10001 takes ¥15 (¥74).
        for (String[] voucher : new String[][] {{"Q10002", "¥69"}, {"Q10001", "¥74"}}) {
            type(vouchers, R.id.order_payment_coupon_input, voucher[0]);
            tap(vouchers, "添加");
            waitWhileRunning(() -> texts(vouchers).containsAll(Arrays.asList(voucher[0], voucher[1])));
            // a voucher taken back stays out of the price when the next one is added
            tap(vouchers, voucher[0]);
            waitWhileRunning(() -> texts(vouchers).contains("¥89"));
        }
        // Ticking both again: Q10002 gives ¥69, adding Q10001 gives ¥54 (¥89 − 20 − 15), and
        // unticking Q10001 brings back ¥69.
        tap(vouchers, "Q10002");
        waitWhileRunning(() -> texts(vouchers).contains("¥69"));
        tap(vouchers, "Q10001");
        waitWhileRunning(() -> texts(vouchers).contains("¥54"));
        tap(vouchers, "Q10001");
        waitWhileRunning(() -> texts(vouchers).contains("¥69"));
        // Leaves the voucher screen by back; the next step expects ¥84, which is ¥89 less only the
        // 无门槛 coupon's ¥5.
        vouchers.onBackPressed();

        useCoupon(order, "无门槛", "¥84");
        // ¥84 is ticket ¥45 + snacks ¥44 − ¥5 coupon, and 已选1张 counts the one coupon picked.
        assertTrue(texts(order).containsAll(Arrays.asList("已选1张", "¥84", "电影票¥45+小吃¥44-优惠¥5")));

        tap(order, "确认支付");
        Activity pay = opened(order);
        waitFor(() -> texts(pay).contains("支付宝"));
        // The payment screen shows the same 84 that the order screen settled on.
        assertTrue(texts(pay).contains("84"));
    }

    @Test
    public void couponAndMemberCardDiscountMakeThePrice() {
        SeatActivity seat = seats(showtimes(), STARWATCH, "10:30");
        // Two recommended seats at STARWATCH 10:30 for 13800000000, at ¥60 each, hence the ¥120
        // awaited next.
        OrderConfirmActivity order = lockRecommended(seat, "2", "13800000000", "123456");
        waitFor(() -> texts(order).contains("¥120"));
        // Card 8800 0000 01 takes 10% off: ¥120 × 0.9 = ¥108.
        pickCard(order, "8800 0000 01");
        assertTrue(texts(order).contains("¥108"));
        tap(order, "使用会员卡支付");
        settle();
        // The coupon's ¥10 comes off the card price (¥108 − 10 = ¥98), and the card number shows
        // without spaces.
        useCoupon(order, "满30元可用，每单限用1张", "¥98");
        assertTrue(texts(order).containsAll(Arrays.asList("¥98", "电影票¥108-优惠¥10", "8800000001")));
    }

    @Test
    public void aCardWithoutEnoughBalanceCannotPay() {
        SeatActivity seat = seats(showtimes(), RAIN, "12:00");
        OrderConfirmActivity order = lockRecommended(seat, "1", "13800000001", "abcdef");
        // Card 8800 0000 04 would make the ¥45 ticket ¥40.5 (× 0.9), but its balance is short, so
        // the screen offers 去充值.
        pickCard(order, "8800 0000 04");
        assertTrue(texts(order).containsAll(Arrays.asList("¥40.5", "余额不足", "去充值")));
        // Tapping the short-balance row leaves the order without a card, shown by 不使用会员卡.
        tap(order, "余额不足");
        settle();
        assertTrue(texts(order).contains("不使用会员卡"));
    }

    @Test
    public void aWrongCardPasswordIsRefusedAndTheOrderStaysUnpaid() {
        SeatActivity seat = seats(showtimes(), RAIN, "21:00");
        OrderConfirmActivity order = lockRecommended(seat, "1", "13800000000", "123456");
        pickCard(order, "8800 0000 01");
        tap(order, "使用会员卡支付");
        settle();
        tap(order, "确认支付");
        // Answers the card-password prompt with 654321, which is not this card's password, so the
        // wrong-password dialog follows.
        typePassword("654321");
        waitFor(() -> dialogSays("会员卡密码错误"));
        // No payment screen was started, so the order is still unpaid.
        assertFalse(started(order));
    }

    @Test
    public void onlinePaymentsReachTheirServicesAndTheOrderStaysUnpaid() {
        SeatActivity seat = seats(showtimes(), RAIN, "12:00");
        OrderConfirmActivity order = lockRecommended(seat, "1", "13800000001", "abcdef");
        tap(order, "确认支付");
        // a payment screen whose ways to pay did not come does nothing on the pay button
        waitFor(() -> started(order));
        offline(true);
        // The started intent is only peeked, not taken, and builds a second payment screen while
        // offline, so that screen's request for ways to pay fails with the network toast.
        Activity unready = Robolectric.buildActivity(OrderPaymentActivityNew.class, shadowOf(order).peekNextStartedActivity()).setup().get();
        waitFor(() -> unready.getString(R.string.network_disconnect).equals(ShadowToast.getTextOfLatestToast()));
        offline(false);
        unready.findViewById(R.id.tv_pay).performClick();
        // The payment screen started by the order itself is then opened and loads its ways to pay.
        Activity pay = opened(order);
        waitFor(() -> texts(pay).contains("支付宝"));

        payWith(pay, "支付宝");
        waitFor(() -> "用户取消支付".equals(ShadowToast.getTextOfLatestToast()));
        // Reset so that the next assertion sees a toast raised by UnionPay, not the Alipay one
        // with the same text.
        ShadowToast.reset();
        payWith(pay, "银联支付");
        Activity unionPay = opened(pay);
        returnTo(pay, unionPay);
        assertEquals("用户取消支付", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        // installWeChat makes WeChat Pay available; its answer screen is already finishing and
        // reports the cancel.
        installWeChat(pay);
        payWith(pay, "微信支付");
        Activity weChatAnswer = opened(pay);
        assertTrue(weChatAnswer.isFinishing());
        assertEquals("用户取消支付", ShadowToast.getTextOfLatestToast());

        // the order waits in the order list, where it can be paid later
        OrderListActivity orders = myOrders();
        waitWhileRunning(() -> texts(orders).contains("江湖夜雨"));
        assertFalse(texts(orders).contains("您没有待支付的订单"));
        show(orders);
        tap(orders, "江湖夜雨");
        OrderConfirmActivity unpaid = opened(orders);
        // The unpaid order reopens at its ¥45 and can start payment again.
        waitFor(() -> texts(unpaid).contains("¥45"));
        tap(unpaid, "确认支付");
        Activity payAgain = opened(unpaid);
        waitFor(() -> texts(payAgain).contains("支付宝"));
    }

    @Test
    public void theTabbedPaymentScreenTakesAVoucherAndLeavesTheRestUnpaidOnline() {
        SeatActivity seat = seats(showtimes(), RAIN, "21:00");
        OrderConfirmActivity order = lockRecommended(seat, "1", "13800000001", "abcdef");
        tap(order, "确认支付");
        Activity payNew = opened(order);
        waitFor(() -> texts(payNew).contains("支付宝"));
        // nothing in the app opens OrderPaymentActivity: the order that the navigator hands on goes to it
        Intent intent = new Intent(payNew.getIntent()).setClass(payNew, OrderPaymentActivity.class);
        // A copy of the new payment screen's intent carries the same order extras over to this
        // screen.
        OrderPaymentActivity pay = Robolectric.buildActivity(OrderPaymentActivity.class, intent).setup().get();
        assertTrue(texts(pay).containsAll(Arrays.asList("会员卡支付", "在线支付", "45")));

        tap(pay, "优惠券");
        type(pay, R.id.order_payment_coupon_input, "Q10001");
        tap(pay, "添加");
        // Q10001 takes ¥15 off the ¥45 order, leaving 30.
        waitFor(() -> texts(pay).contains("剩余支付金额30元"));
        // vouchers taken back and added again keep to their own rows: Q10001 stays applied, so is not added twice
        tapInRow(pay, "Q10001", R.id.couple_use);
        waitFor(() -> !texts(pay).contains("剩余支付金额30元"));
        type(pay, R.id.order_payment_coupon_input, "Q10002");
        tap(pay, "添加");
        // Q10002 alone leaves 25 (¥20 off); with Q10001 ticked again both apply (45 − 20 − 15 =
        // 10); unticking Q10002 leaves Q10001's 30.
        waitFor(() -> texts(pay).contains("剩余支付金额25元"));
        tapInRow(pay, "Q10001", R.id.couple_use);
        waitFor(() -> texts(pay).contains("剩余支付金额10元"));
        tapInRow(pay, "Q10002", R.id.couple_use);
        waitFor(() -> texts(pay).contains("剩余支付金额30元"));
        // a voucher that the server could not apply again stays unchecked
        offline(true);
        tapInRow(pay, "Q10002", R.id.couple_use);
        waitFor(() -> pay.getString(R.string.network_disconnect).equals(ShadowToast.getTextOfLatestToast()));
        offline(false);
        // The row is found by its tag, the voucher number, and its checkbox must be back to
        // unchecked after the failed apply.
        assertFalse(((CheckBox) pay.getWindow().getDecorView().findViewWithTag("Q10002").findViewById(R.id.couple_use)).isChecked());
        type(pay, R.id.order_payment_coupon_input, "Q10001");
        tap(pay, "添加");
        // Q10001 is still in the list, so adding it again is refused with the duplicate toast.
        assertEquals("输入的券号已经存在，请输入其他券号", ShadowToast.getTextOfLatestToast());
        // The rest is paid online through Alipay, and the test ends on the user-cancel toast.
        tap(pay.findViewById(R.id.order_payment_coupon_left_to_pay_type), "支付宝");
        pay.findViewById(R.id.order_payment_coupon_confirm).performClick();
        confirm();
        waitFor(() -> "用户取消支付".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Opens the coupons from the order screen, picks the one showing the text and, once the price it makes shows, uses it. */
    private static void useCoupon(OrderConfirmActivity order, String coupon, String price) {
        tap(order, "选择优惠券");
        Activity coupons = opened(order);
        waitWhileRunning(() -> texts(coupons).contains(coupon));
        tap(coupons, coupon);
        // Waits for the price the picked coupon makes before confirming, so the order screen takes
        // the coupon's effect.
        waitFor(() -> texts(coupons).contains(price));
        tap(coupons, "确定使用");
        returnTo(order, coupons);
    }
}
