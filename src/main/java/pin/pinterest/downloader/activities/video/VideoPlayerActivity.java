package pin.pinterest.downloader.activities.video;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.mobile.videoplayer.videocontroller.component.VodControlView;
import com.mobile.videoplayer.widget.VideoMoreView;

import pin.pinterest.video.downloader.pinterest.downloader.R;
import xyz.doikki.videocontroller.StandardVideoController;
import xyz.doikki.videoplayer.player.VideoView;
import xyz.doikki.videoplayer.player.VideoViewManager;

/**
 * The player screen (IntentActions.ACTION_VIDEO): plays the extra "videoUrl" under the title "videoTitle"
 * with the app's control bar and more panel on DKVideoPlayer's StandardVideoController.
 */
public class VideoPlayerActivity extends AppCompatActivity {

    /**
     * VideoMoreView looks the player up by this id.
     */
    public static final int VIDEO_VIEW_ID = 1000;

    public VideoView videoView;
    public StandardVideoController controller;
    public VodControlView vodControlView;
    public VideoMoreView moreView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);
        String url = getIntent().getStringExtra("videoUrl");
        ((TextView) findViewById(R.id.tv_video_title)).setText(getIntent().getStringExtra("videoTitle"));
        findViewById(R.id.iv_video_back).setOnClickListener(v -> finish());

        // The player goes into the window before the more panel is built, so the panel finds it by id.
        videoView = new VideoView(this);
        videoView.setId(VIDEO_VIEW_ID);
        ((FrameLayout) findViewById(R.id.fl_video_container)).addView(videoView,
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        controller = new StandardVideoController(this);
        vodControlView = new VodControlView(this);
        controller.addControlComponent(vodControlView);
        moreView = new VideoMoreView(this);
        moreView.setVisibility(View.GONE);
        controller.addView(moreView);
        findViewById(R.id.iv_video_more).setOnClickListener(v -> moreView.setVisibility(View.VISIBLE));
        videoView.setVideoController(controller);

        // The files played here are local (content:// from the FileProvider), so no mobile-data warning.
        VideoViewManager.instance().setPlayOnMobileNetwork(true);
        videoView.setUrl(url);
        videoView.start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        videoView.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        videoView.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        videoView.release();
    }

    @Override
    public void onBackPressed() {
        // Back leaves fullscreen first, then closes the player.
        if (!videoView.onBackPressed()) {
            super.onBackPressed();
        }
    }
}
