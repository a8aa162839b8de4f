/*
 * One recharge tier; CardRechargeActivity shows rule_desc for the selected tier.
 */
package com.jalladex.custom.entity;

/**
 * 会员卡充值档位
 */
public class Recharge {
    public String price;
    public String rule_desc; // 充值规则说明
}
