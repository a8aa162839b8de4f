package com.jalladex.custom.entity;

import java.io.Serializable;

public class TypeBean implements Serializable {
    public int num;
    public String id;
    public String icon;
    public String name;
    /**
     * Codes are strings, so compare them with equals. The default is "1".
     */
    public String type = "1"; // 1 表示熱銷商品，22 推薦搭配 ,23 鐵粉兌換
    public boolean isCheck;
}
