/*
 * Shared holder of pending and active session lists that the visibility classes read through
 * read-only views.
 */
package app.visibility;

import adsession.AdSession;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

public class SessionRegistry {

    public final ArrayList<AdSession> pendingSessions = new ArrayList<AdSession>();
    public final ArrayList<AdSession> activeSessions = new ArrayList<AdSession>();
    public static SessionRegistry instance = new SessionRegistry();

    public Collection<AdSession> getActiveSessions() {
        // unmodifiableCollection wraps the live list without copying, so callers see later changes
        // but cannot add or remove.
        return Collections.unmodifiableCollection(activeSessions);
    }

    public Collection<AdSession> getPendingSessions() {
        return Collections.unmodifiableCollection(pendingSessions);
    }

    public boolean hasActiveSessions() {
        return activeSessions.size() > 0;
    }

}
