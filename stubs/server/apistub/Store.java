// Stand-in for the cinema API server: the server's data. Loads the seed file and keeps everything the
// requests change (users, sessions, SMS codes, seat locks, orders, cards, coupons...) in memory.
package apistub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

class Store {

    static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm");
    static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final long SMS_TTL = 10 * 60 * 1000L;
    static final long SESSION_TTL = 30L * 24 * 3600 * 1000;

    final Gson gson = new Gson();
    final Random random = new SecureRandom();
    final LocalDate seedDay = LocalDate.now();

    final JsonObject app;
    final List<JsonObject> memberLevels, cities, cinemas, movies, goodsTypes, goods, addons, deliveryPoints,
            cardLevels, cards, rechargeOptions, users, coupons, vouchers, pointProducts, adverts, promotions, qa;
    final List<Show> shows = new ArrayList<>();

    final Map<String, Session> sessions = new HashMap<>();
    final Map<String, Sms> smsCodes = new HashMap<>();
    final Map<String, String> captchas = new HashMap<>();   // 手机号 -> 最近一张图形验证码
    final List<Lock> locks = new ArrayList<>();
    final Map<String, Order> orders = new LinkedHashMap<>();
    final List<JsonObject> feedback = new ArrayList<>();
    final List<JsonObject> pointLog = new ArrayList<>();
    final List<JsonObject> cardTxns = new ArrayList<>();
    private int nextId = 1;

    Store(String seedPath) throws IOException {
        JsonObject seed = JsonParser.parseString(
                new String(Files.readAllBytes(Paths.get(seedPath)), StandardCharsets.UTF_8)).getAsJsonObject();
        app = seed.getAsJsonObject("app");
        memberLevels = list(seed, "member_levels");
        cities = list(seed, "cities");
        cinemas = list(seed, "cinemas");
        movies = list(seed, "movies");
        goodsTypes = list(seed, "goods_types");
        goods = list(seed, "goods");
        addons = list(seed, "additional_goods");
        deliveryPoints = list(seed, "delivery_points");
        cardLevels = list(seed, "card_levels");
        cards = list(seed, "cards");
        rechargeOptions = list(seed, "recharge_options");
        users = list(seed, "users");
        coupons = list(seed, "coupons");
        vouchers = list(seed, "vouchers");
        pointProducts = list(seed, "point_products");
        adverts = list(seed, "adverts");
        promotions = list(seed, "promotions");
        qa = list(seed, "qa");

        for (JsonObject m : movies) {
            LocalDate release = seedDay.plusDays(m.get("release_day").getAsInt());
            m.addProperty("movie_show_date", release.format(DATE));
            m.addProperty("movie_show_week", weekday(release));
        }
        for (JsonObject u : users) {
            u.addProperty("password", passwordHash(s(u, "password")));
        }
        for (JsonObject c : cards) {
            c.addProperty("password", passwordHash(s(c, "password")));
            c.addProperty("valid_time", seedDay.plusDays(c.get("valid_days").getAsInt()).format(DATE) + " 23:59:59");
        }
        for (JsonObject c : coupons) {
            c.addProperty("validate_date_start", seedDay.plusDays(c.get("start_day").getAsInt()).format(DATE));
            c.addProperty("validate_date_end", seedDay.plusDays(c.get("end_day").getAsInt()).format(DATE));
        }
        for (JsonObject v : vouchers) {
            v.addProperty("end_date", seedDay.plusDays(v.get("end_day").getAsInt()).format(DATE));
        }
        for (JsonObject sc : list(seed, "schedules")) {
            JsonObject cinema = byId(cinemas, "id", s(sc, "cinema_id"));
            JsonObject hall = byId(list(cinema, "halls"), "id", s(sc, "hall_id"));
            for (JsonElement day : sc.getAsJsonArray("days")) {
                for (JsonElement time : sc.getAsJsonArray("times")) {
                    Show show = new Show();
                    show.cinema = cinema;
                    show.hall = hall;
                    show.movie = byId(movies, "movie_id", s(sc, "movie_id"));
                    show.date = seedDay.plusDays(day.getAsInt());
                    show.time = LocalTime.parse(time.getAsString(), TIME);
                    show.id = s(cinema, "id") + "-" + s(hall, "id") + "-" + show.date.format(DateTimeFormatter.BASIC_ISO_DATE)
                            + "-" + time.getAsString().replace(":", "");
                    show.price = dec(s(sc, "price"));
                    show.serviceFee = dec(s(sc, "service_fee"));
                    show.language = s(sc, "language");
                    show.media = s(sc, "media");
                    show.promoDesc = s(sc, "promo_desc");
                    shows.add(show);
                }
            }
        }
        shows.sort((a, b) -> a.start().compareTo(b.start()));
    }

    // ---------------------------------------------------------------- model

    static class Show {
        String id, language, media, promoDesc;
        JsonObject cinema, hall, movie;
        LocalDate date;
        LocalTime time;
        BigDecimal price, serviceFee;

