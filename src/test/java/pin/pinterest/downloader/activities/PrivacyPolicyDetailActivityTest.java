/*
 * Tests PrivacyPolicyDetailActivity by calling the WebViewClient and WebChromeClient the activity
 * installed directly, standing in for the WebView's own callbacks. The WebView shadow renders
 * nothing and only records the last URL given to it, so each step checks that URL together with
 * which views are visible. The steps share one activity and run in order: error and retry, then
 * link routing, then fullscreen video.
 */
package pin.pinterest.downloader.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pin.pinterest.downloader.activities.settings.Clicks.click;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import app.launch.AppLaunchTracker;
import pin.pinterest.video.downloader.pinterest.downloader.R;

/**
 * The privacy page: the bundled asset loads, a load error swaps in the error view (blanking the
 * page) and a tap reloads, a link with another scheme goes to the app that handles it, and a
 * page's fullscreen video covers the window until it is left.
 * (application = Application: see SettingsActivityTest; the tracker context is set here.)
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PrivacyPolicyDetailActivityTest {

    @Test
    public void loadsPageErrorRetriesAndHandsOtherSchemesOn() throws Exception {
        // A plain Application is used here, so the launch tracker gets its context by hand before
        // the activity starts.
        Application app = RuntimeEnvironment.getApplication();
        AppLaunchTracker.getInstance().init(app);
        // Reading the bundled asset first makes a missing asset fail here, not later as a WebView
        // URL mismatch.
        try (InputStream in = app.getAssets().open("web/privacy.html")) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("Privacy Policy"));
        }
        PrivacyPolicyDetailActivity activity = Robolectric.buildActivity(PrivacyPolicyDetailActivity.class).setup().get();
        String page = "file:///android_asset/web/privacy.html";
        assertEquals(page, shadowOf(activity.wv_web).getLastLoadedUrl());

        // Calling this client directly stands in for the WebView's own callbacks.
        WebViewClient client = shadowOf(activity.wv_web).getWebViewClient();
        // ERROR_HOST_LOOKUP with the page itself as the failing URL, as an offline load would
        // report.
        client.onReceivedError(activity.wv_web, WebViewClient.ERROR_HOST_LOOKUP, "offline", page);
        // Lets any work the error handler posted run before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The page is blanked by loading a javascript: URL, which the shadow records like any
        // other load.
        assertEquals("javascript:document.body.innerHTML=\"\"", shadowOf(activity.wv_web).getLastLoadedUrl());
        assertEquals(View.VISIBLE, activity.v_error.getVisibility());
        assertEquals(View.GONE, activity.wv_web.getVisibility());

        // Tapping the error layout loads the page URL again and swaps the two views back.
        click(activity.findViewById(R.id.error_layout));
        assertEquals(page, shadowOf(activity.wv_web).getLastLoadedUrl());
        assertEquals(View.GONE, activity.v_error.getVisibility());
        assertEquals(View.VISIBLE, activity.wv_web.getVisibility());

        // A mail app that takes browsable mailto: links.
        ComponentName mail = new ComponentName("com.example.mail", "com.example.mail.Compose");
        // VIEW with the DEFAULT and BROWSABLE categories and the mailto scheme, matching the
        // intent the activity is expected to send.
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addCategory(Intent.CATEGORY_BROWSABLE);
        filter.addDataScheme("mailto");
        // Registering the component and its filter in the shadow package manager makes a mailto
        // VIEW intent resolve to an activity.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(mail);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(mail, filter);
        // true means the activity took the URL itself instead of letting the WebView load it.
        assertTrue(client.shouldOverrideUrlLoading(activity.wv_web, "mailto:privacy@example.com"));
        // The activity's shadow records the VIEW intent instead of opening the mail app.
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Uri.parse("mailto:privacy@example.com"), sent.getData());
        assertTrue(sent.hasCategory(Intent.CATEGORY_BROWSABLE));

        // An http link stays in the page's WebView.
        assertTrue(client.shouldOverrideUrlLoading(activity.wv_web, "http://127.0.0.1/terms.html"));
        // This time the activity loads the URL into the same WebView, so it becomes the last
        // loaded URL.
        assertEquals("http://127.0.0.1/terms.html", shadowOf(activity.wv_web).getLastLoadedUrl());

        // Fullscreen video covers the window until the page leaves fullscreen.
        WebChromeClient chrome = shadowOf(activity.wv_web).getWebChromeClient();
        // A bare view stands in for the player view a page would pass.
        View video = new View(activity);
        // An array cell so the lambda can record that the callback ran.
        boolean[] hidden = {false};
        chrome.onShowCustomView(video, () -> hidden[0] = true);
        // The video is added inside a container that sits directly in the window's decor view.
        assertEquals(activity.getWindow().getDecorView(), video.getParent().getParent());
        // The WebView is made INVISIBLE, not GONE, while the video shows.
        assertEquals(View.INVISIBLE, activity.wv_web.getVisibility());
        // Leaving fullscreen must call the page's callback, detach the video and show the WebView
        // again.
        chrome.onHideCustomView();
        assertTrue(hidden[0]);
        assertEquals(null, video.getParent());
        assertEquals(View.VISIBLE, activity.wv_web.getVisibility());
    }
}
