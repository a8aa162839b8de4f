/*
 * Backs the city picker as a sectioned list in which each section is a single row holding a grid
 * of its cities. Sections live in a SparseArray keyed 0, 1, 2 and so on. Section 0 holds the city
 * passed as hotCity under the current-city header, and section 1 holds the located city under the
 * GPS header. addSections then appends one section per map entry, in the map's key order. Sections
 * 0 and 1 use a one-column grid with left-aligned names, and the others use four columns with
 * lines between cells. A tapped cell reports its section and position to
 * SelectCityActivity.onCityItemClick, and setLocatedCity replaces section 1 in place.
 */
package app.adapter;

import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.util.CommonUtil;
import base.Logger;
import com.jalladex.common.viewsupport.SectionedAdapter;
import com.jalladex.custom.R;
import com.jalladex.custom.color.ColorHelper;
import com.jalladex.custom.entity.City;
import com.jalladex.custom.ui.activity.SelectCityActivity;
import com.jalladex.custom.ui.widget.MyGridView;

import java.util.ArrayList;
import java.util.Map;
import java.util.SortedMap;

public class CityGridSectionAdapter extends SectionedAdapter
{
	/**
	 * Keys must run from 0 with no gaps. getSectionCount returns size, and addSections uses size
	 * as the next key.
	 */
	private SparseArray<ArrayList<City>> sections;
	private LayoutInflater inflater;
	private SelectCityActivity activity;

	private class CityGridViewHolder
	{
		TextView nameText;
        MyGridView gridView;
		View divider;
		TextView actionButton;

		public CityGridViewHolder(View itemView)
		{
			ColorHelper.setGradientBackground(itemView);
			nameText = (TextView) itemView.findViewById(R.id.list_item_select_city_text);
            gridView = (MyGridView) itemView.findViewById(R.id.gv_city);
			nameText.setTextColor(ColorHelper.getAccentColor());
			divider = itemView.findViewById(R.id.list_item_select_city_divider);
			actionButton = (TextView) itemView.findViewById(R.id.list_item_select_city_btn);

			ColorHelper.applyPrimaryText(actionButton);
			ColorHelper.setPanelBackground(divider);
		}

