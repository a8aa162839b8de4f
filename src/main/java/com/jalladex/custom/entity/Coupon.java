/*
 * One manually entered offline coupon with its number, name, face value and expiry, plus
 * isSelected and position for the list that shows it.
 */
package com.jalladex.custom.entity;

import java.io.Serializable;

/**
 * 线下优惠券（手动输入的券号）
 */
public class Coupon implements Serializable {
    public String quanNum;        // 券号
    public String quanName;       // 券名称
    public String quanPrice;      // 面值
    public String quanValiddate;  // 有效期
    public boolean isSelected;
    public int position;
}
