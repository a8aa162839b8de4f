/*
 * Binds a list of FoodBean cart entries to RecyclerView rows, each showing a name, a subtotal
 * price, a quantity widget and optional promotion areas. The adapter keeps the caller's list by
 * reference: updateItem, removeItem and addItem change that list in place and then send the
 * matching notify call so the rows stay in step. Each bind records the row index in bean.position.
 * A click on the change area reads that index into selectedPosition and then opens the sales list
 * with the bean's additional goods and promo id.
 */
package app.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.util.ActivityNavigator;
import app.util.CommonUtil;
import app.util.UiUtils;
import base.Logger;

import com.jalladex.custom.R;
import com.jalladex.custom.color.ColorHelper;
import com.jalladex.custom.entity.FoodBean;
import com.jalladex.custom.ui.widget.AddWidget;
import com.jalladex.custom.ui.widget.ListViewForScrollView;

import java.io.Serializable;
import java.util.List;

/**
 * 购物车的RecyclerView 的适配器
 */
public class CartAdapter  extends RecyclerView.Adapter<CartAdapter.CartViewHolder> {

    /**
     * Comes from the listener cast in the constructor, and the click handler casts it again to
     * Activity.
     */
    private Context context ;

    public List<FoodBean> items;
    /**
     * Stays -1 until a change-area click, then holds the index the clicked bean had at its last
     * bind.
     */
    public int selectedPosition = -1;

    private AddWidget.AddWidgetListener carListener;


