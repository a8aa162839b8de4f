/*
 * Serves two roles. The first fields describe an address option from the server, including its
 * kind and table numbers. The remaining fields record what the user chose: the pick-up or delivery
 * type, the address or the hall, row and seat, and the time. setData fills in the chosen place and
 * time in one call.
 */
package com.jalladex.custom.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 送餐地址；也记录用户选好的取餐/送餐地址与时间
 */
public class ShopAddress implements Serializable {
    public String id;
    public String name;
    public String address;
    public String address_type;       // 1、3 地址，2 影厅（选排、号），4 桌号
    public ArrayList<String> tables;  // 桌号
    public String time_type;          // 送餐时间类型

    public String type;               // 1 前台自取（选时间），2 送餐，3 前台自取（不选时间）
    public String address1;           // 选中的地址
    public String ting;               // 厅
    public String pai;                // 排
    public String zuo;                // 号
    public String date;
    public String day;
    public String hour;
    public String minute;
    public String time1;              // 显示的时间

    /**
     * Leaves date, type and time1 untouched; callers set those separately.
     */
    public void setData(String address1, String ting, String pai, String zuo,
                        String day, String hour, String minute) {
        this.address1 = address1;
        this.ting = ting;
        this.pai = pai;
        this.zuo = zuo;
        this.day = day;
        this.hour = hour;
        this.minute = minute;
    }
}
