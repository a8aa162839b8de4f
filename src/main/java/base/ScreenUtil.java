/*
 * Reads the screen size in pixels from the resources' DisplayMetrics, so width and height follow
 * the current orientation. dipToPx delegates to UiUtils.
 */
package base;

import android.content.Context;
import android.util.DisplayMetrics;

import app.util.UiUtils;

/**
 * 屏幕尺寸
 */
public class ScreenUtil {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * @return {宽, 高}（像素）
     */
    public static int[] getScreenSize(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Index 0 is the width and index 1 the height.
        return new int[]{dm.widthPixels, dm.heightPixels};
    }

    public static int dipToPx(Context context, int dip) {
        return UiUtils.dpToPx(context, dip);
    }
}
