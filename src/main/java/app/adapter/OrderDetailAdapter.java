/*
 * Renders order detail lines for tickets, goods, discounts and fees, each with a name, an optional
 * count, a price and an optional promotion tag. The item's type string picks a fixed label for
 * some kinds of line, and the promoType string picks the tag. All the text comes from the
 * OrderDetailItem alone.
 */
package app.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalladex.custom.R;
import com.jalladex.custom.entity.OrderDetailItem;

import app.util.CommonUtil;

import java.util.List;

/**
 * 订单明细列表：影票、卖品、优惠、手续费、服务费
 */
public class OrderDetailAdapter extends RecyclerView.Adapter<OrderDetailAdapter.DetailViewHolder> {

    private List<OrderDetailItem> items;

    public OrderDetailAdapter(List<OrderDetailItem> items) {
        this.items = items;
    }

    @Override
    public DetailViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_order_detail, parent, false);
        return new DetailViewHolder(view);
    }

    @Override
    public void onBindViewHolder(DetailViewHolder holder, int position) {
        OrderDetailItem item = items.get(position);
        // The price is formatted first so that the discount branch can put a minus sign in front
        // of the finished string.
        String price = "¥" + CommonUtil.trimTrailingZeros(item.price);
        String name = item.name;
        // Types 3, 4 and 5 replace the item's own name with a fixed label. Only type 3 also
        // negates the shown price, so it reads as -¥ followed by the amount; every other type
        // keeps item.name.
        if ("3".equals(item.type)) {
            name = "优惠";
            price = "-" + price;
        } else if ("4".equals(item.type)) {
            name = "手续费";
        } else if ("5".equals(item.type)) {
            name = "服务费";
        }
        holder.nameText.setText(name);
        // An empty or missing count gives an empty string, so the count column stays blank instead
        // of showing × alone.
        holder.countText.setText(CommonUtil.isNotEmpty(item.count) ? "×" + item.count : "");
        holder.priceText.setText(price);
        // Tag visibility is set in every branch, so a recycled holder never keeps a tag from
        // another line.
        if ("1".equals(item.promoType)) {
            holder.tagText.setText("加价购");
            holder.tagText.setVisibility(View.VISIBLE);
        } else if ("2".equals(item.promoType)) {
            holder.tagText.setText("特惠");
            holder.tagText.setVisibility(View.VISIBLE);
        } else {
            holder.tagText.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero lines, so the adapter can be created before data arrives.
        return items == null ? 0 : items.size();
    }

    static class DetailViewHolder extends RecyclerView.ViewHolder {
        TextView nameText;
        TextView tagText;
        TextView countText;
        TextView priceText;

        DetailViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.tv_detail_name);
            tagText = (TextView) itemView.findViewById(R.id.tv_detail_tag);
            countText = (TextView) itemView.findViewById(R.id.tv_detail_count);
            priceText = (TextView) itemView.findViewById(R.id.tv_detail_price);
        }
    }
}
