/*
 * Records when the app returns to the foreground and, when notifyEnabled is set, passes that time
 * to the publisher of each active session.
 */
package app.visibility;

import adsession.AdSession;
import appstate.AppState;

import java.util.Date;

public class AppVisibilityTracker implements ActivityMonitor.AppStateListener {

    public static AppVisibilityTracker instance = new AppVisibilityTracker(new ActivityMonitor());

    public AppState sessionRegistry;
    public ActivityMonitor monitor;
    public Date lastChangeTime;
    public boolean notifyEnabled;
    public boolean inForeground;

    @Override
    public void onStateChanged(boolean isForegrounded) {
        // Only a background-to-foreground transition counts; inForeground is updated below on
        // every call, so repeated true reports do not restamp the time.
        if (!inForeground && isForegrounded) {
            Date date = new Date();
            if (lastChangeTime == null || date.after(lastChangeTime)) {
                lastChangeTime = date;
                if (notifyEnabled) {
                    for (AdSession adSession : SessionRegistry.instance.getActiveSessions()) {
                        // Each publisher gets its own clone because Date is mutable and
                        // lastChangeTime is shared.
                        adSession.publisher.setLastActivityDate(lastChangeTime != null ? (Date) lastChangeTime.clone() : null);
                    }
                }
            }
        }

        inForeground = isForegrounded;

    }

    public AppVisibilityTracker(ActivityMonitor monitor) {
        this.sessionRegistry = new AppState();
        this.monitor = monitor;
    }
}
