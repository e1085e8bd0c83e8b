/*
 * Reports when the app as a whole moves between foreground and background. It keeps a running
 * count of activities started minus activities stopped across the application. onBack fires when
 * the count drops to zero. onFront fires when the count rises back to one after some activity has
 * stopped. Creating MainActivity also saves the current time under the preferences key start_app.
 */
package pin.pinterest.downloader.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.mobile.utils.SPUtils;

import pin.pinterest.downloader.activities.MainActivity;

public class AppFrontBackHelper {

    /**
     * listener app state
     */
    public void register(Application application, OnAppStatusListener listener) {
        statusListener = listener;
        application.registerActivityLifecycleCallbacks(callbacks);
    }

    /**
     * remove listener
     */
    public void unRegister(Application application) {
        // statusListener stays set after this call; only the lifecycle callbacks stop arriving.
        application.unregisterActivityLifecycleCallbacks(callbacks);
    }

    public OnAppStatusListener statusListener;

    public final Application.ActivityLifecycleCallbacks callbacks = new Application.ActivityLifecycleCallbacks() {
        // start count
        public int startedCount = 0;
        // stopCount
        public int stoppedFlag = 0;

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            if (activity != null && activity instanceof MainActivity) {
                // Resetting the flag here stops a fresh launch of MainActivity from being reported
                // as a return to the front.
                stoppedFlag = 0;
                SPUtils.put("start_app", System.currentTimeMillis());
            }
        }

        @Override
        public void onActivityStarted(Activity activity) {
            startedCount++;
            // started count = 1 from back to front
            if (startedCount == 1) {
                // The flag check means the very first start never reports onFront. Example: start
                // A gives count 1 and flag 0, so nothing fires. Stop A gives count 0, onBack fires
                // and the flag becomes 1. Start A again gives count 1 with the flag set, so
                // onFront fires.
                if (null != statusListener && stoppedFlag != 0) {
                    statusListener.onFront();
                }
            }
            stoppedFlag = 0;
        }

        @Override
        public void onActivityResumed(Activity activity) {

        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {
            startedCount--;
            //started count = 0 from front to back
            if (startedCount == 0) {
                if (null != statusListener) {
                    statusListener.onBack();
                }

            }
            // The flag stays set until the next start or MainActivity creation.
            stoppedFlag = 1;
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }
    };

    public interface OnAppStatusListener {
        // back 2 front
        void onFront();

        // front 2 back
        void onBack();
    }
}
