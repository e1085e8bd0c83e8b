/*
 * Builds PExitDialog on a bare FragmentActivity with remote config set so the promotion path is
 * taken. It reads the promoted title out of the banner placed in the dialog's ad container, then
 * clicks exit. Config goes in through RemoteConfigManager.defaults, with instance cleared
 * afterwards. tearDown turns adx_switch back off, drops the content and clears instance, so no
 * later test inherits them.
 */
package pin.pinterest.downloader.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pin.pinterest.downloader.activities.settings.Clicks.click;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.mobile.adx.AdxBanner;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import ads.AdManager;
import app.config.RemoteConfigManager;
import app.launch.AppLaunchTracker;
import pin.pinterest.video.downloader.pinterest.downloader.R;

/**
 * The exit dialog as built by a host: with no preloaded exit ad and "adx_switch" on, it shows the
 * promoted app from "adx_dialog_content"; its exit button closes the host. (application =
 * Application: the dialog needs only the tracker context, set here.)
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PExitDialogTest {

    @After
    public void tearDown() {
        RemoteConfigManager.defaults.put("adx_switch", false);
        RemoteConfigManager.defaults.remove("adx_dialog_content");
        RemoteConfigManager.instance = null;
    }

    @Test
    public void showsPromotedAppAndExitClosesHost() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppLaunchTracker.getInstance().init(app);
        // Cleared so that no loaded exit ad is available and the dialog falls back to the
        // promotion banner.
        AdManager.loadedAd = null;
        RemoteConfigManager.defaults.put("adx_switch", true);
        RemoteConfigManager.defaults.put("adx_dialog_content", "{\"array\":[{\"title\":\"Video Player\",\"dec\":\"Plays every format\","
                + "\"icon\":\"\",\"packageName\":\"com.example.player\"}]}");
        RemoteConfigManager.instance = null;

        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        PExitDialog dialog = new PExitDialog();
        dialog.showSafely(host, "exit");
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(dialog.getDialog().isShowing());
        // The banner is the container's first child. Inside the banner's own first child, index 1
        // holds the text group, whose first view is the title.
        AdxBanner banner = (AdxBanner) dialog.fl_ad_container.getChildAt(0);
        ViewGroup texts = (ViewGroup) ((ViewGroup) banner.getChildAt(0)).getChildAt(1);
        assertEquals("Video Player", ((TextView) texts.getChildAt(0)).getText().toString());

        // Exit is expected to finish the host activity itself, not only close the dialog.
        click(dialog.rootView.findViewById(R.id.tv_exit));
        assertTrue(host.isFinishing());
    }
}
