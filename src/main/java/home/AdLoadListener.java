package home;

import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;

import pin.pinterest.downloader.activities.ins.DownloadFragment;
import pin.pinterest.downloader.analyze.AnalyticsUtil;

/**
 * The download page's banner: its container shows only once an ad is filled; a failed load hides
 * it and the page goes on without an ad.
 */
public class AdLoadListener extends AdListener {
    public final DownloadFragment fragment;

    public AdLoadListener(DownloadFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAdLoaded() {
        super.onAdLoaded();
        AnalyticsUtil.logEvent("download_ad", "ad_show");
        if (fragment.fl_ad_container != null) {
            fragment.fl_ad_container.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAdFailedToLoad(LoadAdError error) {
        super.onAdFailedToLoad(error);
        AnalyticsUtil.logEvent("download_ad", "ad_fail");
        if (fragment.fl_ad_container != null) {
            fragment.fl_ad_container.setVisibility(View.GONE);
        }
    }
}
