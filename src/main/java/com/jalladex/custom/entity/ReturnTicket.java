/*
 * Holds refund settings as strings and is Serializable, so it can be put into an Intent.
 */
package com.jalladex.custom.entity;

import java.io.Serializable;

/**
 * 退票设置
 */
public class ReturnTicket implements Serializable {
    public String refund;           // 1 支持退票
    public String order_can_refund; // 1 该订单可退
    public String dialog_message;   // 退票确认提示
}
