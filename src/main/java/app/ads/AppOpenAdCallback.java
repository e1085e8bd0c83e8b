/*
 * Handles the full-screen lifecycle of an app open ad owned by an AppOpenManager. When the ad is
 * dismissed or fails to show, it drops the manager's ad reference, clears its loading flag and
 * calls the manager's load() to start over. A successful show is only logged.
 */
package app.ads;

import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

import pin.pinterest.downloader.ad.AppOpenManager;

public class AppOpenAdCallback extends FullScreenContentCallback {

    public final AppOpenManager manager;

    public AppOpenAdCallback(AppOpenManager manager) {
        this.manager = manager;
    }

    @Override
    public void onAdDismissedFullScreenContent() {
        // Called when full screen content is dismissed.
        super.onAdDismissedFullScreenContent();
        // Set the reference to null.
        manager.appOpenAd = null;
        manager.loading = false;
        Log.d("AppOpenManager", "onAdDismissedFullScreenContent.");
        // The ad just closed can't be shown again, so a new one is requested at once for the next
        // opening.
        manager.load();
    }

    @Override
    public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
        super.onAdFailedToShowFullScreenContent(adError);
        manager.appOpenAd = null;
        manager.loading = false;
        Log.d("AppOpenManager", "onAdFailedToShowFullScreenContent: " + adError.getMessage());
        manager.load();
    }

    @Override
    public void onAdShowedFullScreenContent() {
        super.onAdShowedFullScreenContent();
        Log.d("AppOpenManager", "onAdShowedFullScreenContent.");
    }
}
