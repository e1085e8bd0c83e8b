package pin.pinterest.downloader.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import common.Logger;

/**
 * Store links for this app.
 */
public class ChannelUtil {

    /**
     * Opens this app's page in the store app; without a store app, the store's web page.
     */
    public static void rateUs(Activity activity) {
        String packageName = activity.getPackageName();
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
            intent.setPackage("com.android.vending");
            activity.startActivity(intent);
        } catch (Exception e) {
            Logger.logError(e);
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
            } catch (Exception ex) {
                Logger.logError(ex);
            }
        }
    }
}
