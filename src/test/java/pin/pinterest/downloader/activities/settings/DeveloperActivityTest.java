/*
 * Drives the developer options screen through real taps: turning the log switch on sets the static
 * analytics flag, the country dialog saves an upper-cased code to preferences and its row, a
 * cancelled edit leaves the saved code alone, and the remote-config row opens its screen while
 * this one stays open.
 */
package pin.pinterest.downloader.activities.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pin.pinterest.downloader.activities.settings.Clicks.click;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.mobile.utils.SPUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.launch.AppLaunchTracker;
import pin.pinterest.downloader.activities.RemoteConfigActivity;
import pin.pinterest.downloader.analyze.AnalyticsUtil;
import pin.pinterest.video.downloader.pinterest.downloader.R;

/**
 * Developer options: the log switch, the country-code dialog and the remote-config row.
 * (application = Application: see SettingsActivityTest.)
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DeveloperActivityTest {

    @Before
    public void setUp() {
        // The tracker needs the application context that the real application class would
        // otherwise set at startup.
        AppLaunchTracker.getInstance().init(RuntimeEnvironment.getApplication());
        // The flag is static and outlives each test, so it starts false here and is reset again in
        // tearDown.
        AnalyticsUtil.FORCE_LOG_MODE = false;
    }

    @After
    public void tearDown() {
        AnalyticsUtil.FORCE_LOG_MODE = false;
    }

    @Test
    public void logSwitchCountryCodeAndRemoteConfig() {
        // setup() takes the activity through create, start and resume so its views and click
        // bindings exist.
        DeveloperActivity activity = Robolectric.buildActivity(DeveloperActivity.class).setup().get();

        // A single tap must both check the switch and turn on the static log flag.
        click(activity.siv_open_log);
        assertTrue(activity.siv_open_log.isChecked());
        assertTrue(AnalyticsUtil.FORCE_LOG_MODE);

        // The code shows upper-cased as typed; saving stores it and shows it in the row.
        click(activity.siv_set_mcc);
        // The dialog's custom view is the text field; input stays "br" while its transformation
        // method shows "BR".
        EditText input = (EditText) activity.countryDialog.customView;
        input.setText("br");
        assertEquals("BR", input.getTransformationMethod().getTransformation(input.getText(), input).toString());
        click(activity.countryDialog.confirmButton);
        assertEquals("BR", SPUtils.getString("country_custom_key", ""));
        assertEquals("BR", ((TextView) activity.siv_set_mcc.findViewById(R.id.tv_setting_dec)).getText().toString());
        // The activity drops its dialog reference once confirm has run.
        assertNull(activity.countryDialog);

        // Typing "fr" and then cancelling must neither save it nor leave the dialog referenced.
        click(activity.siv_set_mcc);
        ((EditText) activity.countryDialog.customView).setText("fr");
        click(activity.countryDialog.cancelButton);
        assertNull(activity.countryDialog);
        assertEquals("BR", SPUtils.getString("country_custom_key", ""));

        click(activity.findViewById(R.id.siv_set_remote_config));
        assertEquals(RemoteConfigActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Opening remote config starts a new screen without finishing this one.
        assertFalse(activity.isFinishing());
    }
}
