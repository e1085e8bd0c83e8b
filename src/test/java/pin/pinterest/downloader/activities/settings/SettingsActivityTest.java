/*
 * Checks the settings screen's rows: the about row's version text and the ten taps that open
 * developer options, the screen or intent each other row starts, and the promoted-apps rows built
 * from a remote-config default. getNextStartedActivity removes the intent it returns, so each call
 * after a click reads the intent that click started, or null when none was started.
 */
package pin.pinterest.downloader.activities.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pin.pinterest.downloader.activities.settings.Clicks.click;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.mobile.utils.SPUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import app.config.RemoteConfigManager;
import app.launch.AppLaunchTracker;
import pin.pinterest.video.downloader.pinterest.downloader.R;

/**
 * The settings screen's rows and what each one starts.
 * (application = Application: AppApplication binds the download service as it starts, which a test
 * would have to wire first; the tracker context it would set is set here.)
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SettingsActivityTest {

    @Before
    public void setUp() {
        // Sets the context the skipped application class would set; needed before any activity is
        // built.
        AppLaunchTracker.getInstance().init(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        // Undoes the default added in the promoted-apps test and drops the singleton so later
        // tests rebuild the manager.
        RemoteConfigManager.defaults.remove("adx_dialog_content");
        RemoteConfigManager.instance = null;
    }

    /**
     * Text of a setting row's description view.
     */
    private static String desc(View row) {
        return ((TextView) row.findViewById(R.id.tv_setting_dec)).getText().toString();
    }

    @Test
    public void aboutShowsVersionAndTenTapsOpenDeveloperOptions() throws Exception {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
        // Version name, a dot, then version code: "1.2" with code 12 gives "1.2.12".
        assertEquals(info.versionName + "." + info.versionCode, desc(activity.siv_about));

        // Nine taps must start nothing; only the tenth opens developer options.
        for (int i = 0; i < 9; i++) {
            click(activity.siv_about);
        }
        assertEquals(null, shadow.getNextStartedActivity());
        click(activity.siv_about);
        assertEquals(DeveloperActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void rowsStartTheirScreensAndIntents() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        // The device language until one is chosen; the consent stand-in needs no privacy row.
        assertEquals("Device language", desc(activity.siv_set_language));
        assertEquals(View.GONE, activity.siv_privacy.getVisibility());

        click(activity.siv_howtouse);
        assertEquals(HowToUseActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());

        click(activity.siv_set_language);
        Intent language = shadow.getNextStartedActivity();
        assertEquals(SelectListActivity.class.getName(), language.getComponent().getClassName());
        // The language screen is started with a status extra of 1; the 0 passed here is returned
        // only when the extra is absent.
        assertEquals(1, language.getIntExtra("status", 0));

        click(activity.findViewById(R.id.siv_feedback));
        // Feedback opens a chooser wrapping a SENDTO intent for mailto: with no address in the
        // data.
        Intent chooser = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:", mail.getDataString());

        click(activity.findViewById(R.id.siv_share));
        Intent share = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        Intent sent = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=" + activity.getPackageName(), sent.getStringExtra(Intent.EXTRA_TEXT));

        click(activity.findViewById(R.id.siv_rate_us));
        Intent rate = shadow.getNextStartedActivity();
        assertEquals("market://details?id=" + activity.getPackageName(), rate.getDataString());
        // Tapping rate also records the has_5_star flag in preferences.
        assertTrue(SPUtils.getBoolean("has_5_star"));

        click(activity.findViewById(R.id.siv_more_apps));
        assertTrue(shadow.getNextStartedActivity().getDataString().startsWith("market://search?q=pub:"));

        // The back button finishes the settings screen.
        click(activity.iv_back_settings);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void promotedAppsShowTheItemsGivenAndOpenTheirStorePage() {
        // The singleton is dropped so the manager built for this activity sees the default added
        // next.
        RemoteConfigManager.instance = null;
        // Three entries, one using this app's own package name, which the screen leaves out.
        RemoteConfigManager.defaults.put("adx_dialog_content", "{\"array\":["
                + "{\"title\":\"Photo Saver\",\"dec\":\"Save photos\",\"packageName\":\"com.example.photos\"},"
                + "{\"title\":\"Own app\",\"dec\":\"not listed\",\"packageName\":\"" + RuntimeEnvironment.getApplication().getPackageName() + "\"},"
                + "{\"title\":\"Music Box\",\"dec\":\"Play music\",\"packageName\":\"com.example.music\"}]}");
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();

        // This app's own entry is dropped; the first row carries the ad badge.
        assertEquals(2, activity.adx_banner.getChildCount());
        View first = activity.adx_banner.getChildAt(0);
        View second = activity.adx_banner.getChildAt(1);
        assertEquals("Photo Saver", ((TextView) first.findViewById(R.id.native_ad_title)).getText().toString());
        assertEquals("Play music", ((TextView) second.findViewById(R.id.native_ad_social_context)).getText().toString());
        assertEquals(View.VISIBLE, first.findViewById(R.id.iv_ad_files).getVisibility());
        assertEquals(View.GONE, second.findViewById(R.id.iv_ad_files).getVisibility());

        // The second row is the music entry, so its store page is for com.example.music.
        second.findViewById(R.id.native_ad_call_to_action).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        // %3D is the URL-encoded equals sign, so the referrer decodes to utm_source= followed by
        // this package name.
        assertEquals("https://play.google.com/store/apps/details?id=com.example.music&referrer=utm_source%3D"
                + activity.getPackageName(), store.getDataString());
        // Aimed at the Play Store app package rather than any browser.
        assertEquals("com.android.vending", store.getPackage());
    }
}
