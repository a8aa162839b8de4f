/*
 * Lets the user spend points on items from a paged list: it shows the current balance, fetches
 * pages of Score items through ApiClient.getPointList, and sends an exchange once an item is
 * confirmed. Both requests report to one requestCallback, which tells them apart by URL.
 * ExchangeAdapter is given handler9, and a what == 100 message carrying a Score there stores its
 * cost and opens a confirm dialog whose positive choice calls ApiClient.exchangePoint. A
 * successful exchange lowers the local balance by the stored cost, writes it back to the shared
 * user data and reloads the first page.
 */
package com.jalladex.custom.ui.activity.mine;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.ApiClient;
import net.HttpClient;
import net.HttpResponse;

import app.adapter.ExchangeAdapter;

import com.google.gson.reflect.TypeToken;
import com.jalladex.custom.R;
import com.jalladex.custom.application.AppContext;
import com.jalladex.custom.color.ColorHelper;
import com.jalladex.custom.entity.Score;
import com.jalladex.custom.net.entity.UserData;
import com.jalladex.custom.ui.BaseActivity;
import com.jalladex.custom.ui.DialogFactory;
import com.jalladex.custom.ui.widget.maipinrefreshlistview.PullToRefreshBase;
import com.jalladex.custom.ui.widget.maipinrefreshlistview.PullToRefreshListView;

import app.util.ActivityNavigator;
import util.JsonUtils;
import util.StringUtils;
import app.util.ToastUtils;

import base.Logger;
import base.NumberUtil;

import java.util.ArrayList;
import java.util.List;

public class ExChangeActivity extends BaseActivity implements View.OnClickListener {
    private PullToRefreshListView listView; // 积分列表
    private LinearLayout backLayout; // 返回按钮
    private TextView cinemaTitleView; // 标题
    private TextView scoreValueView; // 积分值
    private TextView scoreRecordView; // 查看兑换记录
    /**
     * Backing list handed to every ExchangeAdapter built here; page 1 clears and refills it in
     * place and later pages append to it.
     */
    private List<Score> scoreList;
    private ExchangeAdapter exchangeAdapter;
    private RelativeLayout titleLayout;
    private int points;// 用户积分
    /**
     * Set when an item is chosen in handler9 and read again only when the exchange succeeds, so it
     * is the amount subtracted from points.
     */
    private int exchangeCost;// 兑换花费积分

    private Handler handler9 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The message carries the chosen Score in obj; its point string is parsed for the
            // later subtraction and its id goes to the dialog so the exchange request targets that
            // item.
            if (msg.what == 100) { // 列表中选择了要兑换的项目
                Score score = (Score) msg.obj;
                exchangeCost = Integer.valueOf(score.point);
                showExchangeConfirm("您目前拥有" + points + "积分，需花费" + score.point + "积分，是否确认兑换", score.id);
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.mine_exchange;
    }

