/*
 * Exercises the member-card screens reached from the personal center: the card list and default
 * card, binding and unbinding, recharge with a check of the balance, the card password, and an
 * electronic card bought online. Payment and location are set on PayTask and LocationClient, whose
 * static switches outlast a test, so an After hook turns both off again. Results of screens opened
 * for a result go back through returnTo. A payment is completed by marking the order paid on the
 * server, then refreshing the screen or bringing it back.
 */
package com.jalladex.custom;

import android.app.Activity;

import androidx.test.platform.app.InstrumentationRegistry;

import com.alipay.sdk.app.PayTask;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.jalladex.custom.net.entity.MemberCard;
import com.jalladex.custom.net.entity.Order;
import com.jalladex.custom.ui.activity.PersonalCenterActivity;
import com.jalladex.custom.ui.activity.SelectCinemaActivity;
import com.jalladex.custom.ui.activity.SelectCityActivity;
import com.jalladex.custom.ui.activity.card.BindMemberCardActivity;
import com.jalladex.custom.ui.activity.card.CardAccountActivity;
import com.jalladex.custom.ui.activity.card.CardDetailActivity;
import com.jalladex.custom.ui.activity.card.CardRechargeActivity;
import com.jalladex.custom.ui.activity.card.CardRechargeSuccessActivity;
import com.jalladex.custom.ui.activity.card.CardTransactionActivity;
import com.jalladex.custom.ui.activity.card.MemberCardOnlineDetailsActivity;
import com.jalladex.custom.ui.activity.card.ModifyCardPwdActivity;
import com.jalladex.custom.ui.activity.card.MyCardListActivity;
import com.jalladex.custom.ui.activity.card.OnLineCardXieYiActivity;
import com.jalladex.custom.ui.activity.order.OrderPaymentActivityNew;

import app.util.ActivityNavigator;

import org.junit.After;
import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import static org.junit.Assert.assertTrue;

/**
 * Member cards from the personal center: the list, default card, binding and unbinding, recharge,
 * transactions, card password, and an electronic card bought online. The screen is tall enough for
 * the city list to show 上海.
 */
@Config(qualifiers = "w411dp-h1400dp")
public class MemberCardJobsTest extends MemberTestCase {

    /**
     * The switches are static and last for the whole JVM, so each test starts with payment refused
     * and no location, whatever the previous test set.
     */
    @After
    public void billingAndLocationOff() {
        PayTask.setWillPay(false);
        LocationClient.setLocation(null);
    }

    /** 影迷小王 (13800000000) logs in from the personal center and opens the member cards. */
    private static MyCardListActivity cardList() {
        // The four-argument login and personalCenter() come from MemberTestCase.
        PersonalCenterActivity mine = personalCenter();
        login(mine, "13800000000", "123456", "影迷小王");
        tap(mine, "会员卡");
        return opened(mine, MyCardListActivity.class);
    }

