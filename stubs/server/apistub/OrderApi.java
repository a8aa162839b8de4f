// Stand-in for the cinema API server: seat locks, prices, ticket and goods orders, payment, refunds,
// the goods (concessions and shop) lists and delivery. Card payments check the card password and debit
// the balance; WeChat Pay, Alipay and UnionPay only get their pay parameters here and the order stays
// unpaid until CinemaApiServer.markPaid (a test's own call) completes it.
package apistub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.math.BigDecimal;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import static apistub.Store.*;

class OrderApi {

    private static final int GOODS_PAGE_SIZE = 4;
    /** 会员卡支付的 pay_type */
    static final String CARD_PAY = "card";

    private final Store store;

    OrderApi(Store store) {
        this.store = store;
    }

    private static CinemaApiServer.ApiError error(int code, String message) {
        return new CinemaApiServer.ApiError(code, message);
    }

    static List<String> split(String value) {
        LinkedHashSet<String> set = new LinkedHashSet<>();
        for (String item : value.split(",")) {
            if (!item.trim().isEmpty()) {
                set.add(item.trim());
            }
        }
        return new ArrayList<>(set);
    }

    private Store.Show show(String id) {
        Store.Show show = store.show(id);
        if (show == null) {
            throw error(500, "场次不存在");
        }
        return show;
    }

    private Store.Order userOrder(CinemaApiServer.Req req, String orderNum) {
        Store.Order order = store.orders.get(orderNum);
        if (order == null || !order.userId.equals(req.userId())) {
            throw error(500, "订单不存在");
        }
        return order;
    }

    private List<Store.Order> unpaidTicketOrders(String userId) {
        List<Store.Order> list = new ArrayList<>();
        for (Store.Order o : store.orders.values()) {
            if (o.userId.equals(userId) && o.kind.equals("ticket") && o.status.equals("3")) {
                list.add(o);
            }
        }
        return list;
    }

    private Store.Lock sessionLock(CinemaApiServer.Req req, String showId) {
        Store.Lock found = null;
        for (Store.Lock lock : store.locks) {
            if (lock.sessionId.equals(req.session.id) && lock.showId.equals(showId)) {
                found = lock;
            }
        }
        return found;
    }

    private long secondsLeft(long expires) {
        return Math.max(0, (expires - now()) / 1000);
    }

    // ---------------------------------------------------------------- seats

    /** 锁座；用户有未支付订单时返回 504，force_lock=1 时取消该订单后再锁 */
    Object lockSeat(CinemaApiServer.Req req) {
        Store.Show show = show(req.get("show_id"));
        if (LocalDateTime.now().plusMinutes(toInt(s(show.cinema, "can_sell_minutes"), 0)).isAfter(show.start())) {
            throw error(500, "该场次已停止在线售票");
        }
        List<String> seats = split(req.get("seat_ids"));
        if (seats.isEmpty()) {
            throw error(500, "请选择座位");
        }
        for (String seat : seats) {
            if (!show.hasSeat(seat)) {
                throw error(500, "座位不存在");
            }
        }
        int max = toInt(s(store.app, "allow_buy_seat_num"), 4);
        if (seats.size() > max) {
            throw error(500, "每次最多可购买" + max + "张票");
        }
        List<Store.Order> unpaid = unpaidTicketOrders(req.userId());
        if (!unpaid.isEmpty() && !req.get("force_lock").equals("1")) {
            throw error(504, "您有未支付订单，重新选择将取消之前的订单");
        }
        for (Store.Order o : unpaid) {
            store.cancelOrder(o);
        }
        store.locks.removeIf(l -> l.sessionId.equals(req.session.id) && l.orderNum == null);
        Map<String, String> taken = store.takenSeats(show.id);
        for (String seat : seats) {
            if (taken.containsKey(seat)) {
                throw error(500, Store.Show.seatName(seat) + "已被占用，请重新选择");
            }
        }
        Store.Lock lock = new Store.Lock();
        lock.sessionId = req.session.id;
        lock.userId = req.userId();
        lock.showId = show.id;
        lock.seats.addAll(seats);
        lock.expires = now() + store.lockMillis();
        store.locks.add(lock);
        return lockInfo(lock, req.userId());
    }

    private JsonObject lockInfo(Store.Lock lock, String userId) {
        return obj("exist_unfinished_order", unpaidTicketOrders(userId).isEmpty() ? "0" : "1",
                "seat_id", lock == null ? "" : String.join(",", lock.seats),
                "lock_flag", lock == null ? "0" : "1",
                "lock_ttl", lock == null ? "0" : String.valueOf(secondsLeft(lock.expires)));
    }

    /** 解锁；锁已下单（未支付）时一并取消该订单 */
    Object unlockSeat(CinemaApiServer.Req req) {
        List<String> seats = split(req.get("seat_ids"));
        for (Store.Lock lock : new ArrayList<>(store.locks)) {
            if (!lock.sessionId.equals(req.session.id) || !lock.showId.equals(req.get("show_id"))) {
                continue;
            }
            if (lock.orderNum != null) {
                store.cancelOrder(store.orders.get(lock.orderNum));
            } else {
                lock.seats.removeAll(seats.isEmpty() ? new ArrayList<>(lock.seats) : seats);
                if (lock.seats.isEmpty()) {
                    store.locks.remove(lock);
                }
            }
        }
        return new JsonObject();
    }

    /** 本会话在该场次锁的座；没有时答 msg（座位页见 msg 即不恢复） */
    Object lockSeatLog(CinemaApiServer.Req req) {
        Store.Lock lock = sessionLock(req, req.get("show_id"));
        return lock == null ? obj("msg", "没有锁座记录") : lockInfo(lock, req.userId());
    }

    // ---------------------------------------------------------------- prices

