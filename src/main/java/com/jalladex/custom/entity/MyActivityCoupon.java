/*
 * Describes one coupon or promotion offered to the member, with its validity window, face-value
 * type and amounts, usable goods and display text. Selection state sits beside the server fields:
 * is_use as a "0"/other string, isSelected and isSelected2 as booleans, and a list position.
 * toString prints only the id, the number and the name.
 */
package com.jalladex.custom.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 我的优惠券列表
 *
 */
public class MyActivityCoupon implements Serializable {
    public String id;
    public String coupon_num;
    public String validate_date_start;
    public String validate_date_end;
    public String coupon_name;
    public String coupon_info; //使用说明

    public String is_new;  //0可刷新，1仅优惠券中心可购买，2两类用户均可购买
    public String coupon_type;//优惠券面值类型,C-固定面值，RC-面值可替换
    public String constant_price;  //固定面值减免金额
    public String replace_price; //可替换面值减免金额
    public String condition_price; //使用条件金额:0-无条件
    public String coupon_detail; //优惠券详情
    public List<String> can_use_goods; //可用的商品卡列表{"goods_id":"可用的商品卡 ID"},例如["1","0"];
    public String is_use = "0";  //是否选中。默认为未选中

    public boolean isSelected;
    public String category;  //优惠类型OBO-表示线下营销优惠，ONLINE-表示线上营销优惠
    public String can_use;     //true 该会员可购买该营销（ONLINE 类型）
    public String use_in_strategy;   //策略可用
    public int position;
    public boolean isSelected2 = false; //false 不使用营销；true使用营销
    public FaceDesc face_desc;

    @Override
    public String toString() {
        return "MyActivityCoupon{" +
                "id='" + id + '\'' +
                ", coupon_num='" + coupon_num + '\'' +
                ", coupon_name='" + coupon_name + '\'' +
                '}';
    }
}
