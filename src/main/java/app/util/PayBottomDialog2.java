/*
 * Drives a bottom sheet on the shop order confirmation screen where the user picks a member card
 * and sees what the order costs with it. show() slides the panel in and, when asked to reload,
 * rebuilds the stacked card views from cardList once the animation ends. Tapping a card runs
 * setCardAnim, whose end callback shows the chosen card alone and calls onCardSelected, which asks
 * the server for a price through calculateGoodsPrice. The response callback stores a ShopCalculate
 * in calculate, and setMemberCardInfo turns it into a cardState code that setCardState renders on
 * the confirm button. onClick then acts on cardState: it hides the sheet, writes the card and
 * price back into the activity through useSelectedCard, or reverts the activity to non-member
 * pricing.
 */
package app.util;

import util.JsonUtils;
import util.StringUtils;
import android.graphics.Rect;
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
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import base.Logger;
import analytics.EventTracker;
import net.ApiClient;
import net.HttpClient;
import net.HttpResponse;
import app.adapter.CardDetailViewHolder;

import com.jalladex.custom.R;
import com.jalladex.custom.application.AppContext;
import com.jalladex.custom.color.ColorHelper;
import com.jalladex.custom.entity.ReturnTicket;
import com.jalladex.custom.entity.ShopCalculate;
import com.jalladex.custom.net.entity.MemberCard;
import com.jalladex.custom.net.entity.Order;
import com.jalladex.custom.ui.DialogFactory;
import com.jalladex.custom.ui.activity.shopping.ShopOrderConfirmActivity;
import com.jalladex.custom.ui.widget.ConfirmDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * initViews registers this object as the click listener for every fixed control, so all their taps
 * reach onClick and are told apart by view id.
 */
public class PayBottomDialog2 implements View.OnClickListener {
    /**
     * Both the host screen and the shared state: useSelectedCard and the give-up dialog write
     * cardId, memberCard and defaultCalculate straight into it.
     */
    private ShopOrderConfirmActivity activity;
    /**
     * Card treated as the current choice; setMemberCardInfo shows the add-card prompt while it is
     * null, and addVipCardView and onCardSelected overwrite it.
     */
    public MemberCard defaultCard;
    private FrameLayout defaultLayout;
    private TextView confirmButton;
    private TextView rechargeButton;
    private RelativeLayout dialogRoot;
    private ImageView bgImage;
    /**
     * Pixel budget that addVipCardView spreads the vertical card offsets over; set from 400 dp in
     * initViews.
     */
    private int dialogWidth;
    private LinearLayout rechargeDialogLayout;
    private RelativeLayout cardPanel;
    private ImageView addCardImage;
    private ImageView addCardIcon;
    private ScrollView cardScroll;
    private TextView originalPriceView;
    private TextView ticketPriceView;
    private TextView discountView;
    private TextView totalPriceView;
    private View boundCardLayout;
    private LinearLayout cardLayout;
    public RelativeLayout cardContainer;
    private LinearLayout priceLayout;
    private ImageView remindIcon;
    private LinearLayout rechargeLayout;
    private LinearLayout passwordLayout;
    private EditText couponInput;
    private TextView couponAddButton;
    public Order order;
    private ReturnTicket returnTicketInfo;
    private String payText;
    private String orderCardId;
    /**
     * Latest price result from the server; setMemberCardInfo, cardNeedRecharge,
     * updateRechargeButton and useSelectedCard all read it.
     */
    private ShopCalculate calculate;
    private String lastRequestId;
    /**
     * Set to true after a card is applied and to false after the user gives up the card.
     */
    private boolean refreshPending = true;
    private String pendingMessage;
    private String sourceTag;
    boolean enabled = true;
    private List<MemberCard> cardList = new ArrayList<>();
    /**
     * Confirm-button mode set by setCardState: 1 choose a card, 2 card not supported here, 3 card
     * pay only, 4 give up the card, 5 card that also allows online pay, 6 card in an abnormal
     * status; -1 until the first setCardState call.
     */
    public int cardState = -1;
    /**
     * Starts as an empty MemberCard rather than null, so the null checks in onCardSelected and
     * requestCardPrice pass before any card is tapped.
     */
    public MemberCard selectedCard = new MemberCard();
    /**
     * Guards setCardAnim, whose end callback runs once per animated child, so onCardSelected fires
     * only once per card tap; each card tap resets it to false.
     */
    private boolean animationDone = false;
    /**
     * Toggled by each card tap and by showAllCards; the expand animation runs only on taps that
     * flip it from true to false, and hide() resets it to true.
     */
    public boolean isCardsCollapsed = true;
    /**
     * Vertical step between stacked cards; addVipCardView recomputes it as card height times
     * cardOverlapRatio.
     */
    private int cardOffset = 180;
    private float cardOverlapRatio = 0.337F;
    private int expandFromIndex = 0;
    /**
     * Length of each card slide in milliseconds.
     */
    private int animDuration = 200;
    public CardDetailViewHolder expandedCardView = null;
    private String couponCode = "0";
    private String promoId = "0";
    private String subsidyType = "0";
    private String discountTypes = "0";

