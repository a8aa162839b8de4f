/*
 * Binds a list of MyActivityCoupon entries to ListView rows, reusing each inflated row through a
 * CouponViewHolder kept in the row's tag. The couponType given at construction applies to every
 * row and picks the left background, the name color and the corner icon. Each coupon's own
 * coupon_type picks between two price layouts. Each coupon's isSelected flag decides whether its
 * description shows; the click listener flips that flag on a tapped entry and calls
 * notifyDataSetChanged so getView redraws every row from the new state.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalladex.custom.R;
import com.jalladex.custom.color.ColorHelper;
import com.jalladex.custom.entity.MyActivityCoupon;

import java.util.List;

import util.StringUtils;

public class CouponListAdapter extends BaseAdapter {
    private Context context;
    /**
     * Held by reference, so later changes to this list, including the click listener's isSelected
     * flips, appear after notifyDataSetChanged.
     */
    private List<MyActivityCoupon> coupons;
    /**
     * Shared by all rows: 0 uses the plain left backgrounds and hides the corner icon, 1 and 2 use
     * the alternate backgrounds and show one of two icons, and any other value sets no left
     * background and hides the icon.
     */
    private int couponType;

    public CouponListAdapter(Context context, List<MyActivityCoupon> coupons, int couponType) {
        this.context = context;
        this.coupons = coupons;
        this.couponType = couponType;
    }

    @Override
    public int getCount() {
        // The row count is the list size, so every position getView receives is a valid index into
        // coupons.
        return coupons.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than the coupon, so code that needs the entry must
        // index coupons directly.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CouponViewHolder holder = null;

        if (convertView == null) {
            // Inflated without a parent, so the XML root's layout params are not applied and the
            // ListView supplies its own.
            convertView = LayoutInflater.from(context).inflate(R.layout.fragment_mine_coupon_item, null);
            holder = new CouponViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            // A recycled row keeps its old holder, so each view below is set again on every pass
            // or it keeps an earlier coupon's state.
            holder = (CouponViewHolder) convertView.getTag();
        }

        MyActivityCoupon item = coupons.get(position);

        // A null entry skips all binding and the row is returned as it is.
        if (item != null) {

            holder.descriptionText.setText(item.coupon_detail);

            if (item.isSelected) {
                holder.descriptionText.setVisibility(View.VISIBLE);
            } else {
                holder.descriptionText.setVisibility(View.GONE);
            }

            // The two dates are joined with a hyphen: start A and end B show as "A-B".
            holder.timeText.setText(item.validate_date_start + "-" + item.validate_date_end);

            holder.nameText.setText(item.coupon_info);

            // Type "1" shows one face line with constant_price; any other non-empty type shows
            // both face lines with replace_price.
            if (StringUtils.isNotEmpty(item.coupon_type)) {

                if (item.coupon_type.equals("1")) {
                    holder.typeText.setText(item.face_desc.desc1);
                    holder.typeBottomText.setText("");
                    holder.priceText.setText(StringUtils.trimTrailingZeros(item.constant_price));

                    if (couponType == 0) {
                        holder.leftLayout.setBackgroundResource(R.drawable.coupon_duihuan_left_bg);
                    } else if (couponType == 1 || couponType == 2) {
                        holder.leftLayout.setBackgroundResource(R.drawable.coupon_duihuan_shixiao_left_bg);
                    }
                } else {
                    holder.typeText.setText(item.face_desc.desc1);
                    holder.typeBottomText.setText(item.face_desc.desc2);

                    if (couponType == 0) {
                        holder.leftLayout.setBackgroundResource(R.drawable.coupon_daijin_left_bg);
                    } else if (couponType == 1 || couponType == 2) {
                        holder.leftLayout.setBackgroundResource(R.drawable.coupon_daijin_shixiao_left_bg);
                    }

                    // If condition_price does not parse as a float, the stack trace is printed and
                    // priceText is not set in this pass. In both branches below the text shown is
                    // replace_price.
                    try {
                        float price = Float.valueOf(StringUtils.trimTrailingZeros(item.condition_price));

                        if (price > 0) {
                            holder.priceText.setText(StringUtils.trimTrailingZeros(item.replace_price));
                        } else {
                            holder.priceText.setText(StringUtils.trimTrailingZeros(item.replace_price));
                        }
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }

                }
            } else {
                // With no coupon_type only typeText is cleared; typeBottomText, priceText and the
                // left background are not touched in this pass.
                holder.typeText.setText("");
            }

            // equals is called on is_new, so the field must be non-null for every coupon that
            // reaches this point.
            if (item.is_new.equals("1")) {
                holder.newTagText.setVisibility(View.VISIBLE);
                ColorHelper.applyPrimaryText(holder.newTagText);
            } else {
                holder.newTagText.setVisibility(View.GONE);
            }

            holder.rightLayout.setBackgroundResource(R.drawable.coupon_youhuiquan_right_bg);

            // Index 14 is set first; the final else below replaces it with 17, so only couponType
            // 1 and 2 keep 14.
            ColorHelper.setTextColorByIndex(holder.nameText, 14);

            if (couponType == 1) {
                holder.typeIcon.setVisibility(View.VISIBLE);
                holder.typeIcon.setImageResource(R.drawable.huodongyouhuiquan_yishiyong);
            } else if (couponType == 2) {
                holder.typeIcon.setVisibility(View.VISIBLE);
                holder.typeIcon.setImageResource(R.drawable.huodongyouhuiquan_yiguoqi);
            } else {
                ColorHelper.setTextColorByIndex(holder.nameText, 17);
                holder.typeIcon.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    private String formatPrice(String price) {
        return StringUtils.trimTrailingZeros(price);
    }

    /**
     * Looks up each child view once at inflation, so recycled rows skip findViewById.
     */
    public static class CouponViewHolder {
        public TextView timeText;
        public TextView nameText;
        public TextView priceText;
        public TextView typeText;
        public TextView typeBottomText;
        public TextView newTagText;
        public TextView descriptionText;
        public ImageView typeIcon;
        public ImageView selectedIcon;
        public LinearLayout bodyLayout;
        public RelativeLayout leftLayout;
        public RelativeLayout rightLayout;

        public CouponViewHolder(View view) {
            timeText = (TextView) view.findViewById(R.id.tv_time);
            nameText = (TextView) view.findViewById(R.id.tv_name);
            priceText = (TextView) view.findViewById(R.id.tv_price);
            typeText = (TextView) view.findViewById(R.id.tv_type);
            typeBottomText = (TextView) view.findViewById(R.id.tv_type_bottom);
            newTagText = (TextView) view.findViewById(R.id.tv_new);
            descriptionText = (TextView) view.findViewById(R.id.tv_description);
            typeIcon = (ImageView) view.findViewById(R.id.iv_type);
            selectedIcon = (ImageView) view.findViewById(R.id.iv_selected);
            bodyLayout = (LinearLayout) view.findViewById(R.id.rl_body_mycoupon);
            leftLayout = (RelativeLayout) view.findViewById(R.id.rl_left);
            rightLayout = (RelativeLayout) view.findViewById(R.id.rl_right);
        }
    }

    /**
     * Reads the position from an Integer tag on the clicked rl_body_mycoupon view and flips that
     * coupon's isSelected. It then redraws all rows, and getView shows or hides the description
     * from the flag. A view with no Integer tag would fail the cast.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.rl_body_mycoupon) {
                int position = (Integer) v.getTag();
                MyActivityCoupon item = coupons.get(position);

                if (item.isSelected) {
                    item.isSelected = false;
                } else {
                    item.isSelected = true;
                }
                CouponListAdapter.this.notifyDataSetChanged();
            }
        }
    };
}
