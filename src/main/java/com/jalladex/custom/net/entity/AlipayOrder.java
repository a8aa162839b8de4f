/*
 * Fields of a server-signed Alipay order; CardRechargeActivity parses the "alipay" response field
 * into this and passes it to LoadingHelper.toOrderString.
 */
package com.jalladex.custom.net.entity;

/**
 * 服务器签好的支付宝订单参数，依次拼成支付宝的订单串
 */
public class AlipayOrder {
    public String partner;
    public String seller_id;
    public String out_trade_no;
    public String subject;
    public String body;
    public String total_fee;
    public String notify_url;
    public String service;
    public String payment_type;
    public String _input_charset;
    public String it_b_pay;
    public String sign;
    public String sign_type;
}
