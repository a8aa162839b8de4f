/*
 * Keeps a cinema's two carts: foods bought on their own and goods bought with tickets, each with
 * its own count, plus per-type selection counts. getGoodSumMoney and getfoodSumMoney total the
 * selected items of each list with the same promotion rules, based on each bean's selectCount. The
 * update methods copy a cached selectCount onto a FoodBean with the same id. The clear and delete
 * methods keep the counts in step with the lists.
 */
package com.jalladex.custom.entity;

import util.StringUtils;

import base.NumberUtil;
import base.Logger;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;

public class ShopCarCache implements Serializable {
    public String cinemaId;
    public List<FoodBean> foods; //零食商品列表
    public List<FoodBean> goods; //随影票的商品列表
    public BigDecimal foodsSumPrice; //商品购物车的商品金额
    public int foodsCount; //商品购物车的商品数量
    public int goodsCount; //产品购物车的商品数量

    // 每种类型选择的商品数量
    public HashMap<String, Long> typeSelect = new HashMap<>();

    /**
     * Only beans whose isSelected is true are counted, and a null goods list gives zero. Each bean
     * adds its priced count, plus the price of every entry in additional_goods at one unit each.
     */
    public BigDecimal getGoodSumMoney() {
        BigDecimal money = BigDecimal.ZERO;
        if (goods != null) {
            int length = goods.size();
            for (int i = 0; i < length; i++) {
                FoodBean bean = goods.get(i);
                if (bean.isSelected) {
                    // Only addition type "0" uses promo_price. Type "1", any other type and no
                    // promotion at all charge the whole count at price.
                    if (NumberUtil.isPromo(bean.promo_id)) {//有营销时
                        if (bean.promo_is_addition_type.equals("1")) { //可与自身和其他商品（含随影票商品）叠加的营销，直接会员价计算
                            money = money.add(NumberUtil.multiply("" + bean.getSelectCount(), bean.price));
                        } else if (bean.promo_is_addition_type.equals("0")) {  //不可叠加使用
                            // promo_num "0" means every selected unit is charged at promo_price.
                            if (bean.promo_num.equals("0")) {
                                money = money.add(NumberUtil.multiply("" + bean.getSelectCount(), bean.promo_price));
                            } else { //营销前多少份原价，默认为 0
                                try {
                                    int promo_num = Integer.valueOf(bean.promo_num);
                                    // Up to promo_num units are charged at promo_price and any
                                    // extra units at price. For example, promo_num 2, count 5,
                                    // promo_price 8 and price 10 give 2 units at 8 plus 3 units at
                                    // 10.
                                    if (bean.getSelectCount() <= promo_num) {  //比较商品数和参加营销的商品数
                                        money = money.add(NumberUtil.multiply("" + bean.getSelectCount(), bean.promo_price));
                                    } else {
                                        money = money.add(NumberUtil.multiply("" + promo_num, bean.promo_price));
                                        money = money.add(NumberUtil.multiply("" + (bean.getSelectCount() - promo_num), bean.price));
                                    }

                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                    money = money.add(NumberUtil.multiply("" + bean.getSelectCount(), bean.price));
                                }
                            }
                        } else {
                            money = money.add(NumberUtil.multiply("" + bean.getSelectCount(), bean.price));
                        }
                    } else { //没营销
                        money = money.add(NumberUtil.multiply("" + bean.getSelectCount(),bean.price));
                    }

                    if (bean.additional_goods != null && bean.additional_goods.size() > 0) {
                        // 切换零食
                        for (int j = 0; j < bean.additional_goods.size(); j++) {
                            // Each switched snack adds its price once, whatever the bean's
                            // selected count.
                            money = money.add(NumberUtil.multiply("1",bean.additional_goods.get(j).price));
                        }
                    }
                }
            }
        }
        return money;
    }

