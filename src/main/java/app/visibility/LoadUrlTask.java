/*
 * Runnable that loads a stored URL into a WebView, so a load can be posted onto the WebView's
 * handler thread.
 */
package app.visibility;

import android.webkit.WebView;

public class LoadUrlTask implements Runnable {
    public final WebView webView;
    public final String url;

    public LoadUrlTask(WebView webView, String url) {
        this.webView = webView;
        this.url = url;
    }

    public void run() {
        webView.loadUrl(url);
    }
}
