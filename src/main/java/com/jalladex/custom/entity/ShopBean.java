/*
 * One featured store item, carrying its regular price plus an optional promotion id and price.
 */
package com.jalladex.custom.entity;

/**
 * 商城首页展示的商品
 */
public class ShopBean {
    public String id;
    public String name;
    public String pic;
    public String price;
    public String sellType;               // 2 商城商品
    public String promo_id;               // 营销 id
    public String promo_is_addition_type; // 营销是否叠加:0-不可叠加；1-可叠加
    public String promo_price;            // 营销价格
}
