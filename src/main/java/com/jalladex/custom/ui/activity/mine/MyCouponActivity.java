/*
 * Shows the user's coupons in three ViewPager tabs, unused, used and expired, each a fragment with
 * its own button. One ApiClient.getCouponList request fills all three: the callback reads the
 * expired, used and unused sections, each with a lists array and a total_num, gives each fragment
 * its coupon list and writes each total on its tab button. Only after that does it attach the
 * pager adapter and indicator, so the fragments already hold their coupons when the pager creates
 * them. Button clicks switch pages, and a page change listener keeps the button colors in step
 * with the selected tab.
 */
package com.jalladex.custom.ui.activity.mine;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import net.ApiClient;
import net.HttpClient;
import net.HttpResponse;

import app.adapter.FragmentTabAdapter;

import com.google.gson.reflect.TypeToken;
import com.jalladex.custom.R;
import com.jalladex.custom.color.ColorHelper;
import com.jalladex.custom.entity.MyActivityCoupon;
import com.jalladex.custom.ui.BaseActivity;
import com.jalladex.custom.ui.widget.viewpagerindicator.UnderlinePageIndicator;

import app.fragment.MyCouponFragment;
import app.fragment.UnusedCouponFragment;
import app.fragment.UsedCouponFragment;

import util.JsonUtils;

import base.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 电子卡券
 */
