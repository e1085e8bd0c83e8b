/*
 * WebChromeClient that adds debug logging of received icons and titles on top of the default
 * behaviour; the extractor passed to it is not kept.
 */
package app.webview;

import android.graphics.Bitmap;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import common.Logger;

public class LoggingChromeClient extends WebChromeClient {
    public LoggingChromeClient(PinVideoExtractor pinVideoExtractor) {
    }

    @Override
    public void onReceivedIcon(WebView view, Bitmap icon) {
        super.onReceivedIcon(view, icon);
        Logger.debug("onReceivedIcon...");
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        Logger.debug("onReceivedTitle===" + title);
    }
}
