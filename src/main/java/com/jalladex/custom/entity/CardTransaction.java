/*
 * One year's group of member-card transactions, each holding a time, a type and an amount as
 * strings from the response.
 */
package com.jalladex.custom.entity;

import java.util.List;

/**
 * 会员卡交易记录（按年分组）
 */
public class CardTransaction {
    public String year;
    public List<Tran> tran; // 该年的交易记录

    public static class Tran {
        public String time;   // 交易时间
        public String type;   // 交易类型（消费、充值）
        public String amount; // 交易金额
    }
}
