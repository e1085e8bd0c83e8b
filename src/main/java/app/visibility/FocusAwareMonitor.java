/*
 * ActivityMonitor subclass that fills both hooks from the session registry. Foreground changes go
 * as a setState call to the web view of each pending session, and focus on any active session's
 * view counts as foreground.
 */
package app.visibility;

import android.annotation.SuppressLint;
import android.view.View;

import adsession.AdSession;
import publisher.SessionStatePublisher;

public class FocusAwareMonitor extends ActivityMonitor {

    @SuppressLint("StaticFieldLeak")
    public static FocusAwareMonitor instance = new FocusAwareMonitor();

    @Override
    public void notifyForegroundState(boolean foregrounded) {
        for (AdSession session : SessionRegistry.instance.getPendingSessions()) {
            SessionStatePublisher publisher = session.publisher;
            // Sessions whose web view reference has been cleared are skipped.
            if (publisher.webViewRef.get() != null) {
                String state = foregrounded ? "foregrounded" : "backgrounded";
                JsBridge.callJsFunction(publisher.getWebView(), "setState", state);
            }
        }
    }

    @Override
    public boolean hasWindowFocus() {
        // Returns true at the first focused view found.
        for (AdSession session : SessionRegistry.instance.getActiveSessions()) {
            View view = session.getView();
            if (view != null) {
                if (view.hasWindowFocus()) {
                    return true;
                }
            }
        }
        return false;
    }

}
