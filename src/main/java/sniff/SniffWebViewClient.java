package sniff;

import android.app.Activity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import common.Logger;

/**
 * Keeps navigation inside the WebView and sniffs the page's videos: media requests (.mp4, .m3u8)
 * are logged as they load, and a finished page reports each video element's source to the
 * activity's "phoenix" JavaScript interface (OnVideoFound).
 */
public class SniffWebViewClient extends WebViewClient {
    public static final String SNIFF_JS = "javascript:(function(){var v=document.getElementsByTagName('video');"
            + "for(var i=0;i<v.length;i++){var s=v[i].currentSrc||v[i].src;"
            + "if(!s){var c=v[i].getElementsByTagName('source');if(c.length>0){s=c[0].src;}}"
            + "if(s&&window.phoenix){window.phoenix.OnVideoFound(s);}}})()";

    public final Activity activity;

    public SniffWebViewClient(Activity activity) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return false;
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        super.onLoadResource(view, url);
        String path = url.toLowerCase();
        if (path.contains(".mp4") || path.contains(".m3u8")) {
            Logger.debug("sniff", "media====" + url);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (!activity.isFinishing()) {
            view.loadUrl(SNIFF_JS);
        }
    }
}
