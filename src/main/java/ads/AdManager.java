package ads;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;

import java.util.Locale;

import app.launch.AppLaunchTracker;

/**
 * Holds the ad preloaded for the exit screen and the one shared toast, and checks pasted links.
 */
public class AdManager {
    public static AdView loadedAd;

    public static Toast toast;

    /** Moves the preloaded ad into container. */
    public static void showAd(ViewGroup container) {
        AdView ad = loadedAd;
        if (ad == null) {
            return;
        }
        if (ad.getParent() instanceof ViewGroup) {
            ((ViewGroup) ad.getParent()).removeView(ad);
        }
        container.removeAllViews();
        container.addView(ad);
    }

    /**
     * Accepts http(s) links to Pinterest (pinterest.com or a country domain such as
     * pinterest.co.uk / de.pinterest.com) and its pin.it short links, the pages the extractor
     * parses.
     */
    public static boolean isValidUrl(String url) {
        if (url == null) {
            return false;
        }
        Uri uri = Uri.parse(url.trim());
        String scheme = uri.getScheme();
        String host = uri.getHost();
        if (host == null || !("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))) {
            return false;
        }
        host = host.toLowerCase(Locale.ROOT);
        return host.equals("pin.it") || host.matches("([a-z0-9-]+\\.)*pinterest\\.[a-z]{2,3}(\\.[a-z]{2})?");
    }

    /** Shows text in the shared toast, from any thread. */
    public static void showToast(final String text) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (toast == null) {
                    toast = Toast.makeText(AppLaunchTracker.getInstance().context, text, Toast.LENGTH_SHORT);
                } else {
                    toast.setText(text);
                    toast.setDuration(Toast.LENGTH_SHORT);
                }
                toast.show();
            }
        });
    }
}
