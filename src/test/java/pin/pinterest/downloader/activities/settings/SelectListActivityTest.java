/*
 * Tests the language list screen through its restart dialog: the list order and count, confirming
 * a language, which stores its name, finishes the screen and starts the launcher intent with a
 * cleared task. Screens built after that show the chosen language's strings. A second test checks
 * that the stored language is the marked second row, that cancelling keeps it, and that the
 * device-language row stores an empty name.
 */
package pin.pinterest.downloader.activities.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.LocaleList;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.mobile.utils.SPUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import app.launch.AppLaunchTracker;
import pin.pinterest.downloader.dialog.PCustomDialog;
import pin.pinterest.downloader.utils.ChangeLanguageUtil;
import pin.pinterest.video.downloader.pinterest.downloader.R;

/**
 * Choosing a language: the list, the restart dialog, the stored name and the restarted screens'
 * strings. (application = Application: see SettingsActivityTest.)
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SelectListActivityTest {

    @Before
    public void setUp() {
        // The tracker needs the application context that the real application class would
        // otherwise set at startup.
        AppLaunchTracker.getInstance().init(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        // Resets the default locale list to US English so a language chosen here does not carry
        // into later tests.
        LocaleList.setDefault(new LocaleList(Locale.US));
    }

    private static PCustomDialog shownDialog(SelectListActivity activity) {
        // The dialog is added by a fragment transaction that runs on the main looper, so the
        // looper is drained before searching. Fails the test when no PCustomDialog is attached.
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof PCustomDialog) {
                return (PCustomDialog) fragment;
            }
        }
        throw new AssertionError("no dialog shown");
    }

    @Test
    public void choosingSpanishStoresItAndRestartsInSpanish() {
        SelectListActivity activity = Robolectric.buildActivity(SelectListActivity.class).setup().get();
        List<String> items = Arrays.asList(activity.adapter.items);
        // Device language first, then every supported language; both Portuguese entries can be told apart.
        assertEquals("Device language", items.get(0));
        // One extra row for the device language ahead of the supported list.
        assertEquals(1 + ChangeLanguageUtil.getSupportLanguages().size(), items.size());
        assertTrue(items.contains("Português"));
        assertTrue(items.contains("Português (Brasil)"));
        assertEquals(new Locale("pt", "BR"), ChangeLanguageUtil.getLocalByLanguage("Português (Brasil)"));

        int spanish = items.indexOf("Español");
        // Position and id are both the list index of "Español".
        activity.lv_select.performItemClick(activity.lv_select, spanish, spanish);
        PCustomDialog dialog = shownDialog(activity);
        assertEquals("Restart", dialog.confirmButton.getText().toString());
        dialog.confirmButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Español", SPUtils.getString("language_name", null));
        assertTrue(activity.isFinishing());
        Intent restart = shadowOf(activity).getNextStartedActivity();
        // The restart goes to the package's launch activity, whatever that is, and clears the old
        // task.
        assertEquals(activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName()).getComponent(), restart.getComponent());
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);

        // The screens built after the restart read the strings of the chosen language.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals("Ajustes", settings.tv_title.getText().toString());
        assertEquals("Idioma", ((TextView) settings.siv_set_language.findViewById(R.id.tv_setting_title)).getText().toString());
        assertEquals("Español", ((TextView) settings.siv_set_language.findViewById(R.id.tv_setting_dec)).getText().toString());
    }

    @Test
    public void deviceLanguageStoresEmptyAndCancelKeepsTheChoice() {
        // Stored before the activity is built so the screen reads it while setting up.
        SPUtils.put("language_name", "Deutsch");
        SelectListActivity activity = Robolectric.buildActivity(SelectListActivity.class).setup().get();
        // The current language comes right after the device language and is the marked row.
        assertEquals("Deutsch", activity.adapter.items[1]);
        assertEquals(1, activity.selectedIndex);

        // Position 2 is a language other than the current one; cancelling its dialog must store
        // nothing and keep the screen open.
        activity.lv_select.performItemClick(activity.lv_select, 2, 2);
        PCustomDialog cancelled = shownDialog(activity);
        cancelled.cancelButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Deutsch", SPUtils.getString("language_name", null));
        assertTrue(!activity.isFinishing());

        // Position 0 is the device-language row; confirming stores an empty name and still starts
        // a restart.
        activity.lv_select.performItemClick(activity.lv_select, 0, 0);
        shownDialog(activity).confirmButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", SPUtils.getString("language_name", null));
        assertNotEquals(null, shadowOf(activity).getNextStartedActivity());
    }
}
