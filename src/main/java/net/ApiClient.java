/*
 * Wraps each call of a remote HTTP API for movies, cinemas, seats, orders, cards, goods and points
 * in a static method that puts its arguments into a sorted parameter map. Most methods hand the
 * map, a fixed endpoint URL, a post flag and the caller's HttpCallback to the private sendRequest
 * helper. That helper builds an HttpClient request, attaches the one class-wide retry policy and
 * adds it to the application's netManager. The caller gets results only through the callback. The
 * only shared state is the static page size and retry policy. The avatar upload builds its request
 * itself so it can first check connectivity and then attach an image.
 */
package net;

import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.jalladex.custom.R;
import com.jalladex.custom.application.AppContext;

import config.Broadcasts;

import util.StringUtils;

import base.Logger;

import net.HttpClient.HttpCallback;

import java.net.URLEncoder;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Every public method is static and returns void, so callers never hold an instance and never get
 * a value back directly; each call produces one request, or in uploadAvatar's offline case one
 * immediate callback.
 */
public class ApiClient {

    /**
     * Page size sent as page_count by the two goods listing calls and as limit by the two point
     * listing calls. It is a mutable static, so changing it affects every later paged request; for
     * example getPointList(3, cb) sends page "3" and limit "20".
     */
    private static int pageSize = 20;

    /**
     * A TreeMap keeps keys in ascending order, so the map HttpClient receives iterates
     * alphabetically whatever order callers add entries in. For example, getAdvertList puts
     * promotion_type before cinema_id, yet cinema_id comes out first. Putting an existing key
     * replaces its value, and TreeMap stores null values as given.
     */
    private static SortedMap<String, String> buildParams(String key, String value) {
        SortedMap<String, String> params = new TreeMap<String, String>();
        params.put(key, value);
        return params;
    }

    public static void initApp(String cid, String cinemaId, HttpCallback callback) {
        SortedMap<String, String> params = buildParams("cid", cid);
        params.put("cinema_id", cinemaId);
        sendRequest(false, "http://api.cinema-app.example/app/init", false, params, callback);
    }

    public static void checkUpdate(HttpCallback callback) {
        sendRequest(false, "http://api.cinema-app.example/app/update", false, null, callback);
    }

    public static void getAdvertList(String cinemaId, int promotionType, HttpCallback callback) {
        SortedMap<String, String> params = buildParams("promotion_type", String.valueOf(promotionType));
        params.put("cinema_id", cinemaId);
        sendRequest(false, "http://api.cinema-app.example/advert/list", false, params, callback);
    }

    public static void getComingMovies(HttpCallback callback) {
        // Sends the secondary width string unchanged, unlike getMovieList, which doubles it.
        SortedMap<String, String> params = buildParams("width", Broadcasts.WidthConfig.WIDTH_SECONDARY);
        sendRequest(false, "http://api.cinema-app.example/movie/coming", false, params, callback);
    }

    public static void getMovieList(boolean movieOnline, String movieCityID, String movieCurrentPage,
                                    String cinemaId, HttpCallback callback) {
        // Parses the configured width to an int, doubles it and turns it back into a string by
        // concatenating with "". A configured "320" would go out as "640"; how non-numeric text
        // parses is decided by StringUtils.toInt.
        SortedMap<String, String> params = buildParams("width", StringUtils.toInt(Broadcasts.WidthConfig.WIDTH_SECONDARY) * 2 + "");
        params.put("city_id", movieCityID);
        params.put("movie_page_num", movieCurrentPage);
        params.put("cinema_id", cinemaId);
        // Both list endpoints get exactly the same four parameters; only the URL depends on
        // movieOnline.
        if (movieOnline) {
            sendRequest(false, "http://api.cinema-app.example/movie/movie-online-list", false, params, callback);
        } else {
            sendRequest(false, "http://api.cinema-app.example/movie/movie-coming-list", false, params, callback);
        }
    }

    public static void getMovieInfo(String movieId, HttpCallback callback) {
        SortedMap<String, String> params = buildParams("movie_id", movieId);
        // Movie info uses double the primary width, whereas getPlayInfo below sends the primary
        // width undoubled.
        params.put("width", StringUtils.toInt(Broadcasts.WidthConfig.WIDTH_PRIMARY) * 2 + "");
        sendRequest(false, "http://api.cinema-app.example/movie/movie-info", false, params, callback);
    }

    /**
     * getPlayingCinemas sends this same movie_id/city_id pair to a different endpoint.
     */
    public static void getCinemaList(String movieId, String cityId, HttpCallback callback) {
        SortedMap<String, String> params = buildParams("movie_id", movieId);
        params.put("city_id", cityId);
        sendRequest(false, "http://api.cinema-app.example/cinema/list", false, params, callback);
    }