    /**
     * 商品信息：JSON 数组 [{"id": "101", "num": 2}, ...]（也认 goods_id、good_num），或 "101:2,102:1"。
     * discount 为会员卡折扣（附加商品按原价）。
     */
    List<Store.Line> parseLines(String info, boolean addon, BigDecimal discount, String cinemaId) {
        Map<String, Integer> pairs = new LinkedHashMap<>();
        String text = info.trim();
        if (text.startsWith("[")) {
            try {
                for (JsonElement e : JsonParser.parseString(text).getAsJsonArray()) {
                    JsonObject o = e.getAsJsonObject();
                    String id = o.has("id") ? s(o, "id") : s(o, "goods_id");
                    String num = o.has("num") ? s(o, "num") : o.has("good_num") ? s(o, "good_num") : "1";
                    pairs.merge(id, toInt(num, 0), Integer::sum);
                }
            } catch (RuntimeException e) {
                throw error(500, "商品信息有误");
            }
        } else if (!text.isEmpty()) {
            for (String item : text.split(",")) {
                String[] kv = item.split(":");
                if (!kv[0].trim().isEmpty()) {
                    pairs.merge(kv[0].trim(), kv.length > 1 ? toInt(kv[1], 0) : 1, Integer::sum);
                }
            }
        }
        List<Store.Line> lines = new ArrayList<>();
        List<String> invalid = new ArrayList<>();
        for (Map.Entry<String, Integer> pair : pairs.entrySet()) {
            JsonObject g = byId(addon ? store.addons : store.goods, "id", pair.getKey());
            if (g == null || (!addon && cinemaId != null && !cinemaId.equals(s(g, "cinema_id")))) {
                invalid.add(pair.getKey());
                continue;
            }
            if (pair.getValue() <= 0) {
                continue;
            }
            Store.Line line = new Store.Line();
            line.goodsId = pair.getKey();
            line.addon = addon;
            line.num = pair.getValue();
            line.name = addon ? s(g, "goods_alias") : s(g, "name");
            line.pic = addon ? s(g, "goods_pic_url") : s(g, "pic");
            line.origUnit = dec(s(g, "price"));
            line.unit = addon ? line.origUnit : round(line.origUnit.multiply(discount));
            lines.add(line);
        }
        if (!invalid.isEmpty()) {
            throw new CinemaApiServer.ApiError(681, "部分商品已失效，已从购物车中移除", obj("ids", invalid));
        }
        return lines;
    }

    private void checkInventory(List<Store.Line> lines) {
        List<String> short_ = new ArrayList<>();
        for (Store.Line line : lines) {
            JsonObject g = line.addon ? null : byId(store.goods, "id", line.goodsId);
            if (g != null && g.get("inventory").getAsInt() < line.num) {
                short_.add(line.goodsId);
            }
        }
        if (!short_.isEmpty()) {
            throw new CinemaApiServer.ApiError(681, "部分商品库存不足，已从购物车中移除", obj("ids", short_));
        }
    }

    private void takeInventory(List<Store.Line> lines) {
        for (Store.Line line : lines) {
            JsonObject g = line.addon ? null : byId(store.goods, "id", line.goodsId);
            if (g != null) {
                g.addProperty("inventory", g.get("inventory").getAsInt() - line.num);
            }
        }
    }

    /** 用户可用的优惠券（category 1 影票，2 卖品） */
    private List<JsonObject> coupons(String userId, String ids, String category) {
        List<JsonObject> list = new ArrayList<>();
        for (String id : split(ids)) {
            JsonObject c = byId(store.coupons, "id", id);
            if (c == null || !s(c, "user_id").equals(userId) || !MemberApi.couponState(c).equals("unused")
                    || !s(c, "category").equals(category)) {
                throw error(700, "优惠券不可用");
            }
            list.add(c);
        }
        return list;
    }

    /** 线下券号 */
    private List<JsonObject> quans(String codes) {
        List<JsonObject> list = new ArrayList<>();
        for (String code : split(codes)) {
            JsonObject v = byId(store.vouchers, "code", code);
            if (v == null || v.get("used").getAsBoolean() || LocalDate.parse(s(v, "end_date")).isBefore(LocalDate.now())) {
                throw error(700, "券号" + code + "无效或已使用");
            }
            list.add(v);
        }
        return list;
    }

    /** 票价 × 座位（会员卡按卡折扣）＋服务费＋商品，减去优惠券与券号 */
    Store.Price price(Store.Show show, List<String> seats, JsonObject card, List<Store.Line> lines,
                      List<JsonObject> ticketCoupons, List<JsonObject> goodsCoupons, List<JsonObject> quans) {
        Store.Price p = new Store.Price();
        BigDecimal discount = card == null ? BigDecimal.ONE : dec(s(card, "discount"));
        List<BigDecimal> seatUnits = new ArrayList<>();
        if (show != null && !seats.isEmpty()) {
            BigDecimal unit = round(show.price.multiply(discount));
            for (int i = 0; i < seats.size(); i++) {
                p.ticketOrig = p.ticketOrig.add(show.price);
                p.ticket = p.ticket.add(unit);
                p.service = p.service.add(show.serviceFee);
                seatUnits.add(unit);
            }
            p.seatGroups.add(obj("seat_name", card == null ? "普通票" : "会员票", "seat_count", String.valueOf(seats.size()),
                    "seat_price", money(p.ticket), "area_total_service_fee", money(p.service)));
        }
        for (Store.Line line : lines) {
            p.goodsOrig = p.goodsOrig.add(line.origUnit.multiply(BigDecimal.valueOf(line.num)));
            p.goods = p.goods.add(line.unit.multiply(BigDecimal.valueOf(line.num)));
        }
        BigDecimal ticketSubsidy = BigDecimal.ZERO;
        int exchanged = 0;
        for (JsonObject c : ticketCoupons) {
            if (s(c, "coupon_type").equals("1")) {
                if (exchanged >= seatUnits.size()) {
                    throw error(700, "兑换券数量不能超过座位数");
                }
                ticketSubsidy = ticketSubsidy.add(seatUnits.get(exchanged++).subtract(dec(s(c, "constant_price"))).max(BigDecimal.ZERO));
            } else {
                if (seatUnits.isEmpty() || p.ticket.compareTo(dec(s(c, "condition_price"))) < 0) {
                    throw error(700, "未达到优惠券的使用条件");
                }
                ticketSubsidy = ticketSubsidy.add(dec(s(c, "replace_price")));
            }
        }
        for (JsonObject q : quans) {
            ticketSubsidy = ticketSubsidy.add(dec(s(q, "value")));
        }
        p.ticketSubsidy = ticketSubsidy.min(p.ticket);
        BigDecimal goodsSubsidy = BigDecimal.ZERO;
        for (JsonObject c : goodsCoupons) {
            List<String> only = strings(c, "can_use_goods");
            BigDecimal eligible = BigDecimal.ZERO;
            BigDecimal maxUnit = BigDecimal.ZERO;
            for (Store.Line line : lines) {
                if (!line.addon && (only.isEmpty() || only.contains(line.goodsId))) {
                    eligible = eligible.add(line.unit.multiply(BigDecimal.valueOf(line.num)));
                    maxUnit = maxUnit.max(line.unit);
                }
            }
            if (s(c, "coupon_type").equals("1")) {
                if (maxUnit.signum() == 0) {
                    throw error(700, "没有可使用该券的商品");
                }
                goodsSubsidy = goodsSubsidy.add(maxUnit.subtract(dec(s(c, "constant_price"))).max(BigDecimal.ZERO));
            } else {
                if (eligible.signum() == 0 || eligible.compareTo(dec(s(c, "condition_price"))) < 0) {
                    throw error(700, "未达到优惠券的使用条件");
                }
                goodsSubsidy = goodsSubsidy.add(dec(s(c, "replace_price")).min(eligible));
            }
        }
        p.goodsSubsidy = goodsSubsidy.min(p.goods);
        return p;
    }

