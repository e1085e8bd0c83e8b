package pin.pinterest.downloader.activities.settings;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import java.lang.reflect.Field;

import butterknife.internal.DebouncingOnClickListener;

/**
 * A tap as the user makes it. ButterKnife's debounced listeners share one static flag that a
 * posted runnable re-arms; a test that ends before the looper runs it would leave every later
 * tap ignored, so the flag is re-armed first.
 */
public final class Clicks {
    private Clicks() {
    }

    public static void click(View view) {
        try {
            Field enabled = DebouncingOnClickListener.class.getDeclaredField("enabled");
            enabled.setAccessible(true);
            enabled.setBoolean(null, true);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