    public static void verifyMobileCard(String sessionId, String cinemaId, String cardNum,
                                        HttpCallback callback) {
        SortedMap<String, String> params = buildParams("session_id", sessionId);
        params.put("cinema_id", cinemaId);
        params.put("card_num", cardNum);
        sendRequest(false, "http://api.cinema-app.example/card/verify-mobile", false, params, callback);
    }

    public static void getPlayingCinemas(String movieId, String cityId, HttpCallback callback) {
        SortedMap<String, String> params = buildParams("movie_id", movieId);
        params.put("city_id", cityId);
        sendRequest(false, "http://api.cinema-app.example/movie/playing-cinema", false, params, callback);
    }

    public static void getMoviePosters(String movieId, HttpCallback callback) {
        SortedMap<String, String> params = buildParams("movie_id", movieId);
        sendRequest(false, "http://api.cinema-app.example/movie/movie-poster-imgs", false, params, callback);
    }

    public static void getCinemaInfo(String cinemaId, HttpCallback callback) {
        SortedMap<String, String> params = buildParams("cinema_id", cinemaId);
        sendRequest(false, "http://api.cinema-app.example/cinema/cinema-info", false, params, callback);
    }

    public static void getPlayInfo(String cinemaId, String pver, HttpCallback callback) {
        SortedMap<String, String> params = buildParams("cinema_id", cinemaId);
        // Width here is the configured primary string as is, with the caller's pver alongside;
        // getSeatPlan pairs pver with the secondary width instead.
        params.put("width", Broadcasts.WidthConfig.WIDTH_PRIMARY);
        params.put("pver", pver);
        sendRequest(false, "http://api.cinema-app.example/cinema/play-info", false, params, callback);
    }

    public static void getSeatPlan(String showId, String pver, HttpCallback callback) {
        SortedMap<String, String> params = buildParams("show_id", showId);
        params.put("width", Broadcasts.WidthConfig.WIDTH_SECONDARY);
        params.put("pver", pver);
        sendRequest(false, "http://api.cinema-app.example/play/seat", false, params, callback);
    }

    /**
     * seatIds and forceLock pass through as single strings with no formatting here; unlockSeat
     * sends the same show_id and seat_ids keys with lock_flag in place of force_lock.
     */
    public static void lockSeat(String showId, String seatIds, String forceLock, HttpCallback callback) {
        SortedMap<String, String> params = buildParams("show_id", showId);
        params.put("seat_ids", seatIds);
        params.put("force_lock", forceLock);
        // Writes an error-level log line through android.util.Log on every call, before the
        // request is built.
        Log.e("lockSeat====", "lockSeat");
        sendRequest(false, "http://api.cinema-app.example/user/lock-seat", true, params, callback);
    }

    public static void unlockSeat(String showId, String seatIds, String lockFlag, HttpCallback callback) {
        SortedMap<String, String> params = buildParams("show_id", showId);
        params.put("seat_ids", seatIds);
        params.put("lock_flag", lockFlag);
        sendRequest(false, "http://api.cinema-app.example/user/unlock-seat", true, params, callback);

    }

    public static void getLockSeatLog(String showId, HttpCallback callback) {
        SortedMap<String, String> params = buildParams("show_id", showId);
        sendRequest(false, "http://api.cinema-app.example/user/get-lock-seat-log", true, params, callback);
    }

    /**
     * Posts to the same endpoint as createOrderWithCoupon. This variant always sends
     * goods_coupon_id as an empty string and never puts a coupon_id key.
     */
    public static void createNgOrder(String promoId, String showId, String seatIds,
                                     String seatInfo, String goodsInfo, String phone, String cardId, String cardPassword,
                                     String cinemaId, String coupon, String payMoney, String additionalGoodsInfo, HttpCallback callback) {
        SortedMap<String, String> params = buildParams("show_id", showId);
        params.put("promo_id", promoId);
        params.put("seat_ids", seatIds);
        // URLEncoder.encode(String) uses the platform default charset and turns spaces into '+'.
        // seatInfo must not be null: encode would throw a NullPointerException here, outside
        // sendRequest's try block, so it reaches the caller and nothing is queued.
        params.put("seat_info", URLEncoder.encode(seatInfo));
        params.put("goods_info", goodsInfo);
        params.put("card_id", cardId);
        params.put("card_password", cardPassword);
        params.put("cinema_id", cinemaId);
        params.put("coupon", coupon);
        params.put("pay_money", payMoney);
        // An empty string rather than a missing entry, so the goods_coupon_id key is always
        // present in this variant's map.
        params.put("goods_coupon_id", "");
        params.put("phone", phone);
        params.put("additional_goods_info", additionalGoodsInfo);

        sendRequest(true, "http://api.cinema-app.example/order/ng-create", true, params, callback);
    }

