/*
 * Binds a list of shop categories into cells that each show a name and an icon, and opens that
 * category's goods list when a cell is tapped. getView reuses inflated rows through the ViewHolder
 * kept in the view's tag. It also stores the bound TypeBean on the clickable body under
 * R.id.movie_item_tag. The adapter itself is the one click listener, and onClick reads that tag
 * back to learn which category was tapped.
 */
package adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalladex.custom.R;
import com.jalladex.custom.color.ColorHelper;
import com.jalladex.custom.entity.TypeBean;

import app.util.ActivityNavigator;
import app.util.ImageLoaderUtil;

import java.util.List;

/**
 * 商城首页的商品分类，点击进入该分类的商品列表
 */
public class CategoryAdapter extends BaseAdapter implements View.OnClickListener {

    /**
     * Used both to inflate rows and as the context handed to the navigator on click.
     */
    private Activity activity;
    private List<TypeBean> types;

    public CategoryAdapter(Activity activity, List<TypeBean> types) {
        this.activity = activity;
        this.types = types;
    }

    @Override
    public int getCount() {
        return types.size();
    }

    @Override
    public Object getItem(int position) {
        return types.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.shop_category_item, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        TypeBean type = types.get(position);
        holder.nameView.setText(type.name);
        ImageLoaderUtil.displayImage(holder.iconView, type.icon, ImageLoaderUtil.DEFAULT_OPTIONS);
        // The tag is rewritten on every bind because a recycled view may still carry the category
        // of the row it showed before.
        holder.body.setTag(R.id.movie_item_tag, type);
        holder.body.setOnClickListener(this);
        return convertView;
    }

    @Override
    public void onClick(View v) {
        TypeBean type = (TypeBean) v.getTag(R.id.movie_item_tag);
        // Passes both the name and the id from the tapped bean, so the list screen gets a title
        // and a key from the same category.
        ActivityNavigator.openShopCategoryList(activity, type.name, type.id);
    }

    public class ViewHolder {
        public final View body;
        public final ImageView iconView;
        public final TextView nameView;

        public ViewHolder(View view) {
            body = view.findViewById(R.id.ll_category);
            iconView = (ImageView) view.findViewById(R.id.iv_category_icon);
            nameView = (TextView) view.findViewById(R.id.tv_category_name);
            // The colour is applied once per inflated view rather than per bind, since it does not
            // depend on the row's data.
            ColorHelper.setTextColorByIndex(nameView, 16);
        }
    }
}
