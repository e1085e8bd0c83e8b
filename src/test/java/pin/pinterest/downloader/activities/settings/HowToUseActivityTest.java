/*
 * Opens the help screen, checks its title text and that tapping back finishes it.
 */
package pin.pinterest.downloader.activities.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.launch.AppLaunchTracker;
import pin.pinterest.video.downloader.pinterest.downloader.R;

/**
 * The help page: its title, and back closes it. (application = Application: see SettingsActivityTest.)
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HowToUseActivityTest {

    @Test
    public void showsTitleAndBackCloses() {
        // Set before the activity is built, since there is no setUp method here.
        AppLaunchTracker.getInstance().init(RuntimeEnvironment.getApplication());
        HowToUseActivity activity = Robolectric.buildActivity(HowToUseActivity.class).setup().get();
        assertEquals("How to use", activity.tv_title.getText().toString());

        Clicks.click(activity.findViewById(R.id.iv_back));
        assertTrue(activity.isFinishing());
    }
}
