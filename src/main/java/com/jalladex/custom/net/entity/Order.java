/*
 * Carries one order's data through the order flow: identity and status, show and seat details,
 * many price and fee figures, promotion ids, goods lines, pick-up codes and the member card bound
 * at ordering. Almost every value is a string as received; usedSeconds is the only long. clone
 * makes a shallow copy, so goods_detail, bind_cards and share are shared between the copy and the
 * original.
 */
package com.jalladex.custom.net.entity;

import com.jalladex.custom.entity.ShareInfo;

import java.io.Serializable;
import java.util.List;

/**
 * 订单：影票订单、商品订单，以及下单、支付过程中记录的订单信息
 */
public class Order implements Serializable, Cloneable {
    public String order_num;
    public String order_type;
    public String show_type;              // 1 影票，2 商品
    public String order_status;
    public String order_status_desc;
    public String create_time;
    public String order_create_time;
    public String server_time;
    /**
     * This value is a string from the server; usedSeconds below is a separate numeric field.
     */
    public String lock_ttl;               // 锁座剩余秒数
    public long usedSeconds;

    public String cinema_id;
    public String cinema_name;
    public String show_id;
    public String play_id;
    public String movie_name;
    public String movie_img_url;
    public String movie_format;
    public String movie_language;
    public String media;
    public String language;
    public String hall_name;
    public String start_date;
    public String start_time;
    public String seat_info;              // 座位，多个以逗号分隔
    public String is_member_only;         // 1 会员专场
    public String allow_member;

    public String price;
    public String origi_price;
    public String ticket_price;
    public String total_ticket_price;
    public String discount_ticket_price;
    public String goods_price;
    public String total_price;
    public String total_money;
    public String total_amount;
    public String total_fee;              // 手续费
    public String order_money;
    public String order_fee;
    public String service_fee;
    public String market_total_price;
    public String market_ticket_price;
    public String market_goods_price;

    public String promo_id;
    public String promo_rule_id;
    public String promo_pay_type;         // 享受营销价的支付方式：1 会员卡，2 网上支付
    public String nonmember_promo_warning;

    public String cinema_goods_name;
    public String total_goods_num;
    public List<OrderGoods> goods_detail;
    public String shop_type;

    public String qrcode;
    public String serial_number_1;
    public String serial_number_2;
    public String show_serial_number;

    public MemberCard bind_cards;         // 下单时绑定的会员卡
    public String is_app_cardPay_verify;
    public String pay_order_type;
    public ShareInfo share;

    @Override
    public Order clone() {
        try {
            // Object.clone copies each field reference, so changing a list or the bound card
            // through one copy shows in the other, while reassigning a field does not.
            return (Order) super.clone();
        } catch (CloneNotSupportedException e) {
            // This cannot happen while the class implements Cloneable, and an unchecked error
            // spares callers a catch.
            throw new AssertionError(e);
        }
    }
}
