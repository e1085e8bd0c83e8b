package home;

import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;

import pin.pinterest.downloader.activities.ins.DownloadFragment;

/**
 * The download page's banner: a filled ad shows its container; a failed load (no fill) hides it
 * and the page goes on without an ad.
 */
public class AdLoadListener extends AdListener {
    public final DownloadFragment fragment;

    public AdLoadListener(DownloadFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAdLoaded() {
        super.onAdLoaded();
        if (fragment.fl_ad_container != null) {
            fragment.fl_ad_container.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAdFailedToLoad(LoadAdError error) {
        super.onAdFailedToLoad(error);
        if (fragment.fl_ad_container != null) {
            fragment.fl_ad_container.setVisibility(View.GONE);
        }
    }
}