public class MyCouponActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Fragment List
     */
    private List<Fragment> fragments;

    /**
     * unusedFragment
     */
    private UnusedCouponFragment unusedFragment = null;

    /**
     * usedFragment
     */
    private UsedCouponFragment usedFragment = null;

    /**
     * expiredFragment
     */
    private MyCouponFragment expiredFragment = null;

    /**
     * ViewPager
     */
    private ViewPager viewPager;

    /**
     * ViewPager Indicator
     */
    private UnderlinePageIndicator indicator;

    /**
     * unusedButton
     */
    private Button unusedButton;

    /**
     * usedButton
     */
    private Button usedButton;

    /**
     * expiredButton
     */
    private Button expiredButton;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_mine_mycoupon;
    }

    @Override
    protected void initView() {
        viewPager = (ViewPager) findViewById(R.id.vp_coupon);
        indicator = (UnderlinePageIndicator) findViewById(R.id.indicator);
        unusedButton = (Button) findViewById(R.id.btn1);
        usedButton = (Button) findViewById(R.id.btn2);
        expiredButton = (Button) findViewById(R.id.btn3);

        unusedButton.setOnClickListener(this);
        usedButton.setOnClickListener(this);
        expiredButton.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        fragments = new ArrayList<Fragment>();
        // Each fragment gets its own status code string; the order in which they are added to
        // fragments (unused, used, expired) is what indices 0 to 2 mean in setTabCount,
        // updateTabStyles and onClick.
        unusedFragment = new UnusedCouponFragment("1");
        usedFragment = new UsedCouponFragment("3");
        expiredFragment = new MyCouponFragment("2");

        fragments.add(unusedFragment);
        fragments.add(usedFragment);
        fragments.add(expiredFragment);
        // A limit of 4 covers every other page of the three, so no fragment is destroyed while
        // swiping between them.
        viewPager.setOffscreenPageLimit(4);
        // The indicator uses color index 12, the same index updateTabStyles gives the selected
        // button.
        indicator.setSelectedColor(ColorHelper.getColor(12));

        showDefaultWaiting();
        // No adapter is set yet; the pager stays empty until this request succeeds.
        ApiClient.getCouponList("1", "4", requestCallback); // 请求页面数据
    }

    @Override
    protected void initListener() {
        navBar.setHomeAsUp(this);
        navBar.setTitle(R.string.my_coupon_title);
    }

    HttpClient.HttpCallback requestCallback = new HttpClient.HttpCallback() {

        @Override
        public void onResponse(String url, HttpResponse result) {
            dismissLoading();
            // A failed request shows the error page; a success from any other URL is ignored.
            if (result.isSuccess()) {
                if (url.equals("http://api.cinema-app.example/coupon/get-list")) {
                    Logger.debug(className, " result.data 4444444 = " + result.data);
                    // Each section is a nested object: its lists array is parsed into
                    // MyActivityCoupon entries and its total_num is kept as a string for the tab
                    // label.
                    String expiredStr = JsonUtils.getJsonString(result.data, "expired");
                    String expiredLists = JsonUtils.getJsonString(expiredStr, "lists");
                    String expiredTotal = JsonUtils.getJsonString(expiredStr, "total_num");
                    List<MyActivityCoupon> expiredCoupons = (List<MyActivityCoupon>) JsonUtils.fromJsonType(expiredLists, new TypeToken<List<MyActivityCoupon>>() {
                    }.getType());

                    String usedStr = JsonUtils.getJsonString(result.data, "used");
                    String usedLists = JsonUtils.getJsonString(usedStr, "lists");
                    String usedTotal = JsonUtils.getJsonString(usedStr, "total_num");
                    List<MyActivityCoupon> usedCoupons = (List<MyActivityCoupon>) JsonUtils.fromJsonType(usedLists, new TypeToken<List<MyActivityCoupon>>() {
                    }.getType());

                    String unusedStr = JsonUtils.getJsonString(result.data, "unused");
                    String unusedLists = JsonUtils.getJsonString(unusedStr, "lists");
                    String unusedTotal = JsonUtils.getJsonString(unusedStr, "total_num");
                    List<MyActivityCoupon> unusedCoupons = (List<MyActivityCoupon>) JsonUtils.fromJsonType(unusedLists, new TypeToken<List<MyActivityCoupon>>() {
                    }.getType());

                    // Coupons are assigned before the adapter below is set, so each fragment
                    // already has its list when the pager creates it.
                    unusedFragment.coupons = unusedCoupons;
                    setTabCount(0, unusedTotal);

                    usedFragment.coupons = usedCoupons;
                    setTabCount(1, usedTotal);

                    expiredFragment.coupons = expiredCoupons;
                    setTabCount(2, expiredTotal);

                    // The adapter is created only here, after the data arrives, and the indicator
                    // is bound starting on tab 0, matching the updateTabStyles(0) call that
                    // follows.
                    viewPager.setAdapter(new FragmentTabAdapter(getSupportFragmentManager(), fragments));
                    indicator.setViewPager(viewPager, 0);

                    updateTabStyles(0);
                    // Registered on the indicator after it is bound to the pager; each selected
                    // page recolors the three buttons.
                    indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                        @Override
                        public void onPageScrolled(int arg0, float arg1, int arg2) {

                        }

                        @Override
                        public void onPageSelected(int selectedIndex) {
                            updateTabStyles(selectedIndex);
                        }

                        @Override
                        public void onPageScrollStateChanged(int arg0) {
                        }
                    });
                }
            } else {
                handleResponse(MODE_ERROR_PAGE, url, result);
            }
        }

    };

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.btn1) {
            // Buttons map to pages 0, 1 and 2 in the order the fragments were added, with an
            // animated switch.
            viewPager.setCurrentItem(0, true);
        } else if (viewId == R.id.btn2) {
            viewPager.setCurrentItem(1, true);
        } else if (viewId == R.id.btn3) {
            viewPager.setCurrentItem(2, true);
        }
    }

    /**
     * 选中索引sign的按钮使用颜色12，其余使用颜色17
     * 
     * @param sign
     */
    private void updateTabStyles(int sign) {
        // A sign outside 0 to 2 leaves all three buttons as they are.
        if (sign == 0) {
            ColorHelper.setTextColorByIndex(unusedButton, 12);
            ColorHelper.setTextColorByIndex(usedButton, 17);
            ColorHelper.setTextColorByIndex(expiredButton, 17);
        } else if (sign == 1) {
            ColorHelper.setTextColorByIndex(usedButton, 12);
            ColorHelper.setTextColorByIndex(unusedButton, 17);
            ColorHelper.setTextColorByIndex(expiredButton, 17);
        } else if (sign == 2) {
            ColorHelper.setTextColorByIndex(expiredButton, 12);
            ColorHelper.setTextColorByIndex(unusedButton, 17);
            ColorHelper.setTextColorByIndex(usedButton, 17);
        }
    }

    /**
     * 设置选项卡上的数量
     * 
     * @param index
     * @param num
     */
    public void setTabCount(int index, String num) {
        // For index 1 and num "5" the used button shows its string resource followed by "(5)"; any
        // other index changes nothing.
        if (index == 0) {
            unusedButton.setText(getString(R.string.mine_coupon_list_unused) + "(" + num + ")");
        } else if (index == 1) {
            usedButton.setText(getString(R.string.mine_coupon_list_used) + "(" + num + ")");
        } else if (index == 2) {
            expiredButton.setText(getString(R.string.mine_coupon_list_expired) + "(" + num + ")");
        }
    }
}
