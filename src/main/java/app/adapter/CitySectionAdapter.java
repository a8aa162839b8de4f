/*
 * Shows the city picker as a sectioned list with one row per city. It uses the same section keys
 * as the grid variant: key 0 holds the city passed as hotestCity, key 1 the located city, and
 * addSections appends one section per map entry in key order. Each row is a recycled view whose
 * holder sits in the view tag and sets the name and divider. No click handling is attached here.
 */
package app.adapter;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import base.Logger;
import com.jalladex.common.viewsupport.SectionedAdapter;
import com.jalladex.custom.R;
import com.jalladex.custom.color.ColorHelper;
import com.jalladex.custom.entity.City;
import com.jalladex.custom.ui.activity.SelectCityActivity;

import java.util.ArrayList;
import java.util.Map;
import java.util.SortedMap;

public class CitySectionAdapter extends SectionedAdapter
{
	/**
	 * Keys must run 0..n-1 with no gaps, because size serves both as the section count and as the
	 * next key.
	 */
	private SparseArray<ArrayList<City>> sections;
	private LayoutInflater inflater;
	private SelectCityActivity activity;

	private class CityViewHolder extends RecyclerView.ViewHolder
	{
		TextView nameText;
		View divider;
		TextView actionButton;

		public CityViewHolder(View itemView)
		{
			super(itemView);

			ColorHelper.setGradientBackground(itemView);
			nameText = (TextView) itemView.findViewById(R.id.list_item_select_city_text);
			nameText.setTextColor(ColorHelper.getAccentColor());
			divider = itemView.findViewById(R.id.list_item_select_city_divider);
			actionButton = (TextView) itemView.findViewById(R.id.list_item_select_city_btn);

			ColorHelper.applyPrimaryText(actionButton);
			ColorHelper.setPanelBackground(divider);
		}

		public void bind(int section, int position)
		{
			City city = sections.get(section).get(position);
			
			// The last city of each section has no divider. Rows are recycled, so both branches
			// set visibility.
			if (position == sections.get(section).size() - 1)
			{
				divider.setVisibility(View.GONE);
			}
			else
			{
				divider.setVisibility(View.VISIBLE);
			}

            // A null city, such as a null located city, shows blank text instead of failing.
            if(null != city){
                nameText.setText(sections.get(section).get(position).name);
            } else {
                nameText.setText("");
            }
            // Logs the section index, the row position and the whole list of the section being
            // bound.
            Logger.e("getItemView", "section = " + section + " position=" + position + sections.get(section));
			actionButton.setVisibility(View.GONE);
		}
	}
	
	public CitySectionAdapter(SelectCityActivity activity, City hotestCity, City locateCity)
	{
		this.activity = activity;
		inflater = LayoutInflater.from(activity);
		initSections(hotestCity, locateCity);
	}
	
	private void initSections(City hotestCity, City locateCity)
	{
		sections = new SparseArray<ArrayList<City>>();
		// 第0组和第1组各放一个城市，其余分组由 addSections 追加
		ArrayList<City> city0 = new ArrayList<City>();
		city0.add(hotestCity);
		sections.put(0, city0);

		new City();
		ArrayList<City> city1 = new ArrayList<City>();
		city1.add(locateCity);
		sections.append(1, city1);

	}
	
	public void addSections(SortedMap<String, ArrayList<City>> map)
	{
		for (Map.Entry<String, ArrayList<City>> entry : map.entrySet()) 
		{			
			// Appends after the existing sections, so calling this twice adds the groups twice.
			sections.append(sections.size(), entry.getValue());
		}
	}

	@Override
	public int getSectionCount()
	{
		return sections.size();
	}

	@Override
	public int getCountForSection(int section)
	{
		// Sections 0 and 1 each hold exactly one entry, even when it is null, so they always show
		// one row.
		return sections.get(section).size();
	}

	@Override
	public Object getItem(int section, int position)
	{
		return sections.get(section).get(position);
	}

	@Override
	public long getItemId(int section, int position)
	{
		return position;
	}

	@Override
	public View getItemView(int section, int position, View convertView,
			ViewGroup parent)
	{
		CityViewHolder holder;

		if (null == convertView)
		{
			convertView = inflater.inflate(R.layout.list_item_select_city, parent, false);
			holder = new CityViewHolder(convertView);
			convertView.setTag(holder);
		}
		else
		{
			holder = (CityViewHolder) convertView.getTag();
		}

		holder.bind(section, position);
		
		return convertView;
	}

	@Override
	public View getSectionHeaderView(int section, View convertView, ViewGroup parent)
	{
		// The header is inflated anew on each call; convertView is not reused.
		convertView = inflater.inflate(R.layout.list_item_header, parent, false);
		convertView.setBackgroundColor(ColorHelper.getColor(2));
		TextView text = (TextView) convertView.findViewById(R.id.list_item_header_text);
		text.setTextColor(ColorHelper.getColor(16));
		if(0 == section){
		    text.setText(R.string.select_city_current_tag);
        } else if(1 == section){
            text.setText(R.string.select_city_gps_tag);
        } else{
            // Every appended group must be non-empty, because the title comes from its first city.
            text.setText(sections.get(section).get(0).sortLetters);
        }

		
		return convertView;
	}

	public void setLocatedCity(City city)
	{
        ArrayList<City> city1 = new ArrayList<City>();
        city1.add(city);
        // Key 1 is replaced in place. append falls back to an ordered insert because larger keys
        // already exist.
        sections.remove(sections.keyAt(1));
        sections.append(1, city1);
	}

    public void onSearchText(String text){

    }
}
