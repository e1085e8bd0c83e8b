/*
 * Runs the full main screen, with DownloadFragment as pager page 0 and MyFileListFragment as page
 * 1, over the app host that binds the real download service, while PinPageServer serves the pin
 * pages and media. A typical test registers pages and files on the server, opens the page, types a
 * link and taps download, then uses waitUntil to pump service start commands and the main looper
 * while worker threads fetch. Toasts are read back through XToast's static field, which setUp
 * clears. The remote-config singleton is rebuilt before the new-parse-engine test and rebuilt
 * again after it, so its switch doesn't leak into later tests.
 */
package pin.pinterest.downloader.activities.ins;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSON;
import com.sysazo.downloader.DownloadBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import ads.AdManager;
import app.config.RemoteConfigManager;
import app.download.core.DownloadThreadManager;
import app.webview.PinVideoExtractor;
import pin.pinterest.downloader.AppHost;
import pin.pinterest.downloader.activities.MainActivity;
import pin.pinterest.downloader.activities.settings.HowToUseActivity;
import pin.pinterest.downloader.analyze.AnalyticsUtil;
import pin.pinterest.downloader.bean.DownloadItem;
import pin.pinterest.downloader.dialog.PMenuDialog;
import pin.pinterest.downloader.dialog.ParseFailedDialog;
import pin.pinterest.downloader.utils.PermissionUtil;
import pin.pinterest.downloader.widget.XToast;
import pin.pinterest.video.downloader.pinterest.downloader.R;

