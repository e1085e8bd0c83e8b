/*
 * Base for the app's swipe-back activities that fixes the order of setup and teardown. onCreate,
 * which subclasses cannot override, checks AppLaunchTracker, registers with EventBus, inflates
 * getLayoutId, binds views and calls initView. It then styles the status and navigation bars from
 * getBackgroundColor. onDestroy undoes the registration and binding, drops download listeners
 * tagged with this activity, and clears all permission callbacks. Activity results are pushed down
 * through every fragment and its children, and permission results are handed to
 * PermissionManager's callbacks.
 */
package pin.pinterest.downloader.base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.graphics.ColorUtils;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import butterknife.ButterKnife;

import com.sysazo.downloader.DownloadManager;
import com.mobile.swipe.SwipeBackActivity;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.download.core.DownloadListenerStub;
import app.launch.AppLaunchTracker;
import pin.pinterest.downloader.AppApplication;
import pin.pinterest.downloader.bean.EventInfo;
import pin.pinterest.downloader.utils.ChangeLanguageUtil;
import pin.pinterest.downloader.utils.FileUploadUtil;
import pin.pinterest.video.downloader.pinterest.downloader.R;

import permission.PermissionCallback;
import permission.PermissionManager;

import common.AppHelper;
import common.Logger;
import common.StatusBarUtil;

public abstract class PBaseActivity extends SwipeBackActivity {

    /**
     * Shared by all instances: onResume adds one and onPause subtracts one. For example, A resumes
     * (1), A pauses (0), then B resumes (1).
     */
    public static int resumeCount = 0;

    /**
     * Subclasses may override this. Its value colors the status bar area and decides light or dark
     * bar icons in onCreate, while the navigation bar always uses base_background.
     */
    public int getBackgroundColor() {
        return AppHelper.getColor(R.color.base_background);
    }

