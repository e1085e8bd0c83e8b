/*
 * Binds a real DownloadService and starts DownloadManager the way the app does, then registers two
 * mounted storage volumes: the emulated phone storage and a folder acting as an SD card. The test
 * drives SelectFileActivity through the card's warning dialog, into and back out of a folder, and
 * OK, then checks the folder stored in preferences. A download served by PinPageServer is then
 * enqueued, and the test checks that its bytes land in the chosen folder. The await helper pumps
 * the service and the main looper because Robolectric runs neither by itself, so every wait on
 * background work goes through it.
 */
package pin.pinterest.downloader.activities.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pin.pinterest.downloader.activities.settings.Clicks.click;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.os.storage.StorageManager;
import android.view.View;
import android.widget.TextView;

import com.mobile.utils.SPUtils;
import com.sysazo.downloader.DownloadBean;
import com.sysazo.downloader.DownloadConfig;
import com.sysazo.downloader.DownloadManager;
import com.sysazo.downloader.DownloadRequest;
import com.sysazo.downloader.DownloadService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import app.download.core.DownloadListenerStub;
import app.download.core.DownloadThreadManager;
import app.launch.AppLaunchTracker;
import pin.pinterest.downloader.activities.ins.PinPageServer;
import pin.pinterest.downloader.dialog.PCustomDialog;
import pin.pinterest.video.downloader.pinterest.downloader.R;

