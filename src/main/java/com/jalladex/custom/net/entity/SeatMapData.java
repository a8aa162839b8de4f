/*
 * Holds the seat map of one show as server fields, with every count and flag kept as a string.
 * seat_data has one inner string list per seat, with positions as listed in its field comment. The
 * only logic is getLianChangMsg, which builds the notice for a back-to-back showing from
 * play_date, start_time and lianchang_movies.
 */
package com.jalladex.custom.net.entity;

import android.content.Context;

import com.jalladex.custom.entity.SeatFenquInfo;

import app.adapter.MainDateAdapter;

import java.util.List;

/**
 * 场次的座位图
 */
public class SeatMapData {
    public String play_date;
    public String start_time;
    public String max_x;                    // 列数
    public String max_y;                    // 行数
    public List<List<String>> seat_data;    // 每个座位：id, 类型, 状态, 行, 列, 座位名, 关联座位, 优先级, 分区 id
    public String area_flag;                // 1 分区定价
    public List<SeatFenquInfo> area_price;  // 各分区价格
    public String price;
    public String origi_price;
    public String allow_buy_seat_num;       // 最多可选座位数
    public String promo_id;
    public String promo_rule_id;
    public String promo_num;                // 营销限购座位数
    public String hall_reminder;            // 影厅提示
    public String hall_reminder_type;       // 1 顶部显示，2 弹框
    public String is_lianchang;             // 1 连场
    public List<String> lianchang_movies;   // 连场依次放映的影片

    /** 连场提示：开场时间及依次放映的影片 */
    public String getLianChangMsg(Context context) {
        // play_date goes through MainDateAdapter.formatDisplayDate, while start_time is appended
        // exactly as received from the server.
        StringBuilder msg = new StringBuilder("本场为连场，")
                .append(MainDateAdapter.formatDisplayDate(context, play_date))
                .append(' ').append(start_time).append("开场，依次放映");
        // With a null or empty list, the message simply ends at "依次放映" and has no titles.
        if (lianchang_movies != null) {
            for (int i = 0; i < lianchang_movies.size(); i++) {
                // The first title is preceded by "：" and each later one by "、". For example,
                // ["A","B"] appends "：《A》、《B》".
                msg.append(i == 0 ? "：" : "、").append('《').append(lianchang_movies.get(i)).append('》');
            }
        }
        return msg.toString();
    }
}
