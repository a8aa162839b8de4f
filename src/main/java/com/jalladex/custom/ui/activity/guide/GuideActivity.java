/*
 * Shows the first-launch guide as a full-screen ViewPager with one fragment per image in
 * GUIDE_IMAGES. Only the fragment for the last image is told it is last, which per the class
 * comment is the page whose button leads to the home screen.
 */
package com.jalladex.custom.ui.activity.guide;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.jalladex.custom.R;
import com.jalladex.custom.ui.BaseActivity;

/**
 * 首次启动的引导页，最后一页的按钮进入首页
 */
public class GuideActivity extends BaseActivity {

    /**
     * The order of this array is the page order, and its length is the page count.
     */
    private static final int[] GUIDE_IMAGES = {
            R.drawable.guide_1, R.drawable.guide_2, R.drawable.guide_3, R.drawable.guide_4
    };

    private ViewPager viewPager;

    @Override
    protected boolean isFullScreen() {
        return true;
    }

    @Override
    protected boolean isStatusBarTintEnabled() {
        return false;
    }

    @Override
    protected boolean hasNavBar() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_guide;
    }

    @Override
    protected void initView() {
        viewPager = (ViewPager) findViewById(R.id.guide_pager);
    }

    @Override
    protected void initData() {
        // getItem is called only for positions below getCount, so position always indexes
        // GUIDE_IMAGES safely.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // With four images, only position 3 gets true for the last-page flag.
                return GuideFragment.newInstance(GUIDE_IMAGES[position], position == GUIDE_IMAGES.length - 1);
            }

            @Override
            public int getCount() {
                return GUIDE_IMAGES.length;
            }
        });
    }

    @Override
    protected void initListener() {
    }
}
