/*
 * Binds an existing member card to a chosen cinema. It starts from the app's current cinema, lets
 * the user pick another one, and checks the card number and password before calling the bind API.
 * The cinema field drives both the bind request and the list of online electronic card levels
 * shown below, and that list is reloaded whenever the cinema changes. On success the new card is
 * broadcast as "MEMBER_CARD_ADD", together with the incoming "STATUS" flag, and is also returned
 * to the caller as the activity result.
 */
package com.jalladex.custom.ui.activity.card;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import net.ApiClient;
import net.HttpClient;
import net.HttpResponse;

import com.google.gson.reflect.TypeToken;
import com.jalladex.custom.R;
import com.jalladex.custom.application.AppContext;
import com.jalladex.custom.color.ColorHelper;
import com.jalladex.custom.entity.ElectronicCard;
import com.jalladex.custom.net.entity.CinemaData;
import com.jalladex.custom.net.entity.MemberCard;
import com.jalladex.custom.ui.BaseActivity;

import app.adapter.ElectronicCardAdapter;
import app.util.ActivityNavigator;
import app.util.CommonUtil;
import app.util.ToastUtils;
import util.JsonUtils;

import base.CodeUtils;

import java.util.List;

/**
 * 绑定会员卡：选择办卡影院，输入卡号和密码；下方列出该影院可在线开通的电子会员卡
 */
public class BindMemberCardActivity extends BaseActivity implements View.OnClickListener {

    private TextView cinemaText;
    private EditText cardNumInput;
    private EditText passwordInput;
    private TextView confirmButton;
    private RecyclerView onlineCardList;

    private CinemaData cinema;
    private boolean requested; // STATUS：绑定后通知会员卡列表页关闭

    @Override
    protected int getLayoutId() {
        return R.layout.activity_bind_member_card;
    }

    @Override
    protected void initView() {
        cinemaText = (TextView) findViewById(R.id.bind_card_cinema_name);
        cardNumInput = (EditText) findViewById(R.id.bind_card_number);
        passwordInput = (EditText) findViewById(R.id.bind_card_password);
        confirmButton = (TextView) findViewById(R.id.bind_card_confirm);
        onlineCardList = (RecyclerView) findViewById(R.id.bind_card_online_list);
        onlineCardList.setLayoutManager(new LinearLayoutManager(this));

        findViewById(R.id.bind_card_cinema_layout).setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    @Override
    protected void onPostInit() {
        super.onPostInit();
        cinemaText.setTextColor(ColorHelper.getAccentColor());
        cardNumInput.setTextColor(ColorHelper.getAccentColor());
        passwordInput.setTextColor(ColorHelper.getAccentColor());
        ColorHelper.applyPrimaryText(confirmButton);
    }

    @Override
    protected void initData() {
        // The extra defaults to false when the caller did not pass it. Its value is only forwarded
        // in the success broadcast.
        requested = getIntent().getBooleanExtra("STATUS", false);
        // With no current cinema, the name stays empty, no card list is requested, and confirming
        // shows the select-cinema toast until one is picked.
        cinema = AppContext.getInstance().appInfo.cinema;
        if (cinema != null) {
            cinemaText.setText(cinema.name);
            ApiClient.getCinemaCardLevels(cinema.id, cinema.region_area, onlineCardCallback);
        }
    }

    @Override
    protected void initListener() {
        navBar.setHomeAsUp(this);
        navBar.setTitle(getString(R.string.mtj_bind_card));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.bind_card_cinema_layout) {
            // The selected cinema comes back through onActivityResult, which accepts only
            // requestCode 1.
            ActivityNavigator.openSelectCinema(this, AppContext.getInstance().appInfo.city, 4, cinema);
        } else if (id == R.id.bind_card_confirm) {
            // Both inputs are trimmed, so whitespace-only input is treated like empty input by the
            // checks below.
            String cardNum = cardNumInput.getText().toString().trim();
            String password = passwordInput.getText().toString().trim();
            // The checks run in this order: cinema first, then card number, then password. Only
            // the first failure is shown.
            if (cinema == null) {
                ToastUtils.showToast(getString(R.string.select_cinema_title_card));
            } else if (CommonUtil.isEmpty(cardNum)) {
                ToastUtils.showToast("请输入会员卡号");
            } else if (CommonUtil.isEmpty(password)) {
                ToastUtils.showToast(getString(R.string.common_password_input));
            } else {
                showDefaultWaiting();
                // The password is sent only after CodeUtils.encode, never as typed. The waiting
                // indicator is closed in bindCallback.
                ApiClient.bindCard(cinema.id, cardNum, CodeUtils.encode(password), "", "1", "", bindCallback);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
            // Despite its key, this extra holds the whole selected CinemaData object. A null value
            // leaves the current cinema and list unchanged.
            CinemaData selected = (CinemaData) data.getSerializableExtra("CINEMA_ID");
            if (selected != null) {
                cinema = selected;
                cinemaText.setText(cinema.name);
                // Picking a new cinema reloads the card levels, which replaces the list adapter on
                // success.
                ApiClient.getCinemaCardLevels(cinema.id, cinema.region_area, onlineCardCallback);
            }
        }
    }

    private HttpClient.HttpCallback onlineCardCallback = new HttpClient.HttpCallback() {
        @Override
        public void onResponse(String url, HttpResponse response) {
            // On failure nothing changes, so any list loaded for an earlier cinema stays on
            // screen.
            if (response.isSuccess()) {
                List<ElectronicCard> cards = JsonUtils.fromJsonType(response.data,
                        new TypeToken<List<ElectronicCard>>() {
                        }.getType());
                ElectronicCardAdapter adapter = new ElectronicCardAdapter(cards, BindMemberCardActivity.this, false);
                // The ids come from the cinema field as it is when the response arrives, not from
                // when the request was sent.
                adapter.cinemaId = cinema.id;
                adapter.cityId = cinema.region_area;
                onlineCardList.setAdapter(adapter);
            }
        }
    };

    private HttpClient.HttpCallback bindCallback = new HttpClient.HttpCallback() {
        @Override
        public void onResponse(String url, HttpResponse response) {
            dismissLoading();
            if (response.isSuccess()) {
                ToastUtils.showToast("绑定成功");
                MemberCard card = JsonUtils.fromJson(response.data, MemberCard.class);
                Bundle args = new Bundle();
                // Receivers of "MEMBER_CARD_ADD" get the card under "CARD" and the caller's
                // "STATUS" flag.
                args.putBoolean("STATUS", requested);
                args.putSerializable("CARD", card);
                dispatchAction("MEMBER_CARD_ADD", 0, args);
                Intent result = new Intent();
                // The same card is also returned as the activity result under "CARD", for callers
                // that started this page for a result.
                result.putExtra("CARD", card);
                setResult(RESULT_OK, result);
                finish();
            } else {
                // Errors are shown in a dialog. The inputs are kept, so the user can retry.
                handleResponseWithCallback(MODE_DIALOG, url, response, null);
            }
        }
    };
}
