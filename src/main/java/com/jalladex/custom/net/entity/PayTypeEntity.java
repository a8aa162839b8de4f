/*
 * A pay method's code and display name; the codes match the strings CardRechargeActivity checks.
 */
package com.jalladex.custom.net.entity;

/**
 * 支付方式
 */
public class PayTypeEntity {
    public String pay_code; // weixinApp、alipay、alipayApp、unionPay
    public String pay_name;
}
