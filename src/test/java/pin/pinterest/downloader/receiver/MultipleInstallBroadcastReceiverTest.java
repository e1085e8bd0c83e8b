package pin.pinterest.downloader.receiver;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import static org.robolectric.Shadows.shadowOf;

import app.launch.AppLaunchTracker;

/**
 * The Play Store's install-referrer broadcast, delivered to the receiver the manifest declares:
 * the referrer becomes the analytics user property "source". (application = Application: the
 * receiver needs only the tracker context, set here.)
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MultipleInstallBroadcastReceiverTest {

    @Test
    public void referrerBecomesSourceUserProperty() {
        Application app = RuntimeEnvironment.getApplication();
        AppLaunchTracker.getInstance().init(app);

        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .setPackage(app.getPackageName())
                .putExtra("referrer", "utm_source=adx_dialog"));
        shadowOf(Looper.getMainLooper()).idle();

        boolean logged = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseAnalytics")) {
            logged |= item.msg.equals("user property source=utm_source=adx_dialog");
        }
        assertTrue(logged);
    }
}
