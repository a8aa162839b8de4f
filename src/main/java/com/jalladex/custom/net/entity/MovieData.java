/*
 * A film's details as returned by the server, including text fields, poster and news lists, labels
 * and share content. Every single value is a string, so length, rating and sale status need
 * parsing or string comparison.
 */
package com.jalladex.custom.net.entity;

import com.jalladex.custom.entity.ShareInfo;

import java.util.List;

/**
 * 影片
 */
public class MovieData {
    public String movie_id;
    public String movie_name;
    public String movie_en_name;
    public String movie_img_url;
    public String movie_abstract;        // 一句话简介
    public String movie_desc;
    public String movie_director;
    public String movie_cast;
    public String movie_country;
    public String movie_type;            // 类型，多个以 / 分隔
    public String movie_format;          // 2D、3D、IMAX
    public String movie_length;          // 片长（分钟）
    public String movie_rate;            // 评分
    public String movie_show_date;       // 上映日期
    public String movie_show_week;
    public String movie_trailer_url;     // 预告片
    /**
     * Compare the status as text, for example "1".equals(sell_status), since it is never parsed.
     */
    public String sell_status;           // 1 购票，2 预售，3 不可购票
    public List<String> movie_label;
    public List<MovieNews> movie_information;
    public List<PosterData> poster_data;
    public ShareInfo share;
}
