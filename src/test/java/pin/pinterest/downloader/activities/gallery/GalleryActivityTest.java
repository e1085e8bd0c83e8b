/*
 * Drives GalleryActivity under Robolectric against real files in the app's files folder, in three
 * ways: a list of download beans sent with the gallery action, one image shared in through
 * ACTION_SEND, and a list that arrives through onNewIntent while storage permission is still
 * denied. setUp must run first in each test, since it points the launch tracker and
 * DownloadManager at the app, blocks the service binding, grants storage and makes the folder.
 * Each file is written with its own name as its content, so a size read back through the content
 * resolver equals the name's length. The main looper is idled after each action so posted UI work
 * lands before the asserts.
 */
package pin.pinterest.downloader.activities.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.view.View;

import com.sysazo.downloader.DownloadBean;
import com.sysazo.downloader.DownloadManager;
import com.sysazo.downloader.DownloadService;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import app.launch.AppLaunchTracker;
import pin.pinterest.downloader.AppHost;
import pin.pinterest.downloader.dialog.PCustomDialog;
import pin.pinterest.downloader.utils.PermissionUtil;

/**
 * The gallery over the finished images of the files page, and over an image shared in from
 * another app. (application = Application: AppApplication binds the download service, which these
 * tests leave out.)
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GalleryActivityTest {

    private Application app;
    private File dir;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppLaunchTracker.getInstance().init(app);
        DownloadManager.appContext = app;
        // Robolectric makes any bindService call for DownloadService return false, so the activity
        // runs without a connected service.
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, DownloadService.class));
        // Granted by default so the gallery loads its list at once; the permission test denies it
        // again itself.
        shadowOf(app).grantPermissions(PermissionUtil.PERMISSION_STORAGE);
        // The shared-in test builds its content URI with the path /files/PinterestDownloader/,
        // which points into this folder.
        dir = new File(app.getFilesDir(), "PinterestDownloader");
        dir.mkdirs();
        // FileProvider keeps its roots per authority in a static map, and each test has its own
        // files folder.
        AppHost.resetFileProviderRoots();
    }

    @Test
    public void pagesSharesAndDeletesTheDownloadedImages() throws Exception {
        // Four beans, of which only b.jpg and d.png are images, so the pager should hold two
        // pages.
        ArrayList<DownloadBean> info = new ArrayList<>();
        info.add(bean(1, "video/mp4", "a.mp4"));
        info.add(bean(2, "image/jpeg", "b.jpg"));
        // A null MIME type counts as not an image, so the gallery skips this row.
        info.add(bean(3, null, "c.bin"));
        info.add(bean(4, "image/png", "d.png"));
        Intent intent = new Intent("pin.pinterest.video.downloader.pinterest.downloader.gallery");
        intent.putParcelableArrayListExtra("info", info);
        // Position 3 indexes the full list (d.png); among the paged images [b.jpg, d.png] that
        // becomes page 1, shown as "2/2".
        intent.putExtra("position", 3);
        GalleryActivity activity = Robolectric.buildActivity(GalleryActivity.class, intent).setup().get();
        idle();

        // Only the images are paged (no MIME type: skipped); the chosen one is shown.
        assertEquals(2, activity.pagerAdapter.getCount());
        assertEquals(1, activity.mGalleryViewPager.getCurrentItem());
        assertEquals("2/2", activity.mTitle.getText().toString());
        assertEquals(View.VISIBLE, activity.mBottomBarRight.getVisibility());

        // A tap on the image slides the bars away.
        activity.mGalleryViewPager.getChildAt(0).performClick();
        // 300 ms of looper time lets the bars' slide-out animation run, so the bottom bar's
        // translation is no longer zero.
        shadowOf(Looper.getMainLooper()).idleFor(300, TimeUnit.MILLISECONDS);
        assertNotEquals(0f, activity.mBottomBar.getTranslationY(), 0f);

        activity.mBottomBarLeft.performClick();
        // The left bar button starts a chooser, and the ACTION_SEND it wraps sits in the chooser's
        // EXTRA_INTENT.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        try (Cursor cursor = app.getContentResolver().query(uri, null, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals("d.png", cursor.getString(cursor.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME)));
            // 5 is the byte length of "d.png", the content the bean helper wrote into the file.
            assertEquals(5, cursor.getLong(cursor.getColumnIndexOrThrow(OpenableColumns.SIZE)));
        }

        // Deleting the shown d.png leaves only b.jpg, so the count drops to 1, the title becomes
        // "1/1" and the activity stays open with shouldPostEvent set.
        delete(activity);
        assertFalse(new File(dir, "d.png").exists());
        assertEquals(1, activity.pagerAdapter.getCount());
        assertEquals("1/1", activity.mTitle.getText().toString());
        assertTrue(activity.shouldPostEvent);
        assertFalse(activity.isFinishing());

        // Deleting the last remaining image leaves nothing to show, and the activity finishes.
        delete(activity);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anImageSharedInOpensWithoutDelete() throws Exception {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/jpeg");
        // The content URI uses the app's package name as its authority and resolves to b.jpg
        // through the FileProvider roots reset in setUp.
        intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://" + app.getPackageName() + "/files/PinterestDownloader/b.jpg"));
        // Called only to write b.jpg to disk; the returned bean is not used, since the activity
        // gets the image from the URI alone.
        bean(2, "image/jpeg", "b.jpg");
        GalleryActivity activity = Robolectric.buildActivity(GalleryActivity.class, intent).setup().get();
        idle();

        assertEquals(1, activity.pagerAdapter.getCount());
        assertEquals("1/1", activity.mTitle.getText().toString());
        // An image shared in from another app gets no delete button.
        assertEquals(View.GONE, activity.mBottomBarRight.getVisibility());
        activity.mBottomBarLeft.performClick();
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // Sharing sends out the same URI that came in.
        assertEquals(intent.getParcelableExtra(Intent.EXTRA_STREAM), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void aListHandedInWhilePermissionIsAskedShowsOnceGranted() {
        shadowOf(app).denyPermissions(PermissionUtil.PERMISSION_STORAGE);
        // A bare ACTION_VIEW with storage denied opens the activity with nothing to show, while
        // the permission request is still pending.
        GalleryActivity activity = Robolectric.buildActivity(GalleryActivity.class, new Intent(Intent.ACTION_VIEW)).setup().get();
        ArrayList<DownloadBean> info = new ArrayList<>();
        info.add(bean(1, "image/jpeg", "a.jpg"));
        info.add(bean(2, "image/png", "b.png"));
        Intent intent = new Intent("pin.pinterest.video.downloader.pinterest.downloader.gallery");
        intent.putParcelableArrayListExtra("info", info);
        intent.putExtra("position", 1);
        // The list arrives while the permission is being asked for; nothing is paged until the
        // result comes back.
        activity.onNewIntent(intent);

        shadowOf(app).grantPermissions(PermissionUtil.PERMISSION_STORAGE);
        // Both grant results are 0, which is PackageManager.PERMISSION_GRANTED, so the list held
        // since onNewIntent gets loaded.
        activity.onRequestPermissionsResult(1, PermissionUtil.PERMISSION_STORAGE, new int[]{0, 0});
        idle();
        // Position 1 of the two images is the second page, hence "2/2", and the delete button
        // shows for downloaded files.
        assertEquals("2/2", activity.mTitle.getText().toString());
        assertEquals(View.VISIBLE, activity.mBottomBarRight.getVisibility());
    }

    /**
     * Taps delete, finds the confirm dialog by the tag GalleryActivity's class name and confirms
     * it, idling after each step so the dialog is attached before it is looked up.
     */
    private void delete(GalleryActivity activity) {
        activity.mBottomBarRight.performClick();
        idle();
        PCustomDialog dialog = (PCustomDialog) activity.getSupportFragmentManager().findFragmentByTag(GalleryActivity.class.getName());
        dialog.confirmButton.performClick();
        idle();
    }

    private DownloadBean bean(int id, String mimeType, String name) {
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(name.getBytes("UTF-8"));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        DownloadBean bean = new DownloadBean();
        bean.id = id;
        // Status 200 is the value the files page treats as a finished download.
        bean.status = 200;
        bean.mimeType = mimeType;
        bean.localUri = Uri.fromFile(file).toString();
        return bean;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
