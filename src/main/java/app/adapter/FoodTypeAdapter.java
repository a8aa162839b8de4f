/*
 * A RecyclerView adapter for a column of food categories (TypeBean). Each row shows the category
 * name, an optional icon for type "3" and an optional badge count. One category, matched by name
 * in currentType, gets a highlighted look. A click on a row reads its position from a view tag and
 * passes it to the registered TypeClickListener. setCurrentType, setBadgeCounts and selectType
 * change the shared state and then redraw all rows. The public fromClick flag decides whether
 * selectType applies a new type or holds it back.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalladex.custom.R;
import com.jalladex.custom.entity.TypeBean;
import app.util.UiUtils;
import base.Logger;

import java.util.HashMap;
import java.util.List;

public class FoodTypeAdapter extends RecyclerView.Adapter {
    private Context context;
    /**
     * The selection is matched by name, not by position, so two categories with the same name
     * would both be highlighted.
     */
    public String currentType = "";
    /**
     * Keyed by TypeBean name. setBadgeCounts replaces the whole map and does not merge into it.
     */
    private HashMap<String, Long> badgeCounts = new HashMap<String, Long>();
    public List<TypeBean> types;
    TypeClickListener listener;
    public boolean fromClick;

    public FoodTypeAdapter(Context context, List<TypeBean> types) {
        this.context = context;
        this.types = types;
        // With a null or empty list, currentType stays "" and no row starts highlighted.
        if (types != null && types.size() > 0) {
            currentType = types.get(0).name;
        }
    }

    @Override
    public TypeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.shop_food_type_item, parent, false);
        TypeHolder holder = new TypeHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // onCreateViewHolder only ever creates TypeHolder instances, so this cast matches.
        bindTypeHolder((TypeHolder) holder, position);
    }

    public void bindTypeHolder(TypeHolder holder, int position) {
        TypeBean type = types.get(position);
        // A null entry skips all binding for that row.
        if (type != null) {
            holder.nameView.setText(type.name);

            // Category type "3" gets a left drawable with 10px padding. Every other type clears
            // the compound drawables so a recycled row does not keep the icon. type.type must not
            // be null.
            if (type.type.equals("3")) {
                Drawable drawable = context.getResources().getDrawable(R.drawable.yingxiaofenlei_icon);
                holder.nameView.setCompoundDrawablePadding(10);
                holder.nameView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            } else {
                holder.nameView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }
            // A badge is shown only for a count above zero. A missing key or a zero count hides
            // it, so {"Drinks": 0} shows no badge on the Drinks row.
            if (badgeCounts.containsKey(type.name) && badgeCounts.get(type.name) > 0) {
                long count = badgeCounts.get(type.name);
                UiUtils.setBadgeCount(holder.badgeView, count);
            } else {
                holder.badgeView.setVisibility(View.GONE);
            }
            // The position is stored on the view and read at click time. It is rewritten on every
            // bind because holders are recycled to new positions.
            holder.itemView.setTag(R.id.id_tag_1, Integer.valueOf(position));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int index = (Integer) v.getTag(R.id.id_tag_1);
                    if (listener != null) {
                        listener.onTypeClick(v, index);
                    }
                }
            });

            // The selected row gets a visible line, a white background and fake-bold text. All
            // other rows get the #F5F5F5 background with no line and normal weight, and each
            // property is reset so recycled rows lose the highlight.
            if (currentType.equals(type.name)) {
                holder.lineView.setVisibility(View.VISIBLE);
                holder.itemView.setBackgroundColor(Color.WHITE);
                holder.nameView.getPaint().setFakeBoldText(true);
            } else {
                holder.lineView.setVisibility(View.GONE);
                holder.itemView.setBackgroundColor(Color.parseColor("#F5F5F5"));
                holder.nameView.getPaint().setFakeBoldText(false);
            }
        }
    }

    @Override
    public int getItemCount() {
        return types.size();
    }

    public void setBadgeCounts(HashMap<String, Long> badgeCounts) {
        this.badgeCounts = badgeCounts;
        // Every row rebinds, so badges for all categories update together.
        notifyDataSetChanged();
    }

    public void setCurrentType(String type) {
        currentType = type;
        notifyDataSetChanged();
    }

    /**
     * While fromClick is true, the selection is never changed here. The flag stays true until a
     * call arrives whose type equals currentType. For example, with currentType "A",
     * selectType("B") leaves the flag true and does nothing else, and selectType("A") clears it.
     * While fromClick is false, a different type becomes current and triggers a full redraw, and
     * the same type is ignored.
     */
    public void selectType(String foodType) {
        Logger.e("setType", " fromClick = " + fromClick + " currentType = " + currentType + " type = " + foodType);
        if (fromClick) {
            fromClick = !currentType.equals(foodType);
        } else {
            Logger.e("setType", " fromClick111111 = " + fromClick);
            if (!currentType.equals(foodType)) {
                Logger.e("setType", " fromClick2222222 = " + fromClick);
                currentType = foodType;
                notifyDataSetChanged();
            }
        }
    }

    public void setTypeClickListener(TypeClickListener listener) {
        this.listener = listener;
    }

    /**
     * position is the adapter position read from the row's tag at click time.
     */
    public interface TypeClickListener {
        public void onTypeClick(View view, int position);
    }

    /**
     * Holds the name, badge and line views. As a non-static inner class, each instance keeps a
     * reference to its adapter.
     */
    public class TypeHolder extends RecyclerView.ViewHolder {

        public final TextView nameView;
        public final TextView badgeView;
        public final View lineView;

        public TypeHolder(View view) {
            super(view);

            nameView = (TextView) view.findViewById(R.id.tv_type);
            badgeView = (TextView) view.findViewById(R.id.tv_badge);
            lineView = view.findViewById(R.id.iv_type_line);
        }
    }
}
