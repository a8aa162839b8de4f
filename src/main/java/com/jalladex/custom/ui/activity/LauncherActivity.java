/*
 * Splash screen, shown full screen with no status-bar tint, no nav bar, no broadcast receiver and
 * a disabled back key. initData records phone and screen values, shows a cached splash image if
 * there is one, and schedules jumpRunnable after 3 seconds with an image or 2 seconds without. On
 * Android 6 and later, the runnable checks runtime permissions and requests any that are missing.
 * onRequestPermissionsResult then starts location and moves on. navigateNext opens the start page
 * when no session id is cached, otherwise the home page, and closes the splash.
 */
package com.jalladex.custom.ui.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.ImageView;

import config.Broadcasts;

import com.jalladex.custom.R;
import com.jalladex.custom.application.AppContext;
import com.jalladex.custom.ui.BaseActivity;

import app.util.ActivityNavigator;
import app.util.ImageLoaderUtil;
import util.StringUtils;

import base.Logger;
import base.ScreenUtil;

import imageloader.ImageLoader2;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

public class LauncherActivity extends BaseActivity {
	public ImageView splashImage;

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
		return R.layout.activity_launcher;
	}

	@Override
	protected void initView() {
		splashImage = (ImageView) findViewById(R.id.splash_image);
	}

	/**
	 * Compresses to PNG, for which the quality argument of Bitmap.compress has no effect, and
	 * stores the Base64 text through cache.setSplashImage, the same slot loadSplashImage reads.
	 */
	public void saveSplashImage(Bitmap image) {
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.PNG, 80, stream);
		byte[] bytes = stream.toByteArray();
		String bysStr = new String(Base64.encodeToString(bytes,0));
		Logger.e("SAVEimageString", bysStr);
		AppContext.getInstance().cache.setSplashImage(bysStr);
	}
	/**
	 * Reverses saveSplashImage: the cached Base64 text is decoded to bytes and then to a Bitmap;
	 * decodeStream returns null for bytes it cannot decode, which clears the image.
	 */
	private void loadSplashImage() {
		// imageString是偏好设置中保存的字符串
		String imageString = AppContext.getInstance().cache.getSplashImage();
		Logger.e("imageString", "" + imageString);
		byte[] bytes = Base64.decode(imageString, 0);
		ByteArrayInputStream byteInputstream = new ByteArrayInputStream(bytes);
		Bitmap bitmap = BitmapFactory.decodeStream(byteInputstream);
		splashImage.setImageBitmap(bitmap);
	}

	@Override
	protected void initData() {
		StringUtils.getPhoneInfo(this);
		// Integer division on the screen width; for a 1080 px screen this stores "270" and "180".
		Broadcasts.WidthConfig.width = ""+ ScreenUtil.getScreenWidth(this)/4;
		Broadcasts.WidthConfig.height = ""+ ScreenUtil.getScreenWidth(this)/6;
		String splashImageUrl = AppContext.getInstance().cache.getSplashImage();
		Logger.e(className, " splashImage = " + splashImageUrl+"-----");
		// A cached value is passed to the image loader, and the jump waits a second longer than
		// when nothing is cached.
		if(StringUtils.isNotEmpty(splashImageUrl)) {
			ImageLoader2.getInstance().displayImage(splashImageUrl,splashImage, ImageLoaderUtil.createDisplayOptions(R.drawable.transparent));
			jumpHandler.postDelayed(jumpRunnable, 3000L);
		}else{
			jumpHandler.postDelayed(jumpRunnable, 2000L);
		}
	}
	@Override
	public void onBackPressed() {

	}
	/**
	 * Created during construction on the main thread, so jumpRunnable runs on the main thread.
	 */
	private final Handler jumpHandler = new Handler();
	/**
	 * The runtime permissions checked before leaving the splash.
	 */
	private String[] permissions = {
			Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
			Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
			Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,
			Manifest.permission.CALL_PHONE };
	private Runnable jumpRunnable = new Runnable() {
		@Override
		public void run() {
			checkPermissions();
		}
	};
	/**
	 * Reused between checks and cleared at the start of each one, so it only holds the current
	 * missing permissions.
	 */
	List<String> deniedPermissions = new ArrayList<>();
	private void checkPermissions() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			deniedPermissions.clear();
			for (int i = 0; i < permissions.length; i++) {
				int result = ContextCompat.checkSelfPermission(this, permissions[i]);
				if (result != PackageManager.PERMISSION_GRANTED) {
					Logger.e(className, "没有申请的权限=" + permissions[i]);
					deniedPermissions.add(permissions[i]);
				}else{
					Logger.e(className, "允许的权限=" + permissions[i]);
				}
			}
			if (deniedPermissions.isEmpty()) {
				navigateNext();
			} else {
				// Request code 1 is the one onRequestPermissionsResult checks before moving on.
				ActivityCompat.requestPermissions(this, deniedPermissions.toArray(new String[deniedPermissions.size()]), 1);
			}
		} else {
			navigateNext();
		}

	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
			@NonNull int[] grantResults) {
		// The results are only logged; location is started and navigation continues whatever the
		// user granted.
		if (requestCode == 1) {
			for (String permission : permissions) {
				Logger.e("onRequestPermissionsResult", " permission = " + permission);
			}
			for (int grantResult : grantResults) {
				Logger.e("onRequestPermissionsResult", "grantResult" + grantResult);
			}
			AppContext.getInstance().locationClient.start();
			AppContext.getInstance().lastTime = System.currentTimeMillis();
			navigateNext();
		}
	}

	private void navigateNext() {
		String token = AppContext.getInstance().cache.getSessionId();
		// A null or empty session id sends the user to the start page.
		if (TextUtils.isEmpty(token)) {
			ActivityNavigator.openStartPage(this);
		} else {
			ActivityNavigator.openHomePage(this);
		}
		// Finishing removes the splash from the back stack, so back from the next screen does not
		// return here.
		finish();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes a pending jumpRunnable, so no navigation happens after the splash is destroyed.
		jumpHandler.removeCallbacksAndMessages(null);
	}


	@Override
	protected void initListener() {
		navBar.hide();
	}

	@Override
	protected boolean needsBroadcastReceiver() {
		// Opts out of the base class's broadcast receiver for this screen.
		return false;
	}
}
