/*
 * Holds one selectable delivery time as a string.
 */
package com.jalladex.custom.entity;

/**
 * 送餐可选时间
 */
public class ShopTime {
    public String time;
}
