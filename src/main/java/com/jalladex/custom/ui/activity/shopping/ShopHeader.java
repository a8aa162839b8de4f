/*
 * Inflates the shop list header with a category grid, a divider, a hot-recommend section and the
 * current cinema's info row, and acts as the click listener for the cinema views. setCategories
 * shows or hides the grid based on the type list. The cinema name and change views open cinema
 * selection for the cached city, while the info layout opens cinema details.
 */
package com.jalladex.custom.ui.activity.shopping;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import adapter.CategoryAdapter;

import com.jalladex.custom.R;
import com.jalladex.custom.application.AppContext;
import com.jalladex.custom.entity.City;
import com.jalladex.custom.entity.TypeBean;
import com.jalladex.custom.ui.widget.MyGridView;

import app.util.ActivityNavigator;

import java.util.List;

public class ShopHeader implements View.OnClickListener {
    public TextView cinemaChangeView;
    public View headView, dividerView;
    public TextView cinemaNameView;
    public LinearLayout cinemaInfoLayout;
    public LinearLayout hotRecommendLayout;
    public MyGridView categoryGrid;
    private Activity activity;

    public ShopHeader(Activity activity) {
        this.activity = activity;
        // Inflated with no parent and attachToRoot false, so the caller must add headView to its
        // own container.
        headView = LayoutInflater.from(activity).inflate(R.layout.shop_list_head, null, false);
        categoryGrid = (MyGridView) headView.findViewById(R.id.gv_category);
        cinemaChangeView = (TextView) headView.findViewById(R.id.tv_cinema_change);
        cinemaInfoLayout = (LinearLayout) headView.findViewById(R.id.ll_cinema_info);
        dividerView = headView.findViewById(R.id.v_line);
        hotRecommendLayout = (LinearLayout) headView.findViewById(R.id.ll_hot_recommend);
        cinemaNameView = (TextView) headView.findViewById(R.id.tv_goods_cinema_name);
        cinemaInfoLayout.setOnClickListener(this);
        cinemaChangeView.setOnClickListener(this);
        cinemaNameView.setOnClickListener(this);
    }

    public void setCategories(List<TypeBean> types) {
        // A null or empty list hides the grid, divider and hot-recommend layout; a non-empty one
        // shows the grid and divider but leaves the hot-recommend layout as it was, so a hide from
        // an earlier empty call persists.
        if (null != types && types.size() > 0) {
            CategoryAdapter adapter = new CategoryAdapter(activity, types);
            categoryGrid.setAdapter(adapter);
            categoryGrid.setVisibility(View.VISIBLE);
            dividerView.setVisibility(View.VISIBLE);
        } else {
            categoryGrid.setVisibility(View.GONE);
            dividerView.setVisibility(View.GONE);
            hotRecommendLayout.setVisibility(View.GONE);
        }
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.tv_cinema_change:
            case R.id.tv_goods_cinema_name:
                City currentCity = AppContext.getInstance().cache.getCity();
                ActivityNavigator.openSelectCinema(activity, currentCity, 12, null);
                break;
            case R.id.ll_cinema_info:
                ActivityNavigator.openCinemaDetail(activity);
                break;
        }
    }

}
