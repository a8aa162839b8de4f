/*
 * Supplies the text cells of a cover-flow strip of names, each drawn in one colour fixed at
 * construction. The parent CoverFlowAdapter asks createItemView for each cell, while getCount and
 * getItem read the same names list.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalladex.custom.R;
import com.jalladex.custom.ui.widget.fancycoverflow.CoverFlowAdapter;

import java.util.List;

/**
 * 首页顶部影片名称栏
 */
public class CinemaTagAdapter extends CoverFlowAdapter {

    private LayoutInflater inflater;
    private List<String> names;
    private int textColor;

    public CinemaTagAdapter(Context context, List<String> names, int textColor) {
        this.inflater = LayoutInflater.from(context);
        this.names = names;
        this.textColor = textColor;
    }

    /**
     * Swaps the list without notifying the view, so the caller must trigger a refresh itself
     * before the new names appear.
     */
    public void setNames(List<String> names) {
        this.names = names;
    }

    @Override
    public View createItemView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_cinema_tag, parent, false);
        }
        TextView nameText = (TextView) convertView.findViewById(R.id.tv_cinema_tag);
        // The colour is set on every bind, so a recycled cell always uses this adapter's colour.
        nameText.setTextColor(textColor);
        nameText.setText(names.get(position));
        return convertView;
    }

    @Override
    public int getCount() {
        return names.size();
    }

    @Override
    public Object getItem(int position) {
        return names.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
