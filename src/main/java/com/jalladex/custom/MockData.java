/*
 * Builds in-memory sample lists for screens: category types, foods, exchange items, coupon scores,
 * and hall, row and seat labels. Each method creates a fresh list of the requested size, with
 * every field derived from the loop index. Nothing is shared between calls or stored. A count of
 * zero or less returns an empty list.
 */
package com.jalladex.custom;

import com.jalladex.custom.entity.ChangeBean;
import com.jalladex.custom.entity.FoodBean;
import com.jalladex.custom.entity.Score;
import com.jalladex.custom.entity.TypeBean;

import java.util.ArrayList;
import java.util.List;

public class MockData {

    /**
     * Only index 0 is checked. For example, mockTypes(3) gives 分类0 checked and 分类1 and 分类2
     * unchecked.
     */
    public static List<TypeBean> mockTypes(int count) {
        List<TypeBean> mFoodBeans = new ArrayList<TypeBean>();
        for (int i = 0; i < count; i++) {
            TypeBean foodBean = new TypeBean();
            foodBean.name = "分类" + i;
            if(i==0){
                foodBean.isCheck=true;
            }else{
                foodBean.isCheck=false;
            }
            mFoodBeans.add(foodBean);
        }
        return mFoodBeans;
    }

    /**
     * Always builds 100 foods, and each food's id and price equal its index. Integer division
     * groups every ten indices into one type, so foods 0–9 belong to 分类0 and food 99 to 分类9, the
     * same names that mockTypes(10) produces.
     */
    public static List<FoodBean> mockFoods() {
        List<FoodBean> mFoodBeans = new ArrayList<FoodBean>();

        for (int i = 0; i < 100; i++) {
            FoodBean foodBean = new FoodBean();
            foodBean.id = i+"";
            foodBean.name = "三明治拼盘三明治拼盘" + i;
            foodBean.price = i+"";
            foodBean.type_name="分类" + (i/10);
            mFoodBeans.add(foodBean);
        }
        return mFoodBeans;
    }

    /**
     * Same fields as mockFoods, but with a caller-chosen size; i/10 is integer division, so i = 25
     * falls in 分类2.
     */
    public static List<FoodBean> mockFoodsOf(int count) {
        List<FoodBean> mFoodBeans = new ArrayList<FoodBean>();

        for (int i = 0; i < count; i++) {
            FoodBean foodBean = new FoodBean();
            foodBean.id = i+"";
            foodBean.name = "三明治拼盘三明治拼盘" + i;
            foodBean.price = i+"";
            foodBean.type_name="分类" + i/10;
            mFoodBeans.add(foodBean);
        }
        return mFoodBeans;
    }

    /**
     * Each item's id and price are the index as text, and its intro is "desc" followed by the
     * index.
     */
    public static List<ChangeBean> mockChanges(int count) {
        List<ChangeBean> mChangeeBeans = new ArrayList<ChangeBean>();

        for (int i = 0; i < count; i++) {
            ChangeBean changeBean = new ChangeBean();
            changeBean.id = i+"";
            changeBean.goods_alias = "三明治拼盘三明治拼盘" + i;
            changeBean.price = i+"";
            changeBean.intro="desc"+i;
            mChangeeBeans.add(changeBean);
        }
        return mChangeeBeans;
    }

    /**
     * Even indices get 代金券 and odd ones 兑换券. The expiry text ends with i+1 and the point value is
     * 9999999+i, so index 1 shows 10000000 points. Every score starts collapsed.
     */
    public static List<Score> mockScores(int count){
        List<Score> scores = new ArrayList<Score>();
        for (int i = 0; i <count; i++) {
            Score score=new Score();
            score.product_name="五元代金券五元代金券五元代金券"+i;
            score.product_trait=i+"首映场次除外";
            score.validate_date_end="有效期至2018.08.0"+(i+1);
            score.product_rule="1 xxxxxxx\n2 nnnnnnn \n3 rrrrrrrr";
            score.coupon_type=i%2==0?"代金券":"兑换券";
            score.condition_price=""+i;
            score.point=""+(9999999+i);
            score.isExpand=false;
            scores.add(score);
        }
        return scores;
    }

    /**
     * Appends the index to a fixed hall name, so mockRooms(2) yields names ending in 0 and 1.
     */
    public static ArrayList<String> mockRooms(int count){
        ArrayList<String> rooms=new ArrayList<String>();
        for (int i = 0; i <count; i++) {
            rooms.add("5号厅(中国巨幕vip厅)"+i);
        }
        return rooms;
    }

    /**
     * Row labels put the index before 排, so mockRows(3) gives 0排, 1排, 2排.
     */
    public static ArrayList<String> mockRows(int count){
        ArrayList<String > seatRows=new ArrayList<String>();
        for(int i=0;i<count;i++){
            seatRows.add(i+"排");
        }
        return seatRows;
    }

    /**
     * Seat labels follow the same pattern with 座, starting at 0座.
     */
    public static ArrayList<String> mockSeats(int count){
        ArrayList<String> seats=new ArrayList<String>();
        for(int i=0;i<count;i++){
            seats.add(i+"座");
        }
        return seats;
    }
}
