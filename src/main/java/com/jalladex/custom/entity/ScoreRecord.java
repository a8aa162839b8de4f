package com.jalladex.custom.entity;

/**
 * 积分兑换记录
 */
public class ScoreRecord {
    public String product_name; // 兑换的商品
    /**
     * Points and time stay as server text, with no parsing here.
     */
    public String point;        // 消耗积分
    public String create_time;  // 兑换时间
}
