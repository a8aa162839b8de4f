// Stand-in for the cinema API server: app start-up data, cities, cinemas, films, schedules, seat plans,
// adverts, promotions and Q&A, answered from the seed data and the current seat state.
package apistub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static apistub.Store.*;

class CatalogApi {

    // 影片列表每页的部数：种子里影片少，每页 2 部时才翻得到第二页
    private static final int MOVIE_PAGE_SIZE = 2;

    private final Store store;

    CatalogApi(Store store) {
        this.store = store;
    }

    // ---------------------------------------------------------------- app

    /** 启动数据：支付方式、闪屏、弹框、客服电话、当前用户、版本、分享 */
    Object init(CinemaApiServer.Req req) {
        JsonObject app = store.app;
        return obj("pay_data", app.get("pay_types"),
                "cache_data", new JsonArray(),
                "splash_img_url", s(app, "splash_img_url"),
                "have_new_coupon", req.user == null ? "0" : MemberApi.newestNewCoupon(store, req.userId()),
                "is_general_member", "1",
                "is_allowed_customized_order_phone", s(app, "is_allowed_customized_order_phone"),
                "pop_data", app.get("pop_data"),
                "service_phone", s(app, "service_phone"),
                "user_data", req.user == null ? new JsonObject() : AccountApi.userData(store, req.user),
                "update_data", app.get("update"),
                "share", app.get("share"));
    }

    Object update(CinemaApiServer.Req req) {
        return store.app.get("update");
    }

    Object payList(CinemaApiServer.Req req) {
        return store.app.get("pay_types");
    }

    // ---------------------------------------------------------------- cities and cinemas

    Object cities(CinemaApiServer.Req req) {
        return obj("all_city", store.cities);
    }

