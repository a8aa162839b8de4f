/*
 * Shows the add-on goods of one promotion as plain ListView rows, each with an alias and a price
 * with trailing zeros trimmed. Rows are recycled through a ViewHolder cached in the row tag. The
 * list passed in is the bean's own list and is not copied.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.util.CommonUtil;
import app.util.UiUtils;

import com.jalladex.custom.R;
import com.jalladex.custom.color.ColorHelper;
import com.jalladex.custom.entity.ChangeBean;

import java.util.List;

/**
 * ListView 的加购适配器
 */
public class SalesListAdapter extends BaseAdapter {
    private List<ChangeBean> changes;

    public SalesListAdapter(List<ChangeBean> changes){
        this.changes = changes;
    }
    @Override
    public int getCount() {
        return changes.size();
    }

    @Override
    public Object getItem(int position) {
        return changes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A row is inflated only when the ListView has none to recycle, and its holder is stored
        // in the tag for later calls.
        if (convertView == null){
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.shop_foods_car_sales_list_item,parent,false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }

        ChangeBean bean = changes.get(position);
        holder.nameView.setText(bean.goods_alias);
        // The price string has its trailing zeros trimmed before the default price style is
        // applied.
        UiUtils.setYuanPriceDefault(holder.priceView,CommonUtil.trimTrailingZeros(bean.price));
        return convertView;
    }

    public class ViewHolder {
        public final TextView nameView;
        public final TextView priceView;
        public final ImageView foodImage;

        /**
         * Colour indices are set once at creation because recycling reuses the holder.
         */
        public ViewHolder(View view) {
            nameView = (TextView)view.findViewById(R.id.tv_name);
            priceView = (TextView)view.findViewById(R.id.tv_price);
            foodImage = (ImageView)view.findViewById(R.id.iv_food);

            ColorHelper.setTextColorByIndex(priceView, 11);
            ColorHelper.setTextColorByIndex(nameView, 16);
        }
    }
}
