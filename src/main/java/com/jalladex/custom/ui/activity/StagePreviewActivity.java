/*
 * Shows a swipeable full-screen gallery of posters passed in as JSON, starting at a given index,
 * with a tap-to-toggle title bar and an option to save the current image. initData decodes the
 * "DATA" extra into posters, which PosterPagerAdapter reads for its page count and image URLs.
 * onPageSelected keeps currentIndex and the counter text in step with the pager. Saving reads the
 * current poster from the image loader's memory or disk cache and writes it to external storage.
 */
package com.jalladex.custom.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.jalladex.custom.R;
import com.jalladex.custom.color.ColorHelper;
import com.jalladex.custom.net.entity.PosterData;
import com.jalladex.custom.ui.BaseActivity;
import com.jalladex.custom.ui.widget.navigation.NavBarMenuItem;
import com.jalladex.custom.ui.widget.photoview.PhotoView;
import com.jalladex.custom.ui.widget.photoview.PhotoAttacher;
import com.nostra13.universalimageloader.core.assist.FailReason;

import app.util.ImageLoaderUtil;
import util.JsonUtils;
import app.util.ToastUtils;

import imageloader.ImageLoader2;

import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * 预览剧照
 */
public class StagePreviewActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

    private int currentIndex = 0;
    private ViewPager pager;
    private PosterPagerAdapter posterAdapter;

    private List<PosterData> posters;
    private final Handler handler = new Handler();
    /**
     * Set by onConfigurationChanged from the display's width and height.
     */
    private boolean landscape = false;
    private boolean titleVisible = true;
    private NavBarMenuItem navigationBar;
    private RelativeLayout titleBar;
    private TextView titleText;
    private ImageView backButton;
    private ImageView saveButton;
    private String movieName;
    private int pageType;
    private TextView positionText;

    @Override
    protected boolean isFullScreen() {
        return true;
    }

    @Override
    protected boolean isStatusBarTintEnabled() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_stage_preview;
    }

    @Override
    protected void initView() {
        titleBar = (RelativeLayout) findViewById(R.id.re_title);
        titleText = (TextView) findViewById(R.id.titletx);
        positionText = (TextView) findViewById(R.id.tv_position);
        titleText.setTextColor(ColorHelper.getColor(13));
        backButton = (ImageView) findViewById(R.id.mbackimage);
        backButton.setOnClickListener(this);
        saveButton = (ImageView) findViewById(R.id.saveimage);
        saveButton.setOnClickListener(this);
        pager = (ViewPager) findViewById(R.id.stage_preview_pager);

    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        // The closing animation applies to every finish path, including the back key and the back
        // button.
        overridePendingTransition(R.anim.activity_close_from_top, 0);
    }

    @Override
    protected void initData() {
        Intent it = getIntent();
        movieName = it.getStringExtra("MOVIE_NAME");
        // "STATUS" gives the zero-based start page, "TYPE" the layout mode, and "DATA" a JSON list
        // of PosterData. posters must be set before the adapter is created, because getCount reads
        // it.
        currentIndex = it.getIntExtra("STATUS", 0);
        pageType = it.getIntExtra("TYPE",0);
        String data = it.getStringExtra("DATA");
        posters = JsonUtils.fromJsonType(data, new TypeToken<List<PosterData>>() {
        }.getType());
        posterAdapter = new PosterPagerAdapter();
        pager.setAdapter(posterAdapter);
        pager.setCurrentItem(currentIndex);
        pager.setOnPageChangeListener(StagePreviewActivity.this);
        // Counters are one-based: start index 2 with five posters shows "3/5".
        titleText.setText((currentIndex + 1) + "/" + posterAdapter.getCount());
        positionText.setText((currentIndex + 1 )+ "/" + posterAdapter.getCount());

        // Type 2 moves the counter to positionText, hides saving, uses the movie name as the title
        // and shows a back arrow. Other types keep the counter in the title and show a close icon.
        if(pageType==2) {
            positionText.setVisibility(View.VISIBLE);
            saveButton.setVisibility(View.GONE);
            titleText.setText(movieName);
            backButton.setImageResource(R.drawable.icon_navbar_back);
        }else {
            backButton.setImageResource(R.drawable.yingyuan_icon_guanbi_big);
        }

    }

    @Override
    protected void initListener() {
        // The shared navigation bar is hidden, and the layout's own title bar takes its place.
        navBar.hide();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.mbackimage) {
            finish();
        } else if (v.getId() == R.id.saveimage) {
            // Saves whatever bitmap the caches hold for the current poster's original URL. If that
            // URL is not cached yet, saveImageToGallery returns without any message.
            saveImageToGallery(this, loadBitmap(posters.get(currentIndex).original_poster_url));
        }
    }

    /**
     * Checks the memory cache first, then decodes the disk-cached file. Returns null when the URL
     * is in neither. Decoding runs on the calling thread.
     */
    public static Bitmap loadBitmap(String url) {
        //1、 在内存缓存中，则返回Bitmap对象
        Bitmap bitmap = ImageLoader2.getInstance().getMemoryCache().get(url);
        if (bitmap == null) {
            //2、 在文件缓存中,则获取到Bitmap对象
            File file = ImageLoader2.getInstance().getDiskCache().get(url);
            return file == null ? null : BitmapFactory.decodeFile(file.getPath());
        }
        return bitmap;
    }

    @Override
    public void onPageScrolled(int postition, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int postition) {
        // Tracks the page so that saving uses the poster on screen. The counter goes to whichever
        // text view initData chose for the page type.
        currentIndex = postition;
        if(pageType==2){
            positionText.setText((currentIndex + 1 )+ "/" + posterAdapter.getCount());
        }else {
            titleText.setText((currentIndex + 1) + "/" + posterAdapter.getCount());
        }

    }

    @Override
    public void onPageScrollStateChanged(int b) {

    }

    /**
     * Pager adapter over posters whose pages are zoomable PhotoViews. Tapping a photo toggles the
     * title bar.
     */
    private class PosterPagerAdapter extends PagerAdapter
            implements PhotoAttacher.OnPhotoTapListener {

        @Override
        public int getCount() {
            return posters.size();
        }

        @Override
        public void startUpdate(View arg0) {
        }

        @Override
        public Object instantiateItem(View arg0, int arg1) {
            return null;
        }

        @Override
        public void destroyItem(View arg0, int arg1, Object arg2) {
        }

        @Override
        public void finishUpdate(View arg0) {
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // instantiateItem returns the PhotoView itself, so an identity check matches a page to
            // its view.
            return arg0 == arg1;
        }

        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1) {
        }


        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each page gets a new PhotoView, loaded asynchronously from the original URL with the
            // shared poster options. The loading listener ignores all events.
            PhotoView image = new PhotoView(StagePreviewActivity.this);
            ImageLoader2.getInstance().displayImage(posters.get(position).original_poster_url,
                    image, ImageLoaderUtil.posterOptions, new ImageLoadingListener() {

                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view,
                                                    FailReason failReason) {
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view,
                                                      Bitmap loadedImage) {
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {
                        }
                    });
            container.addView(image);
            image.setOnPhotoTapListener(this);
            return image;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view that instantiateItem added, once the pager drops the page.
            container.removeView((PhotoView) object);
        }

        @Override
        public void onPhotoTap(View view, float x, float y) {
            if (titleBar.getVisibility() == View.VISIBLE) {
                titleBar.setVisibility(View.GONE);
            } else {
                titleBar.setVisibility(View.VISIBLE);
            }


        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Landscape means the display is wider than it is tall; a square display counts as
        // portrait.
        if (dm.widthPixels > dm.heightPixels) {
            landscape = true;
        } else {
            landscape = false;
        }
    }

    public void saveImageToGallery(Context context, Bitmap bmp) {
        if (bmp == null) {
            return;
        }
        // Images go into a fixed folder under external storage, created with mkdir if absent. Each
        // file is named by the current time in milliseconds with a .jpg suffix.
        File appDir = new File(Environment.getExternalStorageDirectory(), "Boohee");
        if (!appDir.exists()) {
            appDir.mkdir();
        }
        String fileName = System.currentTimeMillis() + ".jpg";
        File file = new File(appDir, fileName);
        try {
            // The bitmap is written as JPEG at quality 100. On a file or write error the method
            // returns before the image is registered.
            FileOutputStream fos = new FileOutputStream(file);
            // 通过io流的方式来压缩保存图片
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return;
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        // 保存图片后发送广播通知更新数据库
        try {
            // insertImage adds a copy to the media store. A failure here is only logged, and the
            // scan broadcast and success toast still follow.
            MediaStore.Images.Media.insertImage(context.getContentResolver(), file.getAbsolutePath(), fileName, null);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // Asks the media scanner to index the written file so gallery apps can list it.
        Intent mIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                Uri.fromFile(new File(file.getPath())));
        context.sendBroadcast(mIntent);
        ToastUtils.showToast("保存成功");
    }

}