    /**
     * Builds the same map as createNgOrder plus coupon_id, and takes goods_coupon_id from the
     * caller instead of fixing it to an empty string.
     */
    public static void createOrderWithCoupon(String promoId, String showId, String seatIds,
                                             String seatInfo, String goodsInfo, String phone, String cardId, String cardPassword,
                                             String cinemaId, String coupon, String payMoney, String couponId, String additionalGoodsInfo, String goodsCouponId, HttpCallback callback) {
        SortedMap<String, String> params = buildParams("show_id", showId);
        params.put("promo_id", promoId);
        params.put("seat_ids", seatIds);
        // Same null rule as in createNgOrder: a null seatInfo throws before the request exists.
        params.put("seat_info", URLEncoder.encode(seatInfo));
        params.put("goods_info", goodsInfo);
        params.put("card_id", cardId);
        params.put("card_password", cardPassword);
        params.put("cinema_id", cinemaId);
        params.put("coupon", coupon);
        params.put("pay_money", payMoney);
        params.put("phone", phone);
        params.put("coupon_id", couponId);
        params.put("goods_coupon_id", goodsCouponId);
        params.put("additional_goods_info", additionalGoodsInfo);
        sendRequest(true, "http://api.cinema-app.example/order/ng-create", true, params, callback);
    }

    public static void getDiscountList(String orderNum, String cardNum, String cardPlatformCinemaNum,
                                       String quanCode, HttpCallback callback) {
        SortedMap<String, String> params = buildParams("order_num", orderNum);
        params.put("card_num", cardNum);
        params.put("card_platform_cinema_num", cardPlatformCinemaNum);
        params.put("quan_code", quanCode);
        sendRequest(false, "http://api.cinema-app.example/discount/list", false, params, callback);
    }

    /**
     * The first argument is placed under card_id, not is_first; the TreeMap order makes the
     * insertion order irrelevant anyway.
     */
    public static void calculatePrice(String isFirst, String showId, String seatIds, String cardId,
                                      String goodsInfo, String quanCode, String couponId, String goodsCouponId, String additionalGoodsInfo, HttpCallback callback) {
        SortedMap<String, String> params = buildParams("card_id", cardId);
        params.put("goods_info", goodsInfo);
        params.put("is_first", isFirst);
        params.put("show_id", showId);
        params.put("seat_ids", seatIds);
        params.put("quan_code", quanCode);
        params.put("coupon_id", couponId);
        params.put("goods_coupon_id", goodsCouponId);
        params.put("additional_goods_info", additionalGoodsInfo);
        sendRequest(false, "http://api.cinema-app.example/price/calculate", false, params, callback);
    }

    /**
     * Goods-only counterpart of calculatePrice: it keeps the goods, card and coupon keys, drops
     * the show, seat and quan_code keys, and adds card_num.
     */
    public static void calculateGoodsPrice(String isFirst, String cardNum, String goodsInfo, String additionalGoodsInfo,
                                           String goodsCouponId, String cardId, HttpCallback callback) {
        SortedMap<String, String> params = buildParams("card_num", cardNum);
        params.put("goods_info", goodsInfo);
        params.put("is_first", isFirst);
        params.put("card_id", cardId);
        params.put("goods_coupon_id", goodsCouponId);
        params.put("additional_goods_info", additionalGoodsInfo);

        sendRequest(false, "http://api.cinema-app.example/goods/calculate", false, params, callback);
    }

    /**
     * The order id travels under the key "id" and the order number separately under order_num;
     * both are always sent together with type.
     */
    public static void cancelOrder(String orderNum, String orderId, String type, HttpCallback callback) {
        SortedMap<String, String> params = buildParams("id", orderId);
        params.put("type", type);
        params.put("order_num", orderNum);
        sendRequest(false, "http://api.cinema-app.example/order/cancel-my-order", true, params, callback);
    }

    public static void getUnfinishedOrder(String orderNum, HttpCallback callback) {
        SortedMap<String, String> params = buildParams("order_num", orderNum);
        sendRequest(false, "http://api.cinema-app.example/order/unfinished-order", false, params, callback);
    }

    /**
     * The caller's code value goes under "code" and type under "type"; pver is not taken from the
     * caller here.
     */
    public static void bindCard(String cinemaId, String cardNum, String cardPass, String showId, String type, String code, HttpCallback callback) {
        SortedMap<String, String> params = buildParams("cinema_id", cinemaId);
        params.put("card_num", cardNum);
        params.put("card_pass", cardPass);
        params.put("show_id", showId);
        params.put("code", code);
        params.put("type", type);
        // pver is fixed to "2.0" for card binding, whereas getPlayInfo and getSeatPlan take it as
        // an argument.
        params.put("pver", "2.0");
        sendRequest(true, "http://api.cinema-app.example/card/user-bind-card", true, params, callback);
    }

