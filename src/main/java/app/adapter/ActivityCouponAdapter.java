/*
 * Renders the activity coupons of an order-payment screen as recycled list rows, one
 * MyActivityCoupon per row, and reports row taps to the owning screen through a Handler. getView
 * reads each coupon's selection, type, price, validity and new/usable flags into the row, and for
 * payment type "3" it also rewrites the coupon's usability flags to "0". The click listener
 * locates the tapped coupon through the position stored as a view tag and posts it as a what=1
 * message only while its is_use is "1". Selection state itself is never toggled here; the
 * Handler's owner must update isSelected and refresh the list.
 */
package app.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.util.CommonUtil;
import com.jalladex.custom.R;
import com.jalladex.custom.color.ColorHelper;
import com.jalladex.custom.entity.MyActivityCoupon;

import java.util.ArrayList;
import java.util.List;

/**
 * 活动优惠券列表的Adapter
 */
public class ActivityCouponAdapter extends BaseAdapter {
    /**
     * Shared by reference with the caller: rows and clicks both index into it by adapter position,
     * and getView writes position, can_use and is_use back into its elements.
     */
    public List<MyActivityCoupon> coupons;
    public List<MyActivityCoupon> selectedCoupons;
    /**
     * Receives a what=1 message carrying the tapped MyActivityCoupon; sending happens on the
     * thread that handles the click.
     */
    private Handler handler;
    private Context context;

    /**
     * 当前支付类型（"3",活动券不能选中
     */
    public String payType = "";

    /**
     * The coupon list is kept as passed, not copied, so later edits by the caller show up on the
     * next getView.
     */
    public ActivityCouponAdapter(Context context, Handler handler,
                                 List<MyActivityCoupon> coupons, String payType) {
        this.context = context;
        this.coupons = coupons;
        this.handler = handler;
        this.payType = payType;
        selectedCoupons = new ArrayList<>();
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
     * Reuses the holder stored in a recycled convertView's tag, then rebinds every field, since a
     * recycled row still carries the previous coupon's text and backgrounds.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ActivityCouponHolder holder;
        if (convertView == null)
        {
            convertView = LayoutInflater.from(context).inflate(R.layout.fragment_order_coupon_pay_selfactivity_item, parent, false);
            holder = new ActivityCouponHolder(convertView);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ActivityCouponHolder) convertView.getTag();
        }

