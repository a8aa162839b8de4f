/*
 * Shows add-on purchase offers with image, name, description and price, and toggles a selection
 * mark when a row is tapped. The selection state lives in each ChangeBean's isSelected field, so
 * whoever owns the list reads the user's choice from those same objects. The overLapping flag
 * decides whether several offers may be selected at once, or whether picking one clears the
 * others. After each change, notifyDataSetChanged redraws every row's check image from the beans.
 */
package adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalladex.custom.R;
import com.jalladex.custom.color.ColorHelper;
import com.jalladex.custom.entity.ChangeBean;

import app.util.CommonUtil;
import app.util.ImageLoaderUtil;
import app.util.UiUtils;

import java.util.List;

/**
 * 加价购商品列表：点击选中/取消；不可叠加（is_overlap 不为 1）时只能选一件
 */
public class ShopSalesAdapter extends BaseAdapter implements View.OnClickListener {

    private Activity activity;
    private List<ChangeBean> changes;
    /**
     * Only the value "1" allows several selections; any other value, including null, limits the
     * list to one selected offer.
     */
    private String overLapping;

    public ShopSalesAdapter(Activity activity, List<ChangeBean> changes, String overLapping) {
        this.activity = activity;
        this.changes = changes;
        this.overLapping = overLapping;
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
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.shop_sales_list_item, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ChangeBean bean = changes.get(position);
        holder.nameView.setText(bean.goods_alias);
        holder.descView.setText(bean.goods_content);
        UiUtils.setBoldYuanPrice(holder.priceView, CommonUtil.trimTrailingZeros(bean.price));
        // Uses a fixed placeholder drawable for the food picture instead of the default options
        // used elsewhere.
        ImageLoaderUtil.displayImage(holder.foodImage, bean.pic,
                ImageLoaderUtil.createDisplayOptions(R.drawable.querendingdan_maipin_1));
        // The check image is set from the bean on every bind rather than in onClick, which keeps
        // recycled rows in step with the model.
        holder.selectImage.setImageResource(bean.isSelected ? R.drawable.wodehuiyuanka_icon_danxuan_xuanzhong
                : R.drawable.wodehuiyuanka_icon_danxuan_weixuan);

        holder.body.setTag(R.id.movie_item_tag, bean);
        holder.body.setOnClickListener(this);
        return convertView;
    }

    @Override
    public void onClick(View v) {
        ChangeBean bean = (ChangeBean) v.getTag(R.id.movie_item_tag);
        // Other rows are cleared only when a row is being switched on in single-choice mode.
        // Example with overLapping "0": A is selected and B is tapped, so every bean is cleared
        // and then B flips on, leaving only B selected. Tapping a selected row skips the clearing
        // and just flips it off, so having no offer selected is allowed.
        if (!bean.isSelected && !"1".equals(overLapping)) {
            for (ChangeBean other : changes) {
                other.isSelected = false;
            }
        }
        bean.isSelected = !bean.isSelected;
        // Redraws all rows because the clearing step may have changed beans other than the tapped
        // one.
        notifyDataSetChanged();
    }

    public class ViewHolder {
        public final View body;
        public final ImageView selectImage;
        public final ImageView foodImage;
        public final TextView nameView;
        public final TextView descView;
        public final TextView priceView;

        public ViewHolder(View view) {
            body = view.findViewById(R.id.rl_body);
            selectImage = (ImageView) view.findViewById(R.id.iv_selected);
            foodImage = (ImageView) view.findViewById(R.id.iv_food);
            nameView = (TextView) view.findViewById(R.id.tv_name);
            descView = (TextView) view.findViewById(R.id.tv_desc);
            priceView = (TextView) view.findViewById(R.id.tv_price);
            ColorHelper.setTextColorByIndex(nameView, 16);
            ColorHelper.setTextColorByIndex(descView, 14);
            ColorHelper.setTextColorByIndex(priceView, 11);
        }
    }
}
