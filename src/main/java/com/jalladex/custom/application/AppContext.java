/*
 * Holds the app-wide services and state as one static instance and drives startup. The constructor
 * builds the preference, network, color and advert helpers, reads connectivity, clears the stored
 * prefs once on Android 9 and later, and checks for the share config asset. initialize then calls
 * initSdks, which starts the map, share and image-loader SDKs, registers the connectivity
 * receiver, settles the stats channel and device id, starts location and sends the startup
 * requests. Server replies and location fixes are written into the cache prefs and announced as
 * named events through the event dispatcher. A floating debug icon can also be put on the window.
 */
package com.jalladex.custom.application;

import android.content.Context;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import cn.sharesdk.framework.ShareSDK;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mobstat.StatService;
import com.jalladex.custom.R;
import com.jalladex.custom.color.ColorConfig;
import com.jalladex.custom.entity.AppConfig;
import com.jalladex.custom.entity.PushBean;
import com.jalladex.custom.entity.ShareInfo;
import com.jalladex.custom.net.entity.ClientUpdateInfo;
import com.jalladex.custom.net.entity.PopData;
import com.jalladex.custom.net.entity.UserData;
import com.jalladex.custom.receiver.NetworkReceiver;
import com.jalladex.custom.utils.debug.activity.DebugCancelDialogActivity;

import app.advert.AdvertManager;

import base.Logger;

import config.Broadcasts;

import broadcast.BroadcastManager;

import imageloader.ImageLoader2;

import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import net.ApiClient;
import net.HttpClient;
import net.HttpResponse;
import net.NetManager;

import app.util.ActivityNavigator;
import app.util.ImageLoaderUtil;
import app.util.ImageLoaderUtils;
import util.JsonUtils;
import util.StringUtils;

import java.io.InputStream;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener so it can be the tap handler of the floating icon added by
 * showFloatingIcon.
 */
public class AppContext implements View.OnClickListener {

	public LocalPrefs preferenceStore;
	private ConfigLoader appHelper;
	public  ColorConfig colorConfig;//颜色配置
	public AppConfig appInfo;

	public ClientUpdateInfo updateInfo;
	public  ShareInfo shareInfo;
	public PushBean pushBean;

	
	public AppPrefs cache;
	public NetManager netManager;

	private DataHelper dataHelper;


	private final Context context;
	private final BroadcastManager eventDispatcher;
	private  NetworkReceiver networkReceiver;
	public AdvertManager moduleManager;
	
	public long lastTime = 0;
	/**
	 * Set in the constructor and refreshed by onNetworkChanged.
	 */
	public boolean networkAvailable = false;
	

	private final Handler handler = new Handler();

	
	public boolean isInitialized = false;
	/**
	 * True when the ShareSDK.xml asset was found at construction; setShareVisibility reads it.
	 */
	public boolean isShareEnabled = false;

	
	public int defaultDimension = 420;
	

	public LocationClient locationClient;
	public BaiduLocationListener locationListener;


	/**
	 * Assigned only by initialize, so getInstance returns null before that; initHttp and the
	 * location listener read shared state through it.
	 */
	private static AppContext instance;
	String cinemaId;