    public CartAdapter(List<FoodBean> items,AddWidget.AddWidgetListener carListener){
        this.items = items;
        this.carListener = carListener;
        // The listener object must also be a Context, or this cast throws when the adapter is
        // built.
        context = ((Context)carListener);
    }
    @Override
    public CartViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.shop_food_car_item, viewGroup, false);

        return new CartViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final CartViewHolder holder, int i) {

        FoodBean bean = items.get(i);
        // A null entry skips all binding, so a recycled row keeps whatever it showed before.
        if (bean != null){
            // Binding records the index here so the shared click listener can recover it through
            // the view tag.
            bean.position = i;
            holder.nameView.setText(bean.name);

            UiUtils.setYuanPriceDefault(holder.priceView,CommonUtil.trimTrailingZeros(UiUtils.getSubtotalText(bean)));

            holder.itemView.setContentDescription(bean.type_name);
            holder.addWidget.setData(carListener,bean);
            Logger.e(" ShopFoodCarAdapter "," onBindViewHolder = "+bean.getSelectCount());

            // This promo message stays unless add-on goods exist, in which case it is replaced
            // further down.
            holder.additionalDesc.setText(bean.promo_msg);

            holder.foodChangeLayout.setTag(bean);
            bean.position = i;
            holder.foodChangeLayout.setOnClickListener(addClickListener);

            // Rows are recycled, so all three promo views are hidden first; without this a row
            // that last showed a promo item would keep its promo views.
            holder.additionalLayout.setVisibility(View.GONE);
            holder.promoNumRemind.setVisibility(View.GONE);
            holder.promoTag.setVisibility(View.GONE);
            // Once promo_id is non-empty, promo_is_addition_type must be non-null, because equals
            // is called on it; "1" selects the add-on area, "0" the promo tag, and any other value
            // leaves everything hidden.
            if (CommonUtil.isNotEmpty(bean.promo_id)){
                if (bean.promo_is_addition_type.equals("1")){
                    holder.additionalLayout.setVisibility(View.VISIBLE);
                    // With add-on goods, the list and both divider lines are shown, and each bind
                    // builds a fresh SalesListAdapter.
                    if (bean.additional_goods != null && bean.additional_goods.size() > 0){
                        holder.additionalList.setVisibility(View.VISIBLE);
                        holder.lastLine.setVisibility(View.VISIBLE);
                        holder.additionalLine.setVisibility(View.VISIBLE);
                        holder.additionalDesc.setText("已换购商品");
                        holder.goBuyButton.setText("重新选购");
                        SalesListAdapter adapter = new SalesListAdapter(bean.additional_goods);
                        holder.additionalList.setAdapter(adapter);
                    }else{
                        holder.goBuyButton.setText("去选购");
                        holder.additionalList.setVisibility(View.GONE);
                        holder.lastLine.setVisibility(View.VISIBLE);
                        holder.additionalLine.setVisibility(View.GONE);
                    }
                }else if(bean.promo_is_addition_type.equals("0")){
                    holder.promoTag.setVisibility(View.VISIBLE);
                    // Any value other than "0" is shown verbatim in the limit text; promo_num must
                    // be non-null here.
                    if (!bean.promo_num.equals("0")){
                        try{
                            holder.promoNumRemind.setVisibility(View.VISIBLE);
                            holder.promoNumRemind.setText("限购"+bean.promo_num+"份，超出数量以原价计算");
                        }catch (NumberFormatException e){
                            e.printStackTrace();
                        }
                    }
                }
            }

        }
    }


    @Override
    public int getItemCount() {
        // The list must be non-null, since the count is read straight from it.
        return items.size();
    }

    /**更新显示的数据*/
    public void updateItem(int i, FoodBean item) {
        // Replaces the entry at index i, so i must already exist.
        items.set(i, item);
        notifyItemChanged(i);
        Logger.e("ShopCarAdapter","setData======================= i = "+i);
    }

    /**删除某一项Item*/
    public void removeItem(int i) {
        items.remove(i);
        notifyItemRemoved(i);
        // Rebinds every row after the removed one so its bean.position is refreshed; for example,
        // removing i=1 from five items leaves four, and rows 1 to 3 are rebound.
        notifyItemRangeChanged(i, items.size() - i);
        Logger.e("ShopCarAdapter","remove=================");
    }

    /**增加某一项Item*/
    public void addItem(FoodBean item) {
        items.add(item);
        // After the add, the new item sits at the last index, count minus one.
        notifyItemInserted(getItemCount() - 1);
        Logger.e("ShopCarAdapter","addData===================");
    }

    public List<FoodBean> getItems() {return items;}

    /**设置要显示的数据*/
    public void setItems(List<FoodBean> items) {
        // Keeps the given list itself, so later edits the caller makes to it show up after the
        // next refresh.
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * Caches each row's views once, so binding does not look them up again.
     */
    public class CartViewHolder extends RecyclerView.ViewHolder {
        public final TextView priceView;
        public final TextView nameView;
        public final View divider;
        public final AddWidget addWidget;
        public final ListViewForScrollView additionalList;
        public final LinearLayout foodChangeLayout;
        public final LinearLayout additionalLayout;
        public final TextView additionalDesc;
        public final ImageView promoTag;
        public final TextView promoNumRemind;
        public final TextView goBuyButton;
        public final View lastLine;
        public final View additionalLine;

        public CartViewHolder(View v) {
            super(v);

            priceView = (TextView)v.findViewById(R.id.tv_car_price);
            nameView = (TextView)v.findViewById(R.id.tv_car_name);
            divider = v.findViewById(R.id.v_line);
            addWidget = (AddWidget)v.findViewById(R.id.addwidget);
            additionalList = (ListViewForScrollView) v.findViewById(R.id.lv_jiagou);
            foodChangeLayout = (LinearLayout) v.findViewById(R.id.ll_food_change);
            additionalLayout = (LinearLayout) v.findViewById(R.id.ll_jiajiagou);
            additionalDesc = (TextView) v.findViewById(R.id.tv_jiajia_des);
            promoTag = (ImageView) v.findViewById(R.id.iv_tehui);
            promoNumRemind = (TextView) v.findViewById(R.id.tv_promo_num_remind);
            goBuyButton = (TextView) v.findViewById(R.id.tv_go_buy);
            lastLine = v.findViewById(R.id.v_last_line);
            additionalLine = v.findViewById(R.id.v_jiagou_line);

            // Text colors come from ColorHelper by index and are set once when the holder is
            // created.
            ColorHelper.setTextColorByIndex(priceView, 11);
            ColorHelper.setTextColorByIndex(nameView, 16);

        }
    }

    /**
     * A single listener serves every row and finds its bean through the view tag set during
     * binding.
     */
    private View.OnClickListener addClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try{
                FoodBean bean = (FoodBean)v.getTag();
                selectedPosition = bean.position;
                // Any failure, such as a missing tag or a context that is not an Activity, is
                // caught and printed, so the click then does nothing.
                ActivityNavigator.openShopSalesList((Activity) context ,(Serializable) bean.additional_goods ,bean.promo_id);
            }catch (Exception e){
                e.printStackTrace();
            }

        }
    };
}
