/*
 * Gson-mapped WeChat Pay parameters returned by the server.
 */
package com.jalladex.custom.net.entity;

import com.google.gson.annotations.SerializedName;

/**
 * 服务器返回的微信支付参数
 */
public class WxPayOrder {
    public String appid;
    public String partnerid;
    public String prepayid;
    /**
     * The JSON key "package" is a Java keyword, so the value is mapped onto pack instead.
     */
    @SerializedName("package")
    public String pack;
    public String noncestr;
    public String timestamp;
    public String sign;
}
