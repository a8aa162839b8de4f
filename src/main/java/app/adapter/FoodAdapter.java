/*
 * Fills a grid of shop goods, with image, name, price and stock in each cell, and opens the goods
 * detail screen on tap. Name and price are set by one helper in UiUtils, and the stock text uses 件
 * as its unit, so the formatting lives in those helpers. The bound bean is stored on the clickable
 * body under R.id.movie_item_tag, and the adapter is the one listener that reads it back.
 */
package app.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.util.ActivityNavigator;
import app.util.ImageLoaderUtil;
import app.util.UiUtils;

import com.jalladex.custom.R;
import com.jalladex.custom.color.ColorHelper;
import com.jalladex.custom.entity.FoodBean;

import java.util.List;

/**
 * 商城商品网格，点击进入商品详情
 */
public class FoodAdapter extends BaseAdapter implements View.OnClickListener {

    private Activity activity;
    private List<FoodBean> foods;

    public FoodAdapter(Activity activity, List<FoodBean> foods) {
        this.activity = activity;
        this.foods = foods;
    }

    @Override
    public int getCount() {
        return foods.size();
    }

    @Override
    public Object getItem(int position) {
        return foods.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.shop_list_grid_item, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        FoodBean food = foods.get(position);
        // The helper gets both text views and the activity together, so name and price are filled
        // in one call from the same bean.
        UiUtils.bindFoodPrice(holder.nameView, holder.priceView, activity, food);
        UiUtils.setStockText(holder.inventoryView, food, "件");
        ImageLoaderUtil.displayImage(holder.foodImage, food.pic, ImageLoaderUtil.posterOptions);
        // Rewritten on every bind so that a recycled cell opens the item it now shows, not the
        // item it showed earlier.
        holder.body.setTag(R.id.movie_item_tag, food);
        holder.body.setOnClickListener(this);
        return convertView;
    }

    @Override
    public void onClick(View v) {
        FoodBean food = (FoodBean) v.getTag(R.id.movie_item_tag);
        // Only the id of the tapped food is passed to the detail screen.
        ActivityNavigator.openShopDetails(activity, food.id);
    }

    public class ViewHolder {
        public final View body;
        public final ImageView foodImage;
        public final TextView nameView;
        public final TextView priceView;
        public final TextView inventoryView;

        public ViewHolder(View view) {
            body = view.findViewById(R.id.ll_body);
            foodImage = (ImageView) view.findViewById(R.id.iv_img);
            nameView = (TextView) view.findViewById(R.id.tv_name);
            priceView = (TextView) view.findViewById(R.id.tv_price);
            inventoryView = (TextView) view.findViewById(R.id.tv_inventory);
            ColorHelper.setTextColorByIndex(nameView, 16);
            ColorHelper.setTextColorByIndex(priceView, 11);
        }
    }
}
