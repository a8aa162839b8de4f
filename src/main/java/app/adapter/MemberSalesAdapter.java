/*
 * Lists ChangeBean goods as rows with an alias, an image and a price. Which price field is shown
 * depends on salesType and on membership, both fixed at construction. Each call inflates a new
 * row, so convertView is not reused.
 */
package app.adapter;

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
import base.Logger;

import com.jalladex.custom.R;
import com.jalladex.custom.color.ColorHelper;
import com.jalladex.custom.entity.ChangeBean;

import java.util.List;

/**
 * 会员特惠Adapter
 * salesType 为 1 时按是否会员显示会员价或非会员价，为 0 时显示商品价格
 */
public class MemberSalesAdapter extends BaseAdapter {
    private List<ChangeBean> changes;
    private boolean isMember;
    /**
     * Only 1 and 0 are handled; any other value leaves the price text exactly as it was inflated.
     */
    private int salesType = -1;

    public MemberSalesAdapter(List<ChangeBean> changes,boolean isMember,int salesType){
        this.changes = changes;
        this.isMember = isMember;
        this.salesType = salesType;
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
        // The incoming convertView is overwritten, so a fresh row and holder are built on every
        // call.
        convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.shop_goods_car_sales_list_item,parent,false);
        ViewHolder holder = new ViewHolder(convertView);
        ChangeBean bean = changes.get(position);
        // For example, salesType 1 with isMember false shows nonmember_price, and salesType 0
        // shows price whatever isMember is.
        if (salesType == 1){
            if (isMember){
                UiUtils.setBoldYuanPrice(holder.priceView,CommonUtil.trimTrailingZeros(bean.member_price));
            }else{
                UiUtils.setBoldYuanPrice(holder.priceView,CommonUtil.trimTrailingZeros(bean.nonmember_price));
            }
        }else if(salesType == 0){
            UiUtils.setBoldYuanPrice(holder.priceView,CommonUtil.trimTrailingZeros(bean.price));
        }


        holder.nameView.setText(bean.goods_alias);
        // Uses a fixed drawable as the placeholder while the goods image loads.
        ImageLoaderUtil.displayImage(holder.foodImage,bean.pic,ImageLoaderUtil.createDisplayOptions(R.drawable.querendingdan_maipin_1));
        Logger.e("maipin_car","pic = "+bean.pic);
        return convertView;
    }

    public class ViewHolder {
        public final TextView nameView;
        public final TextView priceView;
        public final ImageView foodImage;

        public final RelativeLayout container;
        public ViewHolder(View view) {
            container = (RelativeLayout) view.findViewById(R.id.rl_body);
            nameView = (TextView)view.findViewById(R.id.tv_name);
            priceView = (TextView)view.findViewById(R.id.tv_price);
            foodImage = (ImageView)view.findViewById(R.id.iv_food);

            ColorHelper.setTextColorByIndex(priceView, 11);
            ColorHelper.setTextColorByIndex(nameView, 16);
        }
    }
}
