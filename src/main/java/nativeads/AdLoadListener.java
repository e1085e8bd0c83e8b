/*
 * Reports how a native ad load for the files list ended. Success and failure each log an analytics
 * event under myfile_list_ad, and a failure also writes the error to the debug log.
 */
package nativeads;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;

import pin.pinterest.downloader.analyze.AnalyticsUtil;

import common.Logger;

/**
 * Logs how a native ad load ended.
 */
public class AdLoadListener extends AdListener {
    public final NativeAdHolder holder;

    public AdLoadListener(NativeAdHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onAdLoaded() {
        AnalyticsUtil.logEvent("myfile_list_ad", "ad_loaded");
    }

    @Override
    public void onAdFailedToLoad(LoadAdError loadAdError) {
        Logger.d("native ad failed: " + loadAdError);
        AnalyticsUtil.logEvent("myfile_list_ad", "ad_failed");
    }
}
