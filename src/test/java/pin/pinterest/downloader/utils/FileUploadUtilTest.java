/*
 * Runs FileUploadUtil.openFileChooser from a PrivacyPolicyDetailActivity, captures the chooser it
 * starts, and feeds a result back through ShadowActivity.receiveResult to see what the page
 * callback gets. Two rounds are run, one with a FileProvider content Uri and one with a file: Uri.
 * Each round starts with its own openFileChooser call, since the pending callback is cleared after
 * delivery.
 */
package pin.pinterest.downloader.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

import androidx.core.content.FileProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

import app.launch.AppLaunchTracker;
import pin.pinterest.downloader.activities.PrivacyPolicyDetailActivity;

/**
 * A web page's file chooser as its WebView opener starts it: the chooser goes out with request code
 * 2, and the picked file, routed back by PBaseActivity.onActivityResult, reaches the page's pending
 * callback. (application = Application: see SettingsActivityTest; the tracker context is set here.)
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FileUploadUtilTest {

    @Test
    public void pickedFileReachesPendingCallback() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppLaunchTracker.getInstance().init(app);
        // Granted up front so no permission request stands between the call and the chooser.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO);
        File picked = new File(app.getFilesDir(), "notes.txt");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            out.write("hello".getBytes("UTF-8"));
        }
        // A content Uri under the package-name authority, like one a real picker would return.
        Uri uri = FileProvider.getUriForFile(app, app.getPackageName(), picked);

        PrivacyPolicyDetailActivity activity = Robolectric.buildActivity(PrivacyPolicyDetailActivity.class).setup().get();
        // A one-element array so the lambda can write to it; the starting value "nothing" shows
        // whether the callback ran at all.
        final Object[] received = {"nothing"};
        ValueCallback<Uri[]> callback = value -> received[0] = value;
        // Minimal params with MODE_OPEN and one accept type. createIntent returns null, so the
        // chooser checked below is built by FileUploadUtil.
        WebChromeClient.FileChooserParams params = new WebChromeClient.FileChooserParams() {
            @Override public int getMode() { return MODE_OPEN; }
            @Override public String[] getAcceptTypes() { return new String[]{"text/plain"}; }
            @Override public boolean isCaptureEnabled() { return false; }
            @Override public CharSequence getTitle() { return null; }
            @Override public String getFilenameHint() { return null; }
            @Override public Intent createIntent() { return null; }
        };
        FileUploadUtil.openFileChooser(activity, callback, "text/plain", params);

        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(2, chooser.requestCode);
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        // The chooser wraps the actual picking intent in EXTRA_INTENT, whose type must be the
        // requested text/plain.
        assertEquals("text/plain", ((Intent) chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getType());

        // receiveResult matches the started intent and calls the activity's onActivityResult with
        // request code 2.
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(uri));
        assertArrayEquals(new Uri[]{uri}, (Uri[]) received[0]);
        // The pending callback is dropped once answered, which is why the second round calls
        // openFileChooser again.
        assertNull(FileUploadUtil.filePathCallback);

        // A file: URI has no type the resolver knows; it is handed on as picked.
        FileUploadUtil.openFileChooser(activity, callback, "text/plain", params);
        chooser = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        assertArrayEquals(new Uri[]{Uri.fromFile(picked)}, (Uri[]) received[0]);
    }
}
