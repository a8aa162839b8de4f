/*
 * Describes one goods line in an order, keeping every value as a string. It can be copied from a
 * Goods, and it totals its own price from num and price.
 */
package com.jalladex.custom.net.entity;

import java.io.Serializable;

/**
 * 订单内商品,商品
 */
public class OrderGoods implements Serializable {
    public String name = "";
    public String id;// 商品id
    public String type;
    public String price = "";
    public String num;
    public String pic = "";
    public String code;
    /** 消费点 */
    public String delivery_location;
    /** 商品状态描述 */
    public String delivery_status_desc = "";
    /** 订单商品是否是附加商品 */
    public String is_additional_goods = "0";
    /** 优惠标识 */
    public String is_promo = "0";
    /** 商品原价 */
    public String origin_price = "";
    /** 外部商品id */
    public String outGoodsId;


    public OrderGoods() {
    }

    public OrderGoods(Goods goods) {
        id = goods.goods_id;
        name = goods.goods_name;
        num = String.valueOf(goods.num);
        price = goods.goods_price;
    }

    /** 数量乘以单价 */
    public float getPrice() {
        // Parses num as an integer and price as a float, so num "3" and price "2.5" give 7.5. A
        // null or non-numeric value in either throws instead of returning.
        return Integer.valueOf(num) * Float.valueOf(price);
    }
}
