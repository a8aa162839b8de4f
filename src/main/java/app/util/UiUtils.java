/*
 * Static Android view helpers for a shopping UI. They convert dp and sp units, style price, stock,
 * badge and promotion text with spans, render QR and CODE_128 bitmaps with ZXing, size and
 * snapshot views, save snapshots to storage, animate tokens flying across a mask layout, and route
 * push-message dialogs to activities. The price binders call setYuanPriceDefault and setPromoTag,
 * which build spans through the private buildYuanSpan and buildIconSpanText. The two save methods
 * capture a bitmap, then write it under getStorageDirectory. Two static fields are shared by every
 * caller: stockWarnLimit and the lastClickTime used by isFastClick.
 */
package app.util;

import util.StringUtils;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.GradientDrawable;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.github.florent37.viewanimator.AnimationListener;
import com.github.florent37.viewanimator.ViewAnimator;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.jalladex.custom.R;
import com.jalladex.custom.application.AppContext;
import com.jalladex.custom.entity.FoodBean;
import com.jalladex.custom.entity.PushBean;
import com.jalladex.custom.entity.ShopBean;
import com.jalladex.custom.entity.maipinInfo;
import com.jalladex.custom.net.entity.CinemaData;
import com.jalladex.custom.net.entity.PromotionData;
import com.jalladex.custom.ui.activity.HomePageActivity;
import com.jalladex.custom.ui.activity.PromotionDetailActivity;
import com.jalladex.custom.ui.widget.CenteredImageSpan;
import com.jalladex.custom.ui.widget.ConfirmDialog;

