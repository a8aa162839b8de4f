/*
 * Binds the goods cart list, where each row has a select toggle, minus and plus buttons, a count,
 * stock text, a subtotal price and promotion extras. All taps go through one click listener that
 * dispatches on view id. Quantity and selection changes go to the ActionListener. A subtract at a
 * count of one, a long press and a tap on the change area are posted to the Handler with the bean.
 * Promo prices and add-on goods are drawn through UiUtils and MemberSalesAdapter.
 */
package app.adapter;

import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.util.CommonUtil;
import app.util.ImageLoaderUtil;
import app.util.UiUtils;

import com.jalladex.custom.R;
import com.jalladex.custom.color.ColorHelper;
import com.jalladex.custom.entity.FoodBean;
import com.jalladex.custom.ui.widget.ListViewForScrollView;

import java.util.List;

/**
 * 商品购物车适配器
 */
public class GoodsCarAdapter extends BaseAdapter {

    /**
     * Callbacks called only from clickListener. Each one receives the bean that was taken from the
     * tapped view's tag.
     */
    public interface ActionListener{

        void onSubtract(FoodBean food);

        void onAdd(FoodBean food);

        void onSelect(FoodBean food);
    }

    public List<FoodBean> foods;
    private ActionListener actionListener;
    /**
     * Receives what 100 with the bean for a long press or for a subtract at a count of one, and
     * what 0 with the bean for a tap on the change area.
     */
    private Handler handler;

