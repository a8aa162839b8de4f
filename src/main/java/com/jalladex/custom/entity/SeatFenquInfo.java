/*
 * A seat area id with its ticket price and service fee, all as strings.
 */
package com.jalladex.custom.entity;

/**
 * 座位分区及其票价
 */
public class SeatFenquInfo {
    public String area_id;
    public String price;
    public String service_fee;
}
