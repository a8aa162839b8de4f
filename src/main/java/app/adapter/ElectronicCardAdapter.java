/*
 * Shows electronic member cards in a RecyclerView; each row is bound from its ElectronicCard and a
 * tap opens the card's online detail page. Before opening, the current cityId and cinemaId are
 * copied onto the tapped card so the detail page receives them. saveDefaultCard publishes a chosen
 * default card as an app-wide event instead of storing it here.
 */
package app.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import app.util.ActivityNavigator;
import com.jalladex.custom.application.AppContext;
import com.jalladex.custom.entity.ElectronicCard;
import com.jalladex.custom.net.entity.MemberCard;

import java.util.List;

/**
 * 电子会员卡列表的Adapter
 */
public class ElectronicCardAdapter extends RecyclerView.Adapter {
    public List<ElectronicCard> cards = null;
    public Context context;
    private boolean selectable;
    /**
     * Read at tap time, not bind time, so values assigned after binding still reach the detail
     * page.
     */
    public String cityId = "";
    public String cinemaId = "";

    public ElectronicCardAdapter(List<ElectronicCard> cards, Context context, boolean selectable) {
        this.cards = cards;
        this.context = context;
        this.selectable = selectable;
    }

    public ElectronicCardViewHolder createHolder(ViewGroup parent, int viewType) {
        // The context must be an Activity, both for creating holders here and for navigating in
        // the click handler.
        return ElectronicCardViewHolder.create((Activity) this.context, parent);
    }

    /**
     * The listener captures the position given at bind time, so the card opened is the one at that
     * index of cards when the tap happens.
     */
    public void bindHolder(ElectronicCardViewHolder holder, final int position) {
        holder.bind(cards.get(position));

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 进入电子卡详情页规定上下文变量带进下一页面
                ElectronicCard elecCard = cards.get(position);
                // Mutates the shared list's element in place, so the ids remain on the card after
                // the detail page returns.
                elecCard.cinema_id = cinemaId;
                elecCard.city_id = cityId;

                // 进入详情页
                ActivityNavigator.openOnlineCardDetail((Activity) context, elecCard);
            }
        });
    }

    @Override
    public int getItemCount() {
        return cards.size();
    }

    /**
     * A null card still dispatches MEMBER_CARD_DEFAULT, but with an empty Bundle that has no CARD
     * entry.
     */
    public void saveDefaultCard(MemberCard card) {
        Bundle data = new Bundle();
        if (card != null) {
            data.putSerializable("CARD", card);
        }
        AppContext.getInstance().getEventDispatcher().dispatch("MEMBER_CARD_DEFAULT", 0, data);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((ElectronicCardViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

}
