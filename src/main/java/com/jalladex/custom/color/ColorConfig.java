/*
 * Keeps one ARGB value per configurable color, indexed in the order of
 * ColorHelper.getColorItems(). Defaults come from DEFAULT_COLORS and are overridden by any value
 * saved under the item's key in the "COLOR_CONFIG" store. setColor updates both the array and the
 * store. The remaining methods turn colors into text colors and state-dependent drawables, built
 * from GradientDrawable or ColorDrawable shapes inside a ColorStateList or StateListDrawable, with
 * the pressed or checked state listed before the empty default. Sizes given in dp are converted to
 * pixels with the screen density.
 */
package com.jalladex.custom.color;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v4.content.ContextCompat;

import base.PreferenceStore;

import java.util.Arrays;

/**
 * 颜色配置: 按 ColorHelper.getColorItems() 的顺序保存各项颜色, 并生成背景和文字颜色
 */
public class ColorConfig {

    private static final int[] STATE_PRESSED = {android.R.attr.state_pressed};
    private static final int[] STATE_CHECKED = {android.R.attr.state_checked};
    /**
     * The empty state set matches every state, so it must be added after the specific states or it
     * would hide them.
     */
    private static final int[] STATE_DEFAULT = {};

    // 默认颜色, 顺序同 ColorHelper.getColorItems()
    private static final int[] DEFAULT_COLORS = {
            0xFFFFFFFF, // nav_background
            0xFFF5F5F5, // common_background
            0xFFEEEEEE, // assist_background
            0xFFFFFFFF, // inner_background
            0xFFF1F1F1, // main_divider
            0xFFE5E5E5, // nav_divider
            0xFFE6454A, // main_btn
            0xFF999999, // gray_btn
            0xFFE6454A, // btn_color_3_3
            0xFFCCCCCC, // btn_color_3_4
            0xFF333333, // input
            0xFFE6454A, // red_text_color_1
            0xFFFF8A00, // orange_text_color_2
            0xFFFFFFFF, // white_text_color_3
            0xFF999999, // gray_text_color_4
            0xFF333333, // nav_text_color_5
            0xFF333333, // default_text_color_6
            0xFF000000, // black_text_color_7
            0xFF666666, // table_text1
            0xFF999999, // table_text2
            0xFF666666, // text_color_8
            0xFFFFF3E0, // youhui_background
            0xFFFFFFFF, // promotions_background
            0xFFFFFFFF, // card_detail_background
            0xFFE6454A, // main_money_color_8
            0xFFD4A85A, // member_card_color_9
            0xFF4CAF50, // account_detail_recharge_color_10
            0xFF999999  // date_color
    };

    private final Context context;
    private final int[] colors;
    // 在设置颜色页选过的颜色, 键为 ColorItem.key
    private final PreferenceStore store;

