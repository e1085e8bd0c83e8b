/*
 * Ends the full-screen phase of the splash interstitial. Dismissal and a failed show both clear
 * AppState.interstitialAd and post SPLASH_AD_COMPLETE, so whatever waits on that event moves on
 * whether or not the ad was seen. A successful show only logs. InterstitialLoadCallback attaches
 * it and passes itself in, but the constructor keeps nothing.
 */
package app.ads;

import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

import pin.pinterest.downloader.constant.EventConstants;
import pin.pinterest.downloader.utils.EventUtil;

import core.AppState;

public class InterstitialDismissCallback extends FullScreenContentCallback {

    public InterstitialDismissCallback(final InterstitialLoadCallback loadCallback) {
    }

    @Override
    public void onAdDismissedFullScreenContent() {
        super.onAdDismissedFullScreenContent();
        AppState.interstitialAd = null;
        Log.d("TAG", "The ad was dismissed.");
        EventUtil.post(EventConstants.SPLASH_AD_COMPLETE);
    }

    @Override
    public void onAdFailedToShowFullScreenContent(AdError adError) {
        super.onAdFailedToShowFullScreenContent(adError);
        AppState.interstitialAd = null;
        Log.d("TAG", "The ad failed to show.");
        EventUtil.post(EventConstants.SPLASH_AD_COMPLETE);
    }

    @Override
    public void onAdShowedFullScreenContent() {
        super.onAdShowedFullScreenContent();
        Log.d("AdmobInterstitial", "The ad was shown.");
    }
}