    /**
     * dialogRoot must be assigned before initViews runs, because every view lookup starts from it.
     */
    public PayBottomDialog2(ShopOrderConfirmActivity activity, RelativeLayout dialogRoot) {
        this.dialogRoot = dialogRoot;
        this.activity = activity;
        this.order = new Order();
        this.initViews();
    }

    private void initViews() {
        // 400 dp converted to pixels for this screen's density.
        this.dialogWidth = UiUtils.dpToPx(this.activity, 400.0F);
        this.bgImage = (ImageView) this.dialogRoot.findViewById(R.id.iv_dialog_bg);
        this.cardPanel = (RelativeLayout) this.dialogRoot.findViewById(R.id.rl_pay_card_and_quan);
        this.addCardImage = (ImageView) this.cardPanel.findViewById(R.id.nocard_add);
        this.cardScroll = (ScrollView) this.cardPanel.findViewById(R.id.sv_card);
        // The coupon block inside the panel stays hidden for this sheet.
        this.cardPanel.findViewById(R.id.ll_coupon).setVisibility(View.GONE);
        this.addCardIcon = (ImageView) this.cardPanel.findViewById(R.id.iv_maddcard);
        this.remindIcon = (ImageView) this.cardPanel.findViewById(R.id.iv_dialog_remind);
        this.rechargeDialogLayout = (LinearLayout) this.cardPanel.findViewById(R.id.rl_pay_recharge_dialog);
        this.priceLayout = (LinearLayout) this.cardPanel.findViewById(R.id.ll_dialog_price);
        this.ticketPriceView = (TextView) this.cardPanel.findViewById(R.id.tv_ticket_price);
        this.originalPriceView = (TextView) this.cardPanel.findViewById(R.id.tv_ticket_yuanjia);
        this.discountView = (TextView) this.cardPanel.findViewById(R.id.tv_ticket_xiaochi);
        this.totalPriceView = (TextView) this.cardPanel.findViewById(R.id.tv_all_price);
        this.rechargeButton = (TextView) this.cardPanel.findViewById(R.id.order_payment_card_recharge);
        this.confirmButton = (TextView) this.cardPanel.findViewById(R.id.order_payment_card_confirm);
        this.boundCardLayout = this.cardPanel.findViewById(R.id.order_payment_card_has_bind_layout);
        this.cardLayout = (LinearLayout) this.cardPanel.findViewById(R.id.ll_card);
        this.cardContainer = (RelativeLayout) this.cardPanel.findViewById(R.id.ll_card_parent);
        this.passwordLayout = (LinearLayout) this.cardPanel.findViewById(R.id.layout_pwd);
        this.defaultLayout = (FrameLayout) this.cardPanel.findViewById(R.id.ll_default);
        this.rechargeLayout = (LinearLayout) this.cardPanel.findViewById(R.id.ll_pay_recharge);
        this.couponInput = (EditText) this.cardPanel.findViewById(R.id.order_payment_coupon_input);
        this.couponAddButton = (TextView) this.cardPanel.findViewById(R.id.order_payment_coupon_add_btn);
        this.defaultLayout.setOnClickListener(this);
        this.bgImage.setOnClickListener(this);
        this.addCardImage.setOnClickListener(this);
        this.cardLayout.setOnClickListener(this);
        this.addCardIcon.setOnClickListener(this);
        this.confirmButton.setOnClickListener(this);
        this.couponAddButton.setOnClickListener(this);
        this.rechargeButton.setOnClickListener(this);
        // Called last, because it styles views that the lookups above must already have bound.
        this.initColors();
    }

    private void initColors() {
        ColorHelper.setBackgroundStyle((View) this.confirmButton, 12, false, 6);
        ColorHelper.applyPrimaryBackgroundText(this.rechargeButton);
        ColorHelper.applyPrimaryText(this.couponAddButton);
        this.couponInput.setTextColor(ColorHelper.getAccentColor());
        ColorHelper.setNavBackground((View) this.couponInput);
        ColorHelper.setTextColorByIndex(this.ticketPriceView, 14);
        ColorHelper.setTextColorByIndex(this.originalPriceView, 14);
        ColorHelper.setTextColorByIndex(this.discountView, 14);
        ColorHelper.setTextColorByIndex(this.totalPriceView, 11);
        ColorHelper.setTextColorByIndex(this.confirmButton, 13);
        ColorHelper.setTextColorByIndex(this.rechargeButton, 12);
    }

