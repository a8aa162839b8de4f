/*
 * A cinema as returned by the server: contact and transit details, coordinates, photos, features,
 * share content, the online sales cut-off and a discount notice. distanceMe is the one numeric
 * field and starts at -1 until it is set.
 */
package com.jalladex.custom.net.entity;

import com.jalladex.custom.entity.ShareInfo;

import java.io.Serializable;
import java.util.List;

/**
 * 影院
 */
public class CinemaData implements Serializable {
    public String id;
    public String name;
    public String address;
    public String phone;              // 联系电话，多个以逗号分隔
    public String notice;             // 影院公告
    public String bus_line;
    public String subway;
    public String car;
    /**
     * The same position also comes split into lat and lng; these are separate fields, and nothing
     * here keeps them in step.
     */
    public String coordinate;         // 经纬度 "lng,lat"
    public String lat;
    public String lng;
    public int distanceMe = -1;       // 与我的距离（米），-1 未知
    public String city_name;
    public String region_area;        // 所在城市 id
    public String label;
    public String[] photo;
    public List<FeatureInfo> feature; // 影院特色
    public ShareInfo share;
    public String can_sell_minutes;   // 开场前多少分钟停止在线售票
    public DiscountsNotice discounts_notice;
    public String is_app_aes_encrypt;
    public String have_goods;         // 是否有卖品

    /** 优惠公告 */
    public static class DiscountsNotice implements Serializable {
        public String discounts_notice_title;
        public String discounts_notice_url;
    }
}