    public static void getUserCinemaCard(String showId, HttpCallback callback) {
        // A null showId leaves params null, so the request carries no parameters at all rather
        // than a show_id entry with a null value.
        SortedMap<String, String> params = null;
        if (null != showId) {
            params = buildParams("show_id", showId);
        }
        sendRequest(false, "http://api.cinema-app.example/card/get-user-cinema-card", false, params, callback);
    }

    /**
     * Unlike bindCard, unbinding sends only card number and cinema id, with post false.
     */
    public static void unbindCard(String cardNum, String cinemaId, HttpCallback callback) {
        SortedMap<String, String> params = buildParams("card_num", cardNum);
        params.put("cinema_id", cinemaId);
        sendRequest(false, "http://api.cinema-app.example/card/unbind-user-cinema-card", true, params, callback);
    }

    public static void getPromoList(String cinemaId, HttpCallback callback) {
        SortedMap<String, String> params = buildParams("cinema_id", cinemaId);
        sendRequest(false, "http://api.cinema-app.example/promo/promo-list", false, params, callback);
    }

    public static void getMovieTicketOrders(String status, String page, String limit, HttpCallback callback) {

        SortedMap<String, String> params = buildParams("order_status", status);
        params.put("width", Broadcasts.WidthConfig.WIDTH_SECONDARY);
        sendRequest(false, "http://api.cinema-app.example/order/movie-ticket-orders", true, params, callback);
    }

    public static void getCinemaGoods(String cinemaId, String page, HttpCallback callback) {
        SortedMap<String, String> params = buildParams("cinema_id", cinemaId);
        params.put("page_num", page);

        sendRequest(false, "http://api.cinema-app.example/cinema/cinema-goods", false, params, callback);
    }

    /**
     * captchaCode is sent under "code" and smsCode under "user_code"; both keys are put even when
     * a value is null.
     */
    public static void login(String userName, String password, String captchaCode, String smsCode, HttpCallback callback) {
        SortedMap<String, String> params = buildParams("user_name", userName);
        params.put("user_password", password);
        params.put("code", captchaCode);
        params.put("user_code", smsCode);

        sendRequest(true, "http://api.cinema-app.example/user/login", false, params, callback);
    }

    public static void logout(String sessionId, HttpCallback callback) {
        // The session id goes under "sid" here, while getUserInfo sends it under "session_id".
        sendRequest(false, "http://api.cinema-app.example/user/logout", true, buildParams("sid", sessionId), callback);
    }

    public static void getUserInfo(String sessionId, HttpCallback callback) {
        SortedMap<String, String> params = buildParams("session_id", sessionId);

        sendRequest(false, "http://api.cinema-app.example/user/user-info", true, params, callback);
    }

    /**
     * register and forgetPassword build identical mobile/code/password maps and differ only in
     * endpoint.
     */
    public static void register(String mobile, String code, String password, HttpCallback callback) {
        SortedMap<String, String> params = buildParams("mobile", mobile);
        params.put("code", code);
        params.put("password", password);

        sendRequest(true, "http://api.cinema-app.example/user/reg", false, params, callback);
    }

    public static void forgetPassword(String mobile, String code, String password, HttpCallback callback) {
        SortedMap<String, String> params = buildParams("mobile", mobile);
        params.put("code", code);
        params.put("password", password);

        sendRequest(true, "http://api.cinema-app.example/user/forget-pd", false, params, callback);
    }

    /**
     * Both the old and the new password go in one posted map under old_pswd and new_pswd.
     */
    public static void changePassword(String oldPassword, String newPassword, HttpCallback callback) {
        SortedMap<String, String> params = buildParams("old_pswd", oldPassword);
        params.put("new_pswd", newPassword);

        sendRequest(true, "http://api.cinema-app.example/user/change-pd", true, params, callback);
    }

    /**
     * setPhone and sendMessage below send identical type/mobile/code maps to different endpoints,
     * setPhone with the third argument true and sendMessage with it false.
     */
    public static void setPhone(String type, String mobile, String code, HttpCallback callback) {
        SortedMap<String, String> params = buildParams("type", type);
        params.put("mobile", mobile);
        params.put("code", code);

        sendRequest(false, "http://api.cinema-app.example/user/set-phone", true, params, callback);
    }

