/*
 * Shows a question-and-answer list fetched with ApiClient.getAdvertQuestionAnswer. The list starts
 * with an empty QaAdapter while the request runs; the callback parses the response into QaInfo
 * items and sets a new adapter over them, or shows the error page when the request fails or the
 * list is empty. onErrorMessage sends the same request again with the waiting indicator.
 */
package com.jalladex.custom.ui.activity.mine;

import android.widget.ListView;

import net.ApiClient;
import net.HttpClient;
import net.HttpResponse;

import app.adapter.QaAdapter;

import com.google.gson.reflect.TypeToken;
import com.jalladex.custom.R;
import com.jalladex.custom.entity.QaInfo;
import com.jalladex.custom.ui.BaseActivity;

import util.JsonUtils;

import base.Logger;

import java.util.ArrayList;
import java.util.List;

public class QaActivity extends BaseActivity {
    private ListView listView;

    @Override
    protected int getLayoutId() {
        return R.layout.mine_qa;
    }

    @Override
    protected void initView() {
        listView = (ListView) findViewById(R.id.lv_qa);
    }

    @Override
    protected void initData() {
        showDefaultWaiting();
        ApiClient.getAdvertQuestionAnswer(requestCallback);
        // The list is bound to an empty adapter while the request is in flight.
        listView.setAdapter(new QaAdapter(new ArrayList<QaInfo>()));
    }

    @Override
    protected void initListener() {

        navBar.setHomeAsUp(this);
        navBar.setTitle(this.getResources().getString(R.string.personalcenter_qa));
    }

    @Override
    public void onErrorMessage(String msg) {
        showDefaultWaiting();
        ApiClient.getAdvertQuestionAnswer(requestCallback);

    }

    private HttpClient.HttpCallback requestCallback = new HttpClient.HttpCallback() {

        @Override
        public void onResponse(String url, HttpResponse result) {
            dismissLoading();
            if (url.equals("http://api.cinema-app.example/advert/get-question-answer")) {
                if (result.isSuccess()) {
                    Logger.debug(className, "data = " + result.data);
                    // Clears an error page left by an earlier failed or empty response before the
                    // new data is shown.
                    hideErrorPage(null);
                    List<QaInfo> qaInfos = (List<QaInfo>) JsonUtils.fromJsonType(result.data, new TypeToken<List<QaInfo>>() {
                    }.getType());
                    if (qaInfos != null && qaInfos.size() > 0) {
                        listView.setAdapter(new QaAdapter(qaInfos));
                    } else {
                        result.message = "暂无数据";
                        handleResponse(MODE_ERROR_PAGE, url, result);
                    }
                } else {
                    handleResponse(MODE_ERROR_PAGE, url, result);

                }
            }
        }
    };
}
