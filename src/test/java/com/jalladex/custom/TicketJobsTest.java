/*
 * Two Robolectric tests drive the app through TicketTestCase's helpers as a person would tap, and
 * check the texts on screen. The first switches films in the showtimes cover flow and checks which
 * day tabs and shows appear. The second buys two recommended seats for PANDA's 16:45 show with a
 * member card, then follows that order to the home page's reminder dialog, the order list and a
 * refund. showtimes() stores the home activity in the inherited field, so the later tab(home,
 * ...), showtimes(home) and myOrders() calls rely on it being made first.
 */
package com.jalladex.custom;

import android.widget.ImageView;

import com.jalladex.custom.ui.activity.MainActivity;
import com.jalladex.custom.ui.activity.SeatActivity;
import com.jalladex.custom.ui.activity.order.OrderConfirmActivity;
import com.jalladex.custom.ui.activity.order.OrderListActivity;
import com.jalladex.custom.ui.activity.order.OrderPaySuccessActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import app.util.TicketDialog;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Showtimes, and a ticket bought with a member card from the app's start: its ticket code, the home
 * page's reminder, the order list, and its refund.
 */
public class TicketJobsTest extends TicketTestCase {

    @Test
    public void showtimesFollowTheChosenFilmAndDay() {
        MainActivity main = showtimes();
        assertTrue(texts(main).containsAll(Arrays.asList("10:30", "14:00", "19:30", " 会员价54元 ")));
        // startingWith throws an AssertionError when no text starts with the prefix, so this
        // asserts that the first film has a day-after-tomorrow tab.
        startingWith(main, "后天");

        // 熊猫快递 plays today and tomorrow only
        main.stageFlow.setSelection(PANDA);
        settle();
        // Waiting for 16:45 makes sure the next check reads the new film's tabs, not the old
        // film's.
        waitFor(() -> texts(main).contains("16:45"));
        assertFalse(texts(main).stream().anyMatch(text -> text.startsWith("后天")));

        // 深海回声 opens tomorrow: nothing today, tomorrow's show one tap away
        main.stageFlow.setSelection(ECHOES);
        settle();
        waitFor(() -> texts(main).contains("今日暂无排片"));
        // startingWith returns the whole tab text, and tap needs that exact text.
        tap(main, startingWith(main, "查看明天"));
        assertTrue(texts(main).containsAll(Arrays.asList("18:30", "含服务费¥2", "购票")));
    }

    @Test
    public void twoSeatsBoughtWithMemberCardAreRemindedListedAsPaidAndRefunded() {
        SeatActivity seat = seats(showtimes(), PANDA, "16:45");
        OrderConfirmActivity order = lockRecommended(seat, "2", "13800000000", "123456");
        pickCard(order, "8800 0000 01");
        tap(order, "使用会员卡支付");
        // The card number is shown without spaces. The two seats total ¥72, which the dialog later
        // splits as ×2.
        assertTrue(texts(order).containsAll(Arrays.asList("8800000001", "¥72")));
        tap(order, "确认支付");
        typePassword("123456");

        OrderPaySuccessActivity paid = opened(order);
        waitFor(() -> texts(paid).contains("申请退票"));
        show(paid);
        // substring(4) drops each four-character label, and the pickup and verification codes are
        // joined.
        String code = startingWith(paid, "取票码：").substring(4) + startingWith(paid, "验证码：").substring(4);
        assertNotNull(((ImageView) paid.findViewById(R.id.mqrcode)).getDrawable());
        tap(paid, "¥72");
        settle();
        assertTrue(dialogTexts().containsAll(Arrays.asList("会员票", "×2", "¥72")));

        // the home page reminds of the ticket until told not to
        MainActivity main = tab(home, "main");
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof TicketDialog);
        // The regex puts a space after every six characters, e.g. "abcdefghijkl" becomes "abcdef
        // ghijkl ".
        assertTrue(dialogTexts().contains(code.replaceAll("(.{6})", "$1 ")));
        tapInDialog("不再提醒");
        showtimes(home);
        // The pause gives a reminder time to reappear on the new showtimes screen before it is
        // checked.
        pause(500);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        OrderListActivity orders = myOrders();
        waitFor(() -> texts(orders).contains("购票成功"));
        assertTrue(texts(orders).containsAll(Arrays.asList("熊猫快递", "2张", "¥72")));

        tap(orders, "熊猫快递");
        OrderPaySuccessActivity ticket = opened(orders);
        tap(ticket, "申请退票");
        // confirm() answers the refund confirmation dialog.
        confirm();
        waitFor(() -> texts(ticket).contains("已退票"));
        assertFalse(texts(ticket).contains("申请退票"));
    }
}
