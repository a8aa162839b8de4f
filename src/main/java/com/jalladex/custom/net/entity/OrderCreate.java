/*
 * The result of creating an order: its number, totals, server and creation times, the seat lock
 * time left and the member cards bound to it.
 */
package com.jalladex.custom.net.entity;

import java.util.List;

/**
 * 下单结果
 */
public class OrderCreate {
    public String order_num;
    public String cinema_id;
    public String total_price;
    public String total_fee;
    public String ticket_price;
    public String goods_price;
    public String server_time;
    public String order_create_time;
    public String lock_ttl;
    public String is_app_cardPay_verify;
    /**
     * This is a list, whereas Order.bind_cards holds a single card.
     */
    public List<MemberCard> bind_cards;
}
