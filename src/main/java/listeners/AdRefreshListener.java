package listeners;

import android.view.ViewGroup;

import nativeads.NativeAdHolder;
import pin.pinterest.downloader.activities.ins.MyFileListFragment;

/**
 * Puts a native ad that arrives later into the files page's ad container.
 */
public class AdRefreshListener {
    public final MyFileListFragment fragment;

    public AdRefreshListener(MyFileListFragment fragment) {
        this.fragment = fragment;
    }

    public void onAdLoaded(NativeAdHolder holder) {
        // The page's view may be gone by now.
        if (fragment.fl_ad_container == null || holder.adView == null) {
            return;
        }
        if (holder.adView.getParent() != null) {
            ((ViewGroup) holder.adView.getParent()).removeAllViews();
        }
        fragment.fl_ad_container.removeAllViews();
        fragment.fl_ad_container.addView(holder.adView);
    }
}