    @Test
    public void cardListDefaultCardBindAndUnbind() {
        MyCardListActivity list = cardList();
        // The list groups the digits of a card number, so 8800000002 shows as "8800 0000 02".
        waitFor(() -> texts(list).containsAll(Arrays.asList("8800 0000 01", "星光银卡", "8800 0000 02", "观影权益卡")));
        tap(list, "8800 0000 02");
        Activity second = opened(list, CardDetailActivity.class);
        tap(second, "设为默认卡");
        // the list marks the cards as the server answers
        waitFor(() -> !list.cardAdapter.cards.get(0).isDefault());
        tap(list, "8800 0000 01");
        Activity first = opened(list, CardDetailActivity.class);
        // The first card's detail offers 设为默认卡 again because it lost the default mark.
        assertTrue(texts(first).contains("设为默认卡"));
        tap(first, "设为默认卡");
        waitFor(() -> !list.cardAdapter.cards.get(1).isDefault());

        list.findViewById(R.id.addimage).performClick();
        Activity bind = opened(list, BindMemberCardActivity.class);
        type(bind, R.id.bind_card_number, "8800000003");
        type(bind, R.id.bind_card_password, "654321");
        tap(bind, "绑定");
        // Card 8800000003 is not found at the cinema chosen at first, so binding fails until a 上海
        // cinema is picked.
        dialog("会员卡不存在，请检查卡号和影城");
        tap(bind, "星光影城（朝阳店）");
        Activity cinemas = opened(bind, SelectCinemaActivity.class);
        tap(cinemas, "北京");
        Activity cities = opened(cinemas, SelectCityActivity.class);
        tap(cities, "上海");
        // The robolectric runner delivers no activity results, so the chosen city is handed back
        // to the cinema choice by hand, and then the chosen cinema to the bind screen.
        returnTo(cinemas, cities);
        tap(cinemas, "海上影城（徐汇店）");
        returnTo(bind, cinemas);
        tap(bind, "绑定");
        // After binding, the bind screen finishes and the list shows the new card, "8800 0000 03",
        // with a balance of 50.00, with no returnTo needed.
        waitFor(() -> bind.isFinishing() && texts(list).containsAll(Arrays.asList("8800 0000 03", "50.00")));

        tap(list, "8800 0000 03");
        Activity third = opened(list, CardDetailActivity.class);
        tap(third, "解除绑定");
        tapInDialog("确定");
        waitFor(() -> !texts(list).contains("8800 0000 03") && texts(list).contains("8800 0000 02"));
    }

    @Test
    public void aRechargePaidThroughTheBillingServiceRaisesTheBalance() {
        MyCardListActivity list = cardList();
        tap(list, "8800 0000 01");
        Activity card = opened(list, CardDetailActivity.class);
        // The starting balance is read from the MemberCard passed as the CARD extra, where it is
        // kept as a string.
        double balance = Double.parseDouble(((MemberCard) card.getIntent().getSerializableExtra("CARD")).balance);
        tap(card, "充值");
        Activity recharge = opened(card, CardRechargeActivity.class);
        waitFor(() -> texts(recharge).containsAll(Arrays.asList("100", "支付宝")));
        tap(recharge, "100");
        tap(recharge, "支付宝");
        tap(recharge, "立即充值");
        // PayTask still refuses at this point, so the app reports a cancelled payment and stays on
        // the recharge screen.
        toast("用户取消支付");

        PayTask.setWillPay(true);
        tap(recharge, "立即充值");
        Activity result = opened(recharge, CardRechargeSuccessActivity.class);
        // The result screen first shows that it is waiting, because the server has not yet been
        // told that the order is paid.
        waitFor(() -> texts(result).contains("订单状态：等待支付结果"));
        // the billing service tells the server that the order is paid
        assertTrue(server.markPaid(((MemberCard) result.getIntent().getSerializableExtra("CARD")).rechargeOrderId));
        tap(result, "刷新");
        // Example: a balance of 200.00 plus 100 gives "300.00", the two-decimal form the screens
        // show.
        String after = String.format("%.2f", balance + 100);
        waitFor(() -> texts(result).containsAll(Arrays.asList("订单状态：充值成功", "充值后余额：" + after)));
        // The card detail and the list show the new balance as well, without being reopened.
        assertTrue(texts(card).contains(after) && texts(list).contains(after));
        // the screen's refresh countdown stops with it
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(result);
        // Threads whose class names start with the activity's name, such as its inner classes,
        // must all be gone once it is destroyed.
        waitFor(() -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(thread -> thread.getClass().getName().startsWith(CardRechargeSuccessActivity.class.getName())));

        tap(card, "交易记录");
        Activity transactions = opened(card, CardTransactionActivity.class);
        // The recharge appears in the transaction records as 充值, for 100.00.
        waitFor(() -> texts(transactions).containsAll(Arrays.asList("充值", "100.00")));
        // nothing in the app opens CardAccountActivity: it shows the same records from a card number and cinema
        ActivityNavigator.openCardAccount(card, "8800000001", "c1");
        Activity account = opened(card, CardAccountActivity.class);
        waitFor(() -> texts(account).containsAll(Arrays.asList("充值", "100.00")));
    }

