/*
 * Checks several shared utilities against Robolectric's application. It covers the mapping from
 * the saved language_name preference to a Locale, and PermissionUtil's routing of results to its
 * listener with PermissionManager's callbacks cleared afterwards. It also checks the readability
 * of a content Uri whose provider refuses to open it, PCustomDialog's dismissal when it is not
 * cancelable, and the uniqueness of EventConstants ids, found by reflection. setUp hands
 * AppLaunchTracker the application before each test.
 */
package pin.pinterest.downloader.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;

import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;

import com.mobile.utils.SPUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowContentResolver;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import app.launch.AppLaunchTracker;
import permission.PermissionManager;
import pin.pinterest.downloader.constant.EventConstants;
import pin.pinterest.downloader.activities.settings.HowToUseActivity;
import pin.pinterest.downloader.dialog.PCustomDialog;
import pin.pinterest.downloader.utils.ChangeLanguageUtil;
import pin.pinterest.downloader.utils.PermissionUtil;
import pin.pinterest.video.downloader.pinterest.downloader.R;

/**
 * The rules the shared pieces rest on: the saved language decides the locale, a permission request
 * ends on the first denial or when all are granted, a non-cancelable dialog closes only on purpose,
 * each event id names one event.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FoundationTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppLaunchTracker.getInstance().init(app);
    }

    @Test
    public void savedLanguageDecidesTheLocale() {
        // Captured before any language is applied, so the final check compares against the device
        // locale even if updateLanguage changed the default.
        Locale system = Locale.getDefault();
        SPUtils.put("language_name", "");
        // An empty name means follow the device.
        assertEquals(system, ChangeLanguageUtil.getLocale());
        SPUtils.put("language_name", "Deutsch");
        // A known display name maps to its language code, with no country.
        assertEquals(new Locale("de", ""), ChangeLanguageUtil.getLocale());
        SPUtils.put("language_name", "Klingon");
        // An unknown name falls back to English, not to the device locale.
        assertEquals(Locale.ENGLISH, ChangeLanguageUtil.getLocale());
        // Back to the device language after another one was applied.
        SPUtils.put("language_name", "Deutsch");
        ChangeLanguageUtil.updateLanguage(app);
        SPUtils.put("language_name", "");
        assertEquals(system, ChangeLanguageUtil.getLocale());
    }

    @Test
    public void permissionRequestEndsOnAllGrantedOrFirstDenial() {
        HowToUseActivity activity = Robolectric.buildActivity(HowToUseActivity.class).setup().get();
        // Two permissions, matching the two-element result arrays below.
        String[] perms = PermissionUtil.PERMISSION_STORAGE;
        int[] granted = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED};
        int[] firstDenied = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED};
        final List<String> answers = new ArrayList<>();
        PermissionUtil.PermissionListener listener = new PermissionUtil.PermissionListener() {
            @Override
            public void onGranted() {
                answers.add("granted");
            }

            @Override
            public void onDenied() {
                answers.add("denied");
            }
        };

        // Returns false because the permissions are not yet held, so a request is made instead of
        // an immediate grant.
        assertFalse(PermissionUtil.requestPermission(activity, perms, listener));
        // Every entry granted yields exactly one onGranted.
        activity.onRequestPermissionsResult(1, perms, granted);
        assertEquals("[granted]", answers.toString());
        // The callback is removed once answered, so no listener outlives its request.
        assertTrue(PermissionManager.getInstance().callbacks.isEmpty());

        PermissionUtil.requestPermission(activity, perms, listener);
        // A denied first entry is enough for onDenied, even though the second entry is granted.
        activity.onRequestPermissionsResult(1, perms, firstDenied);
        // Lets the settings dialog shown after the denial be committed before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[granted, denied]", answers.toString());
        assertTrue(PermissionManager.getInstance().callbacks.isEmpty());
        // The denial offers the settings page.
        PCustomDialog settings = (PCustomDialog) activity.getSupportFragmentManager().getFragments().get(0);
        assertEquals(app.getString(R.string.permission_reset_alert), settings.messageView.getText().toString());
    }

    @Test
    public void uriWithARevokedGrantIsUnreadable() {
        // The app's files provider, as it answers once the grant on its Uri is gone.
        FileProvider revoked = new FileProvider() {
            @Override
            public ParcelFileDescriptor openFile(Uri uri, String mode) {
                throw new SecurityException("read grant revoked");
            }
        };
        // attachInfo gives the anonymous provider the provider info resolved for the package-name
        // authority; without it the provider is not bound to that authority.
        revoked.attachInfo(app, app.getPackageManager().resolveContentProvider(app.getPackageName(), 0));
        // Registered under the same authority, so the content Uri below reaches this provider.
        ShadowContentResolver.registerProviderInternal(app.getPackageName(), revoked);
        // openFile throwing SecurityException must end in false, not in an exception.
        assertFalse(PermissionUtil.isFileUriCanRead(app, Uri.parse("content://" + app.getPackageName() + "/files/a.jpg")));
    }

    @Test
    public void eventIdsAreDistinct() throws Exception {
        HashSet<Integer> ids = new HashSet<>();
        // getFields lists only public fields, and each is read as a static int. add returns false
        // on a repeated value, and the field name becomes the failure message.
        for (Field field : EventConstants.class.getFields()) {
            assertTrue(field.getName(), ids.add(field.getInt(null)));
        }
    }

    @Test
    public void nonCancelableDialogClosesOnlyThroughDismissDialog() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        PCustomDialog dialog = new PCustomDialog();
        // Fields are set directly, as a caller would before showing; cancelable false is the case
        // under test.
        dialog.context = activity;
        dialog.messageText = "message";
        dialog.confirmText = "OK";
        dialog.cancelable = false;
        dialog.showInContext();
        shadowOf(Looper.getMainLooper()).idle();
        // showInContext adds the fragment tagged with the context's class name, here
        // FragmentActivity.
        assertSame(dialog, activity.getSupportFragmentManager().findFragmentByTag(FragmentActivity.class.getName()));

        dialog.confirmButton.performClick();
        // Neither the confirm click nor a plain dismiss removes it, as the isAdded check after the
        // idle shows.
        dialog.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog.isAdded());

        // Only dismissDialog removes it, after which the tag lookup finds nothing.
        dialog.dismissDialog();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isAdded());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(FragmentActivity.class.getName()));
    }
}
