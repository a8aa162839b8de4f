/*
 * Builds the advert header for the hot-movies list and picks one of three forms. With no adverts
 * the header is hidden, with one advert it shows a static image, and with two or more it shows an
 * auto-scrolling pager backed by AdvertPagerAdapter. The adverts list object is shared with that
 * adapter. setAdverts therefore replaces its contents in place and then resizes the adapter, or it
 * switches to the single image. The close button removes the whole header from the fragment's list
 * view.
 */
package com.jalladex.custom.ui.activity.movies;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.jalladex.custom.R;
import com.jalladex.custom.application.AppContext;
import com.jalladex.custom.net.entity.Advert;
import com.jalladex.custom.net.entity.PromotionData;
import com.jalladex.custom.ui.widget.MyViewPager;

import app.fragment.HotMovieFragment;

import app.util.ActivityNavigator;
import app.util.CommonUtil;
import app.util.ImageLoaderUtil;

import java.util.ArrayList;

public class MoviesHeadAdvert {
	private Context context;
	public HotMovieFragment hotFragment;
	public ArrayList<Advert> adverts;
	
	public View headView;
	public MyViewPager headPager;
	public ImageView closeButton;
	public ImageView advertImage;
	public boolean useDefaultAdvert = false;
	public AdvertPagerAdapter pagerAdapter ;
	
	public MoviesHeadAdvert(Context context,HotMovieFragment hotFragment,ArrayList<Advert> adverts) {
		this.context = context;
		this.hotFragment =hotFragment;
		// A null argument becomes an empty list, so setAdverts always has a list to clear and
		// refill.
		this.adverts = adverts == null ? new ArrayList<Advert>() : adverts;
		headView = LayoutInflater.from(context).inflate(R.layout.movies_main_vp_head, null);
		headPager = (MyViewPager) headView.findViewById(R.id.vp_head_movies);
		closeButton = (ImageView) headView.findViewById(R.id.advert_view_close);
		advertImage = (ImageView) headView.findViewById(R.id.iv_advert_one);
		
		if(useDefaultAdvert){
			headPager.setAdapter(new AdvertPagerAdapter(MockDataFactory.createAdverts(1), context, 7));
		}else{
			// This tests the argument, not the field. With a non-null argument the two are the
			// same object, which is the list later handed to the adapter.
			if(adverts == null || adverts.size() == 0){
				headView.setVisibility(View.GONE);
			}else{
				if(adverts.size() == 1){
					showSingleAdvert(adverts);
					// Returning here skips the pager's start position, auto scroll and the
					// close-button listener, since the pager is hidden in single-advert mode.
					return;
					
				}else{
					headPager.setVisibility(View.VISIBLE);
					advertImage.setVisibility(View.GONE);
					if(pagerAdapter == null){
						pagerAdapter = new AdvertPagerAdapter(adverts,context,7);
					}
					headPager.setAdapter(pagerAdapter );
				}
			}
		}
		// Starting at 300 leaves room to swipe backwards in the looping pager. 300 is divisible by
		// 2 and 3, so with two or three adverts the first page shown is advert 0.
		headPager.setCurrentItem(300);
		headPager.startAutoScroll();
		
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((ListView) MoviesHeadAdvert.this.hotFragment.listView.getRefreshableView()).removeHeaderView(headView);
			}
		});
	}
	
	/**
	 * Exactly one advert switches to the static image and stops scrolling. Any other response uses
	 * the pager: the adapter is created lazily if the constructor never made one, then the shared
	 * list is refilled and the count updated.
	 */
	public void setAdverts(ArrayList<Advert> response){
		headView.setVisibility(View.VISIBLE);
		if(response != null && response.size() == 1){
			showSingleAdvert(response);
			if (headPager != null) {
				headPager.stopAutoScroll();
			}
		}else{
			headPager.setVisibility(View.VISIBLE);
			advertImage.setVisibility(View.GONE);
			// The adapter is built on the field list, which is empty or stale at this point. The
			// clear and addAll below fill it before setCount redraws.
			if(pagerAdapter == null){
				pagerAdapter = new AdvertPagerAdapter(adverts,context,7);
				headPager.setAdapter(pagerAdapter );
				headPager.setCurrentItem(300);
				headPager.startAutoScroll();
			}
			// The list is mutated in place, not reassigned, because the adapter keeps a reference
			// to this same list object.
			adverts.clear();
			adverts.addAll(response);
			
			// The count is set after the copy so the modulus matches the new size. An empty
			// response sets count 0, and getCount then reports no pages.
			pagerAdapter.setCount(adverts.size());
		}
	}
	
	/**
	 * Shows only the first advert. It is stored under the movie_item_tag key so the click handler
	 * can read it back.
	 */
	private void showSingleAdvert(final ArrayList<Advert> adverts) {
		headPager.setVisibility(View.GONE);
		advertImage.setVisibility(View.VISIBLE);
		ImageLoaderUtil.displayImage(
				advertImage, adverts.get(0).advert_img_url,
				ImageLoaderUtil.adOptions);
		
		advertImage.setTag(R.id.movie_item_tag,adverts.get(0) );

		advertImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Advert advert = ((Advert)view.getTag(R.id.movie_item_tag));
				if (advert != null && CommonUtil.isNotEmpty(advert.jump_type)
						&& advert.jump_type.equals("1")) {
					if (AppContext.getInstance().hasToken() ) {
							openPage(false, "15");
					} else {// 跳转到绑定卡
						ActivityNavigator.openBindMemberCardFor((Activity)context, "");
					}
				}else{
					if (TextUtils.isEmpty(advert.advert_url)) return;
					PromotionData data = new PromotionData();
					data.promotion_url = advert.advert_url;
					// The promotion type is fixed at 5, the same value the pager adapter uses for
					// advertType 7.
					data.type = 5;
					ActivityNavigator.openPromotionDetail((Activity)context, data);
				}
				
			}
		});
	}
	
	/**
	 * The context must be an Activity, because it is cast before navigation.
	 */
	public void  openPage(boolean isNeedToken,String type){
		ActivityNavigator.openLoginWithType((Activity)context, isNeedToken, type);
	}
	
}
