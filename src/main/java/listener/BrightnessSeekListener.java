package listener;

import android.app.Activity;
import android.provider.Settings;
import android.view.WindowManager;
import android.widget.SeekBar;

import com.mobile.videoplayer.widget.VideoMoreView;

import xyz.doikki.videoplayer.util.PlayerUtils;

/**
 * Brightness slider of the more panel: sets the player window's brightness (0 to 1) from the slider.
 */
public class BrightnessSeekListener implements SeekBar.OnSeekBarChangeListener {

    public VideoMoreView moreView;

    public BrightnessSeekListener(VideoMoreView moreView) {
        this.moreView = moreView;
        Activity activity = PlayerUtils.scanForActivity(moreView.getContext());
        if (activity == null) {
            return;
        }
        // The slider starts at the window's brightness, or the system's (0 to 255) while the window follows it.
        float brightness = activity.getWindow().getAttributes().screenBrightness;
        if (brightness < 0) {
            brightness = Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 128) / 255f;
        }
        moreView.brightSeekBar.setProgress((int) (brightness * moreView.brightSeekBar.getMax()));
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (!fromUser) {
            return;
        }
        Activity activity = PlayerUtils.scanForActivity(moreView.getContext());
        if (activity == null) {
            return;
        }
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        // At least 1%, so the screen never goes fully dark.
        params.screenBrightness = Math.max(progress, 1) * 1.0f / seekBar.getMax();
        activity.getWindow().setAttributes(params);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
