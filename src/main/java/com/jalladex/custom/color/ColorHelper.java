/*
 * Static helpers that style views from the ColorConfig held by AppContext. Most methods read a
 * palette color by integer index through getColor and either set it directly with
 * setBackgroundColor or setTextColor, or pass it to a ColorConfig factory such as
 * createBackground, createTextColor or createStateBackground. getScheme reads AppContext on every
 * call, so a replaced colorConfig affects later calls while views already styled keep their
 * drawables. getColorItems pairs a label string resource with a key for each of the COLOR_COUNT
 * configurable colors.
 */
package com.jalladex.custom.color;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.jalladex.custom.R;
import com.jalladex.custom.application.AppContext;

/**
 * 颜色系统帮助类（静态方法集合）
 */
public class ColorHelper {

    /** 可配置颜色的个数 */
    public static final int COLOR_COUNT = 28;
    
    /**
     * Delegates to the current scheme; which indexes are valid is decided by ColorConfig.
     */
    public static int getColor(int index) {
        return getScheme().getColor(index);
    }
    
    /**
     * Looked up on every call rather than cached here.
     */
    public static ColorConfig getScheme() {
        return AppContext.getInstance().colorConfig;
    }
    
    /**
     * Builds a new 28-entry array per call, matching COLOR_COUNT; five entries share the same
     * my-account label resource while keeping distinct keys.
     */
    public static ColorItem[] getColorItems() {
        return new ColorItem[]{
			new ColorItem(R.string.setting_color_nav_background, "nav_background"),
			new ColorItem(R.string.setting_color_background, "common_background"),
			new ColorItem(R.string.setting_color_assist_background, "assist_background"),
			new ColorItem(R.string.setting_color_inner_background, "inner_background"),
			new ColorItem(R.string.setting_color_main_divider, "main_divider"),
			new ColorItem(R.string.setting_color_nav_divider, "nav_divider"),
			new ColorItem(R.string.setting_color_main_btn, "main_btn"),
			new ColorItem(R.string.setting_color_gray_btn, "gray_btn"),
			new ColorItem(R.string.setting_color_main_btn_3_3, "btn_color_3_3"),
			new ColorItem(R.string.setting_color_gray_btn_3_4, "btn_color_3_4"),
			new ColorItem(R.string.setting_color_input, "input"),
			new ColorItem(R.string.setting_color_red_text, "red_text_color_1"),
			new ColorItem(R.string.setting_color_orange_text, "orange_text_color_2"),
			new ColorItem(R.string.setting_color_white_text, "white_text_color_3"),
			new ColorItem(R.string.setting_color_gray_text, "gray_text_color_4"),
			new ColorItem(R.string.setting_color_nav_text, "nav_text_color_5"),
			new ColorItem(R.string.setting_color_main_text, "default_text_color_6"),
			new ColorItem(R.string.setting_color_my_account_text, "black_text_color_7"),
			new ColorItem(R.string.setting_color_my_account_text, "table_text1"),
			new ColorItem(R.string.setting_color_my_account_text, "table_text2"),
			new ColorItem(R.string.setting_color_my_account_text, "text_color_8"),
			new ColorItem(R.string.setting_color_my_account_text, "youhui_background"),
			new ColorItem(R.string.setting_color_promotions_background, "promotions_background"),
			new ColorItem(R.string.setting_color_card_detail_background, "card_detail_background"),
			new ColorItem(R.string.setting_color_promotions_text, "main_money_color_8"),
			new ColorItem(R.string.setting_color_member_card_text, "member_card_color_9"),
			new ColorItem(R.string.setting_color_teal_card_detail_text, "account_detail_recharge_color_10"),
			new ColorItem(R.string.changci_date_color, "date_color")
		};
    }
    
    public static void applyPrimaryText(TextView tv) {
        // Index 6 without a filled background, so the text color comes from
        // ColorConfig.getTextColor.
        applyTextStyle(tv, 6, false);
    }
    
    public static void applyTitleText(TextView tv) {
        applyTextStyle(tv, 18, false);
    }
    
    public static void applySecondaryText(TextView tv) {
        applyTextStyle(tv, 7, false);
    }
    
    public static void applyPrimaryBackgroundText(TextView tv) {
        // Same index as applyPrimaryText but with the background flag set, which switches to the
        // scheme-built text color.
        applyTextStyle(tv, 6, true);
    }
    
