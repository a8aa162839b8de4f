/*
 * Carries a shop order's details as string fields, plus its goods list and refund settings.
 * toString renders only part of them.
 */
package com.jalladex.custom.net.entity;

import com.jalladex.custom.entity.ReturnTicket;

import java.io.Serializable;
import java.util.List;

/**
 * 商家订单详情
 */
public class ShopOrderResult implements Serializable {
    /**
     * Defaults to "0" when the response omits it.
     */
    public String is_delivery = "0";
    public String create_time;
    public String delivery_location;
    /** 配送时间 */
    public String delivery_time;
    /** 商品信息 */
    public List<OrderGoods> goods_detail;
    /** 手机号 */
    public String mobile;
    /** 订单编号 */
    public String order_num;
    /** 退款笔数 */
    public String refund_count;
    /** 取货凭证 */
    public String ticket_code;
    /** 价格 */
    public String total_amount;
    /** 订单状态 */
    public String order_status;
    /** 送货状态描述 */
    public String delivery_status_desc;
    /**
     * This field and the ones after it through save_fee default to "", so they read as empty
     * rather than null when absent.
     */
    public String delivery_status_code = "";
    public String message = "";
    public String separate_message = "";
    public String serial_number_1 = "";
    public String serial_number_2 = "";
    public String save_fee = "";
    public String ticket_code_type;
    public ReturnTicket refund_settings;

    /**
     * Prints only create_time through total_amount. goods_detail goes through List.toString, and
     * OrderGoods does not override toString, so each item shows as its class name and hash code.
     * The status, message, serial number and refund fields are left out.
     */
    @Override
    public String toString() {
        return "ShopOrderResult{" +
                "create_time='" + create_time + '\'' +
                ", delivery_location='" + delivery_location + '\'' +
                ", delivery_time='" + delivery_time + '\'' +
                ", goods_detail=" + goods_detail +
                ", is_delivery='" + is_delivery + '\'' +
                ", mobile='" + mobile + '\'' +
                ", order_num='" + order_num + '\'' +
                ", refund_count='" + refund_count + '\'' +
                ", ticket_code='" + ticket_code + '\'' +
                ", total_amount='" + total_amount + '\'' +
                '}';
    }
}
