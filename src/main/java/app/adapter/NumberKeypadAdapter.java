/*
 * Supplies the twelve keys of a numeric keypad for PasswordKeyboardDialog. Positions 0–8 show
 * digits 1–9, 9 is a blank key with no background, 10 shows 0 and 11 is the delete key. Each key
 * view carries its position as a tag and passes clicks to the listener given at construction,
 * which can read that tag to tell keys apart.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalladex.custom.R;
import com.jalladex.custom.ui.widget.PasswordKeyboardDialog;

public class NumberKeypadAdapter extends BaseAdapter {

    PasswordKeyboardDialog.KeyClickListener listener;

    public NumberKeypadAdapter(PasswordKeyboardDialog.KeyClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // Fixed count; getView maps each of the twelve positions to exactly one key.
        return 12;
    }

    @Override
    public Object getItem(int arg0) {
        return arg0;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        KeyViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_dialog_num, parent,
                    false);
            holder = new KeyViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (KeyViewHolder) convertView.getTag();
        }
        // Reset on every bind, because positions 9 and 11 replace the background and a recycled
        // view may come from either one.
        holder.numberText.setBackgroundResource(R.drawable.key_background);
        if (position < 9) {
            holder.numberText.setText((position + 1) + "");
        } else if (position == 9) {
            holder.numberText.setText("");
            holder.numberText.setBackgroundDrawable(null);
        } else if (position == 10) {
            holder.numberText.setText("0");
        } else {
            holder.numberText.setText("删除");
            holder.numberText.setBackgroundResource(R.drawable.key_delete);
        }
        // The tag is the position, not the digit: the "0" key has tag 10 and the delete key has
        // tag 11.
        holder.numberText.setTag(position);
        // A fresh listener is attached on each bind and passes the key view itself, so the
        // receiver can read its position tag.
        holder.numberText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(v);
            }
        });
        return convertView;
    }

    static class KeyViewHolder {
        TextView numberText;
        View itemView;

        KeyViewHolder(View itemView) {
            this.itemView = itemView;
            numberText = (TextView) itemView.findViewById(R.id.tv_num);
        }
    }

}
