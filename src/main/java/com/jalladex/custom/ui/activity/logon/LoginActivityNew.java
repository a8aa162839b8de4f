/*
 * Hosts the login, register and reset-password fragments in one container and tracks which is
 * showing in state (0, 1 or 2). initView pushes the login fragment. The show methods push the
 * other two with animations and swap the close icon for a back icon. The close click either pops
 * back to login or, from login, leaves the screen. The static source, read from the "TYPE" extra
 * in onCreate, decides where the app goes when login is closed.
 */
package com.jalladex.custom.ui.activity.logon;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.jalladex.custom.R;
import com.jalladex.custom.application.StatusBarHelper;
import com.jalladex.custom.ui.BaseActivity;
import com.jalladex.custom.ui.activity.HomePageActivity;
import com.jalladex.custom.ui.activity.SeatActivity;

import app.fragment.LoginFragment;
import app.fragment.RegisterFragment;
import app.fragment.ResetPasswordFragment;

import app.util.KeyboardUtils;
import app.util.ActivityNavigator;
import app.util.ToastUtils;

import base.Logger;

public class LoginActivityNew extends BaseActivity implements View.OnClickListener{
	
	/**
	 * 记录登陆窗口来自于哪个页面
	 */
	public static String source;
	
	
	/**当前登陆面板的状态：
		 	0：登陆面板
		 	1: 注册面板
		 	2：重置密码面板
	*/
	public int state = 0;
					
	private RelativeLayout childContainer;
	private LinearLayout loginBodyLayout;
	private RelativeLayout rootLayout;
	
	private ImageView closeButton,logoImage;
	
	public LoginFragment loginFragment;
	public RegisterFragment registerFragment;
	public ResetPasswordFragment forgotPasswordFragment;
	
	/**
	 * Created in onCreate after super.onCreate, and tints the status bar with this activity's own
	 * colour, because isStatusBarTintEnabled turns off the base class tint.
	 */
	StatusBarHelper statusBarHelper;
	
	private float defaultTopHeight;
	private int defaultMaxHeight;
	
	@Override
	protected boolean isStatusBarTintEnabled() {
		return false;
	}
	
	public LoginActivityNew(){
		defaultTopHeight = 120f;
		defaultMaxHeight = 400;
	}
	
