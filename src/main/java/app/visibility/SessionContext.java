/*
 * Keeps a session's view through a ViewReference with its owner type and optional owner info.
 */
package app.visibility;

import android.view.View;

import androidx.annotation.Nullable;

import adsession.OwnerType;
import reference.ViewReference;

public class SessionContext {
    public final ViewReference viewRef;
    public final String viewClassName;
    public final OwnerType owner;
    public final String ownerInfo;

    public SessionContext(View view, OwnerType owner, @Nullable String ownerInfo) {
        viewRef = new ViewReference(view);
        // Read at construction, so view must be non-null; getCanonicalName gives null for
        // anonymous classes.
        viewClassName = view.getClass().getCanonicalName();
        this.owner = owner;
        this.ownerInfo = ownerInfo;
    }
}