    public static void sendMessage(String type, String mobile, String code, HttpCallback callback) {
        SortedMap<String, String> params = buildParams("type", type);
        params.put("mobile", mobile);
        params.put("code", code);

        sendRequest(false, "http://api.cinema-app.example/user/send-message", false, params, callback);
    }

    /**
     * Uses the same endpoint as uploadAvatar; the two requests differ in the fixed type value ("2"
     * here, "1" there).
     */
    public static void updateUserInfo(String name, HttpCallback callback) {
        SortedMap<String, String> params = buildParams("type", "2");
        // The name is URL-encoded before it enters the map, so it must not be null; a null name
        // throws here before any request is queued.
        params.put("content", URLEncoder.encode(name));

        sendRequest(false, "http://api.cinema-app.example/user/update-user-info", true, params, callback);
    }

    /**
     * Builds its request itself instead of going through sendRequest. It can therefore check
     * connectivity first and attach an image, but it loses sendRequest's exception catch.
     */
    public static void uploadAvatar(String imgUrl, HttpCallback callback) {
        String userInfoUrl = "http://api.cinema-app.example/user/update-user-info";
        // Connectivity is checked only in this method, from the networkAvailable flag on
        // AppContext; every other call goes to sendRequest without this check.
        if (AppContext.getInstance().networkAvailable) {
            SortedMap<String, String> params = new TreeMap<String, String>();
            params.put("type", "1");
            // Created with the post flag and the third flag both true and without a try block, so
            // an exception from the constructor, setImage or add propagates to the caller.
            HttpClient request = new HttpClient(true, userInfoUrl,
                    true, params, callback);
            String imgValue = imgUrl;
            // Logs the image value at error level with an empty tag through the project Logger.
            Logger.e("", "imgValue:" + imgValue);
            // setImage and the retry policy are both set before add, so the request is fully
            // configured when netManager receives it.
            request.setImage(imgValue);
            request.setRetryPolicy(retryPolicy);
            AppContext.getInstance().netManager.add(request);
        } else {
            // Offline path: builds a local HttpResponse with code 4 and the network_disconnect
            // string resource. It is delivered synchronously on the calling thread, under the same
            // URL the online path would have used.
            HttpResponse response = new HttpResponse();
            response.code = 4;
            response.message = AppContext.getInstance().getContext()
                    .getString(R.string.network_disconnect);
            // A null callback is allowed; the offline response is then dropped and nothing else
            // happens.
            if (null != callback) {
                callback.onResponse(userInfoUrl, response);
            }
        }
    }

    /**
     * Device details (model, system, app version) are supplied by the caller and sent as given;
     * nothing here reads them from the device.
     */
    public static void addSuggestion(String contact, String content, String phoneModel, String phoneSystem, String appVersion, HttpCallback callback) {
        SortedMap<String, String> params = buildParams("contact", contact);
        params.put("content", content);
        params.put("phone_model", phoneModel);
        params.put("phone_system", phoneSystem);
        params.put("app_version", appVersion);

        sendRequest(false, "http://api.cinema-app.example/user/add-suggestion", false, params, callback);
    }

    public static void getSuggestionList(HttpCallback callback) {
        sendRequest(false, "http://api.cinema-app.example/user/get-suggestion-list", false, null, callback);
    }

    public static void setDefaultCard(String cinemaId, String cardNum, HttpCallback callback) {
        SortedMap<String, String> params = buildParams("cinema_id", cinemaId);
        params.put("card_num", cardNum);
        sendRequest(false, "http://api.cinema-app.example/user/set-default-card", true, params, callback);
    }

    /**
     * buyTicket, paySettlement and buyCardLevelOrder all send the order_num/pay_type/pay_money
     * shape, each to its own endpoint.
     */
    public static void buyTicket(String orderNum, String payType, String payMoney, HttpCallback callback) {
        SortedMap<String, String> params = buildParams("order_num", orderNum);
        params.put("pay_type", payType);
        params.put("pay_money", payMoney);
        sendRequest(false, "http://api.cinema-app.example/ticket/ng-buy", true, params, callback);
    }

    /**
     * The first argument, named orderId, is sent under the order_num key.
     */
    public static void getOrderResult(String orderId, String orderType, String orderTypeNum, HttpCallback callback) {
        SortedMap<String, String> params = buildParams("order_num", orderId);
        params.put("order_type", orderType);
        params.put("order_type_num", orderTypeNum);

        sendRequest(false, "http://api.cinema-app.example/order/get-my-order-result", true, params, callback);
    }

    /**
     * The amount is sent under recharge_value and the code under pay_code.
     */
    public static void rechargeCard(String cardNum, String price, String code, HttpCallback callback) {
        SortedMap<String, String> params = buildParams("card_num", cardNum);
        params.put("recharge_value", price);
        params.put("pay_code", code);
        sendRequest(false, "http://api.cinema-app.example/deposit/card", true, params, callback);
    }