    @Override
    public void attachBaseContext(Context newBase) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            super.attachBaseContext(ChangeLanguageUtil.wrapContext(newBase));
        } else {
            ChangeLanguageUtil.updateLanguage(newBase);
            super.attachBaseContext(newBase);
        }
    }

    /**
     * Delivers the result to the fragment first, then recurses depth-first into its child
     * fragments, so nested fragments at any depth receive it. Null children are skipped.
     */
    public final void dispatchActivityResult(Fragment fragment, int requestCode, int resultCode, Intent data) {
        fragment.onActivityResult(requestCode, resultCode, data);

        List<Fragment> fragments = fragment.getChildFragmentManager().getFragments();
        if (fragments != null) {
            for (Fragment childFragment : fragments) {
                if (childFragment != null) {
                    dispatchActivityResult(childFragment, requestCode, resultCode, data);
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 2 also goes to FileUploadUtil, before any fragment receives the result.
        if (requestCode == 2) {
            FileUploadUtil.onActivityResults(this, resultCode, data);
        }

        FragmentManager manager = getSupportFragmentManager();
        // Each top-level fragment starts its own recursive dispatch through its children.
        if (manager.getFragments() != null) {
            for (Fragment fragment : manager.getFragments()) {
                dispatchActivityResult(fragment, requestCode, resultCode, data);
            }
        }
    }

    @CallSuper
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @CallSuper
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppApplication.logElapsed(getClass().getSimpleName() + " start");

        // When AppLaunchTracker holds no context, the process exits here, before any registration
        // or layout, so nothing later in onCreate runs.
        if (AppLaunchTracker.getInstance().context == null) {
            System.exit(0);
            return;
        }

        // This registration is undone in onDestroy. EventBus finds subscriber methods by name, so
        // onEvent and onEventMainThread receive EventInfo posts.
        EventBus.getDefault().register(this);
        setContentView(getLayoutId());
        // Binding must follow setContentView because the views it looks up exist only after
        // inflation. initView runs after binding, so bound fields are already set.
        ButterKnife.bind(this);
        initView(getWindow().getDecorView().getRootView());

        int backgroundColor = getBackgroundColor();
        int statusBarColor = StatusBarUtil.withAlpha(backgroundColor, 0);
        ViewGroup container = findViewById(android.R.id.content);
        View contentView = container.getChildAt(0);
        // Reads the platform's status_bar_height dimension, which is used as top padding once the
        // window layout is made fullscreen below.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        int statusHeight = getResources().getDimensionPixelSize(resourceId);
        // A CoordinatorLayout root paints the status bar area itself. Any other root gets top
        // padding equal to the status bar height, with the derived color behind it.
        if (contentView != null && contentView instanceof CoordinatorLayout) {
            CoordinatorLayout coordinatorLayout = (CoordinatorLayout) contentView;
            coordinatorLayout.setStatusBarBackgroundColor(statusBarColor);
        } else {
            container.setPadding(0, statusHeight, 0, 0);
            container.setBackgroundColor(statusBarColor);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(Color.TRANSPARENT);
            // LAYOUT_FULLSCREEN lets content draw behind the status bar, which is why the padding
            // or CoordinatorLayout color above is needed.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }

        getWindow().setNavigationBarColor(AppHelper.getColor(R.color.base_background));
        double luminance = ColorUtils.calculateLuminance(getBackgroundColor());
        // Luminance runs from 0 for black to 1 for white. White gives 1.0 and selects the
        // light-bar branch with dark icons; black gives 0 and keeps light icons.
        boolean isDarkBackgroundColor = luminance < 0.5;
        if (isDarkBackgroundColor) {
            StatusBarUtil.setLightStatusBar(this, false);
            StatusBarUtil.setLightNavigationBar(this, false);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // setSystemUiVisibility replaces the whole flag set, so on M and later only the
                // fullscreen layout flag remains, without LAYOUT_STABLE.
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            }
        } else {
            StatusBarUtil.setLightStatusBar(this, true);
            StatusBarUtil.setLightNavigationBar(this, true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // LIGHT_STATUS_BAR requests dark status icons to suit the light background.
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            }
        }

        AppApplication.logElapsed(getClass().getSimpleName() + " end");
    }

    @CallSuper
    @Override
    public void onDestroy() {
        super.onDestroy();
        ButterKnife.unbind(this);
        EventBus.getDefault().unregister(this);
        if (DownloadManager.instance != null) {
            DownloadManager downloadManager = DownloadManager.getInstance();
            // The tag is this activity's hashCode as a string. Only listeners registered with
            // exactly that tag are removed.
            String tag = String.valueOf(hashCode());
            if (tag != null) {
                // Drop every download listener registered under this activity's tag
                ArrayList<Integer> ids = new ArrayList<>();
                // Matching keys are gathered first and removed in a second loop, so the map is not
                // modified while its key set is being iterated.
                for (Integer id : downloadManager.listenersById.keySet()) {
                    DownloadListenerStub listener = downloadManager.listenersById.get(id);
                    if (listener != null && tag.equals(listener.getTag())) {
                        ids.add(id);
                    }
                }
                for (Integer id : ids) {
                    downloadManager.listenersById.remove(id);
                }
                ArrayList<Long> taskIds = new ArrayList<>();
                for (Long taskId : downloadManager.listenersByTaskId.keySet()) {
                    DownloadListenerStub listener = downloadManager.listenersByTaskId.get(taskId);
                    if (listener != null && tag.equals(listener.getTag())) {
                        taskIds.add(taskId);
                    }
                }
                for (Long taskId : taskIds) {
                    downloadManager.listenersByTaskId.remove(taskId);
                }
                ArrayList<DownloadListenerStub> removed = new ArrayList<>();
                // The plain listener list is handled the same way: it is scanned first, then
                // removeAll runs.
                for (DownloadListenerStub listener : downloadManager.listeners) {
                    if (listener != null && tag.equals(listener.getTag())) {
                        removed.add(listener);
                    }
                }
                downloadManager.listeners.removeAll(removed);
            }
        }
        // Clears every pending permission callback, not only those registered from this activity.
        PermissionManager.getInstance().callbacks.clear();
    }

    @CallSuper
    @Override
    public void onPause() {
        super.onPause();
        resumeCount--;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        PermissionManager manager = PermissionManager.getInstance();
        // Holds the manager's lock, so other code synchronizing on it cannot change callbacks or
        // pendingPermissions while results are applied.
        synchronized (manager) {
            int length = permissions.length;
            // Uses the shorter of the two array lengths, so mismatched arrays are never indexed
            // past their end.
            if (grantResults.length < length) {
                length = grantResults.length;
            }
            // A callback is dropped once it reports a permission as handled
            Iterator<PermissionCallback> iterator = manager.callbacks.iterator();
            while (iterator.hasNext()) {
                PermissionCallback callback = iterator.next();
                // Each callback is offered the permissions in order until one returns true; it is
                // then removed and the loop moves on. For example, with [A, B] and a callback
                // handling only B, A returns false, B returns true, and the callback is removed. A
                // null callback is removed without being called.
                for (int index = 0; index < length; index++) {
                    if (callback != null) {
                        String permission = permissions[index];
                        int grantResult = grantResults[index];
                        boolean handled;
                        synchronized (callback) {
                            // A grant is passed as 1, anything else as 2.
                            if (grantResult == PackageManager.PERMISSION_GRANTED) {
                                handled = callback.onPermissionResult(permission, 1);
                            } else {
                                handled = callback.onPermissionResult(permission, 2);
                            }
                        }
                        if (!handled) {
                            continue;
                        }
                    }
                    iterator.remove();
                    break;
                }
            }
            // Every answered permission leaves pendingPermissions, whether or not any callback
            // handled it.
            for (int index = 0; index < length; index++) {
                manager.pendingPermissions.remove(permissions[index]);
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @CallSuper
    @Override
    public void onResume() {
        super.onResume();
        resumeCount++;
    }

    @CallSuper
    @SuppressLint("MissingSuperCall")
    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

    /**
     * Empty default for EventInfo posts delivered on the main thread; subclasses may override it.
     */
    public void onEventMainThread(EventInfo event) {
    }

    public abstract int getLayoutId();

    public abstract void initView(View parent);

    /**
     * EventBus calls this with EventInfo posts on the posting thread, and every subclass must
     * implement it.
     */
    public abstract void onEvent(EventInfo event);
}
