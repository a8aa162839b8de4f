/*
 * Abstract fragment base that logs each lifecycle callback through Logger under the concrete
 * class's simple name. In onCreateView it inflates the subclass layout and runs initViews,
 * loadData, afterViewInit and initListeners in that order. It can show an error either as a toast
 * or as an overlay inside rl_error, with taps routed to onErrorRetry. It also manages one wait
 * dialog.
 */
package com.jalladex.custom.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalladex.custom.R;
import com.jalladex.custom.color.ColorHelper;

import util.StringUtils;
import app.util.ToastUtils;

import base.Logger;

/**
 * Fragment基类，用于代理Fragment的生命周期，输出日志，方便调试
 */
public abstract class LoggedFragment extends Fragment {

    protected String tag;
    public View contentView = null;
    protected Dialog waitDialog = null;

    public LoggedFragment() {
        // getClass() returns the runtime subclass, so every log line names the concrete fragment
        // rather than LoggedFragment.
        tag = getClass().getSimpleName();
    }

    @Override
    public void onAttach(Activity activity) {
        Logger.e(tag, "onAttach");
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.e(tag, "onCreate");
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Logger.e(tag, "onActivityCreated");
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.e(tag, "onCreateView");
        // contentView is assigned before initPage, so findView and the error helpers work inside
        // the init hooks.
        contentView = inflater.inflate(getLayoutId(), container, false);
        initPage();
        return contentView;
    }

    protected View findView(int pResId) {
        // Valid only after onCreateView has inflated contentView; before that, contentView is
        // null.
        return contentView.findViewById(pResId);
    }

    public void initPage() {
        initViews();
        // loadData runs before afterViewInit and initListeners, so any loading it starts begins
        // before listeners are attached.
        loadData();
        afterViewInit();
        initListeners();
    }

    @SuppressWarnings("unused")
    protected void afterViewInit() {
    }

    protected abstract void initViews();

    /**
     * 错误页被点击时调用
     */
    public void onErrorRetry() {
    }

    protected abstract void loadData();

    protected abstract void initListeners();

    protected abstract int getLayoutId();

    @Override
    public void onStart() {
        Logger.e(tag, "onStart");
        super.onStart();
    }

    @Override
    public void onResume() {
        Logger.e(tag, "onResume");
        super.onResume();
    }

    @Override
    public void onPause() {
        Logger.e(tag, "onPause");
        super.onPause();
    }

    @Override
    public void onStop() {
        Logger.e(tag, "onStop");
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        Logger.e(tag, "onDestroyView");
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        Logger.e(tag, "onDestroy");
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        // Unlike the other callbacks, this one logs after calling super.
        super.onDetach();
        Logger.e(tag, "onDetach");
    }

    @Override
    public void onLowMemory() {
        Logger.e(tag, "onLowMemory");
        super.onLowMemory();
    }

    /**
     * When pShowToast is true, only a toast appears, skipped for an empty message, and the overlay
     * is left untouched. When it is false, the overlay is shown, with pBussyRes used only when
     * pBussy is true, and any exception such as a missing view is caught and printed.
     */
    private void showErrorPage(boolean pShowToast, String pMessage, boolean pBussy, int pBussyRes) {
        if (pShowToast) {
            if (StringUtils.isNotEmpty(pMessage)) {
                ToastUtils.showToast(pMessage);
            }
        } else {
            try {
                final RelativeLayout rl_error = (RelativeLayout) contentView.findViewById(R.id.rl_error);
                TextView error_page_warning = (TextView) rl_error.findViewById(R.id.error_page_warning);
                ColorHelper.setTextColorByIndex(error_page_warning, 14);
                error_page_warning.setText(pMessage);
                ImageView error_page_image = (ImageView) rl_error.findViewById(R.id.error_page_image);
                if (pBussy) {
                    error_page_image.setImageResource(pBussyRes);
                    error_page_image.setVisibility(View.VISIBLE);
                } else {
                    error_page_image.setVisibility(View.GONE);
                }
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
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void showErrorToast(String pMessage) {
        // On the toast path, the busy flag and icon arguments are not used.
        showErrorPage(true,pMessage,false, R.drawable.home_icon_error);
    }

    public void showErrorPageWithIcon(String pMessage, int pIconRes) {
        // An icon of 0 selects the default dingdan drawable. Both branches show the image.
        if (pIconRes == 0) {
            showErrorPage(false, pMessage,true,R.drawable.dingdan);
        } else {
            showErrorPage(false,pMessage,true,pIconRes);
        }
    }

    public void hideErrorPage() {
        try {
            RelativeLayout rl_error = (RelativeLayout) contentView.findViewById(R.id.rl_error);
            rl_error.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showWaitDialog(int pResId, boolean pIsCancelable, boolean pIsCancelableOnSide, DialogInterface.OnCancelListener pCancelListener) {
        //先关闭原来的对话框
        dismissWaitDialog();
        // A pResId of 0 falls back to the default please-wait text. Any earlier dialog is
        // dismissed first, so only one dialog is shown at a time.
        String pLoadingString = pResId == 0 ? getString(R.string.common_please_wait) : getString(pResId);
        waitDialog = DialogFactory.createProgressDialog(getActivity(), pLoadingString, pIsCancelable, pIsCancelableOnSide, pCancelListener);
        waitDialog.show();
    }

    public void showDefaultWaitDialog() {
        showWaitDialog(R.string.common_please_wait, true, true, null);
    }

    public void showWaitDialogCancelable(boolean pIsCancelableOnSide) {
        // Passes true for pIsCancelable with no cancel listener; only the outside-touch flag comes
        // from the caller.
        showWaitDialog(R.string.common_please_wait, true, pIsCancelableOnSide, null);
    }

    public void dismissWaitDialog() {
        // Does nothing when no dialog was created or it is already hidden.
        if (waitDialog != null && waitDialog.isShowing()) {
            waitDialog.dismiss();
        }
    }

    public void showToast(String pMessage) {
        ToastUtils.showToast(pMessage);
    }

    @SuppressWarnings("unused")
    private void showToastRes(int pMessageRes) {
        ToastUtils.showToastRes(pMessageRes);
    }
}
