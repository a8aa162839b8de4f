/*
 * Drives the bottom sheet on the order-confirm screen where the user picks a member card, sees the
 * price breakdown, and then confirms, recharges or drops card payment. show and hide slide the
 * sheet in and out; setCardList and addCardViews build an overlapping stack of card views. Tapping
 * a card runs animateCardsOut, whose end callback shows the chosen card and calls saveDefaultCard,
 * which calls requestDiscount and then ApiClient.calculatePrice. The response callback stores
 * calculate, refreshPayState picks a status through setCardState, and setBottomPrice fills in the
 * price texts. The shared cardStatus field decides what the confirm button does in onClick, and
 * chosen results go back to the activity through applyCouponSelection.
 */
package app.util;

import util.JsonUtils;
import android.annotation.SuppressLint;
import android.graphics.Rect;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import base.Logger;
import base.NumberUtil;

import com.jalladex.custom.R;
import com.jalladex.custom.application.AppContext;
import com.jalladex.custom.color.ColorHelper;
import com.jalladex.custom.entity.Calculate;
import com.jalladex.custom.entity.Coupon;
import com.jalladex.custom.net.entity.MemberCard;
import com.jalladex.custom.ui.BaseActivity;
import com.jalladex.custom.ui.DialogFactory;
import com.jalladex.custom.ui.activity.order.OrderConfirmActivity;
import com.jalladex.custom.ui.widget.ConfirmDialog;

import analytics.EventTracker;

import app.adapter.CardDetailViewHolder;

import net.ApiClient;
import net.HttpClient;
import net.HttpResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * Bottom dialog with payment method information and actions.
 */
public class PayBottomDialog implements View.OnClickListener {

    /**
     * Root of the sheet. show makes it visible, and hide sets it to GONE only after the exit
     * animation ends.
     */
    private RelativeLayout dialogLayout;
    private OrderConfirmActivity activity;
    private Handler handler;

    private ImageView dialogBg;
    private RelativeLayout cardAndCouponLayout;
    private ImageView noCardAddIcon;
    private ScrollView cardScroll;
    private ImageView addCardIcon;
    private ImageView remindIcon;
    private LinearLayout rechargeDialogLayout;
    private LinearLayout dialogPriceLayout;
    private TextView ticketPriceText;
    private TextView ticketOriginalPriceText;
    private TextView ticketSnackPriceText;
    private TextView totalPriceText;
    private TextView rechargeButton;
    private TextView selectCardCouponText;
    private TextView confirmButton;
    private View hasBindLayout;
    private LinearLayout cardLayout;
    public RelativeLayout cardParent;
    private FrameLayout defaultLayout;
    private LinearLayout passwordLayout;
    private LinearLayout payRechargeLayout;
    private LinearLayout couponLayout;
    private ListView couponList;
    private EditText couponInput;
    private TextView couponAddButton;

    /**
     * The same list object passed to setCardList, not a copy. addCardViews reorders it in place,
     * and each card view's id is its index in this list after that reordering.
     */
    private List<MemberCard> cardList = new ArrayList<>();
    public List<Coupon> coupons;
    /**
     * Stays -1 until setCardState runs. Each value sets the confirm button's label, and onClick
     * reads it: 1 selects a card, 2 means not supported, 3 and 5 use the card and show prices, 4
     * drops the card, 6 shows the card's own status text.
     */
    public int cardStatus = -1;
    /**
     * Starts as an empty MemberCard rather than null. A card tap replaces it with an entry from
     * cardList, and its fields are then read by requestDiscount, setCardState(6) and
     * commitCalculate.
     */
    public MemberCard selectedCard = new MemberCard();
    /**
     * Set in addCardViews from the card flagged as default, and in saveDefaultCard from
     * selectedCard. While it is null, refreshPayState shows the no-card state.
     */
    public  MemberCard defaultCard;
    /**
     * A collapse starts one animation per child view, and each animation's end listener runs. This
     * flag lets saveDefaultCard run only once per tap. The card tap handler resets it to false.
     */
    private boolean cardAnimDone = false;
    /**
     * Flipped by each card tap and by resetToDefault. The stack collapses only when a tap turns it
     * false, so hide sets it back to true unless the coupon layout is showing.
     */
    public boolean cardExpanded = true;
    /**
     * Last price result parsed from the calculatePrice response. It may be null before the first
     * response or when parsing fails.
     */
    private Calculate calculate;

    /**
     * 400dp in pixels. addCardViews uses it as the total vertical span the stacked cards share.
     */
    private int maxCardWidth;
    private int cardOffset = 180;
    private float cardRatio = 0.337f;
    /**
     * Duration in milliseconds of each card's translate animation in animateCardsOut.
     */
    private int animDuration = 200;

    /**
     * Holder for the single card shown in defaultLayout once the stack has collapsed. A new holder
     * is created at the end of every collapse animation.
     */
    public CardDetailViewHolder selectedCardHolder = null;

