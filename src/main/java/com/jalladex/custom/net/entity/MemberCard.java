/*
 * A member card from the server, with its cinema, type, level, balance, points, validity and
 * status flags held as strings. It also carries client-side fields for its slot in the payment
 * dialog and for the amount and order id of a pending recharge.
 */
package com.jalladex.custom.net.entity;

import java.io.Serializable;

/**
 * 会员卡
 */
public class MemberCard implements Serializable {
    public String id;
    public String card_num;
    public String cinema_id;
    public String cinema_name;
    public String card_platform_cinema_num; // 卡平台影院编码
    public String type;                     // 2 电子会员卡
    public String type_id;
    public String type_desc;
    public String level;
    public String card_color;
    public String balance;                  // 余额
    public String integral;                 // 积分
    public String valid_time;               // 有效期
    public String card_status;              // 1 正常，其余为非正常卡
    public String card_status_desc;
    public String default_card;             // 1 默认卡
    public String can_recharge;             // 1 储值卡，可充值
    public String mobile;
    public String show_can_use;
    public int index;                       // 在支付弹框中的位置

    // 充值时记录
    public float rechargeMoney;
    public String rechargeOrderId;

    public boolean isDefault() {
        // Only the exact string "1" counts; null or any other value means this is not the default
        // card.
        return "1".equals(default_card);
    }

    public boolean canRecharge() {
        // As with isDefault, null or any value other than "1" returns false.
        return "1".equals(can_recharge);
    }
}
