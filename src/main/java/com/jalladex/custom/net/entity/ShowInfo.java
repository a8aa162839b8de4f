/*
 * Describes one show (session) for the listing pages, as plain string fields from the server. It
 * implements Serializable so it can be passed with Java serialization. A second constructor builds
 * an entry that carries only a date.
 */
package com.jalladex.custom.net.entity;

import java.io.Serializable;

/**
 * 场次
 */
public class ShowInfo implements Serializable {
    public String show_id;
    public String show_date;
    public String start_time;         // HH:mm
    public String end_time;
    public String start_date;         // 显示用的开场日期
    public String taday;              // 服务器的“今天”
    public String hall_name;
    public String language;
    public String media;              // 放映格式
    public String area_flag;          // 1 分区定价
    public String nonmember_price;    // -1 表示无此价格
    public String member_price;       // -1 表示无此价格
    public String market_price;       // -1 表示无此价格
    public String min_price_desc;
    public String service_fee;
    public String promo_desc;         // 营销说明，非空表示特惠
    public String user_type;          // nonmember、card
    public String is_all_sold;        // 1 售完
    public String remain_seat_type;   // 余座情况，对应 R.array.remain_seat_type 的下标
    public String movie_id;
    public String movie_name;
    public String movie_img_url;

    /**
     * Declaring the one-argument constructor removes the implicit no-argument one, so this one is
     * written out to keep `new ShowInfo()` and reflective parsing working.
     */
    public ShowInfo() {
    }

    /** 场次列表中的日期行 */
    public ShowInfo(String showDate) {
        // Only show_date is set. Every other field stays null.
        this.show_date = showDate;
    }
}
