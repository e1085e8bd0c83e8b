/*
 * Keeps one rewarded ad in a static field and reports load results as EventUtil events. load()
 * sends a request only when no ad is held and none is in flight, which the loading flag tracks;
 * otherwise it posts AD_REWARDED_LOAD immediately. The load callback clears loading on both
 * outcomes. It stores the ad and posts AD_REWARDED_LOAD on success, or posts AD_REWARDED_FAIL on
 * failure. RewardedAdCallback then nulls the field after dismissal or a failed show.
 */
package app.ads;

import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import pin.pinterest.downloader.constant.EventConstants;
import pin.pinterest.downloader.utils.EventUtil;

import app.launch.AppLaunchTracker;
import s4.AdRequestFactory;

public class RewardedAdManager {
    public static RewardedAd ad;

    public static boolean loading = false;

    public static void load() {
        if (ad == null && !loading) {
            // Set before the asynchronous request, so a second load() in the meantime skips the
            // request instead of starting another.
            loading = true;
            RewardedAd.load(
                    AppLaunchTracker.getInstance().context,
                    "YOUR_REWARDED_AD_UNIT_ID",
                    AdRequestFactory.create(),
                    new RewardedAdLoadCallback() {
                        @Override
                        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                            // Handle the error.
                            super.onAdFailedToLoad(loadAdError);

                            Log.d("AdRewardedAd", loadAdError.getMessage());

                            ad = null;
                            loading = false;
                            EventUtil.post(EventConstants.AD_REWARDED_FAIL);
                        }

                        @Override
                        public void onAdLoaded(@NonNull RewardedAd rewardedAd) {
                            super.onAdLoaded(rewardedAd);

                            ad = rewardedAd;
                            loading = false;
                            Log.d("AdRewardedAd", "onAdLoaded");
                            EventUtil.post(EventConstants.AD_REWARDED_LOAD);

                            ad.setFullScreenContentCallback(new RewardedAdCallback(this));
                        }
                    });
        } else {
            // Reached both when an ad is ready and while a request is still pending, so
            // AD_REWARDED_LOAD can be posted while ad is still null.
            EventUtil.post(EventConstants.AD_REWARDED_LOAD);
        }
    }
}