    public static void applySecondaryBackgroundText(TextView tv) {
        applyTextStyle(tv, 7, true);
    }
    
    public static void applyStyle(TextView tv, int backgroundType) {
        applyTextStyle(tv, backgroundType, true);
    }
    
    /**
     * The background is always replaced; withBg chooses between createTextColor(color, 0) on the
     * scheme and the static ColorConfig.getTextColor for the text.
     */
    private static void applyTextStyle(TextView tv, int bgType, boolean withBg) {
        tv.setBackgroundDrawable(getScheme().createBackground(getColor(bgType), withBg));
        if (withBg) {
            tv.setTextColor(getScheme().createTextColor(getColor(bgType), 0));
        } else {
            tv.setTextColor(ColorConfig.getTextColor(getColor(bgType)));
        }
    }
    
    public static void setNavBackground(View v) {
        v.setBackgroundDrawable(getScheme().getNavBackground());
    }
    
    public static void setCommonBackground(View v) {
        v.setBackgroundDrawable(getScheme().getCommonBackground());
    }
    
    public static void setGradientBackground(View v) {
        // Builds a state background from palette indexes 1 and 2.
        v.setBackgroundDrawable(getScheme().createStateBackground(getColor(1), getColor(2)));
    }
    
    public static int getAccentColor() {
        return getColor(16);
    }
    
    public static Drawable getBackgroundDrawable() {
        // A new ColorDrawable is made per call, so views never share one drawable instance.
        return new ColorDrawable(getColor(4));
    }
    
    /** 按钮 */
    public static void applyButtonStyle(TextView btn) {
        btn.setBackgroundDrawable(getScheme().getButtonBackground());
        btn.setTextColor(getScheme().getButtonTextColor());
    }
    
    public static void setDividerBackground(View v) {
        v.setBackgroundColor(getColor(5));
    }
    
    public static void setPanelBackground(View v) {
        v.setBackgroundColor(getColor(4));
    }
    
    public static void setInnerBackground(View v) {
        v.setBackgroundColor(getColor(7));
    }
    
    public static void setAccentBackground(View v) {
        v.setBackgroundColor(getColor(12));
    }
    
    public static void setNavTextBackground(View v) {
        v.setBackgroundColor(getColor(14));
    }
    
    public static void setCardBackground(View v) {
        v.setBackgroundColor(getColor(4));
    }
    
    /** 分割线 - 水平 */
    public static void setDividerHorizontal(View v) {
        v.setBackgroundResource(R.drawable.divider_h);
    }
    
    /** 分割线 - 垂直 */
    public static void setDividerVertical(View v) {
        v.setBackgroundResource(R.drawable.divider_v);
    }
    
    public static void setAssistBackground(View v) {
        v.setBackgroundColor(getColor(2));
    }
    
    public static void resetBackground(View v) {}
    
    public static void setTransparentBackground(View v) {
        v.setBackgroundDrawable(getScheme().createBackground(-1, false));
    }
    
    /** 黑色 */
    public static int getBlackColor() {
        // Opaque black in ARGB form.
        return 0xFF000000;
    }
    
    /** 浅蓝色Drawable */
    public static Drawable getLightBlueDrawable() {
        // State background from 0 and the light blue color resource.
        return getScheme().createStateBackground(0, getScheme().getResourceColor(R.color.material_light_blue));
    }
    
    /** 浅蓝色文本样式，并清除背景 */
    public static void applyLightBlueStyle(TextView tv, int textColor) {
        // Text color is built from black and the light blue resource; passing null to
        // setBackgroundDrawable removes any background.
        tv.setTextColor(getScheme().createTextColor(0xFF000000, getScheme().getResourceColor(R.color.material_light_blue)));
        tv.setBackgroundDrawable(null);
    }
    
    /** 空Drawable */
    public static Drawable getEmptyDrawable() {
        // Returns null, which views treat as no background.
        return null;
    }
    
    /** 黑色文本样式 */
    public static void setBlackText(TextView tv) {
        tv.setTextColor(0xFF000000);
    }
    
    /** CheckBox样式1 */
    public static void setCheckBoxStyleOne(CheckBox cb) {
        cb.setButtonDrawable(getScheme().getCheckBoxStyleOne());
    }
    
    /** CheckBox样式2 */
    public static void setCheckBoxStyleTwo(CheckBox cb) {
        cb.setButtonDrawable(getScheme().getCheckBoxStyleTwo());
    }
    
