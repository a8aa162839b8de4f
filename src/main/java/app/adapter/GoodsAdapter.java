/*
 * Backs a list of concession items whose quantities the user raises and lowers, keeping each
 * chosen count in the Goods object's num field. setGoods installs the list and first copies counts
 * from any selection given to restoreSelection, so restoreSelection must be called before setGoods
 * to take effect. Each plus or minus tap reaches onClick, which changes num, redraws the rows and
 * recomputes the total for TotalChangeListener. getOrderJson turns every item with a positive
 * count into an OrderGoods entry.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalladex.custom.R;
import com.jalladex.custom.color.ColorHelper;
import com.jalladex.custom.net.entity.Goods;
import com.jalladex.custom.net.entity.OrderGoods;

import util.JsonUtils;
import util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 影院卖品选购：每件商品可加减数量，合计金额通过 TotalChangeListener 通知
 */
public class GoodsAdapter extends BaseAdapter implements View.OnClickListener {

    /**
     * Receives the sum of count times unit price over all items, recomputed after each list change
     * or tap.
     */
    public interface TotalChangeListener {
        void onTotalChanged(float total);
    }

    private Context context;
    private List<Goods> goodsList = new ArrayList<>();
    /**
     * Read only by the next setGoods; null means no counts are restored.
     */
    private List<Goods> savedGoods;
    private TotalChangeListener totalListener;

    public GoodsAdapter(Context context) {
        this.context = context;
    }

    public void setTotalListener(TotalChangeListener listener) {
        this.totalListener = listener;
    }

    /** 之前已选的商品，数据到达后按商品 id 恢复选购数量 */
    public void restoreSelection(List<Goods> saved) {
        this.savedGoods = saved;
    }

    public void setGoods(List<Goods> goods) {
        // A null list becomes empty so getCount and the loops never see null. The list is kept by
        // reference, so quantity changes are written into the caller's Goods objects.
        goodsList = goods != null ? goods : new ArrayList<Goods>();
        if (savedGoods != null) {
            for (Goods item : goodsList) {
                for (Goods saved : savedGoods) {
                    // A saved entry with no goods_id never matches, and if two saved entries share
                    // an id the later one's count wins.
                    if (saved.goods_id != null && saved.goods_id.equals(item.goods_id)) {
                        item.num = saved.num;
                    }
                }
            }
        }
        notifyDataSetChanged();
        // The total is reported on first load too, so restored counts show in the price at once.
        notifyTotal();
    }

    /** 已选商品（数量大于 0）的 JSON，即 OrderGoods 列表 */
    public String getOrderJson() {
        List<OrderGoods> selected = new ArrayList<>();
        for (Goods item : goodsList) {
            // Items at zero are left out, so an empty selection passes an empty list to
            // JsonUtils.toJson.
            if (item.num > 0) {
                selected.add(new OrderGoods(item));
            }
        }
        return JsonUtils.toJson(selected);
    }

    private void notifyTotal() {
        // Nothing is computed when no listener is set.
        if (totalListener != null) {
            float total = 0;
            for (Goods item : goodsList) {
                // Example: items priced "12.5" with num 2 and "8" with num 0 give 2 × 12.5 + 0 =
                // 25.0.
                total += item.num * StringUtils.toFloat(item.goods_price);
            }
            totalListener.onTotalChanged(total);
        }
    }

    @Override
    public int getCount() {
        return goodsList.size();
    }

    @Override
    public Object getItem(int position) {
        return goodsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_goods, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Goods goods = goodsList.get(position);
        holder.nameView.setText(goods.goods_name);
        holder.priceView.setText("¥" + StringUtils.trimTrailingZeros(goods.goods_price));
        holder.countView.setText(String.valueOf(goods.num));
        // INVISIBLE rather than GONE keeps the row layout steady when a count drops to zero; only
        // the add button stays shown.
        holder.subButton.setVisibility(goods.num > 0 ? View.VISIBLE : View.INVISIBLE);
        holder.countView.setVisibility(goods.num > 0 ? View.VISIBLE : View.INVISIBLE);

        // The tag carries the Goods so onClick finds the item without a position; it is set on
        // every bind because rows are recycled.
        holder.subButton.setTag(goods);
        holder.addButton.setTag(goods);
        holder.subButton.setOnClickListener(this);
        holder.addButton.setOnClickListener(this);
        return convertView;
    }

    @Override
    public void onClick(View v) {
        Goods goods = (Goods) v.getTag();
        // Any view other than the add button counts as minus, and the count never goes below zero.
        if (v.getId() == R.id.goods_add) {
            goods.num++;
        } else if (goods.num > 0) {
            goods.num--;
        }
        // A full redraw updates the count text and the minus button's visibility.
        notifyDataSetChanged();
        notifyTotal();
    }

    public class ViewHolder {
        public final TextView nameView;
        public final TextView priceView;
        public final TextView subButton;
        public final TextView countView;
        public final TextView addButton;

        public ViewHolder(View view) {
            nameView = (TextView) view.findViewById(R.id.goods_name);
            priceView = (TextView) view.findViewById(R.id.goods_item_price);
            subButton = (TextView) view.findViewById(R.id.goods_sub);
            countView = (TextView) view.findViewById(R.id.goods_count);
            addButton = (TextView) view.findViewById(R.id.goods_add);
            // Colors are applied only when a new row is inflated, since the holder is created only
            // then.
            nameView.setTextColor(ColorHelper.getAccentColor());
            ColorHelper.setTextColorByIndex(priceView, 12);
        }
    }
}
