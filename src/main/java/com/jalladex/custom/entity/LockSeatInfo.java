package com.jalladex.custom.entity;

import java.io.Serializable;

/**
 * Lock state of one seat. The flags are "0"/"1" strings, not booleans.
 */
public class LockSeatInfo implements Serializable {
    public String exist_unfinished_order = "0"; //信息是否存在未完成的订单, 1:表示有结账订单。0表示无结账订单
    public String seat_id;
    public String lock_flag;//座位锁定状态 0:座位没锁定 1:座位已锁定
    public String lock_ttl; //座位锁定结束时间戳
}
