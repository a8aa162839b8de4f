/*
 * Renders offline coupons as recycled list rows whose look follows each Coupon's isSelected flag,
 * and reports taps on any of three row views to a Handler. getView writes the row index into the
 * coupon, sets the checkbox and backgrounds from isSelected, and tags the parent, checkbox and
 * body views with the position. The shared listener turns a tap into a what=1 message carrying the
 * coupon. Toggling isSelected and refreshing the rows are left to the Handler's owner.
 */
package app.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalladex.custom.R;
import com.jalladex.custom.color.ColorHelper;
import com.jalladex.custom.entity.Coupon;

import java.util.List;

/**
 * 线下优惠券列表的Adapter
 */
public class OfflineCouponAdapter extends BaseAdapter {

    /**
     * Held by reference; getView writes each coupon's position back into it.
     */
    private List<Coupon> coupons;
    private Handler handler;
    private Context context;

    public OfflineCouponAdapter(Context context, List<Coupon> coupons, Handler handler) {
        this.context = context;
        this.coupons = coupons;
        this.handler = handler;
    }

    @Override
    public int getCount() {
        return coupons.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Rebinds a recycled or new row from the coupon at this position; all visual state comes from
     * isSelected, so a row always reflects the entity and not its previous checkbox state.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        OfflineCouponHolder holder;
        if (convertView == null)
        {
            convertView = LayoutInflater.from(context).inflate(R.layout.fragment_order_coupon_pay_offline_item, parent, false);
            holder = new OfflineCouponHolder(convertView);
            convertView.setTag(holder);
        }
        else
        {
            holder = (OfflineCouponHolder) convertView.getTag();
        }


            Coupon coupon = coupons.get(position);
        if (coupon != null)
        {
            // Lets the Handler's receiver know which row a coupon came from.
            coupon.position = position;
            holder.couponNumberText.setText(coupon.quanNum);
            holder.useCheckBox.setChecked(coupon.isSelected);
            // Selected and unselected rows differ in both backgrounds; the number text uses colour
            // index 12 when selected and 17 otherwise, while the name uses 12 in both.
            if (coupon.isSelected)
            {
                holder.parentLayout.setBackgroundResource(R.drawable.xianxiayouhuiquan_bg_2);
                holder.nameText.setBackgroundResource(R.drawable.xianxiayouhuiquan_bg_1);
                ColorHelper.setTextColorByIndex(holder.nameText,12);
                ColorHelper.setTextColorByIndex(holder.couponNumberText,12);
            }
            else
            {
                holder.parentLayout.setBackgroundResource(R.drawable.xianxiayouhuiquan_bg_12);
                holder.nameText.setBackgroundResource(R.drawable.xianxiayouhuiquan_bg_11);
                ColorHelper.setTextColorByIndex(holder.nameText,12);
                ColorHelper.setTextColorByIndex(holder.couponNumberText,17);
            }
        }


        // Applies the checked state from isSelected again after the styling above, giving the same
        // result as the earlier setChecked call.
        if (coupon != null)
        {
            if (coupon.isSelected)
            {
                holder.useCheckBox.setChecked(true);
            }
            else
            {
                holder.useCheckBox.setChecked(false);
            }
        }

        // All three views get the same position tag, so a tap on any of them resolves to the same
        // coupon.
        holder.parentLayout.setTag(position);
        holder.useCheckBox.setTag(position);
        holder.bodyLayout.setTag(position);
        holder.parentLayout.setOnClickListener(clickListener);
        holder.useCheckBox.setOnClickListener(clickListener);
        holder.bodyLayout.setOnClickListener(clickListener);


        return convertView;
    }

    private View.OnClickListener clickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v) {
            // Parent, checkbox and body share one handling branch and send an identical message.
            switch (v.getId()) {
                case R.id.ll_coupon_parent1:
                case R.id.couple_use:
                case R.id.rl_body:
                {
                    Log.e("cbClick","cbClick");
                    // Tapping the CheckBox toggles its checked state on its own; the next getView
                    // resets it from isSelected, so the receiver must update that flag for the
                    // change to stick.
                    int tag = (Integer) v.getTag();
                    Coupon coupon = coupons.get(tag);
                    if (coupon != null) {
                        Message message = handler.obtainMessage(1, coupon);
                        handler.sendMessage(message);
                    }
                }
                break;

                default:
                    break;
            }
        }
    };



    /**
     * Holds the five child views looked up once when the row is inflated and reused on recycling.
     */
    public static class OfflineCouponHolder {
        public final TextView couponNumberText;
        public final TextView nameText;
        public final RelativeLayout bodyLayout;
        public final RelativeLayout parentLayout;
        public final CheckBox useCheckBox;
        public OfflineCouponHolder(View view) {

            couponNumberText = (TextView) view.findViewById(R.id.coupon_info_number);
            nameText = (TextView) view.findViewById(R.id.tv_coupon_name);
            bodyLayout = (RelativeLayout) view.findViewById(R.id.rl_body);
            parentLayout = (RelativeLayout) view.findViewById(R.id.ll_coupon_parent1);
            useCheckBox = (CheckBox)view.findViewById(R.id.couple_use);
        }
    }
}
