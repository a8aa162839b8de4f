/*
 * Flattens per-city groups of cinemas into one list and renders each cinema with name, address, a
 * city header and an optional distance. While flattening, the constructor writes city_name onto
 * each cinema object in place. The group whose id matches cityId gets the caller's city name, and
 * all other groups get a fixed label. The header logic in bind depends on those names. getView
 * recomputes each cinema's distance from the user's coordinates before binding and stores it on
 * the cinema for bind to format.
 */
package app.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.util.CommonUtil;
import base.DistanceUtils;
import base.Logger;
import com.jalladex.custom.R;
import com.jalladex.custom.application.AppContext;
import com.jalladex.custom.color.ColorHelper;
import com.jalladex.custom.entity.City;
import com.jalladex.custom.entity.ElectronicCinema;
import com.jalladex.custom.net.entity.CinemaData;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class CinemaListAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<CinemaData> cinemas;
    private String lastCityName = "";
    /**
     * Read once when the adapter is built, so later changes to the cached location are not seen by
     * this instance.
     */
    String userLat = AppContext.getInstance().cache.getLatitude();
    String userLng = AppContext.getInstance().cache.getLongitude();

    public CinemaListAdapter(Context context, List<ElectronicCinema> electronicCinemas, String cityId, String city) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        cinemas = new ArrayList<CinemaData>();

        // Null or empty input leaves the list empty. Groups with a null or empty cinema list are
        // skipped.
        if (electronicCinemas != null && electronicCinemas.size() > 0) {
            int size = electronicCinemas.size();
            for (int i = 0; i < size; i++) {
                ElectronicCinema entity = electronicCinemas.get(i);
                List<CinemaData> cinemaList = entity.cinema;
                if (cinemaList != null && cinemaList.size() > 0) {

                    City curSeeCity = AppContext.getInstance().cache.getCity();
                    // cityId must be non-null because equals is called on it.
                    if (cityId.equals(entity.id)) {
                        for (int j = 0; j < cinemaList.size(); j++) {
                            cinemaList.get(j).city_name = city;
                        }
                    } else {
                        for (int j = 0; j < cinemaList.size(); j++) {
                            // Every group other than the matching one shares this single label, so
                            // their cinemas appear under one header.
                            cinemaList.get(j).city_name = "全国其他地区";
                        }
                    }

                    cinemas.addAll(cinemaList);
                }
            }
        }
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
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        CinemaViewHolder holder;
        if (view == null) {
            view = inflater.inflate(R.layout.card_online_detail_cinemas_item, parent, false);
            holder = new CinemaViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (CinemaViewHolder) view.getTag();
        }

        // bind sets cityText visibility again for every position, so its rules decide what
        // actually shows.
        if (position == 0) {
            holder.cityText.setVisibility(View.VISIBLE);
        } else {
            holder.cityText.setVisibility(View.GONE);
        }

        CinemaData cinema = cinemas.get(position);
        // The distance is truncated to an int and stored on the shared CinemaData. bind divides it
        // by 1000 and shows one decimal, e.g. 2360 becomes "2.4".
        cinema.distanceMe = (int) DistanceUtils.getDistance(CommonUtil.toFloat(cinema.lat),
                CommonUtil.toFloat(cinema.lng),
                CommonUtil.toDouble(userLat),
                CommonUtil.toDouble(userLng));
        holder.bind(position, cinema);

        return view;
    }

    /**
     * Only empties the backing list. Nothing is notified here, so the caller must refresh the
     * list.
     */
    public void clear() {
        cinemas.clear();
    }

    private class CinemaViewHolder extends RecyclerView.ViewHolder {
        TextView nameText, addressText, distanceText, nameLabelText;
        View dividerView;
        public TextView cityText;

        public CinemaViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.list_item_select_cinema_name);
            nameLabelText = (TextView) itemView.findViewById(R.id.list_item_select_cinema_name_label);
            addressText = (TextView) itemView.findViewById(R.id.list_item_select_cinema_address);
            distanceText = (TextView) itemView.findViewById(R.id.list_item_cinemadistance);
            cityText = (TextView) itemView.findViewById(R.id.tv_city);
            dividerView = itemView.findViewById(R.id.list_item_select_cinema_divider);
            ColorHelper.setGradientBackground(itemView);
            nameText.setTextColor(ColorHelper.getAccentColor());
            addressText.setTextColor(ColorHelper.getColor(14));
            distanceText.setTextColor(ColorHelper.getColor(14));
            nameLabelText.setVisibility(View.GONE);
            ColorHelper.applyPrimaryText(nameLabelText);
            ColorHelper.setPanelBackground(dividerView);
        }

        public void bind(int position, CinemaData cinema) {
            nameText.setText(cinema.name);
            addressText.setText(cinema.address);
            cityText.setText(cinema.city_name);

            // A header shows at position 0 and wherever city_name differs from the previous row's.
            // For cities A, A, B, headers appear at rows 0 and 2. The divider visibility set in
            // these branches is always replaced by the last-row check at the end.
            if (position == 0) {
                lastCityName = cinema.city_name;
                cityText.setVisibility(View.VISIBLE);
                dividerView.setVisibility(View.VISIBLE);
            } else if (cinemas.get(position - 1).city_name.equals(cinema.city_name)) {
                cityText.setVisibility(View.GONE);
                dividerView.setVisibility(View.VISIBLE);
            } else {
                lastCityName = cinema.city_name;
                cityText.setVisibility(View.VISIBLE);
                dividerView.setVisibility(View.GONE);
            }

            // The distance stays visible only when the city being browsed has a non-empty name and
            // its id equals the cinema's region_area.
            City curSeeCity = AppContext.getInstance().cache.getCity();
            if (curSeeCity != null && CommonUtil.isNotEmpty(curSeeCity.name)) {
                if (curSeeCity.id.equals(cinema.region_area)) {
                    distanceText.setVisibility(View.VISIBLE);
                } else {
                    distanceText.setVisibility(View.GONE);
                }
            } else {
                distanceText.setVisibility(View.GONE);
            }

            String city_location = AppContext.getInstance().cache
                    .getLocationCity();
            Logger.e(" distance", " city_location = " + city_location + " curSeeCity =  city.name = "
                    + (curSeeCity != null ? curSeeCity.name : null));
            // This check can only hide the distance, never show it again. It requires a computed
            // distance other than -1, a known location city and a browsed city.
            if (cinema.distanceMe != -1 && CommonUtil.isNotEmpty(city_location) && curSeeCity != null) {
                DecimalFormat df = new DecimalFormat("0.0");
                String distace = df.format(cinema.distanceMe / 1000.0);
                distanceText.setText(distace + "");
            } else {
                distanceText.setVisibility(View.GONE);
            }
            // Every row except the last shows a divider, whatever the header branch set above.
            if (position == cinemas.size() - 1) {
                dividerView.setVisibility(View.GONE);
            } else {
                dividerView.setVisibility(View.VISIBLE);
            }
        }
    }
}
