package com.jalladex.custom.entity;

import java.io.Serializable;

/**
 * 电子会员卡权益
 */
public class PrivilegeOnLine implements Serializable {
    /**
     * id is the benefit category code, so it repeats across different benefits.
     */
    public String id; // 1 观影权益，2 购票有礼，3 美食优惠，4 其他
    public String name;
    public String desc;
}