    private JsonObject calculate(Store.Price p, JsonObject card, boolean usable, JsonObject cinema, Store.Order order) {
        boolean storedValue = card != null && s(card, "can_recharge").equals("1");
        BigDecimal saved = p.ticketOrig.add(p.goodsOrig).subtract(p.ticket).subtract(p.goods).add(p.subsidy());
        return obj("coupon_total_subsidy", p.subsidy(), "coupon_type", 0, "promo_id", "0", "total_price", p.total(),
                "can_buy_with_online_pay", storedValue && usable ? "0" : "1", "card_pay_verify", "0",
                "show_can_use", card != null && usable ? "1" : "0", "goods_price", p.goods,
                "ticket_price_and_coupon_subsidy", p.ticket, "seats", p.seatGroups, "handle_fee", "0.00",
                "warning", "", "member_promo_warning", "", "recharge", storedValue ? "1" : "0",
                "goods_coupon_save_fee", p.goodsSubsidy, "all_save_fee", saved, "subsidy_type", "0",
                "total_service_fee", p.service, "refund_settings", refundSettings(cinema, order, false));
    }

    private JsonObject card(CinemaApiServer.Req req, String idOrNum) {
        if (idOrNum.isEmpty()) {
            return null;
        }
        JsonObject card = MemberApi.userCard(store, req.userId(), idOrNum);
        if (card == null) {
            throw error(700, "会员卡不可用");
        }
        return card;
    }

    /** 锁定这些座位的锁：本会话锁的，或本用户未支付订单占着的 */
    private Store.Lock lockFor(CinemaApiServer.Req req, Store.Show show, List<String> seats) {
        for (Store.Lock lock : store.locks) {
            Store.Order order = lock.orderNum == null ? null : store.orders.get(lock.orderNum);
            if (lock.showId.equals(show.id) && !seats.isEmpty() && lock.seats.containsAll(seats)
                    && (lock.sessionId.equals(req.session.id) || (order != null && order.userId.equals(req.userId())))) {
                return lock;
            }
        }
        throw error(320, "座位锁定已超时，请重新选座");
    }

    /** 影票订单计价（选卡、选券时） */
    Object calculatePrice(CinemaApiServer.Req req) {
        Store.Show show = show(req.get("show_id"));
        List<String> seats = split(req.get("seat_ids"));
        lockFor(req, show, seats);
        String cinemaId = s(show.cinema, "id");
        JsonObject card = card(req, req.get("card_id"));
        boolean usable = card != null && MemberApi.cardUsable(card, cinemaId);
        BigDecimal discount = usable ? dec(s(card, "discount")) : BigDecimal.ONE;
        List<Store.Line> lines = parseLines(req.get("goods_info"), false, discount, cinemaId);
        lines.addAll(parseLines(req.get("additional_goods_info"), true, discount, cinemaId));
        checkInventory(lines);
        Store.Price p = price(show, seats, usable ? card : null, lines, coupons(req.userId(), req.get("coupon_id"), "1"),
                coupons(req.userId(), req.get("goods_coupon_id"), "2"), quans(req.get("quan_code")));
        return obj("warning", "", "price", calculate(p, card, usable, show.cinema, null));
    }

    // ---------------------------------------------------------------- ticket orders

    /** 下单：座位须是本会话锁定的；coupon 为线下券号，coupon_id 影票券，goods_coupon_id 卖品券 */
    Object createTicketOrder(CinemaApiServer.Req req) {
        Store.Show show = show(req.get("show_id"));
        List<String> seats = split(req.get("seat_ids"));
        Store.Lock lock = lockFor(req, show, seats);
        String cinemaId = s(show.cinema, "id");
        JsonObject card = card(req, req.get("card_id"));
        if (card != null && !MemberApi.cardUsable(card, cinemaId)) {
            throw error(700, "该会员卡不能在本影城使用");
        }
        if (lock.orderNum != null) {
            Store.Order old = store.orders.get(lock.orderNum);
            old.status = "4";
            store.releaseGoods(old);
            lock.orderNum = null;
        }
        BigDecimal discount = card == null ? BigDecimal.ONE : dec(s(card, "discount"));
        List<Store.Line> lines = parseLines(req.get("goods_info"), false, discount, cinemaId);
        lines.addAll(parseLines(req.get("additional_goods_info"), true, discount, cinemaId));
        checkInventory(lines);
        List<JsonObject> ticketCoupons = coupons(req.userId(), req.get("coupon_id"), "1");
        List<JsonObject> goodsCoupons = coupons(req.userId(), req.get("goods_coupon_id"), "2");
        List<JsonObject> quans = quans(req.get("coupon"));

        Store.Order order = new Store.Order();
        order.num = store.newOrderNum("T");
        order.kind = "ticket";
        order.userId = req.userId();
        order.cinemaId = cinemaId;
        order.showId = show.id;
        order.seats.addAll(seats);
        order.lines.addAll(lines);
        for (JsonObject c : ticketCoupons) {
            order.couponIds.add(s(c, "id"));
        }
        for (JsonObject c : goodsCoupons) {
            order.couponIds.add(s(c, "id"));
        }
        for (JsonObject q : quans) {
            order.quanCodes.add(s(q, "code"));
        }
        order.cardId = card == null ? "" : s(card, "id");
        order.cardPassword = req.get("card_password");
        order.mobile = req.has("phone") ? req.get("phone") : s(req.user, "mobile");
        order.price = price(show, seats, card, lines, ticketCoupons, goodsCoupons, quans);
        order.amount = order.price.total();
        order.created = now();
        order.expires = lock.expires;
        takeInventory(lines);
        lock.orderNum = order.num;
        store.orders.put(order.num, order);
        return orderCreate(order);
    }

    private JsonObject orderCreate(Store.Order o) {
        List<JsonObject> cards = new ArrayList<>();
        JsonObject chosen = byId(store.cards, "id", o.cardId);
        if (chosen != null) {
            cards.add(MemberApi.cardData(store, chosen, "1"));
        } else if (o.kind.equals("ticket") || o.kind.equals("goods")) {
            for (JsonObject card : MemberApi.userCards(store, o.userId)) {
                if (MemberApi.cardUsable(card, o.cinemaId)) {
                    cards.add(MemberApi.cardData(store, card, "1"));
                }
            }
        }
        Store.Price p = o.price == null ? new Store.Price() : o.price;
        return obj("order_num", o.num, "cinema_id", o.cinemaId, "total_price", o.amount, "total_fee", "0.00",
                "ticket_price", p.ticket.add(p.service).subtract(p.ticketSubsidy), "goods_price", p.goods.subtract(p.goodsSubsidy),
                "server_time", String.valueOf(now() / 1000), "order_create_time", String.valueOf(o.created / 1000),
                "lock_ttl", String.valueOf(secondsLeft(o.expires)), "is_app_cardPay_verify", "0", "bind_cards", cards);
    }