    public ColorConfig(Context context) {
        this.context = context;
        // The defaults are copied, so setColor never changes the shared static array.
        this.colors = Arrays.copyOf(DEFAULT_COLORS, DEFAULT_COLORS.length);
        this.store = new PreferenceStore(context, "COLOR_CONFIG");
        ColorItem[] items = ColorHelper.getColorItems();
        // Item i overrides colors[i], so the item list must not have more than 28 entries or this
        // loop throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < items.length; i++) {
            String saved = store.get(items[i].key);
            // An empty saved value keeps the default; a saved value that is not a decimal integer
            // makes Integer.parseInt throw, and the constructor fails.
            if (!saved.isEmpty()) {
                colors[i] = Integer.parseInt(saved);
            }
        }
    }

    /**
     * Indexes outside 0..27 throw ArrayIndexOutOfBoundsException.
     */
    public int getColor(int index) {
        return colors[index];
    }

    /** 设置并保存一项颜色 */
    public void setColor(int index, int color) {
        colors[index] = color;
        // Saved as the signed decimal from String.valueOf, which Integer.parseInt in the
        // constructor reads back; opaque colors such as 0xFF999999 are negative ints and
        // round-trip that way.
        store.put(ColorHelper.getColorItems()[index].key, String.valueOf(color));
    }

    public int getResourceColor(int resId) {
        return ContextCompat.getColor(context, resId);
    }

    /** 无背景时的文字颜色: 按下时变浅 */
    public static ColorStateList getTextColor(int color) {
        // The pressed state keeps the RGB and replaces only the alpha byte with 0x99, so
        // 0xFF333333 becomes 0x99333333.
        return new ColorStateList(new int[][]{STATE_PRESSED, STATE_DEFAULT},
                new int[]{(color & 0x00FFFFFF) | 0x99000000, color});
    }

    /** 文字颜色, 按下时为 pressedColor (0 为白色) */
    public ColorStateList createTextColor(int color, int pressedColor) {
        // A pressedColor of 0 is treated as not given and replaced by white, so fully transparent
        // black cannot be chosen as the pressed color.
        return new ColorStateList(new int[][]{STATE_PRESSED, STATE_DEFAULT},
                new int[]{pressedColor != 0 ? pressedColor : Color.WHITE, color});
    }

    public Drawable createBackground(int color, boolean outline) {
        // The shorter overloads fill in defaults, first a 0 dp radius and then a 1 dp stroke; the
        // stroke only shows on outline backgrounds.
        return createBackground(color, outline, 0);
    }

    public Drawable createBackground(int color, boolean outline, int radiusDp) {
        return createBackground(color, outline, radiusDp, 1);
    }

    public Drawable createBackground(int color, boolean outline, int radiusDp, int strokeDp) {
        // The same dp radius is repeated for all eight values, an (x, y) pair for each corner.
        float radius = dp(radiusDp);
        return createBackground(color, outline,
                new float[]{radius, radius, radius, radius, radius, radius, radius, radius}, dp(strokeDp));
    }

    /** radii: 四个角的半径 (8 个值) */
    public Drawable createBackground(int color, boolean outline, float[] radii) {
        // Unlike the dp overloads, these radii are used as pixels as given; only the stroke width
        // is converted.
        return createBackground(color, outline, radii, dp(1));
    }

    public Drawable createTextBackground(int color, boolean outline, int strokeDp) {
        // Text backgrounds use a fixed 4 dp corner radius with the caller's stroke width.
        return createBackground(color, outline, 4, strokeDp);
    }

    public Drawable createFilledBackground(int color) {
        return createBackground(color, false, 4);
    }

    public Drawable createStateBackground(int color, int pressedColor) {
        StateListDrawable drawable = new StateListDrawable();
        // These are plain ColorDrawables, so unlike createBackground there are no rounded corners
        // and the caller supplies the pressed color instead of a darkened one.
        drawable.addState(STATE_PRESSED, new ColorDrawable(pressedColor));
        drawable.addState(STATE_DEFAULT, new ColorDrawable(color));
        return drawable;
    }

    public Drawable getNavBackground() {
        return new ColorDrawable(getColor(0));
    }

    public Drawable getCommonBackground() {
        return new ColorDrawable(getColor(1));
    }

    public Drawable getButtonBackground() {
        return createBackground(getColor(6), false, 4);
    }

    public ColorStateList getButtonTextColor() {
        // A single color for every state, taken from index 13.
        return ColorStateList.valueOf(getColor(13));
    }

    public Drawable getCheckBoxStyleOne() {
        // Styles one and two differ only in shape (oval versus rectangle) and both use index 6;
        // style three is an oval using index 12.
        return createCheckBox(GradientDrawable.OVAL, getColor(6));
    }

    public Drawable getCheckBoxStyleTwo() {
        return createCheckBox(GradientDrawable.RECTANGLE, getColor(6));
    }

    public Drawable getCheckBoxStyleThree() {
        return createCheckBox(GradientDrawable.OVAL, getColor(12));
    }

    // 描边样式: 平时只描边, 按下时填充; 填充样式: 按下时颜色加深
    private Drawable createBackground(int color, boolean outline, float[] radii, int strokeWidth) {
        // Pressed is added before default in both branches because StateListDrawable picks the
        // first state set that matches.
        StateListDrawable drawable = new StateListDrawable();
        if (outline) {
            drawable.addState(STATE_PRESSED, createShape(GradientDrawable.RECTANGLE, color, radii, 0, 0));
            // strokeWidth is already in pixels here; a width of 0 leaves the outline variant with
            // no visible border.
            drawable.addState(STATE_DEFAULT, createShape(GradientDrawable.RECTANGLE, Color.TRANSPARENT, radii, strokeWidth, color));
        } else {
            drawable.addState(STATE_PRESSED, createShape(GradientDrawable.RECTANGLE, darken(color), radii, 0, 0));
            drawable.addState(STATE_DEFAULT, createShape(GradientDrawable.RECTANGLE, color, radii, 0, 0));
        }
        return drawable;
    }

    private Drawable createCheckBox(int shape, int color) {
        // Both states get the same 18 dp intrinsic size (36 px at density 2), so the box keeps its
        // size when toggled.
        int size = dp(18);
        GradientDrawable checked = createShape(shape, color, null, 0, 0);
        checked.setSize(size, size);
        // The unchecked border is 1 dp wide in the color at index 9, whatever the checked color
        // is.
        GradientDrawable unchecked = createShape(shape, Color.TRANSPARENT, null, dp(1), getColor(9));
        unchecked.setSize(size, size);
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(STATE_CHECKED, checked);
        drawable.addState(STATE_DEFAULT, unchecked);
        return drawable;
    }

    private static GradientDrawable createShape(int shape, int fillColor, float[] radii, int strokeWidth, int strokeColor) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(shape);
        drawable.setColor(fillColor);
        // Null or empty radii leave the rectangle with square corners and the oval unchanged.
        if (radii != null && radii.length > 0) {
            drawable.setCornerRadii(radii);
        }
        // A stroke is set only for positive widths, so a width of 0 skips the border and ignores
        // strokeColor.
        if (strokeWidth > 0) {
            drawable.setStroke(strokeWidth, strokeColor);
        }
        return drawable;
    }

    private static int darken(int color) {
        // A fully transparent color has nothing to scale, so a translucent black fill is returned
        // as the pressed color instead.
        if (Color.alpha(color) == 0) {
            return 0x1A000000;
        }
        // Each channel is scaled to 90% with integer division and the alpha is kept; 0xFFE6454A
        // gives red 230*9/10 = 207, green 69*9/10 = 62 and blue 74*9/10 = 66.
        return Color.argb(Color.alpha(color), Color.red(color) * 9 / 10,
                Color.green(color) * 9 / 10, Color.blue(color) * 9 / 10);
    }

    private int dp(float value) {
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel; 1 dp at
        // density 1.5 gives (int) 2.0 = 2.
        return (int) (value * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