    /**
     * Handles the calculatePrice response started by requestDiscount.
     */
    private HttpClient.HttpCallback mHttpListenerGetDiscount = new HttpClient.HttpCallback() {

        @Override
        public void onResponse(String httpTag, HttpResponse result) {
            // The loading indicator is closed first, so it closes on every outcome.
            activity.dismissLoading();
            Logger.e("onHttpResult", "mHttpListenerGetDiscount  result = " + result);
            if (result.isSuccess()) {
                // The response data carries an optional warning string and a price object. The
                // price object is parsed into Calculate.
                String warning = JsonUtils.getJsonString(result.data, "warning");
                String price = JsonUtils.getJsonString(result.data, "price");
                if (CommonUtil.isNotEmpty(warning)) {
                    // A warning only shows an error dialog. The price is still parsed and applied
                    // below.
                    showError(warning);
                }
                calculate = JsonUtils.fromJson(price, Calculate.class);
                // The status is chosen first, and setBottomPrice then fills the texts that
                // statuses 3 and 5 reveal.
                refreshPayState();
                if (calculate != null) {
                    setBottomPrice(calculate.total_price,
                            calculate.ticket_price_and_coupon_subsidy, calculate.goods_price, calculate.handle_fee, true);
                }
                // Any dialog the activity still has open is closed once the new price is in place.
                if (activity.dialog != null && activity.dialog.isShowing()) {
                    activity.dialog.dismiss();
                }
                if (calculate != null) {
                    if (CommonUtil.isNotEmpty(calculate.member_promo_warning)) {
                        showError(calculate.member_promo_warning);
                    }
                }

                // This check runs after refreshPayState, so a card whose card_status is not "1"
                // ends in status 6 whatever state was chosen above.
                if (selectedCard != null) {
                    if (!selectedCard.card_status.equals("1")) {
                        setCardState(6);
                    }
                }
            } else if (result != null) {
                // Failure handling by code: 320 opens the activity's retry dialog with mode 2, and
                // 700 shows the server message. 205 shows the login-expired prompt only when a
                // session id is stored. Any other code goes to the activity's generic handler when
                // it has a message, then gets the same card-status check as a success.
                if (result.code == 320) {
                    activity.showRetryDialog(result.message, 2);
                } else if (result.code == 700) {
                    showError(result.message);
                } else if (result.code == 205) {

                    if (!TextUtils.isEmpty(AppContext.getInstance().appInfo.getSessionId())) {
                        showLoginExpired();
                    }
                } else {
                    if (result != null && !TextUtils.isEmpty(result.message))
                        activity.handleResponseWithCallback(BaseActivity.MODE_DIALOG, httpTag, result, null);
                    if (selectedCard != null) {
                        if (!selectedCard.card_status.equals("1")) {
                            setCardState(6);
                        }
                    }
                }
            }
        }
    };

    /**
     * The views are looked up at once, so dialogLayout must already contain the sheet's views when
     * this is constructed.
     */
    public PayBottomDialog(final OrderConfirmActivity activity, RelativeLayout dialogLayout, Handler handler) {
        this.dialogLayout = dialogLayout;
        this.activity = activity;
        this.handler = handler;
        initViews();
    }

    private void initViews() {
        // Converts 400dp to pixels for the card stack's height budget.
        maxCardWidth = UiUtils.dpToPx(activity, 400.0F);

        dialogBg = dialogLayout.findViewById(R.id.iv_dialog_bg);
        cardAndCouponLayout = dialogLayout.findViewById(R.id.rl_pay_card_and_quan);
        noCardAddIcon = cardAndCouponLayout.findViewById(R.id.nocard_add);
        cardScroll = cardAndCouponLayout.findViewById(R.id.sv_card);
        addCardIcon = cardAndCouponLayout.findViewById(R.id.iv_maddcard);
        remindIcon = cardAndCouponLayout.findViewById(R.id.iv_dialog_remind);
        rechargeDialogLayout = cardAndCouponLayout.findViewById(R.id.rl_pay_recharge_dialog);
        dialogPriceLayout = cardAndCouponLayout.findViewById(R.id.ll_dialog_price);
        ticketPriceText = cardAndCouponLayout.findViewById(R.id.tv_ticket_price);
        ticketOriginalPriceText = cardAndCouponLayout.findViewById(R.id.tv_ticket_yuanjia);
        ticketSnackPriceText = cardAndCouponLayout.findViewById(R.id.tv_ticket_xiaochi);
        totalPriceText = cardAndCouponLayout.findViewById(R.id.tv_all_price);
        rechargeButton = cardAndCouponLayout.findViewById(R.id.order_payment_card_recharge);
        selectCardCouponText = cardAndCouponLayout.findViewById(R.id.tv_select_card_coupon);
        confirmButton = cardAndCouponLayout.findViewById(R.id.order_payment_card_confirm);
        hasBindLayout = cardAndCouponLayout.findViewById(R.id.order_payment_card_has_bind_layout);
        cardLayout = cardAndCouponLayout.findViewById(R.id.ll_card);
        cardParent = cardAndCouponLayout.findViewById(R.id.ll_card_parent);
        passwordLayout = cardAndCouponLayout.findViewById(R.id.layout_pwd);
        defaultLayout = cardAndCouponLayout.findViewById(R.id.ll_default);
        payRechargeLayout = cardAndCouponLayout.findViewById(R.id.ll_pay_recharge);
        couponLayout = cardAndCouponLayout.findViewById(R.id.ll_coupon);
        couponList = cardAndCouponLayout.findViewById(R.id.lv_coupon);
        couponInput = cardAndCouponLayout.findViewById(R.id.order_payment_coupon_input);
        couponAddButton = cardAndCouponLayout.findViewById(R.id.order_payment_coupon_add_btn);

        // Every listener is this object, and onClick tells the views apart by id.
        defaultLayout.setOnClickListener(this);
        dialogBg.setOnClickListener(this);
        noCardAddIcon.setOnClickListener(this);
        cardLayout.setOnClickListener(this);
        addCardIcon.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        couponAddButton.setOnClickListener(this);
        rechargeButton.setOnClickListener(this);

        applyStyles();
    }

