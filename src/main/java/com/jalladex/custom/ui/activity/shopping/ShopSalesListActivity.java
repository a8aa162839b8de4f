/*
 * Lets the user pick add-on goods for a promotion. initData reads the earlier choices and the
 * promo id from the intent and requests the goods list. The callback ticks server items whose id
 * matches an earlier choice and shows them through ShopSalesAdapter, and the submit button returns
 * the ticked items to the caller as the activity result.
 */
package com.jalladex.custom.ui.activity.shopping;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import net.ApiClient;
import net.HttpClient;
import net.HttpResponse;

import adapter.ShopSalesAdapter;

import com.google.gson.reflect.TypeToken;
import com.jalladex.custom.R;
import com.jalladex.custom.color.ColorHelper;
import com.jalladex.custom.entity.ChangeBean;
import com.jalladex.custom.ui.BaseActivity;

import util.JsonUtils;

import config.Broadcasts;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ShopSalesListActivity extends BaseActivity {
    private ListView salesListView;
    private TextView submitText;
    private ShopSalesAdapter salesAdapter;
    private List<ChangeBean> serverChangeList;// 服务器数据（根据服务端进行设定）
    private List<ChangeBean> selectedChanges;// 已经选择的项目（需根据id进行匹配）
    private String promoId = "";

    @Override
    protected int getLayoutId() {
        return R.layout.shop_sales_main;
    }

    @Override
    protected void initView() {
        salesListView = ((ListView) findViewById(R.id.lv_sales));
        submitText = ((TextView) findViewById(R.id.tv_ok));
        submitText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitSelectedChanges();
            }
        });
    }

    /**
     * Collects the server items whose isSelected flag is set, as left by the pre-ticking in the
     * callback and by the adapter.
     */
    private void submitSelectedChanges() {
        List<ChangeBean> list = new ArrayList<>();
        if (serverChangeList != null && serverChangeList.size() > 0) {
            ChangeBean bean;
            int size = serverChangeList.size();
            for (int i = 0; i < size; i++) {
                bean = serverChangeList.get(i);
                if (bean.isSelected) {
                    list.add(bean);//选中的项目
                }
            }
        }
        // Closes without a result only when nothing is ticked and either the list never loaded or
        // there was no earlier choice; otherwise RESULT_OK is returned even with an empty list,
        // e.g. two earlier picks both unticked send back an empty list.
        if (list.size() == 0 && (serverChangeList == null || selectedChanges == null || selectedChanges.size() == 0)) {
            finish();
        } else {
            Intent intent = new Intent();
            intent.putExtra(Broadcasts.ExtraKeys.CHANGE_LIST, (Serializable) list);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    protected void initData() {
        // 初始化信息
        Intent intent = getIntent();
        if (intent != null) {
            Serializable serializable = intent.getSerializableExtra(Broadcasts.ExtraKeys.CHANGE_LIST);
            promoId = intent.getStringExtra(Broadcasts.ExtraKeys.PROMO_ID);
            if (serializable != null) {
                // The earlier selection is used only to pre-tick matching server items once the
                // list arrives.
                selectedChanges = (List<ChangeBean>) serializable;
            }
        }
        showDefaultWaiting();
        // The waiting indicator is dismissed at the start of requestCallback.
        ApiClient.getAdditionalGoodsList(promoId, requestCallback);
    }

    @Override
    protected void onPostInit() {
        ColorHelper.setBackgroundByIndex(submitText, 12);
        ColorHelper.setTextColorByIndex(submitText, 13);
    }

    @Override
    protected void initListener() {
        navBar.setTitle("加价购商品");
        navBar.setHomeBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private HttpClient.HttpCallback requestCallback = new HttpClient.HttpCallback() {
        @Override
        public void onResponse(String uri, HttpResponse response) {
            dismissLoading();
            if (response.isSuccess()) {
                // The response data holds the goods under list and the overlap setting under
                // is_overlap; the overlap value is handed to the adapter unchanged.
                String listStr = JsonUtils.getJsonString(response.data, "list");
                String overLapping = JsonUtils.getJsonString(response.data, "is_overlap");
                serverChangeList = (List<ChangeBean>) JsonUtils.fromJsonType(listStr, new TypeToken<List<ChangeBean>>() {
                }.getType());
                if (serverChangeList != null && serverChangeList.size() > 0) {
                    // 进行判断 如果已经选过
                    if (selectedChanges != null && selectedChanges.size() > 0) {
                        ChangeBean bean;
                        ChangeBean bean2;
                        int selectedSize = selectedChanges.size();
                        int serverSize = serverChangeList.size();
                        // For each earlier choice the first server item with the same id is
                        // ticked; earlier choices with no match are not carried into the returned
                        // list.
                        for (int i = 0; i < selectedSize; i++) {
                            bean = selectedChanges.get(i);
                            for (int j = 0; j < serverSize; j++) {
                                bean2 = serverChangeList.get(j);
                                // 判断是否同款商品
                                if (bean.id.equals(bean2.id)) {
                                    // server商品设定为选中
                                    bean2.isSelected = true;
                                    break;
                                }
                            }
                        }
                    }
                    salesAdapter = new ShopSalesAdapter(ShopSalesListActivity.this, serverChangeList, overLapping);
                    salesListView.setAdapter(salesAdapter);
                } else {
                    // An empty list shows a fixed notice in a dialog rather than an empty screen.
                    response.message = "暂无加价购商品";
                    handleResponse(MODE_DIALOG, uri, response);
                }
            } else {
                // Failures are passed to the base activity's error-page handling.
                handleResponse(MODE_ERROR_PAGE, uri, response);
            }
        }
    };

    /**
     * Reloads the goods list with the same promo id, showing the waiting indicator again.
     */
    @Override
    public void onErrorMessage(String type) {
        showDefaultWaiting();
        ApiClient.getAdditionalGoodsList(promoId, requestCallback);
    }

}
