/*
 * Shows the user's point change records in a pull-to-refresh list together with a rule text,
 * loading pages through ApiClient.getPointChangeRecord. The pull listeners set pageIndex and call
 * the API directly, and a single requestCallback handles every response. The callback reads the
 * records, the rule text and a total from the response, replaces the list on page 1 and appends on
 * later pages. Pull-up is turned off once a later page comes back empty or the number of loaded
 * records equals the total.
 */
package com.jalladex.custom.ui.activity.mine;

import android.widget.ListView;
import android.widget.TextView;

import net.ApiClient;
import net.HttpClient;
import net.HttpResponse;

import app.adapter.ScoreRecordAdapter;

import com.google.gson.reflect.TypeToken;
import com.jalladex.custom.R;
import com.jalladex.custom.entity.ScoreRecord;
import com.jalladex.custom.ui.BaseActivity;
import com.jalladex.custom.ui.widget.maipinrefreshlistview.PullToRefreshBase;
import com.jalladex.custom.ui.widget.maipinrefreshlistview.PullToRefreshListView;

import util.JsonUtils;
import util.StringUtils;
import app.util.ToastUtils;

import base.Logger;

import java.util.ArrayList;
import java.util.List;

public class ExChangeRecordActivity extends BaseActivity {
    private PullToRefreshListView listView; // 积分列表
    private List<ScoreRecord> records;
    private TextView ruleText;
    private ScoreRecordAdapter recordAdapter;
    private int pageIndex = 1;
    /**
     * Total reported by the server, compared with records.size() after each successful page.
     */
    private int totalCount = 0;

    @Override
    protected int getLayoutId() {
        return R.layout.mine_exchange_record;
    }

    @Override
    protected void initView() {
        listView = (PullToRefreshListView) findViewById(R.id.lv_record);
        ruleText = (TextView) findViewById(R.id.tv_rule_details);
        listView.setMode(PullToRefreshBase.Mode.BOTH);

        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                pageIndex = 1;
                // Pull requests skip the waiting indicator, since the list shows its own refresh
                // header.
                ApiClient.getPointChangeRecord(pageIndex, requestCallback);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Advanced before the request; a failed page steps it back in the callback.
                pageIndex++;
                ApiClient.getPointChangeRecord(pageIndex, requestCallback);
            }
        });
    }

    @Override
    protected void initData() {
        records = new ArrayList<ScoreRecord>();
        recordAdapter = new ScoreRecordAdapter(records);
        // The adapter is attached before any data arrives, so responses only need to refresh it.
        listView.setAdapter(recordAdapter);
        showDefaultWaiting();
        ApiClient.getPointChangeRecord(pageIndex, requestCallback);
    }

    @Override
    public void onErrorMessage(String msg) {
        // Retry reloads from page 1 with the waiting indicator.
        pageIndex = 1;
        showDefaultWaiting();
        ApiClient.getPointChangeRecord(pageIndex, requestCallback);
    }

    @Override
    protected void initListener() {
        navBar.setHomeAsUp(this);
        // A close icon replaces the usual home icon, next to a fixed title.
        navBar.setHomeIcon(R.drawable.yingyuan_icon_guanbi_big);
        navBar.setTitle("兑换记录");
    }

    private HttpClient.HttpCallback requestCallback = new HttpClient.HttpCallback() {

        @Override
        public void onResponse(String url, HttpResponse result) {
            dismissLoading();
            if (url.equals("http://api.cinema-app.example/point/get-change-record")) {
                listView.onRefreshComplete();
                if (result.isSuccess()) {
                    Logger.debug(className, "data = " + result.data);
                    // The list sits under pointChangeLog, the rule text under exchange_rule_text
                    // and the count under total, all inside result.data.
                    String data = JsonUtils.getJsonString(result.data, "pointChangeLog");
                    String rule = JsonUtils.getJsonString(result.data, "exchange_rule_text");
                    String totalCountStr = JsonUtils.getJsonString(result.data, "total");
                    Logger.debug(className, "exchange_rule_text = " + rule);
                    // An empty rule clears any text left from an earlier response.
                    if (StringUtils.isNotEmpty(rule)) {
                        ruleText.setText(rule);
                    } else {
                        ruleText.setText("");
                    }
                    try {
                        // A missing or non-numeric total falls back to 0.
                        totalCount = Integer.valueOf(totalCountStr);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                        totalCount = 0;
                    }
                    List<ScoreRecord> lists = (List<ScoreRecord>) JsonUtils.fromJsonType(data, new TypeToken<List<ScoreRecord>>() {
                    }.getType());
                    if (pageIndex == 1) {
                        listView.setMode(PullToRefreshBase.Mode.BOTH);
                        if (lists != null && lists.size() > 0) {
                            records.clear();
                            records.addAll(lists);
                            // initData has already set recordAdapter, so this path normally just
                            // refreshes it; the null branch builds and attaches one if needed.
                            if (recordAdapter == null) {
                                recordAdapter = new ScoreRecordAdapter(records);
                                listView.setAdapter(recordAdapter);
                            } else {
                                recordAdapter.notifyDataSetChanged();
                            }
                        } else {
                            result.message = "暂无数据";
                            handleResponse(MODE_ERROR_PAGE, url, result);
                        }
                    } else {
                        if (lists != null && lists.size() > 0) {
                            records.addAll(lists);
                            recordAdapter.notifyDataSetChanged();
                        } else {
                            ToastUtils.showToast("没有更多数据");
                            listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        }
                    }
                    // Checked after both branches: once loaded records equal the total, pull-up is
                    // turned off. With a total of 25 this happens when appended pages bring
                    // records to 25; with a total of 0 it matches while no records are held.
                    if (records.size() == totalCount) {
                        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    }
                } else {
                    if (pageIndex == 1) {
                        handleResponse(MODE_ERROR_PAGE, url, result);
                    } else {
                        // A failed later page steps back the counter so the next pull-up retries
                        // that page, and only toasts.
                        pageIndex--;
                        handleResponse(MODE_TOAST, url, result);
                    }
                }
            }

        }
    };
}
