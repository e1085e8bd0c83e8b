package app.ads;

import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

public class RewardedAdCallback extends FullScreenContentCallback {

    /**
     * The load callback argument is not kept.
     */
    public RewardedAdCallback(RewardedAdLoadCallback loadCallback) {
    }

    @Override
    public void onAdClicked() {
        // Called when a click is recorded for an ad.
        super.onAdClicked();
        Log.d("AdRewardedAd", "Ad was clicked.");
    }

    @Override
    public void onAdDismissedFullScreenContent() {
        // Called when ad is dismissed.
        // Set the ad reference to null.
        super.onAdDismissedFullScreenContent();
        Log.d("AdRewardedAd", "Ad dismissed fullscreen content.");
        // Clearing the shared ad lets the next RewardedAdManager.load() request a fresh one, since
        // load only starts when ad is null.
        RewardedAdManager.ad = null;
    }

    @Override
    public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
        // Called when ad fails to show.
        super.onAdFailedToShowFullScreenContent(adError);
        Log.e("AdRewardedAd", "Ad failed to show fullscreen content.");
        // A failed show also clears it, so load can replace it.
        RewardedAdManager.ad = null;
    }

    @Override
    public void onAdImpression() {
        // Called when an impression is recorded for an ad.
        super.onAdImpression();
        Log.d("AdRewardedAd", "Ad recorded an impression.");
    }

    @Override
    public void onAdShowedFullScreenContent() {
        // Called when ad is shown.
        super.onAdShowedFullScreenContent();
        Log.d("AdRewardedAd", "Ad showed fullscreen content.");
    }
}
