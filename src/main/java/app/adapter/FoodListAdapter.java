/*
 * Fills a ListView of category goods from a FoodBean list, reusing row views through a tagged
 * ViewHolder. Each row shows the intro, the stock text, the name and price (bound together by
 * UiUtils), and a poster image. A struck-through original price appears only for a non-add-on
 * promotion, and a promo icon appears for hot goods.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.util.CommonUtil;
import app.util.ImageLoaderUtil;
import app.util.UiUtils;

import com.jalladex.custom.R;
import com.jalladex.custom.color.ColorHelper;
import com.jalladex.custom.entity.FoodBean;

import java.util.List;

/**
 * 商品列表适配器
 */
public class FoodListAdapter extends BaseAdapter {

    private List<FoodBean> foods;
    private Context context;

    public FoodListAdapter(Context context,List<FoodBean> foods) {
        this.foods = foods;
        this.context = context;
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
    public View getView(int position, View convertView, ViewGroup group) {
        ViewHolder holder ;
        // A null convertView means no recycled row is available, so one is inflated and its holder
        // is cached in the tag; otherwise the cached holder is reused.
        if (convertView == null){
            convertView = LayoutInflater.from(group.getContext()).inflate(R.layout.shop_category_list_item,group,false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }

        // Colours are reapplied on every call, even for rows that are reused.
        ColorHelper.setTextColorByIndex(holder.priceView, 11);
        ColorHelper.setTextColorByIndex(holder.descriptionView, 14);
        ColorHelper.setTextColorByIndex(holder.nameView, 16);

        FoodBean foodBean = foods.get(position);

        holder.descriptionView.setText(foodBean.intro);
        UiUtils.setStockText(holder.inventoryView,foodBean, "\u4ef6");
        UiUtils.bindFoodPrice(holder.nameView,holder.priceView,context,foodBean);

        ImageLoaderUtil.displayImage(holder.foodImage,
                foodBean.pic, ImageLoaderUtil.posterOptions);

        // Only a promotion with a non-empty type equal to "0" shows the original price beside the
        // promo price; add-on promotions and plain goods fall into the else branch.
        if (CommonUtil.isNotEmpty(foodBean.promo_id) && CommonUtil.isNotEmpty(foodBean.promo_is_addition_type)&&
                foodBean.promo_is_addition_type.equals("0")){
            holder.originalPriceView.setText("\u00a5" + CommonUtil.trimTrailingZeros(foodBean.price));
            holder.originalPriceView.setVisibility(View.VISIBLE);
            // The paint flags are replaced outright with strike-through plus anti-aliasing, not
            // added to the current flags.
            holder.originalPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG  | Paint.ANTI_ALIAS_FLAG);

        }else{
            // A recycled row may still show a struck price from an earlier item, so the price is
            // hidden explicitly.
            holder.originalPriceView.setVisibility(View.GONE);
        }

        // Only the exact value "1" shows the icon; any other value hides it.
        if (foodBean.is_hot_goods.equals("1")){
            holder.promoIcon.setVisibility(View.VISIBLE);
        }else{
            holder.promoIcon.setVisibility(View.GONE);
        }

        return convertView;
    }
    public class ViewHolder {

        public RelativeLayout body;
        public TextView priceView;
        public TextView inventoryView;
        public TextView nameView;
        public TextView originalPriceView;
        public TextView descriptionView;
        public ImageView promoIcon;

        public ImageView foodImage;

        public ViewHolder(View convertView) {
            body = (RelativeLayout) convertView.findViewById(R.id.ll_body);
            priceView = (TextView) convertView.findViewById(R.id.tv_price);
            inventoryView = (TextView) convertView.findViewById(R.id.tv_inventory);
            nameView = (TextView) convertView.findViewById(R.id.tv_name);
            originalPriceView = (TextView) convertView.findViewById(R.id.tv_original_price);
            descriptionView = (TextView) convertView.findViewById(R.id.tv_description);
            promoIcon = (ImageView) convertView.findViewById(R.id.iv_tuijian);
            foodImage =  (ImageView) convertView.findViewById(R.id.iv_img);

        }
    }
}
