package permission;

/**
 * Answers a permission request. PermissionManager passes each reported permission to
 * onPermissionResult (1 granted, 2 denied); the callback is finished, and dropped, on the first
 * denial or once every permission it asked for is granted.
 */
public abstract class PermissionCallback {
    final java.util.Set<String> waiting = new java.util.HashSet<>();

    public synchronized boolean onPermissionResult(String permission, int result) {
        if (result != 1) {
            onDenied(permission);
            return true;
        }
        waiting.remove(permission);
        if (waiting.isEmpty()) {
            onGranted();
            return true;
        }
        return false;
    }

    public abstract void onGranted();

    public abstract void onDenied(String permission);
}
