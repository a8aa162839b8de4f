/*
 * Lists member cards in a RecyclerView, binding each row from a MemberCard and giving it two tap
 * targets. Tapping the QR image opens a dialog with that card's number and level. Tapping the row
 * either picks the card as the new default, when the adapter was built in selecting mode, or opens
 * its detail page. Picking a default publishes a MEMBER_CARD_DEFAULT event and closes the hosting
 * Activity, so the context must be an Activity.
 */
package app.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import app.util.ActivityNavigator;
import app.util.CardDialog;
import app.util.ToastUtils;
import com.jalladex.custom.R;
import com.jalladex.custom.application.AppContext;
import com.jalladex.custom.net.entity.MemberCard;

import java.util.List;

/**
 * 会员卡列表的Adapter
 */
public class MemberCardAdapter<I extends RecyclerView.ViewHolder> extends RecyclerView.Adapter {
    public List<MemberCard> cards = null;
    public Context context;
    private boolean selecting;

    /**
     * Leaves cards and context null; cards must be assigned before the list is laid out because
     * getItemCount reads its size.
     */
    public MemberCardAdapter() {
        super();
    }

    public MemberCardAdapter(List<MemberCard> cards, Context context, boolean selecting) {
        this.cards = cards;
        this.context = context;
        this.selecting = selecting;
    }

    public CardDetailViewHolder createHolder(ViewGroup parent, int viewType) {
        return CardDetailViewHolder.create((Activity) this.context, parent);
    }


    /**
     * Every row shows its QR area, whatever mode the adapter is in.
     */
    public void bindHolder(CardDetailViewHolder holder, final int position) {
        holder.bindCard(cards.get(position));
        holder.qrCodeLayout.setVisibility(View.VISIBLE);
        // The card is stored under a tag key on the image itself, so the QR listener reads the
        // card bound to that view rather than an index into the list.
        holder.qrCodeImage.setTag(R.id.id_tag_1, cards.get(position));
        holder.qrCodeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MemberCard card = (MemberCard) v.getTag(R.id.id_tag_1);
                if (card!=null) {
                    CardDialog cardDialog = new CardDialog(context);
                    cardDialog.show();
                    cardDialog.setCardInfo(card.card_num,card.level);
                }
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // In selecting mode a tap picks a default card; otherwise it opens the card's
                // detail page.
                if (selecting) {
                    MemberCard card = cards.get(position);
                    // Re-picking the current default only shows a toast; no event is sent and the
                    // screen stays open.
                    if (card.isDefault()) {
                        ToastUtils.showToast(context.getString(R.string.default_card_not_change));
                    } else {
                        // The event is dispatched before the Activity is finished, so listeners
                        // get the new default while this screen is closing.
                        saveDefaultCard(card);
                        ((Activity) context).finish();
                    }
                } else {
                    ActivityNavigator.openCardDetail((Activity) context, cards.get(position));
                }
            }
        });
    }


    @Override
    public int getItemCount() {
        return cards.size();
    }

    public void saveDefaultCard(MemberCard card) {
        Bundle data = new Bundle();
        if (card != null) {
            data.putSerializable("CARD", card);
        }
        AppContext.getInstance().getEventDispatcher().dispatch("MEMBER_CARD_DEFAULT", 0, data);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((CardDetailViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

}