    /** 待支付订单使用线下券号后的应付金额 */
    Object discountList(CinemaApiServer.Req req) {
        Store.Order order = userOrder(req, req.get("order_num"));
        if (!order.status.equals("3")) {
            throw error(700, "订单已超时或已支付");
        }
        List<JsonObject> quans = quans(req.get("quan_code"));
        Store.Show show = store.show(order.showId);
        JsonObject card = byId(store.cards, "id", order.cardId);
        List<JsonObject> ticketCoupons = new ArrayList<>();
        List<JsonObject> goodsCoupons = new ArrayList<>();
        for (String id : order.couponIds) {
            JsonObject c = byId(store.coupons, "id", id);
            (s(c, "category").equals("1") ? ticketCoupons : goodsCoupons).add(c);
        }
        Store.Price p = price(show, order.seats, card, order.lines, ticketCoupons, goodsCoupons, quans);
        order.price = p;
        order.amount = p.total();
        order.quanCodes.clear();
        StringBuilder detail = new StringBuilder();
        for (JsonObject q : quans) {
            order.quanCodes.add(s(q, "code"));
            detail.append(detail.length() == 0 ? "" : "；").append(s(q, "name")).append("（").append(s(q, "code"))
                    .append("）抵扣").append(money(dec(s(q, "value")))).append("元");
        }
        JsonObject balanceCard = req.has("card_num") ? MemberApi.userCard(store, req.userId(), req.get("card_num")) : card;
        return obj("discount_money", order.amount, "discount_goods", p.goods.subtract(p.goodsSubsidy),
                "discount_ticket", p.ticket.add(p.service).subtract(p.ticketSubsidy), "discount_detail", detail.toString(),
                "only_card_pay", "0", "card_balance", balanceCard == null ? "" : s(balanceCard, "balance"),
                "show_can_use", card == null ? "0" : "1");
    }

    Object unfinishedOrder(CinemaApiServer.Req req) {
        Store.Order order = userOrder(req, req.get("order_num"));
        if (!order.status.equals("3")) {
            throw error(500, order.status.equals("4") ? "订单已取消，请重新下单" : "订单已支付");
        }
        return orderCreate(order);
    }

    Object cancelMyOrder(CinemaApiServer.Req req) {
        Store.Order order = store.orders.get(req.has("order_num") ? req.get("order_num") : req.get("id"));
        if (order == null || !order.userId.equals(req.userId())) {
            throw error(500, "订单不存在");
        }
        if (!order.status.equals("3")) {
            throw error(500, "订单已支付或已取消，不能取消");
        }
        store.cancelOrder(order);
        return new JsonObject();
    }

    // ---------------------------------------------------------------- payment

    Object buyTicket(CinemaApiServer.Req req) {
        return pay(req, "ticket");
    }

    Object paySettlement(CinemaApiServer.Req req) {
        return pay(req, "goods");
    }

    Object buyCardLevelOrder(CinemaApiServer.Req req) {
        return pay(req, "level");
    }

    /**
     * 支付：pay_type 为 card 时用下单时选的会员卡和密码扣余额并完成订单；weixinApp、alipay、alipayApp、unionPay
     * 只返回交给计费服务的支付参数，订单仍待支付。
     */
    private Object pay(CinemaApiServer.Req req, String kind) {
        Store.Order order = userOrder(req, req.get("order_num"));
        if (!order.kind.equals(kind)) {
            throw error(500, "订单不存在");
        }
        if (order.status.equals("1")) {
            throw error(700, "订单已支付");
        } else if (!order.status.equals("3")) {
            throw error(700, "订单已超时或已取消，请重新下单");
        }
        String payType = req.get("pay_type");
        if (order.amount.signum() == 0) {
            order.payType = payType;
            complete(order);
            return obj("order_status", "1", "warning", "", "order_num", order.num);
        }
        if (payType.equals(CARD_PAY)) {
            JsonObject card = byId(store.cards, "id", order.cardId);
            if (kind.equals("level") || kind.equals("recharge")) {
                throw error(700, "该订单不支持会员卡支付");
            } else if (card == null || !order.userId.equals(s(card, "user_id"))) {
                throw error(700, "请选择会员卡");
            } else if (!s(card, "can_recharge").equals("1")) {
                throw error(700, "该会员卡不能用于支付，请选择其他支付方式");
            } else if (!s(card, "password").equals(passwordHash(order.cardPassword))) {
                throw error(700, "会员卡密码错误");
            }
            BigDecimal balance = dec(s(card, "balance"));
            if (balance.compareTo(order.amount) < 0) {
                throw error(700, "会员卡余额不足，请充值后支付");
            }
            card.addProperty("balance", money(balance.subtract(order.amount)));
            store.addCardTxn(card, "消费", order.amount);
            order.payType = payType;
            complete(order);
            return obj("order_status", "1", "warning", "", "order_num", order.num, "balance", s(card, "balance"));
        }
        JsonObject data = obj("order_status", "0", "warning", "", "order_num", order.num);
        data.add(payType, billing(order, payType));
        order.payType = payType;
        return data;
    }

    /** 交给微信、支付宝、银联的支付参数（这里不会因此完成付款） */
    JsonElement billing(Store.Order order, String payType) {
        JsonObject app = store.app;
        String amount = money(order.amount);
        String subject = order.kind.equals("ticket") ? "影票" : order.kind.equals("goods") ? "卖品"
                : order.kind.equals("level") ? "电子会员卡" : "会员卡充值";
        switch (payType) {
            case "weixinApp": {
                // prepayid and noncestr are random hex made here; in WeChat Pay the prepayid is
                // issued by WeChat's own order call, so this one is not known to WeChat.
                JsonObject wx = obj("appid", s(app, "wx_app_id"), "partnerid", s(app, "wx_partner_id"),
                        "prepayid", "wx" + store.randomHex(28), "package", "Sign=WXPay", "noncestr", store.randomHex(32),
                        "timestamp", String.valueOf(now() / 1000));
                // Signs the bare values joined in key order, as MD5 in upper case; WeChat Pay
                // signs the pairs as key=value joined by &, with the merchant key appended, before
                // the MD5.
                wx.addProperty("sign", md5(s(wx, "appid") + s(wx, "noncestr") + s(wx, "package") + s(wx, "partnerid")
                        + s(wx, "prepayid") + s(wx, "timestamp")).toUpperCase());
                return wx;
            }
            case "alipay": {
                JsonObject ali = obj("partner", s(app, "alipay_partner"), "seller_id", s(app, "alipay_seller"),
                        "out_trade_no", order.num, "subject", subject, "body", subject + "订单" + order.num,
                        "total_fee", amount, "notify_url", s(app, "notify_url"), "service", "mobile.securitypay.pay",
                        "payment_type", "1", "_input_charset", "utf-8", "it_b_pay", "15m", "sign_type", "RSA");
                // sign_type says RSA, but the sign is an MD5 of the JSON text made here; Alipay
                // expects an RSA signature over the parameter string.
                ali.addProperty("sign", md5(ali.toString()));
                return ali;
            }
            case "alipayApp":
                // Order fields sit at the top level and the sign is an MD5 of order number and
                // amount; Alipay's alipay.trade.app.pay takes them inside biz_content, together
                // with sign_type, timestamp and version, and an RSA signature.
                return new JsonPrimitive("app_id=" + s(app, "alipay_partner") + "&method=alipay.trade.app.pay&charset=utf-8"
                        + "&out_trade_no=" + order.num + "&total_amount=" + amount + "&subject=" + subject
                        + "&sign=" + md5(order.num + amount));
            case "unionPay":
                // The tn is 21 random digits made here; UnionPay issues the tn from its own back
                // end for each order.
                return new JsonPrimitive(store.digits(21));
            default:
                throw error(700, "不支持的支付方式");
        }
    }

