/*
 * Checks that promotion entries open web pages with the right addresses, that the promotion lists
 * fill again after a failed pull, and that a promotion page's script bridge can switch the home
 * page's cinema. Also walks the personal center's Q&A, about and feedback screens, including the
 * feedback form's checks. It sets a text colour in the colour settings and looks for it on a
 * screen opened afterwards. Screens that no tap reaches are built directly with Robolectric; the
 * others come from taps followed by next() or opened().
 */
package com.jalladex.custom;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.jalladex.custom.application.AppContext;
import com.jalladex.custom.color.SettingColorActivity;
import com.jalladex.custom.ui.activity.HomePageActivity;
import com.jalladex.custom.ui.activity.PromotionDetailActivity;
import com.jalladex.custom.ui.activity.PromotionListActivity;
import com.jalladex.custom.ui.activity.shopping.ShoppingMainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Promotions (the cinema's notice, the shop tab's advert and promotions, the promotion list) load their
 * pages; the personal center's Q&A, about and feedback; the colours set in SettingColorActivity.
 */
public class PromotionMoreJobsTest extends ShopTestCase {

    @Test
    public void promotionsOpenTheirPages() {
        HomePageActivity home = home();
        Activity main = showtimes(home);
        tap(main, "周二会员日，会员卡购票再享优惠");
        Activity notice = next(main);
        // The notice's page address carries the current cinema id, c1.
        assertEquals("http://m.cinema-app.example/notice/c1", loaded(notice, R.id.webview));

        ShoppingMainActivity shop = tab(home, "PromotionList");
        // The advert image is only found once the shop tab has loaded, hence the wait before
        // clicking it.
        waitFor(() -> shop.findViewById(R.id.iv_advert_one) != null);
        shop.findViewById(R.id.iv_advert_one).performClick();
        Activity advert = next(shop);
        assertTrue(loaded(advert, R.id.wapview_promotion_detail).startsWith("http://m.cinema-app.example/promo/snack?"));
        reveal(shop, "周二会员日——每周二会员卡购票享额外优惠");
        tap(shop, "周二会员日——每周二会员卡购票享额外优惠");
        Activity tuesday = next(shop);
        String url = loaded(tuesday, R.id.wapview_promotion_detail);
        assertTrue(url.startsWith("http://m.cinema-app.example/promo/tuesday?"));
        // The Tuesday page's query names the current cinema as cinemaId=c1.
        assertTrue(url.contains("&cinemaId=c1&"));
        tap(shop, "新用户领券——登录即领10元观影代金券");
        // The new-user promotion opens the login screen rather than a page.
        assertEquals("LoginActivityNew", next(shop).getClass().getSimpleName());
        // a pull that failed leaves the list to be pulled again
        offline(true);
        // Pulling offline empties the list to 暂无活动; a second pull online fills it again.
        pull(shop.findViewById(R.id.promotion_list_view), false);
        waitFor(() -> texts(shop).contains("暂无活动"));
        offline(false);
        pull(shop.findViewById(R.id.promotion_list_view), false);
        waitFor(() -> !texts(shop).contains("暂无活动"));

        // no screen opens the old promotion list any more
        Activity list = Robolectric.buildActivity(PromotionListActivity.class).setup().get();
        waitFor(() -> texts(list).contains("开通电子会员卡——在线开卡，购票立享折扣"));
        tap(list, "周二会员日——每周二会员卡购票享额外优惠");
        assertTrue(loaded(next(list), R.id.wapview_promotion_detail).startsWith("http://m.cinema-app.example/promo/tuesday?"));
        offline(true);
        pull(list.findViewById(R.id.promotion_list_view), false);
        waitFor(() -> texts(list).contains("暂无活动"));
        offline(false);
        pull(list.findViewById(R.id.promotion_list_view), false);
        waitWhileRunning(() -> texts(list).contains("周二会员日——每周二会员卡购票享额外优惠"));

        // the page's bridge answers the promotion's own site only; a cinema it names becomes the home page's
        WebView page = tuesday.findViewById(R.id.wapview_promotion_detail);
        // The bridge is the object the page registered under the name promo.
        PromotionDetailActivity.JSNotify bridge = (PromotionDetailActivity.JSNotify) shadowOf(page).getJavascriptInterface("promo");
        String cinema = "{\"city_id\":\"499\",\"city_name\":\"北京\",\"cinema_id\":\"c2\",\"cinema_name\":\"星光影城（海淀店）\"}";
        // With another site loaded, the bridge's action starts nothing.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://www.example.com/");
        bridge.action(cinema);
        settle();
        assertFalse(started(tuesday));
        // After the promotion's own url is loaded, the same call opens the home page and stores c2
        // as the cache's cinema id.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, url);
        bridge.action(cinema);
        assertTrue(opened(tuesday) instanceof HomePageActivity);
        assertEquals("c2", AppContext.getInstance().cache.getCinemaId());
    }

    @Test
    public void personalCenterAnswersQuestionsAboutAndFeedback() {
        Activity mine = tab(home(), "PersonalCenter");
        tap(mine, "常见问题");
        Activity qa = next(mine);
        waitFor(() -> texts(qa).contains("如何取票？"));
        assertTrue(texts(qa).contains("支付成功后凭取票码在影城自助取票机取票。"));
        tap(mine, "关于我们");
        Activity about = next(mine);
        assertTrue(texts(about).contains("当前版本：V5.4.0"));

        tap(mine, "意见反馈");
        Activity feedback = next(mine);
        tap(feedback, "提交");
        // Empty feedback is refused before the contact is checked.
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
        type(feedback, R.id.feedback_input, "希望增加杜比厅的场次");
        // A seven-digit contact fails the mobile check; eleven digits pass and the screen
        // finishes.
        type(feedback, R.id.feedback_contact, "1380000");
        tap(feedback, "提交");
        assertEquals(feedback.getString(R.string.mobile_error), ShadowToast.getTextOfLatestToast());
        type(feedback, R.id.feedback_contact, "13800000000");
        tap(feedback, "提交");
        waitFor(feedback::isFinishing);
        assertEquals("提交成功，感谢您的反馈", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aColourSetInSettingsShowsOnTheScreens() {
        // The personal center is opened before the colour is set, so the feedback screen it opens
        // afterwards shows whether the colour reaches new screens.
        Activity mine = tab(home(), "PersonalCenter");
        // no screen opens the colour settings: started as ActivityNavigator.openSettingColor does
        Activity colors = Robolectric.buildActivity(SettingColorActivity.class).setup().get();
        reveal(colors, "主文字");
        tap(colors, "主文字");
        ((EditText) dialog().findViewById(R.id.et_input)).setText("#FF1E88E5");
        confirm();
        reveal(colors, "#FF1E88E5");
        assertTrue(texts(colors).contains("#FF1E88E5"));
        colors.finish();

        tap(mine, "意见反馈");
        Activity feedback = next(mine);
        // 0xFF1E88E5 is the int form of #FF1E88E5, a negative int in Java, matching what
        // getCurrentTextColor returns.
        assertEquals(0xFF1E88E5, ((TextView) feedback.findViewById(R.id.feedback_contact_title)).getCurrentTextColor());
    }
}