/**
 * The download page as a user drives it on the main screen, with the real DownloadService bound:
 * paste, the link checks, a pin page parsed and its video or image downloaded into the files page,
 * the timeout dialog. Pin pages and media come from a local server reached as the HTTP proxy.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class DownloadFragmentTest {
    private Application app;
    private PinPageServer server;
    private MainActivity main;
    private DownloadFragment page;

    @Before
    public void setUp() throws Exception {
        // Drops any download thread manager kept in the static from an earlier test.
        DownloadThreadManager.sharedInstance = null;
        app = AppHost.start();
        shadowOf(app).grantPermissions(PermissionUtil.PERMISSION_STORAGE);
        // The send-report test looks for AnalyticsUtil's lines in ShadowLog.
        AnalyticsUtil.FORCE_LOG_MODE = true;
        // Static toasts are cleared so toastText returns null until this test shows a toast.
        XToast.toast = null;
        AdManager.toast = null;
        // A new server for each test; tearDown stops it.
        server = new PinPageServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void openPage() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // 500 ms of looper time lets MainActivity's pager attach its fragments before page 0 is
        // read.
        idle(500);
        page = (DownloadFragment) main.pagerAdapter.fragments.get(0);
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Plays Android while worker threads (page fetch, downloads) make progress: delivers the
     * service's own start commands and runs the main looper.
     */
    private void waitUntil(BooleanSupplier done, long timeoutMs) throws InterruptedException {
        // The deadline is real wall-clock time, because page fetches and downloads run on real
        // threads; the assert fails the test instead of letting it hang.
        long deadline = System.currentTimeMillis() + timeoutMs;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            AppHost.deliverStartCommands(app, AppHost.service);
            shadowOf(Looper.getMainLooper()).idle();
            // The short sleep gives worker threads time to make progress between looper turns.
            Thread.sleep(20);
        }
    }

    private void click(int id) {
        page.getView().findViewById(id).performClick();
        // ButterKnife's debouncing listener re-enables clicks on the next main-loop turn.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void download(String link) {
        page.et_url.setText(link);
        click(R.id.btn_download);
    }

    private static String toastText() {
        // Returns null when no toast has been shown since setUp; otherwise the text of the custom
        // toast layout's message view.
        return XToast.toast == null ? null
                : ((TextView) XToast.toast.getView().findViewById(R.id.tv_custom_toast)).getText().toString();
    }

    /** What the WebView does once the pin page redirects to its invite URL. */
    private void redirectToInvite(String link) {
        WebView webView = page.webParser.webView;
        // The WebView must already have loaded the pin link before the redirect is fed in.
        assertEquals(link, shadowOf(webView).getLastLoadedUrl());
        // Hands the client the pin link plus "sent/?invite_code=ab12", as the page's own
        // navigation would.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, link + "sent/?invite_code=ab12");
    }

    private DownloadBean finishedFile(String link) {
        // Scans the files page's list for a row with status 200 whose extra JSON has this link as
        // its url; it stays null until the download completes.
        MyFileListFragment files = (MyFileListFragment) main.pagerAdapter.fragments.get(1);
        for (DownloadBean bean : files.downloadList) {
            if (bean.status == 200 && link.equals(JSON.parseObject(bean.extra, DownloadItem.class).url)) {
                return bean;
            }
        }
        return null;
    }

    /** Forgets fetched and activated remote values, so the next instance fetches the file again. */
    private static void clearRemoteConfig() {
        // Fully qualified because app.config.RemoteConfigManager is already imported under the
        // same simple name.
        remote.RemoteConfigManager config = RemoteConfigManager.getInstance().config;
        config.fetchedConfigsCache.data = null;
        config.activatedConfigsCache.data = null;
        // With both caches and the instance cleared, the next getInstance builds a new manager
        // that reads remote_config.json again.
        RemoteConfigManager.instance = null;
    }

    private ParseFailedDialog timeOut() {
        // Advances the looper clock 20 s, past the parse timeout, after which the failure dialog
        // must be up and the download button back.
        idle(20000);
        Fragment dialog = main.getSupportFragmentManager().findFragmentByTag("ParseFailedDialog");
        assertTrue(dialog instanceof ParseFailedDialog);
        assertEquals(View.VISIBLE, page.btn_download.getVisibility());
        return (ParseFailedDialog) dialog;
    }

    @Test
    public void pasteFillsLinkClearEmptiesHowToUseOpens() {
        openPage();
        app.getSystemService(ClipboardManager.class)
                .setPrimaryClip(ClipData.newPlainText("pin", "Look at this Pin on Pinterest https://pin.it/3xAmPle"));
        click(R.id.btn_parse);
        assertEquals("https://pin.it/3xAmPle", page.et_url.getText().toString());
        assertEquals(View.VISIBLE, page.iv_input_clear.getVisibility());

        click(R.id.iv_input_clear);
        assertEquals("", page.et_url.getText().toString());
        assertEquals(View.GONE, page.iv_input_clear.getVisibility());

        while (shadowOf(app).getNextStartedActivity() != null) ;
        click(R.id.tv_how_use);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(HowToUseActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void emptyAndForeignLinksShowTheirMessages() {
        openPage();
        // An empty field only shows the cannot-be-empty toast.
        download("");
        assertEquals(app.getString(R.string.input_cannot_null), toastText());

        download("https://example.com/pin/1/");
        assertEquals(app.getString(R.string.link_check_message), toastText());
        // A non-Pinterest host is rejected before any parser is created, and the button stays
        // visible.
        assertNull(page.webParser);
        assertEquals(View.VISIBLE, page.btn_download.getVisibility());
    }

    @Test
    public void videoLinkIsParsedDownloadedAndListedThenSeenAsDuplicate() throws Exception {
        String link = "http://www.pinterest.com/pin/1001/";
        // 300 KB of media, so the download goes through the service rather than finishing at once.
        byte[] video = PinPageServer.media(300 * 1024);
        server.page("www.pinterest.com/pin/1001", PinPageServer.video(
                "http://v1.pinimg.com/videos/mc/720p/ab/cd/pin1001.mp4", "http://i.pinimg.com/videos/thumbnails/pin1001.jpg"));
        server.files.put("v1.pinimg.com/videos/mc/720p/ab/cd/pin1001.mp4", video);
        openPage();

        download(link);
        // The button hides while a parse is running.
        assertEquals(View.GONE, page.btn_download.getVisibility());
        // Default parse path: the page is loaded in the extractor's WebView and the invite
        // redirect hands the pin URL to fetchPage.
        redirectToInvite(link);

        waitUntil(() -> page.checkVideoDialog != null, 30000);
        assertEquals(View.VISIBLE, page.btn_download.getVisibility());
        // The item's title comes from the file name at the end of the video URL.
        assertEquals("pin1001.mp4", page.checkVideoDialog.item.title);
        assertEquals(link, page.checkVideoDialog.item.url);
        // The interstitial has no fill (event 201): the found item is revealed 1.5 s later.
        idle(1600);
        assertEquals(View.VISIBLE, page.checkVideoDialog.ll_dialog_content.getVisibility());

        waitUntil(() -> finishedFile(link) != null, 60000);
        DownloadBean bean = finishedFile(link);
        assertArrayEquals(video, Files.readAllBytes(new File(Uri.parse(bean.localUri).getPath()).toPath()));
        // A finished task leaves the download page's task list and appears on the files page.
        assertEquals(0, page.taskView.downloadList.size());
        // Event 9004: success toast and an empty input.
        waitUntil(() -> app.getString(R.string.download_success).equals(toastText()), 5000);
        assertEquals("", page.et_url.getText().toString());

        // The same link a second time is caught as already downloaded, and the field is cleared
        // again.
        download(link);
        assertEquals(app.getString(R.string.has_downloaded), toastText());
        assertEquals("", page.et_url.getText().toString());
    }

    @Test
    public void newParseEngineFetchesAtOnceAndDownloadsTheImage() throws Exception {
        String link = "http://www.pinterest.com/pin/1002/";
        byte[] image = PinPageServer.media(40 * 1024);
        server.page("www.pinterest.com/pin/1002/", PinPageServer.image("http://i.pinimg.com/originals/12/34/pin1002.jpg"));
        server.files.put("i.pinimg.com/originals/12/34/pin1002.jpg", image);
        // The remote switch comes from the remote-config file that stands in for the server.
        try (FileOutputStream out = new FileOutputStream(new File(app.getFilesDir(), "remote_config.json"))) {
            // Turns the new parse engine on through the remote-config file, then rebuilds the
            // singleton and waits until the flag reads true.
            out.write("{\"new_parse_engine\": true}".getBytes("UTF-8"));
        }
        clearRemoteConfig();
        waitUntil(() -> RemoteConfigManager.getInstance().getBoolean("new_parse_engine"), 5000);
        openPage();

        download(link);
        waitUntil(() -> page.checkVideoDialog != null, 30000);
        assertEquals("http://i.pinimg.com/originals/12/34/pin1002.jpg", page.checkVideoDialog.item.source);
        // With the new engine the WebView loads nothing; the page is fetched directly.
        assertNull(shadowOf(page.webParser.webView).getLastLoadedUrl());

        try {
            waitUntil(() -> finishedFile(link) != null, 60000);
            DownloadBean bean = finishedFile(link);
            // The MIME type recorded for the finished row comes from the image download.
            assertEquals("image/jpeg", bean.mimeType);
            assertArrayEquals(image, Files.readAllBytes(new File(Uri.parse(bean.localUri).getPath()).toPath()));
        } finally {
            // The switch lives in the remote-config singleton: back to the defaults for later tests.
            new File(app.getFilesDir(), "remote_config.json").delete();
            clearRemoteConfig();
        }
    }

    @Test
    public void aStoryPinImageBlockYieldsItsImage() {
        // A story-pin image block with two image sizes; the extractor should return the 750x URL.
        String block = "{\"__typename\":\"StoryPinImageBlock\",\"blockType\":2,\"text\":\"\",\"imageSpec_236x\":{\"url\":\"http://i.pinimg.com/236x/a.jpg\"},"
                + "\"imageSpec_750x\":{\"url\":\"http://i.pinimg.com/750x/a.jpg\"},\"type\":\"story_pin_image_block\"}";
        // Wraps the block in the page's embedded JSON, opened by the server's START_TAG and closed
        // by a script end tag.
        String html = PinPageServer.START_TAG + "{\"response\":{\"data\":{\"v3GetPinQuery\":{\"data\":{\"storyPinData\":{\"pages\":[{\"blocks\":["
                + block + "]}]}}}}}}</script>";

        List<DownloadItem> items = new PinVideoExtractor(app, new FrameLayout(app)).extractItems(html);

        assertEquals(1, items.size());
        assertEquals("http://i.pinimg.com/750x/a.jpg", items.get(0).source);
    }

    @Test
    public void nothingFoundTimesOutToParseFailedDialogCloseRetrySend() throws Exception {
        String link = "http://www.pinterest.com/pin/1003/";
        // The page holds no media, so the parse can only time out.
        server.page("www.pinterest.com/pin/1003", "{\"title\":\"Nothing to download\"}");
        openPage();

        download(link);
        redirectToInvite(link);
        // One hit on the page means the fetch has happened.
        waitUntil(() -> server.hits("www.pinterest.com/pin/1003") == 1, 30000);
        // A short real-time pause lets the worker thread finish with the fetched page before
        // looper time is moved on.
        Thread.sleep(200);
        ParseFailedDialog dialog = timeOut();
        // Close removes the failure dialog.
        dialog.getView().findViewById(R.id.iv_close).performClick();
        idle(100);
        assertNull(main.getSupportFragmentManager().findFragmentByTag("ParseFailedDialog"));

        // Retry runs requestDownload again for the field's link.
        download(link);
        dialog = timeOut();
        // Retry hides the button again and loads the link into the WebView once more.
        dialog.getView().findViewById(R.id.tv_retry).performClick();
        idle(100);
        assertEquals(View.GONE, page.btn_download.getVisibility());
        assertEquals(link, shadowOf(page.webParser.webView).getLastLoadedUrl());

        dialog = timeOut();
        // The log is cleared so only the send tap's analytics line can match.
        ShadowLog.clear();
        dialog.getView().findViewById(R.id.tv_send).performClick();
        idle(100);
        // Send logs an error_url event that carries the link, closes the dialog and clears the
        // found-item dialog.
        assertTrue(ShadowLog.getLogsForTag("AnalyticsUtil").stream()
                .anyMatch(l -> l.msg.startsWith("error_url") && l.msg.contains(link)));
        assertNull(main.getSupportFragmentManager().findFragmentByTag("ParseFailedDialog"));
        assertNull(page.checkVideoDialog);
    }

    @Test
    public void homeBannerAndInterstitialHaveNoFillAndThePageGoesOn() {
        // With download_guide false the guide row stays hidden.
        com.mobile.utils.SPUtils.put("download_guide", false);
        openPage();
        assertEquals(View.GONE, page.ll_download_guide.getVisibility());
        assertNotNull(page.adView);
        // The stand-in reports no fill: the banner's container is hidden.
        assertEquals(View.GONE, page.fl_ad_container.getVisibility());

        // After a download (6007, 9004) no interstitial is ready: no loading dialog, the page stays.
        pin.pinterest.downloader.utils.EventUtil.post(6007);
        pin.pinterest.downloader.utils.EventUtil.post(9004);
        idle(500);
        // No ad-loading dialog appears, and the success toast still shows.
        assertNull(main.getSupportFragmentManager().findFragmentByTag("ADLoadingDialog"));
        assertEquals(app.getString(R.string.download_success), toastText());
    }

    /**
     * Idles 50 ms so the task list lays out its rows before the child at that position is read.
     */
    private View row(int position) {
        idle(50);
        return page.taskView.listView.getChildAt(position);
    }

    private int rowStatus() {
        // The first task's status, or 0 when the task list is empty.
        return page.taskView.downloadList.isEmpty() ? 0 : page.taskView.downloadList.get(0).status;
    }

    /** Taps a label in the row's more menu (a popup list). */
    private void menu(String label) {
        // Opens the row's more menu and casts the latest popup to PMenuDialog to reach its item
        // labels.
        row(0).findViewById(R.id.iv_download_more).performClick();
        PMenuDialog popup = (PMenuDialog) shadowOf(app).getLatestPopupWindow();
        int position = popup.adapter.items.indexOf(label);
        // On failure the message lists the labels that were offered.
        assertTrue(label + " not in " + popup.adapter.items, position >= 0);
        popup.listView.performItemClick(null, position, position);
        // 300 ms lets the chosen action and any dialog it opens settle.
        idle(300);
    }

    @Test
    public void taskRowPausesResumesRedownloadsAndDeletes() throws Exception {
        String link = "http://www.pinterest.com/pin/2001/";
        // The slow media path keeps the download running long enough to pause and resume it.
        server.page("www.pinterest.com/pin/2001", PinPageServer.video(
                "http://v1.pinimg.com/slow/pin2001.mp4", "http://i.pinimg.com/videos/thumbnails/pin2001.jpg"));
        openPage();
        download(link);
        redirectToInvite(link);
        // Waits for status 192 with bytes already received, so the row is running and drawn.
        waitUntil(() -> rowStatus() == 192 && page.taskView.downloadList.get(0).currentBytes > 0, 30000);
        assertEquals("pin2001.mp4", ((TextView) row(0).findViewById(R.id.tv_download_file)).getText().toString());

        // The row button toggles between 193 after a pause and 192 after a resume.
        row(0).findViewById(R.id.iv_download_btn).performClick();
        waitUntil(() -> rowStatus() == 193, 10000);
        row(0).findViewById(R.id.iv_download_btn).performClick();
        waitUntil(() -> rowStatus() == 192, 10000);

        // Re-download is offered for a paused row: the task is fetched again.
        row(0).findViewById(R.id.iv_download_btn).performClick();
        waitUntil(() -> rowStatus() == 193, 10000);
        // The hit count before re-download; the wait below needs a new request past it.
        int requests = server.hits("v1.pinimg.com/slow/pin2001.mp4");
        menu(app.getString(R.string.download_re_download));
        waitUntil(() -> rowStatus() == 192 && server.hits("v1.pinimg.com/slow/pin2001.mp4") > requests, 10000);

        // Delete asks first; the confirmed row leaves the list.
        menu(app.getString(R.string.pin_base_delete));
        // The delete confirm is tagged with MainActivity's class name.
        Fragment confirm = main.getSupportFragmentManager().findFragmentByTag(MainActivity.class.getName());
        assertEquals(app.getString(R.string.sure_to_delete),
                ((TextView) confirm.getView().findViewById(R.id.tv_dialog_message)).getText().toString());
        confirm.getView().findViewById(R.id.tv_dialog_confirm).performClick();
        // 600 ms lets the dialog close and the row leave the task list and the list view.
        idle(600);
        assertEquals(0, page.taskView.downloadList.size());
        assertEquals(0, page.taskView.listView.getChildCount());
    }
}
