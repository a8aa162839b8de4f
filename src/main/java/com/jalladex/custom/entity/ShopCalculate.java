/*
 * Holds a shop price calculation result: the total and original price, the priced goods list,
 * payment and verification flags, promotion and subsidy ids, and refund settings.
 * goods_coupon_save_fee and original_price default to empty, and the rest stay null until set.
 */
package com.jalladex.custom.entity;

import java.io.Serializable;
import java.util.List;

public class ShopCalculate implements Serializable {
    public String price;
    public List<FoodBean> goods;
    public String show_can_use;

    public String recharge;
    public String card_pay_verify;
    public String can_buy_with_online_pay;

    public String goods_coupon_save_fee = "";
    public String promo_id;
    public String subsidy_type;
    public ReturnTicket refundSettings;
    public String original_price = "";

    @Override
    public String toString() {
        // Every field except original_price is printed. goods is printed through FoodBean's
        // inherited Object toString, because FoodBean does not override it.
        return "ShopCalculate{" +
                "price='" + price + '\'' +
                ", goods=" + goods +
                ", show_can_use='" + show_can_use + '\'' +
                ", recharge='" + recharge + '\'' +
                ", card_pay_verify='" + card_pay_verify + '\'' +
                ", can_buy_with_online_pay='" + can_buy_with_online_pay + '\'' +
                ", goods_coupon_save_fee='" + goods_coupon_save_fee + '\'' +
                ", promo_id='" + promo_id + '\'' +
                ", subsidy_type='" + subsidy_type + '\'' +
                ", refundSettings=" + refundSettings +
                '}';

    }
}