    public static void getCityList(HttpCallback callback) {
        sendRequest(false, "http://api.cinema-app.example/city/list", false, null, callback);
    }

    /**
     * The cardId argument is sent under the card_num key and orderId under order_id.
     */
    public static void getDepositResult(String cardId, String orderId, HttpCallback callback) {
        SortedMap<String, String> params = buildParams("card_num", cardId);
        params.put("order_id", orderId);
        sendRequest(false, "http://api.cinema-app.example/deposit/get-deposit-result", true, params, callback);
    }

    public static void getTransaction(String cardNum, String cinemaId, HttpCallback callback) {
        SortedMap<String, String> params = buildParams("card_num", cardNum);
        params.put("cinema_id", cinemaId);
        sendRequest(false, "http://api.cinema-app.example/order/get-transaction", true, params, callback);
    }

    /**
     * The cid argument is sent under the user_code key next to t3d_id.
     */
    public static void t3dLogin(String t3dId, String cid, HttpCallback callback) {
        SortedMap<String, String> params = buildParams("t3d_id", t3dId);
        params.put("user_code", cid);
        sendRequest(false, "http://api.cinema-app.example/user/t3d-login", true, params, callback);

    }

    public static void getCouponList(String page, String status, HttpCallback callback) {
        SortedMap<String, String> params = buildParams("page", page);
        params.put("status", status);
        sendRequest(false, "http://api.cinema-app.example/coupon/get-list", true, params, callback);

    }

    /**
     * Eight caller strings map one-to-one onto keys; nothing is validated or defaulted here, so
     * null arguments become null values in the map.
     */
    public static void getCouponListWhenPay(String page, String showId, String price, String useStrategy, String subsidyType, String cardId, String isOnlyGoodsType, String goodsInfo, HttpCallback callback) {
        SortedMap<String, String> params = buildParams("page", page);
        params.put("show_id", showId);
        params.put("card_id", cardId);
        params.put("price", price);
        params.put("goods_info", goodsInfo);
        params.put("use_strategy", useStrategy);
        params.put("is_only_goods_type", isOnlyGoodsType);
        params.put("subsidy_type", subsidyType);
        sendRequest(false, "http://api.cinema-app.example/coupon/get-list-when-pay", true, params, callback);

    }

    /**
     * refundTicket and refundOrder each send only order_num, to different endpoints;
     * getRefundSettings sends the same single key.
     */
    public static void refundTicket(String orderNum, HttpCallback callback) {
        sendRequest(false, "http://api.cinema-app.example/ticket/refund", true, buildParams("order_num", orderNum), callback);

    }

    public static void getRefundSettings(String orderNum, HttpCallback callback) {
        SortedMap<String, String> params = buildParams("order_num", orderNum);
        sendRequest(false, "http://api.cinema-app.example/ticket/get-refund-settings-for-ticket", true, params, callback);

    }

    public static void uploadRegistration(String registerId, HttpCallback callback) {
        sendRequest(false, "http://api.cinema-app.example/user/upload-register", true, buildParams("registration_id", registerId), callback);

    }

    /**
     * The int page is turned into a string by concatenation, and page_count always comes from
     * pageSize; pageNum 2 sends page "2" and page_count "20".
     */
    public static void getGoodsIndex(String cinemaId, int pageNum, HttpCallback callback) {
        SortedMap<String, String> params = buildParams("cinema_id", cinemaId);
        params.put("page", pageNum + "");
        params.put("page_count", pageSize + "");
        sendRequest(false, "http://api.cinema-app.example/goods/index", true, params, callback);

    }

    /**
     * Same paging scheme as getGoodsIndex, narrowed by the cinema goods type id.
     */
    public static void getGoodsByCinemaGoodsType(String cinemaId, String cinemaGoodsTypeId, int pageNum, HttpCallback callback) {
        SortedMap<String, String> params = buildParams("cinema_goods_type_id", cinemaGoodsTypeId);
        params.put("page", pageNum + "");
        params.put("cinema_id", cinemaId);
        params.put("page_count", pageSize + "");
        sendRequest(false, "http://api.cinema-app.example/goods/get-Goods-By-Cinema-Goods-Type-Id", true, params, callback);

    }

    /**
     * The goods id travels under the generic "id" key with the cinema id alongside.
     */
    public static void getGoods(String goodsId, String cinemaId, HttpCallback callback) {
        SortedMap<String, String> params = buildParams("id", goodsId);
        params.put("cinema_id", cinemaId);
        sendRequest(false, "http://api.cinema-app.example/goods/get-Goods", true, params, callback);
    }

