/*
 * Lists the goods of a shop order, each with name, quantity, price and delivery status. In grouped
 * mode it shows a pickup code only on the first item of each run of goods that share that code.
 * The grouping depends on the list already being ordered so that goods with the same code sit next
 * to each other, because getView only compares each item with the one before it and never sorts.
 * Rows are recycled through a ViewHolder stored in the view tag.
 */
package adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalladex.custom.R;
import com.jalladex.custom.color.ColorHelper;
import com.jalladex.custom.net.entity.OrderGoods;

import app.util.CommonUtil;

import java.util.List;

/**
 * 商城订单详情里的商品；拼单（按取货码分组）时在每组第一件商品上显示取货码
 */
public class ShopGoodsAdapter extends BaseAdapter {

    private List<OrderGoods> goodsList;
    /**
     * When false, every row hides the pickup code whatever codes the goods carry.
     */
    private boolean grouped;

    public ShopGoodsAdapter(List<OrderGoods> goodsList, boolean grouped) {
        this.goodsList = goodsList;
        this.grouped = grouped;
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
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.shop_order_goods_item, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        OrderGoods goods = goodsList.get(position);
        // Example: codes [A, A, B] show the code at positions 0 and 2 only, since position 1
        // matches its predecessor. Visibility is set in both branches because a recycled row may
        // have been a header before.
        if (grouped && (position == 0 || !goods.code.equals(goodsList.get(position - 1).code))) {
            holder.codeView.setVisibility(View.VISIBLE);
            holder.codeView.setText("取货码：" + goods.code);
        } else {
            holder.codeView.setVisibility(View.GONE);
        }
        // Only the exact string "1" marks an add-on purchase item; any other value, including
        // null, shows the plain name.
        if ("1".equals(goods.is_additional_goods)) {
            holder.nameView.setText("[加价购]" + goods.name);
        } else {
            holder.nameView.setText(goods.name);
        }
        holder.numView.setText("x" + goods.num);
        // The price goes through trimTrailingZeros before the yuan sign is prefixed, so the
        // displayed form depends on that helper.
        holder.priceView.setText("¥" + CommonUtil.trimTrailingZeros(goods.price));
        holder.statusView.setText(goods.delivery_status_desc);
        return convertView;
    }

    public class ViewHolder {
        public final TextView codeView;
        public final TextView nameView;
        public final TextView numView;
        public final TextView priceView;
        public final TextView statusView;

        public ViewHolder(View view) {
            codeView = (TextView) view.findViewById(R.id.tv_goods_code);
            nameView = (TextView) view.findViewById(R.id.tv_name);
            numView = (TextView) view.findViewById(R.id.tv_num);
            priceView = (TextView) view.findViewById(R.id.tv_price);
            statusView = (TextView) view.findViewById(R.id.tv_status);
            ColorHelper.setTextColorByIndex(nameView, 16);
            ColorHelper.setTextColorByIndex(numView, 14);
            ColorHelper.setTextColorByIndex(statusView, 14);
        }
    }
}
