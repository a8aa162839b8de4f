/*
 * One cinema feature, given as a name and a description.
 */
package com.jalladex.custom.net.entity;

import java.io.Serializable;

/**
 * 影院特色
 */
public class FeatureInfo implements Serializable {
    public String name;
    public String desc;
}
