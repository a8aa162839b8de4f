/*
 * Drives the personal center as a logged-in member against the API server that AppTestCase starts,
 * and checks only what the screens show, read through texts and waitFor. Each test starts at
 * personalCenter() and logs in, then opens each screen with opened(from, type), which passes over
 * earlier intents in the shared queue of started activities. The first test reads the coupon tabs
 * and the VIP level. The second spends points on a coupon twice, so its second try runs on the
 * balance that the first one left.
 */
package com.jalladex.custom;

import android.app.Activity;

import com.jalladex.custom.ui.activity.PersonalCenterActivity;
import com.jalladex.custom.ui.activity.mine.ExChangeActivity;
import com.jalladex.custom.ui.activity.mine.ExChangeRecordActivity;
import com.jalladex.custom.ui.activity.mine.MyCouponActivity;
import com.jalladex.custom.ui.activity.mine.VipActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;

import static org.junit.Assert.assertTrue;

/**
 * My coupons by state, the VIP level, and points exchanged for coupons, from the personal center.
 */
public class CouponPointsJobsTest extends MemberTestCase {

    @Test
    public void couponsAreListedByStateAndTheVipLevelShowsTheWayUp() {
        PersonalCenterActivity mine = personalCenter();
        login(mine, "13800000000", "123456", "影迷小王");
        tap(mine, "我的优惠券");
        // The coupons come from the server after the screen opens, so the tab labels are waited
        // for rather than asserted at once.
        Activity coupons = opened(mine, MyCouponActivity.class);
        // other jobs may use the unused ones: the used 8元 and the expired 6元 coupons stay where they are
        waitFor(() -> texts(coupons).containsAll(Arrays.asList("已过期(1)", "无门槛", "满40元可用")));
        assertTrue(texts(coupons).stream().anyMatch(t -> t.startsWith("未使用(")));
        assertTrue(texts(coupons).stream().anyMatch(t -> t.startsWith("已使用(")));
        // turned sideways, the screen is made again with its tabs
        Activity turned = Robolectric.buildActivity(MyCouponActivity.class, coupons.getIntent()).setup().recreate().get();
        // The recreated screen loads its tabs again, so the expired count has to be waited for
        // anew.
        waitFor(() -> texts(turned).contains("已过期(1)"));
        turned.finish();

        tap(mine, "会员等级");
        Activity vip = opened(mine, VipActivity.class);
        // No wait here: opened() has already idled the main looper, so the level and the growth
        // still needed must be on screen when it returns.
        assertTrue(texts(vip).containsAll(Arrays.asList("白银会员", "还差1140成长值才能升级到黄金会员")));
    }

    @Test
    public void pointsBuyACouponUntilTheyAreNotEnough() {
        PersonalCenterActivity mine = personalCenter();
        login(mine, "13800000002", "123456", "积分达人");
        // 150 points and a 100-point coupon allow one exchange: 150 - 100 leaves 50, and 50 is
        // short of the next 100.
        assertTrue(texts(mine).containsAll(Arrays.asList("黄金会员", "150")));
        tap(mine, "我的积分");
        Activity exchange = opened(mine, ExChangeActivity.class);
        waitFor(() -> texts(exchange).containsAll(Arrays.asList("150 积分", "10元观影代金券", "100积分")));
        tap(exchange, "兑换");
        dialog("您目前拥有150积分，需花费100积分，是否确认兑换");
        tapInDialog("确定");
        toast("兑换成功，电子券已放入您的账户");
        // The balance label changes from "150 积分" to "50 积分" only after the server answers the
        // exchange.
        waitFor(() -> texts(exchange).contains("50 积分"));
        tap(exchange, "兑换");
        tapInDialog("确定");
        toast("积分不足，当前积分50，需要100");
        // The failed exchange leaves the balance at 50.
        assertTrue(texts(exchange).contains("50 积分"));

        tap(exchange, "兑换记录");
        Activity record = opened(exchange, ExChangeRecordActivity.class);
        waitFor(() -> texts(record).containsAll(Arrays.asList("10元观影代金券", "-100积分")));
        // The personal center is still open, so its entry is tapped again, and the coupon screen
        // opened earlier in the queue is passed over.
        tap(mine, "我的优惠券");
        Activity coupons = opened(mine, MyCouponActivity.class);
        waitFor(() -> texts(coupons).containsAll(Arrays.asList("未使用(1)", "满30元可用")));
    }
}