	/**
	 * One callback serves the startup, user-info and cancel-goods-order requests and tells them
	 * apart by the request URL; a reply for any other URL is ignored.
	 */
	private HttpClient.HttpCallback responseListener = new HttpClient.HttpCallback() {
		@Override
		public void onResponse(String url, HttpResponse response) {

			if (url.equals("http://api.cinema-app.example/app/init")) {
				Logger.e("getSPLASHIMAGE8888888", "00000000000-----" + response.body);
				// A failed init reply falls through without storing anything and without sending
				// INIT_FINISHED.
				if (response.isSuccess()) {
					try {

						JSONObject object = new JSONObject(response.body);
						String payType = object.optString("pay_data");

						String cacheData = object.optString("cache_data");
						String splassImage = object.optString("splash_img_url");
						String isHaveCoupon = object.optString("have_new_coupon");
						String isGeneralMember = object.optString("is_general_member");
						String is_allowed_customized_order_phone = object.optString("is_allowed_customized_order_phone");

						// Pop-up fields default to empty strings, so the cached values are
						// overwritten with empties when pop_data is missing or leaves a field
						// empty.
						String popImage = "";
						String popWapUrl = "";
						String ecardLevel = "";
						PopData popData = JsonUtils.fromJson(
								object.optString("pop_data"), PopData.class);
						if (popData != null) {
							if (StringUtils.isNotEmpty(popData.pop_img_url)) {
								popImage = popData.pop_img_url;
							}
							if (StringUtils.isNotEmpty(popData.pop_url)) {
								popWapUrl = popData.pop_url;
							}
							if (StringUtils.isNotEmpty(popData.jump_type)) {
								ecardLevel = popData.jump_type;
							}
						}

						//保存服务电话
						String servicePhone = object.optString("service_phone");
						cache.setServicePhone(servicePhone);

						cache.setPayType("");
						cache.setCacheData(cacheData);

						//闪屏
						cache.setSplashImage(splassImage);

						cache.setEditable(is_allowed_customized_order_phone);

						cache.putString("IS_GENERAL_MEMBER", isGeneralMember);

						/* 发送广播消息 */
						Broadcasts.send();


						// Preloads the splash image into the image cache so a later launch can
						// show it; an empty URL skips the load.
						if (StringUtils.isNotEmpty(splassImage)) {
							// 获取闪屏图片 缓存下来
							ImageLoader2.getInstance().loadImage(splassImage, (ImageLoadingListener) null);
						}

						Logger.e("LYAppContext", "getCacheData ：" + cache.getCacheDataList() + AppContext.getInstance());
						Logger.e("getSPLASHIMAGE8888888", AppContext.getInstance().cache.getSplashImage() + "-----");

						//弹框
						cache.setPopImage(popImage);
						cache.setPopWapUrl(popWapUrl);
						cache.setEcardLevel(ecardLevel);

						String userDataJson = object.optString("user_data");

						// Hands the pop image to the loader with imageLoadListener, which sends
						// POP_IMAGE_DOWNLOAD_FINISH when it gets a response.
						ImageLoaderUtils.loadImageIfUncached(popImage, imageLoadListener);

						UserData user = JsonUtils.fromJson(userDataJson, UserData.class);
						// A user_data that does not parse, or one whose isEmpty reports true, logs
						// the user out locally through clearUserData.
						if(user!=null){
							if (user.isEmpty()) {
								clearUserData();
							}
						}else{
							clearUserData();
						}
						//检查更新
						ClientUpdateInfo updateData = JsonUtils.fromJson(
								object.optString("update_data"),
								ClientUpdateInfo.class);
						// updateInfo and shareInfo are replaced by whatever the parse returns on
						// each successful init reply.
						AppContext.this.updateInfo = updateData;
						//分享url
						ShareInfo shareData = JsonUtils.fromJson(object.optString("share"), ShareInfo.class);
						AppContext.this.shareInfo = shareData;
					} catch (JSONException e) {
						e.printStackTrace();
					}

					//发送消息初始化完成
					getEventDispatcher().dispatch(
							"INIT_FINISHED",
							0, null);
				}
			} else if (url.equals("http://api.cinema-app.example/user/user-info")) {//个人信息
				// The user is saved to the cache and set on appInfo even when it parsed to null,
				// and USER_DATA_CHANGE goes out in both cases.
				if (response.isSuccess()) {
					Logger.e("LYAppContext", "user data " + response.body);
					String userJson = JsonUtils.getJsonString(response.body,
							"user_data");

					UserData user = JsonUtils.fromJson(userJson, UserData.class);
					if (user == null) {
						Logger.e("LYAppContext", "user == null");
					} else {
						if (user.nickname != null) {
							// The one-argument URLDecoder.decode uses the platform default
							// charset.
							user.nickname = URLDecoder.decode(user.nickname);
						}
						Logger.e("LYAppContext", "nickname:" + user.nickname);
					}
					//保存UserData
					cache.saveUserData(user);
					appInfo.userData = user;
					//发送广播
					getEventDispatcher().dispatch("USER_DATA_CHANGE",0,null);
				}

			}else if (url.equals("http://api.cinema-app.example/goods/cancel-goods-order")) {//商品订单
				// Cancel-order replies are only logged; a success does nothing further.
				Logger.e("LYAppContext" , "CANCEL_GOOD_ORDER == " + response);
				if (response.isSuccess()) {

				}
			}
		};
	};