	int screenHeight = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// On KitKat and later the status bar is translucent and the body does not fit system
		// windows, so content draws under the bar; applyStatusBarMargin moves the close button
		// down to make up for it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			setTranslucentStatus(true);
			findViewById(R.id.ll_body).setFitsSystemWindows(false);
		}
		
		// source is static, so it is shared by every instance until onDestroy clears it.
		source = getIntent().getStringExtra("TYPE");
		Log.e("frompage====", source+"");
		
		statusBarHelper = new StatusBarHelper(LoginActivityNew.this);
		statusBarHelper.setTintEnabled(true);
		statusBarHelper.setTintResource(R.color.color_touming);
		
	}
	
	@Override
	protected int getLayoutId() {
		return R.layout.activity_login_new;
	}
	
	@Override
	protected void initView() {
		
		// The three fragments are made once per activity and reused, so repeated switches replace
		// with the same instances.
		loginFragment = new LoginFragment(this);
		registerFragment = new RegisterFragment(this);
		forgotPasswordFragment = new ResetPasswordFragment(this);
		
		childContainer = (RelativeLayout) findViewById(R.id.ll_child);
		loginBodyLayout = (LinearLayout) findViewById(R.id.ll_body_login);

		closeButton = (ImageView)findViewById(R.id.iv_close);
		logoImage = (ImageView) findViewById(R.id.iv_logo);
		rootLayout = (RelativeLayout) findViewById(R.id.rl_body);
		
		closeButton.setOnClickListener(this);
		rootLayout.setOnClickListener(this);
		
		// The login fragment is pushed onto the back stack too; backToLogin pops only the top
		// entry, so it always returns to this one.
		FragmentManager fragmentManager = getSupportFragmentManager();
		fragmentManager.beginTransaction()
				.replace(R.id.ll_child, loginFragment)
						.addToBackStack(null).commit();
			
		// Must run only once, because each call adds the status bar height to the current margin
		// again.
		applyStatusBarMargin();
		
		
		
		// Runs on every layout pass and measures how far the visible frame's bottom sits above the
		// screen height, for example 1920 − 1100 = 820 px when the keyboard is up. The result is
		// only logged.
		rootLayout.getViewTreeObserver().addOnGlobalLayoutListener((new ViewTreeObserver.OnGlobalLayoutListener()
		{
			@Override
			public void onGlobalLayout()
			{
				Rect r = new Rect();

				View view = getWindow().getDecorView();
				view.getWindowVisibleDisplayFrame(r);
				
				rootLayout.getWindowVisibleDisplayFrame(r);
				
				int height = getScreenHeight();
				int diff = height - r.bottom;
				Logger.e("Keyboard Size", "Size: " + diff + " screenHeight = " + height + " bottom = "+ r.bottom );
				
			}
		}));

	}
	
	
	/**
	 * The display height is queried once and cached; 0 means not yet measured.
	 */
	private int getScreenHeight(){
		if(screenHeight > 0){
			return screenHeight;
		}
		
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		 screenHeight = wm.getDefaultDisplay().getHeight();
		 return screenHeight;
	}
	
	
	/* 根据手机状态栏高度设置按钮位置 */
	private void applyStatusBarMargin (){
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			
			int statusBarHeight = 0;
			int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
			if (resourceId > 0) {
				statusBarHeight = getResources().getDimensionPixelSize(resourceId); //状态栏高度
			}
			
			RelativeLayout.LayoutParams closeParams = (RelativeLayout.LayoutParams)findViewById(R.id.iv_close).getLayoutParams();
			
			Logger.e("defaultTopMargin", closeParams.topMargin + " result = " + statusBarHeight);
			// The existing top margin is kept and the status bar height is added to it: a 20 px
			// margin with a 72 px bar becomes 92 px.
			closeParams.setMargins(0,statusBarHeight + closeParams.topMargin,0,0);
			Logger.e("TopMargin",  closeParams.topMargin + "");
			findViewById(R.id.iv_close).setLayoutParams(closeParams);
		}
	}
	
	@Override
	protected void onPostInit() {
		super.onPostInit();
		
	}
	
	@Override
	protected void initData() {

	}
	
	@Override
	protected void initListener() {
		// 左边出现- X
		navBar.hide();
		
	}
	
	
	/**
	 * Adds two actions to the base filter so onBroadcast receives them.
	 */
	@Override
	protected void addActions(IntentFilter filter) {
		super.addActions(filter);
		filter.addAction("REGISTER_FINISHED");
		filter.addAction("T3D_LOGIN_WEIXIN");
	}

	@Override
	public void onBroadcast(String action, int statusCode, Bundle data) {
		// For REGISTER_FINISHED, only null data is handled (with an error toast). The WeChat login
		// action is swallowed here and never reaches the base class.
		if (action.equals("REGISTER_FINISHED")) {
			if (data == null) {
				ToastUtils.showToast("未知错误!");
			} 

		} else if(action.equals("T3D_LOGIN_WEIXIN")){
			// 微信登录广播不做处理
		} else {
			super.onBroadcast(action, statusCode, data);
		}
	}
	
	
	/**
	 * 注册
	 */
	public void showRegisterFragment(){
		state = 1;
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction animationTransaction =
				fragmentManager.beginTransaction();
		// The four animations are enter, exit, pop-enter and pop-exit. The register and reset
		// screens use mirrored orders, so they slide in from opposite sides and leave the same way
		// when popped.
		animationTransaction.setCustomAnimations(R.anim.right_in,R.anim.right_out,R.anim.left_in, R.anim.left_out);
		animationTransaction.replace(R.id.ll_child, registerFragment)
						.addToBackStack(null).commit();
		closeButton.setImageResource(R.drawable.icon_navbar_back);
	}
	
	/**
	 * 忘记密码
	 */
	public void showForgotPasswordFragment(){
		state = 2;
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction animationTransaction = fragmentManager.beginTransaction();
		animationTransaction.setCustomAnimations(R.anim.left_in,R.anim.left_out,R.anim.right_in, R.anim.right_out);
		animationTransaction.replace(R.id.ll_child, forgotPasswordFragment)
						.addToBackStack(null).commit();
		closeButton.setImageResource(R.drawable.icon_navbar_back);
	}
	
	
	
	/**返回到登陆界面*/
	public void backToLogin(){
		
		Logger.e("onHttpResult", " activity =  back2Login = ");
		// Pops the top register or reset entry. The caller resets state and the close icon, since
		// this method does not.
		getSupportFragmentManager().popBackStack();
		Logger.e("onHttpResult", " activity ================= ");
		
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.iv_close:
			//关闭
			if(state == 0){
				// Source values 2 and 9 both reopen the seat screen with SeatActivity's static
				// data. Values 6, 7 and 8 open the home page at index 3. Any other value,
				// including null or empty, only closes this screen.
				if(source != null && source.equals("2")){
					ActivityNavigator.openSeat(this, SeatActivity.showInfo, SeatActivity.movieName,SeatActivity.playInfo);
				} else if(source != null && source.equals("9")){
					ActivityNavigator.openSeat(this, SeatActivity.showInfo, SeatActivity.movieName,SeatActivity.playInfo);
				}else if(source != null && (source.equals("6") || source.equals("7") || source.equals("8"))){
					Intent intent = new Intent(this,HomePageActivity.class);
					intent.putExtra("HOME_INDEX", 3);
					startActivity(intent);
				}
				
				// Runs in every state-0 case, after any navigation above, so the login screen
				// always finishes when closed.
				onBackPressed();
				
			//点叉叉回到登陆界面 注册或者重置密码
			}else if(state == 1 ){
				// The keyboard is hidden before the pop so it does not stay open over the login
				// fragment. State and icon are then restored to the login values.
				KeyboardUtils.hideKeyboard(getCurrentFocus());
				backToLogin();
				closeButton.setImageResource(R.drawable.yingyuan_icon_guanbi_big);
				state = 0;
			}else if(state == 2){
				KeyboardUtils.hideKeyboard(getCurrentFocus());
				backToLogin();
				closeButton.setImageResource(R.drawable.yingyuan_icon_guanbi_big);
				state = 0;
			}
			
			
			break;
			
		case R.id.rl_body:
			//隐藏键盘
			KeyboardUtils.hideKeyboard(rootLayout);
			break;
			

		default:
			break;
		}
		
	}
	
	
	
	/**
	 * Overridden to finish outright instead of popping fragments, so system back leaves the whole
	 * screen from any state, sliding down.
	 */
	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(0,R.anim.slide_out_to_bottom);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing the static source means a later close, without a new "TYPE" extra, matches none
		// of the navigation cases.
		source = "";
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		super.onActivityResult(requestCode, resultCode, data);
		
	}
	
	
	
}
