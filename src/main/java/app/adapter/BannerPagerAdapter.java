/*
 * Feeds a ViewPager with one centre-cropped ImageView per URL in the list, loading each image
 * through ImageLoaderUtil with the ad display options. The page object handed back to the pager is
 * the ImageView itself. That is why isViewFromObject can compare by identity and why destroyItem
 * can remove it directly.
 */
package app.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.util.ImageLoaderUtil;

import java.util.List;

public class BannerPagerAdapter extends PagerAdapter implements
		View.OnClickListener {

	private Context context;
	private List<String> imageUrls;

	public BannerPagerAdapter(Context context, List<String> listImagePath) {
		this.context = context;
		this.imageUrls = listImagePath;
	}

	@Override
	public int getCount() {
		return imageUrls.size();
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == arg1;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView image = null;
		if (imageUrls != null && imageUrls.size() != 0) {
			image = new ImageView(context);
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			container.addView(image);
			String urlStr = imageUrls.get(position);
			ImageLoaderUtil.displayImage(image, urlStr,ImageLoaderUtil.adOptions);
			image.setTag(urlStr);
			image.setOnClickListener(this);
		}
		return image;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((ImageView) object);
	}

	@Override
	public void onClick(View v) {

	}
}
