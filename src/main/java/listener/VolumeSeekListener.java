package listener;

import android.content.Context;
import android.media.AudioManager;
import android.widget.SeekBar;

import com.mobile.videoplayer.widget.VideoMoreView;

/**
 * Volume slider of the more panel: the slider's range maps onto the music stream's volume steps.
 */
public class VolumeSeekListener implements SeekBar.OnSeekBarChangeListener {

    public VideoMoreView moreView;

    public VolumeSeekListener(VideoMoreView moreView) {
        this.moreView = moreView;
        if (moreView.audioManager == null) {
            moreView.audioManager = (AudioManager) moreView.getContext().getSystemService(Context.AUDIO_SERVICE);
        }
        // The slider starts at the current stream volume, e.g. 5 of 15 steps on a max of 100 gives 33.
        AudioManager audioManager = moreView.audioManager;
        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        if (maxVolume > 0) {
            moreView.volumeSeekBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
                    * moreView.volumeSeekBar.getMax() / maxVolume);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (!fromUser) {
            return;
        }
        int maxVolume = moreView.audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int volume = Math.round(progress * 1.0f * maxVolume / seekBar.getMax());
        moreView.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
