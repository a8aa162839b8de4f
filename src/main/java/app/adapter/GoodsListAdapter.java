/*
 * Renders concession items (maipinInfo) as rows with minus and plus quantity buttons. Each tap
 * also updates a running order total and item count kept in static fields of OrderConfirmActivity.
 * getView builds a fresh row through createView, which binds views into the shared holder field
 * and fills in text, prices and promotion badges. getView then attaches click handlers that change
 * the item's count, call addPrice or subtractPrice, post a numbered message to the handler and
 * redraw. The type field picks the behaviour: 0 for the cart's chosen-goods page, where dropping
 * the last unit asks for confirmation and removes the row, and any other value for the full
 * multi-buy list.
 */
package app.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalladex.custom.R;
import com.jalladex.custom.entity.maipinInfo;
import com.jalladex.custom.ui.activity.MoreActivity;
import com.jalladex.custom.ui.activity.order.OrderConfirmActivity;
import com.jalladex.custom.ui.widget.ListViewForScrollView;

import app.util.CommonUtil;
import app.util.ImageLoaderUtil;
import app.util.ToastUtils;
import app.util.UiUtils;
import base.Logger;
import base.NumberUtil;
import analytics.EventTracker;

import java.util.ArrayList;
import java.util.List;

/**
 * 卖品界面的ListView对应的Adapter类
 * 
 */
public class GoodsListAdapter extends BaseAdapter {
	private LayoutInflater inflater;// 视图容器
	private Context context;// 上下文

	int inventoryLimit = 9;

	/**
	 * Backing list shown by the adapter; the click handlers change its items' counts and, on type
	 * 0, remove or replace entries, so any caller holding the same list sees those changes.
	 */
	public List<maipinInfo> goods;
	/**
	 * Receives these what-codes: 200/201 on minus/plus when type is non-zero; 100/102 on
	 * minus/plus and 101 on removal when type is 0; and 0 from itemClickListener, with the tapped
	 * maipinInfo as obj.
	 */
	private Handler handler;
	/**
	 * 0 shows the cart's chosen-goods page; any other value shows the full multi-buy list (see the
	 * two branches in createView).
	 */
	private int type;

	/**
	 * One holder shared by the whole adapter: createView replaces it for every row it builds, and
	 * showPrice and updatePrice write into whatever it holds, so they must run after createView
	 * has assigned it for the current row.
	 */
	private GoodsViewHolder holder;
	private List<String> ids = new ArrayList<String>();
	public boolean isMember = false;

	public GoodsListAdapter(Context context, List<maipinInfo> data, int type,
			Handler handler) {
		this.inflater = LayoutInflater.from(context);
		this.goods = data;
		this.context = context;
		this.type = type;
		this.handler = handler;
	}

	@Override
	public int getCount() {
		return goods.size();
	}

