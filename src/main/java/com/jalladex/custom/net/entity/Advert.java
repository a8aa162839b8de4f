/*
 * Ad image and target link; jump_type selects how the target opens, and share carries the
 * ShareInfo.
 */
package com.jalladex.custom.net.entity;

import com.jalladex.custom.entity.ShareInfo;

/**
 * 广告
 */
public class Advert {
    public String advert_img_url;
    public String advert_url;
    public String jump_type; // 1 跳转电子会员卡
    public ShareInfo share;
}
