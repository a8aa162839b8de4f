/*
 * Supplies promotion rows to a list view from a list that starts empty and is replaced through
 * setPromotions. Each row keeps a PromotionHolder in its tag; the holder applies theme colours
 * once when created and, on every bind, loads the promotion image, builds the title and picks a
 * running or expired icon from promotion_status. The image view is tagged with the URL being
 * loaded, and PromotionImageListener compares that tag with the answering request URL so that a
 * recycled row only shows the bitmap it last asked for.
 */
package app.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.util.CommonUtil;
import app.util.ImageLoaderUtil;
import base.Logger;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.jalladex.custom.R;
import com.jalladex.custom.color.ColorHelper;
import com.jalladex.custom.net.entity.PromotionData;

import java.util.ArrayList;
import java.util.List;

public class PromotionAdapter extends BaseAdapter {
    private Context context;
    private List<PromotionData> promotions;
    private LayoutInflater inflater;
    public PromotionAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        // Starting with an empty list lets getCount return 0 before any data arrives.
        this.promotions = new ArrayList<PromotionData>();
    }

    @Override
    public int getCount() {
        return promotions.size();
    }

    public PromotionData getPromotion(int index) {
        return promotions.get(index);
    }

    /**
     * Only itemView from RecyclerView.ViewHolder is used; the holder sits in a plain list row's
     * tag.
     */
    public class PromotionHolder extends RecyclerView.ViewHolder {
        public PromotionData promotion;
        private View divider;
        private ImageView imageView;
        private TextView titleText;
        private TextView descText;
        private ImageView expireImage;

        public PromotionHolder(View v) {
            super(v);
            initViews();
            // bindStyle runs after initViews because it styles titleText and divider, which are
            // only found there.
            bindStyle();
        }

        private void initViews() {
            divider = itemView.findViewById(R.id.promotion_list_divider);
            imageView = (ImageView) itemView.findViewById(R.id.promotion_list_image);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            titleText = (TextView) itemView.findViewById(R.id.promotion_list_title);
            expireImage = (ImageView)itemView.findViewById(R.id.promotion_list_item_expire_image);
        }

        private void bindStyle() {
            ColorHelper.setGradientBackground(itemView);
            titleText.setTextColor(ColorHelper.getAccentColor());
            ColorHelper.setPanelBackground(divider);
        }

        /**
         * Logs promotion_img_url while the image actually loaded comes from new_promotion_img_url.
         */
        private void bind(PromotionData promotion) {
            Logger.log("", promotion.promotion_img_url);
            this.promotion = promotion;

            // Tagging the view with the URL before the load starts is what a listener that checks
            // the tag compares against when the image arrives.
            imageView.setTag(promotion.new_promotion_img_url);
            // 加载图片
            ImageLoaderUtil.displayImage(imageView, promotion.new_promotion_img_url, ImageLoaderUtil.adOptions);

            // An empty promotion_name gives the fixed placeholder title; otherwise name and
            // description are joined by a double dash, e.g. name A and description B give A——B.
            if (CommonUtil.isEmpty(promotion.promotion_name)) {
                titleText.setText("活动名称");
            } else {
                titleText.setText(promotion.promotion_name + "——" + promotion.promotion_desc);
            }

            // Only status "1" gets the running icon; every other value, including an empty one,
            // gets the expired icon, while a null status would throw.
            if(promotion.promotion_status.equals("1")){
                expireImage.setBackgroundResource(R.drawable.huodong_icon_jinxing);
            }
            else{
                expireImage.setBackgroundResource(R.drawable.huodong_icon_guoqi);
            }
        }
    }

    @Override
    public Object getItem(int position) {
        return getPromotion(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * The list is swapped by reference with no change notice sent here, and a null list would make
     * getCount throw.
     */
    public void setPromotions(List<PromotionData> promotions)
    {
        this.promotions = promotions;
    }

    public View getView(final int position, View view, ViewGroup parent) {
        PromotionHolder holder;

        if (view == null) {
            // Inflated with no parent, so the row's layout parameters come from the list at attach
            // time.
            view = inflater.inflate(R.layout.list_item_promotion, null, false);
            holder = new PromotionHolder(view);
            view.setTag(holder);
        }
        else
        {
            holder = (PromotionHolder) view.getTag();
        }

        // Binds on every call, recycled or new, because the recycled holder still shows the
        // previous promotion.
        holder.bind(promotions.get(position));
        return holder.itemView;
    }

    /**
     * Volley image callback that writes to the view only while the view still expects the URL that
     * answered.
     */
    class PromotionImageListener implements ImageLoader.ImageListener {
        public ImageView imageView;
        public int errorImageResId;

        public PromotionImageListener(ImageView imageView, int errorImageResId) {
            this.imageView = imageView;
            this.errorImageResId = errorImageResId;
            Logger.error("MyListener", "imageView = " + imageView);
        }

        /**
         * If the tag is URL X and X answers, its bitmap is set; if the row was rebound to URL Y
         * meanwhile, the answer for X is ignored; if the tag is null, the error image is shown.
         */
        @Override
        public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
            // 是否需要检查URL(防止因Recycle等情况，图片异步加载后显示错位)
            if (imageView.getTag() != null &&
                    imageView.getTag().toString().equals(response.getRequestUrl())) {
                imageView.setImageBitmap(response.getBitmap());
            } else if (imageView.getTag() == null) {
                imageView.setImageResource(errorImageResId);
            }
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            // Any load error shows the error image without checking the tag.
            imageView.setImageResource(errorImageResId);
        }
    }

}
