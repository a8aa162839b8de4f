/*
 * Lazily created, process-wide subclass of Universal Image Loader's ImageLoader.
 */
package imageloader;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 应用的图片加载器（Universal Image Loader），由 ImageLoaderUtil.initImageLoader 初始化
 */
public class ImageLoader2 extends ImageLoader {

    private static volatile ImageLoader2 instance;

    public static ImageLoader2 getInstance() {
        // Double-checked locking: volatile makes the published instance fully visible to other
        // threads.
        if (instance == null) {
            synchronized (ImageLoader2.class) {
                if (instance == null) {
                    instance = new ImageLoader2();
                }
            }
        }
        return instance;
    }

    protected ImageLoader2() {
    }
}
