/*
 * An immutable name-and-value pair for one line of cinema detail, set once in the constructor and
 * read through its two getters.
 */
package com.jalladex.custom.entity;

/**
 * 影院详情中的一行信息：名称与内容
 */
public class InfoItem {
    private final String key;
    private final String value;

    public InfoItem(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
