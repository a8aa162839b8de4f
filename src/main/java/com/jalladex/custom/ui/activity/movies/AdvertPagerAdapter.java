/*
 * Supplies a pager with advert pages that look endless: getCount reports Integer.MAX_VALUE
 * whenever any adverts exist, and each position is mapped back onto the list with position modulo
 * count. Each page is inflated fresh, added to the container, tagged with its Advert and given a
 * click handler. That handler either goes to the login or bind-card screen, or opens a promotion
 * detail. The list is held by reference, so a caller that changes its contents must call setCount
 * afterwards to update the modulus and redraw.
 */
package com.jalladex.custom.ui.activity.movies;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jalladex.custom.R;
import com.jalladex.custom.application.AppContext;
import com.jalladex.custom.net.entity.Advert;
import com.jalladex.custom.net.entity.PromotionData;
import com.jalladex.custom.ui.widget.MyViewPager;

import app.util.ActivityNavigator;
import app.util.CommonUtil;
import app.util.ImageLoaderUtil;

import base.Logger;

import java.util.ArrayList;

public class AdvertPagerAdapter extends PagerAdapter {
	/**
	 * Real number of adverts. It is the modulus for positions and only decides whether getCount is
	 * zero. It must be above zero whenever createItemView runs, since i % 0 throws
	 * ArithmeticException.
	 */
	public int count = 0;
	private ArrayList<Advert> adverts;
	private Context context;
	private int advertType;
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		return createItemView(container, position);
	}

	public AdvertPagerAdapter(ArrayList<Advert> adverts, Context context, int advertType) {
		this.adverts = adverts;
		this.context = context;
		this.advertType = advertType;
		count = adverts.size();
	}

	/**
	 * Position i shows advert i % count. With 3 adverts, positions 300, 301 and 302 show adverts
	 * 0, 1 and 2, and 303 wraps back to 0.
	 */
	public View createItemView(ViewGroup vp, final int i) {
		View view = LayoutInflater.from(context).inflate(R.layout.movies_main_vp_head_item, null);
		((MyViewPager)vp).addView(view);
		ImageView adImageView = (ImageView) view.findViewById(R.id.iv_vp_adverts);
		ImageLoaderUtil.displayImage(adImageView, adverts.get(i%count).advert_img_url,ImageLoaderUtil.adOptions);
		Logger.e("HotMovieFragment", " AinstantiateItem "+" position = "+i);
		view.setTag(adverts.get(i%count));	

		view.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// The Advert comes from the view tag rather than the captured index, so the click
				// always matches the advert the page was built with.
				Advert advert = ((Advert) v.getTag());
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
					// advertType 8 gives promotion type 4 and 7 gives type 5. Any other value
					// leaves type at PromotionData's default.
					if (advertType == 8) {
						data.type = 4;
					} else if (advertType == 7) {
						data.type = 5;
					}
					
					ActivityNavigator.openPromotionDetail((Activity)context, data);
				}
				
			}
		});
		
		return view;
	}

    /**
     * notifyDataSetChanged, together with POSITION_NONE from getItemPosition, makes the pager
     * rebuild every live page, so changed list contents appear.
     */
    public void setCount(int count) {
        this.count = count;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Any non-zero count reports Integer.MAX_VALUE pages. With count 0 the pager shows nothing
        // and createItemView is never reached.
        return count == 0 ? 0 : Integer.MAX_VALUE;
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Pages are identified by identity because the object returned from instantiateItem is the
        // page view itself.
        return view == object;
    }

	@Override
	public void destroyItem(View container, int position, Object object) {
		((MyViewPager) container).removeView((View) object);	
	}
	
	/**
	 * The context must be an Activity, because it is cast before navigation.
	 */
	public void  openPage(boolean isNeedToken,String type){
		ActivityNavigator.openLoginWithType((Activity)context, isNeedToken, type);
	}

}
