/*
 * Each test first builds the manifest application through AppHost.start, then builds activities
 * with Robolectric and moves the main looper's fake clock forward so delayed work runs.
 * Robolectric records started activities instead of launching them, so the tests read each
 * recorded intent and, where the next screen matters, build that activity from it by hand. The
 * report test clears the captured log and then checks what the report action logged.
 */
package pin.pinterest.downloader.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

import pin.pinterest.downloader.AppHost;
import pin.pinterest.downloader.activities.ins.DownloadFragment;
import pin.pinterest.downloader.dialog.PCustomDialog;
import pin.pinterest.video.downloader.pinterest.downloader.R;

/**
 * The start of the app as Android runs it: splash to main screen, back to the exit screen, a shared
 * link into the download page's input. The real DownloadService is bound.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class MainFlowTest {
    /**
     * Built in setUp for every test; its shadow holds the activities that were started.
     */
    private Application app;

    @Before
    public void setUp() {
        // With lazy application loading the application is only created here, with the download
        // service bound, so this must run before any activity is built.
        app = AppHost.start();
    }

    /**
     * Advances the main looper's fake clock by ms and runs every task due by then, so postDelayed
     * work fires without real waiting.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void launchReachesMainActivity() {
        // The launcher intent from the package manager, as the home screen would send it.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        StartActivity splash = Robolectric.buildActivity(StartActivity.class, launch).setup().get();
        // 3500 ms is enough for the splash screen's delayed start of the main screen to run.
        idle(3500);
        // The next recorded intent is the one the splash sent.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void backFromFilesPageOpensExitAndExitFinishesMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(500);
        // The second pager page; back is pressed while it is shown.
        main.viewPager.setCurrentItem(1);
        idle(500);
        main.onBackPressed();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(ExitActivity.class.getName(), next.getComponent().getClassName());
        // The main activity is left in ExitActivity's static field, which is how the exit screen
        // can finish it further down.
        assertSame(main, ExitActivity.exitActivity);

        // The recorded intent is built into the exit activity by hand, since Robolectric does not
        // start it.
        ExitActivity exit = Robolectric.buildActivity(ExitActivity.class, next).setup().get();
        exit.findViewById(R.id.tv_exit).performClick();
        assertTrue(exit.isFinishing());
        assertTrue(main.isFinishing());
    }

    @Test
    public void sharedLinkLandsInInput() {
        String link = "https://www.pinterest.com/pin/123456/";
        // The link follows other words in EXTRA_TEXT, so the final assertion shows only the URL
        // part reaches the field.
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "Look at this " + link);
        share.setClass(app, MainActivity.class);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, share).setup().get();
        idle(500);
        // Fragment 0 of the pager adapter is the download page.
        DownloadFragment page = (DownloadFragment) main.pagerAdapter.fragments.get(0);
        assertEquals(link, page.et_url.getText().toString());
    }

    @Test
    public void reportSendsTheFieldTextAndNothingWhenEmpty() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(500);
        DownloadFragment page = (DownloadFragment) main.pagerAdapter.fragments.get(0);
        // Clearing the captured logs makes the checks below see only events from this test's
        // report taps.
        ShadowLog.clear();
        report(main);
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").stream().noneMatch(l -> l.msg.contains("error_url")));

        page.et_url.setText("https://www.pinterest.com/pin/42/");
        report(main);
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").stream()
                .anyMatch(l -> l.msg.contains("error_url") && l.msg.contains("https://www.pinterest.com/pin/42/")));
    }

    /**
     * Taps the report view, confirms the dialog it shows, and asserts the dialog, tagged with
     * MainActivity's class name, is gone; the 100 ms idles let the fragment transactions commit.
     */
    private static void report(MainActivity main) {
        main.findViewById(R.id.fl_report).performClick();
        idle(100);
        PCustomDialog dialog = (PCustomDialog) main.getSupportFragmentManager().findFragmentByTag(MainActivity.class.getName());
        dialog.confirmButton.performClick();
        idle(100);
        assertNull(main.getSupportFragmentManager().findFragmentByTag(MainActivity.class.getName()));
    }
}
