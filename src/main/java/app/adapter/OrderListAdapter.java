/*
 * Shows orders in a list with two row layouts: movie ticket orders (show_type "1") and shop orders
 * (any other value). getItemViewType picks the layout, getView inflates it and wraps it in the
 * matching holder, and bindMovieOrder or bindShopOrder fills the holder from the order. Shop rows
 * list at most three goods through the holder's three index-aligned lists. addOrders grows the
 * list the caller passed in.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalladex.custom.R;
import com.jalladex.custom.net.entity.Order;
import com.jalladex.custom.net.entity.OrderGoods;

import app.util.CommonUtil;
import app.util.ImageLoaderUtil;
import app.util.UiUtils;
import base.Logger;
import base.NumberUtil;

import java.util.ArrayList;
import java.util.List;

public class OrderListAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<Order> orders;
	private Context context;

	public OrderListAdapter(Context context, List<Order> orders) {
		inflater = LayoutInflater.from(context);
		this.orders = orders;
		this.context = context;
	}

	/**
	 * In each show_type "2" order, merges consecutive goods that share a name into one entry with
	 * their counts added, rewriting goods_detail in place. Only neighbours merge: cola 1, cola 2,
	 * popcorn 1 become cola 3, popcorn 1, while cola, popcorn, cola keep three entries.
	 */
	private void mergeGoodsDetails(List<Order> orders) {
		for (int i = 0; i < orders.size(); i++) {
			Order order = orders.get(i);
			if (order.show_type.equals("2") && order.goods_detail != null
					&& order.goods_detail.size() > 0) {
				List<OrderGoods> goodsList = new ArrayList<OrderGoods>();
				for (int j = 0; j < order.goods_detail.size(); j++) {
					OrderGoods goods = order.goods_detail.get(j);
					if (j == 0) {
						goodsList.add(goods);
					} else {
						// Each entry is compared with the previous original entry, but counts are
						// added into the last kept entry, which is the first object of that run;
						// its num is changed in place.
						OrderGoods temp = order.goods_detail.get(j - 1);
						if (goods.name.equals(temp.name)) {
							OrderGoods tempGoods = goodsList.get(goodsList
									.size() - 1);
							// Counts are parsed as doubles, so a non-numeric num throws
							// NumberFormatException; the sum is formatted through
							// trimTrailingZeros.
							double numDou = NumberUtil.add(Double
									.parseDouble(tempGoods.num), Double
									.parseDouble(goods.num));
							tempGoods.num = CommonUtil.trimTrailingZeros(numDou
									+ "");
						} else {
							goodsList.add(goods);
						}
					}
				}
				order.goods_detail.clear();
				order.goods_detail.addAll(goodsList);
			}
		}
	}

	public Order getOrder(int position) {
		return orders.get(position);
	}

	@Override
	public int getCount() {
		return orders.size();
	}

	@Override
	public Object getItem(int position) {
		return orders.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		Order order = orders.get(position);
		String showType = order.show_type;
		// An empty or missing show_type counts as a shop order.
		if (CommonUtil.isNotEmpty(showType) && showType.equals("1")) {
			return 1;
		} else {
			return 0;
		}
	}

	@Override
	public int getViewTypeCount() {
		// This must match the number of values getItemViewType can return, namely 0 and 1.
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MovieOrderHolder movieHolder = null;
		ShopOrderHolder shopHolder = null;
		try {
			int viewTypeCount = getViewTypeCount();
			int viewType = getItemViewType(position);
			// Each call inflates a fresh row for its type, so convertView is not reused on this
			// path.
			if (viewTypeCount == 2) {
				if (viewType == 1) {
					convertView = inflater.inflate(R.layout.orderfinishitem,
							parent, false);
					movieHolder = new MovieOrderHolder(convertView);
					convertView.setTag(movieHolder);
				} else if (viewType == 0) {
					convertView = inflater.inflate(
							R.layout.orderfinishitem_shop, parent, false);
					shopHolder = new ShopOrderHolder(convertView);
					convertView.setTag(shopHolder);
				}
			} else if (viewTypeCount == 1) {
				if (convertView == null) {
					convertView = inflater.inflate(R.layout.orderfinishitem,
							parent, false);
					movieHolder = new MovieOrderHolder(convertView);
					convertView.setTag(movieHolder);
				} else {
					movieHolder = (MovieOrderHolder) convertView.getTag();
				}
			}
			// Any exception while binding is printed, and the row is returned as far as it was
			// built.
			Order order = orders.get(position);
			// This test must agree with getItemViewType, since each bind method needs the holder
			// created for its own layout.
			if (order != null && order.show_type.equals("1")) {
				bindMovieOrder(movieHolder, order);
			} else {
				bindShopOrder(shopHolder, order);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	private void bindShopOrder(ShopOrderHolder shopHolder, Order order) {
		shopHolder.descText.setText(order.order_status_desc);
		String pri = NumberUtil.formatPrice(order.total_amount);
		setPriceText(shopHolder.priceText, pri);
		shopHolder.shopName.setText(order.cinema_name);
		shopHolder.shopTime.setText(CommonUtil
				.formatDateWithSeconds(order.create_time));
		if (order.goods_detail != null) {
			int size = order.goods_detail.size();
			int detailSize = size;
			// With five goods, the first three rows are filled and the "more" text shows; with
			// two, the third row keeps its inflated state.
			if (size > 3) {
				shopHolder.moreText.setVisibility(View.VISIBLE);
				detailSize = 3;
			} else {
				shopHolder.moreText.setVisibility(View.GONE);
			}
			for (int j = 0; j < detailSize; j++) {
				OrderGoods goods = order.goods_detail.get(j);
				RelativeLayout layout = shopHolder.shopRowLayouts.get(j);
				layout.setVisibility(View.VISIBLE);
				TextView nameText = shopHolder.shopNameTexts.get(j);
				nameText.setText(goods.name);
				TextView priceText = shopHolder.shopPriceTexts.get(j);
				// The field named for price shows the quantity, for example x2.
				priceText.setText("x" + goods.num);
			}
		}
	}

	private void bindMovieOrder(MovieOrderHolder movieHolder, Order order) {
		// When goods are attached, the text reads cinema_goods_name followed by the count and the
		// unit 份, in brackets.
		if (order.total_goods_num.equals("0")) {
			movieHolder.goodsText.setVisibility(View.GONE);
		} else {
			movieHolder.goodsText.setText("(" + order.cinema_goods_name
					+ order.total_goods_num + "份)");
		}
		// Seats are comma-separated, and the ticket count shown below is the number of parts.
		String[] array = order.seat_info.split(",");
		Logger.e("ORDERMSG", order.qrcode + "----" + order.serial_number_1
				+ "----" + order.serial_number_2 + order.show_serial_number);
		String seatStr = "";
		// Each seat is followed by three spaces, with a line break after the fourth:
		// A1,A2,A3,A4,A5 gives "A1   A2   A3   A4   " and then a new line with "A5   ".
		for (int j = 0; j < array.length; j++) {
			seatStr += array[j] + "   ";
			if (j == 3) {
				seatStr += "\n";
			}
		}
		ImageLoaderUtil.displayImage(movieHolder.posterImage,
				order.movie_img_url, ImageLoaderUtil.posterOptions);
		movieHolder.movieName.setText(order.movie_name);
		movieHolder.cinemaName.setText(order.cinema_name);
		movieHolder.hallName.setText(order.hall_name);
		// The date and time are joined with a space before formatting.
		movieHolder.startTime.setText(CommonUtil
				.formatDateWithSeconds(order.start_date + " "
						+ order.start_time));
		movieHolder.seatText.setText(seatStr);
		movieHolder.movieInfo.setText(array.length + "张");
		String pri = NumberUtil.formatPrice(order.order_money);
		setPriceText(movieHolder.totalPrice, pri);
		movieHolder.orderFlag.setText(order.order_status_desc);
	}

	/**
	 * Both row types render their amounts through this one helper.
	 */
	private void setPriceText(TextView textView, String text) {
		UiUtils.setYuanPriceDefault(textView, text);
	}

	public final class MovieOrderHolder {
		public ImageView posterImage;
		public TextView movieName;
		public TextView cinemaName;
		public TextView hallName;
		public TextView startTime;
		public TextView seatText;
		public TextView movieInfo;
		public TextView totalPrice;
		public TextView orderFlag;
		public TextView goodsText;

		public MovieOrderHolder(View v) {
			posterImage = (ImageView) v.findViewById(R.id.movie_bg);
			movieName = (TextView) v.findViewById(R.id.movie_name);
			cinemaName = (TextView) v.findViewById(R.id.cinema_name);
			hallName = (TextView) v.findViewById(R.id.hall_name);
			startTime = (TextView) v.findViewById(R.id.starttime);
			seatText = (TextView) v.findViewById(R.id.mseat);
			movieInfo = (TextView) v.findViewById(R.id.mymovie);
			totalPrice = (TextView) v.findViewById(R.id.order_zongjia);
			orderFlag = (TextView) v.findViewById(R.id.orderflag);
			goodsText = (TextView) v.findViewById(R.id.mygoods);
		}
	}

	public final class ShopOrderHolder {
		public TextView shopName;
		public TextView shopTime;

		public RelativeLayout row1;
		public RelativeLayout row2;
		public RelativeLayout row3;

		public TextView shopName1;
		public TextView shopName2;
		public TextView shopName3;

		public TextView shopPrice1;
		public TextView shopPrice2;
		public TextView shopPrice3;

		/**
		 * Index j in these three lists refers to the same goods row, 0 to 2, as used by
		 * bindShopOrder.
		 */
		public List<TextView> shopNameTexts = new ArrayList<TextView>();
		public List<TextView> shopPriceTexts = new ArrayList<TextView>();
		public List<RelativeLayout> shopRowLayouts = new ArrayList<RelativeLayout>();

		public TextView moreText;
		public TextView priceText;
		public TextView descText;

		public ShopOrderHolder(View v) {
			shopName = (TextView) v.findViewById(R.id.tv_shop_name);
			shopTime = (TextView) v.findViewById(R.id.tv_shop_time);

			row1 = (RelativeLayout) v.findViewById(R.id.rl_1);
			row2 = (RelativeLayout) v.findViewById(R.id.rl_2);
			row3 = (RelativeLayout) v.findViewById(R.id.rl_3);
			shopRowLayouts.add(row1);
			shopRowLayouts.add(row2);
			shopRowLayouts.add(row3);

			shopName1 = (TextView) v.findViewById(R.id.tv_shop_name1);
			shopName2 = (TextView) v.findViewById(R.id.tv_shop_name2);
			shopName3 = (TextView) v.findViewById(R.id.tv_shop_name3);
			shopNameTexts.add(shopName1);
			shopNameTexts.add(shopName2);
			shopNameTexts.add(shopName3);

			shopPrice1 = (TextView) v.findViewById(R.id.tv_shop_price1);
			shopPrice2 = (TextView) v.findViewById(R.id.tv_shop_price2);
			shopPrice3 = (TextView) v.findViewById(R.id.tv_shop_price3);
			shopPriceTexts.add(shopPrice1);
			shopPriceTexts.add(shopPrice2);
			shopPriceTexts.add(shopPrice3);

			moreText = (TextView) v.findViewById(R.id.tv_shenglue);
			priceText = (TextView) v.findViewById(R.id.tv_price);
			descText = (TextView) v.findViewById(R.id.tv_desc);
		}
	}

	/**
	 * Appends into the list given to the constructor; call notifyDataSetChanged afterwards for the
	 * new rows to appear.
	 */
	public void addOrders(List<Order> orders) {
		this.orders.addAll(orders);
	}
}
