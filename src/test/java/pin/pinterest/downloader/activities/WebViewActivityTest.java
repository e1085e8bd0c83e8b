package pin.pinterest.downloader.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.util.Log;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.nio.charset.StandardCharsets;
import java.time.Duration;

import app.launch.AppLaunchTracker;
import common.Logger;
import pin.pinterest.downloader.activities.ins.PinPageServer;
import sniff.SniffChromeClient;
import sniff.SniffWebViewClient;
import videoparser.VideoParseRequest;
import videoparser.VideoParserManager;

/**
 * The debug web page: its WebView gets the sniffing clients and loads the pin a second after
 * start, and the page fetched by VideoParserManager yields the logged 720p video URL. The pin page
 * comes from PinPageServer as the HTTP proxy; that JDK server speaks no TLS, so the manager used
 * here fetches the page's https link over plain http. (application = Application: see
 * SettingsActivityTest; the tracker context is set here.)
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WebViewActivityTest {
    private static final String PIN = "https://www.pinterest.com/pin/985231158744702/";
    private static final String VIDEO = "http://v1.pinimg.com/videos/mc/720p/ab/cd/pin985.mp4";
    private PinPageServer server;
    private int logLevel;

    @Before
    public void setUp() throws Exception {
        AppLaunchTracker.getInstance().init(RuntimeEnvironment.getApplication());
        // A debug build logs; AppApplication (run by earlier tests in this JVM) turns it off.
        logLevel = Logger.logLevel;
        Logger.logLevel = Log.DEBUG;
        server = new PinPageServer();
        server.files.put("www.pinterest.com/pin/985231158744702/", ("<html><body><script>var p={\"videos\":"
                + "{\"V_720P\":{\"url\":\"" + VIDEO + "\",\"width\":720}}};</script></body></html>")
                .getBytes(StandardCharsets.UTF_8));
        VideoParserManager.instance = new VideoParserManager() {
            @Override
            public void parse(VideoParseRequest request) {
                request.url = request.url.replace("https://", "http://");
                super.parse(request);
            }
        };
    }

    @After
    public void tearDown() {
        server.stop();
        VideoParserManager.instance = null;
        Logger.logLevel = logLevel;
    }

    @Test
    public void sniffsThePinAndLogsIts720pVideo() throws Exception {
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class).setup().get();
        assertSame(activity.webView, activity.ll_root_view.getChildAt(0));
        assertTrue(shadowOf(activity.webView).getWebViewClient() instanceof SniffWebViewClient);
        assertTrue(shadowOf(activity.webView).getWebChromeClient() instanceof SniffChromeClient);
        assertSame(activity, shadowOf(activity.webView).getJavascriptInterface("phoenix"));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(PIN, shadowOf(activity.webView).getLastLoadedUrl());
        // Once the page finishes, the sniffing script asks it for its video sources.
        shadowOf(activity.webView).getWebViewClient().onPageFinished(activity.webView, PIN);
        assertTrue(shadowOf(activity.webView).getLastLoadedUrl().startsWith("javascript:"));

        long deadline = System.currentTimeMillis() + 15000;
        while (!logged("!=! videoUrl==" + VIDEO)) {
            assertTrue("no video URL logged", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(1, server.hits("www.pinterest.com/pin/985231158744702/"));
    }

    private static boolean logged(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg != null && item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }
}