    /** 订单付款完成 */
    void complete(Store.Order order) {
        order.status = "1";
        for (String id : order.couponIds) {
            byId(store.coupons, "id", id).addProperty("status", "used");
        }
        for (String code : order.quanCodes) {
            byId(store.vouchers, "code", code).addProperty("used", true);
        }
        switch (order.kind) {
            case "ticket":
                store.locks.removeIf(l -> order.num.equals(l.orderNum));
                order.serial1 = store.digits(8);
                order.serial2 = store.digits(6);
                break;
            case "goods":
                order.serial1 = store.digits(8);
                order.serial2 = store.digits(4);
                break;
            case "level":
                MemberApi.issueLevelCard(store, order);
                break;
            case "recharge": {
                JsonObject card = byId(store.cards, "id", order.rechargeCardId);
                card.addProperty("balance", money(dec(s(card, "balance")).add(order.amount)));
                store.addCardTxn(card, "充值", order.amount);
                break;
            }
            default:
                break;
        }
    }

    // ---------------------------------------------------------------- refunds

    private boolean canRefund(Store.Order o) {
        if (!o.status.equals("1")) {
            return false;
        }
        if (o.kind.equals("ticket")) {
            Store.Show show = store.show(o.showId);
            int minutes = toInt(s(store.app, "refund_minutes"), 60);
            return s(store.cinema(o.cinemaId), "refund").equals("1")
                    && LocalDateTime.now().plusMinutes(minutes).isBefore(show.start());
        }
        return o.kind.equals("goods");
    }

    /** 退票设置：影院支持退票且开场前 refund_minutes 分钟以上时该订单可退 */
    JsonObject refundSettings(JsonObject cinema, Store.Order order, boolean goods) {
        String minutes = s(store.app, "refund_minutes");
        return obj("refund", goods || s(cinema, "refund").equals("1") ? "1" : "0",
                "order_can_refund", order != null && canRefund(order) ? "1" : "0",
                "dialog_message", goods ? "退款后款项将原路退回，确定要退款吗？"
                        : "开场前" + minutes + "分钟以上可退票，退票后票款将原路退回，确定要退票吗？");
    }

    Object refundSettings(CinemaApiServer.Req req) {
        Store.Order order = userOrder(req, req.get("order_num"));
        return refundSettings(store.cinema(order.cinemaId), order, order.kind.equals("goods"));
    }

    Object refundTicket(CinemaApiServer.Req req) {
        return refund(req, "ticket");
    }

    Object refundGoodsOrder(CinemaApiServer.Req req) {
        return refund(req, "goods");
    }

    private Object refund(CinemaApiServer.Req req, String kind) {
        Store.Order order = userOrder(req, req.get("order_num"));
        if (!order.kind.equals(kind) || !canRefund(order)) {
            throw error(500, kind.equals("ticket") ? "该订单不符合退票条件" : "该订单不能退款");
        }
        order.status = "7";
        order.refundCount++;
        store.releaseGoods(order);
        JsonObject card = byId(store.cards, "id", order.cardId);
        if (order.payType.equals(CARD_PAY) && card != null) {
            card.addProperty("balance", money(dec(s(card, "balance")).add(order.amount)));
            store.addCardTxn(card, "退款", order.amount);
        }
        return obj("order_num", order.num, "order_status", order.status);
    }

    // ---------------------------------------------------------------- order lists and results

    private static String statusDesc(Store.Order o) {
        boolean ticket = o.kind.equals("ticket");
        switch (o.status) {
            case "1":
                return ticket ? "购票成功" : "已支付";
            case "3":
                return "待支付";
            case "7":
                return ticket ? "已退票" : "已退款";
            default:
                return "已取消";
        }
    }

    private String seatInfo(Store.Order o) {
        List<String> names = new ArrayList<>();
        for (String seat : o.seats) {
            names.add(Store.Show.seatName(seat));
        }
        return String.join(",", names);
    }

    private int goodsCount(Store.Order o) {
        int n = 0;
        for (Store.Line line : o.lines) {
            n += line.num;
        }
        return n;
    }

    private List<JsonObject> orderGoods(Store.Order o) {
        List<JsonObject> list = new ArrayList<>();
        for (Store.Line line : o.lines) {
            list.add(obj("id", line.goodsId, "name", line.name, "type", line.addon ? "2" : "1", "price", line.unit,
                    "num", String.valueOf(line.num), "pic", line.pic, "code", o.serial1,
                    "delivery_location", o.deliveryLocation, "delivery_status_desc", statusDesc(o),
                    "is_additional_goods", line.addon ? "1" : "0", "is_promo", "0", "origin_price", line.origUnit,
                    "outGoodsId", ""));
        }
        return list;
    }

