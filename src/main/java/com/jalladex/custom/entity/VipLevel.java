package com.jalladex.custom.entity;

import java.io.Serializable;

public class VipLevel implements Serializable {
    public String memberLevelId = "";
    public String memberLevelName = "";
    /**
     * The growth bounds stay null until set, while the id and name default to "".
     */
    public String growthValueEnd;
    public String growthValueStart;
}