    Object cinemaList(CinemaApiServer.Req req) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject cinema : store.cinemas) {
            if (inCity(cinema, req.get("city_id"))
                    && (!req.has("movie_id") || !showsOf(s(cinema, "id"), req.get("movie_id")).isEmpty())) {
                list.add(cinemaData(store, cinema));
            }
        }
        return obj("cinema_data", list);
    }

    Object playingCinemas(CinemaApiServer.Req req) {
        String movieId = req.require("movie_id", "请选择影片");
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject cinema : store.cinemas) {
            if (inCity(cinema, req.get("city_id")) && !showsOf(s(cinema, "id"), movieId).isEmpty()) {
                list.add(cinemaData(store, cinema));
            }
        }
        return list;
    }

    Object cinemaInfo(CinemaApiServer.Req req) {
        return obj("cinema_data", cinemaData(store, cinema(req.get("cinema_id"))));
    }

    private JsonObject cinema(String id) {
        JsonObject cinema = store.cinema(id);
        if (cinema == null) {
            throw new CinemaApiServer.ApiError(500, "影院不存在");
        }
        return cinema;
    }

    private static boolean inCity(JsonObject cinema, String cityId) {
        return cityId.isEmpty() || cityId.equals(s(cinema, "city_id"));
    }

    static JsonObject cinemaData(Store store, JsonObject cinema) {
        JsonObject data = copy(cinema, "id", "name", "address", "phone", "notice", "bus_line", "subway", "car",
                "lat", "lng", "label", "photo", "feature", "can_sell_minutes", "have_goods");
        data.addProperty("coordinate", s(cinema, "lng") + "," + s(cinema, "lat"));
        data.addProperty("region_area", s(cinema, "city_id"));
        data.addProperty("city_name", s(byId(store.cities, "id", s(cinema, "city_id")), "name"));
        data.addProperty("is_app_aes_encrypt", "0");
        if (cinema.has("discounts_notice")) {
            data.add("discounts_notice", cinema.get("discounts_notice"));
        }
        data.add("share", obj("title", s(cinema, "name"), "content", s(cinema, "address"),
                "url", "http://m.cinema-app.example/cinema/" + s(cinema, "id"), "img_url", ""));
        return data;
    }

    // ---------------------------------------------------------------- films

    Object onlineMovies(CinemaApiServer.Req req) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject movie : store.movies) {
            if (released(movie) && !cityShows(req.get("city_id"), s(movie, "movie_id")).isEmpty()) {
                list.add(movieData(movie, req.get("city_id"), req.get("cinema_id")));
            }
        }
        return obj("movie_data", page(list, req.get("movie_page_num")));
    }

    Object comingMovieList(CinemaApiServer.Req req) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject movie : store.movies) {
            if (!released(movie)) {
                list.add(movieData(movie, req.get("city_id"), req.get("cinema_id")));
            }
        }
        return obj("movie_data", page(list, req.get("movie_page_num")));
    }

    Object comingMovies(CinemaApiServer.Req req) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject movie : store.movies) {
            if (!released(movie)) {
                list.add(movieData(movie, "", ""));
            }
        }
        return obj("movie_data", list);
    }

    Object movieInfo(CinemaApiServer.Req req) {
        return obj("movie_data", movieData(movie(req.get("movie_id")), "", ""));
    }

    Object moviePosters(CinemaApiServer.Req req) {
        return obj("poster_data", movie(req.get("movie_id")).get("poster_data"));
    }

    private JsonObject movie(String id) {
        JsonObject movie = byId(store.movies, "movie_id", id);
        if (movie == null) {
            throw new CinemaApiServer.ApiError(500, "影片不存在");
        }
        return movie;
    }

    private boolean released(JsonObject movie) {
        return !LocalDate.parse(s(movie, "movie_show_date")).isAfter(LocalDate.now());
    }

    /** 影片信息；sell_status 按影院（或城市）有无可售场次：1 购票，2 预售，3 不可购票 */
    private JsonObject movieData(JsonObject movie, String cityId, String cinemaId) {
        JsonObject data = copy(movie, "movie_id", "movie_name", "movie_en_name", "movie_img_url", "movie_abstract",
                "movie_desc", "movie_director", "movie_cast", "movie_country", "movie_type", "movie_format",
                "movie_length", "movie_rate", "movie_show_date", "movie_show_week", "movie_trailer_url",
                "movie_label", "movie_information", "poster_data", "share");
        String movieId = s(movie, "movie_id");
        boolean selling = !cinemaId.isEmpty() && store.cinema(cinemaId) != null
                ? !showsOf(cinemaId, movieId).isEmpty() : !cityShows(cityId, movieId).isEmpty();
        data.addProperty("sell_status", !selling ? "3" : released(movie) ? "1" : "2");
        return data;
    }

    private static <T> List<T> page(List<T> list, String pageParam) {
        int page = Math.max(1, toInt(pageParam, 1));
        int from = Math.min(list.size(), (page - 1) * MOVIE_PAGE_SIZE);
        return list.subList(from, Math.min(list.size(), from + MOVIE_PAGE_SIZE));
    }

    // ---------------------------------------------------------------- schedules and seats

    /** 影院从今天起的场次 */
    List<Store.Show> showsOf(String cinemaId, String movieId) {
        List<Store.Show> list = new ArrayList<>();
        LocalDate today = LocalDate.now();
        for (Store.Show show : store.shows) {
            if (s(show.cinema, "id").equals(cinemaId) && (movieId == null || s(show.movie, "movie_id").equals(movieId))
                    && !show.date.isBefore(today)) {
                list.add(show);
            }
        }
        return list;
    }

    private List<Store.Show> cityShows(String cityId, String movieId) {
        List<Store.Show> list = new ArrayList<>();
        for (JsonObject cinema : store.cinemas) {
            if (inCity(cinema, cityId)) {
                list.addAll(showsOf(s(cinema, "id"), movieId));
            }
        }
        return list;
    }

    /** 影院排期：影院信息、今天的日期和各影片按日期分组的场次 */
    Object playInfo(CinemaApiServer.Req req) {
        JsonObject cinema = cinema(req.get("cinema_id"));
        JsonObject userCard = req.user == null ? null : MemberApi.userCardAt(store, req.userId(), s(cinema, "id"));
        Map<String, List<Store.Show>> byMovie = new LinkedHashMap<>();
        for (Store.Show show : showsOf(s(cinema, "id"), null)) {
            byMovie.computeIfAbsent(s(show.movie, "movie_id"), k -> new ArrayList<>()).add(show);
        }
        List<JsonObject> movies = new ArrayList<>();
        for (JsonObject movie : store.movies) {
            List<Store.Show> shows = byMovie.get(s(movie, "movie_id"));
            if (shows == null) {
                continue;
            }
            Map<String, List<JsonObject>> byDate = new LinkedHashMap<>();
            Map<String, Boolean> promoDays = new LinkedHashMap<>();
            for (Store.Show show : shows) {
                String date = show.date.format(DATE);
                byDate.computeIfAbsent(date, k -> new ArrayList<>()).add(showInfo(show, userCard));
                promoDays.merge(date, !show.promoDesc.isEmpty(), Boolean::logicalOr);
            }
            List<JsonObject> days = new ArrayList<>();
            for (Map.Entry<String, Boolean> day : promoDays.entrySet()) {
                days.add(obj("show_date", day.getKey(), "preferetial", day.getValue() ? "1" : "0"));
            }
            JsonObject shows2 = new JsonObject();
            for (Map.Entry<String, List<JsonObject>> e : byDate.entrySet()) {
                shows2.add(e.getKey(), arr(e.getValue()));
            }
            movies.add(obj("movie_id", s(movie, "movie_id"), "movie_name", s(movie, "movie_name"),
                    "movie_img_url", s(movie, "movie_img_url"), "movie_desc", s(movie, "movie_abstract"),
                    "duration", s(movie, "movie_length"), "genre", s(movie, "movie_type"),
                    "promotion_type", "0", "days", days, "shows", shows2));
        }
        return obj("today", LocalDate.now().format(DATE), "cinema_data", cinemaData(store, cinema), "movie_data", movies);
    }

    private JsonObject showInfo(Store.Show show, JsonObject userCard) {
        int seats = show.rows() * show.cols();
        int free = seats - store.takenSeats(show.id).size();
        String memberPrice = memberPrice(show);
        LocalDateTime end = show.start().plusMinutes(toInt(s(show.movie, "movie_length"), 0));
        return obj("show_id", show.id, "show_date", show.date.format(DATE),
                "start_time", show.time.format(TIME), "end_time", end.toLocalTime().format(TIME),
                "start_date", show.date.format(DATE), "taday", LocalDate.now().format(DATE),
                "hall_name", s(show.hall, "name"), "language", show.language, "media", show.media,
                "area_flag", "0", "nonmember_price", money(show.price), "member_price", memberPrice,
                "market_price", money(show.price), "min_price_desc", "", "service_fee", money(show.serviceFee),
                "promo_desc", show.promoDesc, "user_type", userCard != null ? "card" : "nonmember",
                "is_all_sold", free <= 0 ? "1" : "0",
                "remain_seat_type", free * 10 < seats ? "2" : free * 10 < seats * 3 ? "1" : "0",
                "movie_id", s(show.movie, "movie_id"), "movie_name", s(show.movie, "movie_name"),
                "movie_img_url", s(show.movie, "movie_img_url"));
    }

    /** 会员价按影院的会员折扣，影院没有会员卡时为 -1 */
    private static String memberPrice(Store.Show show) {
        String discount = s(show.cinema, "member_discount");
        return discount.isEmpty() ? "-1" : money(show.price.multiply(dec(discount)));
    }

    /** 座位图：每个座位 [id, 类型, 状态(0 可选, 1 已售或锁定), 行, 列, 座位名, 关联座位, 优先级, 分区] */
    Object seatPlan(CinemaApiServer.Req req) {
        Store.Show show = store.show(req.get("show_id"));
        if (show == null) {
            throw new CinemaApiServer.ApiError(500, "场次不存在");
        }
        Map<String, String> taken = store.takenSeats(show.id);
        List<List<String>> seats = new ArrayList<>();
        for (int row = 1; row <= show.rows(); row++) {
            for (int col = 1; col <= show.cols(); col++) {
                String id = Store.Show.seatId(row, col);
                List<String> seat = new ArrayList<>();
                seat.add(id);
                seat.add("0");
                seat.add(taken.containsKey(id) ? "1" : "0");
                seat.add(String.valueOf(row));
                seat.add(String.valueOf(col));
                seat.add(Store.Show.seatName(id));
                seat.add("");
                seat.add(String.valueOf(Math.min(row, show.rows() + 1 - row) * 10 + Math.min(col, show.cols() + 1 - col)));
                seat.add("0");
                seats.add(seat);
            }
        }
        JsonObject plan = obj("play_date", show.date.format(DATE), "start_time", show.time.format(TIME),
                "max_x", String.valueOf(show.cols()), "max_y", String.valueOf(show.rows()), "seat_data", seats,
                "area_flag", "0",
                "area_price", List.of(obj("area_id", "0", "price", money(show.price), "service_fee", money(show.serviceFee))),
                "price", money(show.price), "origi_price", money(show.price),
                "allow_buy_seat_num", s(store.app, "allow_buy_seat_num"), "promo_id", "", "promo_rule_id", "",
                "promo_num", "", "hall_reminder", "", "hall_reminder_type", "0", "is_lianchang", "0",
                "lianchang_movies", new JsonArray());
        return obj("play_data", plan, "session_id", req.session == null ? "" : req.session.id);
    }

    // ---------------------------------------------------------------- adverts, promotions, Q&A

    private static boolean forCinema(JsonObject item, String cinemaId) {
        List<String> ids = strings(item, "cinema_ids");
        return ids.isEmpty() || ids.contains(cinemaId);
    }

    /** 广告：promotion_type 1 首页，4 商城 */
    Object adverts(CinemaApiServer.Req req) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject advert : store.adverts) {
            if (forCinema(advert, req.get("cinema_id")) && s(advert, "promotion_type").equals(req.get("promotion_type"))) {
                list.add(copy(advert, "advert_img_url", "advert_url", "jump_type", "share"));
            }
        }
        return list;
    }

    /** 活动列表及商城首页的商城商品（good）和餐饮（food） */
    Object promotions(CinemaApiServer.Req req) {
        String cinemaId = req.get("cinema_id");
        List<JsonObject> promotions = new ArrayList<>();
        for (JsonObject p : store.promotions) {
            if (forCinema(p, cinemaId)) {
                promotions.add(copy(p, "promotion_name", "promotion_desc", "promotion_url", "promotion_img_url",
                        "new_promotion_img_url", "promotion_status", "activity_type", "jump_type", "share"));
            }
        }
        List<JsonObject> good = new ArrayList<>();
        List<JsonObject> food = new ArrayList<>();
        for (JsonObject g : store.goods) {
            if (s(g, "cinema_id").equals(cinemaId) && s(g, "is_hot").equals("1")) {
                JsonObject bean = obj("id", s(g, "id"), "name", s(g, "name"), "pic", s(g, "pic"),
                        "price", money(dec(s(g, "price"))), "sellType", s(g, "kind").equals("good") ? "2" : "1",
                        "promo_id", s(g, "promo_id"), "promo_is_addition_type", s(g, "promo_is_addition_type"),
                        "promo_price", s(g, "promo_id").isEmpty() ? "" : money(dec(s(g, "price"))));
                (s(g, "kind").equals("good") ? good : food).add(bean);
            }
        }
        return obj("promotion_data", promotions, "good", good, "food", food);
    }

    Object questions(CinemaApiServer.Req req) {
        return store.qa;
    }
}