    /**
     * Applies the same rules as getGoodSumMoney to the foods list, so the two loops must change
     * together to keep the food and goods totals consistent.
     */
    public BigDecimal getfoodSumMoney() {
        BigDecimal money = BigDecimal.ZERO;
        if (foods != null) {
            int length = foods.size();
            for (int i = 0; i < length; i++) {
                FoodBean bean = foods.get(i);
                if (bean.isSelected) {
                    if (NumberUtil.isPromo(bean.promo_id)) {//有营销时
                        if (bean.promo_is_addition_type.equals("1")) { //可与自身和其他商品（含随影票商品）叠加的营销，直接会员价计算
                            money = money.add(NumberUtil.multiply("" + bean.getSelectCount(), bean.price));
                        } else if (bean.promo_is_addition_type.equals("0")) {  //不可叠加使用
                            if (bean.promo_num.equals("0")) {
                                money = money.add(NumberUtil.multiply("" + bean.getSelectCount(), bean.promo_price));
                            } else { //营销前多少份原价，默认为 0
                                try {
                                    int promo_num = Integer.valueOf(bean.promo_num);
                                    if (bean.getSelectCount() <= promo_num) {  //比较商品数和参加营销的商品数
                                        money = money.add(NumberUtil.multiply("" + bean.getSelectCount(), bean.promo_price));
                                    } else {
                                        money = money.add(NumberUtil.multiply("" + promo_num, bean.promo_price));
                                        money = money.add(NumberUtil.multiply("" + (bean.getSelectCount() - promo_num), bean.price));
                                    }
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                    money = money.add(NumberUtil.multiply("" + bean.getSelectCount(), bean.price));
                                }
                            }
                        } else {
                            money = money.add(NumberUtil.multiply("" + bean.getSelectCount(), bean.price));
                        }
                    } else { //没营销
                        money = money.add(NumberUtil.multiply("" + bean.getSelectCount(),bean.price));
                    }

                    if (bean.additional_goods != null && bean.additional_goods.size() > 0) {
                        // 切换零食
                        for (int j = 0; j < bean.additional_goods.size(); j++) {
                            money = money.add(NumberUtil.multiply("1",bean.additional_goods.get(j).price));
                        }
                    }
                }
            }
        }
        return money;
    }

    /**
     * goodsCount is reset only when the list exists, so a null list leaves the count untouched.
     */
    public void clearGoods() {
        if (goods != null) {
            goods.clear();
            goodsCount = 0;
            Logger.e("ShopCarCache", "==============clearGoods");
        }
    }

    /**
     * Besides the list and count, this also zeroes foodsSumPrice and empties typeSelect;
     * clearGoods has neither step.
     */
    public void clearFoods() {
        if (foods != null) {
            foods.clear();
            foodsCount = 0;
            foodsSumPrice = BigDecimal.ZERO;
            typeSelect.clear();
            Logger.e("ShopCarCache", "==============clearFoods");
        }
    }

    /**
     * Matches by id rather than by identity, removes the first match and returns whether the list
     * changed. A null or empty goods list gives false.
     */
    public boolean deleteGoods(FoodBean fb) {
        if (goods != null && goods.size() > 0) {
            // copyGood refers to the same list object as goods, so the removal changes the cart
            // itself.
            List<FoodBean> copyGood = goods;
            int size = copyGood.size();
            int i;

            for (i = 0; i < size; i++) {
                FoodBean bean = copyGood.get(i);
                if (bean.id.equals(fb.id)) {
                    boolean result = copyGood.remove(bean);
                    if (result) {
                        // additional_goods is cleared on both the passed bean and the removed one.
                        fb.additional_goods = null;
                        bean.additional_goods = null;
                        // goodsCount drops by the passed bean's selectCount, not the removed
                        // bean's. For example, 7 minus a count of 2 gives 5.
                        goodsCount -= fb.getSelectCount();
                    }
                    return result;
                }
            }
        }
        return false;
    }

    /**
     * Copies the cached selectCount onto fb, then overwrites the cached bean's promotion fields
     * with fb's. The cart therefore keeps its count while taking fb's promotion data.
     */
    public void updateGoodBeanCount(FoodBean fb) {
        if (goods != null && fb != null) {
            int fromIndex = 0;
            int size = goods.size();
            // There is no break, so every cached entry with fb's id is updated.
            for (; fromIndex < size; fromIndex++) {
                FoodBean goodsbean = goods.get(fromIndex);
                if (fb.id.equals(goodsbean.id)) {
                    // setSelectCount ignores the cached count when it exceeds fb.inventory, so fb
                    // keeps its own count.
                    fb.setSelectCount(goodsbean.getSelectCount());

                    //商品的营销类型不变
                    goodsbean.promo_is_addition_type = fb.promo_is_addition_type;
                    goodsbean.promo_id = fb.promo_id;
                    // Switched snacks are kept only under addition type "1" with a non-empty list;
                    // in every other case additional_goods becomes null.
                    if (StringUtils.isNotEmpty(fb.promo_is_addition_type) && fb.promo_is_addition_type.equals("1")) {
                        if (goodsbean.additional_goods != null && goodsbean.additional_goods.size() > 0) {

                        } else {
                            goodsbean.additional_goods = null;
                        }
                    } else {
                        goodsbean.additional_goods = null;
                    }

                    goodsbean.promo_num = fb.promo_num;
                    goodsbean.promo_price = fb.promo_price;
                    goodsbean.promo_msg = fb.promo_msg;
                }
            }
        }
    }

    /**
     * Unlike updateGoodBeanCount, this copies only the count and stops at the first matching id.
     * Promotion fields are left as they are.
     */
    public void updateFoodBeanCount(FoodBean fb) {
        if (foods != null && fb != null) {
            int size = foods.size();
            for (int i = 0; i < size; i++) {
                FoodBean foodsbean = foods.get(i);
                if (fb.id.equals(foodsbean.id)) {
                    fb.setSelectCount(foodsbean.getSelectCount());
                    break;
                }
            }
        }
    }
}
