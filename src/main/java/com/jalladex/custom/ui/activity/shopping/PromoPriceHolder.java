/*
 * Binds a food item's promotion into a header row: promo price, the regular price struck through,
 * stock or fallback text, and a purchase-limit note. bind hides the row first and shows it only
 * for qualifying promotions, so a reused holder never keeps an earlier item's promotion visible.
 */
package com.jalladex.custom.ui.activity.shopping;

import android.graphics.Paint;
import android.view.View;
import android.widget.TextView;

import com.jalladex.custom.R;
import com.jalladex.custom.entity.FoodBean;

import app.util.CommonUtil;
import app.util.UiUtils;

public class PromoPriceHolder {
    public TextView remainNumView, promoPriceView, remindView, originalPriceView;
    public View rootView;

    public PromoPriceHolder(View view) {
        rootView = view;
        promoPriceView = (TextView) view.findViewById(R.id.tv_tehui_price_head);
        originalPriceView = (TextView) view.findViewById(R.id.tv_tehui_price_original_head);
        remainNumView = (TextView) view.findViewById(R.id.tv_tehui_num_head);
        remindView = (TextView) view.findViewById(R.id.tv_tehui_remind_head);

    }

    public void bind(FoodBean foodBean) {
        rootView.setVisibility(View.GONE);
        // Shown only when promo_id is non-empty and promo_is_addition_type is exactly "0"; that
        // field must be non-null whenever promo_id is set.
        if(CommonUtil.isNotEmpty(foodBean.promo_id) && !foodBean.promo_is_addition_type.equals("1") && foodBean.promo_is_addition_type.equals("0")){

            // 1. handle for promotion price
            rootView.setVisibility(View.VISIBLE);
            promoPriceView.setText(foodBean.promo_price);
            originalPriceView.setText("" + foodBean.price);
            // setFlags replaces all paint flags, so anti-aliasing is set together with
            // strike-through.
            originalPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG|Paint.ANTI_ALIAS_FLAG);
            //库存文字未设置时, 原价改显示在库存view上
            if (!UiUtils.setStockText(remainNumView, foodBean, "")) {
                originalPriceView.setVisibility(View.GONE);
                remainNumView.setVisibility(View.VISIBLE);
                remainNumView.setText("" + foodBean.price);
                remainNumView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG|Paint.ANTI_ALIAS_FLAG);
            }
            UiUtils.setPurchaseLimitText(remindView, "" + foodBean.promo_num);


        }
    }
}
