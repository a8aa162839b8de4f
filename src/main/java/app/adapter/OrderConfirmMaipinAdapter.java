/*
 * Lists goods on the order confirmation screen as a collapsible list showing either the first row
 * or all rows. As in MaipinAdapter, the constructor flattens allItems in place, inserting after
 * each item one entry for each additional good. A click on a row's toggle swaps shownItems between
 * the full list and its first entry, asks the activity to refit the list height, then refreshes.
 * Unlike MaipinAdapter, rows here carry no badges, and the extras' is_jiaiagou flag is set but not
 * read in this class.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalladex.custom.R;
import com.jalladex.custom.entity.ChangeBean;
import com.jalladex.custom.entity.maipinInfo;
import com.jalladex.custom.ui.activity.order.OrderConfirmActivity;

import app.util.CommonUtil;
import app.util.ImageLoaderUtil;

import java.util.ArrayList;
import java.util.List;

public class OrderConfirmMaipinAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<maipinInfo> shownItems;
	private List<maipinInfo> allItems;
	/**
	 * Replaced on every getView call, so it refers only to the latest row.
	 */
	private OrderMaipinHolder holder;
	private OrderConfirmActivity activity;
	/**
	 * The first click always expands, since this starts true regardless of the shownItems passed
	 * in.
	 */
	boolean collapsed = true;// true while only the first item is shown

	public OrderConfirmMaipinAdapter(OrderConfirmActivity activity,
			List<maipinInfo> shownItems, List<maipinInfo> allItems) {
		inflater = LayoutInflater.from(activity);
		this.shownItems = shownItems;
		this.allItems = allItems;
		this.activity = activity;
		List<maipinInfo> list = new ArrayList<maipinInfo>();
		// Items A (with extras x and y) and B become A, x, y, B.
		if (null != this.allItems && this.allItems.size() > 0) {
			for (int i = 0; i < this.allItems.size(); i++) {
				maipinInfo item = this.allItems.get(i);
				list.add(item);
				List<ChangeBean> tempList = item.additional_goods;
				if (null != tempList && tempList.size() > 0) {
					for (int j = 0; j < tempList.size(); j++) {
						ChangeBean bean = tempList.get(j);
						maipinInfo info = new maipinInfo();
						info.goods_pic_url = bean.goods_pic_url;
						info.good_num = bean.good_num;
						info.is_jiaiagou = true;
						info.goods_content=bean.goods_content;
						info.goods_alias=bean.goods_alias;
						list.add(info);
					}
				}
			}
			// Refilled in place, so the caller's list object holds the flattened items afterwards.
			this.allItems.clear();
			this.allItems.addAll(list);
		}
	}

	@Override
	public int getCount() {
		return shownItems.size();
	}

	@Override
	public Object getItem(int position) {
		return shownItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		try {
			holder = new OrderMaipinHolder();
			// A new row is inflated for every position; convertView is never reused.
			convertView = inflater.inflate(R.layout.order_confirm_maipinitem,
					null);
			holder.bgImage = (ImageView) convertView
					.findViewById(R.id.ordermaipinbg);
			holder.nameText = (TextView) convertView
					.findViewById(R.id.ordermaipinname);
			holder.typeText = (TextView) convertView
					.findViewById(R.id.ordermaipintype);
			holder.numText = (TextView) convertView
					.findViewById(R.id.ordermaipinnum);
			holder.moreImage = (ImageView) convertView
					.findViewById(R.id.moreimage);
			holder.moreLayout = (LinearLayout) convertView
					.findViewById(R.id.moreli);
			// Up arrow while expanded, down arrow while collapsed.
			if (shownItems.size() > 1) {
				holder.moreImage
						.setBackgroundResource(R.drawable.chupiao_icon_jiantoushang);
			} else {
				holder.moreImage
						.setBackgroundResource(R.drawable.chupiao_icon_jiantouxia);
			}
			// The toggle icon is hidden when only one item exists after flattening; when expanded,
			// every row but the last loses its toggle.
			if (allItems.size() == 1) {
				holder.moreImage.setVisibility(View.GONE);
			} else {
				if (shownItems.size() > 1
						&& position != shownItems.size() - 1) {
					holder.moreLayout.setVisibility(View.GONE);
					holder.moreImage.setVisibility(View.GONE);
				}
			}
			holder.bgImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
			ImageLoaderUtil.displayImage(holder.bgImage, shownItems
					.get(position).goods_pic_url, ImageLoaderUtil
					.createDisplayOptions(R.drawable.querendingdan_maipin_1));

			holder.nameText.setText(shownItems.get(position).goods_alias);
			holder.typeText
					.setText(shownItems.get(position).goods_content);
			// A count of "2" shows "×2"; an empty count or "1" shows nothing.
			if (CommonUtil.isNotEmpty(shownItems.get(position).good_num)
					&& !shownItems.get(position).good_num.equals("1")) {
				holder.numText.setText("×"
						+ shownItems.get(position).good_num);
			} else {
				holder.numText.setText("");
			}
			convertView.setTag(holder);
			holder.moreLayout
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							try {
								if (collapsed) {
									shownItems = allItems;
									// The height refit runs before notifyDataSetChanged, while the
									// adapter already holds the new list.
									activity.fitMaipinListViewHeight();
									notifyDataSetChanged();
									collapsed = false;
								} else {
									// Both fields now share one list, and subList gives a view of
									// its first entry, so the full list survives in allItems for
									// the next expand.
									allItems = shownItems;
									shownItems = allItems.subList(0, 1);
									activity.fitMaipinListViewHeight();
									notifyDataSetChanged();
									collapsed = true;
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	public final class OrderMaipinHolder {
		ImageView bgImage;
		TextView nameText;
		TextView typeText;
		TextView numText;
		ImageView moreImage;// 展开更多的图片
		LinearLayout moreLayout;// 展开整个布局
	}

}
