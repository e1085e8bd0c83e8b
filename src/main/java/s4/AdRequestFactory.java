package s4;

import com.google.android.gms.ads.AdRequest;

/**
 * Builds the ad request every ad slot loads with.
 */
public class AdRequestFactory {
    public static AdRequest create() {
        return new AdRequest.Builder().build();
    }
}
