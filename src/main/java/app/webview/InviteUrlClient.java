/*
 * WebViewClient that watches navigations for a link holding both ?invite_code= and /sent. The
 * first match is cut to the part before /sent, stored on the shared PinVideoExtractor and fetched
 * through it.
 */
package app.webview;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import common.Logger;

public class InviteUrlClient extends WebViewClient {

    public final PinVideoExtractor extractor;

    public InviteUrlClient(PinVideoExtractor extractor) {
        this.extractor = extractor;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // hasParsed is set before fetching, so later matching URLs fall through to default
        // handling.
        if (!extractor.hasParsed && url.contains("?invite_code=") && url.contains("/sent")) {
            extractor.hasParsed = true;
            Logger.error("shouldOverrideUrlLoading...");
            extractor.url = url.substring(0, url.indexOf("/sent"));
            Logger.debug("parseUrl===="+extractor.url);
            extractor.fetchPage(extractor.url);
        } else {
            return super.shouldOverrideUrlLoading(view, url);
        }
        // Returning false lets the WebView go on loading the matched URL too.
        return false;
    }

}