    @Test
    public void theCardPasswordChangesWithTheSmsCode() {
        MyCardListActivity list = cardList();
        tap(list, "8800 0000 02");
        Activity card = opened(list, CardDetailActivity.class);
        tap(card, "修改密码");
        Activity password = opened(card, ModifyCardPwdActivity.class);
        // The phone number of the logged-in account, 13800000000, is shown masked.
        assertTrue(texts(password).contains("138****0000"));
        tap(password, "确定");
        toast("请输入验证码");
        tap(password, "获取验证码");
        toast("验证码已发送");
        String code = server.smsCode("13800000000");
        // A code one above the real code, modulo 10^6 and padded to six digits, always differs
        // from it: 123456 becomes 123457, and 999999 becomes 000000.
        type(password, R.id.et_mobile_code, String.format("%06d", (Integer.parseInt(code) + 1) % 1000000));
        type(password, R.id.et_pwd, "246810");
        tap(password, "确定");
        dialog("验证码错误或已过期");
        // The code the server issued, read through server.smsCode, is accepted.
        type(password, R.id.et_mobile_code, code);
        tap(password, "确定");
        toast("密码修改成功");
    }

    @Test
    public void anElectronicCardBoughtOnlineJoinsTheCards() {
        // The location is set before personalCenter() starts the app, so the app has it from its
        // first request.
        LocationClient.setLocation(new BDLocation(39.915, 116.404, "北京市", "北京市东城区东长安街1号"));
        PersonalCenterActivity mine = personalCenter();
        // A newly registered number has no cards, so the list offers 点击绑定会员卡 in place of cards.
        register(mine, "13900000201");
        tap(mine, "会员卡");
        MyCardListActivity list = opened(mine, MyCardListActivity.class);
        tap(list, "点击绑定会员卡");
        Activity bind = opened(list, BindMemberCardActivity.class);
        // The bind screen lists the card levels that can be bought online.
        waitFor(() -> texts(bind).containsAll(Arrays.asList("星光银卡", "星光金卡")));
        tap(bind, "星光金卡");
        Activity level = opened(bind, MemberCardOnlineDetailsActivity.class);
        waitFor(() -> texts(level).containsAll(Arrays.asList("星光金卡", "100", "《会员卡协议》")));
        tap(level, "《会员卡协议》");
        // The agreement screen is opened and left open, and the test goes on from the level
        // screen.
        opened(level, OnLineCardXieYiActivity.class);
        tap(level, "立即支付");
        tapInDialog("确认");
        // The card password is typed on the number keyboard shown in the dialog after the
        // confirmation.
        typePassword("135790");
        Activity pay = opened(level, OrderPaymentActivityNew.class);
        waitFor(() -> texts(pay).containsAll(Arrays.asList("100", "支付宝")));
        PayTask.setWillPay(true);
        payWith(pay, "支付宝");
        waitFor(pay::isFinishing);
        // The order number comes from the Order passed to the payment screen as the ORDER extra.
        assertTrue(server.markPaid(((Order) pay.getIntent().getSerializableExtra("ORDER")).order_num));
        // Pausing and resuming the level screen makes it show the card-opening result that is
        // asserted next.
        comeBackTo(level);
        dialog("开卡成功，电子会员卡已放入您的卡包");
        tapInDialog("我知道了");
        // Dismissing the success dialog finishes the level screen.
        assertTrue(level.isFinishing());
        tap(mine, "会员卡");
        Activity cards = opened(mine, MyCardListActivity.class);
        // Reopened from the personal center, the list now holds the gold card that was bought.
        waitFor(() -> texts(cards).contains("星光金卡"));
    }
}
