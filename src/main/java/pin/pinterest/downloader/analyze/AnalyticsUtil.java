/*
 * Wraps Firebase Analytics behind static calls. init stores the shared instance, and the shorter
 * logEvent overloads pass through to the key-value form, which builds the bundle and sends it.
 */
package pin.pinterest.downloader.analyze;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Event logging through Firebase Analytics; FORCE_LOG_MODE (developer options) echoes each event
 * to Logcat as well.
 */
public class AnalyticsUtil {
    public static boolean FORCE_LOG_MODE = false;
    private static FirebaseAnalytics analytics;

    public static void init(Context context) {
        analytics = FirebaseAnalytics.getInstance(context);
    }

    public static void logEvent(String event) {
        logEvent(event, null);
    }

    public static void logEvent(String event, String value) {
        logEvent(event, "value", value);
    }

    /**
     * A null value sends an empty bundle. Events logged before init are not sent, because
     * analytics is still null, but they are still echoed to Logcat when FORCE_LOG_MODE is on.
     */
    public static void logEvent(String event, String key, String value) {
        Bundle bundle = new Bundle();
        if (value != null) {
            bundle.putString(key, value);
        }
        if (FORCE_LOG_MODE) {
            Log.i("AnalyticsUtil", event + " " + bundle);
        }
        if (analytics != null) {
            analytics.logEvent(event, bundle);
        }
    }
}
