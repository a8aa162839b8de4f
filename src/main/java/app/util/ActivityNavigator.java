/*
 * Static helpers that build explicit Intents for the app's screens and start them from the given
 * Activity or Context. Each helper puts its arguments into extras under string keys, and the
 * target screen must read each one back with the same key and type. Several keys (STATUS, TYPE,
 * CINEMA_ID, CARD, FLAG, shopid) carry different types depending on the helper. Some helpers start
 * for a result with fixed request codes (0, 1, 2, 100, 101, 102), and a few override the
 * transition animation right after starting. openStartPage reads the cached cinema id and city to
 * choose between the home page and city selection.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.baidu.mapapi.search.core.RouteLine;
import com.jalladex.custom.R;
import com.jalladex.custom.application.AppContext;
import com.jalladex.custom.color.SettingColorActivity;
import com.jalladex.custom.entity.Calculate;
import com.jalladex.custom.entity.City;
import com.jalladex.custom.entity.ElectronicCard;
import com.jalladex.custom.entity.EveryTime;
import com.jalladex.custom.entity.FoodBean;
import com.jalladex.custom.entity.LockSeatInfo;
import com.jalladex.custom.entity.Seat;
import com.jalladex.custom.entity.ShopAddress;
import com.jalladex.custom.net.entity.CinemaData;
import com.jalladex.custom.net.entity.MemberCard;
import com.jalladex.custom.net.entity.Order;
import com.jalladex.custom.net.entity.PlayInfo;
import com.jalladex.custom.net.entity.PromotionData;
import com.jalladex.custom.net.entity.ShowInfo;
import com.jalladex.custom.ui.activity.AboutActivity;
import com.jalladex.custom.ui.activity.ComingMovieListActivity;
import com.jalladex.custom.ui.activity.FeedbackActivity;
import com.jalladex.custom.ui.activity.HomePageActivity;
import com.jalladex.custom.ui.activity.LauncherActivity;
import com.jalladex.custom.ui.activity.MainActivity;
import com.jalladex.custom.ui.activity.MovieDetailActivity;
import com.jalladex.custom.ui.activity.PromotionActivity;
import com.jalladex.custom.ui.activity.PromotionDetailActivity;
import com.jalladex.custom.ui.activity.SeatActivity;
import com.jalladex.custom.ui.activity.SelectCinemaActivity;
import com.jalladex.custom.ui.activity.SelectCityActivity;
import com.jalladex.custom.ui.activity.StagePreviewActivity;
import com.jalladex.custom.ui.activity.VideoFullScreenPlayActivity;
import com.jalladex.custom.ui.activity.account.BindNewMobileActivity;
import com.jalladex.custom.ui.activity.account.CheckOldMobileActivity;
import com.jalladex.custom.ui.activity.account.UpdateNameActivity;
import com.jalladex.custom.ui.activity.account.UserAccountActivity;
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
import com.jalladex.custom.ui.activity.cinema.CinemaDetailActivity_hyc;
import com.jalladex.custom.ui.activity.cinema.CinemaMapActivity;
import com.jalladex.custom.ui.activity.cinema.NavigationRouteActivity;
import com.jalladex.custom.ui.activity.cinema.RoutePlanActivity;
import com.jalladex.custom.ui.activity.guide.GuideActivity;
import com.jalladex.custom.ui.activity.logon.LoginActivityNew;
import com.jalladex.custom.ui.activity.logon.RegisterServiceActivity;
import com.jalladex.custom.ui.activity.logon.ResetPasswordActivity;
import com.jalladex.custom.ui.activity.mine.ExChangeActivity;
import com.jalladex.custom.ui.activity.mine.ExChangeRecordActivity;
import com.jalladex.custom.ui.activity.mine.MyCouponActivity;
import com.jalladex.custom.ui.activity.mine.QaActivity;
import com.jalladex.custom.ui.activity.mine.VipActivity;
import com.jalladex.custom.ui.activity.order.OrderConfirmActivity;
import com.jalladex.custom.ui.activity.order.OrderCouponPayActivity;
import com.jalladex.custom.ui.activity.order.OrderListActivity;
import com.jalladex.custom.ui.activity.order.OrderPaySuccessActivity;
import com.jalladex.custom.ui.activity.order.OrderPaymentActivityNew;
import com.jalladex.custom.ui.activity.shopping.BigCodeActivity;
import com.jalladex.custom.ui.activity.shopping.ShopCarActivity;
import com.jalladex.custom.ui.activity.shopping.ShopCategoryListActivity;
import com.jalladex.custom.ui.activity.shopping.ShopDetailsActivity;
import com.jalladex.custom.ui.activity.shopping.ShopFoodDetailsActivity;
import com.jalladex.custom.ui.activity.shopping.ShopFoodListActivity;
import com.jalladex.custom.ui.activity.shopping.ShopListActivity;
import com.jalladex.custom.ui.activity.shopping.ShopOrderConfirmActivity;
import com.jalladex.custom.ui.activity.shopping.ShopOrderConfirmCouponActivity;
import com.jalladex.custom.ui.activity.shopping.ShopOrderDetailsActivity;
import com.jalladex.custom.ui.activity.shopping.ShopSalesListActivity;
import com.jalladex.custom.ui.activity.shopping.ShopTakeAddressActivity;
import com.jalladex.custom.utils.debug.activity.DebugCancelDialogActivity;
import com.jalladex.custom.utils.debug.activity.DebugMessageListActivity;

import config.Broadcasts;
import debug.DebugFlags;

import java.io.Serializable;
import java.util.ArrayList;

public class ActivityNavigator {


    /**
     * Starts cls with an explicit Intent and no extras, without asking for a result; the screen
     * opens on top of act in the same task.
     */
    private static void launch(Activity act, Class<? extends Activity> cls)
    {
        act.startActivity(new Intent(act, cls));
    }

    public static void openLauncher(Activity act){
        launch(act, LauncherActivity.class);
    }

    /**
     * Picks the first screen from the cached selection. Traced: cinema id empty and city null →
     * city picker with status 1, started for result with request code 2; cinema id empty but a
     * city cached → home page; any non-empty cinema id → home page directly, whatever the city.
     */
    public static void openStartPage(Activity act) {

        // TextUtils.isEmpty treats both null and "" as no cinema chosen.
        if (TextUtils.isEmpty(AppContext.getInstance().cache.getCinemaId())
                ) {
            if (AppContext.getInstance().cache.getCity() != null) {
                openHomePage(act);
            } else {
                // The city passed here is the cached value just found to be null, so
                // openSelectCity adds no CITY extra and only STATUS 1 reaches the picker.
                openSelectCity(act, 1, AppContext.getInstance().cache.getCity());
            }
        } else {
            openHomePage(act);
        }
    }


    /**
     * CINEMA_ID holds the whole CinemaData object here, whereas openSelectCinema puts only the id
     * under that same key, so MainActivity must read it as the object type used here. STATUS is an
     * int and TAG a string.
     */
    public static void openMainActivity(Activity act,int status,CinemaData cd ,String themovieid,String TAG) {
        Intent intent = new Intent(act, MainActivity.class);
        intent.putExtra("STATUS",status);
        intent.putExtra("CINEMA_ID",cd);
        intent.putExtra("MOVIE_ID", themovieid);
        intent.putExtra("TAG",TAG);
        act.startActivity(intent);

    }


    /**
     * Sends no HOME_INDEX, so the home screen gets whatever default it supplies when reading that
     * extra.
     */
    public static void openHomePage(Activity act){
        act.startActivity(new Intent(act, HomePageActivity.class));
    }
    /**
     * Same target as openHomePage, with index passed as the int extra HOME_INDEX.
     */
    public static void openHomePageAtIndex(Activity act,int index){
        Intent intent = new Intent(act, HomePageActivity.class);
        intent.putExtra("HOME_INDEX",index);
        act.startActivity(intent);
    }

    public static void openSettingColor(Activity act){
        launch(act,SettingColorActivity.class);
    }
    public static void openResetPassword(Activity act) {
        act.startActivity(new Intent(act, ResetPasswordActivity.class));
    }

    /**
     * STATUS is a boolean here, unlike the int STATUS used by the main, cinema, city and
     * stage-preview helpers, so the login screen must read it with the boolean getter.
     */
    public static void openLogin(Activity act,boolean financialTrading) {
        Intent intent = new Intent(act,LoginActivityNew.class);
        intent.putExtra("STATUS",financialTrading);
        act.startActivity(intent);
    }

    /**
     * Open login with type.
     * 打开从下往上出来的登录页面
     *
     * @param financialTrading
     *            the financial trading
     * @param type
     *            the type
     */
    public static void openLoginWithType(Activity act, boolean financialTrading,
                                         String type) {
        Intent intent = new Intent(act, LoginActivityNew.class);
        intent.putExtra("STATUS", financialTrading);
        intent.putExtra("TYPE", type);
        act.startActivity(intent);
        // overridePendingTransition applies only to the transition just requested, so it must
        // follow startActivity immediately: the login page slides in from the bottom while the
        // caller uses the close-from-top exit animation.
        act.overridePendingTransition(R.anim.activity_open_from_bottom, R.anim.activity_close_from_top);
    }

    public static void openRegisterService(Activity act) {
        ActivityNavigator.launch(act, RegisterServiceActivity.class);
        // An exit animation of 0 means the calling screen plays no exit animation while the
        // service page slides up from the bottom.
        act.overridePendingTransition(R.anim.activity_open_from_bottom, 0);
    }

    public static void openGuide(Activity act){
        ActivityNavigator.launch(act, GuideActivity.class);
    }


    public static void openCinemaDetail(Activity act){
        ActivityNavigator.launch(act, CinemaDetailActivity_hyc.class);
    }

    public static void openComingMovies(Activity act){
        ActivityNavigator.launch(act, ComingMovieListActivity.class);
    }
    /**
     * Starts for a result with request code 100, the same code openBindMemberCardFor and
     * openShopTakeAddress use. A caller's onActivityResult therefore sees 100 for each of them.
     * STATUS and TYPE are both booleans here, taken from request and payAfterBind.
     */
    public static void openBindMemberCard(Activity act,boolean request,boolean payAfterBind){
        Intent intent = new Intent(act, BindMemberCardActivity.class);
        intent.putExtra("STATUS",request);
        intent.putExtra("TYPE", payAfterBind);
        act.startActivityForResult(intent,100);
    }
    /**
     * Variant that passes a mobile number under Broadcasts.ExtraKeys.MOBILE, fixes STATUS to false
     * and sends no TYPE extra, so the receiver gets its default for TYPE.
     */
    public static void openBindMemberCardFor(Activity act,String mobile){
        Intent intent = new Intent(act, BindMemberCardActivity.class);
        intent.putExtra(Broadcasts.ExtraKeys.MOBILE,mobile);
        intent.putExtra("STATUS",false);
        act.startActivityForResult(intent,100);
    }

    public static void openOrderList(Activity act){
        ActivityNavigator.launch(act, OrderListActivity.class);
    }

    /**
     * STATUS carries the addNew boolean. SHOW_ID is stored even when ShowId is null, so the extra
     * is present with a null value.
     */
    public static void openMyCardList(Activity act, boolean addNew, String ShowId){
        Intent intent = new Intent(act, MyCardListActivity.class);
        intent.putExtra("STATUS", addNew);
        intent.putExtra("SHOW_ID",ShowId);
        act.startActivity(intent);
    }
    public static void openMyCoupons(Activity act) {
        act.startActivity(new Intent(act, MyCouponActivity.class));
    }

    public static void openExchange(Activity act) {
        act.startActivity(new Intent(act, ExChangeActivity.class));
    }


    public static void openFeedback(Activity act){
        launch(act, FeedbackActivity.class);
    }
    public static void openUserAccount(Activity act){
        launch(act, UserAccountActivity.class);
    }

    public static void openAbout(Activity act){
        launch(act, AboutActivity.class);
    }
    public static void openQa(Activity act){
        launch(act, QaActivity.class);
    }
    //进入影院选择
    public static void openSelectCinema(Activity act, City city, int tag, CinemaData cinemaData){
        Intent intent = new Intent(act, SelectCinemaActivity.class);
        intent.putExtra("STATUS",tag);
        intent.putExtra("CITY",city);
        if (cinemaData!=null) {
            intent.putExtra("CINEMA_ID", cinemaData.id);
        }

        // Tags 3, 4, 6 and 12 start the picker for a result with request code 1. Every other tag
        // starts it without a result, so onActivityResult is not called for those. For example,
        // tag 5 falls through to startActivity.
        if(tag==4){
            act.startActivityForResult(intent,1);
        }else if (tag==6) {
            act.startActivityForResult(intent,1);
        }else if (tag==3) {
            act.startActivityForResult(intent,1);
        }else if (tag == 12) {
            act.startActivityForResult(intent, 1);
        }else{
            act.startActivity(intent);
        }

        // 选择影院动画效果
        act.overridePendingTransition(R.anim.activity_open_from_bottom, 0);
    }

    //进入城市选择
    public static void openSelectCity(Activity act, int status, City city){
        Intent intent = new Intent(act, SelectCityActivity.class);
        if (city!=null) {
            intent.putExtra("CITY",city);
        }
        intent.putExtra("STATUS",status);
        // Both branches make the same call, so every status starts the picker for a result with
        // request code 2.
        if (status == 4 || status == 7) {
            act.startActivityForResult(intent,2);
        }else{
            act.startActivityForResult(intent,2);
        }
    }


    /**
     * Open bind new mobile. 修改绑定手机
     *
     * @param activity
     *            the activity
     * @param isModify
     *            the is modify
     */
    public static void openBindNewMobile(Activity activity, boolean isModify) {
        Intent intent = new Intent(activity, BindNewMobileActivity.class);
        intent.putExtra("isModify", isModify);
        activity.startActivity(intent);
    }

    /**
     * Open check old mobile. 修改绑定手机
     *
     * @param activity
     *            the activity
     */
    public static void openCheckOldMobile(Activity activity) {
        Intent intent = new Intent(activity, CheckOldMobileActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Open update name. 修改用户名
     *
     * @param activity
     *            the activity
     */
    public static void openUpdateName(Activity activity) {
        Intent intent = new Intent(activity, UpdateNameActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Open card recharge success.充值成功页面
     *
     * @param activity
     *            the activity
     * @param card
     *            the card
     */
    public static void openCardRechargeSuccess(Activity activity,
                                               MemberCard card) {
        // CARD is optional here: a null card leaves the extra unset instead of storing null.
        Intent intent = new Intent(activity, CardRechargeSuccessActivity.class);
        if (card != null) {
            intent.putExtra("CARD", card);
        }
        activity.startActivity(intent);
        // Finishes the calling screen after starting the success page, so Back from the success
        // page skips it and returns to whatever was below it in the stack.
        activity.finish();
    }

    /**
     * Open promotion . 打开促销活动页面
     *
     * @param activity
     *            the activity
     */
    public static void openPromotion(Activity activity, String promotionUrl, String promotionTitle) {
        // URL and title are stored exactly as given; nulls become null-valued extras.
        Intent intent = new Intent(activity, PromotionActivity.class);
        intent.putExtra("PROMOTION_URL", promotionUrl);
        intent.putExtra("PROMOTION_TITLE", promotionTitle);
        activity.startActivity(intent);
    }

    public static void openSeat(Activity activity, ShowInfo show, String MovieName, PlayInfo item) {
        Intent intent = new Intent(activity, SeatActivity.class);
        intent.putExtra("SHOW_INFO", show);
        intent.putExtra("MYPLAYINFO", item);
        intent.putExtra("MOVIENAME", MovieName);
        activity.startActivity(intent);
    }

    /**
     * selectedSeat goes through putExtra's Serializable overload as an ArrayList, so every Seat in
     * it must be serializable when the Intent is marshalled. The daizhifu boolean is stored under
     * its own lowercase key.
     */
    public static void openOrderConfirm(Activity activity,LockSeatInfo info, Order order,ArrayList<Seat> selectedSeat,boolean daizhifu){
        Intent intent = new Intent(activity, OrderConfirmActivity.class);
        intent.putExtra("LOCKSEATINFO",info);
        intent.putExtra("ORDER",order);
        intent.putExtra("daizhifu",daizhifu);
        intent.putExtra("SELECT_SEAT", selectedSeat);
        activity.startActivity(intent);
    }

    /**
     * ORDER and LOCKSEATINFO use the same keys as in openOrderConfirm, and TYPE carries the
     * GOODSTYPE string.
     */
    public static void openOrderPayment(Activity activity,Order order,LockSeatInfo info,String GOODSTYPE){
        Intent intent = new Intent(activity, OrderPaymentActivityNew.class);
        intent.putExtra("LOCKSEATINFO",info);
        intent.putExtra("ORDER",order);
        intent.putExtra("TYPE", GOODSTYPE);
        activity.startActivity(intent);
    }

    /**
     * FLAG is a string here, as in openShopOrderDetails, where an int is turned into a string
     * first.
     */
    public static void openOrderPaySuccess(Activity activity,Order order,String from){
        Intent intent = new Intent(activity, OrderPaySuccessActivity.class);
        intent.putExtra("ORDER",order);
        intent.putExtra("FLAG",from);
        activity.startActivity(intent);
    }

    /**
     * type goes to STATUS and page goes to TYPE, both as ints, while url goes to DATA and
     * movieName to MOVIE_NAME.
     */
    public static void openStagePreview(Activity activity,String movieName,int type,String url,int page){
        Intent intent = new Intent(activity, StagePreviewActivity.class);
        intent.putExtra("MOVIE_NAME",movieName);
        intent.putExtra("STATUS",type);
        intent.putExtra("DATA",url);
        intent.putExtra("TYPE", page);
        activity.startActivity(intent);
    }

    /**
     * Open card recharge.open cardRecharge activity 进入会员卡充值页面
     *
     * @param activity
     *            the activity
     * @param card
     *            the card
     */
    public static void openCardRecharge(Activity activity, MemberCard card, String cardInfo) {
        // Unlike openCardRechargeSuccess, card is put without a null check. TYPE carries the
        // cardInfo string.
        Intent intent = new Intent(activity, CardRechargeActivity.class);
        intent.putExtra("CARD", card);
        intent.putExtra("TYPE", cardInfo);
        activity.startActivity(intent);
    }

    /**
     * Open movie detail. 进入影片详情界面
     *
     * @param activity
     *            the activity
     * @param movieId
     *            the movie id
     */
    public static void openMovieDetail(Activity activity, String movieId, String MovieName,boolean MovieType) {
        // STATUS carries the MovieType boolean. No HOME_MOVIE_BUY extra is set, so the detail
        // screen sees its own default for it.
        Intent intent = new Intent(activity, MovieDetailActivity.class);
        intent.putExtra("MOVIE_ID", movieId);
        intent.putExtra("MOVIE_NAME",MovieName);
        intent.putExtra("STATUS",MovieType);
        activity.startActivity(intent);
    }

    /**
     * Same extras as openMovieDetail, plus the HOME_MOVIE_BUY boolean taken from MoiveBuy.
     */
    public static void openMovieDetailWithBuy(Activity activity, String movieId, String MovieName,boolean MovieType,boolean MoiveBuy) {
        Intent intent = new Intent(activity, MovieDetailActivity.class);
        intent.putExtra("MOVIE_ID", movieId);
        intent.putExtra("MOVIE_NAME",MovieName);
        intent.putExtra("STATUS",MovieType);
        intent.putExtra("HOME_MOVIE_BUY", MoiveBuy);
        activity.startActivity(intent);
    }

    /**
     * Open video full screen play.进入全屏播放视频
     *
     * @param activity
     *            the activity
     * @param movieVideoUrl
     *            视频URL
     * @param movieName
     *            影片名字
     */
    public static void openVideoFullScreen(Activity activity, String movieVideoUrl, String movieName) {
        // The name key here is "MovieName" in mixed case, distinct from the MOVIE_NAME key used by
        // the movie-detail and stage-preview helpers. Extra keys are case-sensitive, so the two
        // cannot be read interchangeably.
        Intent intent = new Intent(activity, VideoFullScreenPlayActivity.class);
        intent.putExtra("MOVIE_VIDEO_URL", movieVideoUrl);
        intent.putExtra("MovieName", movieName);
        activity.startActivity(intent);
    }

    public static void openCardDetail(Activity activity,MemberCard card){
        Intent intent = new Intent(activity, CardDetailActivity.class);
        intent.putExtra("CARD",card);
        activity.startActivity(intent);
    }

    /**
     * Uses the same CARD key as openCardDetail, but the payload is an ElectronicCard rather than a
     * MemberCard.
     */
    public static void openOnlineCardDetail(Activity activity, ElectronicCard card){
        Intent intent = new Intent(activity, MemberCardOnlineDetailsActivity.class);
        intent.putExtra("CARD", card);
        activity.startActivity(intent);
    }

    /**
     * Passes only the card number and its cinema id as strings, not a card object.
     */
    public static void openCardAccount(Activity activity,String card_num, String card_ciname_id) {
        Intent intent = new Intent(activity, CardAccountActivity.class);
        intent.putExtra("CARD_NUM", card_num);
        intent.putExtra("CARD_CINAME_ID", card_ciname_id);
        activity.startActivity(intent);
    }

    public static void openPromotionDetail(Activity activity,PromotionData promotionData){
        Intent intent = new Intent(activity, PromotionDetailActivity.class);
        intent.putExtra("PROMOTION_DETAIL",promotionData);
        activity.startActivity(intent);
    }
/**
 * 打开电子会员卡协议页面
 * @param activity
 * @param promotionData
 */
public static void openOnlineCardAgreement(Activity activity,PromotionData promotionData){
    // Shares the PROMOTION_DETAIL key and PromotionData payload with openPromotionDetail; only the
    // target screen differs.
    Intent intent = new Intent(activity, OnLineCardXieYiActivity.class);
    intent.putExtra("PROMOTION_DETAIL",promotionData);
    activity.startActivity(intent);
}
    /**
     * Accepts any Context. FLAG_ACTIVITY_NEW_TASK is what lets startActivity work from a
     * non-Activity Context such as the application.
     */
    public static void openDebugMessages(Context act){
        Intent intent = new Intent(act, DebugMessageListActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        act.startActivity(intent);
    }
    public static void openDebugCancelDialog(Context act){
        Intent intent = new Intent(act, DebugCancelDialogActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        act.startActivity(intent);
        // Set only after startActivity has been called; this helper sets the flag to true but
        // never clears it.
        DebugFlags.cancelDialogOpen = true;
    }
    /**
     * phone must be non-null, because replace is called on it directly.
     */
    public static void dialPhone(Context act, String phone) {
        phone = phone.replace(" ", "");
        phone = phone.replace("-", "");
        // Spaces and hyphens are stripped before building the tel: URI, so "12-34 56" becomes
        // tel:123456. ACTION_DIAL opens the dialer with the number filled in but does not place
        // the call.
        Uri phoneUri=Uri.parse("tel:"+phone);
        Intent dialIntent = new Intent(Intent.ACTION_DIAL, phoneUri);
        act.startActivity(dialIntent);
    }


    public static void openCinemaMap(Context context,CinemaData cinema){
        // CINEMA_MAP is the same key openRoutePlan uses, carrying the same CinemaData type.
        Intent intent = new Intent(context,CinemaMapActivity.class);
        intent.putExtra("CINEMA_MAP", cinema);
        context.startActivity(intent);
    }

    public static void openRoutePlan(Context context, CinemaData cinema){
        Intent intent = new Intent(context, RoutePlanActivity.class);
        intent.putExtra("CINEMA_MAP",cinema);
        context.startActivity(intent);
    }

    public static void openNavigationRoute(Context context, int type, RouteLine line,String title){
        Intent intent = new Intent(context,NavigationRouteActivity.class);
        // The route type, the RouteLine and its display title travel under three separate
        // NAVIGATION keys.
        intent.putExtra("NAVIGATION_TYPE", type);
        intent.putExtra("NAVIGATION", line);
        intent.putExtra("NAVIGATION_ROUTENAME", title);
        context.startActivity(intent);
    }


    /**
     * Collects the ticket order's pricing, seats, goods and coupon state into one Intent and
     * starts the coupon page for a result with request code 101. The coupon selections and goods
     * data are typed as Serializable, so any serializable holder can be passed, including null.
     */
    public static void openCouponPay(Activity act,Calculate calculate,String showId,String seatIds,
                                     String goodInfos,String addtionalInfos,Serializable selectedCoupon,
                                     Serializable selectedCouponOffline,
                                     String CARD_ID,String couponType,String cardTypeId,Calculate nonmemberprice,
                                     boolean ismember,boolean isUnFinished,Serializable mGoodsData){
        Intent intent = new Intent(act,OrderCouponPayActivity.class);
        intent.putExtra("calculate", calculate);
        intent.putExtra("SHOW_ID", showId);
        intent.putExtra("seatIds", seatIds);
        intent.putExtra("goodInfos", goodInfos);
        // The addtionalInfos parameter is stored under additional_goods_info, the same key
        // openShopOrderConfirmCoupon uses.
        intent.putExtra("additional_goods_info", addtionalInfos);
        intent.putExtra("CARD_ID", CARD_ID);
        intent.putExtra("COUPON_TYPE", couponType);
        intent.putExtra("CARD_TYPE_ID", cardTypeId);
        // nonmemberprice is a second Calculate, kept beside calculate under its own key.
        intent.putExtra("nonmemberprice", nonmemberprice);
        intent.putExtra("selectedcoupon", selectedCoupon);
        intent.putExtra("selectedcouponoffline", selectedCouponOffline);
        intent.putExtra("isUnFinished", isUnFinished);
        intent.putExtra("goods_data",mGoodsData);
        intent.putExtra("ismember", ismember);
        act.startActivityForResult(intent, 101);
    }

    public static void openShopFoodDetail(Context act,FoodBean item){
        Intent intent = new Intent(act, ShopFoodDetailsActivity.class);
        // The FoodBean object is stored under the key shopid, the same key openShopDetails uses
        // for a plain id string, so each target must read its own type.
        intent.putExtra("shopid", item);
        act.startActivity(intent);
    }

    public static void openShopDetails(Context act,String shop_id){
        Intent intent = new Intent(act, ShopDetailsActivity.class);
        intent.putExtra("shopid", shop_id);
        act.startActivity(intent);
    }

    public static void openShopList(Context act){
        Intent intent = new Intent(act, ShopListActivity.class);
        act.startActivity(intent);
    }

    /**
     * type_name comes first in the parameters, but the two values go under separate keys, so
     * arguments swapped at a call site reach the screen swapped.
     */
    public static void openShopCategoryList(Context act,String type_name,String type_id){
        Intent intent = new Intent(act, ShopCategoryListActivity.class);
        intent.putExtra("goods_type_id", type_id);
        intent.putExtra("goods_type_name", type_name);
        act.startActivity(intent);
    }

    public static void openShopFoodList(Context act){
        Intent intent = new Intent(act, ShopFoodListActivity.class);
        act.startActivity(intent);
    }

    public static void openShopOrderConfirm(Context act,String cartype){
        Intent intent = new Intent(act, ShopOrderConfirmActivity.class);
        intent.putExtra("cartype", cartype);
        act.startActivity(intent);
    }

    public static void openShopTakeAddress(Activity act,String cartype,ShopAddress mShopAddress,EveryTime mEveryTime){
        Intent intent = new Intent(act, ShopTakeAddressActivity.class);
        // cartype travels under EXTRA_TAKE_TYPE, and the address and time under their own
        // Broadcasts keys. The result comes back with request code 100.
        intent.putExtra(Broadcasts.ExtraKeys.EXTRA_TAKE_TYPE, cartype);
        intent.putExtra(Broadcasts.ExtraKeys.EXTRA_ADDRESS, mShopAddress);
        intent.putExtra(Broadcasts.ExtraKeys.EXTRA_EVERY_TIME, mEveryTime);
        act.startActivityForResult(intent,100);
    }
    public static void openShopCart(Context context){
        Intent intent = new Intent(context, ShopCarActivity.class);
        context.startActivity(intent);
    }

    public static  void  openShopOrderDetails(Context context,Order order,int flag){
        Intent intent = new Intent(context, ShopOrderDetailsActivity.class);
        intent.putExtra("ORDER", order);
        // flag is turned into a string by concatenation (2 becomes "2"), so FLAG must be read as a
        // string, as in openOrderPaySuccess.
        intent.putExtra("FLAG", flag+"");
        context.startActivity(intent);
    }


    public static  void openBigCode(Context context,String type,String content){
        Intent intent = new Intent(context, BigCodeActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("content", content);
        context.startActivity(intent);
    }

    public static  void openExchangeRecord(Context context){
        Intent intent = new Intent(context, ExChangeRecordActivity.class);
        context.startActivity(intent);
    }

    public static  void openVip(Context context){
        Intent intent = new Intent(context, VipActivity.class);
        context.startActivity(intent);
    }

    public static  void openCardTransaction(Activity activity,MemberCard card){
        Intent intent = new Intent(activity, CardTransactionActivity.class);
        intent.putExtra("CARD", card);
        activity.startActivity(intent);
    }

    public static  void openModifyCardPwd(Context context,MemberCard card){
        Intent intent = new Intent(context, ModifyCardPwdActivity.class);
        intent.putExtra("CARD", card);
        context.startActivity(intent);
    }

    public static  void openShopSalesList(Activity context,Serializable selectedChanges,String promoId){
        Intent intent = new Intent(context, ShopSalesListActivity.class);
        intent.putExtra(Broadcasts.ExtraKeys.CHANGE_LIST, selectedChanges);
        intent.putExtra(Broadcasts.ExtraKeys.PROMO_ID, promoId);
        // Starts for a result with request code 0. The selected changes and the promo id use
        // Broadcasts key constants instead of string literals.
        context.startActivityForResult(intent,0);
    }

    /**
     * The mobile parameter is stored under CARD_NUM, the key openCardAccount uses for a card
     * number. The result comes back with request code 102.
     */
    public static void openShopOrderConfirmCoupon(Activity act,String goodInfos,String addtionalInfos,String CARD_ID,String mobile,Serializable calculate,Serializable cacheSales){
        Intent intent = new Intent(act,ShopOrderConfirmCouponActivity.class);
        intent.putExtra("goodInfos", goodInfos);
        intent.putExtra("additional_goods_info", addtionalInfos);
        intent.putExtra("CARD_ID", CARD_ID);
        intent.putExtra("CARD_NUM", mobile);
        intent.putExtra("calculate", calculate);
        intent.putExtra("cacheSales",cacheSales);
        act.startActivityForResult(intent, 102);
    }
}
