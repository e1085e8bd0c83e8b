/*
 * Opens the main screen, turns to page 1 and feeds MyFileListFragment the service's answers
 * through DownloadManager's service listener, then checks the rows, the empty view, the gallery
 * and player intents, sharing through the FileProvider, and deletion. Commands the page sends are
 * read back as started-service intents that carry an "action" extra. setUp clears the services
 * started while the screen launched, so nextCommand sees only the test's own commands. The bean
 * helper writes each file with its name as content and puts the title and source into the bean's
 * extra JSON, which the rows display.
 */
package pin.pinterest.downloader.activities.ins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sysazo.downloader.DownloadBean;
import com.sysazo.downloader.DownloadManager;
import com.sysazo.downloader.DownloadQuery;
import com.sysazo.downloader.DownloadService;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import app.launch.AppLaunchTracker;
import de.greenrobot.event.EventBus;
import intents.IntentActions;
import pin.pinterest.downloader.AppHost;
import pin.pinterest.downloader.activities.ExitActivity;
import pin.pinterest.downloader.activities.MainActivity;
import pin.pinterest.downloader.bean.EventInfo;
import pin.pinterest.downloader.dialog.PCustomDialog;
import pin.pinterest.video.downloader.pinterest.downloader.R;

/**
 * The files page on the main screen's second page. The download service is the edge: its answers
 * come in through DownloadManager's service listener, and the commands the page sends go out as
 * service intents (the service itself is tested with the download engine).
 * (application = Application: AppApplication binds the download service, which these tests
 * leave out.)
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MyFileListFragmentTest {

    private Application app;
    private MainActivity activity;
    private MyFileListFragment fragment;
    private File dir;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppLaunchTracker.getInstance().init(app);
        DownloadManager.appContext = app;
        // bindService for DownloadService returns false, so no real service is connected.
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, DownloadService.class));
        dir = new File(app.getFilesDir(), "PinterestDownloader");
        dir.mkdirs();
        // FileProvider keeps its roots per authority in a static map, and each test has its own
        // files folder.
        AppHost.resetFileProviderRoots();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Turning to page 1 and idling brings the files page to the front before it is read from
        // the pager's fragments.
        activity.viewPager.setCurrentItem(1);
        idle();
        fragment = (MyFileListFragment) activity.pagerAdapter.fragments.get(1);
        // Drops service intents sent during launch, such as the first list query.
        clearStartedServices();
    }

    @Test
    public void listsFinishedDownloadsNewestFirstAndRequeries() throws Exception {
        // Only the two status-200 rows are listed, in the order given: id 3, then id 1; the
        // status-192 row is left out.
        load(bean(3, 200, "image/jpeg", "b.jpg", "A pin image"), bean(2, 192, "video/mp4", "r.mp4", "Running"),
                bean(1, 200, "video/mp4", "a.mp4", "A pin video"));
        assertEquals(Arrays.asList("A pin image", "A pin video"), titles());
        assertEquals(View.GONE, fragment.v_download_empty.getVisibility());

        // A download finishing while the page is open goes on top.
        DownloadManager.getInstance().serviceListener.onDownloadStatusChanged(bean(4, 200, "video/mp4", "c.mp4", "Just done"));
        idle();
        assertEquals(Arrays.asList("Just done", "A pin image", "A pin video"), titles());

        // 6006 asks the service for the list again; a list with nothing finished shows the empty view.
        EventBus.getDefault().post(new EventInfo(6006, null, null, null));
        // In these tests action 6 asks the service for the list again.
        assertEquals(6, nextCommand().getIntExtra("action", 0));
        // A list with only a running row leaves the adapter empty and shows the empty view.
        load(bean(2, 192, "video/mp4", "r.mp4", "Running"));
        assertEquals(0, fragment.adapter.getCount());
        assertEquals(View.VISIBLE, fragment.v_download_empty.getVisibility());
        // A later refresh that brings rows hides the empty view again.
        new RefreshListRunnable(fragment, new ArrayList<>(Arrays.asList(bean(1, 200, "video/mp4", "a.mp4", "A pin video")))).run();
        assertEquals(View.GONE, fragment.v_download_empty.getVisibility());
    }

    @Test
    public void tappingARowOpensTheGalleryThePlayerOrAsksToPause() throws Exception {
        DownloadBean image = bean(3, 200, "image/jpeg", "b.jpg", "A pin image");
        DownloadBean video = bean(1, 200, "video/mp4", "a.mp4", "A pin video");
        Uri videoUri = Uri.parse("content://" + app.getPackageName() + "/files/PinterestDownloader/a.mp4");
        // Registers the video's content URI with ShadowMediaPlayer (1000 ms duration, no
        // preparation delay) so a player given that URI can prepare it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, videoUri, null), new ShadowMediaPlayer.MediaInfo(1000, 0));
        // The running row is not listed, so row 0 is the image and row 1 the video.
        load(bean(5, 192, "video/mp4", "r.mp4", "Running"), image, video);

        clickRow(0);
        Intent gallery = shadowOf(activity).getNextStartedActivity();
        assertEquals("pin.pinterest.video.downloader.pinterest.downloader.gallery", gallery.getAction());
        // The gallery gets the image's index, 0, and two finished beans.
        assertEquals(0, gallery.getIntExtra("position", -1));
        ArrayList<DownloadBean> info = gallery.getParcelableArrayListExtra("info");
        assertEquals(2, info.size());

        clickRow(1);
        idle();
        Intent player = shadowOf(app).getNextStartedActivity();
        assertEquals(IntentActions.ACTION_VIDEO, player.getAction());
        // The manifest sends that action to the player screen.
        assertEquals("pin.pinterest.downloader.activities.video.VideoPlayerActivity",
                app.getPackageManager().resolveActivity(player, 0).activityInfo.name);
        assertEquals(videoUri.toString(), player.getStringExtra("videoUrl"));
        assertEquals("A pin video", player.getStringExtra("videoTitle"));

        // A row still downloading asks first, then pauses it.
        fragment.downloadList.add(0, bean(5, 192, "video/mp4", "r.mp4", "Running"));
        fragment.adapter.notifyDataSetChanged();
        idle();
        clickRow(0);
        PCustomDialog dialog = dialog();
        assertEquals(app.getString(R.string.download_pause_confirm), dialog.messageView.getText().toString());
        dialog.confirmButton.performClick();
        Intent pause = nextCommand();
        // Action 2 pauses, and download_ids holds the row's id, 5.
        assertEquals(2, pause.getIntExtra("action", 0));
        assertEquals(5, pause.getIntArrayExtra("download_ids")[0]);
    }

    @Test
    public void moreMenuSharesThroughTheFileProviderAndDeletesRowAndFile() throws Exception {
        DownloadBean video = bean(1, 200, "video/mp4", "a.mp4", "A pin video");
        load(video);

        menu(0, R.string.share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The shared URI is a content URI under the app's package authority, and it resolves to
        // a.mp4.
        assertEquals("content", uri.getScheme());
        assertEquals(app.getPackageName(), uri.getAuthority());
        assertEquals("a.mp4", readableName(uri));

        menu(0, R.string.pin_delete);
        PCustomDialog dialog = dialog();
        // The dialog's check view starts selected, and confirming removes the file from disk along
        // with the row.
        assertTrue(dialog.customView.findViewById(R.id.v_check).isSelected());
        dialog.confirmButton.performClick();
        idle();
        assertEquals(0, fragment.adapter.getCount());
        assertEquals(View.VISIBLE, fragment.v_download_empty.getVisibility());
        assertFalse(new File(dir, "a.mp4").exists());
        Intent delete = nextCommand();
        // Action 5 deletes, and download_ids holds id 1.
        assertEquals(5, delete.getIntExtra("action", 0));
        assertEquals(1, delete.getIntArrayExtra("download_ids")[0]);
        // The service then reports the row deleted; it stays gone.
        video.deleted = true;
        DownloadManager.getInstance().serviceListener.onDownloadStatusChanged(video);
        idle();
        assertEquals(0, fragment.adapter.getCount());
    }

    @Test
    public void backOnTheFilesPageOpensTheExitScreen() {
        // Back on the files page opens ExitActivity and stores the main activity in ExitActivity's
        // static exitActivity.
        activity.onBackPressed();
        Intent exit = shadowOf(activity).getNextStartedActivity();
        assertEquals(ExitActivity.class.getName(), exit.getComponent().getClassName());
        assertEquals(activity, ExitActivity.exitActivity);
    }

    private DownloadBean bean(int id, int status, String mimeType, String name, String title) {
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(name.getBytes("UTF-8"));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        DownloadBean bean = new DownloadBean();
        bean.id = id;
        bean.status = status;
        bean.mimeType = mimeType;
        bean.localUri = Uri.fromFile(file).toString();
        bean.currentBytes = file.length();
        bean.totalBytes = file.length();
        // The title set here is what titles() reads from each row's tv_username.
        bean.extra = "{\"title\":\"" + title + "\",\"source\":\"" + name + "\"}";
        return bean;
    }

    /** The service's answer to a query, as DownloadManager hands it to the page. */
    private void load(DownloadBean... beans) throws Exception {
        // A new, empty DownloadQuery goes with the beans, as an answer from the service would.
        DownloadManager.getInstance().serviceListener.onDownloadListLoaded(new DownloadQuery(), Arrays.asList(beans));
        idle();
    }

    private ArrayList<String> titles() {
        ArrayList<String> titles = new ArrayList<>();
        ListView list = fragment.lv_download_list;
        for (int i = 0; i < fragment.adapter.getCount(); i++) {
            // A null convertView makes the adapter build each row fresh, so rows beyond the
            // visible ones are read as well.
            View row = fragment.adapter.getView(i, null, list);
            titles.add(((TextView) row.findViewById(R.id.tv_username)).getText().toString());
        }
        return titles;
    }

    private void clickRow(int position) {
        ListView list = fragment.lv_download_list;
        // List children are counted from the first visible row, so the adapter position is shifted
        // by getFirstVisiblePosition.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        list.performItemClick(row, position, position);
    }

    private void menu(int position, int item) {
        ListView list = fragment.lv_download_list;
        // Opens the row's more popup, then looks for the item whose tv_web_menu text equals the
        // string resource; the test fails if none matches.
        list.getChildAt(position).findViewById(R.id.iv_my_file_more).performClick();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        ListView items = (ListView) popup.getContentView();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            View view = items.getAdapter().getView(i, null, items);
            if (((TextView) view.findViewById(R.id.tv_web_menu)).getText().toString().equals(app.getString(item))) {
                items.performItemClick(view, i, i);
                idle();
                return;
            }
        }
        throw new AssertionError("no menu item " + app.getString(item));
    }

    private PCustomDialog dialog() {
        idle();
        // The page's confirm dialogs are tagged with MainActivity's class name.
        PCustomDialog dialog = (PCustomDialog) activity.getSupportFragmentManager().findFragmentByTag(MainActivity.class.getName());
        assertNotNull(dialog);
        return dialog;
    }

    /** The next command sent to the download service (its executor is waited for first). */
    private Intent nextCommand() throws Exception {
        // Waits on an empty task submitted to DownloadManager's executor before the started
        // services are read.
        DownloadManager.getInstance().executor.submit(() -> { }).get();
        Intent intent;
        // Skips started services that carry no action extra; fails if none of them does.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (intent.hasExtra("action")) {
                return intent;
            }
        }
        throw new AssertionError("no command sent to the download service");
    }

    private void clearStartedServices() {
        try {
            DownloadManager.getInstance().executor.submit(() -> { }).get();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        shadowOf(app).clearStartedServices();
    }

    /** The name the content URI's provider gives, with the size of the file it maps to. */
    private String readableName(Uri uri) {
        try (Cursor cursor = app.getContentResolver().query(uri, null, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            String name = cursor.getString(cursor.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME));
            // The size the provider reports must equal the length of the file on disk with that
            // name.
            assertEquals(new File(dir, name).length(), cursor.getLong(cursor.getColumnIndexOrThrow(OpenableColumns.SIZE)));
            return name;
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
