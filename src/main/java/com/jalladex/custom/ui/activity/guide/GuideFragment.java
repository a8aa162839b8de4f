/*
 * Shows one page of the guide: an image, plus a button on the last page that marks the guide as
 * shown, opens the start page and closes the hosting activity. newInstance puts the image resource
 * and the last-page flag straight into fields. onSaveInstanceState copies those fields into the
 * bundle, and onCreateView reads them back from it, so a recreated fragment shows the same page.
 */
package com.jalladex.custom.ui.activity.guide;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.jalladex.custom.R;
import com.jalladex.custom.application.AppContext;

import app.util.ActivityNavigator;

public class GuideFragment extends Fragment {
	
	private static final String KEY_CONTENT = "TestFragment:Content";
	private static final String KEY_IS_LAST_PIC = "TestFragment:IsLastPic";
	
	private int imageRes;
	private boolean isLastPic;
	
	/**
	 * The values live only on this object, not in fragment arguments, so onSaveInstanceState is
	 * what carries them across recreation.
	 */
	public static GuideFragment newInstance(int imageRes, boolean isLastPic) {
		GuideFragment fragment = new GuideFragment();
		fragment.imageRes = imageRes;
		fragment.isLastPic = isLastPic;
		return fragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Saved values override the fields. Only KEY_CONTENT is checked, so a bundle without
		// KEY_IS_LAST_PIC gives false.
		if ((savedInstanceState != null)
				&& savedInstanceState.containsKey(KEY_CONTENT)) {
			imageRes = savedInstanceState.getInt(KEY_CONTENT);
			isLastPic = savedInstanceState.getBoolean(KEY_IS_LAST_PIC);
		}
		
		View v = inflater.inflate(R.layout.fragment_guide_image, container,
				false);
		ImageView view = (ImageView) v.findViewById(R.id.guide_image_view);
		view.setImageResource(imageRes);
		
		Button btn = (Button) v.findViewById(R.id.guide_btn);
		if (isLastPic) {
			btn.setVisibility(View.VISIBLE);
			btn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// The guide is marked as shown before leaving. Finishing the hosting activity
					// afterwards keeps back from returning to the guide.
					AppContext.getInstance().cache.markGuideShown();
					
					ActivityNavigator.openStartPage(getActivity());
					
					getActivity().finish();
					
				}
			});
			
		} else {
			btn.setVisibility(View.GONE);
		}
		
		return v;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(KEY_CONTENT, imageRes);
		outState.putBoolean(KEY_IS_LAST_PIC, isLastPic);
	}
}
