package pin.pinterest.downloader;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;

import androidx.core.content.FileProvider;

import com.sysazo.downloader.DownloadManager;
import com.sysazo.downloader.DownloadService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * What Android does before the first screen: the application from the manifest, with the real
 * DownloadService bound to it. Callers run with @LazyApplication(ON) so the application is built
 * here.
 */
public class AppHost {
    /** The bound service, for delivering the start commands the app sends it. */
    public static DownloadService service;

    public static Application start() {
        DownloadManager.instance = null;
        // AppApplication binds the service from a worker thread (DownloadManager.init). Holding the
        // DownloadManager lock while the application is built keeps that bind waiting until the
        // service is registered.
        synchronized (DownloadManager.class) {
            Application app = RuntimeEnvironment.getApplication();
            Intent bind = new Intent(app, DownloadService.class);
            service = Robolectric.setupService(DownloadService.class);
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                    new ComponentName(app, DownloadService.class), service.onBind(bind));
            return app;
        }
    }

    /**
     * Android's startService: Robolectric only records the intents, so each one started since the
     * last call is handed to the service's onStartCommand.
     */
    public static void deliverStartCommands(Application app, Service service) {
        Intent started;
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            service.onStartCommand(started, 0, 0);
        }
    }

    /** FileProvider keeps the first files folder it saw; each test has a folder of its own. */
    public static void resetFileProviderRoots() {
        try {
            Field cache = FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }
}
