/*
 * Opens the card transaction page from just a card number and cinema id. It builds a minimal
 * MemberCard from the intent extras and hands it to CardTransactionActivity under "CARD".
 */
package com.jalladex.custom.ui.activity.card;

import com.jalladex.custom.net.entity.MemberCard;

/**
 * 按卡号和影院查看会员卡交易记录（与 CardTransactionActivity 同一页面，入参为卡号和影院 id）
 */
public class CardAccountActivity extends CardTransactionActivity {

    @Override
    protected void initData() {
        MemberCard card = new MemberCard();
        card.card_num = getIntent().getStringExtra("CARD_NUM");
        card.cinema_id = getIntent().getStringExtra("CARD_CINAME_ID");
        // The extra is written before super.initData runs, so the parent reads it exactly as if
        // the caller had passed a full card. Every field other than card_num and cinema_id stays
        // unset.
        getIntent().putExtra("CARD", card);
        super.initData();
    }
}
