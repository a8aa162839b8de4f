/*
 * The latest unwatched order, used for the pick-up reminder; movie_name defaults to an empty
 * string rather than null.
 */
package com.jalladex.custom.entity;

/**
 * 最近一笔未观影的订单（首页取票提醒）
 */
public class LastOrder {
    public String order_num;
    public String movie_name = "";
    public String show_start_time;
    public String ticket_code;
    public String is_show_qrcode; // 1 显示取票二维码
}