    /**
     * Passing true clears the stacked cards and rebuilds them from cardList when the slide-in
     * ends; passing false keeps the views already in cardContainer and adds no listener.
     */
    public void show(boolean reloadCards) {
        // Raw values 0 and 8 here and below are View.VISIBLE and View.GONE.
        this.dialogRoot.setVisibility(0);
        Animation animation = AnimationUtils.loadAnimation(this.activity, R.anim.share_dialog_in_anim);
        if (reloadCards) {
            // Emptied now so no stale cards show during the slide-in; the listener below adds them
            // again.
            this.cardContainer.removeAllViews();
            this.cardScroll.setVisibility(0);
            this.addCardIcon.setVisibility(8);
            this.defaultLayout.setVisibility(8);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Rebuilds from the list already stored, so setCardList must have been called
                    // earlier for cards to appear.
                    PayBottomDialog2.this.setCardList(PayBottomDialog2.this.cardList);
                    // Forces the give-up mode even when setCardList took the empty-list path,
                    // which had set its own state through setMemberCardInfo.
                    PayBottomDialog2.this.setCardState(4);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }

        this.cardPanel.startAnimation(animation);
    }

    public void hide() {
        Log.e("hide", "hide111111111111");
        // Resetting here means the next card tap after reopening runs the expand animation.
        isCardsCollapsed = true;
        Animation animation = AnimationUtils.loadAnimation(this.activity, R.anim.share_dialog_out_anim);
        this.cardPanel.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The root, price row and recharge button are hidden only after the slide-out
                // ends, so the panel stays visible while it moves.
                dialogRoot.setVisibility(View.GONE);
                priceLayout.setVisibility(View.GONE);
                rechargeButton.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.iv_dialog_bg) {
            this.hide();
        } else if (viewId == R.id.nocard_add) {
            ActivityNavigator.openBindMemberCard(this.activity, false, true);
            EventTracker.track(activity, EventTracker.EVENT_ADD_CARD);
        } else if (viewId == R.id.iv_maddcard) {
            ActivityNavigator.openBindMemberCard(this.activity, false, true);
            EventTracker.track(activity, EventTracker.EVENT_ADD_CARD);
        } else if (viewId == R.id.ll_default) {      //点击已选中的卡，重新展开卡列表
            Logger.e("onClick", "ll_default-------------------------------------");
            this.showAllCards();
            cardState = 4;
        } else if (R.id.order_payment_card_confirm == viewId) {
            Logger.e("onClick", "cardStatus == " + this.cardState);
            // States 1 and 2 only close the sheet and leave the activity's card and pricing
            // unchanged.
            if (this.cardState == 1) {
                Log.e("111111111111", "11111111111");
                this.hide();
            } else if (this.cardState == 2) {
                Log.e("222222222222222", "222222222222");
                this.hide();
            } else if (this.cardState == 3) {
                String buttonText = this.confirmButton.getText().toString();
                // Applies the card unless the button reads "余额不足", the label cardNeedRecharge sets
                // when the balance is below the price.
                if (!StringUtils.isNotEmpty(buttonText) || !buttonText.equals("余额不足")) {
                    this.confirmUseCard();
                }
            } else {
                if (this.cardState == 4) {    //放弃使用
                    // With no cards, or with no card applied in the activity, there is nothing to
                    // give up, so the sheet just closes.
                    if (this.cardList != null && this.cardList.size() != 0) {
                        if (!StringUtils.isNotEmpty(this.activity.cardId)) {
                            this.hide();
                            return;
                        } else {
                            // The coupon warning replaces the plain give-up question whenever the
                            // activity has a coupon selected.
                            String message = this.activity.hasSelectedCoupon() ? "优惠方式已发生改变，请重新选择优惠券" : "您是否放弃使用会员卡";
                            final ConfirmDialog dialog = new ConfirmDialog(this.activity);
                            dialog.show();
                            dialog.setMessage(message).confirmButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View button) {
                                    dialog.dismiss();
                                    // Confirming clears the card on the screen and recalculates
                                    // with the activity's non-member price, passing mode 0 plus
                                    // that result's promo id and subsidy type.
                                    PayBottomDialog2.this.activity.showCard((MemberCard) null);
                                    PayBottomDialog2.this.activity.onCardChanged(activity.nonMemberCalculate, 0, PayBottomDialog2.this.selectedCard, activity.nonMemberCalculate.promo_id, activity.nonMemberCalculate.subsidy_type);
                                    PayBottomDialog2.this.refreshPending = false;
                                    PayBottomDialog2.this.hide();
                                }
                            });
                        }
                    } else {
                        this.hide();
                    }
                    Log.e("hide====", "444444444");
                } else {
                    if (this.cardState == 5) {     //非充值卡,并且可用第三方支付
                        Log.e("hide====", "555555555555");
                        this.confirmUseCard();
                    } else if (this.cardState == 6) {   //卡异常
                        Log.e("hide====", "66666 卡异常");
                        this.hide();
                    } else {
                        this.hide();
                    }
                }
            }
        } else if (R.id.order_payment_card_recharge == viewId) {      //点击去充值按钮
            // Recharge opens only when the last price result did not mark the card as unusable
            // here ("0").
            if (!calculate.show_can_use.equals("0")) {
                ActivityNavigator.openCardRecharge(activity, selectedCard, "PAYBYCARD");
            }
        }
    }

    /**
     * When a coupon is selected, the card is applied only after the user confirms the warning;
     * closing that dialog any other way leaves everything unchanged.
     */
    private void confirmUseCard() {
        if (this.activity.hasSelectedCoupon()) {
            final ConfirmDialog dialog = new ConfirmDialog(this.activity);
            dialog.show();
            dialog.setMessage("优惠方式已发生改变，请重新选择优惠券").confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View button) {
                    dialog.dismiss();
                    PayBottomDialog2.this.useSelectedCard();
                }
            });
        } else {
            this.useSelectedCard();
        }

    }

    /**
     * Copies the selection and the last price result into the activity, then tells it to
     * recalculate with mode 1 before closing the sheet.
     */
    private void useSelectedCard() {
        if (this.activity.defaultCalculate == null) {
            this.activity.defaultCalculate = new ShopCalculate();
        }

        this.activity.cardId = this.selectedCard.id;
        // Replaces the object made above, so after this line defaultCalculate is the same instance
        // as calculate.
        this.activity.defaultCalculate = this.calculate;
        this.activity.memberCard = this.selectedCard;
        // Copies the usability flag onto the card so the activity can read it from memberCard.
        this.selectedCard.show_can_use = this.calculate.show_can_use;
        Log.e("onlyCardPay", "============show_can_use = " + this.selectedCard.show_can_use);
        this.activity.showCard(this.selectedCard);
        this.activity.onCardChanged(this.activity.defaultCalculate, 1, this.selectedCard, this.promoId, this.subsidyType);
        this.refreshPending = true;
        this.hide();
    }

    /**
     * A null result or an empty price leaves every price view as it was; otherwise only the total
     * is shown, e.g. price "58.5" is shown as "¥" plus the formatPrice result.
     */
    private void showPrice(ShopCalculate shopCalculate) {
        if (shopCalculate != null && !StringUtils.isEmpty(shopCalculate.price)) {
            this.remindIcon.setVisibility(8);
            this.ticketPriceView.setVisibility(8);
            this.discountView.setVisibility(8);
            this.totalPriceView.setText("¥" + StringUtils.formatPrice(shopCalculate.price));
        }

    }

    /**
     * Replaces the list by reference, so addVipCardView reorders the caller's list in place.
     */
    public void setCardList(List<MemberCard> list) {
        this.cardList = list;
        Logger.e("PayBottomDialog", "setCardList=================size = " + this.cardList.size() + " isNeedRefresh = ");
        rechargeButton.setVisibility(View.GONE);
        if (!this.cardList.isEmpty()) {
            // Cached from the first card before addVipCardView moves the default card to the end.
            AppContext.getInstance().cache.setCardPlatformCinemaNum(((MemberCard) this.cardList.get(0)).card_platform_cinema_num);
            this.addCardImage.setVisibility(View.GONE);
            this.boundCardLayout.setVisibility(View.VISIBLE);
            this.cardLayout.setVisibility(View.VISIBLE);
            this.setCardState(4);
            this.setAddCardVisible(1);
            this.cardContainer.removeAllViews();
            Logger.e("mHttpListener", "removeAllViews=================");
            this.addVipCardView();
        } else {
            // Empty list: setMemberCardInfo decides between the add-card prompt and a state from
            // the last price result, and the activity is told no card is shown.
            this.setMemberCardInfo();
            this.activity.showCard((MemberCard) null);
        }

    }

    /**
     * Every call first shows the recharge row and hides the price row; only states 3 and 5 show
     * prices again. Values outside 1 to 6 change cardState but leave the button as it was.
     */
    private void setCardState(int state) {
        this.rechargeDialogLayout.setVisibility(View.VISIBLE);
        this.priceLayout.setVisibility(View.GONE);
        this.cardState = state;
        if (state == 1) {
            this.confirmButton.setText(this.activity.getResources().getString(R.string.order_list_choose_card));
            ColorHelper.setBackgroundStyle((View) this.confirmButton, 7, false, 6);
        } else if (state == 2) {
            this.confirmButton.setText(this.activity.getResources().getString(R.string.order_payment_card_not_support_shop));
            ColorHelper.setBackgroundStyle((View) this.confirmButton, 7, false, 6);
        } else if (state == 3) {
            this.confirmButton.setText(this.activity.getResources().getString(R.string.order_list_user_card));
            ColorHelper.setBackgroundStyle((View) this.confirmButton, 12, false, 6);
            this.priceLayout.setVisibility(View.VISIBLE);
        } else if (state == 4) {
            this.confirmButton.setText("放弃使用");
            ColorHelper.setBackgroundStyle((View) this.confirmButton, 12, false, 6);
        } else if (state == 5) {    //非充值卡,并且可用第三方支付
            this.confirmButton.setText(this.activity.getResources().getString(R.string.order_list_user_card));
            ColorHelper.setBackgroundStyle((View) this.confirmButton, 12, false, 6);
            this.priceLayout.setVisibility(View.VISIBLE);
        } else if (state == 6) {   //卡异常
            // Shows the server's own description of the selected card's status as the button text.
            this.confirmButton.setText(this.selectedCard.card_status_desc);
            ColorHelper.setBackgroundStyle((View) this.confirmButton, 7, false, 6);
        }

    }

    /**
     * Stacks one view per card in cardContainer, each pushed down by cardSpace times its position,
     * and gives each view its list position as its id.
     */
    private void addVipCardView() {
        int space = 80;
        int cardHeight = this.activity.getResources().getDimensionPixelSize(R.dimen.card_height);
        this.cardOffset = (int) ((float) cardHeight * this.cardOverlapRatio);
        int cardSpace = this.cardOffset;
        if (this.cardList.size() > 1) {
            // Spreads the budget over the gaps between cards. Example with card height 300 px and
            // dialogWidth 1200 px: 3 cards give (1200-300)/2 = 450, more than 300*0.337 = 101.1,
            // so space is 101; 12 cards give 81, kept as is; 20 cards give 47, below 80, so space
            // stays 80.
            int availableSpace = (this.dialogWidth - cardHeight) / (this.cardList.size() - 1);
            Logger.e("addVipCardView", " cardSpace = " + availableSpace);
            if ((float) availableSpace > (float) cardHeight * this.cardOverlapRatio) {
                space = (int) ((float) cardHeight * this.cardOverlapRatio);
            } else if (availableSpace >= 80) {
                space = availableSpace;
            }

            Logger.e("addVipCardView", " top space = " + (float) cardHeight * this.cardOverlapRatio);
            cardSpace = space;
        }

        int defaultIndex = -1;
        // If several cards report isDefault, the last one wins; every card's default_card is then
        // reset to "0".
        for (int index = 0; index < this.cardList.size(); ++index) {
            if (this.cardList.get(index).isDefault()) {
                this.defaultCard = this.cardList.get(index);
                Logger.e("addVipCardView", " mDefaultCard =  " + this.defaultCard + " i = " + index);
                defaultIndex = index;
            }

            this.cardList.get(index).default_card = "0";
        }

        // 默认卡移到列表末尾，显示在最上层
        if (defaultIndex >= 0) {
            try {
                MemberCard card = this.cardList.remove(defaultIndex);
                this.defaultCard = card;
                this.cardList.add(this.cardList.size(), card);
                Logger.e("addVipCardView", "index = " + defaultIndex + "  default_card = " + card.default_card + " card_num = " + card.card_num);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        Logger.e("addVipCardView", " mList.size() =  " + this.cardList.size());

        // Built after the reordering, so each view id equals the card's position in the reordered
        // list, which the click listener and showAllCards rely on.
        for (int index = 0; index < this.cardList.size(); ++index) {
            CardDetailViewHolder holder = CardDetailViewHolder.create(this.activity, null);
            MemberCard card = this.cardList.get(index);
            FrameLayout layout = new FrameLayout(this.activity);
            // The balance row is shown only for cards that report canRecharge.
            if (card.canRecharge()) {
                holder.balanceLayout.setVisibility(View.VISIBLE);
            } else {
                holder.balanceLayout.setVisibility(View.GONE);
            }

            holder.bindCard(card);
            layout.addView(holder.itemView);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-2, -2);
            params.setMargins(0, cardSpace * index, 0, 0);
            // Fixed card size of 313 x 178 dp replaces the wrap-content values given above.
            params.height = UiUtils.dpToPx(this.activity, 178.0F);
            params.width = UiUtils.dpToPx(this.activity, 313.0F);
            layout.setLayoutParams(params);
            layout.setId(index);
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PayBottomDialog2.this.animationDone = false;
                    PayBottomDialog2.this.isCardsCollapsed = !PayBottomDialog2.this.isCardsCollapsed;
                    // The view id is the card's list index, so this selects the card that was
                    // drawn in that slot.
                    PayBottomDialog2.this.selectedCard = (MemberCard) PayBottomDialog2.this.cardList.get(view.getId());
                    Logger.e("mHttpListener", "ll_card_parent   setOnClickListener  id = " + view.getId() + " cardnum = " + PayBottomDialog2.this.selectedCard.card_num + " isExpand = " + PayBottomDialog2.this.isCardsCollapsed);
                    PayBottomDialog2.this.selectedCard.index = view.getId();
                    // Marks the tapped card as the default, undoing the reset done when the views
                    // were built.
                    PayBottomDialog2.this.selectedCard.default_card = "1";
                    if (!PayBottomDialog2.this.isCardsCollapsed) {
                        // Passes the index plus one, so the tapped card and every card above it
                        // slide up and only the cards after the next one drop away.
                        PayBottomDialog2.this.setCardAnim(view.getId() + 1);
                        PayBottomDialog2.this.cardContainer.setVisibility(View.VISIBLE);
                        EventTracker.track(PayBottomDialog2.this.activity, EventTracker.EVENT_EXPAND_CARD);
                    }

                }
            });
            this.cardContainer.addView(layout);
        }

        Logger.e("mHttpListener", "ll_card_parent   child count = " + this.cardContainer.getChildCount());
    }

    /**
     * Cards with index up to position slide to the container's top edge; later ones slide 1920 px
     * down. Example with 4 cards and card 1 tapped: position is 2, cards 0 to 2 move up by their
     * distance from the top, card 3 drops out.
     */
    public void setCardAnim(int position) {
        int childCount = this.cardContainer.getChildCount();
        this.expandFromIndex = position;
        Rect parentRect = new Rect();
        this.cardContainer.getGlobalVisibleRect(parentRect);
        Logger.e("setCardAnim = ", " r = " + parentRect);

        for (int index = 0; index < childCount; ++index) {
            Rect childRect = new Rect();
            this.cardContainer.getChildAt(index).getGlobalVisibleRect(childRect);
            // Stores each card's index as its tag.
            this.cardContainer.getChildAt(index).setTag(Integer.valueOf(index));
            Logger.e("setCardAnim = ", "i = " + index + " rChild = " + childRect + " top = " + (childRect.top - parentRect.top));
            TranslateAnimation animation;
            if (index > position) {
                animation = new TranslateAnimation(0.0F, 0.0F, 0.0F, 1920.0F);
            } else {
                // Uses the on-screen gap between container top and card top, so each card ends
                // flush with the container's top.
                animation = new TranslateAnimation(0.0F, 0.0F, 0.0F, (float) (parentRect.top - childRect.top));
            }

            animation.setDuration((long) this.animDuration);
            final int count = childCount;
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation anim) {

                }

                @Override
                public void onAnimationEnd(Animation anim) {
                    PayBottomDialog2.this.setAddCardVisible(2);

                    // The end work runs once for each child that was animated: it hides all cards,
                    // shows a fresh view of selectedCard in defaultLayout and rebuilds that view
                    // each time.
                    for (int child = 0; child < count; ++child) {
                        PayBottomDialog2.this.cardContainer.getChildAt(child).setVisibility(View.GONE);
                    }

                    PayBottomDialog2.this.defaultLayout.setVisibility(View.VISIBLE);
                    PayBottomDialog2.this.expandedCardView = CardDetailViewHolder.create(PayBottomDialog2.this.activity, null);
                    PayBottomDialog2.this.expandedCardView.bindCard(PayBottomDialog2.this.selectedCard);
                    // Cleared first so repeated callbacks leave only one card view in
                    // defaultLayout.
                    PayBottomDialog2.this.defaultLayout.removeAllViews();
                    PayBottomDialog2.this.defaultLayout.addView(PayBottomDialog2.this.expandedCardView.itemView);
                    // Only the first callback after a tap requests a price; the flag stays true
                    // until the next card tap.
                    if (!PayBottomDialog2.this.animationDone) {
                        PayBottomDialog2.this.onCardSelected();
                        PayBottomDialog2.this.animationDone = true;
                    }

                }

                @Override
                public void onAnimationRepeat(Animation anim) {

                }
            });
            this.cardContainer.getChildAt(index).startAnimation(animation);
        }

    }

    /**
     * Reverses the collapse: shows every stacked card again, hides the single chosen card and the
     * price row, and returns the button to give-up mode.
     */
    private void showAllCards() {
        rechargeButton.setVisibility(View.GONE);
        // Flips the flag back, so the next card tap runs the expand animation again.
        this.isCardsCollapsed = !this.isCardsCollapsed;
        this.cardLayout.setVisibility(View.VISIBLE);
        this.defaultLayout.setVisibility(View.GONE);
        this.setAddCardVisible(1);

        // Looks cards up by the ids 0 to size-1 set in addVipCardView; an index with no view is
        // skipped.
        for (int index = 0; index < this.cardList.size(); ++index) {
            View cardView = this.cardContainer.findViewById(index);
            if (cardView != null) {
                cardView.setVisibility(View.VISIBLE);
            }
        }

        Logger.e("onClick", "onClick  ll_default    0000000000000000000000000000");
        this.priceLayout.setVisibility(View.GONE);
        this.confirmButton.setText("放弃使用");
        ColorHelper.setBackgroundStyle((View) this.confirmButton, 12, false, 6);
    }

    /**
     * Starts the price request, then records the selection as defaultCard and broadcasts
     * MEMBER_CARD_DEFAULT to the app's event dispatcher.
     */
    public void onCardSelected() {
        this.requestCardPrice();
        if (selectedCard != null) {
            this.defaultCard = selectedCard;
        }

        AppContext.getInstance().getEventDispatcher().dispatch("MEMBER_CARD_DEFAULT", 0, null);
    }

    private void requestCardPrice() {
        if (selectedCard != null) {
            // Only status "1" leads to a price request; any other status goes straight to state 6.
            if (!this.selectedCard.card_status.equals("1")) {
                this.setCardState(6);
            } else {
                // Shows the activity's waiting indicator, which the response callback dismisses
                // through dismissLoading.
                this.activity.showDefaultWaiting();
                // The callback is the mHttpListenerGetDiscount field, so the result always lands
                // in calculate and setMemberCardInfo.
                ApiClient.calculateGoodsPrice("0", selectedCard.card_num, this.activity.getGoodsInfo(), this.activity.getAdditionalGoodsInfo(), "", "", mHttpListenerGetDiscount);
            }
        } else {
            this.setMemberCardInfo();
        }
    }

    /**
     * Checks run in this order: no default card, card not usable here, card allowing online pay,
     * card-only pay. A can_buy_with_online_pay value other than "0" or "1" changes nothing.
     */
    private void setMemberCardInfo() {
        if (this.defaultCard == null) {
            // Mode 2 keeps the card area visible and hides the small add-card icon, while the
            // larger add-card image below is shown in its place.
            setAddCardVisible(2);
            this.addCardImage.setVisibility(View.VISIBLE);
            this.boundCardLayout.setVisibility(View.GONE);
            this.setCardState(4);
        } else if (this.calculate.show_can_use.equals("0")) {
            Logger.e("setMemberCardInfo", "mShow_can_use  不支持本场次  0000000000000000000000000000");
            this.addCardImage.setVisibility(View.GONE);
            this.boundCardLayout.setVisibility(View.VISIBLE);
            this.setCardState(2);
        } else if (this.calculate.can_buy_with_online_pay.equals("1")) {     // 非充值卡  可以用第三方支付
            Logger.e("setMemberCardInfo", "only_card_pay  非充值卡  可以用第三方支付  0000000000000000000000000000");
            this.addCardImage.setVisibility(View.GONE);
            this.boundCardLayout.setVisibility(View.VISIBLE);
            this.setCardState(5);
            this.showNonRechargeCardInfo();
            this.updateRechargeButton();
        } else if (this.calculate.can_buy_with_online_pay.equals("0")) {     // 充值卡  不能用第三方支付
            Logger.e("setMemberCardInfo", "only_card_pay  充值卡不能用第三方支付   1111111111111111111111111111");
            this.addCardImage.setVisibility(View.GONE);
            this.boundCardLayout.setVisibility(View.VISIBLE);
            this.setCardState(3);
            this.showRechargeCardInfo();
            this.updateRechargeButton();
        }

    }

    /**
     * The button text is set first, so cardNeedRecharge can replace it with "余额不足" when the
     * balance falls short.
     */
    private void showRechargeCardInfo() {
        this.confirmButton.setVisibility(0);
        this.confirmButton.setText(activity.getString(R.string.order_list_user_card));
        this.cardNeedRecharge();
    }

    /**
     * cardNeedRecharge runs first and the use-card text is set after it, so in state 5 the button
     * never reads "余额不足", though the recharge button state from cardNeedRecharge remains.
     */
    private void showNonRechargeCardInfo() {
        this.cardNeedRecharge();
        this.confirmButton.setVisibility(0);
        ColorHelper.applyPrimaryText(this.confirmButton);
        this.confirmButton.setText(activity.getString(R.string.order_list_user_card));
    }

    /**
     * Changes nothing when online pay is allowed ("1"); otherwise the recharge button is shown
     * only when the price result's recharge flag is "1".
     */
    private void updateRechargeButton() {
        if (!StringUtils.isNotEmpty(calculate.can_buy_with_online_pay) || !calculate.can_buy_with_online_pay.equals("1")) {
            if ("1".equals(calculate.recharge)) {
                rechargeButton.setVisibility(View.VISIBLE);
            } else {
                rechargeButton.setVisibility(View.GONE);
            }
        }
    }

    private void cardNeedRecharge() {
        // Balance minus price; e.g. balance "50.00" and price "58.50" give -8.5, which selects the
        // insufficient-balance branch.
        float payLeft = StringUtils.toFloat(this.selectedCard.balance) - StringUtils.toFloat(this.calculate.price);
        Logger.e("setMemberCardInfo", "cardNeedRecharge   payLeft = " + payLeft + " selected card  balance = " + this.selectedCard.balance);
        this.confirmButton.setVisibility(0);
        this.rechargeButton.setText(this.activity.getString(R.string.order_payment_goto_recharge));
        if (payLeft >= 0.0F) {
            this.confirmButton.setText(this.activity.getString(R.string.order_list_user_card));
            this.rechargeButton.setVisibility(View.GONE);
            ColorHelper.applyPrimaryText(this.confirmButton);
        } else {
            this.rechargeButton.setVisibility(View.VISIBLE);
            this.confirmButton.setText("余额不足");
            ColorHelper.applySecondaryText(this.confirmButton);
            ColorHelper.applyPrimaryBackgroundText(this.rechargeButton);
        }

        // This block runs after the balance check and sets the recharge button again, so its final
        // visibility depends only on whether recharge is "1".
        if (StringUtils.isNotEmpty(this.calculate.recharge) && this.calculate.recharge.equals("1")) {
            this.rechargeButton.setVisibility(View.VISIBLE);
            ColorHelper.applyPrimaryBackgroundText(this.rechargeButton);
        } else {
            this.rechargeButton.setVisibility(View.GONE);
        }

    }

    /**
     * Mode 1 shows the add-card icon; any other mode shows the card area and hides that icon.
     */
    private void setAddCardVisible(int mode) {
        if (mode == 1) {
            this.addCardIcon.setVisibility(View.VISIBLE);
        } else {
            this.cardLayout.setVisibility(View.VISIBLE);
            this.addCardIcon.setVisibility(View.GONE);
        }

    }

    /**
     * Skipped when the activity is null or finishing; otherwise any dialog the activity is showing
     * is closed before the message appears.
     */
    public void showActivityError(String message) {
        if (this.activity != null && !this.activity.isFinishing()) {
            if (this.activity.dialog != null && this.activity.dialog.isShowing()) {
                this.activity.dialog.dismiss();
            }

            if (StringUtils.isEmpty(message)) {
                // Fallback text used when the server sends no message.
                message = "活动资格出问题啦！";
            }

            this.activity.showMessage(message);
        }

    }

    /**
     * Handles the price response: on success it fills calculate and updates the button state, and
     * on failure it picks a reaction by result code.
     */
    private HttpClient.HttpCallback mHttpListenerGetDiscount = new HttpClient.HttpCallback() {
        @Override
        public void onResponse(String tag, HttpResponse result) {
            activity.dismissLoading();
            Logger.e("onHttpResult", "mHttpListenerGetDiscount  result = " + result);
            if (result.isSuccess()) {
                String ret = JsonUtils.getString(result.data, "price");
                String returnTicket = JsonUtils.getString(result.data, "refundSettings");
                if (StringUtils.isNotEmpty(ret)) {
                    // An empty "price" field leaves calculate at its previous value, so the state
                    // below is worked out from the earlier result.
                    calculate = (ShopCalculate) (JsonUtils.fromJson(ret, ShopCalculate.class));
                    if (calculate != null) {
                        // The refund settings are parsed from a separate "refundSettings" field
                        // and attached to the new price result.
                        calculate.refundSettings = (ReturnTicket) (JsonUtils.fromJson(returnTicket, ReturnTicket.class));
                    }
                }

                if (calculate != null) {
                    setMemberCardInfo();
                }
                showPrice(calculate);
                if(activity.dialog!=null&&activity.dialog.isShowing()){
                    activity.dialog.dismiss();
                }
                // A stored message is shown only after the price has been applied and any activity
                // dialog closed.
                if (StringUtils.isNotEmpty(pendingMessage)) {
                    showActivityError(pendingMessage);
                }
                // Runs after setMemberCardInfo, so a card whose status is not "1" ends in state 6
                // whatever the price result said.
                if (selectedCard != null&&!selectedCard.card_status.equals("1")) {
                    setCardState(6);
                }
            } else {
                if (result!=null){
                    // 320 goes to the activity's error display with type 2, 700 to
                    // showActivityError, and 205 to the expired-login dialog.
                    if (result.code == 320){
                        activity.showError(result.message,2);
                    }else if (result.code == 700){
                        showActivityError(result.message);
                    }else if (result.code == 205){
                        // The expired-login dialog appears only while a session id is stored.
                        if (!TextUtils.isEmpty(AppContext.getInstance().appInfo.getSessionId())){
                            showLoginExpired();
                        }
                    }else {
                        if (result!=null&& !TextUtils.isEmpty(result.message)){
                            ToastUtils.showToast(result.message);
                        }
                        // For other failures, a card whose status is not "1" is still put into
                        // state 6.
                        if (selectedCard != null&&!selectedCard.card_status.equals("1")) {
                            setCardState(6);
                        }
                    }
                }
            }
        }
    };

    /**
     * Shows a dialog that cannot be cancelled; confirming opens the login screen with type "2",
     * sends both log-out events and then clears the stored user data.
     */
    public void showLoginExpired(){
            DialogFactory.showConfirmDialog(activity, 0, activity.getString(R.string.warm_tip), activity.getString(R.string.login_expire_tip),
                    activity.getString(R.string.common_ok), 0, new DialogFactory.ConfirmCallback() {
                @Override
                public void onPositive(int dialogType) {
                    ActivityNavigator.openLoginWithType(activity, false, "2");
                    AppContext.getInstance().getEventDispatcher().dispatch("USER_LOG_OUT", 0, null);
                    AppContext.getInstance().getEventDispatcher().dispatch("ZHIFU_LOG_OUT", 0, null);
                    AppContext.getInstance().clearUserData();
                }

                @Override
                public void onNegative(int dialogType) {

                }

                @Override
                public void onNeutral(int dialogType) {

                }
            }).setCancelable(false);
    }

}
