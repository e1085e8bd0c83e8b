/*
 * Shows AdxDialog twice on one host activity, first with an empty promotion value and then with a
 * two-entry JSON list. It checks the adapter's row count, the second row's title and the
 * preference written on close. Remote config is fed through the static defaults map, and instance
 * is cleared after each change so the dialog sees the new value. tearDown undoes both so later
 * tests in the same process see the stock config.
 */
package pin.pinterest.downloader.adx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.mobile.utils.SPUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.config.RemoteConfigManager;
import app.launch.AppLaunchTracker;
import core.AppState;
import pin.pinterest.video.downloader.pinterest.downloader.R;

/**
 * The promotion dialog: an empty "adx_dialog_content" shows no list, the remote list shows one row
 * per promoted app, and closing it records that it was shown. (application = Application: the
 * dialog needs only the tracker context, set here.)
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdxDialogTest {

    @After
    public void tearDown() {
        RemoteConfigManager.defaults.remove("adx_dialog_content");
        RemoteConfigManager.instance = null;
    }

    @Test
    public void emptyValueShowsNoListRemoteListShowsRows() {
        // The tracker holds the context the dialog relies on, so it is set before any dialog is
        // shown.
        AppLaunchTracker.getInstance().init(RuntimeEnvironment.getApplication());
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();

        // An empty string, not a missing key, is the case where the adapter must have no rows.
        RemoteConfigManager.defaults.put("adx_dialog_content", "");
        RemoteConfigManager.instance = null;
        AdxDialog empty = show(host, "empty");
        assertTrue(empty.getDialog().isShowing());
        assertEquals(0, empty.adx_list.getAdapter().getCount());
        empty.dismiss();

        RemoteConfigManager.defaults.put("adx_dialog_content", "{\"array\":["
                + "{\"title\":\"Video Player\",\"dec\":\"Plays every format\",\"icon\":\"\",\"packageName\":\"com.example.player\"},"
                + "{\"title\":\"Photo Saver\",\"dec\":\"Keeps your pictures\",\"icon\":\"\",\"packageName\":\"com.example.photos\"}]}");
        RemoteConfigManager.instance = null;
        AdxDialog list = show(host, "list");
        assertEquals(2, list.adx_list.getAdapter().getCount());
        // Index 1 is the second JSON entry, so a match on its title shows that rows follow the
        // JSON order.
        TextView title = list.adx_list.getAdapter().getView(1, null, list.adx_list).findViewById(R.id.native_ad_title);
        assertEquals("Photo Saver", title.getText().toString());

        // The close icon inside the dialog's own root view; the idle lets the dismissal and what
        // it records run.
        list.rootView.findViewById(R.id.iv_ad_close).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The shown flag is stored per user, under adx_has_show_ followed by AppState.uid.
        assertTrue(SPUtils.getBoolean("adx_has_show_" + AppState.uid));
    }

    /**
     * showSafely commits the fragment through the main looper, so the dialog and its views exist
     * only after the idle.
     */
    private static AdxDialog show(FragmentActivity host, String tag) {
        AdxDialog dialog = new AdxDialog();
        dialog.showSafely(host, tag);
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }
}
