/*
 * Holds one promotion, or any web page to be opened, as plain public fields filled from server
 * data. Flags are strings such as "1", not numbers. It implements Serializable so instances can be
 * written with Java serialization, for example as a serializable extra.
 */
package com.jalladex.custom.net.entity;

import com.jalladex.custom.entity.ShareInfo;

import java.io.Serializable;

/**
 * 活动；也用来打开任意网页（广告、资讯、推送、会员卡协议等），type 区分来源
 */
public class PromotionData implements Serializable {
    public String promotion_name;
    public String promotion_desc;
    public String promotion_url;
    public String promotion_img_url;
    public String new_promotion_img_url;
    public String promotion_status;   // 1 进行中
    public String activity_type;      // 2 需登录参与
    public String jump_type;          // 1 跳转电子会员卡
    public ShareInfo share;
    public int type;                  // 打开网页的来源
}
