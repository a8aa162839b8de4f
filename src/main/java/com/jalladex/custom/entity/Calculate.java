/*
 * Holds one order price calculation: the coupon and promotion subsidy, the amount to pay, goods
 * and ticket prices, the chosen seats, fees, warnings and refund settings. It has no logic beyond
 * its defaults and a toString that shows only seven of its fields.
 */
package com.jalladex.custom.entity;

import com.jalladex.custom.net.entity.OrderSeats;

import java.io.Serializable;
import java.util.List;

public class Calculate implements Serializable {

    /**
     * Amounts are kept as strings. Fields with defaults read "0" or "" until they are set, while
     * total_price, goods_price and handle_fee stay null.
     */
    public String coupon_total_subsidy = "0";  // 总优惠 券加营销
    public int coupon_type;  //营销类型
    public String promo_id = "0";   //营销id
    public String total_price; //实付价格：购票= 影票价格 + 商品价格。 购商品 = 商品价格
    public String can_buy_with_online_pay; //is_verified   	是否需要线上认证   true	 	false
    public String card_pay_verify;
    public String show_can_use = "0";
    public String goods_price;
    public String ticket_price_and_coupon_subsidy;
    public List<OrderSeats> seats; //anxuanzuowei
    public String handle_fee;
    public String warning = "";
    public String member_promo_warning = "";
    public String code = "-1";

    public String recharge = "";  //比再支付的才可以用

    public String goods_coupon_save_fee = "0";
    public String all_save_fee = "0";
    public String subsidy_type = "0";

    public String total_service_fee = "0";

    public ReturnTicket refund_settings;

    @Override
    public String toString() {
        // seats, the warnings, recharge, the verification flags and refund_settings are all left
        // out of this text.
        return "Calculate{" +
                "coupon_total_subsidy='" + coupon_total_subsidy + '\'' +
                ", coupon_type=" + coupon_type +
                ", promo_id='" + promo_id + '\'' +
                ", total_price='" + total_price + '\'' +
                ", goods_price='" + goods_price + '\'' +
                ", ticket_price_and_coupon_subsidy='" + ticket_price_and_coupon_subsidy + '\'' +
                ", handle_fee='" + handle_fee + '\'' +
                '}';
    }
}
