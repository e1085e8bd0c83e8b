package sniff;

import pin.pinterest.downloader.activities.WebViewActivity;

/**
 * Loads url into the activity's WebView when run (posted with a delay), unless the activity has
 * been destroyed meanwhile.
 */
public class LoadUrlRunnable implements Runnable {
    public final WebViewActivity activity;
    public final String url;

    public LoadUrlRunnable(WebViewActivity activity, String url) {
        this.activity = activity;
        this.url = url;
    }

    @Override
    public void run() {
        if (!activity.isDestroyed() && activity.webView != null) {
            activity.webView.loadUrl(url);
        }
    }
}
