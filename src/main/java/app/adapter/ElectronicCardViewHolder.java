/*
 * Holds and fills the views of one electronic-card row in a RecyclerView. create inflates the row
 * layout for a given parent and wraps it; the constructor looks up the child views once. bind then
 * copies an ElectronicCard's fields into them each time the row is shown.
 */
package app.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalladex.custom.R;
import com.jalladex.custom.color.ColorHelper;
import com.jalladex.custom.entity.ElectronicCard;

import util.StringUtils;
import app.util.UiUtils;

public class ElectronicCardViewHolder extends RecyclerView.ViewHolder {
    private final Activity activity;
    public View innerLayout;
    private TextView cinemaText;
    private TextView levelText;
    private TextView infoText;
    private TextView validateText;
    private TextView priceText;
    private LinearLayout priceLayout;
    public RelativeLayout body;

    public static ElectronicCardViewHolder create(Activity activity, ViewGroup parent) {
        // RecyclerView attaches item views itself, so attachToRoot is false; passing the parent
        // still lets the root's XML layout params apply.
        View itemView = LayoutInflater.from(activity).inflate(R.layout.layout_bind_online_card_details, parent, false);
        return new ElectronicCardViewHolder(activity, itemView);
    }

    public ElectronicCardViewHolder(Activity activity, View itemView) {
        super(itemView);
        this.activity = activity;
        // Must run in the constructor, before any bind call, since bind writes through the fields
        // it fills.
        findViews();
        applyTextSizes();
    }

    private void findViews() {
        innerLayout = itemView.findViewById(R.id.card_detail_inner_layout);
        cinemaText = (TextView) itemView.findViewById(R.id.tv_card_cinema);
        levelText = (TextView) itemView.findViewById(R.id.tv_card_level);
        infoText = (TextView) itemView.findViewById(R.id.tv_info);
        validateText = (TextView) itemView.findViewById(R.id.tv_validate_time);
        priceText = (TextView) itemView.findViewById(R.id.tv_price);
        priceLayout = (LinearLayout) itemView.findViewById(R.id.ll_card_price);
        body = (RelativeLayout) itemView.findViewById(R.id.rl_body);
    }

    private void applyTextSizes() {
        ColorHelper.getColor(16);
        ColorHelper.getColor(14);
    }

    public void bind(ElectronicCard card) {
        cinemaText.setText(card.out_level_name);
        levelText.setText(card.out_level_type);
        // month is optional. When it is empty, the line is cleared and removed from layout so a
        // reused holder drops an earlier card's value.
        if (StringUtils.isNotEmpty(card.month)) {
            validateText.setText(card.month);
            validateText.setVisibility(View.VISIBLE);
        } else {
            validateText.setText("");
            validateText.setVisibility(View.GONE);
        }
        // Runs after the level text is set, so the styling applies to the current card's level
        // type id and color.
        UiUtils.setCardStyle(levelText, body, card.out_card_level_type_id, card.color);
        priceText.setText(StringUtils.trimTrailingZeros(card.price));
        // Each desc entry goes on its own line, with a newline after the last one as well:
        // ["a","b"] gives "a\nb\n". A null or empty list clears the text.
        if (card.desc != null && card.desc.size() > 0) {
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < card.desc.size(); i++) {
                builder.append(card.desc.get(i)).append("\n");
            }
            infoText.setText(builder.toString());
        } else {
            infoText.setText("");
        }
    }
}
