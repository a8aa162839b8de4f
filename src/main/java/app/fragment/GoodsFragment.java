/*
 * Inflates a layout that holds a ShopGoodsContainer and hands both data loading and adapter access
 * to that container. The container field is set only in onViewCreated, so getFoodAdapter,
 * getTypeAdapter and loadData must run after the view exists; before that they would dereference
 * null.
 */
package app.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.adapter.FoodTypeAdapter;
import app.adapter.FoodTypeAdapter2;

import com.jalladex.custom.R;
import com.jalladex.custom.entity.FoodBean;
import com.jalladex.custom.entity.TypeBean;
import com.jalladex.custom.ui.activity.shopping.ShopFoodListActivity;
import com.jalladex.custom.ui.widget.ShopGoodsContainer;

import java.util.HashMap;
import java.util.List;

public class GoodsFragment extends Fragment {

    public ShopGoodsContainer container;

    @Override
    public void onHiddenChanged(boolean hidden) {
        Log.e("GoodsFragment", "onHiddenChanged hidden = "+hidden);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The container parameter here is the parent ViewGroup, not the field. attachToRoot is
        // false because the fragment manager attaches the returned view.
        View view = inflater.inflate(R.layout.shop_fragment_food_category, container, false);
        Log.e("GoodsFragment", "onCreateView view = "+view);
        return view;
    }

    @Override
    public void onViewCreated(View view,  @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.container = (ShopGoodsContainer) view.findViewById(R.id.sgc_container);
    }

    public FoodTypeAdapter2 getFoodAdapter(){
        return container.foodAdapter;
    }

    public FoodTypeAdapter getTypeAdapter(){
        return container.typeAdapter;
    }

    /**
     * Passes the categories, goods and the map of Long values straight to the container, which
     * builds both adapters from them.
     */
    public void loadData(ShopFoodListActivity activity, List<TypeBean> c, List<FoodBean> g, HashMap<String, Long> statis){
        container.setData(activity, c, g, statis);
    }
}
