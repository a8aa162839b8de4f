/*
 * Builds two RecyclerViews side by side in code: a 90dp type list and a food list filling the rest
 * of the width. setData creates both adapters. Tapping a type scrolls the food list to that type's
 * first food, and scrolling the food list selects the type of the topmost visible food. Both
 * directions meet in typeAdapter; the tap path sets fromClick and the current type before it
 * scrolls.
 */
package com.jalladex.custom.ui.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.jalladex.custom.entity.FoodBean;
import com.jalladex.custom.entity.TypeBean;
import com.jalladex.custom.ui.activity.shopping.ShopFoodListActivity;

import java.util.HashMap;
import java.util.List;

import app.adapter.FoodTypeAdapter;
import app.adapter.FoodTypeAdapter2;

/**
 * 餐饮列表：左边商品分类，右边按分类排好的全部商品。点分类滚到该类的第一件商品，
 * 滚动商品时左边选中当前商品所属的分类。
 */
public class ShopGoodsContainer extends LinearLayout {

    /** 左边的分类（带各类已选数量） */
    public FoodTypeAdapter typeAdapter;
    /** 右边的商品 */
    public FoodTypeAdapter2 foodAdapter;

    private final RecyclerView typeList;
    private final RecyclerView foodList;
    private final LinearLayoutManager foodLayoutManager;

    public ShopGoodsContainer(Context context) {
        this(context, null);
    }

    public ShopGoodsContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        typeList = new RecyclerView(context);
        typeList.setLayoutManager(new LinearLayoutManager(context));
        // Converts 90dp to pixels; at density 2 the type list is 180px wide.
        addView(typeList, new LayoutParams((int) (90 * context.getResources().getDisplayMetrics().density),
                LayoutParams.MATCH_PARENT));
        foodList = new RecyclerView(context);
        foodLayoutManager = new LinearLayoutManager(context);
        foodList.setLayoutManager(foodLayoutManager);
        // Width 0 with weight 1 gives the food list all the remaining width.
        addView(foodList, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));

        foodList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // NO_POSITION (-1) comes back when nothing is visible. The bounds and null checks
                // also cover scrolls before setData has run.
                int first = foodLayoutManager.findFirstVisibleItemPosition();
                if (typeAdapter != null && foodAdapter != null
                        && first >= 0 && first < foodAdapter.foods.size()) {
                    typeAdapter.selectType(foodAdapter.foods.get(first).getType());
                }
            }
        });
    }

    /**
     * @param types 分类
     * @param foods 全部商品，按分类排好
     * @param typeCounts 各分类已选的商品数
     */
    public void setData(ShopFoodListActivity activity, final List<TypeBean> types, final List<FoodBean> foods,
                        HashMap<String, Long> typeCounts) {
        // Calling setData again replaces both adapters; the scroll listener reads the fields, so
        // it follows the new ones.
        typeAdapter = new FoodTypeAdapter(activity, types);
        // Badge counts are optional; with null the adapter keeps its defaults.
        if (typeCounts != null) {
            typeAdapter.setBadgeCounts(typeCounts);
        }
        typeAdapter.setTypeClickListener(new FoodTypeAdapter.TypeClickListener() {
            @Override
            public void onTypeClick(View view, int position) {
                // A linear scan for the first food of the tapped type, so foods must be grouped by
                // type. A type with no foods changes nothing.
                String type = types.get(position).name;
                for (int i = 0; i < foods.size(); i++) {
                    if (type.equals(foods.get(i).getType())) {
                        typeAdapter.fromClick = true;
                        typeAdapter.setCurrentType(type);
                        // Offset 0 places that first food at the very top of the list.
                        foodLayoutManager.scrollToPositionWithOffset(i, 0);
                        break;
                    }
                }
            }
        });
        typeList.setAdapter(typeAdapter);

        foodAdapter = new FoodTypeAdapter2(activity, foods);
        foodList.setAdapter(foodAdapter);
    }
}
