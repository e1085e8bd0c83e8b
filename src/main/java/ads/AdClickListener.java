/*
 * Opens the Play Store page of the item's package, with this app's package passed as the
 * utm_source referrer. It logs the click, or logs an error event instead if starting the activity
 * throws.
 */
package ads;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import pin.pinterest.downloader.analyze.AnalyticsUtil;

/**
 * Action button of a promoted app: opens the item's store page with this app as referrer and logs
 * the click.
 */
public class AdClickListener implements View.OnClickListener {
    public final View adView;
    public final AdItem adItem;

    public AdClickListener(View adView, AdItem adItem) {
        this.adView = adView;
        this.adItem = adItem;
    }

    @Override
    public void onClick(View v) {
        Context context = adView.getContext();
        try {
            // %3D is the URL-encoded '=', so the store receives the single referrer value
            // utm_source=<this package>.
            String url = "https://play.google.com/store/apps/details?id=" + adItem.packageName + "&referrer=utm_source%3D" + context.getPackageName();
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.setPackage("com.android.vending");
            // NEW_TASK is set because the context comes from a view and may not be an activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            AnalyticsUtil.logEvent("adx_banner_click", "packageName", adItem.packageName);
        } catch (Exception e) {
            e.printStackTrace();
            AnalyticsUtil.logEvent("adx_banner_click_error");
        }
    }
}
