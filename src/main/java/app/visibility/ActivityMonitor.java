/*
 * Tracks whether the app is in the foreground from activity lifecycle callbacks and reports each
 * change. A start marks the app foreground at once, while a stop asks the system for the process
 * importance and the hasWindowFocus hook. Changes are pushed to the notifyForegroundState hook and
 * then to stateListener only while started is true; otherwise just the foreground field is
 * updated.
 */
package app.visibility;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.os.Bundle;

public class ActivityMonitor implements Application.ActivityLifecycleCallbacks {

    public boolean foreground;
    public boolean started;
    public AppStateListener stateListener;

    /**
     * True if the process importance is IMPORTANCE_FOREGROUND or hasWindowFocus reports focus; the
     * base hasWindowFocus always answers false.
     */
    public final boolean isAppForeground() {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(info);
        boolean processInForeground = info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        return processInForeground || hasWindowFocus();
    }

    public void onActivityStarted(Activity activity) {
        // A start needs no system query; the guard keeps repeated starts from notifying again.
        if (!foreground) {
            foreground = true;

            if (started) {
                notifyForegroundState(true);
                if (stateListener != null) {
                    stateListener.onStateChanged(true);
                }
            }
        }
    }

    public void onActivityStopped(Activity activity) {
        boolean foregrounded = isAppForeground();

        // Only a real change is reported, so a stop while the process stays foreground sends
        // nothing.
        if (foreground != foregrounded) {
            foreground = foregrounded;

            if (started) {
                notifyForegroundState(foregrounded);

                if (stateListener != null) {
                    stateListener.onStateChanged(foreground);
                }
            }
        }
    }

    /**
     * Hook for subclasses, called before the listener on each reported change.
     */
    public void notifyForegroundState(boolean foregrounded) {
    }

    public boolean hasWindowFocus() {
        return false;
    }

    public void onActivityResumed(Activity activity) {
    }

    public void onActivityPaused(Activity activity) {
    }

    public void onActivityCreated(Activity activity, Bundle bundle) {
    }

    public void onActivityDestroyed(Activity activity) {
    }

    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    public interface AppStateListener {
        void onStateChanged(boolean appInForeground);
    }

}
