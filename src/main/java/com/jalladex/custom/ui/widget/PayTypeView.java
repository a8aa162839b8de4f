/*
 * Builds a vertical list of payment-method rows from the pay types cached in AppContext and keeps
 * at most one row's CheckBox checked, like a radio group. When payFilter is empty, the loop first
 * removes entries whose code is "weixinApp". Each CheckBox is tagged with its row index, which
 * ties it to both checkBoxes and payTypes. Tapping a row or its box updates selectedIndex, and
 * getPayType maps that index back to a pay_code. The first row starts checked.
 */
package com.jalladex.custom.ui.widget;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import base.Logger;

import com.jalladex.custom.R;
import com.jalladex.custom.application.AppContext;
import com.jalladex.custom.color.ColorHelper;
import com.jalladex.custom.net.entity.PayTypeEntity;

import app.util.CommonUtil;

import java.util.List;

/**
 * 支付方式
 */
public class PayTypeView extends LinearLayout implements CompoundButton.OnCheckedChangeListener {

    /**
     * The list order sets the row order and the indexes used as CheckBox tags.
     */
    private final List<PayTypeEntity> payTypes;

    public static final int TYPE_FIRST = 0;
    public static final int TYPE_SECOND = 1;
    public static final int TYPE_THIRD = 2;

    /**
     * Index shared by payTypes and checkBoxes. Checking the first box in the constructor sets it
     * to 0 through onCheckedChanged.
     */
    private int selectedIndex;
    private CheckBox[] checkBoxes;

    public PayTypeView(Context context, String payFilter) {
        super(context);
        setOrientation(LinearLayout.VERTICAL);
        payTypes = AppContext.getInstance().cache.getPayTypes();

        if (CommonUtil.isEmpty(payFilter)) {//过滤微信支付
            for (int i = 0; i < payTypes.size(); i++) {
                if (payTypes.get(i).pay_code.equals("weixinApp")) {
                    payTypes.remove(i);
                }
            }
        }
        // The array is sized after filtering, so array indexes match list indexes.
        checkBoxes = new CheckBox[payTypes.size()];
        for (int i = 0; i < payTypes.size(); i++) {
            Log.e("mList====", "" + payTypes.get(i).pay_code);
            // Only the last row passes true, which hides its divider.
            if (i == payTypes.size() - 1) {
                addPayTypeView(i, payTypes.get(i), true);
            } else {
                addPayTypeView(i, payTypes.get(i), false);
            }
        }
        //默认选中第一个item
        if (payTypes.size() != 0)
            checkBoxes[0].setChecked(true);
    }


    private void addPayTypeView(int i, PayTypeEntity entity, boolean isDivider) {
        // The row is inflated without a parent, then addView gives it this LinearLayout's default
        // layout params.
        final View itemView = LayoutInflater.from(getContext()).inflate(R.layout.layout_pay_type, null, false);
        ColorHelper.setTransparentBackground(itemView);
        ImageView payIcon = (ImageView) itemView.findViewById(R.id.pay_type_icon);
        TextView payName = (TextView) itemView.findViewById(R.id.pay_type_name);
        CheckBox check = (CheckBox) itemView.findViewById(R.id.pay_type_check);
        View dividerView = itemView.findViewById(R.id.pay_type_divider);
        // When isDivider is true, the divider is set to a height of 1 pixel and hidden with GONE.
        if (isDivider) {
            dividerView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
            dividerView.setVisibility(View.GONE);
        }
        // getPayIcon returns 0 for a code it does not recognise.
        payIcon.setImageResource(getPayIcon(entity.pay_code));
        payName.setText(entity.pay_name);
        payName.setTextColor(ColorHelper.getAccentColor());
        check.setOnCheckedChangeListener(this);
        // The boxed index lets both click paths find the row's position in checkBoxes and
        // payTypes.
        check.setTag(Integer.valueOf(i));
        dividerView.setBackgroundColor(getResources().getColor(R.color.horizontal_divider_f1));
        check.setBackgroundResource(R.drawable.selector_pay_type);
        checkBoxes[i] = check;
        // A row tap checks this row's box and unchecks the others. Each setChecked call also fires
        // onCheckedChanged.
        itemView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckBox mCheckBox = (CheckBox) itemView.findViewById(R.id.pay_type_check);
                selectedIndex = (Integer) mCheckBox.getTag();
                Logger.e("setOnClickListener", "mCheckedId:" + selectedIndex);
                for (CheckBox cb : checkBoxes) {
                    if (mCheckBox == cb) {
                        cb.setChecked(true);
                    } else {
                        cb.setChecked(false);
                    }
                }
            }
        });
        this.addView(itemView);
    }

    /**
     * alipay and alipayApp map to the same icon. A null code throws NullPointerException at the
     * first equals call.
     */
    private int getPayIcon(String code) {
        int res = 0;
        if (code.equals("unionPay")) {
            res = R.drawable.zhifu_fangshi_icon_yinlian;
        } else if (code.equals("weixinApp")) {
            res = R.drawable.zhifu_fangshi_icon_weixinzhifu;
        } else if (code.equals("alipay")){
            res = R.drawable.zhifu_fangshi_icon_zhifubao;
        }else if(code.equals("alipayApp")){
            res = R.drawable.zhifu_fangshi_icon_zhifubao;
        }
        return res;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            // Unchecking the other boxes re-enters this method with isChecked false, which does
            // nothing, so the calls do not loop.
            selectedIndex = (Integer) buttonView.getTag();
            for (CheckBox cb : checkBoxes) {
                if (cb != buttonView) {
                    cb.setChecked(false);
                }
            }
        }
    }

    public String getPayType() {
        // Returns null when no pay types exist; otherwise returns the code at selectedIndex, for
        // example payTypes[1].pay_code after the second row is tapped.
        return payTypes != null && payTypes.size() != 0 ? payTypes.get(selectedIndex).pay_code : null;
    }

}