	/**
	 * Only the success path sends an event; a failed pop image download is logged and nothing is
	 * dispatched.
	 */
	private ImageLoader.ImageListener imageLoadListener = new ImageLoader.ImageListener() {

		@Override
		public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {

			Logger.d("ImageLoadListener", "onResponse");
			getEventDispatcher().dispatch(
					"POP_IMAGE_DOWNLOAD_FINISH",
					0, null);

		}

		@Override
		public void onErrorResponse(VolleyError error) {
			Logger.d("ImageLoadListener", "onErrorResponse");

		}
	};
	/**
	 * Builds only the helpers; SDKs, location and network requests wait for initSdks, so appInfo
	 * stays null until that runs.
	 */
	public AppContext(Context context) {
		this.context = context;
		this.eventDispatcher  = new BroadcastManager(context);

		colorConfig = new ColorConfig(context);

		cache = new AppPrefs(context);
		netManager = new NetManager(context);
		appHelper = new ConfigLoader(context);
		dataHelper = new DataHelper(context);
		preferenceStore = new LocalPrefs(context);
		//网络连接
		networkAvailable = NetworkReceiver.isConnected(context);

		moduleManager = new AdvertManager(context);

		// Android 9.0 及以上系统首次运行时清空缓存并记录版本
		if(android.os.Build.VERSION.SDK_INT >= 28 ){
			if(cache.getString("android_skd")==null ||
					!cache.getString("android_skd").equals("9.0")  ) {
				cache.prefs.clear();

				cache.putString("android_skd", "9.0");
			}

		}

		//是否有分享
		try{
			InputStream open =null;
			// Share support is detected by whether the asset opens as a classpath resource; the
			// stream is closed at once since only its presence matters, and any exception counts
			// as no share support.
			open = getClass().getResourceAsStream("/assets/ShareSDK.xml");
			if(open==null){
				isShareEnabled = false;
			}else{
				isShareEnabled = true;
				open.close();
			}
			Logger.e("LYAppContext", "LYAppContext=================== ShareSDK = "+open+" isShare = "+isShareEnabled);
		}catch(Exception e){
			e.printStackTrace();
			isShareEnabled = false;
			Logger.e("LYAppContext", "LYAppContext=================== ShareSDK ===============  isShare = "+isShareEnabled);
		}

	}
	public BroadcastManager getEventDispatcher() {
		return eventDispatcher;
	}

	public Context getContext(){
		return this.context;
	}
	/**
	 * Must run after the constructor and after instance is assigned, because initHttp reads cache
	 * through getInstance(); initialize keeps that order.
	 */
	private void initSdks(){
		SDKInitializer.initialize(this.context);

		ShareSDK.initSDK(this.context);
		Logger.e("LYAppContext", "init===================");


		ImageLoaderUtil.initImageLoader(this.context);


//      网络监听广播	
		networkReceiver = new NetworkReceiver();
		IntentFilter filter = new IntentFilter(
				ConnectivityManager.CONNECTIVITY_ACTION);
		// The receiver stays registered until unregisterNetworkReceiver is called.
		this.context.registerReceiver(networkReceiver, filter);

//      加载更多配置数据
		appInfo = new AppConfig(context);

		{
			//百度统计所需配置

			String umengChannel = cache.getBaiduChannel();
			if (StringUtils.isNotEmpty(umengChannel)){
				Logger.e("LYAppContext init","save BaiduChannel:"+umengChannel);
				StatService.setAppChannel(context, umengChannel, true);
			} else {
				String ddd = appInfo.channel;
				if (StringUtils.isNotEmpty(ddd)) {
					Logger.e("LYAppContext init","mainfest BaiduChannel:"+ddd);

					cache.setBaiduChannel(ddd);
					StatService.setAppChannel(context, ddd, true);
				} else {
					Logger.e("LYAppContext init","BaiduChannel -->>no_channel_value:");

					StatService.setAppChannel(context, "no_channel_value", true);
				}
			}

//       获取设备唯一id
			String deviceUuid = cache.getDeviceUuid();
			if(StringUtils.isEmpty(deviceUuid)){
				deviceUuid = appInfo.createDeviceUuid(context);
				cache.setDeviceUuid(deviceUuid);
			}
			appInfo.deviceUuid = deviceUuid;
		}
//     声明LocationClient类
		locationClient = new LocationClient(context);
//     注册监听函数
		locationListener = new BaiduLocationListener();
		locationClient.registerLocationListener(locationListener);

//     初始化定位
		initLocation();
		// initHttp reads the session from appInfo, so it has to follow the AppConfig creation
		// above.
		initHttp();

	}
	


//	定位
	private void initLocation(){
		Logger.i("LYAppContext init", "initLocation=============");
		
		LocationClientOption option = new LocationClientOption();
		
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		option.setCoorType("bd09ll");//返回的定位结果是百度经纬度
		// Requests a fix every 30000 ms, but the listener stops the client after the first
		// non-null fix.
		int span=30000;
		option.setScanSpan(span);//设置发起定位请求的间隔时间为30000ms
		option.setNeedDeviceDirect(true);//返回的定位结果包含手机机头的方向

		option.setIsNeedAddress(true);
		locationClient.setLocOption(option);
		locationClient.start();
	}
	 /**
     * 实现定位回调监听
     */
	 public class BaiduLocationListener implements BDLocationListener {
		 
