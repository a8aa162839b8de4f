/*
 * Shows one movie's details. initData reads the movie id, the name and two flags from the
 * launching Intent and requests the movie record through ApiClient. movieCallback parses the
 * "movie_data" JSON into movieData, and showMovieDetails then fills the text views, genre tags,
 * rating, cover image and stills list. A single onClick dispatches by view id to buying, trailer
 * playback, full-screen video, expanding or collapsing the text block, the poster grid, back and
 * share. Expanding and collapsing both resize textLayout from collapsedHeight, which initView sets
 * from the screen size. The trailer area moves between three visibility states: cover, loading and
 * playing.
 */
package com.jalladex.custom.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import net.ApiClient;
import net.HttpResponse;
import net.HttpClient;

import app.adapter.PosterAdapter2;

import com.jalladex.custom.R;
import com.jalladex.custom.application.AppContext;
import com.jalladex.custom.color.ColorHelper;
import com.jalladex.custom.entity.City;
import com.jalladex.custom.net.entity.CinemaData;
import com.jalladex.custom.net.entity.MovieData;
import com.jalladex.custom.net.entity.PosterData;
import com.jalladex.custom.ui.BaseActivity;
import com.jalladex.custom.ui.widget.NextLineLayout;
import com.jalladex.custom.ui.widget.ShareDialog;

import util.JsonUtils;
import app.util.ActivityNavigator;
import app.util.ImageLoaderUtil;
import app.util.ToastUtils;

import base.NumberUtil;
import base.Logger;

import analytics.EventTracker;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 电影详情的展示
 */
