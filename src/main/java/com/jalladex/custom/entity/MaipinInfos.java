/*
 * Wraps the goods_data list of maipinInfo entries.
 */
package com.jalladex.custom.entity;

import java.util.List;

/**
 * 卖品列表
 */
public class MaipinInfos {
    public List<maipinInfo> goods_data;
}