    public GoodsCarAdapter(List<FoodBean> foods ,ActionListener actionListener,Handler handler){
        this.foods = foods;
        this.actionListener = actionListener;
        this.handler = handler;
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
        ViewHolder holder ;
        if (convertView == null){
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.shop_goods_car_list_item,parent,false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }


        FoodBean foodBean = foods.get(position);
        holder.nameView.setText(foodBean.name);
        holder.descView.setText(foodBean.intro);
        holder.countView.setText(""+foodBean.getSelectCount());
        UiUtils.setBoldYuanPrice(holder.priceView,CommonUtil.trimTrailingZeros(UiUtils.getSubtotalText(foodBean)));

        ImageLoaderUtil.displayImage(holder.foodImage,foodBean.pic,ImageLoaderUtil.posterOptions);

        holder.additionalDesc.setText(foodBean.promo_msg);

        holder.foodChangeLayout.setTag(foodBean);
        // Records the current index on the bean, matching what CartAdapter does for its rows.
        foodBean.position = position;
        holder.foodChangeLayout.setOnClickListener(clickListener);

        // All optional promo views are reset first because rows are recycled. setPromoStrikePrice
        // runs after this reset, so it can turn some of them visible again.
        holder.additionalLayout.setVisibility(View.GONE);
        holder.discountPriceView.setVisibility(View.GONE);
        holder.promoIcon.setVisibility(View.GONE);
        holder.limitRemindView.setVisibility(View.GONE);

        UiUtils.setPromoStrikePrice(holder.priceView,holder.discountPriceView,holder.limitRemindView,foodBean);

        if (CommonUtil.isNotEmpty(foodBean.promo_id)){
            // Type "1" lists the redeemed add-on goods through a MemberSalesAdapter with sales
            // type 0, which shows their plain price.
            if (foodBean.promo_is_addition_type.equals("1")){
                holder.additionalLayout.setVisibility(View.VISIBLE);
                if (foodBean.additional_goods != null && foodBean.additional_goods.size() > 0){
                    holder.additionalList.setVisibility(View.VISIBLE);
                    holder.additionalLine.setVisibility(View.VISIBLE);
                    holder.additionalDesc.setText("已换购商品");
                    holder.goBuyButton.setText("重新选购");
                    MemberSalesAdapter adapter = new MemberSalesAdapter(foodBean.additional_goods,false,0);
                    holder.additionalList.setAdapter(adapter);
                }else{
                    holder.goBuyButton.setText("去选购");
                    holder.additionalList.setVisibility(View.GONE);
                    holder.additionalLine.setVisibility(View.GONE);
                }
            }else if(foodBean.promo_is_addition_type.equals("0")){
                holder.promoIcon.setVisibility(View.VISIBLE);
            }
        }

        if (foodBean.isSelected){
            holder.selectButton.setImageResource(R.drawable.wodehuiyuanka_icon_danxuan_xuanzhong);
        }else{
            holder.selectButton.setImageResource(R.drawable.wodehuiyuanka_icon_danxuan_weixuan);
        }
        UiUtils.setStockText(holder.inventoryView,foodBean,"件");

        // A count of zero hides both the minus button and the count, so only plus is offered; any
        // positive count shows both again.
        if (foodBean.getSelectCount() == 0){
            holder.subButton.setVisibility(View.GONE);
            holder.countView.setVisibility(View.GONE);
            holder.subButton.setImageResource(R.drawable.querendingdan_btn_jian_hui);
        }else{
            holder.subButton.setImageResource(R.drawable.querendingdan_btn_jian);
            holder.subButton.setVisibility(View.VISIBLE);
            holder.countView.setVisibility(View.VISIBLE);
        }

        if (foodBean.isCanAdd()){
            holder.addButton.setBackgroundResource(R.drawable.querendingdan_btn_jia);
        }else{
            holder.addButton.setBackgroundResource(R.drawable.querendingdan_btn_jia_hui);
        }

        // Each button carries its bean, so the shared listener knows which item was tapped.
        holder.subButton.setTag(foodBean);
        holder.addButton.setTag(foodBean);
        holder.selectButton.setTag(foodBean);

        holder.subButton.setOnClickListener(clickListener);
        holder.addButton.setOnClickListener(clickListener);
        holder.selectButton.setOnClickListener(clickListener);

        holder.body.setOnClickListener(clickListener);
        // The body stores its index rather than the bean, and the long-press handler looks the
        // bean up again in foods.
        holder.body.setTag(position);
        // A new long-press listener is attached on every bind. Returning true consumes the press,
        // so no ordinary click follows.
        holder.body.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                int itemIndex = (int) view.getTag();
                FoodBean foodBean = foods.get(itemIndex);
                Message msg = handler.obtainMessage();
                msg.what = 100;
                msg.obj = foodBean;
                handler.sendMessage(msg);
                return true;
            }
        });
        return convertView;
    }


    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.iv_sub){
                FoodBean foodBean = (FoodBean) v.getTag();
                // Subtracting from a count of one would empty the item, so the Handler is asked
                // instead. For example, a count of 1 posts what 100, while a count of 3 calls
                // onSubtract.
                if (foodBean.getSelectCount() == 1) {
                    Message msg = handler.obtainMessage();
                    msg.what = 100;
                    msg.obj = foodBean;
                    handler.sendMessage(msg);
                }else{
                    actionListener.onSubtract(foodBean);
                }
            }else if (id == R.id.addbutton){
                FoodBean foodBean = (FoodBean) v.getTag();
                // Plus does nothing once isCanAdd is false; the greyed button drawn in getView
                // shows that state.
                if (foodBean.isCanAdd()){
                    actionListener.onAdd(foodBean);
                }
            }else if (id == R.id.iv_selected){
                FoodBean foodBean = (FoodBean) v.getTag();
                // An item with a count of zero is forced to unselected and no callback is made;
                // otherwise the flag is toggled and then reported.
                if (foodBean.getSelectCount() == 0){
                    foodBean.isSelected = false;
                }else{
                    foodBean.isSelected = !foodBean.isSelected;
                    actionListener.onSelect(foodBean);
                }
            }else if (id == R.id.ll_food_change){
                // Posts what 0 with the tagged bean.
                handler.sendMessage(handler.obtainMessage(0, v.getTag()));
            }
        }
    };

    public class ViewHolder {
        public final RelativeLayout body;
        public final TextView nameView;
        public final TextView descView;
        public final TextView priceView;
        public final ImageView foodImage;
        public final ImageView promoIcon;
        public final ListViewForScrollView additionalList;
        public final LinearLayout foodChangeLayout;
        public final LinearLayout additionalLayout;
        public final TextView additionalDesc;
        public final TextView goBuyButton;
        public final View lastLine;
        public final View additionalLine;
        public final TextView discountPriceView;
        public final TextView limitRemindView;
        public final TextView addButton;
        public final ImageView subButton;
        public final ImageView selectButton;
        public final TextView countView;
        public final TextView inventoryView;

        public ViewHolder(View view) {

            body = (RelativeLayout) view.findViewById(R.id.rl_body);

            nameView = (TextView)view.findViewById(R.id.tv_name);
            descView = (TextView)view.findViewById(R.id.tv_desc);
            priceView = (TextView)view.findViewById(R.id.tv_price);
            foodImage = (ImageView)view.findViewById(R.id.iv_food);
            promoIcon = (ImageView) view.findViewById(R.id.iv_tehui);
            additionalList = (ListViewForScrollView) view.findViewById(R.id.lv_jiagou);
            foodChangeLayout = (LinearLayout) view.findViewById(R.id.ll_food_change);
            additionalLayout = (LinearLayout) view.findViewById(R.id.ll_jiajiagou);
            additionalDesc = (TextView) view.findViewById(R.id.tv_jiajia_des);
            goBuyButton = (TextView) view.findViewById(R.id.tv_go_buy);
            lastLine = view.findViewById(R.id.v_last_line);
            additionalLine = view.findViewById(R.id.v_line_jiajiagou);
            discountPriceView = (TextView) view.findViewById(R.id.tv_price_youhui);
            limitRemindView = (TextView) view.findViewById(R.id.tv_price_xiangou_num_remind);

            addButton = (TextView) view.findViewById(R.id.addbutton);
            subButton = (ImageView) view.findViewById(R.id.iv_sub);
            selectButton = (ImageView)view.findViewById(R.id.iv_selected);
            countView = (TextView)view.findViewById(R.id.tv_count);
            inventoryView = (TextView)view.findViewById(R.id.tv_inventory);

            // Colour indices are applied once per holder because they do not vary by row.
            ColorHelper.setTextColorByIndex(priceView, 20);
            ColorHelper.setTextColorByIndex(nameView, 16);
        }
    }
}
