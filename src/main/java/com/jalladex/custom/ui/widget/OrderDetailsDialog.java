/*
 * Shows order items in a vertical RecyclerView, with an optional total price and an optional
 * return-ticket note, inside a cancelable full-width dialog. The constructor only stores the items
 * and texts and sets the cancel behaviour. The layout is inflated and the views are bound in
 * onCreate, so the stored values are read when the dialog is first shown. Tapping the cancel
 * button or the top area dismisses the dialog.
 */
package com.jalladex.custom.ui.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.adapter.OrderDetailAdapter;

import app.util.CommonUtil;

import com.jalladex.custom.R;
import com.jalladex.custom.color.ColorHelper;
import com.jalladex.custom.entity.OrderDetailItem;

import java.util.List;

/**
 * 订单详情对话框
 */
public class OrderDetailsDialog extends Dialog {

    public RecyclerView orderList;
    public Button cancelButton;
    public RelativeLayout topLayout;
    public Context context;
    List<OrderDetailItem> orderItems;

    private int mode = 0;
    private String totalPrice;
    private String returnTicketText;
    private TextView totalPriceView;
    private TextView returnTicketView;

    private View.OnClickListener emptyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

        }
    };


    /**
     * context must be an Activity, because onCreate casts it to read the display height.
     */
    public OrderDetailsDialog(Context context, int mode, List<OrderDetailItem> orderItems, String totalPrice, String returnTicketText) {
        super(context, R.style.transparentFrameWindowStyle);
        this.context = context;
        this.mode = mode;
        this.orderItems = orderItems;
        this.totalPrice = totalPrice;
        this.returnTicketText = returnTicketText;
        configure();
    }

    private void configure() {
        // Both the back key and a touch outside the window cancel the dialog.
        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }

    @Override
    public void show() {
        super.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_order_details);
        Window window = getWindow();
        window.setWindowAnimations(R.style.main_menu_animstyle);//设置窗口弹出动画
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.x = 0;//设置Dialog的位置
        // The vertical offset is the full display height in pixels, read through the Activity's
        // window manager.
        wl.y = ((Activity) context).getWindowManager().getDefaultDisplay().getHeight();
        wl.width = WindowManager.LayoutParams.MATCH_PARENT;// 设置宽度
        wl.height = WindowManager.LayoutParams.WRAP_CONTENT;//设置高度;

        // This must run after setContentView, or findViewById would not find the layout's views.
        bindViews();
    }


    private void bindViews() {
        cancelButton = (Button) findViewById(R.id.btn_cancel);
        orderList = (RecyclerView) findViewById(R.id.rv_order_details);
        topLayout = (RelativeLayout) findViewById(R.id.rl_order_details_top);
        totalPriceView = (TextView) findViewById(R.id.order_zongjia);
        returnTicketView = (TextView) findViewById(R.id.tv_return_ticket);
        ColorHelper.setNavBackground(cancelButton);
        topLayout.setOnClickListener(emptyClickListener);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        // This listener replaces the one set above, so a tap on the top area dismisses the dialog.
        topLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        orderList.setLayoutManager(layoutManager);
        // The adapter receives the list exactly as it was passed to the constructor.
        orderList.setAdapter(new OrderDetailAdapter(orderItems));
        // Each text is set only when CommonUtil.isNotEmpty accepts it, so an empty value leaves
        // the layout's own text in place.
        if(CommonUtil.isNotEmpty(totalPrice)){
            // Puts the yen sign (U+00A5) in front of the price after CommonUtil.trimTrailingZeros
            // has processed it.
            totalPriceView.setText("\u00a5" + CommonUtil.trimTrailingZeros(totalPrice));
        }
        if(CommonUtil.isNotEmpty(returnTicketText)){
            returnTicketView.setText(returnTicketText);
        }
    }


}
