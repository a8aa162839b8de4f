/*
 * Describes one electronic member card level: its external level ids, face color, validity,
 * opening and renewal prices, description lines, privileges and purchase notices. Its status
 * decides which purchase action is offered.
 */
package com.jalladex.custom.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 电子会员卡（卡等级）
 */
public class ElectronicCard implements Serializable {
    public String id;                     // 卡等级 id
    public String out_level_id;           // 外部卡等级 id
    public String out_level_name;
    public String out_level_type;
    public String out_card_level_type_id;
    public String color;                  // 卡面颜色
    public String month;                  // 有效期
    public String price;                  // 开卡价格
    public String renew_price;            // 续费价格
    public List<String> desc;             // 卡说明，每项一行
    public List<PrivilegeOnLine> privilege;
    /**
     * The status is kept as a string and never parsed, so checks compare text, for example
     * "2".equals(status) for renewal.
     */
    public String status;                 // 1 开卡/升级，2 续费，3、4 不可购买
    public String msg;                    // 状态说明
    public String notice;                 // 购卡前的提示
    public String notice_item;            // 购卡须知
    public String url;                    // 会员卡协议页面
    public String cinema_id;
    public String city_id;
}
