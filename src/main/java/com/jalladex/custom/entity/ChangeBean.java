/*
 * Data for one add-on snack choice, with its pictures, count and member and non-member prices held
 * as strings; isSelected marks the item the user picked.
 */
package com.jalladex.custom.entity;

import java.io.Serializable;

/**
 * 加价购商品（切换零食）
 */
public class ChangeBean implements Serializable {
    public String id;
    public String goods_alias;
    public String goods_content;
    public String goods_pic_url;
    public String pic;
    public String intro;
    public String good_num;
    public String price;
    public String member_price;    // 会员价
    public String nonmember_price; // 非会员价
    public boolean isSelected;
}