        LocalDateTime start() {
            return date.atTime(time);
        }

        int rows() {
            return hall.get("rows").getAsInt();
        }

        int cols() {
            return hall.get("cols").getAsInt();
        }

        boolean hasSeat(String seatId) {
            int id = toInt(seatId, -1);
            return id > 0 && id / 100 >= 1 && id / 100 <= rows() && id % 100 >= 1 && id % 100 <= cols();
        }

        static String seatId(int row, int col) {
            return String.valueOf(row * 100 + col);
        }

        static String seatName(String seatId) {
            int id = toInt(seatId, 0);
            return (id / 100) + "排" + (id % 100) + "座";
        }
    }

    static class Session {
        String id, userId;
        long lastUsed;
        boolean oldMobileChecked;
    }

    static class Sms {
        String code;
        long expires;
    }

    static class Lock {
        String sessionId, userId, showId, orderNum;
        List<String> seats = new ArrayList<>();
        long expires;
    }

    /** 订单：kind 为 ticket（影票）、goods（商品）、level（电子会员卡）、recharge（会员卡充值） */
    static class Order {
        String num, kind, userId, cinemaId, showId, mobile = "";
        String status = "3";            // 3 待支付，1 已完成，4 已取消，7 已退款
        long created, expires, paidAt;
        String payType = "";
        List<String> seats = new ArrayList<>();
        List<Line> lines = new ArrayList<>();
        List<String> couponIds = new ArrayList<>();
        List<String> quanCodes = new ArrayList<>();
        String cardId = "", cardPassword = "";
        Price price;
        String serial1 = "", serial2 = "";
        boolean delivery, ignored;
        String deliveryLocation = "", deliveryTime = "";
        String levelId, levelPassword;
        boolean renew;
        String rechargeCardId;
        BigDecimal amount = BigDecimal.ZERO;   // 应付金额
        int refundCount;
    }

    static class Line {
        String goodsId, name, pic = "";
        BigDecimal unit, origUnit;
        int num;
        boolean addon;
    }

    static class Price {
        BigDecimal ticketOrig = BigDecimal.ZERO, ticket = BigDecimal.ZERO, service = BigDecimal.ZERO;
        BigDecimal goodsOrig = BigDecimal.ZERO, goods = BigDecimal.ZERO;
        BigDecimal ticketSubsidy = BigDecimal.ZERO, goodsSubsidy = BigDecimal.ZERO;
        List<JsonObject> seatGroups = new ArrayList<>();

        BigDecimal subsidy() {
            return ticketSubsidy.add(goodsSubsidy);
        }

        BigDecimal total() {
            return ticket.add(service).add(goods).subtract(subsidy()).max(BigDecimal.ZERO);
        }
    }

    // ---------------------------------------------------------------- state helpers

    /** 锁座与未支付订单到期后释放 */
    void sweep() {
        long now = now();
        for (Order o : orders.values()) {
            if (o.status.equals("3") && o.expires < now) {
                cancelOrder(o);
            }
        }
        Iterator<Lock> it = locks.iterator();
        while (it.hasNext()) {
            Lock lock = it.next();
            if (lock.orderNum == null && lock.expires < now) {
                it.remove();
            }
        }
    }

    void cancelOrder(Order o) {
        o.status = "4";
        releaseGoods(o);
        locks.removeIf(l -> o.num.equals(l.orderNum));
    }

    void releaseGoods(Order o) {
        for (Line line : o.lines) {
            JsonObject g = line.addon ? null : byId(goods, "id", line.goodsId);
            if (g != null) {
                g.addProperty("inventory", g.get("inventory").getAsInt() + line.num);
            }
        }
    }

    /** 场次中已售出或被锁定的座位 -> 占用它的会话（已售出为 ""） */
    Map<String, String> takenSeats(String showId) {
        Map<String, String> taken = new HashMap<>();
        for (Lock lock : locks) {
            if (lock.showId.equals(showId)) {
                for (String seat : lock.seats) {
                    taken.put(seat, lock.sessionId);
                }
            }
        }
        for (Order o : orders.values()) {
            if (showId.equals(o.showId) && o.status.equals("1")) {
                for (String seat : o.seats) {
                    taken.put(seat, "");
                }
            }
        }
        return taken;
    }

    Session newSession(String userId) {
        Session session = new Session();
        session.id = randomHex(32);
        session.userId = userId;
        session.lastUsed = now();
        sessions.put(session.id, session);
        return session;
    }

    Session session(String id) {
        Session session = id == null ? null : sessions.get(id);
        if (session != null && session.lastUsed + SESSION_TTL < now()) {
            sessions.remove(id);
            session = null;
        }
        if (session != null) {
            session.lastUsed = now();
        }
        return session;
    }

    /** 生成短信验证码并写入日志 */
    String sendSms(String mobile, String purpose) {
        Sms sms = new Sms();
        sms.code = String.format("%06d", random.nextInt(1000000));
        sms.expires = now() + SMS_TTL;
        smsCodes.put(mobile + "|" + purpose, sms);
        System.out.println("SMS code for " + mobile + ": " + sms.code);
        return sms.code;
    }

