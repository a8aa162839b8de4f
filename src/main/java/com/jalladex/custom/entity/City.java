/*
 * A city with an id and a name; getSortLetters returns the pinyin initials used to group and sort
 * city lists.
 */
package com.jalladex.custom.entity;

import java.io.Serializable;

/**
 * 城市
 */
public class City implements Serializable {
    public String id;
    public String name;
    public String sortLetters; // 城市名拼音首字母，用于分组排序

    public String getSortLetters() {
        return sortLetters;
    }
}
