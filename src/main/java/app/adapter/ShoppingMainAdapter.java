/*
 * A ListView adapter for a shopping home list with up to three kinds of rows: one shop header row
 * with up to three shops, one food header row with up to three foods, and one row per
 * PromotionData. getCount, getViewTypeCount and getItemViewType work out the rows from which of
 * the three lists are non-empty. getView repeats the same case analysis to choose the layout, the
 * holder and the bind method. shops and foods start null, so setData must supply all three lists
 * before the list queries the adapter. Clicks in either header go to login when there is no
 * session id. Otherwise they open a list screen, or a detail screen for the item whose index the
 * bind step stored in the tapped view's tag.
 */
package app.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.jalladex.custom.R;
import com.jalladex.custom.application.AppContext;
import com.jalladex.custom.color.ColorHelper;
import com.jalladex.custom.entity.FoodBean;
import com.jalladex.custom.entity.ShopBean;
import com.jalladex.custom.net.entity.PromotionData;

import app.util.ActivityNavigator;
import app.util.CommonUtil;
import app.util.ImageLoaderUtil;
import app.util.UiUtils;
import base.Logger;

import java.util.ArrayList;
import java.util.List;

public class ShoppingMainAdapter extends BaseAdapter {

    private Activity activity;
    /**
     * Starts as an empty list, while shops and foods stay null until setData.
     */
    private List<PromotionData> promotions;
    private List<ShopBean> shops;
    private List<ShopBean> foods;
    private LayoutInflater inflater;
    /**
     * Row type codes returned by getItemViewType. They must stay in the range 0 to
     * getViewTypeCount()-1 for ListView recycling.
     */
    private int shopViewType = 0;
    private int foodViewType = 1;
    private int promotionViewType = 2;

