/*
 * Drives a real VideoPlayerActivity under Robolectric against a fake two-minute media file and
 * checks what its controls do to the player state, the window, the music stream and the analytics
 * log. setUp registers the media info before the activity is built, because the player opens the
 * URL during setup. Each test then clicks views or calls their listeners directly. It reads the
 * outcome back from videoView, the window attributes, AudioManager, or ShadowLog through logged().
 * Nothing carries over between tests beyond what setUp rebuilds.
 */
package pin.pinterest.downloader.activities.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import intents.IntentActions;
import pin.pinterest.downloader.AppHost;
import pin.pinterest.downloader.analyze.AnalyticsUtil;
import pin.pinterest.video.downloader.pinterest.downloader.R;
import xyz.doikki.videoplayer.player.BaseVideoView;

/**
 * The player screen on a downloaded video: play/pause/seek/back, speed from the more panel, the volume and
 * brightness sliders, the fullscreen toggle. Robolectric is the media framework: the file's media info
 * (two minutes) is registered with ShadowMediaPlayer as Android's decoder would report it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlaybackParamsShadowMediaPlayer.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class VideoPlayerActivityTest {

    /**
     * Used both as the key for the registered media info and as the videoUrl extra, so the two
     * must match exactly; ShadowMediaPlayer rejects a data source it has no info for.
     */
    private static final String URL = "content://pin.pinterest.video.downloader.pinterest.downloader/files/pin.mp4";

    private VideoPlayerActivity activity;

    @Before
    public void setUp() {
        Context context = AppHost.start();
        // A duration of 120000 ms and a preparation delay of 0 ms, so preparing finishes as soon
        // as the main looper runs.
        ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(120000, 0);
        // Reports the first rendered frame at offset 0, as a decoder would once output begins.
        info.scheduleInfoAtOffset(0, MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, Uri.parse(URL), null), info);
        // Set before the activity is built, since logged() reads the speed and orientation events
        // back from the AnalyticsUtil log tag.
        AnalyticsUtil.FORCE_LOG_MODE = true;

        Intent intent = new Intent(IntentActions.ACTION_VIDEO);
        intent.putExtra("videoTitle", "A pin video");
        intent.putExtra("videoUrl", URL);
        // setup() runs create, start and resume; the idle afterwards runs the player callbacks
        // posted to the main looper, which the STATE_PLAYING check depends on.
        activity = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void playsPausesSeeksAndClosesOnBack() {
        assertEquals("A pin video", ((TextView) activity.findViewById(R.id.tv_video_title)).getText().toString());
        assertEquals(BaseVideoView.STATE_PLAYING, activity.videoView.getCurrentPlayState());
        assertEquals(View.VISIBLE, activity.vodControlView.getVisibility());

        // One click on the play button while playing is expected to pause.
        activity.vodControlView.playButton.performClick();
        assertEquals(BaseVideoView.STATE_PAUSED, activity.videoView.getCurrentPlayState());

        SeekBar seekBar = activity.vodControlView.seekBar;
        // The expected 30000 ms is a quarter of the 120000 ms duration, so progress 250 is read as
        // 250/1000 of the length.
        seekBar.setProgress(250);
        // Called directly, since setProgress from code is not a touch; the seek is expected when
        // tracking stops.
        activity.vodControlView.onStopTrackingTouch(seekBar);
        // Lets the posted seek completion run before the position is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(30000, activity.videoView.getCurrentPosition());

        // Back on the player screen finishes the activity outright.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void morePanelSetsSpeedAndLogsIt() {
        // The more icon opens the panel; choosing a speed is expected to close it again, as the
        // GONE check below shows.
        activity.findViewById(R.id.iv_video_more).performClick();
        assertEquals(View.VISIBLE, activity.moreView.getVisibility());

        activity.moreView.fasterSpeedText.performClick();

        // The speed is read back from the params stored by PlaybackParamsShadowMediaPlayer,
        // compared with a tolerance of 0.001.
        assertEquals(1.5f, activity.videoView.getSpeed(), 0.001f);
        assertEquals(View.GONE, activity.moreView.getVisibility());
        // Two separate searches, so the event name and the speed label need not appear in the same
        // log line.
        assertTrue(logged("video_play_speed") && logged("1.5X"));
    }

    @Test
    public void slidersSetMusicVolumeAndWindowBrightness() {
        SeekBar volume = activity.moreView.volumeSeekBar;
        SeekBar bright = activity.moreView.brightSeekBar;
        // As a drag does: the bar moves, then its listener hears it from the user.
        volume.setProgress(60);
        // ShadowSeekBar hands back the listener the activity registered, so the activity's own
        // handler runs with fromUser set.
        shadowOf(volume).getOnSeekBarChangeListener().onProgressChanged(volume, 60, true);
        bright.setProgress(30);
        shadowOf(bright).getOnSeekBarChangeListener().onProgressChanged(bright, 30, true);

        AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // The bar is read as a fraction of 100 of the stream maximum, then rounded: for example, a
        // maximum of 15 gives round(9.0) = 9.
        assertEquals(Math.round(0.6f * max), audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        // Progress 30 out of 100 is expected as 0.3 on this window's own attributes.
        assertEquals(0.3f, activity.getWindow().getAttributes().screenBrightness, 0.001f);
    }

    @Test
    public void fullscreenToggleSwitchesOrientationAndLogs() {
        // The first click enters fullscreen and requests landscape; the second click requests
        // portrait. Each click logs its own direction event.
        activity.vodControlView.fullScreenButton.performClick();
        assertTrue(activity.videoView.isFullScreen());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        assertTrue(logged("video_direction_landscape"));

        activity.vodControlView.fullScreenButton.performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertTrue(logged("video_direction_portrait"));
    }

    /**
     * Substring match over every item logged under the AnalyticsUtil tag; returns false when the
     * tag has no entries.
     */
    private static boolean logged(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AnalyticsUtil")) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }
}
