package nativeads;

import android.view.View;

import com.google.android.gms.ads.nativead.NativeAd;
import com.mobile.ads.AdContainerView;

import listeners.AdRefreshListener;

/**
 * One native ad slot: the loaded ad, the view showing it, the container it goes in and who to
 * tell when it arrives.
 */
public class NativeAdHolder {
    public NativeAd nativeAd;
    public View adView;
    public AdContainerView container;
    public AdRefreshListener listener;
}
