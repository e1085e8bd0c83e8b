/*
 * Takes the result of a splash interstitial load and stores it in AppState.interstitialAd. Success
 * posts SPLASH_AD_LOADED and attaches an InterstitialDismissCallback, which later posts
 * SPLASH_AD_COMPLETE. Failure clears the field and posts SPLASH_AD_COMPLETE at once. Either way,
 * the splash flow ends with a completion event.
 */
package app.ads;

import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import pin.pinterest.downloader.constant.EventConstants;
import pin.pinterest.downloader.utils.EventUtil;

import core.AppState;

public class InterstitialLoadCallback extends InterstitialAdLoadCallback {
    @Override
    public void onAdFailedToLoad(LoadAdError loadAdError) {
        // Handle the error
        super.onAdFailedToLoad(loadAdError);
        Log.d("AdmobInterstitial", loadAdError.getMessage());
        AppState.interstitialAd = null;
        EventUtil.post(EventConstants.SPLASH_AD_COMPLETE);
    }

    @Override
    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
        super.onAdLoaded(interstitialAd);
        AppState.interstitialAd = interstitialAd;
        Log.d("AdmobInterstitial", "onAdLoaded");
        EventUtil.post(EventConstants.SPLASH_AD_LOADED);

        // The dismiss callback is attached only after SPLASH_AD_LOADED has been posted.
        AppState.interstitialAd.setFullScreenContentCallback(new InterstitialDismissCallback(this));
    }
}