    /**
     * Delivery location and time are URL-encoded before insertion, so both must be non-null. The
     * other eight values, including card password and total price, go in as given.
     */
    public static void createGoodsOrder(String memberCardNum, String memberCardPass, String location, String time, String goodsIds, String isDelivery, String phone_num,
                                        String totalPrice, String additionalGoodsInfo, String comomCouponId, HttpCallback callback) {
        SortedMap<String, String> params = buildParams("card_num", memberCardNum);
        params.put("delivery_location", URLEncoder.encode(location));
        params.put("additional_goods_info", additionalGoodsInfo);
        params.put("card_password", memberCardPass);
        params.put("delivery_time", URLEncoder.encode(time));
        params.put("goods_info", goodsIds);
        params.put("is_delivery", isDelivery);
        params.put("mobile", phone_num);
        params.put("goods_coupon_id", comomCouponId);
        params.put("pay_money", totalPrice);

        sendRequest(true, "http://api.cinema-app.example/goods/create-goods-order", true, params, callback);
    }

    public static void getFoodIndex(String cinemaId, HttpCallback callback) {
        sendRequest(false, "http://api.cinema-app.example/food/index", true, buildParams("cinema_id", cinemaId), callback);
    }

    public static void getDelivery(String cinemaId, HttpCallback callback) {
        sendRequest(false, "http://api.cinema-app.example/order/get-delivery", true, null, callback);
    }

    /**
     * The caller's delivery id goes under delivery_id; the call takes no cinema or paging values.
     */
    public static void getDeliveryTime(String deliverId, HttpCallback callback) {
        sendRequest(false, "http://api.cinema-app.example/order/get-delivery-time", true, buildParams("delivery_id", deliverId), callback);

    }

    public static void paySettlement(String orderNum, String payType, String totalPrice, HttpCallback callback) {

        SortedMap<String, String> params = buildParams("order_num", orderNum);
        params.put("pay_type", payType);
        params.put("pay_money", totalPrice);
        sendRequest(false, "http://api.cinema-app.example/settlement/pay", true, params, callback);
    }

    public static void refundOrder(String orderNum, HttpCallback callback) {
        sendRequest(false, "http://api.cinema-app.example/order/refund", true, buildParams("order_num", orderNum), callback);

    }

    /**
     * DefaultRetryPolicy(initial timeout 15 * 1000 ms, 0 retries, backoff multiplier 0f) gives
     * each request one attempt with a 15 second timeout. Static initialisation runs before any
     * method, so declaring the field below the methods has no effect on order.
     */
    private static DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy(15 * 1000, 0, 0f);

    private static void sendRequestDisabled(boolean post, final String url,
                                            boolean sign, final SortedMap<String, String> params, final HttpCallback callback) {
    }

