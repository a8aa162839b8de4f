/*
 * Walks the shop's buying flows against the test server. Mall goods go through a cart to a
 * member-card paid order; foods go through the food list's cart with an add-on, a coupon and
 * WeChat Pay. Other tests cover the pickup screen's places and times and snacks picked alongside a
 * ticket. Most tests start from shop(), which opens the shop tab and logs in, and pickup and
 * pointsShown wait for the delivery points to load before the wheels are dragged. Prices are read
 * from the screens, so each assertion pins a sum traced from item prices.
 */
package com.jalladex.custom;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.jalladex.custom.net.entity.Order;
import com.jalladex.custom.ui.activity.GoodsActivity;
import com.jalladex.custom.ui.activity.HomePageActivity;
import com.jalladex.custom.ui.activity.SeatActivity;
import com.jalladex.custom.ui.activity.shopping.ShopOrderDetailsActivity;
import com.jalladex.custom.ui.activity.shopping.ShopTakeAddressActivity;
import com.jalladex.custom.ui.activity.shopping.ShoppingMainActivity;
import com.jalladex.custom.ui.widget.pickview.LoopView;

import config.Broadcasts;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The food shop and its orders: the mall's goods through the goods cart, seat delivery and the member
 * card to the order's code and refund; the food list's bottom-sheet cart with an add-on and a coupon to
 * counter pickup and WeChat Pay; each delivery point's place and time; snacks chosen with a ticket
 * (GoodsActivity, and MoreActivity from the ticket's order screen).
 */
public class ShopJobsTest extends ShopTestCase {

    @After
    public void billingOff() {
        // setWillPay is static, so a test that turns paying on would otherwise carry it into the
        // next test.
        IWXAPI.setWillPay(false);
    }

    /** The shop tab with 13800000000 logged in (a guest's tap on the shop asks for login first). */
    private static ShoppingMainActivity shop() {
        ShoppingMainActivity shop = tab(home(), "PromotionList");
        // A guest's tap on 商城 asks for login, which login() completes with the given account.
        tapInRow(shop, "商城", R.id.tv_shop_more);
        login(shop, "13800000000", "123456");
        return shop;
    }

    /** Opens the pickup choice from the order screen, once it shows the delivery points. */
    private static Activity pickup(Activity confirm) {
        tap(confirm, "取餐方式");
        Activity take = next(confirm);
        pointsShown(take);
        return take;
    }

    /** Waits for the cinema's three delivery points on the pickup screen's wheel. */
    private static void pointsShown(Activity take) {
        // The wheel's data is filled once the server's three delivery points arrive; settle lets
        // the screen finish showing them.
        waitFor(() -> ((LoopView) take.findViewById(R.id.loop_address1)).getData().size() == 3);
        settle();
    }

    @Test
    public void mallGoodsGoThroughTheCartToAPaidOrderWithItsCodeAndRefund() {
        ShoppingMainActivity shop = shop();
        tapInRow(shop, "商城", R.id.tv_shop_more);
        Activity list = next(shop);
        tap(list, "熊猫快递公仔");
        Activity panda = next(list);
        waitFor(() -> texts(panda).contains("20cm毛绒公仔"));
        tap(panda, "加入购物车");
        // A second add is refused with the toast, so the cart keeps one panda.
        tap(panda, "加入购物车");
        assertEquals("购物车中已有该商品", ShadowToast.getTextOfLatestToast());
        tap(list, "电影周边");
        Activity category = next(list);
        tap(category, "星河守望者主题T恤");
        Activity shirt = next(category);
        waitFor(() -> texts(shirt).contains("纯棉T恤，M/L/XL"));
        tap(shirt, "加入购物车");
        tap(shirt, "购物车");
        Activity cart = next(shirt);
        // One panda and one shirt make ¥168; another panda makes ¥237, so the panda is ¥69 and the
        // shirt ¥99.
        assertTrue(texts(cart).contains("¥168"));
        tapInRow(cart, "熊猫快递公仔", R.id.addbutton);
        assertTrue(texts(cart).contains("¥237"));
        // Lowering the shirt from 1 asks for confirmation and then removes it; lowering the panda
        // from 2 leaves ¥69.
        tapInRow(cart, "星河守望者主题T恤", R.id.iv_sub);
        tapInDialog("确定");
        assertFalse(texts(cart).contains("星河守望者主题T恤"));
        tapInRow(cart, "熊猫快递公仔", R.id.iv_sub);
        assertTrue(texts(cart).contains("¥69"));

        tap(cart, "去结算");
        Activity confirm = next(cart);
        waitFor(() -> texts(confirm).contains("商品金额 ¥69"));
        Activity take = pickup(confirm);
        tap(take, "送餐地点");
        settle();
        // One step on the first wheel and four on the second pick 影厅座位送餐-5排1号, the place checked
        // on the order screen below.
        drag(take, R.id.loop_address1, 1);
        drag(take, R.id.loop_address2, 4);
        tap(take, "送餐时间");
        waitFor(() -> ((LoopView) take.findViewById(R.id.loop_time)).getData().size() > 0);
        settle();
        // The time shown is read here so that the order screen and the details can be matched
        // against it.
        String time = ((TextView) take.findViewById(R.id.tv_time_value)).getText().toString();
        tap(take, "确定");
        returnTo(confirm, take);
        assertTrue(texts(confirm).contains("送餐到 影厅座位送餐-5排1号 " + time));

        tap(confirm, "不使用会员卡");
        settle();
        tap(confirm, "8800 0000 01");
        settle();
        tap(confirm, "使用会员卡支付");
        settle();
        // The card takes 10% off: ¥69 × 0.9 = ¥62.1.
        assertTrue(texts(confirm).contains("¥62.1"));
        tap(confirm, "提交订单");
        // 111111 is refused with a dialog; after it is accepted the order is submitted again with
        // 123456, which finishes the screen and opens the details.
        typePassword("111111");
        waitFor(() -> dialogTexts().contains("会员卡密码错误"));
        confirm();
        tap(confirm, "提交订单");
        typePassword("123456");
        waitFor(confirm::isFinishing);
        Activity details = next(confirm);
        waitFor(() -> texts(details).contains("订单状态 ：已支付"));
        assertTrue(texts(details).contains("送餐地点 ：影厅座位送餐-5排1号"));
        assertTrue(texts(details).contains("送餐时间 ：" + time));

        String code = ((TextView) details.findViewById(R.id.tv_order_code)).getText().toString();
        details.findViewById(R.id.iv_code).performClick();
        Activity bigCode = next(details);
        // The big code screen shows only the order code's digits, so the code is stripped of
        // non-digits before comparing.
        assertTrue(code.replaceAll("[^0-9]", "").equals(texts(bigCode).get(0)));

        // Asking for a refund and confirming moves the order to 已退款.
        tap(details, "申请退款");
        confirm();
        waitFor(() -> texts(details).contains("订单状态 ：已退款"));
    }

    @Test
    public void foodsGoThroughTheBottomSheetCartWithAnAddOnAndACouponToWeChatPay() {
        ShoppingMainActivity shop = shop();
        reveal(shop, "卖品");
        tapInRow(shop, "卖品", R.id.tv_food_more);
        Activity foods = next(shop);
        waitFor(() -> texts(foods).contains("柠檬茶"));
        // a food taken out of the cart before the set leaves the set's add-on with the set
        tapInRow(foods, "柠檬茶", "＋");
        tapInRow(foods, "爆米花可乐套餐", "＋");
        tapInRow(foods, "柠檬茶", "－");
        tapInRow(foods, "柠檬茶", "＋");
        tapInRow(foods, "柠檬茶", "＋");
        tapInRow(foods, "柠檬茶", "＋");
        tapInRow(foods, "柠檬茶", "＋");
        // Four teas at ¥15 plus the set make ¥84, so the set is ¥24; one tea fewer makes ¥69.
        assertTrue(texts(foods).contains("¥84"));
        tapInRow(foods, "柠檬茶", "－");
        assertTrue(texts(foods).contains("¥69"));

        tap(foods, "去结算");
        // A cart holding the set with an add-on on offer asks for the add-on to be picked first;
        // the dialog is dismissed and the add-on screen opened.
        assertTrue(dialogTexts().contains("您购物车里包含加价购的商品哟，请点击去换购换购超值商品吧"));
        dialog().dismiss();
        tap(foods, "去选购");
        Activity addOns = next(foods);
        tap(addOns, "芝士热狗（换购）");
        tap(addOns, "确定");
        returnTo(foods, addOns);
        // The add-on adds ¥5: ¥69 + 5 = ¥74.
        assertTrue(texts(foods).contains("¥74"));

        tap(foods, "去结算");
        Activity confirm = next(foods);
        waitFor(() -> texts(confirm).contains("商品金额 ¥74"));
        tap(confirm, "提交订单");
        // Submitting without a pickup way is refused.
        assertEquals("请选择取餐方式", ShadowToast.getTextOfLatestToast());
        tap(confirm, "选择优惠券");
        Activity coupons = next(confirm);
        tap(coupons, "购买套餐或可乐满20元可用");
        tap(coupons, "确认选择");
        returnTo(confirm, coupons);
        // The coupon takes ¥5 off ¥74, leaving ¥69 to pay.
        assertTrue(texts(confirm).contains("商品金额 ¥74  优惠 -¥5"));
        assertTrue(texts(confirm).contains("¥69"));
        Activity take = pickup(confirm);
        tap(take, "前台自取");
        tap(take, "确定");
        returnTo(confirm, take);
        assertTrue(texts(confirm).contains("前台自取 "));

        tap(confirm, "提交订单");
        waitFor(confirm::isFinishing);
        Activity pay = next(confirm);
        waitFor(() -> texts(pay).contains("微信支付"));
        assertTrue(texts(pay).contains("69"));
        installWeChat(pay);
        payWith(pay, "微信支付");
        // With willPay off, the WeChat answer screen is already finishing and raises the cancel
        // toast.
        Activity weChatResult = opened(pay);
        assertTrue(weChatResult.isFinishing());
        assertEquals("用户取消支付", ShadowToast.getTextOfLatestToast());

        // paid through the billing service, the order opens its details: paid once the service confirms it
        IWXAPI.setWillPay(true);
        payWith(pay, "微信支付");
        opened(pay);
        // markPaid tells the server that the order, read from the payment screen's ORDER extra, is
        // paid; it must succeed before the details screen can show 已支付.
        assertTrue(server.markPaid(((Order) pay.getIntent().getSerializableExtra("ORDER")).order_num));
        Activity details = opened(pay, ShopOrderDetailsActivity.class);
        waitFor(() -> texts(details).contains("订单状态 ：已支付"));

        // the paid foods leave the food list's cart, and the next order holds only its own
        comeBackTo(foods);
        // indexOfSubList looks for the texts side by side: an empty cart at ¥0, then one tea at
        // ¥15 after one tap.
        assertTrue(Collections.indexOfSubList(texts(foods), Arrays.asList("购", "¥0")) >= 0);
        tapInRow(foods, "柠檬茶", "＋");
        assertTrue(Collections.indexOfSubList(texts(foods), Arrays.asList("购", "1", "¥15")) >= 0);
    }


    @Test
    public void eachDeliveryPointOffersItsKindOfPlaceAndTime() {
        HomePageActivity home = home();
        // as the order screen opens it before the server names a pickup kind
        Intent intent = new Intent(home, ShopTakeAddressActivity.class);
        intent.putExtra(Broadcasts.ExtraKeys.EXTRA_TAKE_TYPE, "4");
        Activity take = Robolectric.buildActivity(ShopTakeAddressActivity.class, intent).setup().get();
        pointsShown(take);
        tap(take, "送餐到座");
        tap(take, "确定");
        // Confirming 送餐到座 without a place is refused.
        assertEquals("请您选择就餐地点", ShadowToast.getTextOfLatestToast());

        tap(take, "送餐地点");
        settle();
        TextView place = (TextView) take.findViewById(R.id.tv_address_value);
        TextView time = (TextView) take.findViewById(R.id.tv_time_value);
        // The first point is the lobby counter, whose time is a single time of day marked 今天 or
        // 次日.
        assertEquals("影城大厅卖品部", place.getText().toString());
        tap(take, "送餐时间");
        waitWhileRunning(() -> time.getText().length() > 0);
        assertTrue(time.getText().toString().matches("(今天|次日)\\d{1,2}:\\d{2}"));

        tap(take, "送餐地点");
        settle();
        // Two steps on the first wheel reach table delivery at 1号桌; two steps on the second wheel
        // reach 3号桌.
        drag(take, R.id.loop_address1, 2);
        assertEquals("休息区桌号送餐-1号桌", place.getText().toString());
        drag(take, R.id.loop_address2, 2);
        assertEquals("休息区桌号送餐-3号桌", place.getText().toString());
        tap(take, "确定");
        // After the place changed, confirming asks for a time again; the table point's time is
        // then a range HH:MM-HH:MM.
        assertEquals("请您选择取餐时间", ShadowToast.getTextOfLatestToast());
        tap(take, "送餐时间");
        waitWhileRunning(() -> time.getText().length() > 0);
        assertTrue(time.getText().toString().matches("(今天|次日)\\d{2}:\\d{2}-\\d{2}:\\d{2}"));
    }

    @Test
    public void snacksForATicketComeFromTheCurrentCinema() {
        // Logs in first; the activity is then built for show s1.
        shop();
        // no screen opens GoodsActivity: it is started as its callers would, with the show
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GoodsActivity.class);
        intent.putExtra("SHOW_ID", "s1");
        Activity goods = Robolectric.buildActivity(GoodsActivity.class, intent).setup().get();
        waitFor(() -> texts(goods).contains("中杯可乐"));
        assertTrue(texts(goods).contains("爆米花可乐套餐"));
        assertFalse(texts(goods).contains("单人观影套餐"));
        tapInRow(goods, "中杯可乐", R.id.goods_add);
        tapInRow(goods, "中杯可乐", R.id.goods_add);
        // Two colas at ¥12 give 24, and the result's GOODS extra carries num 2 as JSON.
        assertEquals("24", ((TextView) goods.findViewById(R.id.goods_price)).getText().toString());
        tap(goods, "确定");
        assertTrue(shadowOf(goods).getResultIntent().getStringExtra("GOODS").contains("\"num\":\"2\""));
    }

    @Test
    public void moreSnacksChosenWithATicketJoinTheOrder() {
        SeatActivity seat = TicketTestCase.seats(showtimes(home()), TicketTestCase.ECHOES, "18:30");
        // One ECHOES seat at 18:30 for 13800000001; the order starts at ¥52.
        Activity order = TicketTestCase.lockRecommended(seat, "1", "13800000001", "abcdef");
        assertTrue(texts(order).contains("¥52"));
        tap(order, "更多小吃 >");
        Activity more = next(order);
        tapInRow(more, "可乐", R.id.morebtn_jia);
        tapInRow(more, "可乐", R.id.morebtn_jia);
        tap(more, "确定");
        returnTo(order, more);
        // Two colas add ¥24 (¥52 + 24 = ¥76), with the ticket itself at ¥50.
        waitFor(() -> texts(order).contains("¥76"));
        assertTrue(texts(order).contains("电影票¥50+小吃¥24"));
    }
}