		/**
		 * position is always 0 here because each section has exactly one row; the grid below lists
		 * the whole section.
		 */
		public void bind(final int section, int position)
		{
			City city = sections.get(section).get(position);

            // A new grid adapter is built on every bind, so a recycled row always shows the
            // section it was last bound to.
            gridView.setAdapter(new BaseAdapter() {
                @Override
                public int getCount() {
                    return sections.get(section).size();
                }

                @Override
                public Object getItem(int position) {
                    return position;
                }

                @Override
                public long getItemId(int position) {
                    return 0;
                }

                @Override
                public View getView(final int position, View convertView, ViewGroup parent) {
                    // Each cell is inflated fresh and convertView is ignored. The layout params
                    // edited below therefore start clean, and addRule calls never pile up from an
                    // earlier cell.
                    View view = LayoutInflater.from(activity).inflate(R.layout.list_item_select_city_gv_item,parent, false);
                    TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
                    View vHorizontalLine = view.findViewById(R.id.v_horizontal_line);
                    View vVerticalLine = view.findViewById(R.id.v_vertical_line);

                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tv_name.getLayoutParams();
                    // Sections 0 and 1 show one name per line, left-aligned with 12dp of padding
                    // and no grid lines.
                    if (0 == section || 1 == section) {
                        tv_name.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                        tv_name.setPadding(CommonUtil.dipToPx(activity, 12), 0, 0, 0);
                        vHorizontalLine.setVisibility(View.GONE);
                        vVerticalLine.setVisibility(View.GONE);
                    } else {
                        tv_name.setPadding(0, 0, 0, 0);
                        tv_name.setGravity(Gravity.CENTER);
                        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                        int size = sections.get(section).size();
                        int lines = 0;
                        // lines is the number of grid rows, rounded up. With 10 cities there are 3
                        // rows, so positions 8 and 9 (at or past 4*(3-1)) have no bottom line.
                        if (0 == size%4) {
                            lines = size/4;
                        } else {
                            lines = size/4 + 1;
                        }
                        Logger.e("getView"," lines = "+lines + " position = " + position + " line = " +  4*(lines-1));
                        // 最后一行不显示横线
                        if (position >= 4*(lines-1)) {
                            vHorizontalLine.setVisibility(View.GONE);
                        } else {
                            vHorizontalLine.setVisibility(View.VISIBLE);
                        }
                        // 每行最后一个和最后一项不显示竖线
                        if ((position==(size-1)) || (position+1)%4==0) {
                            vVerticalLine.setVisibility(View.GONE);
                        } else {
                            vVerticalLine.setVisibility(View.VISIBLE);
                        }
                    }

                    tv_name.setLayoutParams(params);
                    // A null entry, such as a null city passed to the constructor or to
                    // setLocatedCity, shows as an empty cell.
                    if(null != (sections.get(section).get(position))){
                        tv_name.setText((sections.get(section).get(position).name));
                    } else {
                        tv_name.setText("");
                    }

                    // The tag holds "section:position", for example "5:2", which the click handler
                    // splits back into two ints. A tag that does not parse is caught and the click
                    // is ignored.
                    tv_name.setTag(section+":" + position);
                    tv_name.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String tag = (String) v.getTag();
                            if (CommonUtil.isNotEmpty(tag)) {
                                try {
                                    String sections[] = tag.split(":");
                                    int section = Integer.valueOf(sections[0]);
                                    int position = Integer.valueOf(sections[1]);
                                    activity.onCityItemClick(section, position);
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
                    return view;
                }
            });
			actionButton.setVisibility(View.GONE);
		}
	}
	
	public CityGridSectionAdapter(SelectCityActivity activity, City hotCity, City locatedCity)
	{
		this.activity = activity;
		inflater = LayoutInflater.from(activity);
		initSections(hotCity, locatedCity);
	}
	
	private void initSections(City hotCity, City locatedCity)
	{
		sections = new SparseArray<ArrayList<City>>();

		// 第0组和第1组各放一个城市，其余分组由 addSections 追加
		ArrayList<City> city0 = new ArrayList<City>();
		city0.add(hotCity);
		sections.put(0, city0);

		new City();
		ArrayList<City> city1 = new ArrayList<City>();
		city1.add(locatedCity);
		sections.append(1, city1);

	}
	
	public void addSections(SortedMap<String, ArrayList<City>> map)
	{
		for (Map.Entry<String, ArrayList<City>> entry : map.entrySet()) 
		{			
			// Each entry takes the next free key, so letter groups follow the SortedMap's key
			// order after the two fixed sections. Calling this again appends more sections rather
			// than replacing them.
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
        // 每组只有一项，城市由组内的网格显示
        return 1;
	}

	@Override
	public Object getItem(int section, int position)
	{
		// With one row per section, position is 0, so this returns the section's first city.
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
		CityGridViewHolder holder;

		if (null == convertView)
		{
			convertView = inflater.inflate(R.layout.list_item_select_city_gv, parent, false);
			holder = new CityGridViewHolder(convertView);
			convertView.setTag(holder);
		}
		else
		{
			holder = (CityGridViewHolder) convertView.getTag();
		}
        // The column count is set before binding because a recycled row may come from either kind
        // of section. Fixed sections get one column and letter groups get four.
        if (0 == section || 1 == section) {
            holder.gridView.setNumColumns(1);
        } else {
            holder.gridView.setNumColumns(4);
        }
		holder.bind(section, position);
		
		return convertView;
	}

	@Override
	public View getSectionHeaderView(int section, View convertView, ViewGroup parent)
	{
		// The header is inflated anew on every call, and convertView is not reused.
		convertView = inflater.inflate(R.layout.list_item_header, parent, false);
		convertView.setBackgroundColor(ColorHelper.getColor(2));
		TextView text = (TextView) convertView.findViewById(R.id.list_item_header_text);
		text.setTextColor(ColorHelper.getColor(16));
		if(section==0){
            text.setText(R.string.select_city_current_tag);
        }
        else
		if(section==1){
            text.setText(R.string.select_city_gps_tag);
        } else{
            // Letter sections take their title from the first city's sortLetters, so every
            // appended group must be non-empty.
            text.setText(sections.get(section).get(0).sortLetters);
        }

		
		return convertView;
	}

	public void setLocatedCity(City city)
	{
		ArrayList<City> city1 = new ArrayList<City>();
		city1.add(city);
        // keyAt(1) is key 1 while the keys run without gaps. append with a key below the largest
        // falls back to an ordered insert, so the new list takes section 1's place.
        sections.remove(sections.keyAt(1));
        sections.append(1, city1);
	}

    public void onSearchText(String text){

    }
}
