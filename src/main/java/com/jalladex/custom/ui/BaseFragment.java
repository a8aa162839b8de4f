/*
 * Abstract fragment base that, when its view is created, may register a broadcast receiver through
 * the app's event dispatcher, inflates the subclass layout, fetches the host activity's nav bar
 * and then runs the subclass hooks in a fixed order. Subclasses supply the layout id and the init
 * hooks. Visibility changes reported through setUserVisibleHint call loadData. It also manages one
 * wait dialog and an error overlay found under rl_error in the inflated layout. The public static
 * fields hold state shared by every instance.
 */
package com.jalladex.custom.ui;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalladex.custom.R;
import com.jalladex.custom.application.AppContext;
import com.jalladex.custom.color.ColorHelper;
import com.jalladex.custom.net.entity.MemberCard;
import com.jalladex.custom.net.entity.Order;
import com.jalladex.custom.ui.widget.navigation.NavBarLayout;

import app.util.LoadingHelper;
import app.util.ToastUtils;

import base.Logger;

import broadcast.BroadcastManager;

/**
 * Fragment基类
 */
public abstract class BaseFragment extends Fragment implements BroadcastManager.BroadcastListener {

    /**
     * Static, so these belong to the class rather than to one fragment; currentOrder is read each
     * time a view is created.
     */
    public static Fragment currentFragment = null;
    public static String orderNum;
    public static String shareText;
    public static MemberCard memberCard = new MemberCard();
    public static Order currentOrder;
    /**
     * 当前fragment是否可见
     */
    protected boolean userVisible;
    protected String title;
    protected View rootView;
    protected NavBarLayout navBar;
    protected LoadingHelper orderHelper;
    protected Dialog waitDialog = null;
    private BroadcastReceiver broadcastReceiver;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        // The helper captures currentOrder as it is now; a later reassignment of the static
        // reaches this helper only after the view is created again.
        orderHelper = new LoadingHelper(getActivity(), currentOrder, "", null);

        if (shouldRegisterReceiver()) {
            BroadcastManager broadcastManager = AppContext.getInstance().getEventDispatcher();
            // onCreateView can run more than once for one fragment instance, so the previous
            // receiver is unregistered before it is replaced; otherwise each recreation would add
            // another receiver.
            if (broadcastReceiver != null) {
                broadcastManager.unregisterReceiver(broadcastReceiver);
            }
            broadcastReceiver = broadcastManager.createReceiver(this);
            IntentFilter filter = new IntentFilter();
            // Subclasses override addReceiverActions to listen for more actions; calling super
            // keeps MEMBER_CARD_DEFAULT in the filter.
            addReceiverActions(filter);
            broadcastManager.registerReceiver(broadcastReceiver, filter);
        }

        rootView = inflater.inflate(getLayoutId(), container, false);
        // The host activity must be a BaseActivity, or this cast throws ClassCastException.
        navBar = ((BaseActivity) getActivity()).getNavBar();

        // Hooks run in this order: views first, then saved-state arguments, then the nav bar, then
        // listeners. Listeners can therefore rely on views and arguments being set.
        initViews(inflater, container, rootView);
        initArguments(savedInstanceState);
        initNavBar(navBar);
        initListeners();

        return rootView;
    }

    protected boolean shouldRegisterReceiver() {
        return true;
    }

    protected void addReceiverActions(IntentFilter filter) {
        filter.addAction("MEMBER_CARD_DEFAULT");
    }

    @Override
    public void onBroadcast(String receiver, int code, Bundle extras) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.e("BaseFragment", " onDestroy mReceiver = " + broadcastReceiver);
        // The receiver is unregistered at fragment destruction, not in onDestroyView, because it
        // is kept per instance across view recreation.
        AppContext.getInstance().getEventDispatcher().unregisterReceiver(broadcastReceiver);
    }

    public void showWaitDialog(int pResId, boolean pIsCancelable, boolean pIsCancelableOnSide, DialogInterface.OnCancelListener pCancelListener) {
        //先关闭原来的对话框
        dismissWaitDialog();
        // A pResId of 0 falls back to the default please-wait text.
        String pLoadingString = pResId == 0 ? getString(R.string.common_please_wait) : getString(pResId);
        waitDialog = DialogFactory.createProgressDialog(getActivity(), pLoadingString, pIsCancelable, pIsCancelableOnSide, pCancelListener);
        waitDialog.show();
    }

    public void showDefaultWaitDialog() {
        showWaitDialog(R.string.common_please_wait, true, true, null);
    }

    public void dismissWaitDialog() {
        // Does nothing when no dialog was created or it is already hidden.
        if (waitDialog != null && waitDialog.isShowing()) {
            waitDialog.dismiss();
        }
    }

    public void showToast(String msg) {
        ToastUtils.showToast(msg);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    protected abstract int getLayoutId();

    /**
     * 初始化控件
     */
    protected abstract void initViews(LayoutInflater inflater, ViewGroup container, View rootView);

    protected abstract void initArguments(Bundle savedInstanceState);

    protected abstract void initNavBar(NavBarLayout navBar);

    protected abstract void initListeners();

    protected abstract void loadData();

    public void showErrorPage(String pMessage, boolean pBussy) {
        // The layout must contain rl_error, error_page_warning and error_page_image. Unlike
        // hideErrorPage, there is no try/catch here, so a missing view throws.
        final RelativeLayout rl_error = (RelativeLayout) rootView.findViewById(R.id.rl_error);
        TextView error_page_warning = (TextView) rl_error.findViewById(R.id.error_page_warning);
        error_page_warning.setTextColor(ColorHelper.getAccentColor());
        error_page_warning.setText(pMessage);
        ImageView error_page_image = (ImageView) rl_error.findViewById(R.id.error_page_image);
        // When pBussy is true, a fixed error icon is shown. When it is false, the image is hidden
        // and only the text remains.
        if (pBussy) {
            error_page_image.setImageResource(R.drawable.home_icon_error);
            error_page_image.setVisibility(View.VISIBLE);
        } else {
            error_page_image.setVisibility(View.GONE);
        }
        // The same listener is set on the container, the text and the image, so a tap anywhere on
        // the overlay reaches onErrorRetry.
        View.OnClickListener errorRetry = new View.OnClickListener() {
            @Override
            public void onClick(View pView) {
                onErrorRetry();
            }
        };
        rl_error.setOnClickListener(errorRetry);
        error_page_warning.setOnClickListener(errorRetry);
        error_page_image.setOnClickListener(errorRetry);
        rl_error.setVisibility(View.VISIBLE);
    }

    public void showErrorMessage(String pMessage) {
        showErrorPage(pMessage, false);
    }

    public void hideErrorPage() {
        // Exceptions are caught here, so this can be called before rootView exists or when the
        // layout has no rl_error.
        try {
            RelativeLayout rl_error = (RelativeLayout) rootView.findViewById(R.id.rl_error);
            rl_error.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 当fragment错误页面被点击时
     */
    public void onErrorRetry() {
    }

    /**
     * fragment 显示时调用
     */
    protected void onVisible() {
        loadData();
    }

    /**
     * fragment 隐藏时调用
     */
    protected void onInvisible() {
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Every true hint calls onVisible and so loadData, so repeated true hints reload each
        // time. The hint can arrive before onCreateView, in which case loadData runs before the
        // views exist.
        if (getUserVisibleHint()) {
            userVisible = true;
            onVisible();
        } else {
            userVisible = false;
            onInvisible();
        }
    }
}
