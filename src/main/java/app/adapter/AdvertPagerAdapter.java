/*
 * Shows a list of adverts as swipeable image pages, one ImageView per advert, and opens an
 * advert's link when its page is tapped. The list comes from the application's module manager at
 * construction, or from setAdverts. The adapter also serves as the pager's page listener. It
 * records the selected page in onPageSelected, so getNextPosition can report the page after it,
 * wrapping back to the first.
 */
package app.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jalladex.custom.application.AppContext;
import com.jalladex.custom.net.entity.Advert;
import com.jalladex.custom.net.entity.PromotionData;

import app.util.ActivityNavigator;
import app.util.ImageLoaderUtil;
import base.Logger;

import java.util.List;

public class AdvertPagerAdapter extends PagerAdapter implements
		ViewPager.OnPageChangeListener, android.view.View.OnClickListener {

	private Context context;
	private List<Advert> adverts;
	/**
	 * Index of the page last reported by onPageSelected; it starts at the first page.
	 */
	private int currentIndex=0;

	public AdvertPagerAdapter(Context context) {
		this.context = context;
		loadAdverts();
	}

	@Override
	public int getCount() {
		return adverts == null ? 0 : adverts.size();
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		// This works because instantiateItem returns the ImageView itself as the page key.
		return arg0 == arg1;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView iv = null;
		// With no adverts this returns null, though ViewPager asks for pages only while getCount
		// is above zero.
		if (adverts != null && !adverts.isEmpty()) {
			iv = new ImageView(context);
			iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			container.addView(iv);
			Advert advert = adverts.get(position);
			ImageLoaderUtil.displayImage(iv, advert.advert_img_url,
					ImageLoaderUtil.adOptions);
			// The tag carries the advert to onClick, which reads the link from it.
			iv.setTag(advert);
			iv.setOnClickListener(this);
		}
		return iv;
	}

	public void setAdverts(List<Advert> adverts) {
		// Neither this nor loadAdverts notifies the pager, so call notifyDataSetChanged afterwards
		// to have getCount read again.
		this.adverts = adverts;
	}

	public void loadAdverts() {
		adverts = AppContext.getInstance().moduleManager.getAdverts();
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((ImageView) object);
	}

	@Override
	public void onClick(View arg0) {
		Advert advert = (Advert) arg0.getTag();
		if (!TextUtils.isEmpty(advert.advert_url)) {
			PromotionData data=new PromotionData();
			data.promotion_url=advert.advert_url;
			// This cast needs the constructor's context to be an Activity.
			ActivityNavigator.openPromotionDetail((Activity)context, data);
		}

	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int arg0) {
		currentIndex=arg0;
		
	}

	public int getNextPosition() {
		Logger.e("getNext", adverts.size()+"-----"+currentIndex);
		// For example, with three adverts, index 2 gives 0 and index 1 gives 2.
		if(currentIndex==adverts.size()-1){
			return 0;
		}else{
			return currentIndex+1;
		}
	}
}
