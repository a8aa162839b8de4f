/*
 * Holds the user's profile page data as strings: points, balance, member level progress and order
 * counts. It also holds a coordinate pair.
 */
package com.jalladex.custom.net.entity;

import android.text.TextUtils;

import com.jalladex.custom.entity.VipLevel;

import java.io.Serializable;
import java.util.List;

/**
 * 我的页面信息
 */
public class UserData implements Serializable {
    /** 头像 */
    public String head_img;
    //积分
    public String points = "";
    //成长值
    public String growth_value = "";
    //会员卡
    public String card_num;
    //余额
    public String blance;
    //昵称
    public String nickname;
    //优惠券
    public String coupon_num;
    /** 地址 */
    public String address;
    /** 城市 */
    public String city;
    /** 性别 */
    public String gender;
    /** 生日 */
    public String birthday;
    /** 已收货未评价数 */
    public String no_comment_order;
    /** 待支付数 */
    public String no_pay_order;
    /** 当前成长值等级名 */
    public String member_level_name = "";
    /** 下一等级名 */
    public String next_member_level_name = "";
    /** 升级还差总成长值 */
    public String next_growth_value = "";
    /** 成长值等级列表 */
    public List<VipLevel> member_levels;
    /** 会员中心H5 */
    public String member_center_h5_url = "";
    public String mobile;
    public String user_type;
    public String user_id;

    /**
     * Treats the record as empty when user_id is null or "". A freshly built instance therefore
     * counts as empty even if other fields are set.
     */
    public boolean isEmpty() {
        return TextUtils.isEmpty(user_id);
    }
    /**
     * These are plain doubles, so unset coordinates read as 0.0 rather than null.
     */
    public double latitudes;
    public double longitudes;
}
