/*
 * Loads one interstitial ad into a shared static field and reports the outcome as EventUtil
 * events. load() only sends a request while no ad is held. If one is already cached, it posts
 * AD_CONTENT_LOADED right away, so listeners get the same event either way. On success, the new ad
 * gets an InterstitialCallback, which nulls the field after dismissal or a failed show so the next
 * load() fetches a fresh ad.
 */
package app.ads;

import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import pin.pinterest.downloader.constant.EventConstants;
import pin.pinterest.downloader.utils.EventUtil;

import app.launch.AppLaunchTracker;
import s4.AdRequestFactory;

public class InterstitialAdManager {
    public static InterstitialAd ad;

    public static void load() {
        if (ad == null) {
            InterstitialAd.load(
                    AppLaunchTracker.getInstance().context,
                    "YOUR_INTERSTITIAL_AD_UNIT_ID",
                    AdRequestFactory.create(),
                    new InterstitialAdLoadCallback() {
                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            // Handle the error
                            super.onAdFailedToLoad(loadAdError);
                            Log.d("AdmobInterstitial", loadAdError.getMessage());
                            ad = null;
                            // Listeners waiting on this load get AD_CONTENT_FAILED here, and
                            // AD_CONTENT_LOADED on success.
                            EventUtil.post(EventConstants.AD_CONTENT_FAILED);
                        }

                        @Override
                        public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                            super.onAdLoaded(interstitialAd);
                            ad = interstitialAd;
                            Log.d("AdmobInterstitial", "onAdLoaded");
                            EventUtil.post(EventConstants.AD_CONTENT_LOADED);

                            // Reads the static field assigned just above. The callback's
                            // constructor takes this load callback but keeps nothing from it.
                            InterstitialAdManager.ad.setFullScreenContentCallback(new InterstitialCallback(this));
                        }
                    });
        } else {
            EventUtil.post(EventConstants.AD_CONTENT_LOADED);
        }
    }
}
