/*
 * Sends push messages as broadcast intents shaped like the push library's deliveries, then checks
 * how the app reacts depending on whether its screens are running or stopped. The first test
 * accepts a foreground dialog, then brings up a floating debug button from the feedback screen and
 * uses it to list messages and then remove itself. The second stops every screen before pushing
 * and inspects the notifications that are posted, including one filtered out by cinema. The third
 * checks the share dialog's outcome, and that an advert page offers no share button.
 */
package com.jalladex.custom;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;

import androidx.test.platform.app.InstrumentationRegistry;

import com.jalladex.custom.ui.activity.HomePageActivity;
import com.jalladex.custom.ui.activity.SelectCinemaActivity;
import com.jalladex.custom.ui.activity.SelectCityActivity;
import com.jalladex.custom.ui.activity.shopping.ShoppingMainActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Push messages delivered as JPush delivers them (a broadcast to the app's receiver) become a dialog in
 * the foreground or a notification in the background, each opening the screen it names; the debug list
 * of messages; sharing a promotion through the share stand-in.
 */
public class PushShareJobsTest extends ShopTestCase {

    /**
     * Pages load this address with a query appended, so tests compare it as a prefix followed by
     * '?'.
     */
    private static final String WEEKEND = "http://m.cinema-app.example/promo/weekend";

    /** A custom message as JPush hands it to the app's receiver: title, text and the extras' JSON. */
    private static void push(String title, String message, String extras) {
        // The action, category and package give the intent the same shape as the push library's
        // custom-message delivery.
        Intent intent = new Intent("cn.jpush.android.intent.MESSAGE_RECEIVED");
        intent.addCategory("com.cinema.ximanke");
        intent.setPackage("com.cinema.ximanke");
        intent.putExtra("cn.jpush.android.TITLE", title);
        intent.putExtra("cn.jpush.android.MESSAGE", message);
        // The extras JSON is embedded as a quoted string under "extras", and JSONObject.quote
        // escapes its inner quotes, so {"type":"2"} becomes {"extras":"{\"type\":\"2\"}"} and the
        // receiver must parse it a second time.
        intent.putExtra("cn.jpush.android.EXTRA", "{\"extras\":" + org.json.JSONObject.quote(extras) + "}");
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        // Broadcasts are delivered on the main looper, so idling it runs the receiver, and
        // whatever the receiver posts, before push returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aMessageInTheForegroundAsksThenOpensItsPromotionAndIsListedForDebugging() {
        HomePageActivity home = home();
        // A type 2 message with a url is a promotion, and with home in the foreground it appears
        // as a dialog showing the message text.
        push("周末特惠", "周末观影第二张半价", "{\"type\":\"2\",\"url\":\"" + WEEKEND + "\"}");
        assertTrue(dialogTexts().contains("周末观影第二张半价"));
        tapInDialog("确定");
        assertTrue(loaded(next(home), R.id.wapview_promotion_detail).startsWith(WEEKEND + "?"));

        // the debug button: 110 sent ten times from the feedback screen, then a tap on it
        Activity mine = tab(home, "PersonalCenter");
        tap(mine, "意见反馈");
        Activity feedback = next(mine);
        type(feedback, R.id.feedback_input, "110");
        // Overlay permission is granted first because the debug button is added as its own window;
        // submitting 110 ten times is what brings the button up.
        ShadowSettings.setCanDrawOverlays(true);
        for (int i = 0; i < 10; i++) {
            tap(feedback, "提交");
        }
        WindowManager windows = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        List<View> added = ((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews();
        // The debug button is the last view added to the window manager, read through
        // Robolectric's shadow.
        View debugButton = added.get(added.size() - 1);
        debugButton.performClick();
        Activity messages = next(feedback);
        assertTrue(texts(messages).contains("周末特惠"));
        // Each listed message shows every extras field, and any field the push left out reads
        // null.
        assertTrue(texts(messages).contains("type=2 url=" + WEEKEND + " cinema_all=null cinema_include=null movie_id=null start_time=null"));
        debugButton.performLongClick();
        Activity close = next(feedback);
        tap(close, close.getString(R.string.common_ok));
        // After the long click and the confirmation, the button's view must be gone from the
        // window manager.
        assertFalse(((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews().contains(debugButton));
    }

    @Test
    public void aMessageInTheBackgroundBecomesANotificationForItsScreen() {
        // Every activity on the first-run path is collected so that all of them can be paused and
        // stopped, which leaves the app in the background.
        List<Activity> shown = new ArrayList<>();
        shown.add(launch());
        SelectCityActivity city = next(shown.get(0));
        shown.add(city);
        tap(city, "北京");
        SelectCinemaActivity cinema = next(city);
        shown.add(cinema);
        tap(cinema, "星光影城（朝阳店）");
        HomePageActivity home = next(cinema);
        shown.add(home);
        shown.add(showtimes(home));
        for (Activity activity : shown) {   // the home button, once the showtimes are in: every screen stops
            InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
            InstrumentationRegistry.getInstrumentation().callActivityOnStop(activity);
        }
        push("周末特惠", "周末观影第二张半价", "{\"type\":\"2\",\"url\":\"" + WEEKEND + "\"}");
        // The notification ids checked below match the message types: the type 2 promotion is read
        // as id 2 and the type 1 home message as id 1.
        NotificationManager manager = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
        // a home message for other cinemas only is not shown
        push("本周新片", "上海影城新片", "{\"type\":\"1\",\"cinema_all\":\"0\",\"cinema_include\":[\"c3\"]}");
        // Setting cinema_all to 0 with an include list of only c3 leaves out the current cinema,
        // so no notification 1 is posted.
        assertNull(shadowOf(manager).getNotification(1));
        // Setting cinema_all to 1 covers every cinema, so this message is posted as notification
        // 1.
        push("本周新片", "星河守望者热映中", "{\"type\":\"1\",\"cinema_all\":\"1\",\"movie_id\":[\"m1\"]}");

        Notification promotion = shadowOf(manager).getNotification(2);
        assertEquals("周末特惠", shadowOf(promotion).getContentTitle().toString());
        Intent opens = shadowOf(promotion.contentIntent).getSavedIntent();
        // The saved intent behind the notification's PendingIntent is replayed into a new
        // PromotionDetailActivity, which must load the weekend page.
        Activity page = org.robolectric.Robolectric.buildActivity(
                com.jalladex.custom.ui.activity.PromotionDetailActivity.class, opens).setup().get();
        assertTrue(loaded(page, R.id.wapview_promotion_detail).startsWith(WEEKEND + "?"));
        Intent homePage = shadowOf(shadowOf(manager).getNotification(1).contentIntent).getSavedIntent();
        assertEquals(HomePageActivity.class.getName(), homePage.getComponent().getClassName());
        assertEquals("星河守望者热映中", shadowOf(shadowOf(manager).getNotification(1)).getContentText().toString());
    }

    @Test
    public void sharingAPromotionGoesToTheShareStandIn() {
        ShoppingMainActivity shop = tab(home(), "PromotionList");
        // The shop tab's data has loaded once the 商城 heading shows.
        waitFor(() -> texts(shop).contains("商城"));
        reveal(shop, "周二会员日——每周二会员卡购票享额外优惠");
        tap(shop, "周二会员日——每周二会员卡购票享额外优惠");
        Activity page = next(shop);
        tap(page, "分享");
        tapInDialog("微信好友");
        // Choosing WeChat friends in the share dialog ends with the share-failed toast.
        assertEquals("分享失败", ShadowToast.getTextOfLatestToast());

        waitFor(() -> shop.findViewById(R.id.iv_advert_one) != null);
        shop.findViewById(R.id.iv_advert_one).performClick();
        // Unlike a promotion row's page, the advert's page must offer no share button.
        assertFalse(texts(next(shop)).contains("分享"));
    }
}
