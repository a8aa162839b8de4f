/*
 * Lists point-exchange products with name, trait, validity end date, point cost and a usage rule
 * that can be expanded. Each item holds its own expansion state in Score.isExpand, which the rule
 * button flips before the whole list redraws. The exchange button does not act by itself. It posts
 * a message carrying the tapped Score to the Handler given by the caller, which decides what
 * happens next.
 */
package app.adapter;

import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalladex.custom.R;
import com.jalladex.custom.color.ColorHelper;
import com.jalladex.custom.entity.Score;

import util.StringUtils;

import java.util.List;

/**
 * 积分兑换列表，点击“兑换”通知 Handler（what = 100，obj 为兑换项）
 */
public class ExchangeAdapter extends BaseAdapter {

    private List<Score> scores;
    /**
     * Messages are sent through this handler, so they arrive on the thread of its Looper.
     */
    private Handler handler;

    public ExchangeAdapter(List<Score> scores, Handler handler) {
        this.scores = scores;
        this.handler = handler;
    }

    @Override
    public int getCount() {
        return scores.size();
    }

    @Override
    public Object getItem(int position) {
        return scores.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ExchangeViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_exchange, parent, false);
            holder = new ExchangeViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ExchangeViewHolder) convertView.getTag();
        }

        // Declared final so the anonymous listeners below can capture the item bound to this row.
        final Score score = scores.get(position);
        holder.nameText.setText(score.product_name);
        holder.traitText.setText(score.product_trait);
        holder.dateText.setText(score.validate_date_end);
        holder.pointText.setText(score.point + "积分");
        holder.ruleText.setText(score.product_rule);
        // Rule visibility and the button label both come from isExpand, so they stay consistent
        // after recycling.
        holder.ruleText.setVisibility(score.isExpand ? View.VISIBLE : View.GONE);
        // The toggle is hidden when the rule text is empty, so an empty rule cannot be expanded
        // from the screen.
        holder.ruleButton.setVisibility(StringUtils.isNotEmpty(score.product_rule) ? View.VISIBLE : View.GONE);
        holder.ruleButton.setText(score.isExpand ? "收起规则" : "使用规则");
        ColorHelper.setTextColorByIndex(holder.pointText, 11);
        ColorHelper.applyPrimaryText(holder.exchangeButton);

        // New listeners are set on every bind because each one captures the current score; an old
        // listener would act on the item this view showed before.
        holder.ruleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                score.isExpand = !score.isExpand;
                notifyDataSetChanged();
            }
        });
        holder.exchangeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // obtainMessage sets what to 100 and obj to the score, so the receiver gets the
                // exact bean shown in this row.
                handler.sendMessage(handler.obtainMessage(100, score));
            }
        });
        return convertView;
    }

    static class ExchangeViewHolder {
        TextView nameText;
        TextView traitText;
        TextView dateText;
        TextView pointText;
        TextView ruleButton;
        TextView ruleText;
        TextView exchangeButton;

        ExchangeViewHolder(View view) {
            nameText = (TextView) view.findViewById(R.id.tv_exchange_name);
            traitText = (TextView) view.findViewById(R.id.tv_exchange_trait);
            dateText = (TextView) view.findViewById(R.id.tv_exchange_date);
            pointText = (TextView) view.findViewById(R.id.tv_exchange_point);
            ruleButton = (TextView) view.findViewById(R.id.tv_exchange_rule_btn);
            ruleText = (TextView) view.findViewById(R.id.tv_exchange_rule);
            exchangeButton = (TextView) view.findViewById(R.id.tv_exchange_btn);
        }
    }
}
