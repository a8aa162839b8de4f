package com.jalladex.custom.entity;

/**
 * 订单明细中的一行
 */
public class OrderDetailItem {
    public String type;      // 1 影票，2 卖品，3 优惠，4 手续费，5 服务费
    public String promoType; // 1 加价购商品，2 营销商品
    public String name;
    /**
     * Count and price are text and must be parsed before any arithmetic.
     */
    public String count;
    public String price;
}
