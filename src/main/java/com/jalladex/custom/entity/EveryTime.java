/*
 * One day's self-pickup window, with times held as strings and slot spacing in time_interval.
 */
package com.jalladex.custom.entity;

import java.io.Serializable;

/**
 * 前台自取的营业时间
 */
public class EveryTime implements Serializable {
    public String date;
    public String start_time;
    public String end_time;
    public String time_interval; // 可选时间的间隔
}
