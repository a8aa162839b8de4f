/*
 * Plays a trailer full screen, with no status bar tint and no nav bar. It reads the URL and title
 * from intent extras, and plays through a VideoView with a system MediaController. The page closes
 * when playback completes or when the back view is tapped. initData uses views found in initView,
 * so initView must run first.
 */
package com.jalladex.custom.ui.activity;

import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.jalladex.custom.R;
import com.jalladex.custom.ui.BaseActivity;

import app.util.ToastUtils;

import util.StringUtils;

/**
 * 全屏播放影片预告片
 */
public class VideoFullScreenPlayActivity extends BaseActivity implements View.OnClickListener {

    private VideoView videoView;
    private TextView titleText;
    private View backButton;

    @Override
    protected boolean isFullScreen() {
        // Together with the two overrides below, this tells BaseActivity to show the page full
        // screen without a tinted status bar or a nav bar.
        return true;
    }

    @Override
    protected boolean isStatusBarTintEnabled() {
        return false;
    }

    @Override
    protected boolean hasNavBar() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_video_full_screen;
    }

    @Override
    protected void initView() {
        videoView = (VideoView) findViewById(R.id.video_view);
        titleText = (TextView) findViewById(R.id.video_title);
        backButton = findViewById(R.id.video_back);
    }

    @Override
    protected void initData() {
        // The extra keys "MOVIE_VIDEO_URL" and "MovieName" must match what the caller puts in the
        // intent.
        String url = getIntent().getStringExtra("MOVIE_VIDEO_URL");
        titleText.setText(getIntent().getStringExtra("MovieName"));
        // On a missing or empty URL, the title is still shown, but nothing is played. The page
        // stays open until the user taps back.
        if (StringUtils.isEmpty(url)) {
            ToastUtils.showToast("暂无预告片");
            return;
        }
        // The controller gives the user pause, seek and play controls. requestFocus lets it
        // receive key events before playback starts.
        videoView.setMediaController(new MediaController(this));
        videoView.setVideoURI(Uri.parse(url));
        videoView.requestFocus();
        videoView.start();
    }

    @Override
    protected void initListener() {
        backButton.setOnClickListener(this);
        // The listener is set even when no URL was loaded. In that case it never fires.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                finish();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing here stops audio from continuing while the page is in the background. Playback
        // is not resumed automatically in any shown code.
        videoView.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // stopPlayback releases the underlying MediaPlayer when the activity is destroyed.
        videoView.stopPlayback();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.video_back) {
            finish();
        }
    }
}