    /** CheckBox样式3 */
    public static void setCheckBoxStyleThree(CheckBox cb) {
        cb.setButtonDrawable(getScheme().getCheckBoxStyleThree());
    }
    
    public static void setWhiteBackground(View v) {
        v.setBackgroundColor(getColor(0));
    }
    
    /** 通用背景（通过索引） */
    public static void setBackgroundByIndex(View v, int colorIndex) {
        v.setBackgroundColor(getColor(colorIndex));
    }
    
    /** 通用文本颜色（通过索引） */
    public static void setTextColorByIndex(TextView tv, int colorIndex) {
        tv.setTextColor(getColor(colorIndex));
    }
    
    /** 通用背景样式（通过索引） */
    public static void setBackgroundStyle(View v, int bgType, boolean outline, int baseLen) {
        v.setBackgroundDrawable(getScheme().createBackground(
            getColor(bgType), outline, baseLen));
    }
    
    /** 通用背景样式2（直接颜色值） */
    public static void setBackgroundStyleRaw(View v, int fillColor, boolean outline, int baseLen) {
        // fillColor is a color value, not a palette index.
        v.setBackgroundDrawable(getScheme().createBackground(fillColor, outline, baseLen));
    }
    
    /** 通用背景样式3 */
    public static void setBackgroundStyleExt(View v, int bgType, boolean outline,
            int baseLen, int extraLen) {
        v.setBackgroundDrawable(getScheme().createBackground(
            getColor(bgType), outline, baseLen, extraLen));
    }
    
    /** 通用背景样式4（直接颜色值） */
    public static void setBackgroundStyleDirect(View v, int bgType, boolean outline, int baseLen) {
        // bgType is passed straight through as a color value, not looked up through getColor.
        v.setBackgroundDrawable(getScheme().createBackground(
            bgType, outline, baseLen));
    }
    
    public static void setBackgroundGradient(View v, int startType, boolean outline, float[] paddings) {
        // A RuntimeException from building or setting the drawable is printed and swallowed,
        // leaving the view's previous background in place.
        try {
            v.setBackgroundDrawable(getScheme().createBackground(getColor(startType), outline, paddings));
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }
    
    public static void applyStyleDefault(TextView tv, int bgType) {
        // Outline on with enhance level 1.
        applyTextStyleWithLevel(tv, bgType, true, 1);
    }
    
    public static void applyTextStyleWithLevel(TextView tv, int bgType, boolean outline,
            int enhanceLevel) {
        // Like applyTextStyle but built with createTextBackground and an enhance level; the text
        // color follows the same outline rule.
        tv.setBackgroundDrawable(getScheme().createTextBackground(getColor(bgType), outline, enhanceLevel));
        if (outline) {
            tv.setTextColor(getScheme().createTextColor(getColor(bgType), 0));
        } else {
            tv.setTextColor(ColorConfig.getTextColor(getColor(bgType)));
        }
    }
    
    /** 文本样式（指定圆角和描边宽度） */
    public static void applyTextStyleExt(TextView tv, int bgType, boolean outline,
            int baseLen, int extraLen) {
        // This call sets the text color and a first background, with extraLen used as the enhance
        // level; the next call then replaces that background with one built from baseLen and
        // extraLen, so only the text color survives from the first.
        applyTextStyleWithLevel(tv, bgType, outline, extraLen);
        setBackgroundStyleExt(tv, bgType, outline, baseLen, extraLen);
    }
    
    public static void setPrimaryTextBackground(TextView tv) {
        tv.setBackgroundColor(getColor(6));
    }
    
    public static void setPrimaryTextDrawable(TextView tv) {
        // A filled drawable from index 6, whereas setPrimaryTextBackground sets the plain color.
        tv.setBackgroundDrawable(getScheme().createFilledBackground(getColor(6)));
    }
    
    public static void setSecondaryTextBackground(TextView tv) {
        tv.setBackgroundColor(getColor(7));
    }
    
    /** 直接设置背景颜色值 */
    public static void setBackgroundColorValue(View v, int colorValue) {
        v.setBackgroundColor(colorValue);
    }
    
    public static void setBackgroundStyleFull(View v, int bgType, boolean outline,
            int baseLen, int extraLen) {
        // Same drawable as setBackgroundStyleExt for the same arguments.
        v.setBackgroundDrawable(getScheme().createBackground(getColor(bgType), outline, baseLen, extraLen));
    }
}
