package nativeads;

import android.widget.FrameLayout;

import com.google.android.gms.ads.nativead.NativeAd;

/**
 * Keeps the loaded native ad in the holder with a view for it, then lets the holder's listener
 * show it.
 */
public class NativeAdLoadListener implements NativeAd.OnNativeAdLoadedListener {
    public final NativeAdHolder holder;

    public NativeAdLoadListener(NativeAdHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onNativeAdLoaded(NativeAd nativeAd) {
        // A late ad for a holder whose container is gone is dropped.
        if (holder.container == null) {
            nativeAd.destroy();
            return;
        }
        holder.nativeAd = nativeAd;
        holder.adView = new FrameLayout(holder.container.getContext());
        if (holder.listener != null) {
            holder.listener.onAdLoaded(holder);
        }
    }
}