    /** 校验并用掉验证码 */
    boolean checkSms(String mobile, String purpose, String code) {
        Sms sms = smsCodes.get(mobile + "|" + purpose);
        if (sms == null || sms.expires < now() || !sms.code.equals(code)) {
            return false;
        }
        smsCodes.remove(mobile + "|" + purpose);
        return true;
    }

    String newOrderNum(String prefix) {
        String num;
        do {
            num = prefix + LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss"))
                    + String.format("%04d", random.nextInt(10000));
        } while (orders.containsKey(num));
        return num;
    }

    String newId(String prefix) {
        return prefix + (nextId++);
    }

    String digits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(random.nextInt(10));
        }
        return sb.toString();
    }

    String randomHex(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(Integer.toHexString(random.nextInt(16)));
        }
        return sb.toString();
    }

    long lockMillis() {
        return app.get("lock_seconds").getAsLong() * 1000L;
    }

    JsonObject user(String userId) {
        return byId(users, "user_id", userId);
    }

    JsonObject cinema(String id) {
        return byId(cinemas, "id", id);
    }

    Show show(String id) {
        for (Show show : shows) {
            if (show.id.equals(id)) {
                return show;
            }
        }
        return null;
    }

    void addCardTxn(JsonObject card, String type, BigDecimal amount) {
        cardTxns.add(obj("card_id", s(card, "id"), "time", now(), "type", type, "amount", money(amount)));
    }

    // ---------------------------------------------------------------- static helpers

    static long now() {
        return System.currentTimeMillis();
    }

    static String dateTime(long millis) {
        return LocalDateTime.ofInstant(Instant.ofEpochMilli(millis), ZoneId.systemDefault()).format(DATE_TIME);
    }

    static String weekday(LocalDate date) {
        return "周" + "一二三四五六日".charAt(date.getDayOfWeek().getValue() - 1);
    }

    static List<JsonObject> list(JsonObject o, String key) {
        List<JsonObject> list = new ArrayList<>();
        if (o != null && o.has(key) && o.get(key).isJsonArray()) {
            for (JsonElement e : o.getAsJsonArray(key)) {
                list.add(e.getAsJsonObject());
            }
        }
        return list;
    }

    static List<String> strings(JsonObject o, String key) {
        List<String> list = new ArrayList<>();
        if (o != null && o.has(key) && o.get(key).isJsonArray()) {
            for (JsonElement e : o.getAsJsonArray(key)) {
                list.add(e.getAsString());
            }
        }
        return list;
    }

    static JsonObject byId(List<JsonObject> list, String key, String id) {
        if (id == null) {
            return null;
        }
        for (JsonObject o : list) {
            if (id.equals(s(o, key))) {
                return o;
            }
        }
        return null;
    }

    /** 字符串字段，没有时为 "" */
    static String s(JsonObject o, String key) {
        if (o == null || !o.has(key) || o.get(key).isJsonNull()) {
            return "";
        }
        JsonElement e = o.get(key);
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static JsonObject copy(JsonObject o, String... keys) {
        JsonObject out = new JsonObject();
        for (String key : keys) {
            out.add(key, o.has(key) ? o.get(key).deepCopy() : new JsonPrimitive(""));
        }
        return out;
    }

    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            o.add((String) kv[i], el(kv[i + 1]));
        }
        return o;
    }

    static JsonArray arr(Collection<?> items) {
        JsonArray a = new JsonArray();
        for (Object item : items) {
            a.add(el(item));
        }
        return a;
    }

    static JsonElement el(Object v) {
        if (v == null) {
            return JsonNull.INSTANCE;
        } else if (v instanceof JsonElement) {
            return (JsonElement) v;
        } else if (v instanceof BigDecimal) {
            return new JsonPrimitive(money((BigDecimal) v));
        } else if (v instanceof Number) {
            return new JsonPrimitive((Number) v);
        } else if (v instanceof Boolean) {
            return new JsonPrimitive((Boolean) v);
        } else if (v instanceof Collection) {
            return arr((Collection<?>) v);
        }
        return new JsonPrimitive(v.toString());
    }

    static BigDecimal dec(String v) {
        try {
            return new BigDecimal(v.trim());
        } catch (RuntimeException e) {
            return BigDecimal.ZERO;
        }
    }

    static String money(BigDecimal v) {
        return v.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    static BigDecimal round(BigDecimal v) {
        return v.setScale(2, RoundingMode.HALF_UP);
    }

    static int toInt(String v, int fallback) {
        try {
            return Integer.parseInt(v.trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** 密码按 MD5 保存；app 提交的已是 MD5（32 位十六进制），原文则先取 MD5 */
    static String passwordHash(String password) {
        return password.matches("[0-9a-f]{32}") ? password : md5(password);
    }

    static String maskMobile(String mobile) {
        return mobile.length() == 11 ? mobile.substring(0, 3) + "****" + mobile.substring(7) : mobile;
    }
}
