/*
 * Describes one points-exchange product and its coupon terms. The display strings default to empty
 * and isExpand to false, while id, point and product_id stay null until set.
 */
package com.jalladex.custom.entity;

import java.io.Serializable;

/**
 * 积分兑换
 *
 */
public class Score implements Serializable {
    public String product_name = "";
    public boolean isExpand = false;
    public String product_trait = "";
    public String validate_date_end = "";
    public String product_rule = "";
    public String coupon_type = "";
    public String constant_price = "";
    public String replace_price = "";
    public String condition_price = "";
    public String coupon_bg_icon = "";

    public String id;
    public String point;
    public String product_id;
}
