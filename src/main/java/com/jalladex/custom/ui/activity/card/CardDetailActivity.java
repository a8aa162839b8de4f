/*
 * Shows one member card and its actions: recharge, transactions, password change, set as default
 * and unbind. The card comes from the "CARD" intent extra, and showCard redraws both the card view
 * and the visibility of the rows that depend on it. Set-as-default and unbind make no requests
 * here. Each only dispatches a broadcast carrying the card and updates or closes the page locally.
 * Balance updates arrive through the "CARD_BANLANCE" broadcast and are applied only when the card
 * number matches.
 */
package com.jalladex.custom.ui.activity.card;

import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.adapter.CardDetailViewHolder;

import com.jalladex.custom.R;
import com.jalladex.custom.color.ColorHelper;
import com.jalladex.custom.net.entity.MemberCard;
import com.jalladex.custom.ui.BaseActivity;
import com.jalladex.custom.ui.DialogFactory;

import app.util.ActivityNavigator;
import app.util.ToastUtils;

/**
 * 会员卡详情：充值、交易记录、修改密码、设为默认卡、解绑
 */
public class CardDetailActivity extends BaseActivity implements View.OnClickListener {

    private FrameLayout cardContainer;
    private View rechargeLayout;
    private TextView setDefaultText;
    private TextView unbindButton;

    private CardDetailViewHolder cardHolder;
    private MemberCard card;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_card_detail;
    }

    @Override
    protected void initView() {
        cardContainer = (FrameLayout) findViewById(R.id.card_detail_card_container);
        rechargeLayout = findViewById(R.id.card_detail_recharge_layout);
        setDefaultText = (TextView) findViewById(R.id.card_detail_set_default);
        unbindButton = (TextView) findViewById(R.id.card_detail_unbind);

        rechargeLayout.setOnClickListener(this);
        findViewById(R.id.card_detail_transaction_layout).setOnClickListener(this);
        findViewById(R.id.card_detail_modify_pwd_layout).setOnClickListener(this);
        setDefaultText.setOnClickListener(this);
        unbindButton.setOnClickListener(this);

        // The holder creates its own item view, and that view must be added to the container by
        // hand to appear.
        cardHolder = CardDetailViewHolder.create(this, cardContainer);
        cardContainer.addView(cardHolder.itemView);
    }

    @Override
    protected void onPostInit() {
        super.onPostInit();
        ColorHelper.applyPrimaryText(unbindButton);
        setDefaultText.setTextColor(ColorHelper.getAccentColor());
    }

    @Override
    protected void initData() {
        isMainSession = false;
        // The extra must be present, since showCard and onBroadcast dereference card without a
        // null check.
        card = (MemberCard) getIntent().getSerializableExtra("CARD");
        showCard();
    }

    @Override
    protected void initListener() {
        navBar.setHomeAsUp(this);
        navBar.setTitle(getString(R.string.mtj_card_details));
    }

    private void showCard() {
        cardHolder.bindCard(card);
        // The recharge row is shown only when canRecharge is true. The set-default button is
        // hidden once the card is already the default.
        rechargeLayout.setVisibility(card.canRecharge() ? View.VISIBLE : View.GONE);
        setDefaultText.setVisibility(card.isDefault() ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void addActions(IntentFilter filter) {
        super.addActions(filter);
        // Registering this action is what lets balance changes made on the recharge page reach
        // onBroadcast.
        filter.addAction("CARD_BANLANCE");
    }

    @Override
    public void onBroadcast(String action, int code, Bundle data) {
        if (action.equals("CARD_BANLANCE")) {
            // The updated card is expected in the bundle under "MCARD_BANLANCE". A null bundle
            // value is ignored.
            MemberCard balanceCard = (MemberCard) data.getSerializable("MCARD_BANLANCE");
            // Updates for other cards are skipped. Only balance is copied, and every other field
            // of the local card stays as it was.
            if (balanceCard != null && card.card_num.equals(balanceCard.card_num)) {
                card.balance = balanceCard.balance;
                showCard();
            }
        } else {
            super.onBroadcast(action, code, data);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.card_detail_recharge_layout) {
            ActivityNavigator.openCardRecharge(this, card, "");
        } else if (id == R.id.card_detail_transaction_layout) {
            ActivityNavigator.openCardTransaction(this, card);
        } else if (id == R.id.card_detail_modify_pwd_layout) {
            ActivityNavigator.openModifyCardPwd(this, card);
        } else if (id == R.id.card_detail_set_default) {
            // 由会员卡列表页请求接口
            dispatchAction("MEMBER_CARD_DEFAULT", 0, cardArgs());
            // The local flag is set right after dispatching, without waiting for any result, so
            // the button hides and the toast shows at once.
            card.default_card = "1";
            showCard();
            ToastUtils.showToast("已设为默认卡");
        } else if (id == R.id.card_detail_unbind) {
            DialogFactory.showConfirmDialog(this, 0, getString(R.string.warm_tip), "确定解绑该会员卡吗？",
                    getString(R.string.common_ok), getString(R.string.common_cancel), 0,
                    new DialogFactory.ConfirmCallback() {
                        @Override
                        public void onPositive(int requestCode) {
                            // 由会员卡列表页请求解绑接口
                            dispatchAction("MEMBER_CARD_DELETE", 0, cardArgs());
                            // The page closes right after dispatching, before any unbind result
                            // exists.
                            finish();
                        }

                        @Override
                        public void onNegative(int requestCode) {
                        }

                        @Override
                        public void onNeutral(int requestCode) {
                        }
                    });
        }
    }

    /**
     * Wraps the current card object under "CARD", the key that the list page's handlers read.
     */
    private Bundle cardArgs() {
        Bundle args = new Bundle();
        args.putSerializable("CARD", card);
        return args;
    }
}
