// Stand-in for the cinema API server: member cards (binding, default card, password change with an SMS
// code, recharge, transactions), electronic card levels, coupons and points exchange.
package apistub;

import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static apistub.Store.*;

class MemberApi {

    private static final int COUPON_PAGE_SIZE = 10;

    private final Store store;
    private final OrderApi orderApi;

    MemberApi(Store store, OrderApi orderApi) {
        this.store = store;
        this.orderApi = orderApi;
    }

    private static CinemaApiServer.ApiError error(String message) {
        return new CinemaApiServer.ApiError(500, message);
    }

    // ---------------------------------------------------------------- cards

    static List<JsonObject> userCards(Store store, String userId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject card : store.cards) {
            if (!userId.isEmpty() && s(card, "user_id").equals(userId)) {
                list.add(card);
            }
        }
        return list;
    }

    /** 用户的卡，按 id 或卡号 */
    static JsonObject userCard(Store store, String userId, String idOrNum) {
        for (JsonObject card : userCards(store, userId)) {
            if (s(card, "id").equals(idOrNum) || s(card, "card_num").equals(idOrNum)) {
                return card;
            }
        }
        return null;
    }

    private JsonObject userCard(CinemaApiServer.Req req, String idOrNum) {
        JsonObject card = userCard(store, req.userId(), idOrNum);
        if (card == null) {
            throw error("会员卡不存在或未绑定");
        }
        return card;
    }

    private static boolean expired(JsonObject card) {
        return LocalDateTime.parse(s(card, "valid_time"), DATE_TIME).isBefore(LocalDateTime.now());
    }

    /** 卡正常、未过期且属于该影城 */
    static boolean cardUsable(JsonObject card, String cinemaId) {
        return s(card, "cinema_id").equals(cinemaId) && s(card, "card_status").equals("1") && !expired(card);
    }

    /** 用户在该影城可用的卡，默认卡优先 */
    static JsonObject userCardAt(Store store, String userId, String cinemaId) {
        JsonObject found = null;
        for (JsonObject card : userCards(store, userId)) {
            if (cardUsable(card, cinemaId) && (found == null || s(card, "default_card").equals("1"))) {
                found = card;
            }
        }
        return found;
    }

    static JsonObject cardData(Store store, JsonObject card, String showCanUse) {
        JsonObject cinema = store.cinema(s(card, "cinema_id"));
        String status = !s(card, "card_status").equals("1") ? s(card, "card_status") : expired(card) ? "2" : "1";
        return obj("id", s(card, "id"), "card_num", s(card, "card_num"), "cinema_id", s(card, "cinema_id"),
                "cinema_name", s(cinema, "name"), "card_platform_cinema_num", s(cinema, "platform_num"),
                "type", s(card, "type"), "type_id", s(card, "type_id"), "type_desc", s(card, "type_desc"),
                "level", s(card, "level"), "card_color", s(card, "card_color"), "balance", s(card, "balance"),
                "integral", s(card, "integral"), "valid_time", s(card, "valid_time"), "card_status", status,
                "card_status_desc", status.equals("1") ? "正常" : status.equals("2") ? "已过期" : "已冻结",
                "default_card", s(card, "default_card"), "can_recharge", s(card, "can_recharge"),
                "mobile", maskMobile(s(card, "mobile")), "show_can_use", showCanUse);
    }

    /** 我的会员卡；带 show_id 时只列可在该场次影城使用的卡 */
    Object userCards(CinemaApiServer.Req req) {
        Store.Show show = req.has("show_id") ? store.show(req.get("show_id")) : null;
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject card : userCards(store, req.userId())) {
            if (show == null) {
                list.add(cardData(store, card, "1"));
            } else if (cardUsable(card, s(show.cinema, "id"))) {
                list.add(cardData(store, card, "1"));
            }
        }
        return obj("card_data", list);
    }

    /** 卡信息及可选的充值金额 */
    Object cardInfo(CinemaApiServer.Req req) {
        JsonObject card = userCard(req, req.get("member_bind_card_id"));
        JsonObject data = cardData(store, card, "1");
        data.add("recharge_list", arr(s(card, "can_recharge").equals("1") ? store.rechargeOptions : new ArrayList<>()));
        return data;
    }

    private JsonObject findCard(String cinemaId, String cardNum) {
        for (JsonObject card : store.cards) {
            if (s(card, "card_num").equals(cardNum) && (cinemaId.isEmpty() || s(card, "cinema_id").equals(cinemaId))) {
                return card;
            }
        }
        throw error("会员卡不存在，请检查卡号和影城");
    }

    /** 向会员卡预留手机号发送绑卡验证码 */
    Object verifyMobile(CinemaApiServer.Req req) {
        JsonObject card = findCard(req.get("cinema_id"), req.get("card_num"));
        if (!s(card, "user_id").isEmpty()) {
            throw error(s(card, "user_id").equals(req.userId()) ? "该会员卡已绑定" : "该会员卡已被其他账号绑定");
        }
        if (s(card, "mobile").isEmpty()) {
            throw error("该会员卡未预留手机号，请使用卡密码绑定");
        }
        store.sendSms(s(card, "mobile"), "card");
        return obj("mobile", maskMobile(s(card, "mobile")));
    }

    /** 绑卡：有 code 时校验发到卡预留手机号的验证码，否则校验卡密码 */
    Object bindCard(CinemaApiServer.Req req) {
        JsonObject card = findCard(req.get("cinema_id"), req.get("card_num"));
        if (!s(card, "user_id").isEmpty()) {
            throw error(s(card, "user_id").equals(req.userId()) ? "该会员卡已绑定" : "该会员卡已被其他账号绑定");
        }
        if (req.has("code")) {
            if (!store.checkSms(s(card, "mobile"), "card", req.get("code"))) {
                throw error("验证码错误或已过期");
            }
        } else if (!s(card, "password").equals(passwordHash(req.get("card_pass")))) {
            throw error("会员卡密码错误");
        }
        boolean hasDefault = false;
        for (JsonObject c : userCards(store, req.userId())) {
            hasDefault |= s(c, "default_card").equals("1");
        }
        card.addProperty("user_id", req.userId());
        card.addProperty("default_card", hasDefault ? "0" : "1");
        return cardData(store, card, "1");
    }

    Object unbindCard(CinemaApiServer.Req req) {
        JsonObject card = userCard(req, req.get("card_num"));
        card.addProperty("user_id", "");
        if (s(card, "default_card").equals("1")) {
            card.addProperty("default_card", "0");
            List<JsonObject> rest = userCards(store, req.userId());
            if (!rest.isEmpty()) {
                rest.get(0).addProperty("default_card", "1");
            }
        }
        return new JsonObject();
    }

    Object setDefaultCard(CinemaApiServer.Req req) {
        JsonObject card = userCard(req, req.get("card_num"));
        for (JsonObject c : userCards(store, req.userId())) {
            c.addProperty("default_card", c == card ? "1" : "0");
        }
        return cardData(store, card, "1");
    }

    /** 向卡预留手机号发送改密验证码；不能发送时 message 说明原因 */
    Object sendCardSms(CinemaApiServer.Req req) {
        JsonObject card = userCard(req, req.get("card_num"));
        if (s(card, "mobile").isEmpty()) {
            return obj("message", "该会员卡未预留手机号，请到影城前台修改密码");
        }
        store.sendSms(s(card, "mobile"), "card");
        return obj("message", "", "mobile", maskMobile(s(card, "mobile")));
    }

    Object updateCardPassword(CinemaApiServer.Req req) {
        JsonObject card = userCard(req, req.get("card_num"));
        String password = req.require("card_pass", "请输入新密码");
        if (!store.checkSms(s(card, "mobile"), "card", req.get("code"))) {
            throw error("验证码错误或已过期");
        }
        card.addProperty("password", passwordHash(password));
        return new JsonObject();
    }

    /** 会员卡充值：生成充值订单并返回计费服务的支付参数；付款完成后（markPaid）余额才增加 */
    Object rechargeCard(CinemaApiServer.Req req) {
        JsonObject card = userCard(req, req.get("card_num"));
        if (!s(card, "can_recharge").equals("1")) {
            throw error("该会员卡不支持充值");
        }
        if (!cardUsable(card, s(card, "cinema_id"))) {
            throw error("会员卡状态异常，不能充值");
        }
        BigDecimal value = dec(req.get("recharge_value"));
        if (value.signum() <= 0) {
            throw error("请选择充值金额");
        }
        Store.Order order = new Store.Order();
        order.num = store.newOrderNum("R");
        order.kind = "recharge";
        order.userId = req.userId();
        order.cinemaId = s(card, "cinema_id");
        order.rechargeCardId = s(card, "id");
        order.amount = round(value);
        order.created = now();
        order.expires = order.created + store.lockMillis();
        JsonObject data = obj("order_id", order.num, "order_num", order.num, "order_status", "0", "total_price", order.amount);
        data.add(req.get("pay_code"), orderApi.billing(order, req.get("pay_code")));
        order.payType = req.get("pay_code");
        store.orders.put(order.num, order);
        return data;
    }

    Object depositResult(CinemaApiServer.Req req) {
        Store.Order order = store.orders.get(req.get("order_id"));
        if (order == null || !order.kind.equals("recharge") || !order.userId.equals(req.userId())) {
            throw error("充值订单不存在");
        }
        JsonObject card = byId(store.cards, "id", order.rechargeCardId);
        String message = order.status.equals("1") ? "充值成功" : order.status.equals("3") ? "等待支付结果" : "充值订单已取消";
        return obj("order_num", order.num, "order_status", order.status, "message", message,
                "balance", s(card, "balance"), "card_num", s(card, "card_num"));
    }

    /** 交易记录，按年分组，新的在前 */
    Object transactions(CinemaApiServer.Req req) {
        JsonObject card = userCard(req, req.get("card_num"));
        Map<String, List<JsonObject>> byYear = new LinkedHashMap<>();
        for (int i = store.cardTxns.size() - 1; i >= 0; i--) {
            JsonObject t = store.cardTxns.get(i);
            if (s(t, "card_id").equals(s(card, "id"))) {
                String time = dateTime(t.get("time").getAsLong());
                byYear.computeIfAbsent(time.substring(0, 4), k -> new ArrayList<>())
                        .add(obj("time", time, "type", s(t, "type"), "amount", s(t, "amount")));
            }
        }
        List<JsonObject> list = new ArrayList<>();
        for (Map.Entry<String, List<JsonObject>> e : byYear.entrySet()) {
            list.add(obj("year", e.getKey(), "tran", e.getValue()));
        }
        return obj("transaction", list);
    }

    // ---------------------------------------------------------------- electronic card levels

    private static JsonObject levelCard(Store store, String userId, String levelId) {
        for (JsonObject card : userCards(store, userId)) {
            if (s(card, "level_id").equals(levelId)) {
                return card;
            }
        }
        return null;
    }

    /** 卡等级；status 1 开通，2 续费（已有该等级的卡） */
    private JsonObject levelData(JsonObject level, CinemaApiServer.Req req) {
        JsonObject data = copy(level, "id", "out_level_id", "out_level_name", "out_level_type", "out_card_level_type_id",
                "color", "month", "desc", "privilege", "notice", "notice_item", "cinema_id");
        data.addProperty("price", money(dec(s(level, "price"))));
        data.addProperty("renew_price", money(dec(s(level, "renew_price"))));
        data.addProperty("city_id", s(store.cinema(s(level, "cinema_id")), "city_id"));
        data.addProperty("url", s(store.app, "card_level_url"));
        boolean renew = req.user != null && levelCard(store, req.userId(), s(level, "id")) != null;
        data.addProperty("status", renew ? "2" : "1");
        data.addProperty("msg", renew ? "续费" : "开通");
        return data;
    }

    /** 影城（未指定影城时为城市内各影城）可开通的电子会员卡 */
    Object cardLevels(CinemaApiServer.Req req) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject level : store.cardLevels) {
            JsonObject cinema = store.cinema(s(level, "cinema_id"));
            if (req.has("cinema_id") ? s(level, "cinema_id").equals(req.get("cinema_id"))
                    : !req.has("city_id") || s(cinema, "city_id").equals(req.get("city_id"))) {
                list.add(levelData(level, req));
            }
        }
        return list;
    }

    private JsonObject level(String id) {
        JsonObject level = byId(store.cardLevels, "id", id);
        if (level == null) {
            throw error("会员卡等级不存在");
        }
        return level;
    }

    /** 卡等级详情及适用影城（按城市分组） */
    Object cardLevelInfo(CinemaApiServer.Req req) {
        JsonObject level = level(req.get("card_id"));
        JsonObject cinema = store.cinema(s(level, "cinema_id"));
        JsonObject city = byId(store.cities, "id", s(cinema, "city_id"));
        JsonObject data = levelData(level, req);
        data.add("cinema_all", arr(List.of(obj("id", s(city, "id"), "name", s(city, "name"),
                "cinema", List.of(CatalogApi.cinemaData(store, cinema))))));
        return data;
    }

    Object cardLevelSwitch(CinemaApiServer.Req req) {
        return obj("card_level_switch", store.cardLevels.isEmpty() ? "0" : "1");
    }

    /** 开卡或续费订单；开卡时 password 为新卡的支付密码 */
    Object createCardLevelOrder(CinemaApiServer.Req req) {
        JsonObject level = byId(store.cardLevels, "id", req.get("card_id"));
        if (level == null) {
            level = byId(store.cardLevels, "out_level_id", req.get("out_level_id"));
        }
        if (level == null) {
            throw error("会员卡等级不存在");
        }
        boolean renew = levelCard(store, req.userId(), s(level, "id")) != null;
        if (!renew && !req.has("password")) {
            throw error("请设置会员卡支付密码");
        }
        Store.Order order = new Store.Order();
        order.num = store.newOrderNum("L");
        order.kind = "level";
        order.userId = req.userId();
        order.cinemaId = s(level, "cinema_id");
        order.levelId = s(level, "id");
        order.renew = renew;
        order.levelPassword = req.has("password") ? passwordHash(req.get("password")) : "";
        order.amount = round(dec(s(level, renew ? "renew_price" : "price")));
        order.created = now();
        order.expires = order.created + store.lockMillis();
        store.orders.put(order.num, order);
        return obj("order_num", order.num, "order_time", String.valueOf(store.lockMillis() / 1000),
                "total_price", order.amount);
    }

    /** status 1 已开卡/续费，3 未支付或已取消 */
    Object cardLevelOrderStatus(CinemaApiServer.Req req) {
        Store.Order order = store.orders.get(req.get("order_num"));
        if (order == null || !order.kind.equals("level") || !order.userId.equals(req.userId())) {
            throw error("订单不存在");
        }
        if (order.status.equals("1")) {
            return obj("status", "1", "msg", order.renew ? "续费成功" : "开卡成功，电子会员卡已放入您的卡包");
        }
        return obj("status", "3", "msg", order.status.equals("3") ? "订单尚未支付" : "订单已取消");
    }

    /** 电子会员卡订单付款后：开新卡或延长有效期 */
    static void issueLevelCard(Store store, Store.Order order) {
        JsonObject level = byId(store.cardLevels, "id", order.levelId);
        JsonObject card = levelCard(store, order.userId, order.levelId);
        LocalDate from = LocalDate.now();
        if (card == null) {
            boolean hasDefault = false;
            for (JsonObject c : userCards(store, order.userId)) {
                hasDefault |= s(c, "default_card").equals("1");
            }
            card = obj("id", store.newId("card"), "card_num", "E" + store.digits(9), "cinema_id", s(level, "cinema_id"),
                    "user_id", order.userId, "password", order.levelPassword, "balance", "0.00", "integral", "0",
                    "level", s(level, "out_level_name"), "type", "2", "type_id", s(level, "out_card_level_type_id"),
                    "type_desc", s(level, "out_level_name"), "card_color", s(level, "color"),
                    "discount", s(level, "discount"), "can_recharge", s(level, "can_recharge"), "card_status", "1",
                    "mobile", s(store.user(order.userId), "mobile"), "default_card", hasDefault ? "0" : "1",
                    "level_id", s(level, "id"));
            store.cards.add(card);
        } else {
            LocalDate end = LocalDate.parse(s(card, "valid_time").substring(0, 10));
            from = end.isAfter(from) ? end : from;
        }
        card.addProperty("valid_time", from.plusMonths(toInt(s(level, "month"), 12)).format(DATE) + " 23:59:59");
    }

    // ---------------------------------------------------------------- coupons

    /** unused、used 或 expired */
    static String couponState(JsonObject c) {
        if (s(c, "status").equals("used")) {
            return "used";
        }
        return LocalDate.parse(s(c, "validate_date_end")).isBefore(LocalDate.now()) ? "expired" : "unused";
    }

    static List<JsonObject> unusedCoupons(Store store, String userId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject c : store.coupons) {
            if (s(c, "user_id").equals(userId) && couponState(c).equals("unused")) {
                list.add(c);
            }
        }
        return list;
    }

    /** 最新一张未查看的新券的 id，没有时为 "0" */
    static String newestNewCoupon(Store store, String userId) {
        String id = "0";
        for (JsonObject c : unusedCoupons(store, userId)) {
            if (s(c, "is_new").equals("1")) {
                id = s(c, "id");
            }
        }
        return id;
    }

    private static JsonObject couponData(JsonObject c, boolean usable) {
        JsonObject data = copy(c, "id", "coupon_num", "validate_date_start", "validate_date_end", "coupon_name",
                "coupon_info", "is_new", "coupon_type", "constant_price", "replace_price", "condition_price",
                "coupon_detail", "can_use_goods", "category", "face_desc");
        data.addProperty("is_use", usable ? "1" : "0");
        data.addProperty("can_use", "true");
        data.addProperty("use_in_strategy", "1");
        return data;
    }

    private static <T> List<T> page(List<T> list, String pageParam, int size) {
        int page = Math.max(1, toInt(pageParam, 1));
        int from = Math.min(list.size(), (page - 1) * size);
        return list.subList(from, Math.min(list.size(), from + size));
    }

    private JsonObject couponPage(List<JsonObject> coupons, boolean usable, String pageParam) {
        List<JsonObject> items = new ArrayList<>();
        boolean haveNew = false;
        for (JsonObject c : page(coupons, pageParam, COUPON_PAGE_SIZE)) {
            items.add(couponData(c, usable));
            haveNew |= s(c, "is_new").equals("1");
        }
        return obj("lists", items, "total_num", String.valueOf(coupons.size()),
                "total_page", String.valueOf((coupons.size() + COUPON_PAGE_SIZE - 1) / COUPON_PAGE_SIZE),
                "have_new", haveNew ? "1" : "0");
    }

    /** 我的优惠券；status 1 未使用，2 已过期，3 已使用，4 全部。查看过未使用的券后不再算新券 */
    Object coupons(CinemaApiServer.Req req) {
        Map<String, List<JsonObject>> buckets = new LinkedHashMap<>();
        buckets.put("unused", new ArrayList<>());
        buckets.put("used", new ArrayList<>());
        buckets.put("expired", new ArrayList<>());
        for (JsonObject c : store.coupons) {
            if (s(c, "user_id").equals(req.userId())) {
                buckets.get(couponState(c)).add(c);
            }
        }
        String status = req.get("status");
        JsonObject data = new JsonObject();
        if (!status.equals("2") && !status.equals("3")) {
            data.add("unused", couponPage(buckets.get("unused"), true, req.get("page")));
            for (JsonObject c : buckets.get("unused")) {
                c.addProperty("is_new", "0");
            }
        }
        if (!status.equals("1") && !status.equals("2")) {
            data.add("used", couponPage(buckets.get("used"), false, req.get("page")));
        }
        if (!status.equals("1") && !status.equals("3")) {
            data.add("expired", couponPage(buckets.get("expired"), false, req.get("page")));
        }
        return data;
    }

    /** 支付时可选的券：is_only_goods_type=1 只列卖品券；is_use 表示本单能否使用 */
    Object couponsWhenPay(CinemaApiServer.Req req) {
        boolean goodsOnly = req.get("is_only_goods_type").equals("1");
        BigDecimal price = dec(req.get("price"));
        BigDecimal goodsAmount = BigDecimal.ZERO;
        try {
            for (Store.Line line : orderApi.parseLines(req.get("goods_info"), false, BigDecimal.ONE, null)) {
                goodsAmount = goodsAmount.add(line.unit.multiply(BigDecimal.valueOf(line.num)));
            }
        } catch (CinemaApiServer.ApiError e) {
            goodsAmount = BigDecimal.ZERO;
        }
        List<JsonObject> all = new ArrayList<>();
        for (JsonObject c : unusedCoupons(store, req.userId())) {
            if (!goodsOnly || s(c, "category").equals("2")) {
                all.add(c);
            }
        }
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject c : page(all, req.get("page"), COUPON_PAGE_SIZE)) {
            BigDecimal base = s(c, "category").equals("1") ? price : goodsAmount;
            boolean usable = s(c, "coupon_type").equals("1") ? base.signum() > 0
                    : base.signum() > 0 && base.compareTo(dec(s(c, "condition_price"))) >= 0;
            items.add(couponData(c, usable));
        }
        return obj("lists", items, "total_num", String.valueOf(all.size()),
                "total_page", String.valueOf((all.size() + COUPON_PAGE_SIZE - 1) / COUPON_PAGE_SIZE));
    }

    Object checkCoupon(CinemaApiServer.Req req) {
        return obj("have_new_coupon", newestNewCoupon(store, req.userId()));
    }

    // ---------------------------------------------------------------- points

    private JsonObject productData(JsonObject product) {
        JsonObject coupon = product.getAsJsonObject("coupon");
        return obj("id", s(product, "id"), "product_id", s(product, "product_id"), "product_name", s(product, "product_name"),
                "product_trait", s(product, "product_trait"), "product_rule", s(product, "product_rule"),
                "point", s(product, "point"),
                "validate_date_end", LocalDate.now().plusDays(coupon.get("valid_days").getAsInt()).format(DATE),
                "coupon_type", s(coupon, "coupon_type"), "constant_price", s(coupon, "constant_price"),
                "replace_price", s(coupon, "replace_price"), "condition_price", s(coupon, "condition_price"),
                "coupon_bg_icon", "");
    }

    Object pointProducts(CinemaApiServer.Req req) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject product : page(store.pointProducts, req.get("page"), Math.max(1, toInt(req.get("limit"), 20)))) {
            list.add(productData(product));
        }
        return list;
    }

    /** 积分兑换电子券：积分不足时拒绝 */
    Object exchangePoint(CinemaApiServer.Req req) {
        JsonObject product = byId(store.pointProducts, "id", req.get("id"));
        if (product == null) {
            throw error("兑换商品不存在");
        }
        JsonObject user = req.user();
        int points = toInt(s(user, "points"), 0);
        int cost = toInt(s(product, "point"), 0);
        if (points < cost) {
            throw error("积分不足，当前积分" + points + "，需要" + cost);
        }
        user.addProperty("points", points - cost);
        JsonObject template = product.getAsJsonObject("coupon");
        JsonObject coupon = copy(template, "coupon_name", "coupon_info", "category", "coupon_type", "constant_price",
                "replace_price", "condition_price", "can_use_goods", "face_desc");
        coupon.addProperty("id", store.newId("coupon"));
        coupon.addProperty("user_id", req.userId());
        coupon.addProperty("coupon_num", "CP" + store.digits(10));
        coupon.addProperty("coupon_detail", s(product, "product_rule"));
        coupon.addProperty("validate_date_start", LocalDate.now().format(DATE));
        coupon.addProperty("validate_date_end", LocalDate.now().plusDays(template.get("valid_days").getAsInt()).format(DATE));
        coupon.addProperty("status", "unused");
        coupon.addProperty("is_new", "1");
        store.coupons.add(coupon);
        store.pointLog.add(obj("user_id", req.userId(), "product_name", s(product, "product_name"),
                "point", String.valueOf(cost), "create_time", dateTime(now())));
        return obj("msg", "兑换成功，电子券已放入您的账户", "coupon_id", s(coupon, "id"), "points", String.valueOf(points - cost));
    }

    /** 兑换记录，新的在前 */
    Object pointRecords(CinemaApiServer.Req req) {
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject log : store.pointLog) {
            if (s(log, "user_id").equals(req.userId())) {
                mine.add(0, copy(log, "product_name", "point", "create_time"));
            }
        }
        return obj("pointChangeLog", page(mine, req.get("page"), Math.max(1, toInt(req.get("limit"), 20))),
                "exchange_rule_text", s(store.app, "exchange_rule_text"), "total", String.valueOf(mine.size()));
    }
}
