/*
 * The order detail shown after payment: status and messages, cinema and show info, seats, the
 * pick-up mobile and codes, ticket and goods amounts, fees, goods lines, refund settings and share
 * content. All single values are strings as received, so flags are checked by text comparison.
 */
package com.jalladex.custom.net.entity;

import com.jalladex.custom.entity.ReturnTicket;
import com.jalladex.custom.entity.ShareInfo;
import com.jalladex.custom.entity.maipinInfo;

import java.util.List;

/**
 * 订单详情（支付结果）
 */
public class OrderResult {
    public String order_num;
    public String order_status;
    public String message;
    public String warning;
    public String cinema_name;
    public String tel;                    // 影院电话
    public String movie_name;
    public String hall_name;
    public String start_date;
    public String start_time;
    public String seat_info;
    public List<OrderSeats> seats;
    public String mobile;                 // 取票手机号
    public String qrcode;
    public String ticket_code_type;
    /**
     * Compared as text, for example "1".equals(show_serial_number), before the serial numbers
     * below are displayed.
     */
    public String show_serial_number;     // 1 显示取票码
    public String serial_number_1;
    public String serial_number_2;
    public String ticket_amount;
    public String goods_amount;
    public String total_price;
    public String total_fee;
    public String total_service_fee;
    public String coupon_total_subsidy;
    public String cinema_goods_name;
    public String total_goods_num;
    public List<maipinInfo> goods_data;
    public ReturnTicket refund_settings;
    public ShareInfo share;
}