    @Override
    protected void initView() {
        listView = (PullToRefreshListView) findViewById(R.id.lv_exchange);
        // BOTH allows pull-down to reload and pull-up to fetch the next page; the callback narrows
        // this to PULL_FROM_START once a later page comes back empty.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        backLayout = (LinearLayout) findViewById(R.id.ll_back);
        cinemaTitleView = (TextView) findViewById(R.id.tv_cinema_title);
        scoreValueView = (TextView) findViewById(R.id.tv_my_score_value);
        scoreRecordView = (TextView) findViewById(R.id.tv_score_record);
        titleLayout = (RelativeLayout) findViewById(R.id.rl_title);

        backLayout.setOnClickListener(this);
        scoreRecordView.setOnClickListener(this);

        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down restarts at page 1 without the waiting indicator, since the list shows
                // its own refresh header.
                pageIndex = 1;
                loadPage(pageIndex, false);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The counter is advanced before the request; the callback steps it back if that
                // page fails, so the next pull-up asks for the same page again.
                pageIndex++;
                loadPage(pageIndex, false);
            }
        });
    }

    @Override
    protected void initData() {
        scoreList = new ArrayList<Score>();
        // The adapter receives handler9 so a selection in the list reaches the confirm dialog.
        exchangeAdapter = new ExchangeAdapter(scoreList, handler9);

        UserData userData = AppContext.getInstance().appInfo.userData;

        // points stays 0 when there is no user data or its points string is not a number.
        if (userData != null) {
            try {
                points = Integer.valueOf(userData.points);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        pageIndex = 1;
        // The first load shows the waiting indicator; showPoints runs at once from the cached
        // balance and does not wait for the list.
        loadPage(pageIndex, true);
        showPoints();
    }

    @Override
    public void onErrorMessage(String msg) {
        // Retry starts again from the first page with the waiting indicator.
        pageIndex = 1;
        loadPage(pageIndex, true);
    }

    /**
     * Shared by the pull listeners and the callback, which reads it to decide whether a list
     * response replaces or appends; loadPage's parameter of the same name shadows it.
     */
    private int pageIndex = 1;

    public void loadPage(int pageIndex, boolean isReloadPage) {
        // Only full reloads show the waiting indicator; every response calls dismissLoading either
        // way.
        if (isReloadPage) showDefaultWaiting();
        ApiClient.getPointList(pageIndex, requestCallback);
    }

    private void showPoints() {
        scoreValueView.setText(formatPoints("" + points) + " 积分");
    }

    /**
     * 每三位插入一个逗号作为千位分隔符
     * 
     * @param str
     * @return
     */
    public String formatPoints(String str) {
        // Works from the right, moving the last three characters behind a comma on each loop: for
        // "1234567", reStr becomes ",567" then ",234,567" while str shrinks to "1", giving
        // "1,234,567". Strings of three or fewer characters come back unchanged, as does any str
        // that isNotEmpty rejects.
        if (StringUtils.isNotEmpty(str)) {
            int length = str.length();
            String reStr = "";
            while (length > 3) {
                reStr = "," + str.substring(length - 3, length) + reStr;
                length -= 3;
                str = str.substring(0, length);
            }
            return str + reStr;
        }
        return str;
    }

    @Override
    protected void onPostInit() {
        ColorHelper.setWhiteBackground(titleLayout);
    }

    @Override
    protected void initListener() {
        navBar.hide();
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.ll_back) { // 点击返回
            ExChangeActivity.this.finish();
        } else if (viewId == R.id.tv_score_record) {// 点击积分记录
            ActivityNavigator.openExchangeRecord(this);
        }
    }

    /**
     * Show Dialog
     * 
     * @param content
     */
    private void showExchangeConfirm(String content, final String exchangeId) {
        // Only the positive choice acts: it shows the waiting indicator and sends the exchange for
        // exchangeId, whose answer arrives in requestCallback; the negative and neutral handlers
        // do nothing.
        DialogFactory.showConfirmDialog(this, 0, getString(R.string.warm_tip), content, getString(R.string.common_ok), getString(R.string.order_payment_i_want), 0, new DialogFactory.ConfirmCallback() {

            @Override
            public void onPositive(int requestCode) {
                showDefaultWaiting();
                ApiClient.exchangePoint(exchangeId, requestCallback);
            }

            @Override
            public void onNegative(int requestCode) {
            }

            @Override
            public void onNeutral(int requestCode) {

            }
        });
    }

    private HttpClient.HttpCallback requestCallback = new HttpClient.HttpCallback() {

        @Override
        public void onResponse(String url, HttpResponse result) {
            // Every response, for either URL, hides the waiting indicator first.
            dismissLoading();
            if (url.equals("http://api.cinema-app.example/point/exchange")) { // 兑换
                Logger.debug(className, "data = " + result.data);
                if (result.isSuccess()) {
                    // A non-empty msg from the server is shown as is; otherwise a fixed success
                    // text is shown.
                    String msg = JsonUtils.getJsonString(result.data, "msg");
                    if (StringUtils.isNotEmpty(msg)) {
                        ToastUtils.showToast(msg);
                    } else {
                        ToastUtils.showToast("兑换成功，系统正在发放电子券，请稍后查看");
                    }
                    AppContext.getInstance().cache.putString("HAVE_NEW_COUPON", "1");
                    // The balance is updated locally rather than fetched again: with 5000 points
                    // and an exchangeCost of 1200 it becomes 3800, is stored in userData as "3800"
                    // and shown as "3,800 积分".
                    points = (int) NumberUtil.subtract(points, exchangeCost);
                    AppContext.getInstance().appInfo.userData.points = points + "";
                    showPoints();
                    pageIndex = 1;
                    // pageIndex is reset as well, so the list response that follows is treated as
                    // page 1 and replaces the list.
                    loadPage(1, true); // 兑换后刷新页面
                } else {
                    handleResponse(MODE_TOAST, url, result);
                }
            } else if (url.equals("http://api.cinema-app.example/point/get-list")) { // 获取兑换列表
                // Ends the pull header whether the page succeeded or not.
                listView.onRefreshComplete();
                if (result.isSuccess()) {
                    Logger.debug(className, "data = " + result.data);

                    List<Score> lists = (List<Score>) JsonUtils.fromJsonType(result.data, new TypeToken<List<Score>>() {
                    }.getType());
                    // Page 1 restores BOTH, undoing a PULL_FROM_START left by an earlier empty
                    // page, and replaces the data; an empty page 1 shows the error page with the
                    // 暂无数据 message.
                    if (pageIndex == 1) {
                        listView.setMode(PullToRefreshBase.Mode.BOTH);
                        if (lists != null && lists.size() > 0) {
                            scoreList.clear();
                            scoreList.addAll(lists);
                            exchangeAdapter = new ExchangeAdapter(scoreList, handler9);
                            listView.setAdapter(exchangeAdapter);
                        } else {
                            result.message = "暂无数据";
                            handleResponse(MODE_ERROR_PAGE, url, result);
                        }
                    } else {
                        // A later page appends to scoreList; an empty one leaves pageIndex as it
                        // is and turns off pull-up so no further pages are requested.
                        if (lists != null && lists.size() > 0) {
                            scoreList.addAll(lists);
                            exchangeAdapter.notifyDataSetChanged();
                        } else {
                            ToastUtils.showToast("没有更多数据");
                            listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        }
                    }
                } else {
                    if (pageIndex == 1) {
                        handleResponse(MODE_ERROR_PAGE, url, result);
                    } else {
                        // A failed later page steps the counter back and only toasts, keeping the
                        // rows already shown; a failed page 1 shows the error page instead.
                        pageIndex--;
                        handleResponse(MODE_TOAST, url, result);
                    }
                }
            }
        }
    };
}
