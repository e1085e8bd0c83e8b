package core;

import android.app.Activity;
import android.os.Process;

import com.google.android.gms.ads.interstitial.InterstitialAd;

import java.util.HashMap;
import java.util.Map;

/**
 * Shared ad state: the interstitial loaded at start, and per-key show counters that the ad slots
 * use to cap how often they request an ad within a time window.
 */
public class AppState {
    public static InterstitialAd interstitialAd;

    /** This install's user id (the app's Linux uid), used to key per-user flags. */
    public static final int uid = Process.myUid();

    /** key -> {time of the first counted show, count}, kept for this process only. */
    private static final Map<String, long[]> counters = new HashMap<>();

    /** Time of the first show counted under key, or 0 when none is counted. */
    public static synchronized long getLong(String key) {
        long[] counter = counters.get(key);
        return counter == null ? 0L : counter[0];
    }

    public static synchronized void remove(String key) {
        counters.remove(key);
    }

    /** True once key has counted limit shows, so the slot must not request another yet. */
    public static synchronized boolean checkCount(String key, long limit) {
        long[] counter = counters.get(key);
        return counter != null && counter[1] >= limit;
    }

    /** Counts one show; the first one also starts the window. */
    public static synchronized void increment(String key) {
        long[] counter = counters.get(key);
        if (counter == null) {
            counters.put(key, new long[]{System.currentTimeMillis(), 1L});
        } else {
            counter[1]++;
        }
    }

    public static boolean isInterstitialReady() {
        return interstitialAd != null;
    }

    public static void showInterstitial(Activity activity) {
        InterstitialAd ad = interstitialAd;
        if (ad != null) {
            ad.show(activity);
        }
    }
}
