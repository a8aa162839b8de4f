/*
 * Displays poster images and opens a preview screen at the tapped index. Each bind loads the image
 * with a placeholder drawable, stores the adapter position as the row tag, and installs a click
 * listener that reads that tag back. The whole poster list is serialised to JSON and passed along
 * with the index, so the preview receives every poster, not just the tapped one.
 */
package app.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.util.ActivityNavigator;
import app.util.ImageLoaderUtil;
import util.JsonUtils;
import com.jalladex.custom.R;
import com.jalladex.custom.net.entity.PosterData;

import java.util.List;

public class PosterAdapter extends RecyclerView.Adapter {
    private List<PosterData> posters;
    private Context context;

    public PosterAdapter(List<PosterData> posters, Context context) {
        this.posters = posters;
        this.context = context;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((PosterViewHolder) holder, position);
    }

    public PosterViewHolder createHolder(ViewGroup parent, int type) {
        // Inflated against the parent without attaching, so the item's XML layout params apply.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cinema_details_rv_item, parent, false);
        return new PosterViewHolder(view);
    }

    public void bindHolder(PosterViewHolder holder, int position) {
        // Display options are built again on every bind, each with the same placeholder drawable.
        ImageLoaderUtil.displayImage(holder.imageView, posters.get(position).original_poster_url, ImageLoaderUtil.createDisplayOptions(R.drawable.home_ad_image));

        holder.itemView.setTag(position);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the position stored at bind time. Posters with an empty URL do nothing
                // when tapped.
                int position = (Integer) v.getTag();
                if (!TextUtils.isEmpty(posters.get(position).original_poster_url)) {
                    // The context must be an Activity for this cast. The preview gets the tapped
                    // index into the serialised list.
                    ActivityNavigator.openStagePreview((Activity) context, "", position, JsonUtils.toJson(posters), 2);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return posters.size();
    }

    class PosterViewHolder extends RecyclerView.ViewHolder {

        private final ImageView imageView;

        public PosterViewHolder(View view) {
            super(view);
            imageView = (ImageView) view.findViewById(R.id.iv_image);
        }
    }
}