	        @Override
	        public void onReceiveLocation(BDLocation location) {
	        	Logger.e("onReceiveLocation ", " location = "+location);
	            // A null fix is ignored and leaves the client running, so it keeps trying at the
	            // scan interval.
	            if (location != null){
	                // This text is only logged: GPS and network fixes add address and city, any
	                // other type adds its type code and the address.
	                StringBuffer sb = new StringBuffer(256);
	                sb.append("\nlatitude : ");
	                sb.append(location.getLatitude());
	                sb.append("\nlontitude : ");
	                sb.append(location.getLongitude());
	                if (location.getLocType() == BDLocation.TypeGpsLocation){
	                    sb.append("\naddr : ");
	                    sb.append(location.getAddrStr());
	                    sb.append("\ncity : ");
	                    sb.append(location.getCity());

	                } else if (location.getLocType() == BDLocation.TypeNetWorkLocation){
	                    sb.append("\naddr : ");//address
	                    sb.append(location.getAddrStr());
	                    sb.append("\ncity : ");
	                    sb.append(location.getCity());

	                } else {
	                  sb.append("\n  getLocType : "+location.getLocType());
	                  sb.append("\n  类型有问题 addr : ");//address
		               sb.append(location.getAddrStr());
	                }
	                Logger.e("onReceiveLocation ", " sb = "+sb);

	                String lat = Double.toString((location.getLatitude()));
			  		String lon = Double.toString((location.getLongitude()));

			  		/* 发送位置消息 */
			  		AppContext.getInstance().cache.setMyLon(lon);
		  			AppContext.getInstance().cache.setMyLat(lat);
	  				AppContext.getInstance().cache.setCityAddress(location.getAddrStr());
	  				AppContext.getInstance().cache.setCityNames(location.getCity());

	  				Bundle bundle = new Bundle();
	  				bundle.putDouble("Latitude", location.getLatitude());
	  				bundle.putDouble("Longitude", location.getLongitude());

	  				bundle.putString("address", location.getAddrStr());
	  				bundle.putString("city", location.getCity());

	  				AppContext.getInstance().getEventDispatcher().dispatch("BAIDU_LOCATION",0,bundle);


	  			   // Stopping here turns the periodic client into a one-shot lookup per start.
	  			   locationClient.stop();
	  			   
	            }
	        }
	    }

	/**
	 * Always builds a fresh AppContext, replacing any earlier one, and assigns it to instance
	 * before initSdks so setup code calling getInstance sees it.
	 */
	public static AppContext initialize(Context context)
	{
		Logger.e("LYAppContext", "initialize");
        instance = null;
		if (instance == null) {
			instance = new AppContext(context);
			instance.initSdks();
		}
		return instance;
	}

	public static AppContext getInstance() {
		return instance;
	}


