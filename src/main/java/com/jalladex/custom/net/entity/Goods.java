/*
 * A concession item with an id, a name, a price and a chosen quantity; the second constructor
 * copies an OrderGoods line into this form.
 */
package com.jalladex.custom.net.entity;

/**
 * 影院卖品
 */
public class Goods {
    public String goods_id;
    public String goods_name;
    public String goods_price;
    public int num; // 选购数量

    public Goods() {
    }

    public Goods(OrderGoods orderGoods) {
        goods_id = orderGoods.id;
        goods_name = orderGoods.name;
        goods_price = orderGoods.price;
        // The quantity arrives as a string; a null or non-numeric value makes Integer.parseInt
        // throw.
        num = Integer.parseInt(orderGoods.num);
    }
}
