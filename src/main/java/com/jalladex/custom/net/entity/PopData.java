/*
 * Popup image shown after launch, with its target link and jump type.
 */
package com.jalladex.custom.net.entity;

/**
 * 启动后弹出的活动图
 */
public class PopData {
    public String pop_img_url;
    public String pop_url;
    public String jump_type;
}
