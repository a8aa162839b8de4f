/*
 * Builds a list header that shows adverts either as an auto-scrolling pager or, when there is
 * exactly one advert, as a single clickable image. The constructor picks the mode from the first
 * list, and updateAdverts later switches modes or refreshes the pager in place. The pager adapter
 * is built over the list held in the adverts field, which updateAdverts clears and refills as the
 * same object before resetting the adapter count. Click handlers cast the context to Activity, so
 * the header must be created with one.
 */
package com.jalladex.custom.ui.activity.shopping;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.jalladex.custom.R;
import com.jalladex.custom.application.AppContext;
import com.jalladex.custom.net.entity.Advert;
import com.jalladex.custom.net.entity.PromotionData;
import com.jalladex.custom.ui.activity.movies.AdvertPagerAdapter;
import com.jalladex.custom.ui.activity.movies.MockDataFactory;
import com.jalladex.custom.ui.widget.MyViewPager;

import app.util.ActivityNavigator;
import app.util.CommonUtil;
import app.util.ImageLoaderUtil;

import java.util.ArrayList;

public class AdvertHeader {
	public View rootView;
	private Context context;
	public boolean useMoviesPager = false;
	public MyViewPager advertPager;
	public AdvertPagerAdapter pagerAdapter;
	public ArrayList<Advert> adverts;
	public ImageView closeButton;
	public ImageView singleAdvertImage;

	public AdvertHeader(Context context, ArrayList<Advert> adverts) {
		this.context = context;
		this.adverts = adverts == null ? new ArrayList<Advert>() : adverts;
		rootView = LayoutInflater.from(context).inflate(
				R.layout.movies_main_vp_head, null);
		advertPager = (MyViewPager) rootView.findViewById(R.id.vp_head_movies);
		closeButton = (ImageView) rootView.findViewById(R.id.advert_view_close);
		singleAdvertImage = (ImageView) rootView.findViewById(R.id.iv_advert_one);
		if (useMoviesPager) {
			advertPager.setAdapter(new AdvertPagerAdapter(MockDataFactory
					.createAdverts(1), context, 7));
		} else {
			// 没有广告
			if (adverts == null || adverts.size() == 0) {
				// With no adverts the whole header is hidden, but execution still falls through to
				// the pager start below.
				rootView.setVisibility(View.GONE);
			} else {
				if (adverts.size()==1) {
					// Exactly one advert skips the pager; the early return means no auto-scroll is
					// started and the close button gets no listener.
					showSingleAdvert(adverts);
					return;
				}
				advertPager.setVisibility(View.VISIBLE);
				singleAdvertImage.setVisibility(View.GONE);
				if (pagerAdapter == null) {
					pagerAdapter = new AdvertPagerAdapter(adverts, context, 7);
				}
				advertPager.setAdapter(pagerAdapter);
			}
		}
		advertPager.setCurrentItem(300);
		advertPager.startAutoScroll();
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
			}
		});

	}

	/**
	 * Re-shows the header, which the constructor may have hidden, and picks the mode from the new
	 * list size; a single advert also stops any running auto-scroll.
	 */
	public void updateAdverts(ArrayList<Advert> adverts) {
		rootView.setVisibility(View.VISIBLE);
		if (adverts != null && adverts.size()==1) {
			showSingleAdvert(adverts);	
			if (advertPager != null) {
				advertPager.stopAutoScroll();
			}
			return;
		}
		
		advertPager.setVisibility(View.VISIBLE);
		singleAdvertImage.setVisibility(View.GONE);
		// The first switch into pager mode creates the adapter over this.adverts, positions it and
		// starts auto-scroll; later calls reuse it.
		if (pagerAdapter == null) {
			pagerAdapter = new AdvertPagerAdapter(this.adverts, context, 7);
			advertPager.setAdapter(pagerAdapter);
			advertPager.setCurrentItem(300);
			advertPager.startAutoScroll();
		}
		// The list is refilled in place, so this.adverts stays the same object the adapter was
		// created with; a null argument leaves it empty, giving a count of 0.
		this.adverts.clear();
		if (adverts != null) {
			this.adverts.addAll(adverts);
		}
		pagerAdapter.setCount(this.adverts.size());
	}
	
	/**
	 * Shows only the first advert, so the caller must pass a non-empty list; the advert is stored
	 * as a view tag and the click handler reads it back from the view.
	 */
	private void showSingleAdvert(ArrayList<Advert> adverts) {
		advertPager.setVisibility(View.GONE);
		singleAdvertImage.setVisibility(View.VISIBLE);
		ImageLoaderUtil.displayImage(singleAdvertImage,
				adverts.get(0).advert_img_url, ImageLoaderUtil.adOptions);
		singleAdvertImage.setTag(R.id.movie_item_tag, adverts.get(0));
		singleAdvertImage.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				Advert advert = (Advert) v.getTag(R.id.movie_item_tag);
				// jump_type "1" opens login with type "15" when a token exists and member-card
				// binding otherwise; any other value opens advert_url as a promotion detail of
				// type 5, or does nothing when that URL is empty.
				if (advert != null && CommonUtil.isNotEmpty(advert.jump_type)
						&& advert.jump_type.equals("1")) {
					if (AppContext.getInstance().hasToken()) {
						showLoginHint(false, "15");
					} else {
						ActivityNavigator.openBindMemberCardFor((Activity) context, "");
					}
				} else {
					if (!TextUtils.isEmpty(advert.advert_url)) {
						PromotionData data = new PromotionData();
						data.promotion_url = advert.advert_url;
						data.type = 5;
						ActivityNavigator.openPromotionDetail((Activity) context, data);
					}
				}	
			}
		});
	}
	
	/**
	 * 显示需要会员登录的提示
	 */
	public void showLoginHint(boolean requiredLogin, String activityType) {
		ActivityNavigator.openLoginWithType((Activity)context, requiredLogin, activityType);
	}
}
