/*
 * Feeds a horizontal RecyclerView with poster thumbnails from a PosterData list. Each row stores
 * its position as its view tag, and a tap opens the poster gallery at that index in the hosting
 * MovieDetailActivity. The list can be replaced with setPosters and exported as JSON with
 * postersJson.
 */
package app.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jalladex.custom.R;
import com.jalladex.custom.color.ColorHelper;
import com.jalladex.custom.net.entity.PosterData;
import com.jalladex.custom.ui.activity.MovieDetailActivity;

import app.util.ImageLoaderUtil;
import util.JsonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 横向宣传图适配器
 * 
 */
public class PosterAdapter2 extends RecyclerView.Adapter
		implements OnClickListener {
	private Context context;
	private LayoutInflater inflater;
	private List<PosterData> posters = new ArrayList<PosterData>();

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder arg0, int arg1) {
		bindHolder((PosterViewHolder) arg0, arg1);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup arg0, int arg1) {
		return createHolder(arg0, arg1);
	}

	public PosterAdapter2(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}

	/**
	 * The adapter itself serves as the click listener for every row; attachToRoot is false, so the
	 * RecyclerView attaches the row itself.
	 */
	public PosterViewHolder createHolder(ViewGroup parent, int viewType) {
		View convertView = inflater.inflate(
				R.layout.list_item_movie_detail_stage, null, false);
		convertView.setOnClickListener(this);
		PosterViewHolder holder = new PosterViewHolder(convertView);
		return holder;
	}

	public void bindHolder(PosterViewHolder holder, int position) {
		// The tag is refreshed on each bind, so a recycled row reports its current position to
		// onClick.
		holder.itemView.setTag(position);
		ImageLoaderUtil.displayImage(holder.posterImage,
				posters.get(position).small_poster_url,
				ImageLoaderUtil.posterOptions);
	}

	@Override
	public int getItemCount() {
		return posters.size();
	}

	@Override
	public void onClick(View v) {
		// The context must be a MovieDetailActivity, or the cast throws.
		int pos = (Integer) v.getTag();
		((MovieDetailActivity) context).showPosterGallery(pos);
	}

	/**
	 * Keeps the caller's list itself, so later edits to it show up on the next bind.
	 */
	public void setPosters(List<PosterData> posters) {
		this.posters = posters;
	}

	public String postersJson() {
		return JsonUtils.toJson(posters);
	}

	public static class PosterViewHolder extends RecyclerView.ViewHolder {

		public ImageView posterImage;

		public PosterViewHolder(View rowView) {
			super(rowView);
			// Applies the gradient background once, when the holder is created, not on every bind.
			ColorHelper.setGradientBackground(rowView);
			posterImage = (ImageView) rowView
					.findViewById(R.id.movie_detail_stage_img);
		}
	}

}