        // The tag is reset on every bind because a recycled row may now show a different position;
        // the click listener reads it back to find the coupon.
        holder.bodyLayout.setTag(position);
        holder.bodyLayout.setOnClickListener(clickListener);
        MyActivityCoupon coupon = coupons.get(position);
        if (coupon != null)
        {
            // Stores the row index in the coupon itself, so whoever receives it in a Handler
            // message can tell which row it came from.
            coupon.position = position;

            // 是否选中(未选中或者失效状态都显示为未选中
            if (coupon.isSelected) {
                holder.selectedIcon.setImageResource(R.drawable.zhifu_icon_duoxuanxuanzhong);
            }
            else
            {
                holder.selectedIcon.setImageResource(R.drawable.wodehuiyuanka_icon_danxuan_weixuan);
            }

            holder.nameText.setText(coupon.coupon_info);
            if (CommonUtil.isNotEmpty(coupon.coupon_type))
            {
                // Type "1" shows a fixed price from constant_price and clears the bottom line; any
                // other non-empty type goes to the condition/replace price branch below.
                if (coupon.coupon_type.equals("1"))
                {
                    holder.typeText.setText(coupon.face_desc.desc1);
                    holder.typeBottomText.setText("");
                    holder.priceText.setText(CommonUtil.trimTrailingZeros(coupon.constant_price));

                    holder.leftLayout.setBackgroundResource(R.drawable.coupon_duihuan_left_bg);
                }
                else
                {
                    // desc1 and desc2 are written first; desc1 in typeText is then replaced by the
                    // threshold text whenever condition_price parses.
                    holder.typeText.setText(coupon.face_desc.desc1);
                    holder.typeBottomText.setText(coupon.face_desc.desc2);
                    holder.leftLayout.setBackgroundResource(R.drawable.coupon_daijin_left_bg);

                    try
                    {
                        // A condition_price trimmed to "50" parses above zero, so typeText reads
                        // 满50可用; "0" parses to zero and gives 立减. Both show replace_price as the
                        // amount.
                        if( Float.valueOf(CommonUtil.trimTrailingZeros(coupon.condition_price)) > 0 ){
                            holder.typeText.setText("满" + CommonUtil.trimTrailingZeros(coupon.condition_price)+ "可用");
                            holder.priceText.setText(CommonUtil.trimTrailingZeros(coupon.replace_price));
                        } else{
                            holder.typeText.setText("立减");
                            holder.priceText.setText(CommonUtil.trimTrailingZeros(coupon.replace_price));
                        }

                    }
                    catch (NumberFormatException e)
                    {
                        // On a parse failure typeText keeps desc1 and priceText is left untouched,
                        // so it keeps whatever the recycled row last showed.
                        e.printStackTrace();
                    }
                }
            }else{
                // With no coupon type only typeText is cleared; the bottom line, price and left
                // background keep their previous values.
                holder. typeText.setText("");
            }
            // Start and end strings are joined with a plain hyphen and no formatting, so they
            // appear exactly as the entity holds them.
            holder.timeText.setText(coupon.validate_date_start +"-"+ coupon.validate_date_end);
            // Reads is_new without a null check, so every coupon in the list needs it set.
            if (coupon.is_new.equals("1"))
            {
                holder.newTag.setVisibility(View.VISIBLE);
                ColorHelper.applyPrimaryText(holder.newTag);
            }
            else
            {
                holder.newTag.setVisibility(View.GONE);
            }

            // 使用已失效
            if (coupon.is_use.equals("1"))
            {
                // A usable coupon keeps the left background chosen by the type branch above and
                // shows its selection icon; the name takes colour index 17.
                holder.rightLayout.setBackgroundResource(R.drawable.coupon_youhuiquan_right_bg);
                holder.selectedIcon.setVisibility(View.VISIBLE);

                ColorHelper.setTextColorByIndex(holder.nameText, 17);
            }
            else
            {
                // For an unusable coupon this overrides the left background set by the type
                // branch, and hiding the selection icon means it never looks selected even if
                // isSelected is true.
                if ("1".equals(coupon.coupon_type))
                {
                    holder.leftLayout.setBackgroundResource(R.drawable.coupon_duihuan_shixiao_left_bg);
                }
                else
                {
                    holder.leftLayout.setBackgroundResource(R.drawable.coupon_daijin_shixiao_left_bg);
                }

                holder.rightLayout.setBackgroundResource(R.drawable.coupon_youhuiquan_right_bg);
                holder.selectedIcon.setVisibility(View.GONE);
                ColorHelper.setTextColorByIndex(holder.nameText, 14);
            }

            // 线下支付，活动券设为不可用
            if (CommonUtil.isNotEmpty(payType) && payType.equals("3"))
            {
                // This block runs after the usability branch, so for payment type "3" it overrides
                // the icon and backgrounds set there regardless of is_use.
                if ("1".equals(coupon.coupon_type))
                {
                    holder.leftLayout.setBackgroundResource(R.drawable.coupon_duihuan_shixiao_left_bg);
                }
                else
                {
                    holder.leftLayout.setBackgroundResource(R.drawable.coupon_daijin_shixiao_left_bg);
                }

                holder.rightLayout.setBackgroundResource(R.drawable.coupon_youhuiquan_right_bg);

                // Clearing is_use here also makes the click listener ignore taps on this coupon,
                // and the change stays in the entity even if payType is changed later.
                coupon.can_use = "0";
                coupon.is_use = "0";
                holder.selectedIcon.setVisibility(View.GONE);
            }
        }

        return convertView;
    }

    private View.OnClickListener clickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v) {
            // Only bodyLayout has this listener, so rl_body is the one id that reaches the
            // handling branch.
            switch (v.getId()) {
                case R.id.rl_body:
                    int tag = (Integer) v.getTag();
                    MyActivityCoupon coupon = coupons.get(tag);

                    // 线上且可使用
                    if (coupon.is_use.equals("1"))
                    {
                        // A tap on a usable coupon is only reported; whether it becomes selected
                        // is decided by the Handler's owner, which must set isSelected and rebuild
                        // the rows.
                        Message msg = handler.obtainMessage();
                        msg.what = 1;
                        msg.obj = coupon;
                        handler.sendMessage(msg);
                    }
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Caches the row's child views once per inflated row so getView can skip repeated findViewById
     * lookups on recycled rows.
     */
    public static class ActivityCouponHolder {
        public final TextView timeText;
        public final TextView nameText;
        public final TextView typeBottomText;
        public final TextView typeText;
        public final TextView priceText;
        public final TextView newTag;
        public final ImageView selectedIcon;
        public final RelativeLayout bodyLayout;
        public final RelativeLayout leftLayout;
        public final RelativeLayout rightLayout;
        public ActivityCouponHolder(View view) {
            timeText = (TextView) view.findViewById(R.id.tv_time);
            nameText = (TextView) view.findViewById(R.id.tv_name);
            typeBottomText = (TextView) view.findViewById(R.id.tv_type_bottom);
            typeText = (TextView) view.findViewById(R.id.tv_type);
            priceText = (TextView) view.findViewById(R.id.tv_price);
            newTag = (TextView) view.findViewById(R.id.tv_new);
            selectedIcon = (ImageView) view.findViewById(R.id.iv_selected);
            bodyLayout = (RelativeLayout) view.findViewById(R.id.rl_body);
            leftLayout = (RelativeLayout) view.findViewById(R.id.rl_left);
            rightLayout = (RelativeLayout) view.findViewById(R.id.rl_right);
        }
    }
}
