/*
 * Pairs a string resource id for the color's display name with the key under which ColorConfig
 * saves its value.
 */
package com.jalladex.custom.color;

/**
 * 可配置的一项颜色: 名称 (字符串资源) 和键
 */
public class ColorItem {

    public final int nameResId;
    public final String key;

    public ColorItem(int nameResId, String key) {
        this.nameResId = nameResId;
        this.key = key;
    }
}