public class MovieDetailActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Filled by showMovieDetails with posters 1..n-1 first and poster 0 last, then handed to
	 * stageAdapter and, as a Serializable extra, to the poster grid screen.
	 */
	private List<PosterData> posters = new ArrayList<PosterData>();
	private PosterAdapter2 stageAdapter;

	private ImageView movieBackground; // 电影背景
	private ImageView shareButton;// 分享
	private View posterListLayout;
	private ImageView backButton;// 后退
	private TextView dateText;// 上映日期
	private NextLineLayout typeLayout;// 电影类型
	private TextView englishNameText;// 电影英文名称
	private TextView nationText;// 电影国家
	private ImageView regionImage; // 地区图标
	private RatingBar ratingBar;
	private TextView ratingText;
	private LinearLayout backgroundLayout;// 背景变化
	private LinearLayout textLayout;// 文本变化
	private LinearLayout buyLayout;// 购票变化
	private LinearLayout nextLayout;// 下移
	private LinearLayout previousLayout;// 上移
	private ImageView bottomLine; // 中间线
	private LinearLayout row1Layout, row2Layout, row3Layout;

	private RelativeLayout videoLayout;
	private ImageView videoCover;
	private ImageView playImage;
	private ImageView fullScreenButton;
	private VideoView videoView;
	private ImageView loadingImage;
	private Animation loadingAnimation;

	private TextView nameText;
	private TextView directorLabel;
	private TextView directorText;
	private TextView actorLabel;
	private TextView actorText;
	private TextView lengthLabel;
	private TextView lengthText;
	private TextView descLabel;
	private TextView descText;
	private TextView buyButton;
	private RecyclerView stageList;
	/**
	 * Set from the HOME_MOVIE_BUY extra; only when true can the buy button open cinema selection,
	 * otherwise the button just closes this screen.
	 */
	private boolean fromHomeBuy;

	private String movieId;
	private String movieName;
	/**
	 * Read from the STATUS extra; when true the buy button is removed with GONE.
	 */
	private boolean hideBuyButton;

	/**
	 * Null until movieCallback parses a successful response; the buy, poster list, trailer and
	 * full-screen paths check it for null before use.
	 */
	private MovieData movieData;

	private View bottomView, spacerView;
	private TextView placeholderText;

	/**
	 * 500 ms slide that keeps X fixed and moves a view down by its own full height (Y from 0 to 1
	 * of its own size); used when the text block expands.
	 */
	public static TranslateAnimation createHideAnimation() {
		TranslateAnimation hideAnimation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 1f);
		hideAnimation.setDuration(500);
		return hideAnimation;
	}

	/**
	 * Reverse of createHideAnimation: the view starts one own-height lower and slides up into
	 * place over 500 ms; used when the text block collapses.
	 */
	public static TranslateAnimation createShowAnimation() {
		TranslateAnimation showAnimation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 1f,
				Animation.RELATIVE_TO_SELF, 0.0f);
		showAnimation.setDuration(500);
		return showAnimation;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_movie_detail;
	}

	@Override
	protected void initView() {
		// Screen height in pixels and density pick collapsedHeight below.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		float density = dm.density; // 屏幕密度

		int height2 = dm.heightPixels; // 屏幕高度（像素）
		int densityDpi = dm.densityDpi; // 屏幕密度dpi

		Logger.e("ZZZZZZ", height2 + "-----" + density + "-----" + densityDpi);
		posterListLayout = ((LinearLayout) findViewById(R.id.image_haibaolist));
		posterListLayout.setOnClickListener(this);
		backButton = (ImageView) findViewById(R.id.image_back);
		backButton.setOnClickListener(this);
		dateText = (TextView) findViewById(R.id.date_time);
		movieBackground = (ImageView) findViewById(R.id.movie_bg);
		shareButton = (ImageView) findViewById(R.id.iv_share);
		ratingBar = (RatingBar) findViewById(R.id.pingfenbar);
		ratingText = (TextView) findViewById(R.id.pingfentx);
		regionImage = (ImageView) findViewById(R.id.diquimage);
		nationText = (TextView) findViewById(R.id.movie_nation);
		englishNameText = (TextView) findViewById(R.id.movie_en_name);
		typeLayout = (NextLineLayout) findViewById(R.id.type_li);
		backgroundLayout = (LinearLayout) findViewById(R.id.moviebg_li);
		textLayout = (LinearLayout) findViewById(R.id.movie_text_li);
		bottomLine = (ImageView) findViewById(R.id.bottom_line);
		buyLayout = (LinearLayout) findViewById(R.id.buy_li);
		nextLayout = (LinearLayout) findViewById(R.id.xiayi_li);
		previousLayout = (LinearLayout) findViewById(R.id.shangyi_li);
		row1Layout = (LinearLayout) findViewById(R.id.li_01);
		row2Layout = (LinearLayout) findViewById(R.id.li_02);
		row3Layout = (LinearLayout) findViewById(R.id.li_03);
		nextLayout.setOnClickListener(this);
		previousLayout.setOnClickListener(this);
		shareButton.setOnClickListener(this);

		// collapsedHeight starts at 100 and changes only on exact matches: 1280 px tall gives 118,
		// 1920 px gives 182 at any density, 2560 px gives 520 at density 3.5 or 225 at 4.0. Any
		// other height, or 2560 px at another density, keeps 100. The value is in pixels.
		if (height2 == 1280) {
			collapsedHeight = 118;
		} else if (height2 == 1920) {
			if (density == 3) {
				collapsedHeight = 182;
			} else
				collapsedHeight = 182;
		} else if (height2 == 2560) {
			if (density == 3.5) {
				collapsedHeight = 520;
			} else if (density == 4.0) {
				collapsedHeight = 225;
			}
		}

		// Starts textLayout collapsed; the xiayi_li and shangyi_li clicks later grow and reset
		// this same height.
		LinearLayout.LayoutParams layout = (LinearLayout.LayoutParams) textLayout
				.getLayoutParams();
		layout.height = collapsedHeight;
		textLayout.setLayoutParams(layout);

		videoCover = (ImageView) findViewById(R.id.movie_detail_video_image);
		nameText = (TextView) findViewById(R.id.movie_detail_name);
		directorLabel = (TextView) findViewById(R.id.movie_detail_director_title);
		directorText = (TextView) findViewById(R.id.movie_detail_director);
		actorLabel = (TextView) findViewById(R.id.movie_detail_actor_title);
		actorText = (TextView) findViewById(R.id.movie_detail_actor);
		lengthText = (TextView) findViewById(R.id.movie_detail_length);
		descText = (TextView) findViewById(R.id.movie_detail_desc);
		buyButton = (TextView) findViewById(R.id.movie_detail_buy_btn);
		buyButton.setOnClickListener(this);

		videoCover.setOnClickListener(this);
		videoView = (VideoView) findViewById(R.id.movie_detail_videoView);
		fullScreenButton = (ImageView) findViewById(R.id.movie_detail_video_full_screen_btn);
		fullScreenButton.setOnClickListener(this);
		videoLayout = (RelativeLayout) findViewById(R.id.movie_detail_video_layout);
		playImage = (ImageView) findViewById(R.id.movie_detail_video_play_image);
		playImage.setOnClickListener(this);
		loadingImage = (ImageView) findViewById(R.id.movie_detail_video_loading_image);
		stageList = (RecyclerView) findViewById(R.id.movie_detail_stage_list);

		// Horizontal layout manager makes the stills list scroll sideways.
		LinearLayoutManager manager = new LinearLayoutManager(this);
		manager.setOrientation(LinearLayoutManager.HORIZONTAL);
		stageList.setLayoutManager(manager);
	}

	@Override
	protected void onPostInit() {
		super.onPostInit();

		ColorHelper.getAccentColor();
		// Colors are taken by numeric index; the index 14 value held in colorMuted goes to
		// director, actor and description text, and addGenreTags reads index 14 again for its
		// tags.
		int colorMuted = ColorHelper.getColor(14);

		nameText.setTextColor(ColorHelper.getColor(13));
		directorLabel.setTextColor(colorMuted);

		directorText.setTextColor(colorMuted);
		actorLabel.setTextColor(colorMuted);
		actorText.setTextColor(colorMuted);
		lengthText.setTextColor(ColorHelper.getColor(13));
		dateText.setTextColor(ColorHelper.getColor(13));
		englishNameText.setTextColor(ColorHelper.getColor(13));
		nationText.setTextColor(ColorHelper.getColor(13));
		ratingText.setTextColor(ColorHelper.getColor(12));
		descText.setTextColor(colorMuted);
		ColorHelper.applyPrimaryText(buyButton);
	}

	@Override
	protected void initData() {
		// The adapter is attached before the request is sent, so showMovieDetails can hand it
		// posters as soon as the response arrives.
		stageAdapter = new PosterAdapter2(this);
		stageList.setAdapter(stageAdapter);

		Intent intent = getIntent();
		// Extras read here are MOVIE_ID for the request, HOME_MOVIE_BUY, MOVIE_NAME and STATUS;
		// missing booleans default to false.
		movieId = intent.getStringExtra("MOVIE_ID");
		fromHomeBuy = intent.getBooleanExtra("HOME_MOVIE_BUY", false);
		Logger.e("mMovieId", movieId);

		movieName = intent.getStringExtra("MOVIE_NAME");
		hideBuyButton = intent.getBooleanExtra("STATUS", false);
		if (hideBuyButton) {
			buyButton.setVisibility(View.GONE);
		}

		// The name from the Intent is shown at once, before the movie record arrives.
		nameText.setText(movieName);
		navBar.setTitle(movieName);

		// movieCallback dismisses this waiting view on both success and failure.
		showDefaultWaiting();
		ApiClient.getMovieInfo(movieId, movieCallback);
	}

	@Override
	protected void initListener() {
		// The shared navigation bar is hidden; the layout has its own back (image_back) and share
		// buttons wired in initView.
		navBar.setVisibility(View.GONE);
	}

	/**
	 * 电影详情 返回的数据
	 */
	private HttpClient.HttpCallback movieCallback = new HttpClient.HttpCallback() {
		@Override
		public void onResponse(String errorMessage, HttpResponse res) {
			// Loading is dismissed first on both outcomes; on failure handleResponse shows the
			// error page in MODE_ERROR_PAGE.
			dismissLoading();
			if (res.isSuccess()) {
				hideErrorPage(null);

				Logger.e("MOVIEDETAIL", res.body);

				// The movie record is nested under the "movie_data" key of the body, so it is
				// extracted as a JSON string and then mapped to MovieData.
				String data = JsonUtils.getJsonString(res.body, "movie_data");
				movieData = JsonUtils.fromJson(data, MovieData.class);

				Logger.e("shareInfo", movieData.share + "");
				showMovieDetails();
			} else {
				handleResponse(MODE_ERROR_PAGE, errorMessage, res);
			}
		}
	};

	/**
	 * 对电影详情类型的处理
	 * 
	 * @param views
	 */
	public void addGenreTags(String views) {
		// Genres arrive as one slash-separated string and each piece becomes a small bordered tag,
		// so "Drama/Action" yields the tags "Drama" and "Action". Tags are appended to typeLayout
		// without removing earlier ones.
		String[] sHavePos = views.split("/");
		List<String> hey = new ArrayList<String>();
		for (String navString : sHavePos) {

			hey.add(navString);

			TextView tv = new TextView(this);
			tv.setText(navString);
			tv.setTextSize(10);
			tv.setPadding(12, 6, 12, 6);
			tv.setGravity(Gravity.CENTER);

			tv.setTextColor(ColorHelper.getColor(14));
			tv.setBackgroundResource(R.drawable.textview_border);

			typeLayout.addView(tv);

			// This must follow addView, because the params are only assigned when the parent adds
			// the view; the 20 px right margin spaces the tags apart.
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tv
					.getLayoutParams();// 通过View获取其布局params，再将params转化为LinearLayout.LayoutParams
			lp.rightMargin = 20;
			tv.setLayoutParams(lp);// 为子组件添加layout
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// On each return to the foreground, for example from the full-screen player, the trailer
		// area goes back to the cover with the play icon.
		videoCover.setVisibility(View.VISIBLE);
		playImage.setVisibility(View.VISIBLE);
		videoView.setVisibility(View.GONE);
		fullScreenButton.setVisibility(View.GONE);
		loadingImage.setVisibility(View.GONE);
		showCoverState();
	}

	/**
	 * Collapsed text block height in pixels; overwritten in initView for a few screen sizes and
	 * counted twice in the expanded height.
	 */
	int collapsedHeight = 100;

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.movie_detail_buy_btn) {
			if (fromHomeBuy) {
				// City and cinema come from the app-wide cache; CINEMA_ID is added only when a
				// cinema is cached, and STATUS is set to 9 for the next screen.
				City city = AppContext.getInstance().cache.getCity();
				CinemaData cinema = AppContext.getInstance().cache.getCinema();
				Intent intent = new Intent(MovieDetailActivity.this,
						SelectCinemaActivity.class);
				// 传递数据进入购票页面

				intent.putExtra("STATUS", 9);

				intent.putExtra("CITY", city);
				if (cinema != null) {
					intent.putExtra("CINEMA_ID", cinema.id);
				}

				// Cinema selection starts only when the record has loaded with a non-empty
				// movie_id; the MOVIE_ID passed on is the id from the Intent, not
				// movieData.movie_id. Without a loaded record this screen closes instead.
				if (movieData != null
						&& NumberUtil.isNotEmpty(movieData.movie_id)) {
					intent.putExtra("MOVIE_ID", movieId);
					intent.putExtra("MOVIE_NAME", movieData.movie_name);
					startActivity(intent);
				} else {
					finish();
				}
			} else {
				finish();
			}
		} else if (id == R.id.movie_detail_video_play_image) {
			playTrailer();
			EventTracker.track(MovieDetailActivity.this,
					EventTracker.PLAY_TRAILER);
		} else if (id == R.id.movie_detail_video_full_screen_btn) {
			openFullScreen();
		} else if (id == R.id.xiayi_li) {
			// The expanded height adds the pixel height of the description, director and actor
			// text (line height times line count) to twice collapsedHeight. Example:
			// collapsedHeight 182, 10 description lines, 1 director line and 3 actor lines of 40
			// px each give 364 + 400 + 40 + 120 = 924 px.
			int descheight = descText.getLineHeight();
			int descline = descText.getLineCount();
			int descheights = descheight * descline;

			int directorheight = directorText.getLineHeight();
			int directorline = directorText.getLineCount();
			int directorheights = directorheight * directorline;

			int acheight = actorText.getLineHeight();
			int acline = actorText.getLineCount();
			int acheights = acheight * acline;

			// The background slides down and is set GONE, giving its space to the grown text
			// block; previousLayout appears so the block can be collapsed again.
			backgroundLayout.setAnimation(createHideAnimation());
			previousLayout.setVisibility(View.VISIBLE);

			LinearLayout.LayoutParams layout = (LinearLayout.LayoutParams) textLayout
					.getLayoutParams();

			layout.height = collapsedHeight + collapsedHeight + descheights
					+ directorheights + acheights;
			textLayout.setLayoutParams(layout);
			backgroundLayout.setVisibility(View.GONE);
			bottomLine.setVisibility(View.GONE);
			// The buy bar takes color index 16 while expanded; collapsing resets it to #f1f1f1.
			buyLayout.setBackgroundColor(ColorHelper.getColor(16));
		} else if (id == R.id.shangyi_li) {
			LinearLayout.LayoutParams mlayout = (LinearLayout.LayoutParams) textLayout
					.getLayoutParams();
			// Collapsing undoes the expansion: the height returns to collapsedHeight, the
			// background and divider reappear with a slide-up, and the collapse button hides.
			mlayout.height = collapsedHeight;
			textLayout.setLayoutParams(mlayout);
			backgroundLayout.setVisibility(View.VISIBLE);
			bottomLine.setVisibility(View.VISIBLE);

			backgroundLayout.setAnimation(createShowAnimation());
			previousLayout.setVisibility(View.GONE);
			buyLayout.setBackgroundColor(Color.parseColor("#f1f1f1"));
		} else if (id == R.id.image_haibaolist) {
			Intent intent = new Intent(MovieDetailActivity.this,
					MovieSmallImageActivity.class);
			// The whole reordered list goes to the poster grid as a Serializable extra; the title
			// uses the loaded name and falls back to the Intent's name.
			intent.putExtra("MOVIEIMAGELIST", (Serializable) posters);
			intent.putExtra("MOVIENAME", movieData != null ? movieData.movie_name : movieName);
			startActivity(intent);
			EventTracker.track(MovieDetailActivity.this,
					EventTracker.POSTER_LIST);
		} else if (id == R.id.image_back) {
			this.finish();
		} else if (id == R.id.iv_share) {
			// Dialog type 1 receives movieData as is; showMovieDetails shows this button only when
			// movieData and its share data are present.
			new ShareDialog(MovieDetailActivity.this, 1, movieData).show();
		}
	}

	private void showMovieDetails() {
		// The share button is visible only when sharing is enabled app-wide and the movie carries
		// share data.
		if (AppContext.getInstance().isShareEnabled) {
			if (movieData != null && movieData.share != null) {
				shareButton.setVisibility(View.VISIBLE);
			} else {
				shareButton.setVisibility(View.GONE);
			}
		} else {
			shareButton.setVisibility(View.GONE);
		}
		if (movieData != null) {
			// 加载电影背景
			ImageLoaderUtil.displayImage(movieBackground,
					movieData.movie_img_url, ImageLoaderUtil.posterOptions);
			Logger.e("================", movieData.movie_img_url);
			// 将电影类型放入类型布局中
			addGenreTags(movieData.movie_type);
			// 上映时间
			dateText.setText(movieData.movie_show_date);
			// 片长
			lengthText.setText(movieData.movie_length
					+ getString(R.string.common_minites));
			descText.setText(movieData.movie_desc);
			directorText.setText(movieData.movie_director);
			actorText.setText(movieData.movie_cast);
			// 英文名称
			if (movieData.movie_en_name.equals("")) {

				// movie_en_name, movie_country and movie_rate are compared with equals directly,
				// so each must be non-null; an empty value hides the matching views.
				englishNameText.setVisibility(View.GONE);
			} else {
				englishNameText.setText(movieData.movie_en_name);
			}

			// An empty country hides both the region icon and the country text.
			if (movieData.movie_country.equals("")) {
				regionImage.setVisibility(View.GONE);
				nationText.setVisibility(View.GONE);
			} else {
				nationText.setText(movieData.movie_country);
			}

			if (movieData.movie_rate.equals("")) {
				ratingBar.setVisibility(View.GONE);
				ratingText.setVisibility(View.GONE);

			} else {
				ratingText.setText(movieData.movie_rate);
				// The same rating string is shown as text and parsed with Float.parseFloat for the
				// bar; a non-numeric value throws NumberFormatException.
				ratingBar.setRating(Float.parseFloat(movieData.movie_rate));
			}

			if (movieData.poster_data == null
					|| movieData.poster_data.size() == 0) {

			} else {
				// 列表显示的第一张图 一定要用大图模式
				ImageLoaderUtil.displayImage(videoCover,
						movieData.poster_data.get(0).original_poster_url,
						ImageLoaderUtil.posterOptions);

				// Poster 0's original image becomes the video cover; the list then gets copies of
				// posters 1..n-1 followed by poster 0, so posters A, B, C give B, C, A. Only the
				// two URL fields are copied.
				for (int i = 1; i < movieData.poster_data.size(); i++) {
					PosterData posterData = new PosterData();
					posterData.small_poster_url = movieData.poster_data.get(i).small_poster_url;
					posterData.original_poster_url = movieData.poster_data
							.get(i).original_poster_url;
					posters.add(posterData);
				}
				PosterData posterData = new PosterData();
				posterData.small_poster_url = movieData.poster_data.get(0).small_poster_url;
				posterData.original_poster_url = movieData.poster_data.get(0).original_poster_url;
				posters.add(posterData);

				stageAdapter.setPosters(posters);
				stageAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Opens the stills preview at the given position with the shown movie name and the adapter's
	 * posters as JSON, then records the STAGE_PREVIEW event.
	 */
	public void showPosterGallery(int position) {
		ActivityNavigator.openStagePreview(MovieDetailActivity.this, nameText
				.getText().toString(), position, stageAdapter
				.postersJson(), 1);
		EventTracker.track(MovieDetailActivity.this, EventTracker.STAGE_PREVIEW);
	}

	/**
	 * 播放电影预告片
	 */
	private void playTrailer() {

		// Without a loaded record or a trailer URL a toast appears and nothing plays; the else-if
		// is the exact negation of the if, so url is set whenever execution continues.
		String url = null;
		if (movieData != null && NumberUtil.isNotEmpty(movieData.movie_trailer_url)) {
			url = movieData.movie_trailer_url;
			Logger.e("mDataURL", movieData.movie_trailer_url);
		} else if (movieData == null || NumberUtil.isEmpty(movieData.movie_trailer_url)) {
			ToastUtils.showToast("暂无预告片");
			return;
		}
		// Shows the spinner over the cover; the listeners registered below switch to the playing
		// state once prepared and back to the cover on completion.
		showLoadingState();

		MediaController mc = new MediaController(this);
		mc.setAnchorView(videoView);
		Uri video = Uri.parse(url);
		videoView.setVideoURI(video);
		videoView.start();

		videoView.setMediaController(mc);
		videoView
				.setOnPreparedListener(new android.media.MediaPlayer.OnPreparedListener() {
					@Override
					public void onPrepared(MediaPlayer mp) {
						onVideoPrepared();
					}
				});

		videoView
				.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						showCoverState();
					}
				});
	}

	/**
	 * Cover state: play icon and cover shown, player and full-screen button hidden, spinner
	 * stopped; used on resume, on completion and after opening full screen.
	 */
	private void showCoverState() {
		playImage.setVisibility(View.VISIBLE);
		loadingImage.setVisibility(View.GONE);
		videoCover.setVisibility(View.VISIBLE);
		fullScreenButton.setVisibility(View.GONE);
		videoView.setVisibility(View.GONE);

		loadingImage.clearAnimation();
	}

	/**
	 * Loading state keeps the cover visible over a visible VideoView while the spinner turns; the
	 * rotation (one linear turn every 1.6 s, repeating forever) is built once and reused.
	 */
	private void showLoadingState() {
		playImage.setVisibility(View.GONE);
		loadingImage.setVisibility(View.VISIBLE);
		videoCover.setVisibility(View.VISIBLE);
		fullScreenButton.setVisibility(View.VISIBLE);
		videoView.setVisibility(View.VISIBLE);

		if (loadingAnimation == null) {
			loadingAnimation = new RotateAnimation(0f, 359f,
					Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			loadingAnimation.setDuration(1600);
			loadingAnimation.setRepeatCount(Animation.INFINITE);
			LinearInterpolator interpolator = new LinearInterpolator();
			loadingAnimation.setInterpolator(interpolator);
		}
		loadingImage.startAnimation(loadingAnimation);
	}

	/**
	 * Runs once the player is prepared: hides the cover, play icon and spinner so the video shows,
	 * and keeps the full-screen button.
	 */
	private void onVideoPrepared() {
		playImage.setVisibility(View.GONE);
		loadingImage.setVisibility(View.GONE);
		videoCover.setVisibility(View.GONE);
		fullScreenButton.setVisibility(View.VISIBLE);
		videoView.setVisibility(View.VISIBLE);
		loadingImage.clearAnimation();
	}

	/**
	 * Passes the trailer URL and title to the full-screen player when there is a URL, and resets
	 * the inline area to its cover in every case.
	 */
	private void openFullScreen() {
		if (movieData != null && NumberUtil.isNotEmpty(movieData.movie_trailer_url)) {
			ActivityNavigator.openVideoFullScreen(this,
					movieData.movie_trailer_url, movieData.movie_name);
		}
		showCoverState();
	}

	@Override
	public void onErrorMessage(String errorMessage) {
		// Shows the waiting view, lets the base class handle the message, then repeats the movie
		// request with the same callback.
		showDefaultWaiting();
		super.onErrorMessage(errorMessage);
		ApiClient.getMovieInfo(movieId, movieCallback);
	}

	@Override
	public void onBackPressed() {
		// Back closes the screen directly through finish.
		finish();
	}
}