    /**
     * Sets theme colours. The confirm button's background and text are set again later by
     * setCardState and updateBalanceState, which override these.
     */
    private void applyStyles() {
        ColorHelper.setBackgroundStyle((View) confirmButton, 12, false, 6);
        ColorHelper.applyPrimaryBackgroundText(rechargeButton);
        ColorHelper.applyPrimaryText(couponAddButton);
        couponInput.setTextColor(ColorHelper.getAccentColor());
        ColorHelper.setNavBackground((View) couponInput);
        ColorHelper.setTextColorByIndex(ticketPriceText, 14);
        ColorHelper.setTextColorByIndex(ticketOriginalPriceText, 14);
        ColorHelper.setTextColorByIndex(ticketSnackPriceText, 14);
        ColorHelper.setTextColorByIndex(totalPriceText, 11);
        ColorHelper.setTextColorByIndex(confirmButton, 13);
        ColorHelper.setTextColorByIndex(rechargeButton, 12);
    }

    /**
     * With showCards false, the sheet only animates in and keeps its last content. With true, the
     * card area is cleared, the coupon layout is hidden, and the stack is rebuilt from cardList
     * only after the slide-in animation ends.
     */
    public void show(boolean showCards) {
        dialogLayout.setVisibility(View.VISIBLE);
        Animation animShow = AnimationUtils.loadAnimation(activity, R.anim.share_dialog_in_anim);
        if (showCards) {
            selectCardCouponText.setText("选择会员卡");
            cardParent.removeAllViews();
            cardScroll.setVisibility(View.VISIBLE);
            couponLayout.setVisibility(View.GONE);
            addCardIcon.setVisibility(View.GONE);
            defaultLayout.setVisibility(View.GONE);
            animShow.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // setCardList already sets status 4 for a non-empty list. The explicit
                    // setCardState(4) also forces 4 after an empty list, where refreshPayState may
                    // have chosen another status.
                    setCardList(cardList);
                    setCardState(4);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }
        cardAndCouponLayout.startAnimation(animShow);
    }
    public void hide() {
        Log.e("hide","hide111111111111");
        // Resetting cardExpanded to true means the next card tap flips it to false and collapses
        // the stack again.
        if(couponLayout.getVisibility() != View.VISIBLE){
            cardExpanded = true;
        }
        Animation animClose = AnimationUtils.loadAnimation(activity, R.anim.share_dialog_out_anim);
        cardAndCouponLayout.startAnimation(animClose);
        animClose.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                //关闭
                dialogLayout.setVisibility(View.GONE);
                // The price block and recharge button are hidden as well, so the next show starts
                // without them until a new status reveals them.
                dialogPriceLayout.setVisibility(View.GONE);
                rechargeButton.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Tapping the dimmed background closes the sheet.
        if (id == R.id.iv_dialog_bg) {
            hide();
        } else if (id == R.id.nocard_add) {
            // The add icon for the no-card state and the add icon beside the stack do the same
            // thing: open card binding and log an add-card event.
            ActivityNavigator.openBindMemberCard(activity, false, true);
            EventTracker.track(activity,EventTracker.EVENT_ADD_CARD);
        } else if (id == R.id.iv_maddcard) {
            ActivityNavigator.openBindMemberCard(activity, false, true);
            EventTracker.track(activity,EventTracker.EVENT_ADD_CARD);
        } else if (id == R.id.ll_default) {
            Logger.e("onClick", "ll_default-------------------------------------");
            // Tapping the collapsed card re-expands the stack. Status 4 is set directly because
            // resetToDefault only changes the button's looks.
            resetToDefault();
            cardStatus = 4;
        } else if (R.id.order_payment_card_confirm == id) {
            Logger.e("onClick", "cardStatus == " + cardStatus);
            if (cardStatus == 1) {// 选卡
                Log.e("111111111111","11111111111");
                hide();
            } else if (cardStatus == 2) {
                Log.e("222222222222222","222222222222");
                hide();
            } else if (cardStatus == 3) {
                // In status 3 nothing happens while the button reads the insufficient-balance text
                // set by updateBalanceState. Otherwise the member price is committed, with a
                // confirm step first if the activity already has coupons selected.
                String buttonText = confirmButton.getText().toString();
                if (!CommonUtil.isNotEmpty(buttonText) || !buttonText.equals("余额不足")) {
                    final ConfirmDialog dialog;
                    if (activity.selectedCoupons != null
                            && activity.selectedCoupons.size() > 0) {
                        dialog = new ConfirmDialog(activity);
                        dialog.show();
                        // The commit runs only from this dialog's confirm button.
                        dialog.setMessage("优惠方式已发生改变，请重新选择优惠券").confirmButton
                                .setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                        commitCalculate();
                                    }
                                });
                    } else {
                        commitCalculate();
                    }
                }
            } else if (cardStatus == 4) {
                // Status 4 drops the card. This needs a confirm step only when cards exist and the
                // activity has a card id. Confirming applies the activity's non-member calculation
                // with flag 0. With no cards or no card id, the sheet just closes.
                if (cardList != null && cardList.size() != 0) {
                    if (CommonUtil.isNotEmpty(activity.cardId)) {// 取消会员卡
                        if (activity.selectedCoupons != null
                                && activity.selectedCoupons.size() > 0) {
                            final ConfirmDialog dialog;
                            dialog = new ConfirmDialog(activity);
                            dialog.show();
                            dialog.setMessage("优惠方式已发生改变，请重新选择优惠券").confirmButton
                                    .setOnClickListener(new View.OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                            dialog.dismiss();
                                            activity.applyCouponSelection(activity.nonMemberCalculate, 0, selectedCard);
                                            hide();
                                        }
                                    });
                            // Returning here skips the log line below, which the other dialog
                            // branch still reaches.
                            return;
                        } else {
                            final ConfirmDialog dialog;
                            dialog = new ConfirmDialog(activity);
                            dialog.show();
                            dialog.setMessage("您是否放弃使用会员卡").confirmButton
                                    .setOnClickListener(new View.OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                            dialog.dismiss();
                                            activity.applyCouponSelection(activity.nonMemberCalculate, 0, selectedCard);
                                            hide();
                                        }
                                    });
                        }

                    } else {
                        hide();
                        return;
                    }
                } else {
                    hide();
                }

                Log.e("hide====","444444444");
            } else if (cardStatus == 5) {// 第三方支付
                Log.e("hide====","555555555555");
                if (activity.selectedCoupons != null
                        && activity.selectedCoupons.size() > 0) {
                    final ConfirmDialog dialog;
                    dialog = new ConfirmDialog(activity);
                    dialog.show();
                    dialog.setMessage("优惠方式已发生改变，请重新选择优惠券").confirmButton
                            .setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                    commitCalculate();
                                }
                            });
                } else {
                    commitCalculate();
                }
            } else if (cardStatus == 6) {
                Log.e("hide====","66666 卡异常");
                hide();
            } else {
                hide();
            }
        } else if (R.id.order_payment_card_recharge == id) {// 去充值
            // The recharge button does nothing when the last price says show_can_use is "0".
            // Otherwise it opens recharge for selectedCard with the "PAYBYCARD" source.
            if (calculate!= null && calculate.show_can_use.equals("0")){
                return;
            } else {
                ActivityNavigator.openCardRecharge(activity, selectedCard, "PAYBYCARD");
            }

        } else if (R.id.order_payment_coupon_add_btn == id) {// 添加优惠券
            // The coupon add button returns without doing anything.
            return;
        }
    }

    /**
     * Hands the current price and card to the activity with flag 1, then closes the sheet. It
     * expects calculate to be non-null. Statuses 3 and 5, which call it, are set only in
     * refreshPayState branches that test for that.
     */
    private void commitCalculate() {
        if (activity.memberCalculate == null)
            activity.memberCalculate = new Calculate();

        // The activity now holds this same Calculate object, not a copy. Its show_can_use is
        // copied onto the card before handing it over.
        activity.memberCalculate = calculate;
        selectedCard.show_can_use = calculate.show_can_use;
        activity.memberCard = selectedCard;
        activity.applyCouponSelection(activity.memberCalculate, 1, selectedCard);
        hide();
    }

    /**
     * Shows the total and an itemized line. Trace with "58", "50", "10", "0", a coupon subsidy of
     * "5" and a service fee of "3": the total reads ¥58 and the ticket reads 电影票¥53, because the
     * service fee is added in. The breakdown reads +小吃¥10-优惠价¥5+服务费¥3. The final flag is not read.
     */
    private void setBottomPrice(String totalPrice, String ticketPrice, String maiPinPrice, String handleFee, boolean is) {

        if (totalPrice != null) {
            totalPriceText.setText("¥" + CommonUtil.trimTrailingZeros(totalPrice));
            String ticketPrice_temp = CommonUtil.trimTrailingZeros(ticketPrice);
            String maiPinPrice_temp = CommonUtil.trimTrailingZeros(maiPinPrice);
            String handleFee_temp = CommonUtil.trimTrailingZeros(handleFee);
            // The coupon subsidy and service fee come straight from the calculate field, not from
            // the parameters.
            String coupon_total_subsidy = CommonUtil.trimTrailingZeros(calculate.coupon_total_subsidy);
            Logger.e("setBottomYouHuiPrice", " discount_ticket_coupon = " + calculate.ticket_price_and_coupon_subsidy + " maiPinPrice = " + maiPinPrice_temp + " coupon_total_subsidy = " + coupon_total_subsidy);
            // The breakdown is hidden only when handling fee, snack price and coupon subsidy are
            // all "0". The service fee is not part of this check.
            if (CommonUtil.isNotEmpty(handleFee_temp) && handleFee_temp.equals("0") && CommonUtil.isNotEmpty(maiPinPrice_temp) && maiPinPrice_temp.equals("0") && CommonUtil.isNotEmpty(coupon_total_subsidy) && coupon_total_subsidy.equals("0")) {
                remindIcon.setVisibility(View.GONE);
                ticketPriceText.setVisibility(View.GONE);
                ticketSnackPriceText.setVisibility(View.GONE);
            } else {
                remindIcon.setVisibility(View.VISIBLE);
                ticketPriceText.setVisibility(View.VISIBLE);
                ticketSnackPriceText.setVisibility(View.VISIBLE);
                // NumberUtil.add sums the ticket string and the service-fee string before
                // formatting.
                ticketPriceText.setText("电影票¥" + CommonUtil.formatFloat(NumberUtil.add(ticketPrice_temp, calculate.total_service_fee)));
                StringBuilder sbAllprice = new StringBuilder();
                if (!maiPinPrice_temp.equals("0")) {
                    sbAllprice.append("+小吃¥" + CommonUtil.trimTrailingZeros(maiPinPrice_temp));
                }
                if (!coupon_total_subsidy.equals("0")) {
                    sbAllprice.append("-优惠价¥" + CommonUtil.trimTrailingZeros(coupon_total_subsidy));
                }
                if (calculate != null) {
                    if (!calculate.total_service_fee.equals("0")) {
                        sbAllprice.append("+服务费¥" + CommonUtil.trimTrailingZeros(calculate.total_service_fee));
                    }
                }
                if (!handleFee_temp.equals("0")) {
                    sbAllprice.append("+手续费¥" + CommonUtil.trimTrailingZeros(handleFee_temp));
                }
                Logger.e("setBottomYouHuiPrice", " -----------sbAllprice = " + sbAllprice);
                ticketSnackPriceText.setText(sbAllprice.toString());
            }
        }
    }

    /**
     * Keeps a reference to the caller's list, which addCardViews then reorders in place.
     */
    public void setCardList(List<MemberCard> cards) {
        cardList = cards;
        Logger.e("PayBottomDialog", "setCardList=================size = " + cardList.size() + " isNeedRefresh = ");
        rechargeButton.setVisibility(View.GONE);
        if (!cardList.isEmpty()) {
            // The cinema number is cached from the first card in the order supplied, before
            // addCardViews moves the default card.
            AppContext.getInstance().cache.setCardPlatformCinemaNum(cardList.get(0).card_platform_cinema_num);
            noCardAddIcon.setVisibility(View.GONE);
            hasBindLayout.setVisibility(View.VISIBLE);
            cardLayout.setVisibility(View.VISIBLE);
            // A non-empty list starts in status 4 with the add icon beside the stack visible.
            setCardState(4);
            setCardLayoutVisible(1);
            cardParent.removeAllViews();
            Logger.e("mHttpListener", "removeAllViews=================");
            addCardViews();
        } else {
            // For an empty list, refreshPayState decides what shows. With no default card this is
            // the no-card add icon and status 4.
            refreshPayState();
        }
    }
    /**
     * Every call shows the recharge dialog area and hides the price block. Only statuses 3 and 5
     * show the price block again. Status 6 uses selectedCard's status description as the button
     * label. Values outside 1 to 6 are stored but change no text.
     */
    private void setCardState(int statue) {
        rechargeDialogLayout.setVisibility(View.VISIBLE);
        dialogPriceLayout.setVisibility(View.GONE);
        cardStatus = statue;
        if (statue == 1) {//选卡,
            confirmButton.setText(activity.getResources().getString(R.string.order_list_choose_card));
            ColorHelper.setBackgroundStyle(confirmButton, 7, false, 6);
        } else if (statue == 2) {
            confirmButton.setText(activity.getResources().getString(R.string.order_payment_card_not_support_short));
            ColorHelper.setBackgroundStyle(confirmButton, 7, false, 6);
        } else if (statue == 3) {
            confirmButton.setText(activity.getResources().getString(R.string.order_list_user_card));
            ColorHelper.setBackgroundStyle(confirmButton, 12, false, 6);
            dialogPriceLayout.setVisibility(View.VISIBLE);
        } else if (statue == 4) {
            confirmButton.setText("放弃使用");
            ColorHelper.setBackgroundStyle(confirmButton, 12, false, 6);
        } else if (statue == 5) {//第三方支付
            confirmButton.setText(activity.getResources().getString(R.string.order_list_user_card));
            ColorHelper.setBackgroundStyle(confirmButton, 12, false, 6);
            dialogPriceLayout.setVisibility(View.VISIBLE);
        } else if (statue == 6) { //异常card
            confirmButton.setText(selectedCard.card_status_desc);
            ColorHelper.setBackgroundStyle(confirmButton, 7, false, 6);
        }
    }

    /**
     * Stacks cards vertically with equal spacing. The spacing is (maxCardWidth - card height) / (n
     * - 1), limited to at most height × 0.337 and at least 80px. Example with a 500px card height,
     * 1200px budget and 4 cards: 700/3 = 233, capped at 168. With 10 cards, 700/9 = 77, raised to
     * 80. The cap is checked first, so if the cap is below 80, the cap wins.
     */
    private void addCardViews() {
        int chiCun = activity.getResources().getDimensionPixelSize(R.dimen.card_height);
        cardOffset = (int) (chiCun * cardRatio);
        // With one card, the spacing is only ever multiplied by index 0, so that card gets no top
        // margin.
        int bottom = cardOffset;

        if (cardList.size() > 1) {
            int distance = (maxCardWidth - chiCun) / (cardList.size() - 1);
            Logger.e("addVipCardView", " cardSpace = " + distance);
            if (distance > (chiCun * cardRatio)) {
                distance = (int) (chiCun * cardRatio);
            } else if (distance < 80) {
                distance = 80;
            }
            Logger.e("addVipCardView", " top space = " + (chiCun * cardRatio));
            bottom = distance;
        }
        // If several cards report isDefault, the last one wins. Every card's default_card flag is
        // cleared to "0" on the way through.
        int index = -1;
        for (int i = 0; i < cardList.size(); i++) {
            if (cardList.get(i).isDefault()) {
                defaultCard = cardList.get(i);
                Logger.e("addVipCardView", " mDefaultCard =  " + defaultCard + " i = " + i);
                index = i;
            }
            cardList.get(i).default_card = "0";
        }

        // The default card is moved to the end of the list. It is then added last, so it is drawn
        // on top in the RelativeLayout at the largest offset.
        if (index >= 0) {
            try {
                MemberCard card = cardList.remove(index);
                defaultCard = card;
                cardList.add(cardList.size(), card);
                Logger.e("addVipCardView", "index = " + index + "  default_card = " + card.default_card + " card_num = " + card.card_num);
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
        Logger.e("addVipCardView", " mList.size() =  " + cardList.size());
        for (int i = 0; i < cardList.size(); i++) {
            CardDetailViewHolder cardDetailViewHolder = CardDetailViewHolder.create(activity, null);

            MemberCard itemCard = cardList.get(i);

            FrameLayout frameLayout = new FrameLayout(activity);
            // The balance area is shown only for cards that can be recharged.
            if (itemCard.canRecharge()) {
                cardDetailViewHolder.balanceLayout.setVisibility(View.VISIBLE);
            } else {
                cardDetailViewHolder.balanceLayout.setVisibility(View.GONE);
            }
            cardDetailViewHolder.bindCard(itemCard);
            frameLayout.addView(cardDetailViewHolder.itemView);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Each card sits bottom × i pixels below the parent's top. The fixed 313×178dp size
            // replaces the WRAP_CONTENT given above.
            params.setMargins(0, bottom * i, 0, 0);

                params.height = UiUtils.dpToPx(activity, 178.0F);
                params.width = UiUtils.dpToPx(activity, 313.0F);

            frameLayout.setLayoutParams(params);
            // the view id doubles as the card's index in cardList
            frameLayout.setId(i);
            // Each tap selects this card and marks it as default with its index. Only a tap that
            // flips cardExpanded to false starts the collapse animation and logs the expand event.
            frameLayout.setOnClickListener(new View.OnClickListener() {
                @SuppressLint("ResourceType")
                @Override
                public void onClick(View v) {
                    cardAnimDone = false;
                    cardExpanded = !cardExpanded;
                    selectedCard = cardList.get(v.getId());
                    Logger.e("mHttpListener", "ll_card_parent   setOnClickListener  id = " + v.getId() + " cardnum = " + selectedCard.card_num + " isExpand = " + cardExpanded);
                    selectedCard.index = v.getId();
                    selectedCard.default_card = "1";
                    if (!cardExpanded) {
                        // The id plus 1 is passed on, so the tapped card and those above it slide
                        // up to the parent's top, and later cards slide down off the sheet.
                        // Tapping id 1 of 3 moves children 0 and 1 up and child 2 down.
                        animateCardsOut(v.getId() + 1);
                        cardParent.setVisibility(View.VISIBLE);
                        EventTracker.track(activity,EventTracker.EVENT_EXPAND_CARD);
                    }
                }
            });
            cardParent.addView(frameLayout);
        }

        Logger.e("mHttpListener", "ll_card_parent   child count = " + cardParent.getChildCount());
    }

    /**
     * Animates every child of cardParent. Children at or after defaultIndex move down by 1920
     * pixels. Earlier children move up by the gap between their top and the parent's top.
     */
    public void animateCardsOut(int defaultIndex) {
        int count = cardParent.getChildCount();
        Rect r = new Rect();
        cardParent.getGlobalVisibleRect(r);
        Logger.e("setCardAnim = ", " r = " + r);
        for (int i = 0; i < count; i++) {
            Rect rChild = new Rect();
            cardParent.getChildAt(i).getGlobalVisibleRect(rChild);
            cardParent.getChildAt(i).setTag(Integer.valueOf(i));
            Logger.e("setCardAnim = ", "i = " + i + " rChild = " + rChild + " top = " + (rChild.top - r.top));
            TranslateAnimation translateAnimation;
            if (i >= defaultIndex) {
                translateAnimation = new TranslateAnimation(0, 0, 0, 1920);
            } else {
                // rChild.top is at or below r.top, so the delta is zero or negative and moves the
                // child up to align with the parent's top edge.
                translateAnimation = new TranslateAnimation(0, 0, 0, r.top - rChild.top);
            }
            translateAnimation.setDuration(animDuration);
            translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Runs once for each child's animation. The view work repeats with the same
                    // result each time, while saveDefaultCard is guarded by cardAnimDone.
                    setCardLayoutVisible(2);
                    for (int j = 0; j < count; j++) {
                        cardParent.getChildAt(j).setVisibility(View.GONE);
                    }
                    defaultLayout.setVisibility(View.VISIBLE);
                    // A fresh holder bound to selectedCard replaces whatever defaultLayout held
                    // before.
                    selectedCardHolder = CardDetailViewHolder.create(activity, null);

                    selectedCardHolder.bindCard(selectedCard);
                    defaultLayout.removeAllViews();
                    defaultLayout.addView(selectedCardHolder.itemView);
                    if (!cardAnimDone) {
                        saveDefaultCard();
                        cardAnimDone = true;
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            cardParent.getChildAt(i).startAnimation(translateAnimation);
        }
    }

    /**
     * Reverses a collapse: it shows the card layout, hides the single-card view, and makes each
     * stacked child visible again. Children are found by id, which equals their index. The caller
     * sets cardStatus itself.
     */
    private void resetToDefault() {
        rechargeButton.setVisibility(View.GONE);
        cardExpanded = !cardExpanded;
        cardLayout.setVisibility(View.VISIBLE);
        defaultLayout.setVisibility(View.GONE);
        setCardLayoutVisible(1);
        for (int i = 0; i < cardList.size(); i++) {
            View child = cardParent.findViewById(i);
            if (child != null) {
                child.setVisibility(View.VISIBLE);
            }
        }
        Logger.e("onClick", "onClick  ll_default    0000000000000000000000000000");
        dialogPriceLayout.setVisibility(View.GONE);
        confirmButton.setText("放弃使用");
        ColorHelper.setBackgroundStyle(confirmButton, 12, false, 6);
    }

    /**
     * The price request is issued before defaultCard is updated. The response callback's
     * refreshPayState later reads defaultCard and finds the newly selected card there.
     */
    public void saveDefaultCard() {
        requestDiscount();
        if (selectedCard != null){
            defaultCard = selectedCard;
        }
        AppContext.getInstance().getEventDispatcher().dispatch("MEMBER_CARD_DEFAULT",0,null);
    }

    /**
     * A request is sent only for a card whose card_status is "1". Any other card goes straight to
     * status 6, and a null card falls back to refreshPayState.
     */
    private void requestDiscount() {
        if (selectedCard != null) {
            if (!selectedCard.card_status.equals("1")) {
                setCardState(6);
            } else {
                activity.showDefaultWaiting();
                ApiClient.calculatePrice("0", activity.order.show_id,
                        activity.getSeatIds(), selectedCard.id,
                        activity.getGoodsInfo(), "", "", "",
                        activity.getAdditionalGoodsInfo(), mHttpListenerGetDiscount);
            }
        } else {
            refreshPayState();
        }
    }

    /**
     * Checks run in priority order. No default card gives status 4 with the add icon. show_can_use
     * "0" gives status 2. Online pay "1" gives status 5. Online pay "0" gives status 3. If
     * calculate is null or none of these match, the current state is left unchanged.
     */
    private void refreshPayState() {
        if (defaultCard == null) {
            setCardLayoutVisible(2);
            noCardAddIcon.setVisibility(View.VISIBLE);
            hasBindLayout.setVisibility(View.GONE);
            setCardState(4);
        } else if (calculate != null && calculate.show_can_use.equals("0")) {//不支持本场次  00
            Logger.e("setMemberCardInfo", "mShow_can_use  不支持本场次  0000000000000000000000000000");
            noCardAddIcon.setVisibility(View.GONE);
            hasBindLayout.setVisibility(View.VISIBLE);
            setCardState(2);
        } else if (calculate != null && calculate.can_buy_with_online_pay.equals("1")) { //非充值卡  可以用第三方支付  10
            Logger.e("setMemberCardInfo", "only_card_pay  非充值卡  可以用第三方支付  0000000000000000000000000000");
            noCardAddIcon.setVisibility(View.GONE);
            hasBindLayout.setVisibility(View.VISIBLE);
            setCardState(5);
            showThirdPartyPay();
            updateRechargeVisibility();
        } else if (calculate != null && calculate.can_buy_with_online_pay.equals("0")) {//充值卡不能用第三方支付 01
            Logger.e("setMemberCardInfo", "only_card_pay  充值卡不能用第三方支付   1111111111111111111111111111");
            noCardAddIcon.setVisibility(View.GONE);
            hasBindLayout.setVisibility(View.VISIBLE);
            setCardState(3);
            showCardPay();
            updateRechargeVisibility();
        }
    }

    /**
     * updateBalanceState runs after the label is set, so it can replace the label with the
     * insufficient-balance text.
     */
    private void showCardPay() {
        confirmButton.setVisibility(View.VISIBLE);
        confirmButton.setText(activity.getString(R.string.order_list_user_card));
        updateBalanceState();
    }

    /**
     * 显示第三方支付方式
     */
    private void showThirdPartyPay() {
        // The balance update runs first, so the use-card label and primary text set next always
        // replace any insufficient-balance text.
        updateBalanceState();
        confirmButton.setVisibility(View.VISIBLE);
        ColorHelper.applyPrimaryText(confirmButton);
        confirmButton.setText(activity.getString(R.string.order_list_user_card));
    }

    /**
     * Acts only when online pay is not "1". In that case the recharge button shows exactly when
     * calculate.recharge is "1". For status 5 the button is left as updateBalanceState set it.
     */
    private void updateRechargeVisibility() {
        if (calculate == null || !CommonUtil.isNotEmpty(calculate.can_buy_with_online_pay) || !calculate.can_buy_with_online_pay.equals("1")) {
            if (calculate != null && "1".equals(calculate.recharge)) {
                rechargeButton.setVisibility(View.VISIBLE);
            } else {
                rechargeButton.setVisibility(View.GONE);
            }
        }
    }

    private void updateBalanceState() {
        // payLeft = card balance - total price. Example: balance "30" and total "45.5" give -15.5,
        // which selects the insufficient-balance branch.
        float payLeft = CommonUtil.toFloat(selectedCard.balance) - CommonUtil.toFloat(calculate.total_price);
        Logger.e("setMemberCardInfo", "cardNeedRecharge   payLeft = " + payLeft + " selected card  balance = " + selectedCard.balance);
        // 判断是否余额不足，如果余额不足显示充值
        confirmButton.setVisibility(View.VISIBLE);
        rechargeButton.setText(activity.getString(R.string.order_payment_goto_recharge));
        if (payLeft >= 0) {
            confirmButton.setText(activity.getString(R.string.order_list_user_card));
            rechargeButton.setVisibility(View.GONE);

            ColorHelper.applyPrimaryText(confirmButton);
        } else {

            rechargeButton.setVisibility(View.VISIBLE);
            confirmButton.setText("余额不足");
            ColorHelper.applySecondaryText(confirmButton);
            ColorHelper.applyPrimaryBackgroundText(rechargeButton);
        }

        // The final recharge visibility depends only on calculate.recharge and overrides the
        // choice above. A short balance can therefore show the insufficient text with the recharge
        // button hidden.
        if (calculate != null && "1".equals(calculate.recharge)) {
            rechargeButton.setVisibility(View.VISIBLE);
            ColorHelper.applyPrimaryBackgroundText(rechargeButton);
        } else {
            rechargeButton.setVisibility(View.GONE);
        }
    }

    /**
     * With 1, only the add icon is shown and the card layout is left as it is. With any other
     * value, the card layout is shown and the add icon is hidden.
     */
    private void setCardLayoutVisible(int isSeen) {
        if (isSeen == 1) {
            addCardIcon.setVisibility(View.VISIBLE);
        } else {
            cardLayout.setVisibility(View.VISIBLE);
            addCardIcon.setVisibility(View.GONE);
        }
    }

    public void showError(String msg) {
        // Shows nothing once the activity is finishing, so no dialog is attached to a closing
        // screen.
        if (activity == null || activity.isFinishing()){
            return;
        }

        if (activity.dialog != null && activity.dialog.isShowing()) {
            activity.dialog.dismiss();
        }

        // A blank message is replaced by this fallback text.
        String message = "活动资格出问题啦！";
        if (!CommonUtil.isBlank(msg)) {
            message = msg;
        }
        activity.showErrorDialog(message);
    }

    /**
     * The prompt cannot be cancelled. Confirming opens login with type "2", sends two logout
     * events, and then clears the stored user data.
     */
    public void showLoginExpired(){
        DialogFactory.showConfirmDialog(activity, 0, activity.getString(R.string.warm_tip), activity.getString(R.string.login_expire_tip), activity.getString(R.string.common_ok), 0, new DialogFactory.ConfirmCallback() {
            @Override
            public void onPositive(int action) {
                ActivityNavigator.openLoginWithType(activity, false,"2");
                AppContext.getInstance().getEventDispatcher().dispatch("USER_LOG_OUT", 0, null);
                AppContext.getInstance().getEventDispatcher().dispatch("ZHIFU_LOG_OUT",0,null);
                AppContext.getInstance().clearUserData();
            }
            @Override
            public void onNegative(int action) {
            }
            @Override
            public void onNeutral(int action) {
            }
        }).setCancelable(false);
    }

}
