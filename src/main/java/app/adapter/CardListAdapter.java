/*
 * Backs a list of member cards, reusing CardDetailViewHolder for each row and wiring two click
 * handlers on every bind. Tapping the QR-code image opens a dialog showing the card's number and
 * level. Tapping the row either sets a default card or opens the card detail screen. In select
 * mode, choosing a non-default card dispatches a MEMBER_CARD_DEFAULT event carrying the card and
 * finishes the hosting activity, while choosing the current default only shows a toast. The
 * context must be an Activity, because it is cast for inflation, navigation and finish.
 */
package app.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import app.util.ActivityNavigator;
import app.util.CardDialog;
import app.util.ToastUtils;
import com.jalladex.custom.R;
import com.jalladex.custom.application.AppContext;
import com.jalladex.custom.net.entity.MemberCard;

import java.util.List;

//会员卡列表适配器	    CardListAdapter
public class CardListAdapter extends BaseAdapter {
    public List<MemberCard> cards = null;
    public Context context;
    private boolean selectMode;

    public CardListAdapter(List<MemberCard> data, Context context, boolean selectMode) {
        cards = data;
        this.context = context;
        this.selectMode = selectMode;
    }

    /**
     * Listeners are replaced on every bind. The QR handler reads its card back from the image's
     * keyed tag, while the row handler captures the position this bind was called with.
     */
    public void bindViewHolder(CardDetailViewHolder holder, final int position) {
        holder.bindCard(cards.get(position));
        holder.qrCodeLayout.setVisibility(View.VISIBLE); // 二维码区域
        holder.qrCodeImage.setTag(R.id.id_tag_1, cards.get(position));
        holder.qrCodeImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MemberCard card = (MemberCard) v.getTag(R.id.id_tag_1);
                if (card != null) {
                    CardDialog dialog = new CardDialog(context);
                    dialog.show();
                    dialog.setCardInfo(card.card_num, card.level);
                }
            }
        });

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectMode) {
                    MemberCard card = cards.get(position);
                    if (card.isDefault()) {
                        ToastUtils.showToast(context.getString(R.string.default_card_not_change));
                    } else {
                        setDefaultCard(card);
                        ((Activity) context).finish();
                    }
                } else {
                    ActivityNavigator.openCardDetail((Activity) context, cards.get(position));
                }
            }
        });
    }

    /**
     * 设置默认卡
     */
    public void setDefaultCard(MemberCard card) {
        // A null card dispatches an empty bundle with no "CARD" entry.
        Bundle args = new Bundle();
        if (card != null) {
            args.putSerializable("CARD", card);
        }
        AppContext.getInstance().getEventDispatcher().dispatch("MEMBER_CARD_DEFAULT", 0,
                args);
    }

    public int getCount() {
        return cards.size();
    }

    public Object getItem(int arg0) {
        return cards.get(arg0);
    }

    public long getItemId(int arg0) {
        // Every item reports id 0.
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        CardDetailViewHolder holder;
        View view = convertView;
        // The holder is stored under R.id.id_tag_1 so the view's plain tag stays free for the
        // MemberCard that bindCard stores there.
        if (convertView == null) {
            holder = CardDetailViewHolder.create((Activity) context, parent);
            view = holder.itemView;
            view.setTag(R.id.id_tag_1, holder);
        } else {
            holder = (CardDetailViewHolder) view.getTag(R.id.id_tag_1);
        }
        bindViewHolder(holder, position);
        return view;
    }
}
