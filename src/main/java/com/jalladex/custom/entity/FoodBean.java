/*
 * Describes one food or snack item, its promotion terms and a selected quantity that inventory
 * caps. num and selectCount mirror each other: setSelectCount accepts only counts up to inventory
 * and copies the value into num, and getNum sends num back through that same check. setInventory
 * sets inventory to 999 when over-inventory selling is on, and otherwise caps it at 999, so counts
 * checked after it are judged against the adjusted value.
 */
package com.jalladex.custom.entity;

import base.Logger;

import java.io.Serializable;
import java.util.List;

/**
 * 餐
 *
 */
public class FoodBean implements Serializable {

    public String is_hot_goods;
    public String name;
    public String price;
    public String pic = "";
    public String id;
    public String type_name = "";
    public String intro;
    public long num;
    public int inventory;
    public String cinema_goods_type_id;
    public String type_name_type = "";
    public List<String> detail_pic;
    public boolean isSelected = true;
    public List<ChangeBean> additional_goods; //切换零食
    public int position = -1;
    public String sellType = "1";

    public int over_inventory_sell_flag; //0:false    1:true

    public String promo_is_addition_type = ""; //"营销是否叠加:0-不可叠加；1-可叠加"
    public String promo_num = "0"; //"营销前多少份原价，默认为 0"
    public String promo_id = ""; //营销 id
    public String promo_price; //营销价格
    public String promo_msg = ""; //营销描述
    public String is_promo = "0"; //是否参与营销


    private long selectCount;
	private int count;

    /**
     * Reading num has a side effect. If num is within inventory, it is copied into selectCount;
     * otherwise selectCount keeps its old value.
     */
    public long getNum() {
       setSelectCount(num);
        return num;
    }

    public void setNum(long num) {
        this.num = num ;
        Logger.e("setNum"," num = "+num);
    }
    public long getSelectCount() {
    	return    selectCount;
    }
    
    /**
     * A count above inventory is ignored without notice. For example, with inventory 5,
     * setSelectCount(7) leaves both selectCount and num as they were, while setSelectCount(5) is
     * accepted.
     */
    public void setSelectCount(long selectCount) {
    	if( selectCount<= inventory) {
    		this.selectCount = selectCount;
    		num = this.selectCount;
    	}

    }

    public String getType() {
        return type_name;
    }

    public String getPrice() {
        return price;
    }
    
    /**
     * Adding is blocked only when the count exactly equals inventory, for example 3 of 3.
     */
    public boolean isCanAdd() {
        if (getSelectCount() == inventory) {
            return false;
        } else {
            return true;
        }
    }
    
    public void setInventory() {
    	if(over_inventory_sell_flag==1) {
    		 inventory = 999;
    	}else {
    		 if(inventory>999) {
    			 inventory = 999;
    		 }
    	}
       
    }


}
