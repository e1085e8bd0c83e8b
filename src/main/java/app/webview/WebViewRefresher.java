/*
 * Runnable that sets the given MixedWebView's page loading state to false each time it runs.
 */
package app.webview;

import pin.pinterest.downloader.webcore.MixedWebView;

/**
 * 自定义 WebView的加载状态改回
 */
public class WebViewRefresher implements Runnable {
    public final MixedWebView webView;

    public WebViewRefresher(MixedWebView webView) {
        this.webView = webView;
    }

    @Override
    public void run() {
        webView.onPageLoadingChanged(false);
    }
}