/**
 * The download-folder picker with phone storage and an SD card: the card asks first, folders open
 * and back goes up, OK stores the folder, and the next download (real DownloadService, media from
 * PinPageServer as the HTTP proxy) lands in it. (application = Application: the service is bound
 * here as DownloadEngineTest does.)
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SelectFileActivityTest {
    private Application app;
    /**
     * The instance bound in setUp; await hands it the start-command intents Robolectric records.
     */
    private DownloadService service;
    private DownloadManager manager;
    /**
     * Local HTTP server that serves files by host-and-path key; stopped after each test.
     */
    private PinPageServer server;
    /**
     * The folder registered as the SD card volume, placed beside the app's files directory.
     */
    private File card;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AppLaunchTracker.getInstance().init(app);
        // Clearing the static singletons makes init build new ones bound to this test's service,
        // not ones left by an earlier test in the same JVM.
        DownloadThreadManager.sharedInstance = null;
        DownloadManager.instance = null;
        DownloadConfig config = new DownloadConfig();
        // Default download folder; the final assertion shows the folder chosen in the picker takes
        // its place.
        config.path = new File(app.getFilesDir(), "downloads").getAbsolutePath();
        Intent bind = new Intent(app, DownloadService.class);
        // The config travels on the bind intent under download_config, and the binding below is
        // registered for this exact intent.
        bind.putExtra("download_config", config);
        service = Robolectric.setupService(DownloadService.class);
        // Robolectric only binds intents registered this way; a bindService call with an equal
        // intent receives this service's binder.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app, DownloadService.class), service.onBind(bind));
        DownloadManager.init(app, config);
        manager = DownloadManager.getInstance();
        // The manager's handler is not set when init returns, so the test waits for it before
        // anything is enqueued.
        await(() -> manager.handler != null);

        File phone = Environment.getExternalStorageDirectory();
        card = new File(app.getFilesDir().getParentFile(), "sdcard1");
        // Pins is the only plain folder; the hidden .thumbs folder and notes.txt are expected to
        // be left out, which the list count of 1 checks.
        assertTrue(new File(card, "Pins").mkdirs());
        assertTrue(new File(card, ".thumbs").mkdirs());
        assertTrue(new File(card, "notes.txt").createNewFile());
        StorageManager storage = app.getSystemService(StorageManager.class);
        // Removes the default volumes so the picker lists exactly the two added here.
        shadowOf(storage).resetStorageVolumeList();
        // The primary emulated volume labelled Phone is expected as "Phone storage" in row 0.
        shadowOf(storage).addStorageVolume(new StorageVolumeBuilder("emulated", phone, "Phone",
                Process.myUserHandle(), Environment.MEDIA_MOUNTED).setIsPrimary(true).setIsEmulated(true).build());
        shadowOf(storage).addStorageVolume(new StorageVolumeBuilder("sdcard1", card, "SD card",
                Process.myUserHandle(), Environment.MEDIA_MOUNTED).setIsRemovable(true).build());
        server = new PinPageServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void sdCardAsksFirstThenChosenFolderGetsTheNextDownload() throws Exception {
        SelectFileActivity activity = Robolectric.buildActivity(SelectFileActivity.class).setup().get();
        assertEquals("Phone storage", row(activity, 0));
        assertEquals("SD card", row(activity, 1));

        // Position 1 is the SD card row, which shows a warning before opening.
        activity.lv_filepath.performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        PCustomDialog warning = (PCustomDialog) activity.getSupportFragmentManager()
                .findFragmentByTag(SelectFileActivity.class.getName());
        // The dialog is found by the activity's class name as its fragment tag.
        assertEquals(app.getString(R.string.dialog_choice_download_sdcard_warning), warning.messageView.getText().toString());
        warning.confirmButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After confirming, the title shows the card folder's name and the list its one visible
        // entry.
        assertEquals("sdcard1", activity.tv_title.getText().toString());
        assertEquals(1, activity.adapter.getCount());
        assertEquals("Pins", row(activity, 0));

        // Opening Pins and pressing back returns to the card root, shown as "/" and with the card
        // folder as current path.
        activity.lv_filepath.performItemClick(null, 0, 0);
        assertEquals("Pins", activity.tv_title.getText().toString());
        activity.onBackPressed();
        assertEquals("/", activity.tv_title.getText().toString());
        assertEquals(card.getAbsolutePath(), activity.currentPath);
        // Opens Pins again, so it is the current folder when OK is tapped.
        activity.lv_filepath.performItemClick(null, 0, 0);

        // OK stores the current folder under download_path and finishes the picker.
        click(activity.tv_ok);
        File chosen = new File(card, "Pins");
        assertTrue(activity.isFinishing());
        assertEquals(chosen.getAbsolutePath(), SPUtils.getString("download_path"));

        // 20 KiB of content, served under the host-and-path key that the request URL maps to
        // through the proxy.
        byte[] media = PinPageServer.media(20 * 1024);
        server.files.put("i.pinimg.com/originals/12/34/pin9.jpg", media);
        final DownloadBean[] done = {null};
        DownloadRequest request = new DownloadRequest("http://i.pinimg.com/originals/12/34/pin9.jpg");
        request.listener = new DownloadListenerStub() {
            @Override
            public void onDownloadStatusChanged(DownloadBean bean) {
                // Only status 200 is recorded as done; other status changes are ignored.
                if (bean.status == 200) {
                    done[0] = bean;
                }
            }
        };
        manager.enqueue(request);
        await(() -> done[0] != null);
        // The file is saved under the URL's last path segment in the chosen folder, and its bytes
        // must match what was served.
        assertArrayEquals(media, Files.readAllBytes(new File(chosen, "pin9.jpg").toPath()));
    }

    /**
     * Builds the row view for a position through the adapter and returns its path label.
     */
    private static String row(SelectFileActivity activity, int position) {
        View view = activity.adapter.getView(position, null, activity.lv_filepath);
        return ((TextView) view.findViewById(R.id.tv_file_path)).getText().toString();
    }

    /** Plays Android while waiting: delivers the service's start commands, runs the main looper. */
    private void await(Callable<Boolean> check) throws Exception {
        // Retries the check about every 20 ms for up to 30 seconds; past that the test fails with
        // "timed out" instead of hanging.
        long deadline = System.currentTimeMillis() + 30000;
        while (!check.call()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            Intent started;
            // Robolectric only records startService intents, so each one is passed to the bound
            // service in order.
            while ((started = shadowOf(app).getNextStartedService()) != null) {
                service.onStartCommand(started, 0, 0);
            }
            shadowOf(Looper.getMainLooper()).idle();
            // The pause lets work on other threads move on between checks.
            Thread.sleep(20);
        }
    }
}
