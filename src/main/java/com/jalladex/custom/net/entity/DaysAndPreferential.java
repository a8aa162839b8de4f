/*
 * One schedule date paired with the discount mark shown on that date.
 */
package com.jalladex.custom.net.entity;

import java.io.Serializable;

/**
 * 排期日期及当天的优惠标识
 */
public class DaysAndPreferential implements Serializable {
    public String show_date;
    public String preferetial; // 日期上显示的优惠标识
}
