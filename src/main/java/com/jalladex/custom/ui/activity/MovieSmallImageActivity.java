/*
 * Shows a grid of poster thumbnails received as the MOVIEIMAGELIST Serializable extra and opens a
 * stills preview at the tapped position. initData needs gridView from initView, and initListener
 * reads the posters that initData fills, so the count in the title depends on that order.
 */
package com.jalladex.custom.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jalladex.custom.R;
import com.jalladex.custom.net.entity.PosterData;
import com.jalladex.custom.ui.BaseActivity;

import util.JsonUtils;
import app.util.ActivityNavigator;
import app.util.ImageLoaderUtil;

import imageloader.ImageLoader2;

import java.util.ArrayList;
import java.util.List;

public class MovieSmallImageActivity extends BaseActivity {
	private List<PosterData> posters;
	GridView gridView;
	int columnWidth;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_moviesmallimage;
	}

	@Override
	protected void initView() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		gridView = (GridView) findViewById(R.id.mgridview);
		// Three columns share the screen width minus four horizontal spacings; a screen 1080 px
		// wide with 10 px spacing gives (1080 - 40) / 3 = 346 px per column.
		columnWidth = (dm.widthPixels - gridView.getHorizontalSpacing() * 4) / 3;

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				openGallery(position);
			}
		});
	}

	public void openGallery(int position) {
		// The preview receives the tapped position, the title from the MOVIENAME extra and the
		// list re-encoded as JSON.
		ActivityNavigator.openStagePreview(MovieSmallImageActivity.this,
				getIntent().getStringExtra("MOVIENAME"), position, JsonUtils.toJson(posters), 1);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void initData() {
		Intent intent = getIntent();
		// The cast assumes the extra is an ArrayList of PosterData; posters stays null if the
		// extra is absent.
		posters = (ArrayList<PosterData>) intent
				.getSerializableExtra("MOVIEIMAGELIST");
		PosterAdapter postersAdapter = new PosterAdapter(
				MovieSmallImageActivity.this, posters);
		gridView.setAdapter(postersAdapter);

	}

	@Override
	protected void initListener() {
		navBar.setHomeAsUp(MovieSmallImageActivity.this);
		// The title shows the poster count in parentheses.
		navBar.setTitle("剧照(" + posters.size() + ")");
	}

	public class PosterAdapter extends BaseAdapter {
		private List<PosterData> posters;
		LayoutInflater inflater;
		private PosterViewHolder holder;
		private Context context;

		public PosterAdapter(Context context, List<PosterData> posters) {
			inflater = LayoutInflater.from(context);
			this.posters = posters;
			this.context = context;
		}

		@Override
		public int getCount() {
			return posters.size();// 子项个数
		}

		@Override
		public Object getItem(int i) {

			return posters.get(i);
		}

		@Override
		public long getItemId(int id) {
			return id;
		}

		@SuppressWarnings("deprecation")
		@Override
		public View getView(final int i, View view, ViewGroup viewgroup) {
			// Each call inflates a fresh item view; its image is sized to columnWidth, cropped to
			// fill, and loaded from the small poster URL.
			holder = new PosterViewHolder();
			view = inflater.inflate(R.layout.item_gridsmallimage, null);

			holder.imageView = (ImageView) view
					.findViewById(R.id.moviebg_iamge);

			LinearLayout.LayoutParams layout = (LinearLayout.LayoutParams) holder.imageView
					.getLayoutParams();
			layout.width = columnWidth;

			holder.imageView.setLayoutParams(layout);
			holder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

			ImageLoader2.getInstance().displayImage(
					posters.get(i).small_poster_url, holder.imageView,
					ImageLoaderUtil.posterOptions);
			return view;
		}

		public final class PosterViewHolder {
			ImageView imageView;
		}
	}

	@Override
	public void finish() {
		super.finish();
		// The activity shown next uses activity_close_from_top as its enter animation, and this
		// one leaves with none.
		overridePendingTransition(R.anim.activity_close_from_top, 0);
	}

	@Override
	public void onBackPressed() {
		finish();
	}

}
