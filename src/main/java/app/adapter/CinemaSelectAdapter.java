/*
 * Adapts a list of cinema entries for a list view, inflating one row layout per cinema and reusing
 * rows through a holder stored in each row's tag. getView creates or recovers a CinemaViewHolder,
 * whose constructor styles the row once and whose bind fills it for each position. The cinema
 * list, the selected id and currentCity are adapter state read during bind, so they should be set
 * before the list view asks for rows.
 */
package app.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import app.util.CommonUtil;
import base.Logger;
import com.jalladex.custom.R;
import com.jalladex.custom.application.AppContext;
import com.jalladex.custom.color.ColorHelper;
import com.jalladex.custom.entity.City;
import com.jalladex.custom.net.entity.CinemaData;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class CinemaSelectAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    /**
     * Starts as an empty list; setCinemas replaces it with the caller's own list reference, and
     * clear empties that same list.
     */
    private List<CinemaData> cinemas;

    private int mode;
    /**
     * 选中的影院id
     */
    private String selectedId;
    // 当前城市筛选框内显示的城市
    public String currentCity = "";

    /**
     * Extends RecyclerView.ViewHolder only to cache the row's views; it is kept in the row's tag
     * and reused for as long as that row view is recycled.
     */
    private class CinemaViewHolder extends RecyclerView.ViewHolder {

        CheckBox checkBox;
        TextView nameText;
        TextView labelText;
        TextView addressText;
        TextView distanceText;
        View divider;

        public CinemaViewHolder(View itemView) {
            super(itemView);

            checkBox = (CheckBox) itemView.findViewById(R.id.list_item_select_cinema_selector);
            // Disabled so the check box only shows selection state and does not take touches
            // itself.
            checkBox.setEnabled(false);
            nameText = (TextView) itemView.findViewById(R.id.list_item_select_cinema_name);
            labelText = (TextView)itemView.findViewById(R.id.list_item_select_cinema_name_label);
            addressText = (TextView) itemView.findViewById(R.id.list_item_select_cinema_address);
            distanceText = (TextView) itemView.findViewById(R.id.list_item_cinemadistance);
            divider = itemView.findViewById(R.id.list_item_select_cinema_divider);

            // Hidden once at construction and never restored by bind, which holds because mode is
            // fixed in the adapter's constructor.
            if (mode == 4) {
                checkBox.setVisibility(View.GONE);
                itemView.findViewById(R.id.list_item_select_cinema_arrow).setVisibility(View.GONE);
            }

            ColorHelper.setGradientBackground(itemView);
            nameText.setTextColor(ColorHelper.getAccentColor());
            addressText.setTextColor(ColorHelper.getColor(14));
            distanceText.setTextColor(ColorHelper.getColor(14));
            // Starts hidden; bind shows it only outside mode 4 when the cinema has a label.
            labelText.setVisibility(View.GONE);
            ColorHelper.applyPrimaryText(labelText);
            ColorHelper.setPanelBackground(divider);
            checkBox.setBackgroundResource(R.drawable.selector_order_payment_coupon_pay);
        }

        public void bind(int position, CinemaData cinema) {
            nameText.setText(cinema.name);
            addressText.setText(cinema.address);

            // 定位城市
            String city_location = AppContext.getInstance().cache.getLocationCity();
            // 城市选择城市
            City city = AppContext.getInstance().cache.getCity();
            // The distance stays visible only if the location city string contains the city being
            // viewed, e.g. a location of "Shanghai City" with a viewed city "Shanghai" passes.
            if (CommonUtil.isEmpty(currentCity)) {
                if (null != city_location && null != city && city_location.contains(city.name)) {
                    distanceText.setVisibility(View.VISIBLE);
                } else {
                    distanceText.setVisibility(View.GONE);
                }
            } else {
                if (null != city_location && city_location.contains(currentCity)) {
                    distanceText.setVisibility(View.VISIBLE);
                } else {
                    distanceText.setVisibility(View.GONE);
                }
            }
            Logger.e(" distance", " city_location = " + city_location + " curSeeCity = " + currentCity + " city.name = " + (null != city ? city.name : null));
            // This check can only hide the distance, never show it. distanceMe is divided by 1000
            // with -1 meaning no value, so 2340 becomes 2.34 and prints as "2.3km".
            if (-1 != cinema.distanceMe && CommonUtil.isNotEmpty(city_location) && null != city) {
                DecimalFormat parten = new DecimalFormat("0.0");
                String distance = parten.format(((double) cinema.distanceMe) / 1000);
                distanceText.setText(distance + "km");
            }else{
                distanceText.setVisibility(View.GONE);
            }

            // Hides the divider below the last row only.
            if (position == cinemas.size() - 1) {
                divider.setVisibility(View.GONE);
            } else {
                divider.setVisibility(View.VISIBLE);
            }

            // In mode 4 the check box is already gone, so its checked state is not seen. Outside
            // mode 4 the label is always reset, since a recycled row may still show an earlier
            // cinema's label.
            if (mode == 4)
            {
                if (cinema.id.equals(selectedId)) {
                    checkBox.setChecked(true);
                } else {
                    checkBox.setChecked(false);
                }
            }
            else
            {
                checkBox.setChecked(cinema.id.equals(selectedId));
                if(CommonUtil.isNotEmpty(cinema.label))
                {
                    labelText.setText(cinema.label);
                    labelText.setVisibility(View.VISIBLE);
                }
                else
                {
                    labelText.setVisibility(View.GONE);
                }
            }
        }
    }

    public CinemaSelectAdapter(Context context, int mode) {

        this.context = context;
        this.mode = mode;
        inflater = LayoutInflater.from(context);
        cinemas = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return cinemas.size();
    }

    @Override
    public Object getItem(int position) {
        return cinemas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the position as the id, so ids shift whenever the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CinemaViewHolder holder;

        // A null convertView means there is no row to recycle, so a new one is inflated without
        // attaching it to parent and given a new holder; otherwise the holder saved in the tag is
        // reused.
        if (null == convertView) {
            convertView = inflater.inflate(R.layout.list_item_select_cinema, parent, false);
            holder = new CinemaViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (CinemaViewHolder) convertView.getTag();
        }

        holder.bind(position, cinemas.get(position));

        return convertView;
    }

    /**
     * Neither copies the list nor notifies observers; the list view shows the new data when it
     * next requests rows.
     */
    public void setCinemas(List<CinemaData> cinemas) {
        this.cinemas = cinemas;
    }

    /**
     * During bind each row compares its cinema id with this value, so null leaves every row
     * unchecked.
     */
    public void setSelectedId(String id) {
        selectedId = id;
    }

    public void clear() {
        // Empties the list passed to setCinemas, which is the caller's own list object.
        cinemas.clear();
    }
}
