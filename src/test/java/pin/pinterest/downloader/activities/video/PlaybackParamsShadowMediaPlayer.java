package pin.pinterest.downloader.activities.video;

import android.media.MediaPlayer;
import android.media.PlaybackParams;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Host side: Android's media framework keeps a player's playback params (speed); Robolectric's
 * ShadowMediaPlayer leaves them to native code, so this keeps them as the framework would.
 */
@Implements(MediaPlayer.class)
public class PlaybackParamsShadowMediaPlayer extends ShadowMediaPlayer {

    private PlaybackParams playbackParams = new PlaybackParams().setSpeed(1f);

    @Implementation
    protected PlaybackParams getPlaybackParams() {
        return playbackParams;
    }

    @Implementation
    protected void setPlaybackParams(PlaybackParams params) {
        playbackParams = params;
    }
}