	@Override
	public Object getItem(int arg0) {
		return goods.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	/**
	 * Switches between member and non-member pricing and redraws every row, so prices and promo
	 * messages are recomputed for the new flag.
	 */
	public void setMember(boolean isMember) {
		this.isMember = isMember;
		notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Any exception thrown while building the row or wiring the listeners is printed and
		// swallowed; convertView is then returned as it stands at that point.
		try {
			try {
				if (Integer.parseInt(goods.get(position).getGoods_inventory()) < 9) {
					inventoryLimit = Integer.parseInt(goods.get(position)
							.getGoods_inventory());
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			// Non-zero type: a plain counter that may go down to 0 and up to the item's stock.
			if (type != 0) {
				convertView = createView(position, convertView);
				holder.minusButton.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						EventTracker.track(context, EventTracker.minusEvent);
						// The guard keeps the count from going below 0; subtractPrice runs before
						// the decrement, so promo pricing sees the same count that addPrice saw
						// when this unit was added.
						if (goods.get(position).getMaipinShu() != 0) {
							subtractPrice(position);
							OrderConfirmActivity.moreGoodsCount--;
							int count = goods.get(position).getMaipinShu() - 1;
							goods.get(position).setMaipinShu(count);
							holder.countView.setText(""
									+ goods.get(position).getMaipinShu());
							handler.sendEmptyMessage(200);
							// Rebuilds all rows from goods, so the shown count and button states
							// follow the model rather than the text set just above.
							notifyDataSetChanged();
						}
					}
				});

				holder.plusButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						EventTracker.track(context, EventTracker.plusEvent);
						// Stops at the stock level: with inventory "3", taps go 0→1→2→3 and a
						// fourth tap does nothing; a non-numeric inventory makes parseInt throw
						// here.
						if (goods.get(position).getMaipinShu() != Integer
								.parseInt(goods.get(position)
										.getGoods_inventory())) {
							OrderConfirmActivity.moreGoodsCount++;
							int count = goods.get(position).getMaipinShu() + 1;
							goods.get(position).setMaipinShu(count);
							// addPrice runs after the count is raised, so for a special offer with
							// promo_num "2" the third unit is charged the regular price; the minus
							// handler subtracts before lowering, so removing that unit takes the
							// same regular price back off.
							addPrice(position);
							holder.countView.setText(""
									+ goods.get(position).getMaipinShu());
							handler.sendEmptyMessage(201);
							notifyDataSetChanged();
						}
					}
				});
			} else {
				// Type 0: the minus button stops at 1; a further tap on the last unit, while the
				// static total moreGoodsCount is non-zero, asks whether to remove the item.
				convertView = createView(position, convertView);
				holder.minusButton.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						EventTracker.track(context, EventTracker.minusEvent);
						// Above 1 this is a plain decrement; at 1 the else branch takes over, so
						// this path never sets the count to 0.
						if (goods.get(position).getMaipinShu() > 1) {
							subtractPrice(position);
							int count = goods.get(position).getMaipinShu() - 1;
							OrderConfirmActivity.moreGoodsCount--;
							goods.get(position).setMaipinShu(count);
							holder.countView.setText(""
									+ goods.get(position).getMaipinShu());
							handler.sendEmptyMessage(100);
							notifyDataSetChanged();
						} else if (OrderConfirmActivity.moreGoodsCount != 0) {
							// The context must be an OrderConfirmActivity; when coupons are
							// selected, the prompt warns that they must be chosen again after
							// deletion.
							String message = ((OrderConfirmActivity) context)
									.hasSelectedCoupons() ? "是否确认删除，删除后请重新选择优惠券"
									: "确定删除吗？";
							new AlertDialog.Builder(context)
									.setMessage(message)
									.setPositiveButton("确定",
											new DialogInterface.OnClickListener() {

												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													ToastUtils
															.showToast("删除成功");
													// Takes the last unit off the static count and the
													// order price before the row is dropped, while
													// goods.get(position) still refers to this item.
													OrderConfirmActivity.moreGoodsCount--;
													subtractPrice(position);
													// Resets the first entry in MoreActivity.moreList
													// with the same id, so the multi-buy list no longer
													// shows it as chosen.
													int id = goods.get(position)
															.getMaipinId();
													for (int i = 0; i < MoreActivity.moreList
															.size(); i++) {
														if (MoreActivity.moreList
																.get(i)
																.getMaipinId() == id) {
															MoreActivity.moreList
																	.get(i)
																	.setMaipinShu(
																			0);
															break;
														}
													}

													// If other rows remain, only this row is removed; if
													// it is the last row, the list is rebuilt with the
													// first item whose is_default_goods is "1", taken
													// from a count-restored copy of
													// OrderConfirmActivity.goodsData, or left empty if
													// there is none.
													if (goods.size() > 1) {
														goods.remove(position);

													} else {
														goods.get(position)
																.setMaipinShu(0);
														goods.clear();
														// restoreGoodsCount(copyGoods(goodsData)) is
														// evaluated again for the bound, the test and the
														// add, so the item added comes from a fresh copy.
														for (int i = 0; i < OrderConfirmActivity
																.restoreGoodsCount(OrderConfirmActivity
																		.copyGoods(OrderConfirmActivity.goodsData))
																.size(); i++) {
															if (OrderConfirmActivity
																	.restoreGoodsCount(
																			OrderConfirmActivity
																					.copyGoods(OrderConfirmActivity.goodsData))
																	.get(i)
																	.getIs_default_goods()
																	.equals("1")) {
																goods.add(OrderConfirmActivity
																		.restoreGoodsCount(
																				OrderConfirmActivity
																						.copyGoods(OrderConfirmActivity.goodsData))
																		.get(i));
																break;
															}
														}
													}
													handler.sendEmptyMessage(101);
													notifyDataSetChanged();
												}

											})
									.setNegativeButton("取消",
											new DialogInterface.OnClickListener() {

												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
												}
											}).show();
						}
					}
				});

				holder.plusButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						EventTracker.track(context, EventTracker.plusEvent);
						// Same stock cap as on the non-zero type; code 102 reports the increase.
						if (goods.get(position).getMaipinShu() != Integer
								.parseInt(goods.get(position)
										.getGoods_inventory())) {
							int count = goods.get(position).getMaipinShu() + 1;
							OrderConfirmActivity.moreGoodsCount++;
							goods.get(position).setMaipinShu(count);
							holder.countView.setText(""
									+ goods.get(position).getMaipinShu());
							addPrice(position);
							handler.sendEmptyMessage(102);
							notifyDataSetChanged();
						}
					}

				});
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return convertView;
	}

	/**
	 * Always inflates a new row and a new holder, ignoring the recycled convertView, and fills it
	 * from goods.get(position); inflating without a parent means the layout params on the XML root
	 * are not applied.
	 */
	private View createView(final int position, View convertView) {
		holder = new GoodsViewHolder();
		convertView = inflater.inflate(R.layout.layout_morelistviewitem, null);

		bindViews(convertView);
		convertView.setTag(holder);

		final maipinInfo data = goods.get(position);

		ImageLoaderUtil.displayImage(
				holder.bgImage,
				goods.get(position).getPicUrl(),
				ImageLoaderUtil.createDisplayOptions(R.drawable.querendingdan_maipin_1));

		holder.countView.setText("" + goods.get(position).getMaipinShu());

		holder.typeView.setText(goods.get(position).getMaipinTypeStr());
		holder.nameView.setText(goods.get(position).getGoods_alias());
		// Provisional text: updatePrice later overwrites this view with the regular price when the
		// item has a valid promo type.
		holder.originalPriceView.setText("原价"
				+ "¥"
				+ NumberUtil.formatMoney(goods.get(position)
						.getMaipinYuanJiaStr()));

		try {
			// Greys the plus button when the count already equals stock, matching the cap in the
			// plus handlers.
			if (goods.get(position).getMaipinShu() == Integer.parseInt(goods
					.get(position).getGoods_inventory())) {
				holder.plusButton
						.setBackgroundResource(R.drawable.querendingdan_btn_jia_hui);
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		// Every optional part starts hidden; the branches below show only what applies to this
		// item and page type.
		holder.subLayout.setVisibility(View.GONE);
		holder.remindView.setVisibility(View.GONE);
		holder.stockView.setVisibility(View.GONE);
		holder.originalPriceView.setVisibility(View.GONE);
		holder.promoTagView.setVisibility(View.GONE);
		boolean moreInventory = (data.over_inventory_sell_flag
				.equals("1")) ? true : false;
		// Only when overselling is not allowed ("1" allows it) is a low-stock note shown:
		// inventory "3" gives 仅剩3份, while "5" or more shows nothing.
		if (!moreInventory) {// 不允许超卖
			try {
				if (Integer.valueOf(data.getGoods_inventory()) < 5) {
					holder.stockView.setVisibility(View.VISIBLE);
					holder.stockView.setText("仅剩" + data.getGoods_inventory()
							+ "份");
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}

		// The item itself is the tag that itemClickListener reads back; data.position records the
		// row index on the model.
		holder.changeLayout.setTag(data);
		data.position = position;
		UiUtils.setPromoStrikePriceInfo(holder.originalPriceView,
				holder.remindView, data);
		// Must follow bindViews, because it writes into the holder field just assigned for this
		// row.
		updatePrice(position, data.promo_is_addition_type);

		// The divider under the last row is hidden.
		if (position == getCount() - 1) {
			holder.lastLine.setVisibility(View.GONE);
		} else {
			holder.lastLine.setVisibility(View.VISIBLE);
		}
		Logger.e("adapter", " additional_goods " + " tag = "
				+ type + " position = " + position);
		// Type 0 hides minus and count only when the static total moreGoodsCount across all items
		// is 0, not by this row's own count.
		if (type == 0) { // 0
			/** 显示购物车选择卖品页面 ( additional_goods ) */
			if (OrderConfirmActivity.moreGoodsCount == 0) {
				holder.minusButton.setVisibility(View.GONE);
				holder.countView.setVisibility(View.GONE);
			} else {
				holder.countView.setVisibility(View.VISIBLE);
				holder.minusButton.setVisibility(View.VISIBLE);
			}
			// Only type-0 rows get the item click listener.
			holder.changeLayout.setOnClickListener(itemClickListener);
			if (CommonUtil.isNotEmpty(data.promo_id)) {
				// Add-on purchase promo: shows the swap section; if add-on goods are already
				// chosen, it lists them through MemberSalesAdapter, otherwise it shows the member
				// or non-member promo message and a prompt to pick.
				if (data.promo_is_addition_type.equals("1")) {// 加价购
					holder.subLayout.setVisibility(View.VISIBLE);
					holder.promoTagView
							.setBackgroundResource(R.drawable.icon_jiajiagou);
					if (data.additional_goods != null
							&& data.additional_goods.size() > 0) {
						holder.subListView.setVisibility(View.VISIBLE);
						holder.subLine.setVisibility(View.VISIBLE);
						holder.subDescView.setText("已换购商品");
						holder.subActionView.setText("重新选购");
						MemberSalesAdapter mMemberSalesAdapter = new MemberSalesAdapter(
								data.additional_goods, isMember, 1);
						holder.subListView.setAdapter(mMemberSalesAdapter);
					} else {
						if (isMember) {
							holder.subDescView.setText(data.promo_msg_member);
						} else {
							holder.subDescView
									.setText(data.promo_msg_nonmember);
						}
						holder.subActionView.setText("去选购");
						holder.subListView.setVisibility(View.GONE);
						holder.subLine.setVisibility(View.GONE);
						Logger.e("adapter",
								" additional_goods ================ ");
					}
				} else if (data.promo_is_addition_type.equals("0")) { // 特惠
					// A special offer gets only a badge.
					holder.promoTagView.setVisibility(View.VISIBLE);
					holder.promoTagView.setBackgroundResource(R.drawable.icon_tehui2);
				}
			}
		} else { // 1
			/** 显示多购页面 ( All data ) */

			// 显示卖品的数量
			if (goods.get(position).getMaipinShu() == 0) {
				// On this page, minus and count follow this row's own count.
				holder.countView.setVisibility(View.GONE);
				holder.minusButton.setVisibility(View.GONE);
			} else {
				holder.countView.setVisibility(View.VISIBLE);
				holder.minusButton.setVisibility(View.VISIBLE);
			}
			// The non-zero type shows only the promo badge, never the add-on section.
			if (CommonUtil.isNotEmpty(data.promo_id)) {
				if (data.promo_is_addition_type.equals("1")) {// 加价购
					holder.promoTagView.setVisibility(View.VISIBLE);
					holder.promoTagView
							.setBackgroundResource(R.drawable.icon_jiajiagou);
				} else if (data.promo_is_addition_type.equals("0")) { // 特惠
					holder.promoTagView.setVisibility(View.VISIBLE);
					holder.promoTagView
							.setBackgroundResource(R.drawable.icon_tehui2);
				}
			}
		}
		return convertView;
	}

	/**
	 * Shared by all type-0 rows: it reads the item from the tapped view's tag and forwards it to
	 * the handler as what 0; if the item's count is 0, it only shows a toast.
	 */
	OnClickListener itemClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			maipinInfo goods = (maipinInfo) v.getTag();
			// 如果点击的商品未选购，提醒用户需要选中本条商品
			if (goods.getMaipinShu() == 0) {
				ToastUtils.showToast("您还未选择该卖品的数量");
			} else {
				handler.sendMessage(handler.obtainMessage(0, v.getTag()));
			}
		}
	};

	/**
	 * Looks up every row view into the current holder and must run right after createView replaces
	 * it; also sets the strike-through flag on the original-price text.
	 */
	private void bindViews(View convertView) {
		holder.typeView = (TextView) convertView
				.findViewById(R.id.maipintype);
		holder.bgImage = (ImageView) convertView.findViewById(R.id.maipinbg);
		holder.nameView = (TextView) convertView
				.findViewById(R.id.maipinname);
		holder.priceView = (TextView) convertView.findViewById(R.id.pricetx);
		holder.countView = (TextView) convertView
				.findViewById(R.id.more_maipinshu);
		holder.minusButton = (ImageView) convertView.findViewById(R.id.morebtn_jian);
		holder.plusButton = (ImageView) convertView.findViewById(R.id.morebtn_jia);
		holder.originalPriceView = (TextView) convertView
				.findViewById(R.id.more_yuanjiatx);
		holder.promoTagView = (TextView) convertView.findViewById(R.id.tv_jiajia_sales);
		holder.originalPriceView.getPaint().setFlags(
				android.graphics.Paint.STRIKE_THRU_TEXT_FLAG);

		// 加价购
		holder.subListView = (ListViewForScrollView) convertView
				.findViewById(R.id.lv_jiagou);
		holder.changeLayout = (LinearLayout) convertView
				.findViewById(R.id.ll_food_change);
		holder.subLayout = (LinearLayout) convertView.findViewById(R.id.ll_jiajiagou);
		holder.subDescView = (TextView) convertView.findViewById(R.id.tv_jiajia_des);
		holder.remindView = (TextView) convertView.findViewById(R.id.tv_remind);
		holder.subActionView = (TextView) convertView
				.findViewById(R.id.tv_go_buy);
		holder.stockView = (TextView) convertView.findViewById(R.id.tv_inventory);
		holder.lastLine = (View) convertView
				.findViewById(R.id.v_last_line);
		holder.subLine = (View) convertView
				.findViewById(R.id.v_line_jiajiagou);
	}

	/**
	 * View references for one row; each row keeps its instance as the view tag, while the
	 * adapter's holder field keeps only the latest.
	 */
	public final class GoodsViewHolder {
		public TextView typeView;
		public ImageView bgImage;
		public TextView nameView;
		public TextView priceView;
		public TextView countView;
		public ImageView minusButton;
		public ImageView plusButton;
		public TextView originalPriceView;
		public TextView promoTagView;
		// 加价购
		public ListViewForScrollView subListView;
		public LinearLayout changeLayout;
		public LinearLayout subLayout;
		public TextView subDescView;
		public TextView remindView;
		public TextView subActionView;
		public TextView stockView;
		public View lastLine;
		public View subLine;
	}

	/**
	 * 在增加购物车中的卖品时，计算卖品的价格 当增加卖品时，卖品的总价也增大
	 */
	private void addPrice(int position) {
		// Picks the unit price to add: add-on type "1" uses the promo price; special offer "0"
		// uses the promo price until the count passes a positive promo_num, then the regular
		// price; anything else, or no promo_id, uses getPrice. Example: non-member, promo_num "2",
		// count just raised to 3 → nonmember_price.
		maipinInfo data = goods.get(position);
		String price;
		if (CommonUtil.isNotEmpty(data.promo_id)) {
			if (NumberUtil.isValidType(data.promo_is_addition_type)) {
				// If is Addition type;
				if (data.promo_is_addition_type.equals("1")) {
					price = isMember ? goods.get(position).promo_member_price
							: goods.get(position).promo_nonmember_price;
				} // If is special offer type;
				else if (data.promo_is_addition_type.equals("0")) {
					if (isMember) {
						price = goods.get(position).promo_member_price;
						if (CommonUtil.isNotEmpty(goods.get(position).promo_num)
								&& Integer.valueOf(
										goods.get(position).promo_num) > 0) {
							if (goods.get(position).maipinshu > Integer.valueOf(
									goods.get(position).promo_num)) {
								price = goods.get(position).member_price;
							}
						}
					} else {
						price = goods.get(position).promo_nonmember_price;
						if (CommonUtil.isNotEmpty(goods.get(position).promo_num)
								&& Integer.valueOf(
										goods.get(position).promo_num) > 0) {
							if (goods.get(position).maipinshu > Integer.valueOf(
									goods.get(position).promo_num)) {
								price = goods.get(position).nonmember_price;
							}
						}
					}
				} else {
					price = getPrice(position);
				}
			} else {
				price = getPrice(position);
			}
		} else {
			price = getPrice(position);
		}
		// Adds to the static order total through OrderConfirmActivity.addMoney; a null or
		// non-numeric price string makes parseDouble throw.
		OrderConfirmActivity.goodsPrice = OrderConfirmActivity.addMoney(
				OrderConfirmActivity.goodsPrice, Double.parseDouble(price));
	}

	/**
	 * Regular price for the current membership flag.
	 */
	private String getPrice(int position) {
		return isMember ? goods.get(position).member_price
				: goods.get(position).nonmember_price;
	}

	/**
	 * 在减少购物车的卖品时，计算卖品的价格 当减少卖品时，卖品的总价也减小
	 */
	private void subtractPrice(int position) {
		// Mirror of addPrice; callers run it before lowering the count, so the unit price taken
		// off is the one that was added.
		maipinInfo data = goods.get(position);
		String price;
		if (CommonUtil.isNotEmpty(data.promo_id)) {
			if (NumberUtil.isValidType(data.promo_is_addition_type)) {
				if (data.promo_is_addition_type.equals("1")) {
					// If is Addition type;
					price = isMember ? goods.get(position).promo_member_price
							: goods.get(position).promo_nonmember_price;
				} // If is special offer type;
				else if (data.promo_is_addition_type.equals("0")) {
					if (isMember) {
						price = goods.get(position).promo_member_price;
						if (CommonUtil.isNotEmpty(goods.get(position).promo_num)
								&& Integer.valueOf(
										goods.get(position).promo_num) > 0) {
							if (goods.get(position).maipinshu > Integer.valueOf(
									goods.get(position).promo_num)) {
								price = goods.get(position).member_price;
							}
						}
					} else {
						price = goods.get(position).promo_nonmember_price;
						if (CommonUtil.isNotEmpty(goods.get(position).promo_num)
								&& Integer.valueOf(
										goods.get(position).promo_num) > 0) {
							if (goods.get(position).maipinshu > Integer.valueOf(
									goods.get(position).promo_num)) {
								price = goods.get(position).nonmember_price;
							}
						}
					}
				} else {
					price = getPrice(position);
				}
			} else {
				price = getPrice(position);
			}
		} else {
			price = getPrice(position);
		}
		// Deducts from the same static total that addPrice adds to.
		OrderConfirmActivity.goodsPrice = OrderConfirmActivity.subtractMoney(
				OrderConfirmActivity.goodsPrice,
				Double.parseDouble(price));
	}

	/**
	 * Shows the regular price in bold; used when the item has no valid promo type.
	 */
	private void showPrice(int position) {
		Logger.e("showPrice", " position = " + position
				+ " isMember = " + isMember);
		if (isMember) {
			UiUtils.setBoldYuanPrice(holder.priceView,
					goods.get(position).member_price);
		} else {
			UiUtils.setBoldYuanPrice(holder.priceView,
					goods.get(position).nonmember_price);
		}
	}
	
	/**
	 * With a valid promo type, the price text shows the promo price and the struck-through view
	 * shows the regular price with trailing zeros trimmed; otherwise only the regular price is
	 * shown.
	 */
	private void updatePrice(int position, String isAdditionPromo) {
		if (NumberUtil.isValidType(isAdditionPromo)) {
			if (isMember) {
				UiUtils.setBoldYuanPrice(holder.priceView,
						goods.get(position).promo_member_price);
				UiUtils.setYuanPriceDefault(
						holder.originalPriceView,
						CommonUtil.trimTrailingZeros(goods.get(position).member_price));
			} else {
				UiUtils.setBoldYuanPrice(holder.priceView,
						goods.get(position).promo_nonmember_price);
				UiUtils.setYuanPriceDefault(
						holder.originalPriceView,
						CommonUtil.trimTrailingZeros(goods.get(position).nonmember_price));
			}
		} else {
			Logger.e("showPrice", " position = " + position
					+ " isMember = " + isMember);
			showPrice(position);
		}
	}
}