	/**
	 * 反注册网络广播
	 */
	public void unregisterNetworkReceiver()
	{
		// The receiver is created and registered in initSdks, so this belongs after that call.
		this.context.unregisterReceiver(networkReceiver);
	}
	
	
	/**
	 * 是否需要token
	 * true 需要 false 不需要
	 */
	public boolean hasToken() {
		// Returns true when the session id is empty, that is when no user is logged in; appInfo
		// must already exist.
		return StringUtils.isEmpty(getInstance().appInfo.getSessionId());
	}
	
	
	/**
	 * Re-reads connectivity before dispatching so NETWORK_CHANGED listeners see the new
	 * networkAvailable value.
	 */
	public void onNetworkChanged()
	{
		networkAvailable = NetworkReceiver.isConnected(context);
		eventDispatcher.dispatch("NETWORK_CHANGED",0,null);
	}
	
	
	 public void initHttp() {
		 Logger.e("LYAppContext", "httpInit");

		  // The init request carries the stored cinema id, or an empty string when no cinema is
		  // stored.
		  if (getInstance().cache.getCinema() != null) {
			  cinemaId = getInstance().cache.getCinema().id;
		  } else {
			  cinemaId = "";
		  }

		  ApiClient.initApp("", cinemaId, responseListener);

		  // User info is requested only when a non-empty session exists; the reply goes to the
		  // shared responseListener.
		  String sessionId = appInfo.getSessionId();
		  if (sessionId != null && sessionId.length() > 0) {
			  ApiClient.getUserInfo(appInfo.getSessionId(), responseListener);
		  }
		  
	 }
	 
	 public void cancelHttp(){
		 ApiClient.cancelGoodsOrder(responseListener);
	 }
	 //分享的显示隐藏
	public void setShareVisibility(View view){
		 //分享sdk 是否有
		if(isShareEnabled){
			view.setVisibility(View.VISIBLE);
		}else{
			view.setVisibility(View.GONE);
		}		
	}
	 
	 
	 /**
		 * 更新用户Session和最新的请求数据
		 * 
		 * @param loginName
		 * @param sessionId
		 */
	public void updateSessionAndRequest(String loginName,String sessionId)
		{
		// The session goes to both appInfo and the cache; the user-info reply then updates
		// userData and sends USER_DATA_CHANGE.
		appInfo.setSessionId(sessionId);
			cache.setSessionId(sessionId);
			cache.setLoginUserName(loginName);
			ApiClient.getUserInfo(sessionId, responseListener);
			
	}
	/**
	 * Same steps, but the reply goes to the caller's callback, so the shared handler neither saves
	 * the user nor sends USER_DATA_CHANGE.
	 */
	public void updateSessionAndRequestWithCallback(String loginName,String sessionId,HttpClient.HttpCallback responseListener)
	{
	appInfo.setSessionId(sessionId);
		cache.setSessionId(sessionId);
		cache.setLoginUserName(loginName);
		ApiClient.getUserInfo(sessionId, responseListener);
		
}

		public void clearUserData(){
			//提出用户信息
			cache.setUserDataJson("");
			appInfo.setSessionId("");
			cache.setWeixinLoginCode("");//置空微信登录code

			appInfo.userData = null;  //未登录状态

		}
	/**
	 * Stops a long press from also acting as a tap: onLongClick sets it false, onClick then skips
	 * once and resets it to true.
	 */
	private boolean skipClick=true;

	public android.os.Handler dismissHandler;
	private WindowManager windowManager;
	private ImageView floatIcon;

	public void showFloatingIcon() {
		windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();

		layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
		layoutParams.format = PixelFormat.RGBA_8888;
		layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
		layoutParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
		layoutParams.x = 0;
		layoutParams.y = 0;
		layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		// Removes any earlier icon first so repeated calls leave one icon on screen.
		if (floatIcon != null) {
			windowManager.removeView(floatIcon);
		}
		floatIcon = new ImageView(context);
		floatIcon.setImageResource(com.jalladex.custom.R.drawable.ic_launcher);
		windowManager.addView(floatIcon, layoutParams);

		floatIcon.setOnClickListener(this);
		floatIcon.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				// dismissHandler is read when the press happens, so it gets the handler created
				// below even though that assignment comes after this listener is set.
				DebugCancelDialogActivity.dismissHandler=dismissHandler;
				  ActivityNavigator.openDebugCancelDialog(AppContext.this.context);
				  skipClick=false;
				return false;
			}
		});
		dismissHandler = new android.os.Handler() {

			@Override
			public void handleMessage(Message msg) {
				// Message code 1 removes the icon and drops the reference so showFloatingIcon
				// starts fresh; other codes are ignored.
				if (msg.what == 1) {

					windowManager.removeView(floatIcon);
					floatIcon = null;
				}
			}
		};
	}

	@Override
	public void onClick(View view) {
		// A plain tap opens the debug messages screen unless a long press came just before it.
		if (skipClick) {
			 ActivityNavigator.openDebugMessages(context);
		}skipClick=true;
	}

}
