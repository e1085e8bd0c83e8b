/*
 * Reads pixel width, height and density from the application's display metrics, fetched again on
 * every call.
 */
package w4;

import android.util.DisplayMetrics;

import common.AppHelper;

/**
 * Screen size and dp conversion from the application's display metrics.
 */
public class ScreenHelper {

    public static int getScreenWidth() {
        return metrics().widthPixels;
    }

    public static int getScreenHeight() {
        return metrics().heightPixels;
    }

    public static int dpToPx(float dp) {
        // Adding 0.5 before the cast rounds to nearest: 10.3 dp at density 2.0 gives 20.6 + 0.5 =
        // 21.1, so 21 px.
        return (int) (dp * metrics().density + 0.5f);
    }

    private static DisplayMetrics metrics() {
        return AppHelper.getResources().getDisplayMetrics();
    }
}
