/*
 * Describes one retail goods item: prices for members and non-members, promotion terms, purchase
 * counts, an image and a type. Most fields are public, and getters and setters reach them under
 * other names, such as getMaipinId for goods_id and getMaipinTypeStr for goods_content.
 * goods_inventory is the only private field, and its setter rewrites an inventory of 0 to "999"
 * when over_inventory_sell_flag is "1".
 */
package com.jalladex.custom.entity;

import java.io.Serializable;
import java.util.List;

public class maipinInfo implements Serializable {
    /**
     * Set through setGoods_inventory so that the over-inventory rule applies. The value stays a
     * string.
     */
    private String goods_inventory;//库存
    public String is_promo = "0";//是否参与营销 如果是0表示不是促销手机 就会显示s_price
    public String promo_msg_member;//"会员营销描述",1：满减；2：折扣；3, 多少元返现(一次性）；4, 多少元返现（每单）；5, 多少元返现（每次）
    public String promo_msg_nonmember;//"非会员营销描述",1：满减；2：折扣；3, 多少元返现(一次性）；4, 多少元返现（每单）；5, 多少元返现（每次)；8, 多少元代金券
    public String is_default_goods;//标识 是否为默认商品
    public String goods_alias; //"商品别名",
    public String goods_content; //"商品描述",
    public String goods_original_price; //"商品原价,这个价格没用",
    public String goods_price; //"商品售价",
    public String goods_name; //"商品名称",
    public int goods_id; //"影院零售商品类型 id",
    public String price;// 现价
    public String member_price;//"会员价格" 如果是促销商品 且会员价格和营销价格不是0的话。就取最低的一个
    public String nonmember_price;//"非会员价格" 如果是促销商品 且会员价格和营销价格不是0的话。就取最低的一个
    public int maipinshu; //购买同品的数量
    public String good_num; //订单中的购买数量
    public String goods_pic_url;//"商品图片地址",
    public String goods_type; //"商品类型（若为删除商品，则是较早类型，不可新建）",0
    /**
     * Checked as the exact string "1"; any other value counts as off.
     */
    public String over_inventory_sell_flag = "0"; //0:false    1:true

    public int position; //第几个
    // 商品营销数据
    public String promo_is_addition_type = ""; //"营销是否叠加:0-不可叠加；1-可叠加"
    public String promo_nonmember_price = ""; //"非会员价格"，-1 情况下为无效数据
    public String promo_member_price = ""; //"会员价格"，-1 情况下为无效数据
    public String promo_num = "0"; //"营销前多少份原价，默认为 0"
    public String promo_id = ""; //营销 id
    public String promo_msg = ""; //营销描述
    public boolean is_jiaiagou = false;
    public List<ChangeBean> additional_goods; //切换零食

    public String getGoods_inventory() {
        return goods_inventory;
    }

    /**
     * The given value is stored first, so a non-numeric string stays as given and the exception is
     * only printed. Only an inventory of exactly 0 is rewritten, and a positive one is kept even
     * with the flag on. The flag is read at call time, so it must be set first: flag "1" then
     * inventory "0" yields "999", while the reverse order keeps "0".
     */
    public void setGoods_inventory(String goods_inventory) {
        this.goods_inventory = goods_inventory;
        try {
            int inventory = Integer.parseInt(goods_inventory);
            if(inventory==0) {
            	if(this.over_inventory_sell_flag.equals("1")) {
            		this.goods_inventory = "999";
            	}
            }
            
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

    }

    public String getGoods_alias() {
        return goods_alias;
    }

    public void setGoods_alias(String goods_alias) {
        this.goods_alias = goods_alias;
    }

    public String getIs_default_goods() {
        return is_default_goods;
    }

    public void setIs_default_goods(String is_default_goods) {
        this.is_default_goods = is_default_goods;
    }

    public String getPicUrl() {
        return goods_pic_url;
    }

    public void setPicUrl(String picUrl) {
        this.goods_pic_url = picUrl;
    }

    public int getMaipinId() {
        return goods_id;
    }

    public void setMaipinId(int maipinId) {
        this.goods_id = maipinId;
    }

    public String getMaipinNameStr() {
        return goods_name;
    }

    public void setMaipinNameStr(String maipinNameStr) {
        this.goods_name = maipinNameStr;
    }

    public String getMaipinTypeStr() {
        return goods_content;
    }

    public void setMaipinTypeStr(String maipinTypeStr) {
        this.goods_content = maipinTypeStr;
    }

    public String getMaipinPriceStr() {
        return goods_price;
    }

    public void setMaipinPriceStr(String maipinPriceStr) {
        this.goods_price = maipinPriceStr;
    }

    public String getMaipinYuanJiaStr() {
        return goods_original_price;
    }

    public void setMaipinYuanJiaStr(String maipinYuanJiaStr) {
        this.goods_original_price = maipinYuanJiaStr;
    }

    /**
     * maipinshu is an int count, kept apart from the good_num string.
     */
    public int getMaipinShu() {
        return maipinshu;
    }

    public void setMaipinShu(int maipinShu) {
        this.maipinshu = maipinShu;
    }

    public String getOver_inventory_sell_flag() {
        return over_inventory_sell_flag;
    }

    /**
     * Changing the flag after setGoods_inventory does not redo the inventory rewrite.
     */
    public void setOver_inventory_sell_flag(String over_inventory_sell_flag) {
        this.over_inventory_sell_flag = over_inventory_sell_flag;
    }

}
