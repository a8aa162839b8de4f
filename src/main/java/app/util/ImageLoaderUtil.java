/*
 * Builds Universal Image Loader display options and the global loader configuration, then forwards
 * display calls to the ImageLoader2 singleton. initImageLoader installs DEFAULT_OPTIONS as the
 * default and configures the same instance that displayImage uses, so it runs before images are
 * shown. The poster and ad options differ only in their placeholder drawable.
 */
package app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.jalladex.custom.R;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import imageloader.ImageLoader2;

/**
 * 图片加载配置与显示选项（Universal Image Loader）
 */
public class ImageLoaderUtil {

    /**
     * Placeholder 0 means no image is shown while loading, for an empty URL or on failure.
     */
    public static final DisplayImageOptions DEFAULT_OPTIONS = createDisplayOptions(0);
    // 影片海报
    public static final DisplayImageOptions posterOptions = createDisplayOptions(R.drawable.home_poster_image);
    // 广告图
    public static final DisplayImageOptions adOptions = createDisplayOptions(R.drawable.home_ad_image);

    /**
     * 加载中、地址为空和加载失败时显示 defaultImage（0 为不显示），缓存到内存和磁盘
     */
    public static DisplayImageOptions createDisplayOptions(int defaultImage) {
        // Bitmaps are decoded as RGB_565, which uses two bytes per pixel and has no alpha, half
        // the memory of ARGB_8888.
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(defaultImage)
                .showImageForEmptyUri(defaultImage)
                .showImageOnFail(defaultImage)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    public static void initImageLoader(Context context) {
        // The disk cache is capped at 50 MB (50 * 1024 * 1024 bytes) and uses MD5-hashed file
        // names. LIFO runs the newest request first, so images scrolled into view load before
        // older ones. Only one size of each image is kept in memory.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .diskCacheSize(50 * 1024 * 1024)
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .defaultDisplayImageOptions(DEFAULT_OPTIONS)
                .build();
        ImageLoader2.getInstance().init(config);
    }

    public static void displayImage(ImageView imageView, String url, DisplayImageOptions options) {
        ImageLoader2.getInstance().displayImage(url, imageView, options);
    }
}