    /** 订单列表中的一项（影票 show_type 1，商品 show_type 2） */
    private JsonObject orderData(Store.Order o) {
        Store.Show show = store.show(o.showId);
        JsonObject cinema = store.cinema(o.cinemaId);
        Store.Price p = o.price == null ? new Store.Price() : o.price;
        boolean ticket = o.kind.equals("ticket");
        BigDecimal ticketAmount = p.ticket.add(p.service).subtract(p.ticketSubsidy);
        return obj("order_num", o.num, "order_type", ticket ? "1" : "2", "show_type", ticket ? "1" : "2",
                "order_status", o.status, "order_status_desc", statusDesc(o), "create_time", dateTime(o.created),
                "order_create_time", String.valueOf(o.created / 1000), "server_time", String.valueOf(now() / 1000),
                "lock_ttl", String.valueOf(o.status.equals("3") ? secondsLeft(o.expires) : 0),
                "cinema_id", o.cinemaId, "cinema_name", s(cinema, "name"),
                "show_id", ticket ? show.id : "", "play_id", ticket ? show.id : "",
                "movie_name", ticket ? s(show.movie, "movie_name") : "", "movie_img_url", ticket ? s(show.movie, "movie_img_url") : "",
                "movie_format", ticket ? show.media : "", "movie_language", ticket ? show.language : "",
                "media", ticket ? show.media : "", "language", ticket ? show.language : "",
                "hall_name", ticket ? s(show.hall, "name") : "", "start_date", ticket ? show.date.format(DATE) : "",
                "start_time", ticket ? show.time.format(TIME) : "", "seat_info", seatInfo(o),
                "is_member_only", "0", "allow_member", "1", "price", ticket ? show.price : BigDecimal.ZERO,
                "ticket_price", ticketAmount, "total_ticket_price", ticketAmount, "discount_ticket_price", ticketAmount,
                "goods_price", p.goods.subtract(p.goodsSubsidy), "service_fee", p.service,
                "total_price", o.amount, "total_money", o.amount, "total_amount", o.amount, "total_fee", "0.00",
                "order_money", o.amount, "order_fee", "0.00",
                "cinema_goods_name", "卖品", "total_goods_num", String.valueOf(goodsCount(o)), "goods_detail", orderGoods(o),
                "qrcode", o.status.equals("1") ? o.serial1 + o.serial2 : "", "serial_number_1", o.serial1,
                "serial_number_2", o.serial2, "show_serial_number", o.status.equals("1") ? "1" : "0",
                "promo_id", "", "promo_pay_type", "", "nonmember_promo_warning", "", "shop_type", ticket ? "" : "1");
    }

    /** 我的订单（影票和商品），order_status 为 0 或空时不筛选 */
    Object orderList(CinemaApiServer.Req req) {
        String status = req.get("order_status");
        List<JsonObject> list = new ArrayList<>();
        for (Store.Order o : store.orders.values()) {
            if (o.userId.equals(req.userId()) && (o.kind.equals("ticket") || o.kind.equals("goods"))
                    && (status.isEmpty() || status.equals("0") || status.equals(o.status))) {
                list.add(orderData(o));
            }
        }
        Collections.reverse(list);
        return obj("order_data", list);
    }

    /** 订单详情：影票订单为 OrderResult，商品订单为 ShopOrderResult */
    Object orderResult(CinemaApiServer.Req req) {
        Store.Order o = userOrder(req, req.get("order_num"));
        JsonObject cinema = store.cinema(o.cinemaId);
        Store.Price p = o.price == null ? new Store.Price() : o.price;
        boolean paid = o.status.equals("1");
        if (o.kind.equals("goods")) {
            return obj("order_num", o.num, "order_status", o.status, "is_delivery", o.delivery ? "1" : "0",
                    "create_time", dateTime(o.created), "delivery_location", o.deliveryLocation,
                    "delivery_time", o.deliveryTime, "goods_detail", orderGoods(o), "mobile", o.mobile,
                    "refund_count", String.valueOf(o.refundCount), "ticket_code", paid ? o.serial1 + o.serial2 : "",
                    "total_amount", o.amount, "delivery_status_desc", statusDesc(o),
                    "delivery_status_code", o.status, "message", paid ? "请凭取货码到卖品部取货" : statusDesc(o),
                    "separate_message", "", "serial_number_1", paid ? o.serial1 : "", "serial_number_2", paid ? o.serial2 : "",
                    "save_fee", p.subsidy().signum() == 0 ? "0" : p.subsidy(), "ticket_code_type", paid ? "1" : "", "refund_settings", refundSettings(cinema, o, true));
        }
        if (!o.kind.equals("ticket")) {
            return obj("order_num", o.num, "order_status", o.status, "message", statusDesc(o));
        }
        Store.Show show = store.show(o.showId);
        List<JsonObject> goods = new ArrayList<>();
        for (Store.Line line : o.lines) {
            goods.add(obj("goods_id", toInt(line.goodsId, 0), "goods_name", line.name, "goods_alias", line.name,
                    "good_num", String.valueOf(line.num), "price", line.unit, "goods_price", line.unit,
                    "goods_pic_url", line.pic, "is_promo", line.addon ? "1" : "0"));
        }
        String tel = s(cinema, "phone").split(",")[0];
        return obj("order_num", o.num, "order_status", o.status,
                "message", paid ? "请凭取票码到影城自助取票机取票" : statusDesc(o), "warning", "",
                "cinema_name", s(cinema, "name"), "tel", tel, "movie_name", s(show.movie, "movie_name"),
                "hall_name", s(show.hall, "name"), "start_date", show.date.format(DATE), "start_time", show.time.format(TIME),
                "seat_info", seatInfo(o), "seats", p.seatGroups, "mobile", o.mobile,
                "qrcode", paid ? o.serial1 + o.serial2 : "", "ticket_code_type", "1",
                "show_serial_number", paid ? "1" : "0", "serial_number_1", paid ? o.serial1 : "",
                "serial_number_2", paid ? o.serial2 : "", "ticket_amount", p.ticket.add(p.service).subtract(p.ticketSubsidy),
                "goods_amount", p.goods.subtract(p.goodsSubsidy), "total_price", o.amount, "total_fee", "0.00",
                "total_service_fee", p.service, "coupon_total_subsidy", p.subsidy(), "cinema_goods_name", "卖品",
                "total_goods_num", String.valueOf(goodsCount(o)), "goods_data", goods,
                "refund_settings", refundSettings(cinema, o, false), "share", show.movie.get("share"));
    }

    /** 最近一笔未开场的已购影票订单（首页取票提醒） */
    Object lastOrder(CinemaApiServer.Req req) {
        Store.Order last = null;
        for (Store.Order o : store.orders.values()) {
            if (o.userId.equals(req.userId()) && o.kind.equals("ticket") && o.status.equals("1") && !o.ignored
                    && store.show(o.showId).start().isAfter(LocalDateTime.now())) {
                last = o;
            }
        }
        JsonObject ticketOrder = null;
        if (last != null) {
            Store.Show show = store.show(last.showId);
            ticketOrder = obj("order_num", last.num, "movie_name", s(show.movie, "movie_name"),
                    "show_start_time", show.date.format(DATE) + " " + show.time.format(TIME),
                    "ticket_code", last.serial1 + last.serial2, "is_show_qrcode", "1");
        }
        return obj("ticket_order", ticketOrder, "bind_card_count", String.valueOf(MemberApi.userCards(store, req.userId()).size()),
                "is_show_qrcode", "1");
    }

    Object ignoreLastOrder(CinemaApiServer.Req req) {
        userOrder(req, req.get("order_num")).ignored = true;
        return new JsonObject();
    }

