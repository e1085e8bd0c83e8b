/*
 * Walks the feedback form through three sends with a rating already picked: empty text shows the
 * not-empty toast, text with no network shows the error toast and keeps the screen open, and after
 * Wi-Fi is added the success toast shows and the screen finishes.
 */
package pin.pinterest.downloader.activities.settings;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pin.pinterest.downloader.activities.settings.Clicks.click;

import android.app.Application;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowToast;

import app.launch.AppLaunchTracker;
import pin.pinterest.video.downloader.pinterest.downloader.R;

/**
 * Feedback: empty text, no network, then a sent feedback that closes the screen.
 * (application = Application: see SettingsActivityTest.)
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FeedbackActivityTest {

    @Before
    public void setUp() {
        AppLaunchTracker.getInstance().init(RuntimeEnvironment.getApplication());
    }

    /**
     * null gives capabilities with no transport at all, which stands for no network; any other
     * value adds that one transport. Either way it replaces the capabilities of the active
     * network.
     */
    private static void setTransport(Integer transport) {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        if (transport != null) {
            shadowOf(caps).addTransportType(transport);
        }
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
    }

    /**
     * True when a custom toast was shown whose view with id tv_custom_toast held this string.
     */
    private static boolean toasted(int stringId) {
        return ShadowToast.showedCustomToast(RuntimeEnvironment.getApplication().getString(stringId), R.id.tv_custom_toast);
    }

    @Test
    public void emptyTextThenNoNetworkThenSent() {
        FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        click(activity.iv_feedback_star_4);

        click(activity.tv_feedback_btn);
        assertTrue(toasted(R.string.menu_addbookmark_title_not_none));

        // Both fields are filled here, so the next two sends differ only in network state.
        activity.et_feedback_content.setText("Downloads of long videos stop halfway.");
        activity.et_feedback_email.setText("user@example.com");
        setTransport(null);
        click(activity.tv_feedback_btn);
        assertTrue(toasted(R.string.feedback_error_msg));
        assertFalse(activity.isFinishing());

        setTransport(NetworkCapabilities.TRANSPORT_WIFI);
        click(activity.tv_feedback_btn);
        assertTrue(toasted(R.string.feedback_success_msg));
        assertTrue(activity.isFinishing());
    }
}
