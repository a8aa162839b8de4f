/*
 * Builds a horizontal bar inside a caller-supplied container: a back item, a weighted title, a
 * cart item and a red rounded count badge that starts hidden. attach hides the activity's own nav
 * bar, makes back finish the activity and makes cart open the cart screen. setTitle sets the text
 * and hands the badge view and a cinema id to ShopCarCacheManager. The constructor casts titleView
 * to ViewGroup, so callers must pass a container.
 */
package com.jalladex.custom.ui.widget.navigation;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalladex.custom.cache.ShopCarCacheManager;
import com.jalladex.custom.ui.BaseActivity;

import app.util.ActivityNavigator;

/**
 * 商城页面自带的标题栏（放进页面布局里的 titleView）：返回、标题、购物车及已选商品数
 */
public class TitleNavigation {

    private final TextView backButton;
    private final TextView titleText;
    private final TextView carButton;
    private final TextView countText;

    public TitleNavigation(Context context, View titleView) {
        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);

        backButton = new NavBarMenuItem(context, "〈");
        bar.addView(backButton, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));

        titleText = new TextView(context);
        titleText.setTextSize(18);
        titleText.setGravity(Gravity.CENTER);
        titleText.setSingleLine(true);
        // Zero width with weight 1 lets the title take whatever width the back item, cart item and
        // badge leave, keeping them at the edges.
        bar.addView(titleText, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

        carButton = new NavBarMenuItem(context, "购物车");
        bar.addView(carButton, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));

        countText = new TextView(context);
        countText.setTextSize(10);
        countText.setTextColor(Color.WHITE);
        countText.setGravity(Gravity.CENTER);
        GradientDrawable badge = new GradientDrawable();
        badge.setColor(Color.RED);
        // A radius far above the badge's height gives it a pill shape at any size.
        badge.setCornerRadius(100);
        countText.setBackgroundDrawable(badge);
        // 4 dp of horizontal padding; the right margin below is twice that, 8 dp.
        int padding = (int) (4 * context.getResources().getDisplayMetrics().density);
        countText.setPadding(padding, 0, padding, 0);
        // This class never makes the badge visible itself.
        countText.setVisibility(View.GONE);
        LinearLayout.LayoutParams countParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        countParams.rightMargin = padding * 2;
        bar.addView(countText, countParams);

        ((ViewGroup) titleView).addView(bar, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** 代替页面的导航栏：隐藏它，返回键关闭页面，购物车打开购物车页 */
    public void attach(final BaseActivity activity) {
        // Hides the activity's nav bar rather than removing it. The back item calls finish
        // directly, not onBackPressed.
        activity.getNavBar().hide();
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
        carButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityNavigator.openShopCart(activity);
            }
        });
    }

    /** 标题，以及该影院购物车里的商品数 */
    public void setTitle(String title, String cinemaId) {
        titleText.setText(title);
        // Passes the badge view itself, together with cinemaId, to the cache manager.
        ShopCarCacheManager.getInstance().setGoodsAllNum(countText, cinemaId);
    }
}