    // The sign argument is not used: every request is created with signing enabled.
    private static void sendRequest(boolean post, final String url,
                                    boolean sign, final SortedMap<String, String> params, final HttpCallback callback) {
        // Any Exception from building the HttpClient or adding it to netManager is caught and its
        // stack trace printed. This method then returns without calling the callback, so the
        // caller receives no response for that call.
        try {
            // Built as a Volley Request<HttpResponse>, with the callback passed to the constructor
            // as the only route by which results come back.
            Request<HttpResponse> request = new HttpClient(post, url,
                    true, params, callback);
            // The shared policy must be set before add so it applies from the first attempt; every
            // request sent here shares this one instance.
            request.setRetryPolicy(retryPolicy);
            AppContext.getInstance().netManager.add(request);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The card-level calls from here down send their small maps, or null when a call has no
     * arguments, through the same sendRequest path as above.
     */
    public static void getCinemaCardLevels(String cinemaId, String cityId, HttpCallback callback) {
        SortedMap<String, String> params = buildParams("cinema_id", cinemaId);
        params.put("city_id", cityId);
        sendRequest(false, "http://api.cinema-app.example/cinema-card-level/list", true, params, callback);
    }

    /**
     * The id argument is sent under card_id.
     */
    public static void getCardLevelInfo(String id, HttpCallback callback) {
        sendRequest(false, "http://api.cinema-app.example/cinema-card-level/info", true, buildParams("card_id", id), callback);
    }

    public static void getCardLevelOrderStatus(String orderNum, HttpCallback callback) {
        sendRequest(false, "http://api.cinema-app.example/cinema-card-level/get-order-status", true, buildParams("order_num", orderNum), callback);

    }

    /**
     * Posted, like the other order-creating calls, with the level id, password, amount, cinema and
     * card id in one map.
     */
    public static void createCardLevelOrder(String password, String outLevelId, String payMoney, String cinemaId, String cardId, HttpCallback callback) {
        SortedMap<String, String> params = buildParams("out_level_id", outLevelId);
        params.put("password", password);
        params.put("pay_money", payMoney);
        params.put("cinema_id", cinemaId);
        params.put("card_id", cardId);
        sendRequest(true, "http://api.cinema-app.example/cinema-card-level/create-order", true, params, callback);
    }

    public static void buyCardLevelOrder(String orderNum, String payType, String payMoney, HttpCallback callback) {
        SortedMap<String, String> params = buildParams("order_num", orderNum);
        params.put("pay_type", payType);
        params.put("pay_money", payMoney);
        sendRequest(false, "http://api.cinema-app.example/cinema-card-level/buy-order", true, params, callback);

    }

    public static void getAdvertQuestionAnswer(HttpCallback callback) {
        sendRequest(false, "http://api.cinema-app.example/advert/get-question-answer", true, null, callback);

    }

    public static void exchangePoint(String integral_prod_id, HttpCallback callback) {
        SortedMap<String, String> params = buildParams("id", integral_prod_id);
        sendRequest(false, "http://api.cinema-app.example/point/exchange", true, params, callback);
    }

    /**
     * getPointList and getPointChangeRecord build the same page/limit pair, with limit fixed by
     * pageSize; page 1 sends page "1" and limit "20".
     */
    public static void getPointList(int page, HttpCallback callback) {
        SortedMap<String, String> params = buildParams("page", page + "");
        params.put("limit", pageSize + "");
        sendRequest(false, "http://api.cinema-app.example/point/get-list", true, params, callback);

    }

    public static void getPointChangeRecord(int page, HttpCallback callback) {
        SortedMap<String, String> params = buildParams("page", page + "");
        params.put("limit", pageSize + "");
        sendRequest(false, "http://api.cinema-app.example/point/get-change-record", true, params, callback);
    }

    public static void getCardLevelSwitch(HttpCallback callback) {
        sendRequest(false, "http://api.cinema-app.example/cinema-card-level/get-switch", true, null, callback);
    }

    public static void getPayList(String cinemaId, HttpCallback callback) {
        SortedMap<String, String> params = buildParams("cinema_id", cinemaId);
        sendRequest(false, "http://api.cinema-app.example/app/paylist", true, params, callback);
    }

    public static void checkCoupon(HttpCallback callback) {
        sendRequest(false, "http://api.cinema-app.example/coupon/check-coupon", true, null, callback);
    }

    /**
     * The card id is sent under member_bind_card_id, a different key from the card_id used by the
     * price and coupon calls.
     */
    public static void getCardInfo(String cardId, HttpCallback callback) {
        SortedMap<String, String> params = buildParams("member_bind_card_id", cardId);
        sendRequest(false, "http://api.cinema-app.example/card/get-card-info", true, params, callback);
    }

    public static void sendCardSms(String cardNum, HttpCallback callback) {
        SortedMap<String, String> params = buildParams("card_num", cardNum);
        sendRequest(false, "http://api.cinema-app.example/card/send-sms-by-card-num", true, params, callback);
    }

    /**
     * card_pass here carries the new password, the same key bindCard uses; the caller's code goes
     * under "code".
     */
    public static void updateCardPassword(String cardNum, String newPassword, String cinemaId, String code, HttpCallback callback) {
        SortedMap<String, String> params = buildParams("card_num", cardNum);
        params.put("card_pass", newPassword);
        params.put("cinema_id", cinemaId);
        params.put("code", code);
        sendRequest(true, "http://api.cinema-app.example/card/update-card-password", true, params, callback);
    }


    public static void getLastOrder(HttpCallback callback) {
        sendRequest(false, "http://api.cinema-app.example/order/get-last-order", true, null, callback);
    }

    /**
     * The last order's number goes under order_num; getLastOrder above sends no parameters.
     */
    public static void ignoreLastOrder(String last_order_num, HttpCallback callback) {
        SortedMap<String, String> params = buildParams("order_num", last_order_num);
        sendRequest(false, "http://api.cinema-app.example/order/ignore-last-order", true, params, callback);
    }

    /**
     * Only the promo id is sent; the matching additional goods string is later passed back to the
     * order and price calls as additional_goods_info.
     */
    public static void getAdditionalGoodsList(String promoId, HttpCallback callback) {
        SortedMap<String, String> params = buildParams("promo_id", promoId);
        sendRequest(false, "http://api.cinema-app.example/goods/get-additional-goods-list", true, params, callback);
    }

    /**
     * Sends no parameters, so the request identifies no specific goods order.
     */
    public static void cancelGoodsOrder(HttpCallback callback) {
        sendRequest(false, "http://api.cinema-app.example/goods/cancel-goods-order", true, null, callback);
    }

}
