package app.config;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
// A plain Application: the config needs none of the app's start-up (downloads service, ads).
@Config(application = Application.class)
public class RemoteConfigManagerTest {

    @After
    public void tearDown() {
        RemoteConfigManager.defaults.remove("max_tasks");
        RemoteConfigManager.defaults.remove("retry_count");
    }

    @Test
    public void activatedValueBeforeDefaultBeforeZero() throws Exception {
        // The fetch reads remote_config.json from the files directory in place of the server.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "remote_config.json");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("{\"max_tasks\": 9}".getBytes("UTF-8"));
        }
        RemoteConfigManager.defaults.put("max_tasks", 7L);
        RemoteConfigManager.defaults.put("retry_count", 5L);

        RemoteConfigManager manager = new RemoteConfigManager();
        // Fetch and activate run on background executors and the main looper.
        long deadline = System.currentTimeMillis() + 5000;
        while (manager.getLong("max_tasks") != 9 && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }

        assertEquals(9, manager.getLong("max_tasks"));
        assertEquals(5, manager.getLong("retry_count"));
        assertEquals(0, manager.getLong("no_such_key"));
    }
}
