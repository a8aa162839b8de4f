/*
 * Seats sharing one price in an order, with count, price and fees kept as strings.
 */
package com.jalladex.custom.net.entity;

import java.io.Serializable;

/**
 * 订单中同价位的座位
 */
public class OrderSeats implements Serializable {
    public String seat_name;
    public String seat_count;
    public String seat_price;
    public String area_total_service_fee; // 分区服务费合计
}
