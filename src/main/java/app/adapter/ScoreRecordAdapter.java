/*
 * Lists past point exchanges, each with the product name, the time and the points spent. Rows are
 * recycled, but the three text views are found again with findViewById on every bind instead of
 * being kept in a holder.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalladex.custom.R;
import com.jalladex.custom.color.ColorHelper;
import com.jalladex.custom.entity.ScoreRecord;

import java.util.List;

/**
 * 积分兑换记录
 */
public class ScoreRecordAdapter extends BaseAdapter {

    private List<ScoreRecord> records;

    public ScoreRecordAdapter(List<ScoreRecord> records) {
        this.records = records;
    }

    @Override
    public int getCount() {
        return records.size();
    }

    @Override
    public Object getItem(int position) {
        return records.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_score_record, parent, false);
        }
        ScoreRecord record = records.get(position);
        TextView nameText = (TextView) convertView.findViewById(R.id.tv_record_name);
        TextView timeText = (TextView) convertView.findViewById(R.id.tv_record_time);
        TextView pointText = (TextView) convertView.findViewById(R.id.tv_record_point);
        nameText.setText(record.product_name);
        timeText.setText(record.create_time);
        // The minus sign is added here, so point is shown as a deduction; for example a point of
        // 50 shows as -50积分.
        pointText.setText("-" + record.point + "积分");
        // Colours are reapplied on every bind, because no holder keeps them from the first
        // inflation.
        ColorHelper.setTextColorByIndex(timeText, 14);
        ColorHelper.setTextColorByIndex(pointText, 11);
        return convertView;
    }
}
