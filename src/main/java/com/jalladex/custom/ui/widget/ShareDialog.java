/*
 * Offers four share channels, the tv_weixin, tv_pengyouquan, tv_qq and tv_qzone views, in a
 * cancelable full-width dialog. The chosen channel goes to ShareHelper together with share data
 * picked by shareType. Each constructor stores the context, the type and at most one payload
 * object, whose share field is read only when a channel is tapped. Taps pass through
 * itemClickListener to onShareChannelClick, which maps the view id to channel 1–4, calls share and
 * then dismisses.
 */
package com.jalladex.custom.ui.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.jalladex.custom.R;
import com.jalladex.custom.application.AppContext;
import com.jalladex.custom.net.entity.CinemaData;
import com.jalladex.custom.net.entity.MovieData;
import com.jalladex.custom.net.entity.Order;
import com.jalladex.custom.net.entity.PromotionData;

import app.util.ShareHelper;

import base.Logger;

/**
 * 分享对话框
 */
public class ShareDialog extends Dialog {

    public Button cancelButton;
    public Context context;

    private TextView weixinView;
    private TextView friendCircleView;
    private TextView qqView;
    private TextView qzoneView;

    private MovieData movieData;
    private CinemaData cinemaData;
    private PromotionData promotion;
    /**
     * Selects the payload in share: 1 movieData, 2 cinemaData, 3 promotion, 5 the app-wide
     * AppContext shareInfo, 6 order. Type 4 and any other value share nothing.
     */
    private int shareType = 0;
    private Order order;
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onShareChannelClick(v);
        }
    };


    /**
     * Leaves every payload null, so only type 5, or a type that shares nothing, avoids a
     * NullPointerException in share.
     */
    public ShareDialog(Context context, int type) {
        super(context, R.style.transparentFrameWindowStyle);
        this.context = context;
        this.shareType = type;
        configure();
    }


    /**
     * share reads movieData only when type is 1.
     */
    public ShareDialog(Context context, int type, MovieData movieData) {
        super(context, R.style.transparentFrameWindowStyle);
        this.context = context;
        this.shareType = type;
        this.movieData = movieData;
        configure();
    }


    /**
     * share reads cinemaData only when type is 2.
     */
    public ShareDialog(Context context, int type, CinemaData cinemaData) {
        super(context, R.style.transparentFrameWindowStyle);
        this.context = context;
        this.shareType = type;
        this.cinemaData = cinemaData;
        configure();
    }

    /**
     * share reads promotion only when type is 3.
     */
    public ShareDialog(Context context, int type, PromotionData promotion) {
        super(context, R.style.transparentFrameWindowStyle);
        this.context = context;
        this.shareType = type;
        this.promotion = promotion;
        configure();
    }

    /**
     * share reads order only when type is 6.
     */
    public ShareDialog(Context context, int type, Order order) {
        super(context, R.style.transparentFrameWindowStyle);
        this.context = context;
        this.shareType = type;
        this.order=order;
        configure();
    }

    private void configure() {
        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }

    @Override
    public void show() {
        Logger.e("photodialog", "------------show1");
        super.show();
        Logger.e("photodialog", "------------show2");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.e("photodialog", "------------onCreate");
        setContentView(R.layout.dialog_share);
        Window window = getWindow();
        window.setWindowAnimations(R.style.main_menu_animstyle);//设置窗口弹出动画
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.x = 0;//设置Dialog的位置
        // context must be an Activity for this cast, whichever constructor was used.
        wl.y = ((Activity) context).getWindowManager().getDefaultDisplay().getHeight();
        wl.width = WindowManager.LayoutParams.MATCH_PARENT;// 设置宽度
        wl.height = WindowManager.LayoutParams.WRAP_CONTENT;//设置高度;
        // This must run after setContentView so findViewById finds the layout's views.
        bindViews();
    }


    private void bindViews() {
        cancelButton = (Button) findViewById(R.id.btn_cancel);
        weixinView = (TextView) findViewById(R.id.tv_weixin);
        friendCircleView = (TextView) findViewById(R.id.tv_pengyouquan);
        qqView = (TextView) findViewById(R.id.tv_qq);
        qzoneView = (TextView) findViewById(R.id.tv_qzone);

        weixinView.setOnClickListener(itemClickListener);
        friendCircleView.setOnClickListener(itemClickListener);
        qqView.setOnClickListener(itemClickListener);
        qzoneView.setOnClickListener(itemClickListener);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    /**
     * Maps the tapped view to a channel number, for example tv_qq to share(3). The dialog is
     * dismissed after share returns, and also when the id matches no branch.
     */
    private void onShareChannelClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_weixin) {
            share(1);
            Log.e("weixin", "weixin");
        } else if (id == R.id.tv_pengyouquan) {
            share(2);
            Log.e("pengyouquan", "pengyouquan");
        } else if (id == R.id.tv_qq) {
            share(3);
            Log.e("qqqqqqqqq", "qqqqqqqqqq");
        } else if (id == R.id.tv_qzone) {
            share(4);
            Log.e("tv_qzone", "tv_qzone");
        }
        this.dismiss();
    }

    /**
     * Each call creates a new ShareHelper from the dialog's context and passes it the channel and
     * the payload's share data.
     */
    private void share(int ch) {
        Logger.e("shareType","channel = "+ch+" type = "+shareType);
        if (shareType == 1) {
            new ShareHelper(context).share(ch, movieData.share);
            Logger.e("shareType","shareInfo = "+movieData.share);
        } else if (shareType == 2) {
            new ShareHelper(context).share(ch, cinemaData.share);
            Logger.e("shareType","shareInfo = "+cinemaData.share);
        } else if(shareType==3){
            new ShareHelper(context).share(ch, promotion.share);
            Logger.e("shareType","shareInfo = "+promotion.share);
        }else if(shareType==4){
        }else if(shareType==5){
            // Type 5 uses the share info held by AppContext rather than one passed in to this
            // dialog.
            new ShareHelper(context).share(ch, AppContext.getInstance().shareInfo);
        }else if(shareType==6){
            new ShareHelper(context).share(ch, order.share);
        }
    }


}
