/*
 * WebChromeClient that keeps the default progress and title handling, and adds debug lines under
 * the "sniff" tag for progress, title and console messages.
 */
package sniff;

import android.app.Activity;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import common.Logger;

/**
 * Logs the sniffing WebView's progress, title and console output.
 */
public class SniffChromeClient extends WebChromeClient {
    public final Activity activity;

    public SniffChromeClient(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        Logger.debug("sniff", "progress====" + newProgress);
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        Logger.debug("sniff", "title====" + title);
    }

    /**
     * Returning true marks the message as handled, so the WebView does not also write it to its
     * own log.
     */
    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        Logger.debug("sniff", "console====" + consoleMessage.message());
        return true;
    }
}
