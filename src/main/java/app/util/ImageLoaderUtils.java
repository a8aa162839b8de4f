/*
 * Wraps one lazily created Volley ImageLoader with a disk cache under the app cache directory and
 * a 4 MB in-memory bitmap cache. getImageLoader builds the request queue, starts it and keeps the
 * loader in a static field, and every public method goes through it. loadImage feeds each result
 * both to the ImageView and to the caller's listener. loadImageIfUncached only requests images
 * missing from memory.
 */
package app.util;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;
import com.jalladex.custom.application.AppContext;

import java.io.File;

/**
 * 用 Volley 加载图片（带内存缓存），用于需要拿到 Bitmap 的场合
 */
public class ImageLoaderUtils {

    private static ImageLoader imageLoader;

    private static ImageLoader getImageLoader() {
        if (imageLoader == null) {
            // The Volley disk cache lives in a "volley" subfolder of the app cache directory.
            File cacheDir = new File(AppContext.getInstance().getContext().getCacheDir(), "volley");
            RequestQueue queue = new RequestQueue(new DiskBasedCache(cacheDir), new BasicNetwork(new HurlStack()));
            // The queue must be started before it dispatches any request.
            queue.start();
            // The budget is in bytes because sizeOf returns each bitmap's byte count. 4 * 1024 *
            // 1024 = 4,194,304 bytes, about one 1024x1024 ARGB_8888 bitmap. Least recently used
            // entries are evicted beyond that.
            final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(4 * 1024 * 1024) {
                @Override
                protected int sizeOf(String key, Bitmap bitmap) {
                    return bitmap.getByteCount();
                }
            };
            imageLoader = new ImageLoader(queue, new ImageLoader.ImageCache() {
                @Override
                public Bitmap getBitmap(String url) {
                    return cache.get(url);
                }

                @Override
                public void putBitmap(String url, Bitmap bitmap) {
                    cache.put(url, bitmap);
                }
            });
        }
        return imageLoader;
    }

    public static boolean isImageCached(String url) {
        // Volley keys its memory cache by URL plus max width and height. 0, 0 matches the key that
        // get(url, listener) uses, so this checks the full-size entry those calls store.
        return getImageLoader().isCached(url, 0, 0);
    }

    /**
     * 图片不在缓存中时下载，结果交给 listener
     */
    public static void loadImageIfUncached(String url, ImageLoader.ImageListener listener) {
        // Only the in-memory cache is checked, so a bitmap that exists only on disk counts as
        // uncached and is requested again through the queue.
        if (!isImageCached(url)) {
            getImageLoader().get(url, listener);
        }
    }

    /**
     * 加载图片到 imageView（加载中和失败时显示 defaultImage），结果同时交给 listener
     */
    public static void loadImage(String url, ImageView imageView, int defaultImage,
                                 final ImageLoader.ImageListener listener) {
        // Volley's stock listener sets the bitmap on the view, or shows defaultImage when the
        // response has no bitmap or an error occurs.
        final ImageLoader.ImageListener viewListener = ImageLoader.getImageListener(imageView, defaultImage, defaultImage);
        // Volley may call onResponse first with isImmediate true and no bitmap, before the
        // download finishes, so listener sees both calls. listener must be non-null.
        getImageLoader().get(url, new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                viewListener.onResponse(response, isImmediate);
                listener.onResponse(response, isImmediate);
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                viewListener.onErrorResponse(error);
                listener.onErrorResponse(error);
            }
        });
    }
}