    // ---------------------------------------------------------------- goods lists

    private JsonObject foodBean(JsonObject g) {
        boolean promo = !s(g, "promo_id").isEmpty();
        JsonObject type = byId(store.goodsTypes, "id", s(g, "type_id"));
        return obj("id", s(g, "id"), "name", s(g, "name"), "price", money(dec(s(g, "price"))), "pic", s(g, "pic"),
                "type_name", s(type, "name"), "intro", s(g, "intro"), "num", 0, "inventory", g.get("inventory").getAsInt(),
                "cinema_goods_type_id", s(g, "type_id"), "is_hot_goods", s(g, "is_hot"), "detail_pic", g.get("detail_pic"),
                "sellType", s(g, "kind").equals("good") ? "2" : "1", "over_inventory_sell_flag", 0,
                "promo_is_addition_type", s(g, "promo_is_addition_type"), "promo_num", "0", "promo_id", s(g, "promo_id"),
                "promo_price", promo ? money(dec(s(g, "price"))) : "", "promo_msg", s(g, "promo_msg"),
                "is_promo", promo ? "1" : "0");
    }

    private List<JsonObject> goodsOf(String cinemaId, String kind, String typeId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject g : store.goods) {
            if (s(g, "cinema_id").equals(cinemaId) && (kind == null || s(g, "kind").equals(kind))
                    && (typeId == null || s(g, "type_id").equals(typeId))) {
                list.add(g);
            }
        }
        return list;
    }

    private List<JsonObject> typesOf(String cinemaId, String kind) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject t : store.goodsTypes) {
            if (s(t, "kind").equals(kind) && !goodsOf(cinemaId, kind, s(t, "id")).isEmpty()) {
                list.add(obj("id", s(t, "id"), "name", s(t, "name"), "icon", s(t, "icon"), "type", "1", "num", 0));
            }
        }
        return list;
    }

    private static <T> List<T> page(List<T> list, String pageParam, int size) {
        int page = Math.max(1, toInt(pageParam, 1));
        int from = Math.min(list.size(), (page - 1) * size);
        return list.subList(from, Math.min(list.size(), from + size));
    }

    /** 随影票购买的卖品 */
    Object cinemaGoods(CinemaApiServer.Req req) {
        JsonObject cinema = store.cinema(req.get("cinema_id"));
        List<JsonObject> all = cinema == null ? new ArrayList<>() : goodsOf(s(cinema, "id"), "food", null);
        String discount = s(cinema, "member_discount");
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject g : page(all, req.get("page_num"), GOODS_PAGE_SIZE)) {
            BigDecimal price = dec(s(g, "price"));
            BigDecimal memberPrice = discount.isEmpty() ? price : round(price.multiply(dec(discount)));
            // 加价购：营销价即原价，营销让顾客另加钱换购附加商品
            boolean promo = !s(g, "promo_id").isEmpty();
            list.add(obj("goods_id", toInt(s(g, "id"), 0), "goods_name", s(g, "name"), "goods_alias", s(g, "alias"),
                    "goods_content", s(g, "intro"), "goods_original_price", price, "goods_price", price, "price", price,
                    "member_price", memberPrice, "nonmember_price", price,
                    "goods_pic_url", s(g, "pic"), "goods_type", s(g, "type_id"),
                    "goods_inventory", String.valueOf(g.get("inventory").getAsInt()), "over_inventory_sell_flag", "0",
                    "is_default_goods", s(g, "is_default").equals("1") ? "1" : "0", "is_promo", promo ? "1" : "0",
                    "promo_id", s(g, "promo_id"),
                    "promo_msg", s(g, "promo_msg"), "promo_msg_member", s(g, "promo_msg"), "promo_msg_nonmember", s(g, "promo_msg"),
                    "promo_is_addition_type", s(g, "promo_is_addition_type"), "promo_member_price", promo ? memberPrice : "",
                    "promo_nonmember_price", promo ? price : "", "promo_num", "0"));
        }
        return obj("goods_data", list, "total_page", String.valueOf((all.size() + GOODS_PAGE_SIZE - 1) / GOODS_PAGE_SIZE));
    }

    /** 餐饮：分类、热销和按分类 id 分组的商品 */
    Object foodIndex(CinemaApiServer.Req req) {
        String cinemaId = req.get("cinema_id");
        List<JsonObject> hot = new ArrayList<>();
        JsonObject byType = new JsonObject();
        for (JsonObject t : typesOf(cinemaId, "food")) {
            List<JsonObject> beans = new ArrayList<>();
            for (JsonObject g : goodsOf(cinemaId, "food", s(t, "id"))) {
                beans.add(foodBean(g));
                if (s(g, "is_hot").equals("1")) {
                    hot.add(foodBean(g));
                }
            }
            byType.add(s(t, "id"), arr(beans));
        }
        return obj("type", typesOf(cinemaId, "food"), "hot_list", hot, "list", byType);
    }

    /** 商城商品，按页 */
    Object goodsIndex(CinemaApiServer.Req req) {
        return goodsPage(req, null);
    }

    Object goodsByType(CinemaApiServer.Req req) {
        return goodsPage(req, req.get("cinema_goods_type_id"));
    }

    private Object goodsPage(CinemaApiServer.Req req, String typeId) {
        String cinemaId = req.get("cinema_id");
        List<JsonObject> all = goodsOf(cinemaId, "good", typeId);
        List<JsonObject> beans = new ArrayList<>();
        for (JsonObject g : page(all, req.get("page"), Math.max(1, toInt(req.get("page_count"), 20)))) {
            beans.add(foodBean(g));
        }
        return obj("list", obj("good", beans, "count", String.valueOf(all.size())), "type", typesOf(cinemaId, "good"));
    }

    Object goodsDetail(CinemaApiServer.Req req) {
        JsonObject g = byId(store.goods, "id", req.get("id"));
        if (g == null || (req.has("cinema_id") && !s(g, "cinema_id").equals(req.get("cinema_id")))) {
            throw error(500, "商品不存在或已下架");
        }
        return foodBean(g);
    }

    /** 营销 promo_id 的加价购商品 */
    Object additionalGoods(CinemaApiServer.Req req) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject a : store.addons) {
            if (s(a, "promo_id").equals(req.get("promo_id"))) {
                String price = money(dec(s(a, "price")));
                list.add(obj("id", s(a, "id"), "goods_alias", s(a, "goods_alias"), "goods_content", s(a, "goods_content"),
                        "goods_pic_url", s(a, "goods_pic_url"), "pic", s(a, "goods_pic_url"), "intro", s(a, "intro"),
                        "good_num", "1", "price", price, "member_price", price, "nonmember_price", price));
            }
        }
        return obj("list", list, "is_overlap", "1");
    }

    // ---------------------------------------------------------------- goods orders

    private String goodsCinema(List<Store.Line> lines) {
        String cinemaId = null;
        for (Store.Line line : lines) {
            if (line.addon) {
                continue;
            }
            String id = s(byId(store.goods, "id", line.goodsId), "cinema_id");
            if (cinemaId != null && !cinemaId.equals(id)) {
                throw error(500, "请分别购买不同影城的商品");
            }
            cinemaId = id;
        }
        if (cinemaId == null) {
            throw error(500, "请选择商品");
        }
        return cinemaId;
    }

    /** 商品订单计价；card_id 或 card_num 为所选会员卡 */
    Object calculateGoodsPrice(CinemaApiServer.Req req) {
        List<Store.Line> lines = parseLines(req.get("goods_info"), false, BigDecimal.ONE, null);
        String cinemaId = goodsCinema(lines);
        JsonObject card = card(req, req.has("card_id") ? req.get("card_id") : req.get("card_num"));
        boolean usable = card != null && MemberApi.cardUsable(card, cinemaId);
        BigDecimal discount = usable ? dec(s(card, "discount")) : BigDecimal.ONE;
        lines = parseLines(req.get("goods_info"), false, discount, cinemaId);
        lines.addAll(parseLines(req.get("additional_goods_info"), true, discount, cinemaId));
        checkInventory(lines);
        Store.Price p = price(null, new ArrayList<>(), usable ? card : null, lines, new ArrayList<>(),
                coupons(req.userId(), req.get("goods_coupon_id"), "2"), new ArrayList<>());
        List<JsonObject> goods = new ArrayList<>();
        for (Store.Line line : lines) {
            if (!line.addon) {
                JsonObject bean = foodBean(byId(store.goods, "id", line.goodsId));
                bean.addProperty("price", money(line.unit));
                bean.addProperty("num", line.num);
                bean.addProperty("selectCount", line.num);
                goods.add(bean);
            }
        }
        boolean storedValue = card != null && s(card, "can_recharge").equals("1");
        JsonObject calc = obj("price", p.total(), "original_price", p.goodsOrig, "goods", goods,
                "show_can_use", usable ? "1" : "0", "recharge", storedValue ? "1" : "0", "card_pay_verify", "0",
                "can_buy_with_online_pay", storedValue && usable ? "0" : "1",
                "goods_coupon_save_fee", p.goodsSubsidy.signum() == 0 ? "0" : p.goodsSubsidy,
                "promo_id", "", "subsidy_type", "0");
        return obj("price", calc, "refundSettings", refundSettings(store.cinema(cinemaId), null, true));
    }

    /** 商品下单（自取或送餐）；用会员卡支付时 card_num、card_password 为所选的卡和密码 */
    Object createGoodsOrder(CinemaApiServer.Req req) {
        List<Store.Line> lines = parseLines(req.get("goods_info"), false, BigDecimal.ONE, null);
        String cinemaId = goodsCinema(lines);
        JsonObject card = card(req, req.get("card_num"));
        if (card != null && !MemberApi.cardUsable(card, cinemaId)) {
            throw error(700, "该会员卡不能在本影城使用");
        }
        BigDecimal discount = card == null ? BigDecimal.ONE : dec(s(card, "discount"));
        lines = parseLines(req.get("goods_info"), false, discount, cinemaId);
        lines.addAll(parseLines(req.get("additional_goods_info"), true, discount, cinemaId));
        checkInventory(lines);
        List<JsonObject> goodsCoupons = coupons(req.userId(), req.get("goods_coupon_id"), "2");

        Store.Order order = new Store.Order();
        order.num = store.newOrderNum("G");
        order.kind = "goods";
        order.userId = req.userId();
        order.cinemaId = cinemaId;
        order.lines.addAll(lines);
        for (JsonObject c : goodsCoupons) {
            order.couponIds.add(s(c, "id"));
        }
        order.cardId = card == null ? "" : s(card, "id");
        order.cardPassword = req.get("card_password");
        order.mobile = req.has("mobile") ? req.get("mobile") : s(req.user, "mobile");
        order.delivery = req.get("is_delivery").equals("1");
        order.deliveryLocation = decodeOnce(req.get("delivery_location"));
        order.deliveryTime = decodeOnce(req.get("delivery_time"));
        order.price = price(null, new ArrayList<>(), card, lines, new ArrayList<>(), goodsCoupons, new ArrayList<>());
        order.amount = order.price.total();
        order.created = now();
        order.expires = order.created + store.lockMillis();
        takeInventory(lines);
        store.orders.put(order.num, order);
        return orderCreate(order);
    }

    /** ApiClient 已对送餐地点和时间做过一次 URL 编码 */
    private static String decodeOnce(String value) {
        try {
            return URLDecoder.decode(value, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return value;
        }
    }

    /** 取消当前用户所有待支付的商品订单 */
    Object cancelGoodsOrders(CinemaApiServer.Req req) {
        int count = 0;
        for (Store.Order o : store.orders.values()) {
            if (o.userId.equals(req.userId()) && o.kind.equals("goods") && o.status.equals("3")) {
                store.cancelOrder(o);
                count++;
            }
        }
        return obj("count", count);
    }

    Object deliveryPoints(CinemaApiServer.Req req) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject d : store.deliveryPoints) {
            list.add(copy(d, "id", "name", "address", "address_type", "tables", "time_type"));
        }
        return list;
    }

    /** 可选的取餐/送餐时间：今天从现在起（已过营业时间则为明天）按间隔排列；times 为各时段 "HH:mm-HH:mm" */
    Object deliveryTime(CinemaApiServer.Req req) {
        JsonObject d = byId(store.deliveryPoints, "id", req.get("delivery_id"));
        if (d == null) {
            throw error(500, "请选择地址");
        }
        int interval = Math.max(1, toInt(s(d, "time_interval"), 30));
        int open = minutes(LocalTime.parse(s(d, "start_time")));
        int close = minutes(LocalTime.parse(s(d, "end_time")));
        LocalDateTime now = LocalDateTime.now();
        LocalDate date = now.toLocalDate();
        int first = (minutes(now.toLocalTime()) + interval) / interval * interval;
        if (first > close) {
            date = date.plusDays(1);
            first = open;
        }
        first = Math.max(first, open);
        List<String> times = new ArrayList<>();
        for (int t = first; t + interval <= close; t += interval) {
            times.add(LocalTime.of(t / 60, t % 60).format(TIME) + "-" + LocalTime.of((t + interval) / 60, (t + interval) % 60).format(TIME));
        }
        return obj("date", date.format(DATE), "times", times, "start_time", LocalTime.of(first / 60, first % 60).format(TIME),
                "end_time", s(d, "end_time"), "time_interval", String.valueOf(interval));
    }

    private static int minutes(LocalTime time) {
        return time.getHour() * 60 + time.getMinute();
    }
}