    /**
     * One listener is shared by every clickable view in the shop header. The login check comes
     * first. The top bar and "more" views open the shop list. Any other view is one of the shop
     * slots, whose tag is its index in shops.
     */
    private View.OnClickListener shopClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int clickId = v.getId();
            if (CommonUtil.isEmpty(AppContext.getInstance().appInfo.getSessionId())) {
                ActivityNavigator.openLoginWithType(activity, false, "");
            } else {
                if (clickId == R.id.tv_shop_more
                        || clickId == R.id.ll_shop_more
                        || clickId == R.id.rl_shop_top) {
                    ActivityNavigator.openShopList((Context) activity);
                } else {
                    // A view without an Integer tag, or an index outside shops, ends in the catch
                    // and the click does nothing.
                    try {
                        int tag = (Integer) v.getTag();
                        ShopBean  shop  = shops.get(tag);
                        ActivityNavigator.openShopDetails(activity, shop.id);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };
    /**
     * Works like shopClickListener but for the food header. Because the detail screen takes a
     * FoodBean, the tapped ShopBean's id, name, price and pic are copied into a new FoodBean, and
     * type_name is set to "".
     */
    private View.OnClickListener foodClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int clickId = v.getId();
            if (CommonUtil.isEmpty(AppContext.getInstance().appInfo.getSessionId())) {
                ActivityNavigator.openLoginWithType(activity, false, "");
            } else {
                if (clickId == R.id.tv_food_more
                        || clickId == R.id.ll_food_more
                        || clickId == R.id.rl_food_top) {
                    ActivityNavigator.openShopFoodList((Context) activity);
                } else {
                    try {
                        int tag = (Integer) v.getTag();
                        ShopBean sb = foods.get(tag);
                        FoodBean fb = new FoodBean();
                        fb.id = sb.id;
                        fb.name = sb.name;
                        fb.price = sb.price;
                        fb.pic = sb.pic;
                        fb.type_name = "";
                        ActivityNavigator.openShopFoodDetail(activity, fb);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };

    public ShoppingMainAdapter(Activity activity) {
        this.activity = activity;
        inflater = LayoutInflater.from(activity);
        // Only promotions is initialised here. getCount reads shops and foods, so setData has to
        // run before the adapter is attached or counted.
        promotions = new ArrayList<PromotionData>();
    }

    @Override
    public int getCount() {
        // The count is the number of promotions plus one row for each non-empty header list. For
        // example, 4 promotions, 3 shops and no foods give 4 + 1 = 5 rows.
        if (promotions.size() > 0) {
            if (shops.size() > 0 && foods.size() > 0) {
                return promotions.size() + 2;
            } else if (shops.size() > 0 || foods.size() > 0) {
                return promotions.size() + 1;
            } else {
                return promotions.size();
            }
        } else {
            if (shops.size() > 0 && foods.size() > 0) {
                return 2;
            } else if (shops.size() > 0 || foods.size() > 0) {
                return 1;
            } else {
                return 0;
            }
        }
    }

    @Override
    public Object getItem(int position) {
        // Indexes promotions with the raw list position, without the header offset that
        // bindPromotion applies.
        return getPromotion(position);
    }

    public PromotionData getPromotion(int position) {
        return promotions.get(position);
    }

    @Override
    public int getViewTypeCount() {
        // Counts how many kinds of row are present. For example, promotions plus shops only gives
        // 2, and shops plus foods with no promotions also gives 2.
        if (promotions.size() > 0) {
            if (shops.size() > 0 && foods.size() > 0) {
                return 3;
            } else if (shops.size() > 0 || foods.size() > 0) {
                return 2;
            } else {
                return 1;
            }
        } else {
            if (shops.size() > 0 && foods.size() > 0) {
                return 2;
            } else if (shops.size() <= 0 && foods.size() > 0) {
                return 1;
            } else {
                return 1;
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 here means "the first row" rather than always a shop. With two types, position 0
        // is 0 and every later row is 1, whatever those rows actually hold. For example, with 2
        // promotions, 3 foods and no shops, position 0 is type 0 and is drawn as the food header,
        // and positions 1 and 2 are type 1 and are drawn as promotions. getView resolves what each
        // code means from the list sizes.
        int type = getViewTypeCount();
        int resultType = 0;
        if (type == 3) {
            if (position == 0) {
                resultType = shopViewType;
            } else if (position == 1) {
                resultType = foodViewType;
            } else if (position >= 2) {
                resultType = promotionViewType;
            }
        } else if (type == 2) {
            if (position == 0) {
                resultType = shopViewType;
            } else if (position >= 1) {
                resultType = 1;
            }
        }
        return resultType;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Stores the caller's list references as given. The caller must call notifyDataSetChanged
     * afterwards for the ListView to redraw.
     */
    public void setData(List<PromotionData> promotions1, List<ShopBean> shops1, List<ShopBean> foods1) {
        promotions = promotions1;
        shops = shops1;
        foods = foods1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ShopHolder holder = null;
        FoodHolder holder2 = null;
        PromotionHolder holder3 = null;
        int type = getItemViewType(position);
        Logger.e("ShoppingMainAdapter", " type = " + type + "" + position + " type count = " + getViewTypeCount() + " size = " + getCount());
        int typeCount = getViewTypeCount();
        // A fresh view is inflated with the layout for the resolved row kind, and its holder is
        // kept as the view's tag. A recycled convertView reuses that tag, which relies on ListView
        // only handing back a view of the same item type.
        if (view == null) {
            if (typeCount == 3) {
                if (type == 0) {
                    view = inflater.inflate(R.layout.shopping_main_shop_head, null, false);
                    holder = new ShopHolder(view);
                    view.setTag(holder);
                } else if (type == 1) {
                    view = inflater.inflate(R.layout.shopping_main_food_head, null, false);
                    holder2 = new FoodHolder(view);
                    view.setTag(holder2);
                } else if (type == 2) {
                    view = inflater.inflate(R.layout.list_item_promotion, null, false);
                    holder3 = new PromotionHolder(view);
                    view.setTag(holder3);
                }

            } else if (typeCount == 2) {
                // Two types together with promotions means exactly one header list is non-empty.
                // Type 0 is that header, the shop header if shops has items and the food header
                // otherwise, and type 1 is a promotion row.
                if (promotions.size() > 0) {
                    if (type == 0) {
                        if (shops.size() > 0) {
                            view = inflater.inflate(R.layout.shopping_main_shop_head, null, false);
                            holder = new ShopHolder(view);
                            view.setTag(holder);
                        } else if (foods.size() > 0) {
                            view = inflater.inflate(R.layout.shopping_main_food_head, null, false);
                            holder2 = new FoodHolder(view);
                            view.setTag(holder2);
                        }
                    } else {
                        view = inflater.inflate(R.layout.list_item_promotion, null, false);
                        holder3 = new PromotionHolder(view);
                        view.setTag(holder3);
                    }
                } else {
                    // Two types without promotions means both header lists are present: the shop
                    // header at position 0 and the food header at position 1.
                    if (type == 0) {
                        view = inflater.inflate(R.layout.shopping_main_shop_head, null, false);
                        holder = new ShopHolder(view);
                        view.setTag(holder);
                    } else {
                        view = inflater.inflate(R.layout.shopping_main_food_head, null, false);
                        holder2 = new FoodHolder(view);
                        view.setTag(holder2);
                    }
                }
            } else if (typeCount == 1) {
                // With one type, every row is the same kind, checked in the order shops, foods,
                // promotions.
                if (shops.size() > 0) {
                    view = inflater.inflate(R.layout.shopping_main_shop_head, null, false);
                    holder = new ShopHolder(view);
                    view.setTag(holder);
                } else if (foods.size() > 0) {
                    view = inflater.inflate(R.layout.shopping_main_food_head, null, false);
                    holder2 = new FoodHolder(view);
                    view.setTag(holder2);
                } else if (promotions.size() > 0) {
                    view = inflater.inflate(R.layout.list_item_promotion, null, false);
                    holder3 = new PromotionHolder(view);
                    view.setTag(holder3);
                }
            }
        } else {
            if (typeCount == 3) {
                if (type == 0) {
                    holder = (ShopHolder) view.getTag();
                } else if (type == 1) {
                    holder2 = (FoodHolder) view.getTag();
                } else if (type == 2) {
                    holder3 = (PromotionHolder) view.getTag();
                }
            } else if (typeCount == 2) {
                if (promotions.size() > 0) {
                    if (type == 0) {
                        if (shops.size() > 0) {
                            holder = (ShopHolder) view.getTag();
                        } else if (foods.size() > 0) {
                            holder2 = (FoodHolder) view.getTag();
                        }
                    } else {
                        holder3 = (PromotionHolder) view.getTag();
                    }
                } else {
                    if (type == 0) {
                        holder = (ShopHolder) view.getTag();
                    } else {
                        holder2 = (FoodHolder) view.getTag();
                    }
                }
            } else if (typeCount == 1) {
                if (shops.size() > 0) {
                    holder = (ShopHolder) view.getTag();
                } else if (foods.size() > 0) {
                    holder2 = (FoodHolder) view.getTag();
                } else {
                    holder3 = (PromotionHolder) view.getTag();
                }
            }
        }

        // Binding repeats the same case split as inflation so each row is passed to the bind
        // method that matches its holder.
        if (typeCount == 3) {
            if (type == 0) {
                bindShopHolder(holder);
            } else if (type == 1) {
                bindFoodHolder(holder2);
            } else if (type == 2) {
                bindPromotion(position, holder3);
            }
        } else if (typeCount == 2) {
            if (promotions.size() > 0) {
                if (type == 0) {
                    if (shops.size() > 0) {
                        bindShopHolder(holder);
                    } else if (foods.size() > 0) {
                        bindFoodHolder(holder2);
                    }
                } else {
                    bindPromotion(position, holder3);
                }
            } else {
                if (type == 0) {
                    bindShopHolder(holder);
                } else {
                    bindFoodHolder(holder2);
                }
            }
        } else if (typeCount == 1) {
            if (shops.size() > 0) {
                bindShopHolder(holder);
            } else if (foods.size() > 0) {
                bindFoodHolder(holder2);
            } else {
                bindPromotion(position, holder3);
            }
        }

        return view;
    }

    /**
     * Works out the index into promotions, then shows the activityTop section only on the first
     * promotion. For example, with shops and foods both present, position 2 maps to index 0 and
     * shows it, and position 3 maps to index 1 and hides it.
     */
    private void bindPromotion(int position, PromotionHolder holder3) {
        PromotionData data = null;
        // promotions come after the shop and food header rows
        int index = position;
        if (shops.size() > 0 && foods.size() > 0) {
            index = index - 2;
        } else if (shops.size() > 0 || foods.size() > 0) {
            index = index - 1;
        }
        data = promotions.get(index);
        if (index == 0) {
            // Visibility is set in both branches because a recycled promotion row may have had the
            // other state.
            holder3.activityTop.setVisibility(View.VISIBLE);
        } else {
            holder3.activityTop.setVisibility(View.GONE);
        }
        holder3.bind(data);
    }

    private void bindFoodHolder(FoodHolder holder2) {
        // The click listener is set again on every bind. That is harmless because the same shared
        // listener instance is used each time.
        holder2.moreFoodLayout.setOnClickListener(foodClickListener);
        holder2.foodLayout1.setOnClickListener(foodClickListener);
        holder2.foodLayout2.setOnClickListener(foodClickListener);
        holder2.foodLayout3.setOnClickListener(foodClickListener);
        holder2.foodTopBar.setOnClickListener(foodClickListener);
        holder2.moreFoodText.setOnClickListener(foodClickListener);

        // Food i fills slot i of the holder's three fixed slots. Tagging the slot with i is how
        // foodClickListener finds the tapped item.
        int size = foods.size();

        for (int i = 0; i < size; i++) {
            ShopBean shop = foods.get(i);
            holder2.foodLayouts.get(i).setTag(Integer.valueOf(i));
            holder2.foodLayouts.get(i).setVisibility(View.VISIBLE);
            bindFoodItem(holder2.foodNameViews.get(i), holder2.foodPriceViews.get(i), shop);
            ImageLoaderUtil.displayImage(holder2.foodImages.get(i), shop.pic, ImageLoaderUtil.posterOptions);
        }
    }

    /**
     * Both shop and food slots show their name and price through UiUtils.bindShopPrice.
     */
    private void bindFoodItem(TextView name, TextView price, ShopBean shop) {
        UiUtils.bindShopPrice(name, price, activity, shop);
    }

    private void bindShopHolder(ShopHolder holder) {
        holder.shopTopBar.setOnClickListener(shopClickListener);
        holder.shopLayout1.setOnClickListener(shopClickListener);
        holder.shopLayout2.setOnClickListener(shopClickListener);
        holder.shopLayout3.setOnClickListener(shopClickListener);
        holder.moreShopText.setOnClickListener(shopClickListener);
        holder.moreShopLayout.setOnClickListener(shopClickListener);
        int size = shops.size();
        for (int i = 0; i < size; i++) {
            ShopBean shop = shops.get(i);
            // Changes each ShopBean in shops, not a copy, every time the shop header binds, before
            // its name and price are shown.
            shop.sellType = "2";
            holder.shopLayouts.get(i).setTag(Integer.valueOf(i));
            holder.shopLayouts.get(i).setVisibility(View.VISIBLE);
            bindFoodItem(holder.shopNameViews.get(i), holder.shopPriceViews.get(i), shop);
            ImageLoaderUtil.displayImage(holder.shopHeadImages.get(i), shop.pic, ImageLoaderUtil.posterOptions);
        }
    }

    /**
     * Keeps the three shop slots both as named fields and as parallel lists indexed 0 to 2, so the
     * bind loop can address slot i. The order of the add calls sets that index.
     */
    public class ShopHolder extends RecyclerView.ViewHolder {

        public List<ImageView> shopHeadImages = new ArrayList<ImageView>();
        public List<TextView> shopNameViews = new ArrayList<TextView>();
        public List<TextView> shopPriceViews = new ArrayList<TextView>();
        public List<RelativeLayout> shopLayouts = new ArrayList<RelativeLayout>();
        public final TextView moreShopText;
        public final LinearLayout moreShopLayout;
        public final ImageView shopHead1;
        public final TextView shopName1;
        public final TextView shopPrice1;
        public final ImageView shopHead2;
        public final TextView shopName2;
        public final TextView shopPrice2;
        public final ImageView shopHead3;
        public final TextView shopName3;
        public final TextView shopPrice3;
        public final RelativeLayout shopLayout2;
        public final RelativeLayout shopLayout1;
        public final RelativeLayout shopLayout3;
        public final RelativeLayout shopTopBar;

        public ShopHolder(View view) {
            super(view);
            moreShopText = (TextView) view.findViewById(R.id.tv_shop_more);
            moreShopLayout = (LinearLayout) view.findViewById(R.id.ll_shop_more);
            shopTopBar = (RelativeLayout) view.findViewById(R.id.rl_shop_top);
            shopLayout1 = (RelativeLayout) view.findViewById(R.id.rl_shop1);
            shopLayout2 = (RelativeLayout) view.findViewById(R.id.rl_shop2);
            shopLayout3 = (RelativeLayout) view.findViewById(R.id.rl_shop3);

            // Slot order must match across all four lists so index i refers to the same shop tile
            // in each.
            shopLayouts.add(shopLayout1);
            shopLayouts.add(shopLayout2);
            shopLayouts.add(shopLayout3);

            shopHead1 = (ImageView) view.findViewById(R.id.iv_shop_head1);
            shopHead2 = (ImageView) view.findViewById(R.id.iv_shop_head2);
            shopHead3 = (ImageView) view.findViewById(R.id.iv_shop_head3);

            shopHeadImages.add(shopHead1);
            shopHeadImages.add(shopHead2);
            shopHeadImages.add(shopHead3);

            shopName1 = (TextView) view.findViewById(R.id.tv_shop_name1);
            shopName2 = (TextView) view.findViewById(R.id.tv_shop_name2);
            shopName3 = (TextView) view.findViewById(R.id.tv_shop_name3);

            shopNameViews.add(shopName1);
            shopNameViews.add(shopName2);
            shopNameViews.add(shopName3);

            shopPrice1 = (TextView) view.findViewById(R.id.tv_shop_price1);
            shopPrice2 = (TextView) view.findViewById(R.id.tv_shop_price2);
            shopPrice3 = (TextView) view.findViewById(R.id.tv_shop_price3);

            shopPriceViews.add(shopPrice1);
            shopPriceViews.add(shopPrice2);
            shopPriceViews.add(shopPrice3);
        }
    }

    /**
     * The food header's three slots, arranged in parallel lists like ShopHolder so bindFoodHolder
     * can use index i.
     */
    public class FoodHolder extends RecyclerView.ViewHolder {

        public List<ImageView> foodImages = new ArrayList<ImageView>();
        public List<TextView> foodNameViews = new ArrayList<TextView>();
        public List<TextView> foodPriceViews = new ArrayList<TextView>();
        public List<LinearLayout> foodLayouts = new ArrayList<LinearLayout>();
        public ImageView foodImage1;
        public ImageView foodImage2;
        public ImageView foodImage3;
        private final TextView foodName1;
        private final TextView foodName2;
        private final TextView foodName3;
        private final TextView foodPrice1;
        private final TextView foodPrice2;
        private final TextView foodPrice3;
        public View foodTopBar;
        private final LinearLayout foodLayout1;
        private final LinearLayout foodLayout2;
        private final LinearLayout foodLayout3;
        private final TextView moreFoodText;
        private final LinearLayout moreFoodLayout;

        public FoodHolder(View view) {
            super(view);
            foodImage1 = (ImageView) view.findViewById(R.id.iv_food1);
            foodImage2 = (ImageView) view.findViewById(R.id.iv_food2);
            foodImage3 = (ImageView) view.findViewById(R.id.iv_food3);

            foodImages.add(foodImage1);
            foodImages.add(foodImage2);
            foodImages.add(foodImage3);

            foodName1 = (TextView) view.findViewById(R.id.tv_food_name1);
            foodName2 = (TextView) view.findViewById(R.id.tv_food_name2);
            foodName3 = (TextView) view.findViewById(R.id.tv_food_name3);

            foodNameViews.add(foodName1);
            foodNameViews.add(foodName2);
            foodNameViews.add(foodName3);

            foodPrice1 = (TextView) view.findViewById(R.id.tv_food_price1);
            foodPrice2 = (TextView) view.findViewById(R.id.tv_food_price2);
            foodPrice3 = (TextView) view.findViewById(R.id.tv_food_price3);

            foodPriceViews.add(foodPrice1);
            foodPriceViews.add(foodPrice2);
            foodPriceViews.add(foodPrice3);

            foodTopBar = view.findViewById(R.id.rl_food_top);
            foodLayout1 = (LinearLayout) view.findViewById(R.id.ll_food1);
            foodLayout2 = (LinearLayout) view.findViewById(R.id.ll_food2);
            foodLayout3 = (LinearLayout) view.findViewById(R.id.ll_food3);

            // The order of these layouts must match the image, name and price lists above.
            foodLayouts.add(foodLayout1);
            foodLayouts.add(foodLayout2);
            foodLayouts.add(foodLayout3);

            moreFoodText = (TextView) view.findViewById(R.id.tv_food_more);
            moreFoodLayout = (LinearLayout) view.findViewById(R.id.ll_food_more);
        }
    }

    /**
     * Looks up its views and applies the ColorHelper styling once, when the holder is created.
     * bind then sets only the content that changes per row. activityTop is public so bindPromotion
     * can toggle it.
     */
    public class PromotionHolder extends RecyclerView.ViewHolder {
        private ImageView promotionImage;
        private TextView promotionTitle;
        private TextView subtitle;
        private ImageView expireImage;
        private View divider;

        public PromotionData promotion;

        public View activityTop;

        public PromotionHolder(View view) {
            super(view);
            findViews();
            setupViews();
        }

        private void findViews() {
            divider = itemView.findViewById(R.id.promotion_list_divider);
            promotionImage = (ImageView) itemView.findViewById(R.id.promotion_list_image);
            promotionTitle = (TextView) itemView.findViewById(R.id.promotion_list_title);
            expireImage = (ImageView) itemView.findViewById(R.id.promotion_list_item_expire_image);
            activityTop = itemView.findViewById(R.id.rl_activity_top);
        }

        /**
         * Styling does not depend on the bound promotion, so it is done once per holder rather
         * than on every bind.
         */
        private void setupViews() {
            ColorHelper.setGradientBackground(itemView);
            promotionTitle.setTextColor(ColorHelper.getAccentColor());

            ColorHelper.setPanelBackground(divider);
        }

        private void bind(PromotionData promotion) {
            this.promotion = promotion;

            ImageLoaderUtil.displayImage(promotionImage, promotion.new_promotion_img_url, ImageLoaderUtil.createDisplayOptions(R.drawable.home_ad_image));
            // The title becomes "name——desc" only when the name is non-empty. An empty name gives
            // an empty title even when a description exists.
            if (CommonUtil.isEmpty(promotion.promotion_name)) {
                promotionTitle.setText("");

            } else {
                promotionTitle.setText(promotion.promotion_name + "——" + promotion.promotion_desc);
            }
            // Status "1" gets the huodong_icon_jinxing background and any other value gets
            // huodong_icon_guoqi. promotion_status must not be null.
            if (promotion.promotion_status.equals("1")) {
                expireImage.setBackgroundResource(R.drawable.huodong_icon_jinxing);
            } else {

                expireImage.setBackgroundResource(R.drawable.huodong_icon_guoqi);
            }
        }
    }

    /**
     * A Volley ImageListener that writes into its ImageView only when the view's tag equals the
     * request URL. This stops a recycled view from showing an image for a URL it no longer holds.
     * With no tag it falls back to the default resource. A tag for a different URL leaves the
     * image untouched.
     */
    class ImageLoadListener implements ImageLoader.ImageListener {
        public ImageView imageView;
        public int defaultResId;

        public ImageLoadListener(ImageView imageView, int defaultReturn) {
            this.imageView = imageView;
            this.defaultResId = defaultReturn;
            Logger.e("MyListener", "imageView = " + imageView);

        }

        @Override
        public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
            // Volley can call onResponse right away with isImmediate true and a null bitmap while
            // the load is still pending. When the tag matches, that call sets a null bitmap until
            // the real response arrives.
            if (imageView.getTag() != null && imageView.getTag().toString().equals(response.getRequestUrl())) {
                imageView.setImageBitmap(response.getBitmap());
            } else {
                if (imageView.getTag() == null)
                    imageView.setImageResource(this.defaultResId);
            }
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            // On any load error the default resource is shown, whatever the view's tag holds.
            imageView.setImageResource(this.defaultResId);
        }
    }
}
