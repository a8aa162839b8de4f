// Stand-in for the cinema API server (http://api.cinema-app.example) that net.ApiClient calls: a small
// HTTP server on the loopback address answering those endpoints, in the request form net.HttpClient sends
// (GET query or POST form, session_id parameter) and the envelope the callers read
// ({"code", "message", "data"}). It starts from the seed file stubs/server/seed.json and keeps its state
// in memory. SMS codes go to stdout ("SMS code for <mobile>: <code>"), and so do the codes of the captcha
// images it serves for SMS login ("Captcha for <mobile>: <code>"). WeChat Pay, Alipay and UnionPay
// payments are never completed here: markPaid(orderNum) is how a test's own call marks one paid.
package apistub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CinemaApiServer {

    static final String SEED_FILE = "stubs/server/seed.json";
    static final int DEFAULT_PORT = 8360;
    private static final Gson OUTPUT = new GsonBuilder().serializeNulls().create();

    /** 一个接口：返回 data（JsonElement 或可由 Gson 序列化的对象），失败时抛出 ApiError */
    interface Api {
        Object call(Req req);
    }

    /** 非 200 的应答：code、message 及可选的 data */
    static class ApiError extends RuntimeException {
        final int code;
        final Object data;

        ApiError(int code, String message) {
            this(code, message, null);
        }

        ApiError(int code, String message, Object data) {
            super(message);
            this.code = code;
            this.data = data;
        }
    }

    /** 一次请求的参数、会话和用户 */
    static class Req {
        final Map<String, List<String>> params;
        final Store.Session session;
        final JsonObject user;

        Req(Map<String, List<String>> params, Store.Session session, JsonObject user) {
            this.params = params;
            this.session = session;
            this.user = user;
        }

        /** 参数值（去掉首尾空白），没有时为 ""；"null" 视为没有 */
        String get(String key) {
            List<String> values = params.get(key);
            String value = values == null || values.isEmpty() ? "" : values.get(0).trim();
            return value.equals("null") ? "" : value;
        }

        boolean has(String key) {
            return !get(key).isEmpty();
        }

        String require(String key, String message) {
            if (!has(key)) {
                throw new ApiError(500, message);
            }
            return get(key);
        }

        /** 需要登录的接口里的当前用户 */
        JsonObject user() {
            if (user == null) {
                throw new ApiError(205, "登录已过期，请重新登录");
            }
            return user;
        }

        String userId() {
            return Store.s(user(), "user_id");
        }
    }

    private static class Route {
        final boolean login;
        final Api api;

        Route(boolean login, Api api) {
            this.login = login;
            this.api = api;
        }
    }

    private final HttpServer server;
    private final Store store;
    private final OrderApi orderApi;
    private final AccountApi account;
    private final Map<String, Route> routes = new LinkedHashMap<>();

    private CinemaApiServer(int port, String seedPath) throws IOException {
        store = new Store(seedPath);
        CatalogApi catalog = new CatalogApi(store);
        account = new AccountApi(store);
        orderApi = new OrderApi(store);
        MemberApi member = new MemberApi(store, orderApi);

        route("/app/init", false, catalog::init);
        route("/app/update", false, catalog::update);
        route("/app/paylist", false, catalog::payList);
        route("/city/list", false, catalog::cities);
        route("/cinema/list", false, catalog::cinemaList);
        route("/cinema/cinema-info", false, catalog::cinemaInfo);
        route("/cinema/play-info", false, catalog::playInfo);
        route("/movie/movie-online-list", false, catalog::onlineMovies);
        route("/movie/movie-coming-list", false, catalog::comingMovieList);
        route("/movie/coming", false, catalog::comingMovies);
        route("/movie/movie-info", false, catalog::movieInfo);
        route("/movie/movie-poster-imgs", false, catalog::moviePosters);
        route("/movie/playing-cinema", false, catalog::playingCinemas);
        route("/play/seat", false, catalog::seatPlan);
        route("/advert/list", false, catalog::adverts);
        route("/advert/get-question-answer", false, catalog::questions);
        route("/promo/promo-list", false, catalog::promotions);

        route("/user/send-message", false, account::sendMessage);
        route("/user/reg", false, account::register);
        route("/user/login", false, account::login);
        route("/user/t3d-login", false, account::thirdPartyLogin);
        route("/user/logout", false, account::logout);
        route("/user/forget-pd", false, account::forgetPassword);
        route("/user/change-pd", true, account::changePassword);
        route("/user/set-phone", true, account::setPhone);
        route("/user/user-info", true, account::userInfo);
        route("/user/update-user-info", true, account::updateUserInfo);
        route("/user/upload-register", true, account::uploadRegistration);
        route("/user/add-suggestion", false, account::addSuggestion);
        route("/user/get-suggestion-list", true, account::suggestions);

        route("/user/lock-seat", true, orderApi::lockSeat);
        route("/user/unlock-seat", true, orderApi::unlockSeat);
        route("/user/get-lock-seat-log", true, orderApi::lockSeatLog);
        route("/price/calculate", true, orderApi::calculatePrice);
        route("/order/ng-create", true, orderApi::createTicketOrder);
        route("/discount/list", true, orderApi::discountList);
        route("/order/unfinished-order", true, orderApi::unfinishedOrder);
        route("/order/cancel-my-order", true, orderApi::cancelMyOrder);
        route("/ticket/ng-buy", true, orderApi::buyTicket);
        route("/settlement/pay", true, orderApi::paySettlement);
        route("/order/movie-ticket-orders", true, orderApi::orderList);
        route("/order/get-my-order-result", true, orderApi::orderResult);
        route("/order/get-last-order", true, orderApi::lastOrder);
        route("/order/ignore-last-order", true, orderApi::ignoreLastOrder);
        route("/ticket/refund", true, orderApi::refundTicket);
        route("/ticket/get-refund-settings-for-ticket", true, orderApi::refundSettings);
        route("/order/refund", true, orderApi::refundGoodsOrder);
        route("/cinema/cinema-goods", false, orderApi::cinemaGoods);
        route("/food/index", false, orderApi::foodIndex);
        route("/goods/index", false, orderApi::goodsIndex);
        route("/goods/get-Goods-By-Cinema-Goods-Type-Id", false, orderApi::goodsByType);
        route("/goods/get-Goods", false, orderApi::goodsDetail);
        route("/goods/get-additional-goods-list", false, orderApi::additionalGoods);
        route("/goods/calculate", true, orderApi::calculateGoodsPrice);
        route("/goods/create-goods-order", true, orderApi::createGoodsOrder);
        route("/goods/cancel-goods-order", true, orderApi::cancelGoodsOrders);
        route("/order/get-delivery", false, orderApi::deliveryPoints);
        route("/order/get-delivery-time", false, orderApi::deliveryTime);

        route("/card/get-user-cinema-card", true, member::userCards);
        route("/card/get-card-info", true, member::cardInfo);
        route("/card/verify-mobile", true, member::verifyMobile);
        route("/card/user-bind-card", true, member::bindCard);
        route("/card/unbind-user-cinema-card", true, member::unbindCard);
        route("/user/set-default-card", true, member::setDefaultCard);
        route("/card/send-sms-by-card-num", true, member::sendCardSms);
        route("/card/update-card-password", true, member::updateCardPassword);
        route("/deposit/card", true, member::rechargeCard);
        route("/deposit/get-deposit-result", true, member::depositResult);
        route("/order/get-transaction", true, member::transactions);
        route("/cinema-card-level/list", false, member::cardLevels);
        route("/cinema-card-level/info", false, member::cardLevelInfo);
        route("/cinema-card-level/get-switch", false, member::cardLevelSwitch);
        route("/cinema-card-level/create-order", true, member::createCardLevelOrder);
        route("/cinema-card-level/buy-order", true, orderApi::buyCardLevelOrder);
        route("/cinema-card-level/get-order-status", true, member::cardLevelOrderStatus);
        route("/coupon/get-list", true, member::coupons);
        route("/coupon/get-list-when-pay", true, member::couponsWhenPay);
        route("/coupon/check-coupon", true, member::checkCoupon);
        route("/point/get-list", true, member::pointProducts);
        route("/point/exchange", true, member::exchangePoint);
        route("/point/get-change-record", true, member::pointRecords);

        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    private void route(String path, boolean login, Api api) {
        routes.put(path, new Route(login, api));
    }

    /** 在回环地址的 port 端口（0 为任一空闲端口）启动，数据取自 stubs/server/seed.json */
    public static CinemaApiServer start(int port) {
        return start(port, SEED_FILE);
    }

    public static CinemaApiServer start(int port, String seedPath) {
        try {
            return new CinemaApiServer(port, seedPath);
        } catch (IOException e) {
            throw new IllegalStateException("cannot start the cinema API stand-in: " + e.getMessage(), e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * 测试用：把经微信、支付宝或银联支付的订单（影票、商品、电子会员卡、会员卡充值）记为已支付，
     * 如同计费服务通知了付款。订单不存在或不是待支付时返回 false。
     */
    public boolean markPaid(String orderNum) {
        synchronized (store) {
            store.sweep();
            Store.Order order = store.orders.get(orderNum);
            if (order == null || !order.status.equals("3")) {
                return false;
            }
            orderApi.complete(order);
            return true;
        }
    }

    /** 测试用：该手机号最近一张图形验证码上的数字（如同看图），没有时为 null */
    public String captchaCode(String mobile) {
        synchronized (store) {
            return store.captchas.get(mobile);
        }
    }

    /** 测试用：最近发给该手机号、尚未用掉的短信验证码（如同读手机上的短信），没有时为 null */
    public String smsCode(String mobile) {
        synchronized (store) {
            Store.Sms latest = null;
            for (Map.Entry<String, Store.Sms> e : store.smsCodes.entrySet()) {
                if (e.getKey().startsWith(mobile + "|") && (latest == null || e.getValue().expires >= latest.expires)) {
                    latest = e.getValue();
                }
            }
            return latest == null ? null : latest.code;
        }
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        String seed = args.length > 1 ? args[1] : SEED_FILE;
        CinemaApiServer server = start(port, seed);
        System.out.println("Cinema API stand-in listening on http://" + InetAddress.getLoopbackAddress().getHostAddress()
                + ":" + server.port() + " (seed " + seed + ")");
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange exchange) throws IOException {
        JsonObject envelope;
        try {
            String path = exchange.getRequestURI().getRawPath().replaceAll("/+", "/");
            if (path.length() > 1 && path.endsWith("/")) {
                path = path.substring(0, path.length() - 1);
            }
            Map<String, List<String>> params = new HashMap<>();
            parseForm(exchange.getRequestURI().getRawQuery(), params);
            if ("POST".equalsIgnoreCase(exchange.getRequestMethod())) {
                parseForm(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8), params);
            }
            if (path.equals("/user/rand-code")) {   // 图形验证码图片，ukey 为手机号
                byte[] image;
                synchronized (store) {
                    image = account.captcha(new Req(params, null, null).get("ukey"));
                }
                exchange.getResponseHeaders().set("Content-Type", "image/png");
                exchange.sendResponseHeaders(200, image.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(image);
                }
                return;
            }
            envelope = dispatch(path, params);
        } catch (RuntimeException e) {
            e.printStackTrace();
            envelope = Store.obj("code", 500, "message", "服务器错误", "data", null);
        }
        byte[] body = OUTPUT.toJson(envelope).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.getResponseHeaders().set("Cache-Control", "no-cache");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JsonObject dispatch(String path, Map<String, List<String>> params) {
        synchronized (store) {
            store.sweep();
            Store.Session session = null;
            List<String> ids = params.get("session_id");
            if (ids != null) {
                for (String id : ids) {
                    session = store.session(id);
                    if (session != null) {
                        break;
                    }
                }
            }
            Req req = new Req(params, session, session == null ? null : store.user(session.userId));
            Route route = routes.get(path);
            try {
                if (route == null) {
                    throw new ApiError(404, "接口不存在");
                }
                if (route.login) {
                    req.user();
                }
                Object data = route.api.call(req);
                return Store.obj("code", 200, "message", "", "data", store.gson.toJsonTree(data));
            } catch (ApiError e) {
                return Store.obj("code", e.code, "message", e.getMessage(),
                        "data", e.data == null ? null : store.gson.toJsonTree(e.data));
            }
        }
    }

    private static void parseForm(String raw, Map<String, List<String>> params) {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            params.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
