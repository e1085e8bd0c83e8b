/*
 * Settings panel for the player with five playback-speed choices and volume and brightness seek
 * bars. It finds the activity's VideoView by id when constructed. Speed changes go through
 * setSpeedMode, which leaves exactly one speed label selected and calls setSpeed on that view.
 * Choosing a speed also hides the panel and logs the chosen label. The panel's width follows the
 * screen orientation.
 */
package com.mobile.videoplayer.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import xyz.doikki.videoplayer.util.PlayerUtils;

import com.mobile.videoplayer.R;
import xyz.doikki.videoplayer.player.VideoView;

import listener.VolumeSeekListener;
import listener.BrightnessSeekListener;

import pin.pinterest.downloader.activities.video.VideoPlayerActivity;
import pin.pinterest.downloader.analyze.AnalyticsUtil;

import w4.ScreenHelper;

/**
 * 视频设置
 */
public class VideoMoreView extends FrameLayout implements View.OnClickListener {

    public static final int DEFAULT_MODE = 0; //一倍

    /**
     * Current speed choice, 1 to 5, where 2 is normal speed. setSpeedMode ignores a request equal
     * to this value.
     */
    public int speedMode = 2;

    public float dragStartValue;

    public VideoView videoView;
    public AudioManager audioManager;

    public LinearLayout moreViewContainer;
    public TextView slowSpeedText, normalSpeedText, fastSpeedText, fasterSpeedText, fastestSpeedText;
    public SeekBar volumeSeekBar;
    public SeekBar brightSeekBar;

    public VideoMoreView(@NonNull Context context) {
        this(context, null);
    }

    public VideoMoreView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        inflate(context, R.layout.video_layout_control_more_view, this);

        Activity activity = PlayerUtils.scanForActivity(getContext());
        // If no activity is found, or it has no view with that id, videoView stays null and
        // setSpeedMode does nothing.
        if (activity != null) {
            //播放器视图的id
            videoView = activity.findViewById(VideoPlayerActivity.VIDEO_VIEW_ID);
        }

        // Tapping the outer area closes the panel.
        findViewById(R.id.control_more_view).setOnClickListener(this);
        moreViewContainer = findViewById(R.id.ll_video_control_more_view);
        // The inner container gets a listener that does nothing. Taps inside the panel are
        // consumed there and do not reach the outer view, which would close it.
        moreViewContainer.setOnClickListener(this);

        slowSpeedText = findViewById(R.id.tv_speed_1);
        normalSpeedText = findViewById(R.id.tv_speed_2);
        fastSpeedText = findViewById(R.id.tv_speed_3);
        fasterSpeedText = findViewById(R.id.tv_speed_4);
        fastestSpeedText = findViewById(R.id.tv_speed_5);

        slowSpeedText.setOnClickListener(this);
        normalSpeedText.setOnClickListener(this);
        fastSpeedText.setOnClickListener(this);
        fasterSpeedText.setOnClickListener(this);
        fastestSpeedText.setOnClickListener(this);

        volumeSeekBar = findViewById(R.id.sb_volume);
        brightSeekBar = findViewById(R.id.sb_bright);

        volumeSeekBar.setOnSeekBarChangeListener(new VolumeSeekListener(this));
        brightSeekBar.setOnSeekBarChangeListener(new BrightnessSeekListener(this));

        setSpeedMode(speedMode);
        // setSpeedMode(2) above returns early because speedMode already holds 2, so the normal
        // label is selected here directly.
        normalSpeedText.setSelected(true);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.control_more_view) {
            setVisibility(GONE);
        } else if (v.getId() == R.id.ll_video_control_more_view) {
            //do nothing
        } else if (v.getId() == R.id.tv_speed_1) {
            // Each speed label sets its matching mode, hides the panel and logs the label's
            // displayed text as the speed value.
            setSpeedMode(1);
            setVisibility(GONE);
            AnalyticsUtil.logEvent("video_play_speed", "video_play_speed", ((TextView) v).getText().toString());
        } else if (v.getId() == R.id.tv_speed_2) {
            setSpeedMode(2);
            setVisibility(GONE);
            AnalyticsUtil.logEvent("video_play_speed", "video_play_speed", ((TextView) v).getText().toString());
        } else if (v.getId() == R.id.tv_speed_3) {
            setSpeedMode(3);
            setVisibility(GONE);
            AnalyticsUtil.logEvent("video_play_speed", "video_play_speed", ((TextView) v).getText().toString());
        } else if (v.getId() == R.id.tv_speed_4) {
            setSpeedMode(4);
            setVisibility(GONE);
            AnalyticsUtil.logEvent("video_play_speed", "video_play_speed", ((TextView) v).getText().toString());
        } else if (v.getId() == R.id.tv_speed_5) {
            setSpeedMode(5);
            setVisibility(GONE);
            AnalyticsUtil.logEvent("video_play_speed", "video_play_speed", ((TextView) v).getText().toString());
        }
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        if (configuration == null) return;
        // The current resource configuration is checked rather than the one passed in. Portrait
        // gives the panel two thirds of the screen width and other orientations one third: on a
        // 1080 px wide screen, 720 or 360.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            moreViewContainer.getLayoutParams().width = (int) (ScreenHelper.getScreenWidth() * 2.0f / 3);
        } else {
            moreViewContainer.getLayoutParams().width = (int) (ScreenHelper.getScreenWidth() * 1.0f / 3);
        }
    }


    public final void setSpeedMode(int selectedMode) {
        if (videoView == null) return;
        // Nothing changes when videoView is missing or the mode is already active. Otherwise every
        // label is cleared first, so exactly one ends up selected.
        if (speedMode == selectedMode) return;
        speedMode = selectedMode;
        slowSpeedText.setSelected(false);
        normalSpeedText.setSelected(false);
        fastSpeedText.setSelected(false);
        fasterSpeedText.setSelected(false);
        fastestSpeedText.setSelected(false);
        float speed = 1.0f;

        switch (selectedMode) {
            case 1:
                speed = 0.75f;
                slowSpeedText.setSelected(true);
                break;
            case 3:
                speed = 1.25f;
                fastSpeedText.setSelected(true);
                break;
            case 4:
                speed = 1.5f;
                fasterSpeedText.setSelected(true);
                break;
            case 5:
                speed = 2.0f;
                fastestSpeedText.setSelected(true);
                break;
            // Any mode other than 1, 3, 4 and 5, including 2, plays at 1.0 and selects the normal
            // label.
            default:
                normalSpeedText.setSelected(true);
                break;
        }
        // For example, mode 4 selects the fourth label and sets speed 1.5.
        videoView.setSpeed(speed);
    }
}
