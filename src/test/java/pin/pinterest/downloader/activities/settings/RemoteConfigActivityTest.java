/*
 * Writes remote_config.json with a boolean and a string, sets a default of false for the boolean,
 * and rebuilds the config manager, polling until the fetched string is active. The config screen
 * must then show the file's values over the default and a default-only key, each value hidden
 * until its row is tapped and hidden again on a second tap.
 */
package pin.pinterest.downloader.activities.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;

import app.config.RemoteConfigManager;
import app.launch.AppLaunchTracker;
import pin.pinterest.downloader.activities.RemoteConfigActivity;

/**
 * The remote-config screen reached from developer options: one row per key, the activated value
 * (from remote_config.json) before the default, a tap shows or hides it.
 * (application = Application: see SettingsActivityTest.)
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RemoteConfigActivityTest {

    @After
    public void tearDown() {
        // The default and the singleton are static, so both are undone or the next test would see
        // this test's config.
        RemoteConfigManager.defaults.remove("settings_demo_flag");
        RemoteConfigManager.instance = null;
    }

    /**
     * Scans the list's children for a LinearLayout whose first child is a TextView holding the
     * key; the value is then child 1. Returns null when no row matches, which the callers assert
     * against.
     */
    private static LinearLayout row(RemoteConfigActivity activity, String key) {
        for (int i = 0; i < activity.ll_remote_config.getChildCount(); i++) {
            View child = activity.ll_remote_config.getChildAt(i);
            if (child instanceof LinearLayout && key.equals(((TextView) ((LinearLayout) child).getChildAt(0)).getText().toString())) {
                return (LinearLayout) child;
            }
        }
        return null;
    }

    @Test
    public void rowsShowActivatedValuesBeforeDefaults() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppLaunchTracker.getInstance().init(app);
        // Written before the manager is rebuilt below, so the fresh instance finds it.
        File file = new File(app.getFilesDir(), "remote_config.json");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("{\"settings_demo_flag\": true, \"settings_demo_text\": \"hello\"}".getBytes("UTF-8"));
        }
        // The file says true for this key, so a row showing "true" proves the activated value wins
        // over this default.
        RemoteConfigManager.defaults.put("settings_demo_flag", false);
        RemoteConfigManager.instance = null;
        RemoteConfigManager manager = RemoteConfigManager.getInstance();
        // Fetch and activate run on background executors and the main looper.
        long deadline = System.currentTimeMillis() + 5000;
        while (!"hello".equals(manager.getString("settings_demo_text")) && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }

        RemoteConfigActivity activity = Robolectric.buildActivity(RemoteConfigActivity.class).setup().get();
        LinearLayout activated = row(activity, "settings_demo_flag");
        LinearLayout fetched = row(activity, "settings_demo_text");
        // This key is not in the written file, so its row's value comes from the manager's
        // defaults.
        LinearLayout byDefault = row(activity, "use_new_parser");
        assertNotNull(activated);
        assertNotNull(fetched);
        assertNotNull(byDefault);
        TextView value = (TextView) activated.getChildAt(1);
        assertEquals("true", value.getText().toString());
        assertEquals("hello", ((TextView) fetched.getChildAt(1)).getText().toString());
        assertEquals("true", ((TextView) byDefault.getChildAt(1)).getText().toString());

        // Values start hidden; each tap on the row flips visibility.
        assertEquals(View.GONE, value.getVisibility());
        activated.performClick();
        assertEquals(View.VISIBLE, value.getVisibility());
        activated.performClick();
        assertEquals(View.GONE, value.getVisibility());
    }
}
