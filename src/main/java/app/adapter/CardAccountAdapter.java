/*
 * Feeds an expandable list of membership card transactions, with one group per year and that
 * year's transactions as its children. The two lists are parallel: years.get(i) labels the group
 * whose children are transactions.get(i), so both must keep the same order and at least as many
 * transaction entries as years. Views are recycled, but their fields are looked up with
 * findViewById on each bind. No transaction row can be selected.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.jalladex.custom.R;
import com.jalladex.custom.color.ColorHelper;
import com.jalladex.custom.entity.CardTransaction;

import java.util.List;

/**
 * 会员卡交易记录：按年份分组
 */
public class CardAccountAdapter extends BaseExpandableListAdapter {

    private LayoutInflater inflater;
    private List<String> years;
    /**
     * An entry may be null; getChildrenCount then treats that year as an empty group.
     */
    private List<List<CardTransaction.Tran>> transactions;

    public CardAccountAdapter(Context context, List<String> years, List<List<CardTransaction.Tran>> transactions) {
        this.inflater = LayoutInflater.from(context);
        this.years = years;
        this.transactions = transactions;
    }

    @Override
    public int getGroupCount() {
        return years.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        List<CardTransaction.Tran> list = transactions.get(groupPosition);
        // A null child list yields zero, so that year still shows as a header with nothing under
        // it.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return years.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return transactions.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids restart at zero in each group, so they are unique only together with the group
        // position.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are plain positions, which shift when the data changes, so they are reported as
        // unstable.
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_card_account_group, parent, false);
        }
        TextView yearText = (TextView) convertView.findViewById(R.id.tv_account_year);
        // The year string from the list is shown as is, followed by the 年 suffix.
        yearText.setText(years.get(groupPosition) + "年");
        ColorHelper.setTextColorByIndex(yearText, 12);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_card_account, parent, false);
        }
        CardTransaction.Tran tran = transactions.get(groupPosition).get(childPosition);
        TextView typeText = (TextView) convertView.findViewById(R.id.tv_account_type);
        TextView timeText = (TextView) convertView.findViewById(R.id.tv_account_time);
        TextView amountText = (TextView) convertView.findViewById(R.id.tv_account_amount);
        typeText.setText(tran.type);
        timeText.setText(tran.time);
        amountText.setText(tran.amount);
        ColorHelper.setTextColorByIndex(timeText, 14);
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning false marks every transaction row as not selectable, so the rows serve only as
        // a display.
        return false;
    }
}
