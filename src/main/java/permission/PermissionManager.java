/*
 * Keeps one shared instance that requests missing runtime permissions under REQUEST_CODE and
 * records the callbacks and permissions still waiting. requestPermissions checks each permission
 * on its own and grants the callback at once when none are missing. Otherwise it fills the
 * callback's waiting set before queuing the callback, so that onPermissionResult can tell when the
 * last grant arrives.
 */
package permission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Runtime permission requests; PBaseActivity.onRequestPermissionsResult hands the answers to the
 * pending callbacks.
 */
public class PermissionManager {
    private static final PermissionManager instance = new PermissionManager();
    public static final int REQUEST_CODE = 1;

    public final List<PermissionCallback> callbacks = new ArrayList<>();
    public final Set<String> pendingPermissions = new HashSet<>();

    public static PermissionManager getInstance() {
        return instance;
    }

    /**
     * Returns true for an empty array and false at the first permission that is not granted.
     */
    public boolean hasPermissions(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Asks for the permissions not yet held; with none missing the callback is granted at once.
     */
    public synchronized void requestPermissions(Activity activity, String[] permissions, PermissionCallback callback) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (!hasPermissions(activity, new String[]{permission})) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            callback.onGranted();
            return;
        }
        callback.waiting.addAll(missing);
        callbacks.add(callback);
        // pendingPermissions is a set, so a permission asked for by two callbacks is recorded once
        // while both callbacks wait for it.
        pendingPermissions.addAll(missing);
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), REQUEST_CODE);
    }
}
