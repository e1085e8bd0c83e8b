/*
 * Bottom control bar for on-demand playback. It is attached to a ControlWrapper and then driven by
 * player callbacks. Play-state changes decide whether the bar is shown and reset progress on idle
 * or completion. Player-state changes mark the fullscreen button and add padding around a display
 * cutout. setProgress copies position and buffering onto both the seek bar and a thin bottom
 * progress bar, and only the thin bar stays on screen while the controller is hidden. A user drag
 * sets isTracking, which blocks progress updates until the finger lifts and a seek is issued.
 */
package com.mobile.videoplayer.videocontroller.component;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import xyz.doikki.videoplayer.util.PlayerUtils;

import com.mobile.videoplayer.R;

import pin.pinterest.downloader.analyze.AnalyticsUtil;

import xyz.doikki.videoplayer.controller.ControlWrapper;
import xyz.doikki.videoplayer.controller.IControlComponent;
import xyz.doikki.videoplayer.player.VideoView;

/**
 * 点播底部控制栏
 */
public class VodControlView extends FrameLayout implements IControlComponent, View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    //底部进度条
    public ProgressBar bottomProgress;
    //播放暂停按钮
    public ImageView playButton;
    //全屏按钮
    public ImageView fullScreenButton;
    //底部容器
    public LinearLayout bottomContainer;
    //中间进度拖动条
    public SeekBar seekBar;
    //当前播放位置
    public TextView currTime;
    //视频总时长
    public TextView totalTime;
    //是否是在拖动
    public boolean isTracking;
    //是否显示底部进度条
    public boolean showBottomProgress = true;

    /**
     * Set only by attach. The play-state, click and seek callbacks all use it, so attach must run
     * before any of them.
     */
    public ControlWrapper controlWrapper;

    public VodControlView(@NonNull Context context) {
        this(context, null);
    }

    public VodControlView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VodControlView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Starts hidden. Only STATE_PLAYING makes the bar visible again.
        setVisibility(GONE);
        // getLayoutId is called here, so a subclass may supply another layout. That layout must
        // contain every id looked up below, or the listener calls fail on a null view.
        LayoutInflater.from(getContext()).inflate(getLayoutId(), this, true);

        fullScreenButton = findViewById(R.id.fullscreen);
        fullScreenButton.setOnClickListener(this);
        bottomContainer = findViewById(R.id.bottom_container);
        seekBar = findViewById(R.id.seekBar);
        seekBar.setOnSeekBarChangeListener(this);
        totalTime = findViewById(R.id.total_time);
        currTime = findViewById(R.id.curr_time);
        playButton = findViewById(R.id.iv_play);
        playButton.setOnClickListener(this);
        bottomProgress = findViewById(R.id.bottom_progress);

        // On API 22 and lower the seek bar's height is switched to wrap_content, whatever the
        // layout declares.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
            seekBar.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
    }

    /**
     * 播放状态改变时调用
     */
    @Override
    public void onPlayStateChanged(int playState) {
        switch (playState) {
            case VideoView.STATE_ERROR:
            case VideoView.STATE_PREPARING:
            case VideoView.STATE_PREPARED:
            case VideoView.STATE_START_ABORT:
                setVisibility(GONE);
                break;
            // Idle and completion also set both bars, primary and buffered, back to zero, so a
            // restarted video does not show the old position.
            case VideoView.STATE_IDLE:
            case VideoView.STATE_PLAYBACK_COMPLETED:
                setVisibility(GONE);
                bottomProgress.setProgress(0);
                bottomProgress.setSecondaryProgress(0);
                seekBar.setProgress(0);
                seekBar.setSecondaryProgress(0);
                break;
            case VideoView.STATE_PLAYING: //正在播放
                playButton.setSelected(true); //修改播放暂停按钮为暂停状态
                // Only one of the two progress views is shown: the full container while the
                // controller overlay is showing, otherwise the thin bottom bar.
                if (showBottomProgress) {
                    if (controlWrapper.isShowing()) {
                        bottomProgress.setVisibility(GONE);
                        bottomContainer.setVisibility(VISIBLE);
                    } else {
                        bottomContainer.setVisibility(GONE);
                        bottomProgress.setVisibility(VISIBLE);
                    }
                } else {
                    bottomContainer.setVisibility(GONE);
                }
                setVisibility(VISIBLE); //开始播放时就显示控制栏
                // Progress callbacks into setProgress begin here. onStartTrackingTouch stops them
                // while the user drags.
                controlWrapper.startProgress();
                break;
            case VideoView.STATE_PAUSED: //暂停播放
                playButton.setSelected(false); //修改播放暂停按钮为播放状态
                break;
            case VideoView.STATE_BUFFERING:
            case VideoView.STATE_BUFFERED:
                // The buffering states take the button state from the wrapper instead of a fixed value.
                playButton.setSelected(controlWrapper.isPlaying());
                break;
        }
    }

    /**
     * 播放器状态改变时调用
     */
    @Override
    public void onPlayerStateChanged(int playerState) {
        switch (playerState) {
            case VideoView.PLAYER_NORMAL:
                fullScreenButton.setSelected(false);
                break;
            case VideoView.PLAYER_FULL_SCREEN: //全屏
                fullScreenButton.setSelected(true);
                break;
        }
        //横竖屏切换的时候改变竖屏下的布局
        Activity activity = PlayerUtils.scanForActivity(getContext());
        // Cutout padding is applied only when an activity is found and the wrapper reports a
        // cutout. Orientations other than the three listed keep their current padding.
        if (activity != null && controlWrapper.hasCutout()) {
            int orientation = activity.getRequestedOrientation();
            int cutoutHeight = controlWrapper.getCutoutHeight();//刘海屏
            if (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                bottomContainer.setPadding(0, 0, 0, 0);
                bottomProgress.setPadding(0, 0, 0, 0);
            } else if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                // In landscape only the left side is padded by the cutout height, while reverse
                // landscape pads both sides by it.
                bottomContainer.setPadding(cutoutHeight, 0, 0, 0);
                bottomProgress.setPadding(cutoutHeight, 0, 0, 0);
            } else if (orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
                bottomContainer.setPadding(cutoutHeight, 0, cutoutHeight, 0);
                bottomProgress.setPadding(cutoutHeight, 0, cutoutHeight, 0);
            }
        }
    }

    /**
     * 设置当前播放进度和视频总时长
     */
    @Override
    public void setProgress(int duration, int position) {
        // While the user drags, updates are dropped so the thumb is not pulled back to the playing
        // position.
        if (isTracking) {
            return;
        }
        if (seekBar != null) {
            // A non-positive duration disables seeking, but both times are still written. Example:
            // position 30000, duration 120000 and a max of 1000 give 0.25 * 1000 = 250.
            if (duration > 0) {
                seekBar.setEnabled(true);
                int pos = (int) (position * 1.0 / duration * seekBar.getMax());
                seekBar.setProgress(pos);
                bottomProgress.setProgress(pos);
            } else {
                seekBar.setEnabled(false);
            }
            int percent = controlWrapper.getBufferedPercentage();
            if (percent >= 95) { //缓冲接近完成时直接显示满
                seekBar.setSecondaryProgress(seekBar.getMax());
                bottomProgress.setSecondaryProgress(bottomProgress.getMax());
            } else {
                // Below the threshold the buffered percentage is multiplied by ten, so 40 becomes
                // a secondary progress of 400.
                seekBar.setSecondaryProgress(percent * 10);
                bottomProgress.setSecondaryProgress(percent * 10);
            }
        }

        if (totalTime != null) {
            totalTime.setText(PlayerUtils.stringForTime(duration));
        }

        if (currTime != null) {
            currTime.setText(PlayerUtils.stringForTime(position));
        }
    }

    /**
     * 锁屏时调用
     */
    @Override
    public void onLockStateChanged(boolean shown) {
        // While the lock is shown, the container is hidden as if the controller had faded out, so
        // the thin bar returns. No animation is passed.
        onVisibilityChanged(!shown, null);
    }

    /**
     * 隐藏或者显示底部控制栏
     */
    @Override
    public void onVisibilityChanged(boolean isVisible, Animation anim) {
        if (isVisible) {
            bottomContainer.setVisibility(VISIBLE);
            if (anim != null) {
                bottomContainer.startAnimation(anim);
            }
            if (showBottomProgress) {
                bottomProgress.setVisibility(GONE);
            }
        } else {
            bottomContainer.setVisibility(GONE);
            if (anim != null) {
                bottomContainer.startAnimation(anim);
            }
            if (showBottomProgress) {
                bottomProgress.setVisibility(VISIBLE);
                // The thin bar fades in over 300 ms as the container leaves. When
                // showBottomProgress is false, it keeps whatever state it had.
                AlphaAnimation animation = new AlphaAnimation(0f, 1f);
                animation.setDuration(300);
                bottomProgress.startAnimation(animation);
            }
        }
    }

    @Override
    public void attach(@NonNull ControlWrapper controlWrapper) {
        this.controlWrapper = controlWrapper;
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.fullscreen) {
            Activity activity = PlayerUtils.scanForActivity(getContext());
            controlWrapper.toggleFullScreen(activity);
            AnalyticsUtil.logEvent("video_switch_direction");
            // The orientation is read after toggleFullScreen has run. Orientations other than
            // portrait and landscape log only the switch event.
            if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                AnalyticsUtil.logEvent("video_direction_portrait");
            } else if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                AnalyticsUtil.logEvent("video_direction_landscape");
            }

        } else if (i == R.id.iv_play) {
            controlWrapper.togglePlay();
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags are handled here. The target time is shown in currTime but no seek
        // happens until the finger lifts.
        if (!fromUser) {
            return;
        }

        long duration = controlWrapper.getDuration();
        // Multiplying in long before dividing avoids int overflow on long videos. Example:
        // duration 200000, progress 500 and a max of 1000 give 100000.
        long newPosition = (duration * progress) / this.seekBar.getMax();
        if (currTime != null) currTime.setText(PlayerUtils.stringForTime((int) newPosition));


    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        isTracking = true;
        // Stopping the progress loop and the fade-out keeps the bar visible, with its thumb under
        // the finger, for the whole drag.
        controlWrapper.stopProgress();
        controlWrapper.stopFadeOut();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        long duration = controlWrapper.getDuration();
        long newPosition = (duration * seekBar.getProgress()) / this.seekBar.getMax();
        // The same long scaling turns the final thumb position into a seek target. The flag is
        // cleared only after the seek, and then the progress loop and fade-out restart.
        controlWrapper.seekTo((int) newPosition);
        isTracking = false;
        controlWrapper.startProgress();
        controlWrapper.startFadeOut();
    }

    public int getLayoutId() {
        return R.layout.video_layout_vod_control_view;
    }
}
