/*
 * Supplies poster views for a cover-flow widget, one per PlayInfo in the list. Each call inflates
 * a new view, sizes it to 87 by 122 dp, loads the poster image, and draws a frame when its
 * position equals selectedPosition.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jalladex.custom.R;
import com.jalladex.custom.color.ColorHelper;
import com.jalladex.custom.net.entity.PlayInfo;
import com.jalladex.custom.ui.widget.fancycoverflow.CoverFlowAdapter;
import com.jalladex.custom.ui.widget.fancycoverflow.FancyCoverFlow;

import java.util.ArrayList;
import java.util.List;

import base.Logger;
import app.util.CommonUtil;
import app.util.ImageLoaderUtil;

public class StageAdapter extends CoverFlowAdapter {

    private Context context;
    private FancyCoverFlow coverFlow;
    private LayoutInflater inflater;
    /**
     * Zero means the size has not been computed yet. Both sizes are converted from dp on the first
     * view and then reused.
     */
    private int itemWidth = 0;
    private int itemHeight = 0;
    private List<PlayInfo> playInfos = new ArrayList<>();

    /**
     * Read only while views are being created, so a change shows only on views created afterwards.
     */
    public int selectedPosition = 0;

    public StageAdapter(Context context, FancyCoverFlow fancyCoverFlow) {
        this.context = context;
        this.coverFlow = fancyCoverFlow;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View createItemView(int position, View convertView, ViewGroup viewGroup) {
        // convertView is ignored, and a fresh view is inflated for every position.
        convertView = inflater.inflate(R.layout.layout_main_stage, null, false);
        convertView.setBackgroundColor(ColorHelper.getColor(2));
        ImageView iconImageView = (ImageView) convertView.findViewById(R.id.main_stage_image);
        RelativeLayout rl_body = (RelativeLayout) convertView.findViewById(R.id.rl_body);
        ImageView main_stage_promo_type = (ImageView) convertView.findViewById(R.id.main_stage_promo_type_image);
        if (itemHeight == 0 || itemWidth == 0) {
            itemWidth = CommonUtil.dipToPx(context, 87);
            itemHeight = CommonUtil.dipToPx(context, 122);
        }
        if (selectedPosition == position) {
            // Padding of 6 px on each side lets the colored background show as a frame around the
            // poster.
            rl_body.setPadding(6, 6, 6, 6);
            rl_body.setBackgroundColor(ColorHelper.getColor(13));
        } else {
            rl_body.setPadding(0, 0, 0, 0);
            rl_body.setBackgroundResource(0);
        }
        convertView.setLayoutParams(new FancyCoverFlow.LayoutParams(itemWidth, itemHeight));
        PlayInfo item = playInfos.get(position);
        ImageLoaderUtil.displayImage(iconImageView, item.movie_img_url, ImageLoaderUtil.posterOptions);
        Logger.e("MainStageAdapter", " position = " + position + " img_url = " + item.movie_img_url);
        // Only a promotion_type of "1" shows the promotion badge; empty or other values hide it.
        if (CommonUtil.isNotEmpty(item.promotion_type) && item.promotion_type.equals("1")) {
            main_stage_promo_type.setVisibility(View.VISIBLE);
        } else {
            main_stage_promo_type.setVisibility(View.GONE);
        }
        return convertView;
    }

    @Override
    public int getCount() {
        return playInfos.size();
    }

    @Override
    public Object getItem(int position) {
        return playInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Keeps the caller's list itself. getCount and getItem read it directly, so it must not be
     * null.
     */
    public void setPlayInfos(List<PlayInfo> event) {
        this.playInfos = event;
    }
}
