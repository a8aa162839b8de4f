/*
 * Renders recharge amounts as selectable price tags and tracks which one is chosen. Unless
 * fixedOnly is set, the constructor appends a blank entry, and that last slot is the custom-amount
 * tag. Tapping it sends message 0 to the handler, and selectCustomValue then marks it chosen with
 * the entered value. Tapping another tag clears the custom value, selects that index, sends
 * message 1 and redraws. getView writes selectedPrice while drawing the selected row, so it is
 * only current after a redraw.
 */
package app.adapter;

import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.util.CommonUtil;
import com.jalladex.custom.R;
import com.jalladex.custom.color.ColorHelper;
import com.jalladex.custom.entity.Recharge;

import java.util.ArrayList;
import java.util.List;

public class RechargeAdapter extends BaseAdapter {

	public int selectedIndex = 0;
	public String selectedPrice = "";
	public List<Recharge> rechargeList;
	public boolean fixedOnly = false;
	Handler handler;
	public boolean customSelected = false;

	public String customValue = "";

	public RechargeAdapter(List<Recharge> data, boolean fixedOnly, Handler handler) {
		// A null list is replaced. A list passed in is used directly, so the custom entry below is
		// appended to the caller's own list.
		if (data == null) {
			data = new ArrayList<Recharge>();
		}
		this.rechargeList = data;
		this.handler = handler;
		this.fixedOnly = fixedOnly;
		if (!fixedOnly) {
			Recharge customValue = new Recharge();
			customValue.price = "";
			customValue.rule_desc = "";
			data.add(customValue);
		}

	}

	public void selectCustomValue(String inputValue) {
		customSelected = true;
		customValue = inputValue;
		// The custom slot is always the last index.
		selectedIndex = rechargeList.size() - 1;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return rechargeList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the Recharge at that position.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		RechargeViewHolder holder;
		if (view == null) {
			view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_recharge, parent, false);
			holder = new RechargeViewHolder(view);
			view.setTag(holder);
		} else {
			holder = (RechargeViewHolder) view.getTag();
		}

		Recharge rechargePlan = rechargeList.get(position);
		holder.valueText.setText(rechargePlan.price + "");
		// 记录rechargePlan的下标到面值tv中
		holder.valueText.setTag(position);
		ColorHelper.setTextColorByIndex(holder.valueText, 12);

		if (position == selectedIndex) {
			// Takes the price shown on the selected tag, then replaces it with customValue when
			// one is set.
			selectedPrice = holder.valueText.getText().toString();
			holder.valueText.setBackgroundResource(R.drawable.jiagebiaoqian_xuanzhong);
			if (CommonUtil.isNotEmpty(customValue)) {
				holder.editIcon.setVisibility(View.VISIBLE);
				holder.valueText.setText(customValue + "");
				selectedPrice = customValue;
			} else {
				holder.editIcon.setVisibility(View.GONE);
			}
		} else {
			holder.valueText.setBackgroundResource(R.drawable.jiagebiaoqian_weixuan);
			// While unselected, the custom slot shows empty text on its own background with the
			// edit icon hidden.
			if (fixedOnly == false && position == rechargeList.size() - 1) {
				holder.valueText.setBackgroundResource(R.drawable.jiagebiaoqian_kexuan);
				holder.valueText.setText("");
				holder.editIcon.setVisibility(View.GONE);
			}
		}

		holder.valueText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reads back the index stored on the tag during getView.
				int position = (Integer) v.getTag();
				if (fixedOnly == false && position == rechargeList.size() - 1) {
					// 任意金额
					handler.sendEmptyMessage(0);
				} else {
					customValue = "";
					selectedIndex = position;

					handler.sendEmptyMessage(1);

					// Redraws all rows so the old selection loses its highlight and the new one
					// gains it.
					notifyDataSetInvalidated();

				}
			}
		});

		return view;
	}

	static class RechargeViewHolder {
		View itemView;
		TextView valueText;
		ImageView editIcon;

		RechargeViewHolder(View view) {
			this.itemView = view;
			valueText = (TextView) view.findViewById(R.id.tv_recharge_value);
			editIcon = (ImageView) view.findViewById(R.id.iv_edit);
		}
	}
}
