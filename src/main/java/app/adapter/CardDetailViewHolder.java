/*
 * Builds and fills one member-card row. The static create method inflates the layout, and the
 * constructor looks up every child view once and sets default text colours. bindCard then rewrites
 * colours, backgrounds, visibility and text for the given card. It branches first on card type
 * ("2" versus anything else), then on whether the card can be recharged and whether it has its own
 * colour, and then applies shared status, number, level and balance formatting. The public fields
 * let a list adapter reach the QR-code views and balance area directly.
 */
package app.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.util.CommonUtil;
import app.util.UiUtils;
import base.Logger;
import com.jalladex.custom.R;
import com.jalladex.custom.application.AppContext;
import com.jalladex.custom.color.ColorHelper;
import com.jalladex.custom.net.entity.MemberCard;

public class CardDetailViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
	/**
	 * Kept only as the context formatValidTime passes to the date formatter.
	 */
	private Activity activity;
	
	public View innerLayout;
	private TextView onlineLevelText, cinemaText, numberText, levelText, availableTimeText, scoreText,
		remainHeadText, remainUnitText;
	public TextView balanceText;
	private LinearLayout cardStatusLayout, cardDetailLayout;
	public RelativeLayout qrCodeLayout; // 二维码区域
	public ImageView qrCodeImage; // 二维码区域
	private TextView cardStatusText;
	public LinearLayout balanceLayout;
	
	/**
	 * The parent is passed so the layout's root params resolve against it, but attachToRoot is
	 * false, so the caller's container adds the view itself.
	 */
	public static CardDetailViewHolder create(Activity activity, ViewGroup parent) {
		View view = LayoutInflater.from(activity).inflate(R.layout.layout_card_detail, parent, false);
		return new CardDetailViewHolder(activity, view);
	}
	
	public CardDetailViewHolder(Activity activity, View itemView) {
		super(itemView);
		this.activity = activity;
		// Order matters: applyColors reads numberText, availableTimeText and balanceText, which
		// are only set once bindViews has run.
		bindViews();
		applyColors();
	}
	
	private void bindViews() {
		innerLayout = itemView.findViewById(R.id.card_detail_inner_layout);
		balanceLayout = (LinearLayout) itemView.findViewById(R.id.ll_card_balance);
		cinemaText = (TextView) itemView.findViewById(R.id.card_detail_cinema);
		numberText = (TextView) itemView.findViewById(R.id.card_detail_number);
		availableTimeText = (TextView) itemView.findViewById(R.id.card_detail_avaliable_time);
		levelText = (TextView) itemView.findViewById(R.id.card_detail_level);
		onlineLevelText = (TextView) itemView.findViewById(R.id.tv_card_online_level);
		scoreText = (TextView) itemView.findViewById(R.id.card_detail_score);
		remainHeadText = ((TextView) itemView.findViewById(R.id.card_detail_remain_head));
		balanceText = (TextView) itemView.findViewById(R.id.card_detail_remain);
		remainUnitText = (TextView) itemView.findViewById(R.id.card_detail_remain_unit);
		cardStatusLayout = (LinearLayout) itemView.findViewById(R.id.cardstatusli);
		cardStatusText = (TextView) itemView.findViewById(R.id.cardstatus);
		cardDetailLayout = (LinearLayout) itemView.findViewById(R.id.carddetailli);
        qrCodeLayout = (RelativeLayout) itemView.findViewById(R.id.rl_qr_code); // 二维码区域
        qrCodeImage = (ImageView) itemView.findViewById(R.id.iv_qr_code); // 二维码区域
	}
	
	private void applyColors() {
		// These defaults only matter until the first bindCard, because every path through bindCard
		// calls setAllTextColor, which recolours all three of these views.
		int cardLabelColor = ColorHelper.getColor(16);
		numberText.setTextColor(cardLabelColor);
		availableTimeText.setTextColor(cardLabelColor);
		
		balanceText.setTextColor(ColorHelper.getColor(12));
	}

	public void onClick(View v) {
	}
	
	/**
	 * Precondition: card.type, card.card_status and card.balance must be non-null, since equals
	 * and contains are called on them directly.
	 */
	public void bindCard(MemberCard card) {
        // The card goes in the plain tag. CardListAdapter keeps the holder under the keyed tag
        // R.id.id_tag_1, so the two do not overwrite each other.
        itemView.setTag(card);
        if (card.type.equals("2")) {
            setAllTextColor(ColorHelper.getColor(13));
            // type_id + "" turns the id into a String whatever its declared type. The card's own
            // colour is passed through for the style helper to apply.
            UiUtils.setCardStyle(onlineLevelText, innerLayout, card.type_id + "", card.card_color);
            // INVISIBLE keeps the score and number slots' space so the rest of the row stays in
            // place, while the cinema name is removed entirely with GONE.
            scoreText.setVisibility(View.INVISIBLE);
            cinemaText.setVisibility(View.GONE);
            numberText.setVisibility(View.INVISIBLE);
            onlineLevelText.setVisibility(View.VISIBLE);
            if (card.canRecharge()) {
                balanceLayout.setVisibility(View.VISIBLE);
            } else {
                balanceLayout.setVisibility(View.GONE);
            }
            onlineLevelText.setText(card.type_desc);
        } else {
            int cardLabelColor = ColorHelper.getColor(16);
            int cardValueColor = ColorHelper.getColor(25);

            // For physical cards the default background is set first. setCardStyle receives
            // innerLayout and runs afterwards, so any background it applies replaces the default.
            // It gets style "2" for rechargeable cards and "1" otherwise.
            if (card.canRecharge()) {
                innerLayout.setBackgroundResource(R.drawable.shitika_chongzhi_bg);
                balanceLayout.setVisibility(View.VISIBLE);
                if (CommonUtil.isNotEmpty(card.card_color)) {
                    UiUtils.setCardStyle(onlineLevelText, innerLayout, "2", card.card_color);
                    setAllTextColor(Color.WHITE);
                } else {
                    setAllTextColor(cardLabelColor);
                }
            } else {
                balanceLayout.setVisibility(View.GONE);
                innerLayout.setBackgroundResource(R.drawable.shitika_quanyi_bg);

                if (CommonUtil.isNotEmpty(card.card_color)) {
                    UiUtils.setCardStyle(onlineLevelText, innerLayout, "1", card.card_color);
                    setAllTextColor(Color.WHITE);
                } else {
                    setAllTextColor(cardValueColor);
                }
            }
            cinemaText.setVisibility(View.VISIBLE);
            numberText.setVisibility(View.VISIBLE);
            onlineLevelText.setVisibility(View.INVISIBLE);
            // With no integral the score stays hidden but keeps its space. Otherwise its text is
            // shown as given.
            if (TextUtils.isEmpty(card.integral)) {
                scoreText.setVisibility(View.INVISIBLE);
            } else {
                String integral = card.integral + "";
                String scoreContent = integral + "";
                if (card.canRecharge()) {
                    scoreText.setText(scoreContent);
                    scoreText.setVisibility(View.VISIBLE);
                } else {
                    scoreText.setText(scoreContent);
                    scoreText.setVisibility(View.VISIBLE);
                }
            }
        }

        Logger.e("card", card.card_status + "===" + card.card_status_desc);
        Logger.d("card.valid_time", card.valid_time);
        // Only the part of valid_time before the first space is formatted, as formatValidTime
        // shows.
        if (card.valid_time != null) {
            String time = formatValidTime(card.valid_time);
            availableTimeText.setText(time + "");
        }
        // 非正常卡
        if (!card.card_status.equals("1")) {
            cardStatusLayout.setVisibility(View.VISIBLE);
            cardStatusText.setText(card.card_status_desc);
            Logger.e("card.card_status", card.card_status);
            // These three statuses blank the validity date. The check has to run after the date is
            // set above, or the date would simply be written back.
            if (card.card_status.equals("3") || card.card_status.equals("4") || card.card_status.equals("6")) {
                availableTimeText.setText("");
            }
        } else {
            cardStatusLayout.setVisibility(View.GONE);
        }

        // The unit label is cleared on every bind, whatever the card.
        remainUnitText.setText("");
        cinemaText.setText(card.cinema_name);
        // Inserts a space after every fourth character, e.g. "1234567890" becomes "1234 5678 90"
        // and "12345678" becomes "1234 5678 " with a trailing space. An empty or missing number
        // leaves the text blank.
        StringBuilder numBuilder = new StringBuilder();
        if (CommonUtil.isNotEmpty(card.card_num)) {
            int numLength = card.card_num.length();
            for (int i = 0; i < numLength; i++) {
                numBuilder.append(card.card_num.charAt(i));
                if ((i + 1) % 4 == 0) {
                    numBuilder.append(" ");
                }
            }
        }
        numberText.setText(numBuilder);
        // An empty level clears the text but leaves visibility unchanged. A non-empty level also
        // forces the view visible.
        if (TextUtils.isEmpty(card.level)) {
            levelText.setText("");
        } else {
            levelText.setVisibility(View.VISIBLE);
            levelText.setText(card.level);
        }
        int dimension = AppContext.getInstance().defaultDimension;
        // The size is chosen by the length of the part before the decimal point. For example,
        // "1234.50" gives integer part "1234" (4 < 6) and size 28, while "123456.00" gives 15.
        // Without a point, "12345" gives 28, "123456" gives 20 and "12345678" gives 15. Lengths
        // count every character, including any sign.
        if (card.balance.contains(".")) {
            if (card.balance.split("\\.")[0].length() >= 6) {
                balanceText.setTextSize(15);
            } else {
                balanceText.setTextSize(28);
            }

        } else {
            if (card.balance.length() <= 5) {
                balanceText.setTextSize(28);

            } else if (card.balance.length() > 5 && card.balance.length() <= 7) {
                balanceText.setTextSize(20);
            } else {
                balanceText.setTextSize(15);
            }
        }

        // When defaultDimension is between 480 and 540 inclusive, this overrides whatever size was
        // chosen above. It must therefore stay after that choice.
        if (dimension >= 480 && dimension <= 540) {
            balanceText.setTextSize(12);
        }

        balanceText.setText(card.balance);
    }
	
	/**
	 * Recolours the number, validity, unit, cinema, level, balance, score and remain-head texts.
	 * onlineLevelText and cardStatusText are left untouched and keep their own colours.
	 */
	private void setAllTextColor(int cardValueColor) {
		scoreText.setTextColor(cardValueColor);
		numberText.setTextColor(cardValueColor);
		availableTimeText.setTextColor(cardValueColor);
		remainUnitText.setTextColor(cardValueColor);
		cinemaText.setTextColor(cardValueColor);
		levelText.setTextColor(cardValueColor);
		balanceText.setTextColor(cardValueColor);
		scoreText.setTextColor(cardValueColor);
		remainHeadText.setTextColor(cardValueColor);
	}

	/**
	 * 会员卡有效期
	 */
	public String formatValidTime(String validTime) {
		// Splits on spaces and formats only the first token. Input with no space is passed through
		// whole.
		String[] valid = validTime.split(" ");

		return MainDateAdapter.formatChineseDate(activity, valid[0]);
	}
}
