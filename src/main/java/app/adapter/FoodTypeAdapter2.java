/*
 * Binds a RecyclerView of food items that arrive already ordered by category. It draws the
 * category name above the first item of each category and lets the user change counts through an
 * embedded AddWidget. The headers come from comparing each item's getType with the previous
 * item's, so items of one type must stay together in the list. Each FoodBean keeps its own
 * selected count, which clear resets for all beans before redrawing. Tapping a row opens that
 * food's detail screen.
 */
package app.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.util.ActivityNavigator;
import app.util.ImageLoaderUtil;
import app.util.UiUtils;

import com.jalladex.custom.R;
import com.jalladex.custom.color.ColorHelper;
import com.jalladex.custom.entity.FoodBean;
import com.jalladex.custom.ui.activity.shopping.ShopFoodListActivity;
import com.jalladex.custom.ui.widget.AddWidget;

import java.util.List;

/**
 * 餐饮列表右边按分类排好的商品，每类第一件商品上显示分类名
 */
public class FoodTypeAdapter2 extends RecyclerView.Adapter<FoodTypeAdapter2.FoodHolder> {

    private ShopFoodListActivity activity;
    /**
     * Public, so outside code can read or replace the list; the adapter reads it on every bind and
     * count.
     */
    public List<FoodBean> foods;

    public FoodTypeAdapter2(ShopFoodListActivity activity, List<FoodBean> foods) {
        this.activity = activity;
        this.foods = foods;
    }

    @Override
    public FoodHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.shop_food_list_item, parent, false);
        return new FoodHolder(view);
    }

    @Override
    public void onBindViewHolder(FoodHolder holder, int position) {
        FoodBean food = foods.get(position);
        // Example: types [Drinks, Drinks, Snacks] show a header at positions 0 and 2 only. Both
        // branches set visibility because holders are recycled across positions.
        if (position == 0 || !food.getType().equals(foods.get(position - 1).getType())) {
            holder.typeView.setVisibility(View.VISIBLE);
            holder.typeView.setText(food.getType());
        } else {
            holder.typeView.setVisibility(View.GONE);
        }
        UiUtils.bindFoodPrice(holder.nameView, holder.priceView, activity, food);
        holder.descView.setText(food.intro);
        // Uses 份 as the stock unit, unlike the shop grid adapter, which uses 件.
        UiUtils.setStockText(holder.inventoryView, food, "份");
        ImageLoaderUtil.displayImage(holder.foodImage, food.pic, ImageLoaderUtil.posterOptions);
        // The widget gets the owning activity and the bean on every bind, so it always acts on the
        // item that is now in this row.
        holder.addWidget.setData(activity, food);

        // The tag carries the bean, so the listener reads the item bound at click time instead of
        // a captured variable.
        holder.body.setTag(food);
        holder.body.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityNavigator.openShopFoodDetail(activity, (FoodBean) v.getTag());
            }
        });
    }

    @Override
    public int getItemCount() {
        return foods.size();
    }

    /** 购物车清空后，所有商品的选中数量归零 */
    public void clear() {
        // Changes the beans themselves, so any other holder of these FoodBean objects also sees
        // the counts drop to zero.
        for (FoodBean food : foods) {
            food.setSelectCount(0);
        }
        // A full refresh is needed because every row's count may have changed.
        notifyDataSetChanged();
    }

    public class FoodHolder extends RecyclerView.ViewHolder {
        public final TextView typeView;
        public final View body;
        public final ImageView foodImage;
        public final TextView nameView;
        public final TextView descView;
        public final TextView priceView;
        public final TextView inventoryView;
        public final AddWidget addWidget;

        public FoodHolder(View view) {
            super(view);
            typeView = (TextView) view.findViewById(R.id.tv_type_name);
            body = view.findViewById(R.id.rl_body);
            foodImage = (ImageView) view.findViewById(R.id.iv_food);
            nameView = (TextView) view.findViewById(R.id.tv_name);
            descView = (TextView) view.findViewById(R.id.tv_desc);
            priceView = (TextView) view.findViewById(R.id.tv_price);
            inventoryView = (TextView) view.findViewById(R.id.tv_inventory);
            addWidget = (AddWidget) view.findViewById(R.id.addwidget);
            ColorHelper.setTextColorByIndex(nameView, 16);
            ColorHelper.setTextColorByIndex(priceView, 11);
            ColorHelper.setTextColorByIndex(descView, 14);
        }
    }
}