import base.Logger;
import base.NumberUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class UiUtils {
    /**
     * Multiplies by the display density and adds 0.5 so the truncating cast rounds to the nearest
     * pixel. For example, 22 dp at density 2.75 gives 60.5 + 0.5 = 61 px.
     */
    public static int dpToPx(Context context, double dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    /**
     * Works like dpToPx but uses scaledDensity, so the user's font-size setting is part of the
     * result.
     */
    public static int spToPx(Context context, float sp) {
        final float scale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (sp * scale + 0.5f);
    }

    /**
     * Null and empty text both hide the view with GONE, so it takes no layout space, rather than
     * leaving it INVISIBLE.
     */
    public static void setVisibleIfNotEmpty(View view, String text) {
        if (StringUtils.isNotEmpty(text)) {
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Looks up the platform's own status_bar_height dimension by name. Returns 0 when the
     * identifier is not found, so callers that subtract it then get no offset.
     */
    public static int getStatusBarHeight(final @NonNull Context context) {
        final Resources resources = context.getResources();
        final int statusBarHeightResourceId = resources
                .getIdentifier("status_bar_height", "dimen", "android");

        int statusBarHeight = 0;

        if (statusBarHeightResourceId > 0) {
            statusBarHeight = resources.getDimensionPixelSize(statusBarHeightResourceId);
        }

        return statusBarHeight;
    }

    /**
     * Chars from startPos up to endPos are drawn as the decoded resource image, through
     * CenteredImageSpan. For empty text, a plain span of the text is returned with no image. The
     * indices must fall inside text.
     */
    public static SpannableString buildIconSpanText(String text, int startPos, int endPos, Context context, int resId) {
        SpannableString ss;
        if (StringUtils.isNotEmpty(text)) {
            ss = new SpannableString(text);
            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
            ss.setSpan(new CenteredImageSpan(context, bitmap, -1000), startPos, endPos, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        } else {
            ss = new SpannableString(text);
        }
        return ss;
    }

    /**
     * Enlarges only the first character to sp dip. That matches the callers below, which always
     * put the yuan sign at index 0. Text without a yuan sign gets no size change.
     */
    private static SpannableString buildYuanSpan(String text, int sp) {
        SpannableString spanText;
        if (StringUtils.isNotEmpty(text) && text.contains("¥")) {
            spanText = new SpannableString(text);
            spanText.setSpan(new AbsoluteSizeSpan(sp, true), 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        } else {
            spanText = new SpannableString(text);
        }
        return spanText;
    }

    /**
     * Does nothing on empty text, so the view keeps whatever text it had before.
     */
    public static void setSizedText(TextView view, String text, int size, int startPos, int endPos) {
        if (StringUtils.isNotEmpty(text)) {
            SpannableString spanText = new SpannableString(text);
            spanText.setSpan(new AbsoluteSizeSpan(size, true), startPos, endPos, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            view.setText(spanText);
        }
    }

    /**
     * Size and colour cover the same range. As in setSizedText, empty text leaves the view
     * untouched.
     */
    public static void setSizedColoredText(TextView view, String text, int size, int startPos, int endPos, int color) {
        if (StringUtils.isNotEmpty(text)) {
            SpannableString spanText = new SpannableString(text);
            spanText.setSpan(new AbsoluteSizeSpan(size, true), startPos, endPos, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            spanText.setSpan(new ForegroundColorSpan(color), startPos, endPos, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            view.setText(spanText);
        }
    }

    /**
     * The sign is added after StringUtils.trimTrailingZeros runs, so only the number part is
     * trimmed. Only the sign is resized to sp dip, and the digits keep the view's text size.
     */
    public static void setYuanPrice(TextView view, String text, int sp) {
        text = "¥" + StringUtils.trimTrailingZeros(text);
        view.setText(buildYuanSpan(text, sp));
    }

    public static void setYuanPriceDefault(TextView view, String text) {
        text = "¥" + StringUtils.trimTrailingZeros(text);
        view.setText(buildYuanSpan(text, 11));
    }

    /**
     * Fake bold is set on the view's shared Paint. It therefore stays on for any later text in
     * that view until it is cleared.
     */
    public static void setBoldYuanPrice(TextView view, String text) {
        view.getPaint().setFakeBoldText(true);
        text = "¥" + StringUtils.trimTrailingZeros(text);
        view.setText(buildYuanSpan(text, 11));
    }

    /**
     * Greys the label part up to the full-width colon, while the value after it keeps the view's
     * colour.
     */
    public static void setGrayLabelText(TextView view, String text) {
        int color = Color.parseColor("#8b8b8b");
        view.setText(buildColonColorSpan(text, color));
    }

    public static void setColonColorText(TextView view, String text, int color) {
        view.setText(buildColonColorSpan(text, color));
    }

    /**
     * Only the full-width colon (U+FF1A) is matched, not the ASCII one. The colour spans from
     * index 0 through the colon itself. For example, "Name：Bob" has idx 4, so chars 0 to 4 are
     * coloured.
     */
    private static SpannableString buildColonColorSpan(String text, int color) {
        SpannableString spanText;
        if (StringUtils.isNotEmpty(text) && text.contains("：")) {
            int idx = text.indexOf("：");
            spanText = new SpannableString(text);
            spanText.setSpan(new ForegroundColorSpan(color), 0, idx + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        } else {
            spanText = new SpannableString(text);
        }
        return spanText;
    }

    /**
     * The range must lie inside text. Empty text is returned without a span.
     */
    private static SpannableString buildColorSpan(String text, int color, int startPos, int endPos) {
        SpannableString spanText;
        if (StringUtils.isNotEmpty(text)) {
            spanText = new SpannableString(text);
            spanText.setSpan(new ForegroundColorSpan(color), startPos, endPos, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        } else {
            spanText = new SpannableString(text);
        }
        return spanText;
    }


    public static void setColorSpanText(TextView view, String text, int color, int startPos, int endPos) {
        view.setText(buildColorSpan(text, color, startPos, endPos));
    }


    /**
     * Both axes run at the same time, 1 to 1.2 and back to 1 over 300 ms, so the view ends at its
     * original scale.
     */
    public static void playScalePulse(View view) {
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, "scaleX", 1f, 1.2f, 1f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, "scaleY", 1f, 1.2f, 1f);
        AnimatorSet scaleSet = new AnimatorSet();
        scaleSet.playTogether(scaleX, scaleY);
        scaleSet.setDuration(300).start();
    }


    /**
     * Public and mutable, so one change affects the threshold for every later setStockText call.
     */
    public static int stockWarnLimit = 5;

    /**
     * Writes back to food.inventory. Unlimited-sale items (flag 1) and counts above 999 are
     * clamped to 999, which keeps them above the warning range. A count from 1 to stockWarnLimit
     * shows the remaining-count text, and a count of 0 with flag 0 shows the sold-out text.
     * Returns true only when the label is shown. For example, inventory 3 with limit 5 shows "仅剩3"
     * plus desc.
     */
    public static boolean setStockText(TextView view, FoodBean food, String desc) {

        if (food.over_inventory_sell_flag == 1) {
            food.inventory = 999;
        } else if (food.inventory > 999) {
            food.inventory = 999;
        }
        if (food.inventory <= stockWarnLimit && food.inventory != 0) {
            view.setText("仅剩" + food.inventory + desc);
            view.setVisibility(View.VISIBLE);
            return true;
        } else if (food.over_inventory_sell_flag == 0 && food.inventory == 0) {
            view.setText("已售完");
            view.setVisibility(View.VISIBLE);
            return true;
        }
        view.setVisibility(View.GONE);

        return false;
    }

    /**
     * Counts above 99 collapse to an ellipsis, so the badge stays two characters or fewer. Zero
     * and negative counts hide it.
     */
    public static void setBadgeCount(TextView view, long count) {
        if (count > 0) {
            view.setVisibility(View.VISIBLE);
            if (count > 99) {
                view.setText("…");
            } else {
                view.setText(count + "");
            }
        } else {
            view.setVisibility(View.GONE);
        }
    }


    /**
     * Indexes 0 to 5 pair with the colour names golden, red, purple, green, blue and black used in
     * setCardStyle.
     */
    private static String[] textColors = {"#de8b09", "#f76264", "#7b64d1", "#06b1bc", "#2881d8", "#575660"};

    //按卡类型和颜色设置背景与文字颜色
    public static void setCardStyle(TextView view, View mBack, String tagType, String color) {
        // Empty tagType changes nothing. Type "2" and type "1" each pick from their own drawable
        // set by colour name. An empty colour, or any other non-empty type, falls back to the
        // black style. An unrecognised colour name leaves both views unchanged.
        if (StringUtils.isNotEmpty(tagType)) {
            if (tagType.equals("2")) {
                if (StringUtils.isNotEmpty(color)) {
                    if (color.equals("golden")) {
                        mBack.setBackgroundResource(R.drawable.dianzika_chongzhi_bg_01);
                        view.setTextColor(Color.parseColor(textColors[0]));
                    } else if (color.equals("red")) {
                        mBack.setBackgroundResource(R.drawable.dianzika_chongzhi_bg_02);
                        view.setTextColor(Color.parseColor(textColors[1]));
                    } else if (color.equals("purple")) {
                        mBack.setBackgroundResource(R.drawable.dianzika_chongzhi_bg_03);
                        view.setTextColor(Color.parseColor(textColors[2]));
                        view.setTextColor(Color.parseColor(textColors[2]));
                    } else if (color.equals("green")) {
                        view.setTextColor(Color.parseColor(textColors[3]));
                        mBack.setBackgroundResource(R.drawable.dianzika_chongzhi_bg_04);
                    } else if (color.equals("blue")) {
                        mBack.setBackgroundResource(R.drawable.dianzika_chongzhi_bg_05);
                        view.setTextColor(Color.parseColor(textColors[4]));
                    } else if (color.equals("black")) {
                        mBack.setBackgroundResource(R.drawable.dianzika_chongzhi_bg_06);
                        view.setTextColor(Color.parseColor(textColors[5]));
                    }
                } else {
                    mBack.setBackgroundResource(R.drawable.dianzika_chongzhi_bg_06);
                    view.setTextColor(Color.parseColor(textColors[5]));
                }


            } else if (tagType.equals("1")) {
                if (StringUtils.isNotEmpty(color)) {
                    if (color.equals("golden")) {
                        mBack.setBackgroundResource(R.drawable.dianzika_quanyi_bg_01);
                        view.setTextColor(Color.parseColor(textColors[0]));
                    } else if (color.equals("red")) {
                        mBack.setBackgroundResource(R.drawable.dianzika_quanyi_bg_02);
                        view.setTextColor(Color.parseColor(textColors[1]));
                    } else if (color.equals("purple")) {
                        mBack.setBackgroundResource(R.drawable.dianzika_quanyi_bg_03);
                        view.setTextColor(Color.parseColor(textColors[2]));
                    } else if (color.equals("green")) {
                        mBack.setBackgroundResource(R.drawable.dianzika_quanyi_bg_04);
                        view.setTextColor(Color.parseColor(textColors[3]));
                    } else if (color.equals("blue")) {
                        mBack.setBackgroundResource(R.drawable.dianzika_quanyi_bg_05);
                        view.setTextColor(Color.parseColor(textColors[4]));
                    } else if (color.equals("black")) {
                        mBack.setBackgroundResource(R.drawable.dianzika_quanyi_bg_06);
                        view.setTextColor(Color.parseColor(textColors[5]));
                    }
                } else {
                    mBack.setBackgroundResource(R.drawable.dianzika_quanyi_bg_06);
                    view.setTextColor(Color.parseColor(textColors[5]));
                }

            } else {
                mBack.setBackgroundResource(R.drawable.dianzika_quanyi_bg_06);
                view.setTextColor(Color.parseColor(textColors[5]));
            }
        }
    }


    //金色背景
    public static void setRoundedGoldBackground(View view, String text) {
        // Builds a solid GradientDrawable with a 50 px corner radius and sets it as the
        // background. Only the fill colour is applied.
        int textColor = Color.parseColor("#2E3135");
        int backgroundColor1 = Color.parseColor("#7e5714");

        GradientDrawable myGrad = new GradientDrawable();
        myGrad.setColor(backgroundColor1);
        myGrad.setCornerRadius(50);
        view.setBackgroundDrawable(myGrad);
    }


    /**
     * Uses low error correction and a zero margin, so the code fills the bitmap edge to edge. The
     * pixel array starts as 0 (transparent), and only set modules are written as opaque black.
     * Light modules therefore stay transparent in the ARGB_4444 bitmap. The matrix's own width and
     * height are used, because the encoder may return a size other than the one requested.
     */
    public static Bitmap createQrBitmap(String content, int width, int height) throws WriterException {
        Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>(1);
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.L);
        hints.put(EncodeHintType.MARGIN, 0);
        com.google.zxing.common.BitMatrix matrix = new com.google.zxing.MultiFormatWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
        int width1 = matrix.getWidth();
        int height1 = matrix.getHeight();
        int[] pixels = new int[width1 * height1];
        for (int y = 0; y < height1; y++) {
            for (int x = 0; x < width1; x++) {
                if (matrix.get(x, y))
                    pixels[y * width1 + x] = 0xff000000;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width1, height1, Bitmap.Config.ARGB_4444);
        bitmap.setPixels(pixels, 0, width1, 0, 0, width1, height1);
        return bitmap;
    }

    /**
     * Same pixel fill as createQrBitmap, with default hints and ARGB_8888. The row-major index y *
     * width1 + x matches the stride passed to setPixels.
     */
    public static Bitmap createBarcodeBitmap(String content, int width, int height) throws WriterException {
        com.google.zxing.common.BitMatrix matrix1 = new com.google.zxing.MultiFormatWriter().encode(content, BarcodeFormat.CODE_128, width, height);
        int width1 = matrix1.getWidth();
        int height1 = matrix1.getHeight();
        int[] pixels = new int[width1 * height1];
        for (int y = 0; y < height1; y++) {
            for (int x = 0; x < width1; x++) {
                if (matrix1.get(x, y))
                    pixels[y * width1 + x] = 0xff000000;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width1, height1, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width1, 0, 0, width1, height1);

        return bitmap;
    }

    /**
     * Sets the ListView's layout height to the full height of all its rows, so every row is laid
     * out at once. A null adapter leaves the layout unchanged.
     */
    public static void fitListViewHeight(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }
        int height = 0;
        final int itemCount = listAdapter.getCount();
        for (int j = 0; j < itemCount; j++) {
            // 高度累加
            View item = listAdapter.getView(j, null, listView);
            // A 0,0 measure spec is UNSPECIFIED, so each row reports its natural height. Every row
            // is inflated fresh with a null convertView.
            item.measure(0, 0);
            height += item.getMeasuredHeight();
        }
        // 高度再加上分割线的总高度
        ViewGroup.LayoutParams layoutParams = listView.getLayoutParams();
        // Dividers sit only between rows, hence count minus 1. For example, 3 rows of 100 px with
        // a 2 px divider give 304.
        layoutParams.height = height + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        // listView.getDividerHeight()获取子项间分隔符占用的高度
        // listParams.height最后得到整个ListView完整显示需要的高度
        listView.setLayoutParams(layoutParams);
        // 为listView设置新的LayoutParams
    }

    /**
     * 截取scrollview的屏幕
     * *
     */
    private static Bitmap captureScrollView(ScrollView scrollView) {
        // Sums the children's laid-out heights, because a ScrollView's own height is only its
        // visible window. Drawing the view into a canvas that tall captures the whole scrolled
        // content. It must run after layout, when getHeight and getWidth are set.
        int h = 0;
        Bitmap bitmap = null;
        for (int i = 0; i < scrollView.getChildCount(); i++) {
            h += scrollView.getChildAt(i).getHeight();
        }
        int w = scrollView.getWidth();
        // 创建对应大小的bitmap
        bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // Drawing the ScrollView, not its child, keeps the background it paints.
        final Canvas canvas = new Canvas(bitmap);
        scrollView.draw(canvas);
        return bitmap;
    }

    /**
     * The returned bitmap is the view's own cache. It stays in place with caching still enabled
     * after the call, so callers should not recycle it.
     */
    public static Bitmap getViewDrawingCache(View targetView) {
        targetView.setDrawingCacheEnabled(true);
        targetView.buildDrawingCache();
        return targetView.getDrawingCache();
    }

    /**
     * Re-encodes as JPEG at falling quality, in steps of 10, until the integer KB count is at most
     * 100. So any size below 103424 bytes (101 × 1024) stops the loop. It then decodes those bytes
     * back into a new Bitmap.
     */
    private static Bitmap compressBitmapToLimit(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        int options = 100;
        while (baos.toByteArray().length / 1024 > 100) {
            baos.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
            options -= 10;
        }
        ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
        Bitmap newBitmap = BitmapFactory.decodeStream(bais, null, null);
        return newBitmap;
    }

    /**
     * 保存图片到本地
     * 按时间保存
     */
    public static String saveScrollViewImage(ScrollView scrollView, String name) {
        // Returns the written file path, or "" when capture, opening or writing fails.
        Bitmap bitmap = captureScrollView(scrollView);

        String imagePath = "";

        if (bitmap == null) {
            return imagePath;

        }
        // getStorageDirectory already ends in "/", so name is joined directly. mkdir creates only
        // the last folder level.
        File folder = new File(getStorageDirectory() + name + "/");

        if (!folder.isDirectory()) {
            try {
                folder.mkdir();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss",
                Locale.US);
        // The name has one-second resolution. Two saves to the same folder within one second get
        // the same path, and the second overwrites the first.
        imagePath = folder + "/" + sf.format(new Date()) + ".png";
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(imagePath);

            if (null != fos) {
                // PNG is lossless, so the 90 quality value has no effect on the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
                fos.flush();
                fos.close();

                return imagePath;
            }
        } catch (FileNotFoundException e) {

            e.printStackTrace();
            imagePath = "";
        } catch (IOException e) {
            e.printStackTrace();
            imagePath = "";
        }
        return imagePath;

    }

    /**
     * 保存图片到本地
     * 按时间保存
     */
    public static String saveViewImage(View scrollView, String name) {
        // The snapshot first goes through the JPEG size cap in compressBitmapToLimit, then is
        // written as PNG. So it carries JPEG artefacts, and the PNG file size is not held to the
        // 100 KB bound. Returns the path, or "" on failure.
        Bitmap bitmap = getViewDrawingCache(scrollView);
        if (bitmap != null) {
            bitmap = compressBitmapToLimit(bitmap);
        }

        String imagePath = "";

        if (bitmap == null) {
            return imagePath;

        }
        // Same folder and timestamp naming as saveScrollViewImage, so both methods can write into
        // the same folder.
        File folder = new File(getStorageDirectory() + name + "/");

        if (!folder.isDirectory()) {
            try {
                folder.mkdir();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss",
                Locale.US);
        imagePath = folder + "/" + sf.format(new Date()) + ".png";
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(imagePath);

            if (null != fos) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
                fos.flush();
                fos.close();

                return imagePath;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            imagePath = "";
        } catch (IOException e) {
            e.printStackTrace();
            imagePath = "";
        }
        return imagePath;

    }

    /**
     * 检查内存是否己安装
     * *
     */
    public static boolean isExternalStorageMounted() {
        // True only for the MEDIA_MOUNTED state. Read-only and other states count as unavailable.
        if (Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED)) {
            return true;

        }
        return false;

    }

    /**
     * 获得存储路径*
     */
    public static String getStorageDirectory() {
        // Both branches end in "/", which the save methods rely on when they append a folder name.
        return isExternalStorageMounted() ? Environment
                .getExternalStorageDirectory().getAbsolutePath() + "/"
                : Environment.getDataDirectory().getAbsolutePath()
                + "/data/";

    }

    /**
     * Synchronized on the class so concurrent callers see one shared timestamp. A call within 200
     * ms of the last accepted call returns true and does not reset the timestamp. So steady rapid
     * taps are all rejected until 200 ms pass since the last accepted one.
     */
    public static synchronized boolean isFastClick() {
        long time = System.currentTimeMillis();
        if (time - lastClickTime < 200) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    private static long lastClickTime;


    public static void flyToCartAnimation(final View startView, int[] targetCoordinates, Context context, final ViewGroup anim_mask_layout) {
        //起始坐标
        int w = startView.getWidth();
        // The token is 3/4 of the start view's size. For example, an 80×80 view gives a 60×60
        // circle.
        int h = startView.getHeight();
        final int ew = w * 3 / 4;
        final int eh = h * 3 / 4;
        int[] stateCoordinate = new int[2];
        startView.getLocationInWindow(stateCoordinate);
        // Converts window coordinates by removing the status bar height and a fixed 46 dp. For
        // example, a window y of 900 with a 72 px bar and 138 px (46 dp at density 3) becomes 690.
        // targetCoordinates are used unchanged, so callers must pass them already in the mask
        // layout's space.
        stateCoordinate[1] = stateCoordinate[1] - getStatusBarHeight(context) - dpToPx(context, 46);

        // Shifts the start up and left by a quarter of the view's size. An 80 px view at x 300
        // starts at x 280.
        stateCoordinate[0] = stateCoordinate[0] - w / 4;
        stateCoordinate[1] = stateCoordinate[1] - h / 4;

        Path path = new Path();
        path.moveTo(stateCoordinate[0], stateCoordinate[1]);
        // The control point sits 200 px right of the target and 500 px above the start, which
        // bends the path into an arc.
        path.quadTo(targetCoordinates[0] + 200, stateCoordinate[1] - 500, targetCoordinates[0], targetCoordinates[1]);
        final TextView endView = new TextView(context);
        endView.setBackgroundResource(R.drawable.shape_circle);

        // The mask layout needs CoordinatorLayout-compatible params, so the token can be added to
        // it.
        anim_mask_layout.addView(endView, new CoordinatorLayout.LayoutParams(ew, eh));


        //第一个参数path:动画的路径，以参数路径为中心点移动
        ViewAnimator
                .animate(endView)
                .path(path)
                .accelerate()
                .duration(400)
                .onStop(new AnimationListener.Stop() {
                    @Override
                    public void onStop() {
                        // The token is removed when the 400 ms animation stops, so repeated
                        // flights leave no views behind.
                        anim_mask_layout.removeView(endView);
                    }
                })
                .start();
    }

    /**
     * 飞到购物车的动画
     */
    public static void flyBetweenPointsAnimation(int[] startpos, int[] endpos, Context context, final ViewGroup anim_mask_layout) {
        // Changes the caller's arrays in place by lowering index 1 of both startpos and endpos.
        // Passing the same arrays again subtracts the offset twice. The token is 3/4 of 22 dp.
        int size = dpToPx(context, 22);
        final int ew = size * 3 / 4;
        final int eh = size * 3 / 4;

        startpos[1] = startpos[1] - getStatusBarHeight(context) - dpToPx(context, 46);

        endpos[1] = endpos[1] - getStatusBarHeight(context) - dpToPx(context, 46);

        Path path = new Path();
        path.moveTo(startpos[0], startpos[1]);
        // The control point is 100 px left of the start and 1000 px above it, giving a tall arc
        // before the drop to endpos.
        path.quadTo(startpos[0] - 100, startpos[1] - 1000, endpos[0], endpos[1]);

        final TextView endView = new TextView(context);
        endView.setBackgroundResource(R.drawable.shape_circle);

        anim_mask_layout.addView(endView, new CoordinatorLayout.LayoutParams(ew, eh));


        //第一个参数path:动画的路径，以参数路径为中心点移动
        ViewAnimator
                .animate(endView)
                .path(path)
                .accelerate()
                .duration(400)
                .onStop(new AnimationListener.Stop() {
                    @Override
                    public void onStop() {
                        anim_mask_layout.removeView(endView);
                    }
                })
                .start();
    }

    /**
     * 清除购物车
     */

    public static void showClearCartDialog(Context context, DialogInterface.OnClickListener onClickListener) {
        // The negative button has a null listener, so it only dismisses. onClickListener runs for
        // the positive button alone.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        TextView textView = new TextView(context);
        textView.setText("是否清空购物车内的商品？");
        textView.setTextSize(14);
        textView.setPadding(UiUtils.dpToPx(context, 16), UiUtils.dpToPx(context, 16), 0, 0);
        textView.setTextColor(Color.parseColor("#757575"));
        final AlertDialog dialog = builder.setNegativeButton("取消", null)
                .setCustomTitle(textView)
                .setPositiveButton("确认", onClickListener)
                .show();

        // The buttons are recoloured after show(), because AlertDialog.getButton returns null
        // until the dialog has been shown.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(context, (R.color.black)));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(context, (R.color.black)));
    }

    /**
     * 显示服务器推送弹窗
     */

    public static void showPushDialog(Context context, PushBean pushBean) {
        // Does nothing for a null bean. The dialog window is set to TYPE_SYSTEM_ALERT so it can
        // show over other apps from a non-activity context. That needs the system-alert-window
        // permission.
        if (pushBean != null) {
            final ConfirmDialog dialog = new ConfirmDialog(context);
            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            dialog.show();
            Logger.e("JIGUANG-Example", "[MyReceiver]  bean = " + pushBean);
            // The dialog's icon, content and title fields are set only after show() has run.
            dialog.icon.setVisibility(View.GONE);
            dialog.content.setText(pushBean.content);
            if (pushBean.title.length() > 0) {
                dialog.title.setVisibility(View.VISIBLE);
                dialog.title.setText(pushBean.title);
            } else {
                dialog.title.setVisibility(View.GONE);
            }

            String type = pushBean.type;
            // Types "3" and "4" go through showMessage with a confirm label.
            if (type != null && type.length() > 0 && (type.equals("3") || type.equals("4"))) {
                dialog.showMessage(pushBean.content, "确定");
            }

            // Routing happens on confirm, after the dismiss. FLAG_ACTIVITY_NEW_TASK is added on
            // every launch, because the context may not be an activity.
            dialog.confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();

                    String type = pushBean.type;
                    if (type == null || type.length() <= 0) {
                        return;
                    }
                    Intent intent;

                    // Type "1" does nothing when no cinema is cached. With cinema_all "1", it
                    // opens the home tab with the bean attached and also stored in AppContext.
                    // With an include list, it does the same only when the cached cinema id is in
                    // the list. Otherwise it opens the home tab without the bean. This branch
                    // returns itself, so it skips the shared launch below.
                    if (type.equals("1")) {
                        CinemaData currentCinema = AppContext.getInstance().cache.getCinema();
                        if (currentCinema != null) {
                            String currentCinemaId = currentCinema.id;
                            Logger.e("JIGUANG-Example", "showSysDialog [MyReceiver] showSysDialog ============ currentCinemaId = " + currentCinemaId);

                            if (pushBean != null && pushBean.cinema_all.equals("1")) {
                                intent = new Intent(context, HomePageActivity.class);
                                intent.putExtra("HOME_INDEX", 0);
                                intent.putExtra("pushbean", pushBean);
                                AppContext.getInstance().pushBean = pushBean;
                                intent.putExtra("notification", true);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(intent);
                            } else if (pushBean != null && pushBean.cinema_include != null) {
                                boolean found = false;
                                int size = pushBean.cinema_include.size();
                                for (int i = 0; i < size; i += 1) {
                                    String cinemaId = pushBean.cinema_include.get(i);
                                    if (cinemaId.equals(currentCinemaId)) {
                                        found = true;
                                        break;
                                    }
                                }
                                if (found) {
                                    intent = new Intent(context, HomePageActivity.class);
                                    intent.putExtra("HOME_INDEX", 0);
                                    intent.putExtra("pushbean", pushBean);
                                    AppContext.getInstance().pushBean = pushBean;
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intent.putExtra("notification", true);
                                    context.startActivity(intent);
                                }
                            } else {
                                intent = new Intent(context, HomePageActivity.class);
                                intent.putExtra("HOME_INDEX", 0);
                                intent.putExtra("notification", true);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(intent);
                            }
                        }
                        return;
                    } else if (type.equals("2")) {
                        // Type "2" wraps the push URL in a PromotionData for the detail screen.
                        intent = new Intent(context, PromotionDetailActivity.class);
                        PromotionData promo = new PromotionData();
                        promo.promotion_url = pushBean.url;
                        intent.putExtra("PROMOTION_DETAIL", promo);
                    } else if (type.equals("3") || type.equals("4")) {
                        intent = new Intent(context, HomePageActivity.class);
                        intent.putExtra("HOME_INDEX", 0);
                    } else if (type.equals("5") || type.equals("6")) {
                        return;
                    } else {
                        return;
                    }

                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("notification", true);
                    context.startActivity(intent);
                }
            });
        }
    }


    /**
     * Type "1" and type "0" put a different icon over the first of the two leading spaces, leaving
     * the second as a gap before the tag. Any other type shows plain text. Empty text clears the
     * view.
     */
    public static void setPromoTag(TextView tvPromoFlag, String promo_flag, Context context, String type) {
        if (StringUtils.isNotEmpty(promo_flag)) {
            if (type.equals("1")) {
                tvPromoFlag.setText(UiUtils.buildIconSpanText("  " + promo_flag, 0, 1, context, R.drawable.icon_jiajiagou));

            } else if (type.equals("0")) {
                tvPromoFlag.setText(UiUtils.buildIconSpanText("  " + promo_flag, 0, 1, context, R.drawable.icon_tehui));

            } else {
                tvPromoFlag.setText(promo_flag);
            }

        } else {
            tvPromoFlag.setText(new SpannableString(""));
        }
    }


    //绘制价格文本
    public static void bindShopPrice(TextView tvPromoFlag, TextView tvPrice, Context context, ShopBean bean) {
        // The regular price is written first. For a type "0" promotion, the promo price then
        // overwrites it. The bean's name is passed as the tag text for every path.
        tvPrice.getPaint().setFakeBoldText(true);
        UiUtils.setYuanPriceDefault(tvPrice, StringUtils.trimTrailingZeros(bean.price));

        if (StringUtils.isNotEmpty(bean.promo_id)) {
            if (bean.promo_is_addition_type.equals("1")) {
                setPromoTag(tvPromoFlag, bean.name, context, "1");
            } else if (bean.promo_is_addition_type.equals("0")) {
                setPromoTag(tvPromoFlag, bean.name, context, "0");
                UiUtils.setYuanPriceDefault(tvPrice, StringUtils.trimTrailingZeros(bean.promo_price));
            } else {
                setPromoTag(tvPromoFlag, bean.name, context, "-1");
            }
        } else {
            setPromoTag(tvPromoFlag, bean.name, context, "-1");
        }


    }


    //绘制价格文本
    public static void bindFoodPrice(TextView tvPromoFlag, TextView tvPrice, Context context, FoodBean bean) {
        // Same flow as bindShopPrice, applied to FoodBean fields.
        tvPrice.getPaint().setFakeBoldText(true);
        UiUtils.setYuanPriceDefault(tvPrice, StringUtils.trimTrailingZeros(bean.price));

        if (StringUtils.isNotEmpty(bean.promo_id)) {
            if (bean.promo_is_addition_type.equals("1")) {
                setPromoTag(tvPromoFlag, bean.name, context, "1");
            } else if (bean.promo_is_addition_type.equals("0")) {
                setPromoTag(tvPromoFlag, bean.name, context, "0");
                UiUtils.setYuanPriceDefault(tvPrice, StringUtils.trimTrailingZeros(bean.promo_price));
            } else {
                setPromoTag(tvPromoFlag, bean.name, context, "-1");
            }
        } else {
            setPromoTag(tvPromoFlag, bean.name, context, "-1");
        }


    }


    //限购
    public static void setPurchaseLimitText(TextView tvFlagTip, String priceNum) {

        // A limit of "0" hides the tip. Otherwise the text is set but visibility is not changed,
        // so the caller must already show the view. For example, "2" gives "限购2件，超出数量以原价计算".
        if (!priceNum.equals("0")) {
            tvFlagTip.setText("限购" + priceNum + "件，超出数量以原价计算");
        } else {
            tvFlagTip.setVisibility(View.GONE);
        }
    }

    //绘制购物车划线高价
    public static void setPromoStrikePrice(TextView tvCartPrice, TextView tvCartLinePrice, TextView tvCartFlagTip, FoodBean bean) {
        // Only a type "0" promotion changes the views. It shows the original price struck through
        // and the promo price in bold. The limit tip appears when promo_num is a positive number.
        // For type "1" and other cases, the views keep their previous state, so recycled rows must
        // be reset by the caller.
        if (StringUtils.isNotEmpty(bean.promo_id)) {
            if (bean.promo_is_addition_type.equals("1")) {

            } else if (bean.promo_is_addition_type.equals("0")) {
                tvCartLinePrice.setVisibility(View.VISIBLE);
                // setFlags replaces every paint flag, so anti-aliasing is set again next to
                // strike-through.
                tvCartLinePrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                UiUtils.setYuanPriceDefault(tvCartLinePrice, StringUtils.trimTrailingZeros(bean.price));
                UiUtils.setBoldYuanPrice(tvCartPrice, StringUtils.trimTrailingZeros(bean.promo_price));

                if (StringUtils.isNotEmpty(bean.promo_num) && Integer.valueOf(bean.promo_num) > 0) {
                    tvCartFlagTip.setVisibility(View.VISIBLE);
                    tvCartFlagTip.setText("限购" + bean.promo_num + "件，超出数量以原价计算");
                }
            }

        }
    }


    //绘制购物车划线高价
    public static void setPromoStrikePriceInfo(TextView tvCartLinePrice, TextView tvCartFlagTip, maipinInfo bean) {
        // Passes the fields to applyPromoStrike, which styles the views but does not set the line
        // price text.
        applyPromoStrike(tvCartLinePrice, tvCartFlagTip, bean.promo_id, bean.promo_is_addition_type, bean.goods_original_price, bean.promo_num);
    }

    /**
     * Matches the type "0" branch of setPromoStrikePrice, except that neither price text is
     * written. Only visibility, strike-through and the limit tip are set.
     */
    private static void applyPromoStrike(TextView tvCartLinePrice, TextView tvCartFlagTip, String promoId, String promoType, String originalPrice, String promoNum) {

        if (StringUtils.isNotEmpty(promoId)) {
            if (promoType.equals("1")) {

            } else if (promoType.equals("0")) {
                tvCartLinePrice.setVisibility(View.VISIBLE);
                tvCartLinePrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

                if (StringUtils.isNotEmpty(promoNum) && Integer.valueOf(promoNum) > 0) {
                    tvCartFlagTip.setVisibility(View.VISIBLE);
                    tvCartFlagTip.setText("限购" + promoNum + "件，超出数量以原价计算");
                }
            }

        }
    }


    /**
     * Without a type "0" promotion, the subtotal is price × count. For type "0", up to promo_num
     * items use promo_price and the rest use price. For example, price 10, promo_price 6, limit 2
     * and count 5 give 2×6 + 3×10 = 42. A non-numeric promo_num falls back to price × count.
     */
    public static String getSubtotalText(FoodBean bean) {
        String subtotal;
        if (StringUtils.isNotEmpty(bean.promo_is_addition_type)) {
            if (bean.promo_is_addition_type.equals("1")) {
                subtotal = "" + NumberUtil.multiply(bean.price, bean.getSelectCount() + "");
                subtotal = StringUtils.trimTrailingZeros(subtotal);
            } else if (bean.promo_is_addition_type.equals("0")) {
                String subtotalVip = "";
                try {
                    int promoNum = Integer.valueOf(bean.promo_num);
                    if (bean.getSelectCount() <= promoNum) {
                        //选择的数量<=限购数量
                        subtotalVip = "" + NumberUtil.multiply(bean.getSelectCount() + "", bean.promo_price);
                        subtotalVip = StringUtils.trimTrailingZeros(subtotalVip);

                        subtotal = subtotalVip;
                    } else {
                        //选择的数量>限购数量
                        String subtotalVip2 = "" + NumberUtil.multiply(promoNum + "", bean.promo_price);
                        subtotalVip2 = StringUtils.trimTrailingZeros(subtotalVip2);
                        // The discounted part is trimmed and parsed to a double before it is added
                        // to the full-price remainder. The sum is not passed through
                        // trimTrailingZeros again.
                        String subtotalTotal = NumberUtil.add(Double.parseDouble(subtotalVip2),
                                NumberUtil.multiply((bean.getSelectCount() - promoNum) + "", bean.price)) + "";
                        subtotal = subtotalTotal;
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    subtotalVip = "" + NumberUtil.multiply(bean.price, bean.getSelectCount() + "");
                    subtotalVip = StringUtils.trimTrailingZeros(subtotalVip);
                    subtotal = subtotalVip;
                }
            } else {
                subtotal = "" + NumberUtil.multiply(bean.price, bean.getSelectCount() + "");
                subtotal = StringUtils.trimTrailingZeros(subtotal);
            }
        } else {
            subtotal = "" + NumberUtil.multiply(bean.price, bean.getSelectCount() + "");
            subtotal = StringUtils.trimTrailingZeros(subtotal);
        }
        return subtotal;
    }

}
