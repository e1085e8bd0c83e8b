/*
 * Creates a JavaScript-enabled WebView in code, gives it a fixed user agent string, and adds it to
 * ll_root_view. It exposes the activity to page scripts under the name "phoenix" and attaches the
 * sniffing chrome and page clients. A Pinterest pin page is loaded after a 1-second delay. The
 * same URL goes to VideoParserManager, and its callback logs any 720p mp4 URL found in the
 * returned data. onDestroy clears form data, history, cache, cookies and two WebView databases,
 * then detaches and destroys the WebView.
 */
package pin.pinterest.downloader.activities;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;

import butterknife.Bind;

import sniff.LoadUrlRunnable;
import sniff.SniffChromeClient;
import sniff.SniffWebViewClient;

import pin.pinterest.downloader.base.PBaseActivity;
import pin.pinterest.downloader.bean.EventInfo;
import pin.pinterest.video.downloader.pinterest.downloader.R;

import videoparser.VideoParseRequest;
import videoparser.VideoParserManager;

import common.Logger;

public class WebViewActivity extends PBaseActivity {

    @Bind(R.id.ll_root_view)
    public LinearLayout ll_root_view;

    /**
     * Created in initView rather than bound from the layout, so it has to be added to ll_root_view
     * and removed by hand.
     */
    public WebView webView;

    /**
     * Page JavaScript can call this as phoenix.OnVideoFound(...). WebView calls such methods on a
     * background thread, and this one only logs the string.
     */
    @JavascriptInterface
    public void OnVideoFound(String videoStr) {
        Logger.debug("!=!", "OnVideoFound====" + videoStr);
    }


    @Override
    public void initView(View rootView) {
        webView = new WebView(this);

        WebSettings mWebSettings = webView.getSettings();
        mWebSettings.setJavaScriptEnabled(true);
        mWebSettings.setUseWideViewPort(true);
        mWebSettings.setLoadWithOverviewMode(true);
        mWebSettings.setNeedInitialFocus(true);
        mWebSettings.setSupportZoom(true); // Need support scaling
        mWebSettings.setBuiltInZoomControls(true); // set support zoom
        mWebSettings.setEnableSmoothTransition(true); // enable smooth transition
        mWebSettings.setPluginState(WebSettings.PluginState.ON); // set plugin
        mWebSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        mWebSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        mWebSettings.setDisplayZoomControls(false); // hide zoom
        mWebSettings.setAllowContentAccess(true);
        mWebSettings.setAllowFileAccess(true);
        mWebSettings.setDomStorageEnabled(true);
        mWebSettings.setDatabaseEnabled(true);
        mWebSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        mWebSettings.setUserAgentString("Opera/9.80 (Windows NT 6.0) Presto/2.12.388 Version/12.14");
        // This is a static switch that applies to every WebView in the app, not just this one.
        WebView.setWebContentsDebuggingEnabled(false);
        ll_root_view.addView(webView);
        // The activity itself is the exposed object, so only its @JavascriptInterface methods are
        // callable from the page.
        webView.addJavascriptInterface(this, "phoenix");
        webView.clearFormData();
        // Deletes these database files from the app's storage before loading starts.
        // deleteDatabase just returns false when a file does not exist.
        deleteDatabase("webview.db");
        deleteDatabase("webviewCache.db");
        if (null != webView) {
            webView.setWebChromeClient(new SniffChromeClient(this));
            webView.setWebViewClient(new SniffWebViewClient(this));
            // LoadUrlRunnable receives the activity and the URL and runs 1000 ms later on the
            // view's handler.
            webView.postDelayed(new LoadUrlRunnable(this, "https://www.pinterest.com/pin/985231158744702/"), 1000);
        }

        final String pageUrl = "https://www.pinterest.com/pin/985231158744702/";
        final VideoParseRequest.VideoParseCallback currentCallback = new VideoParseRequest.VideoParseCallback() {
            @Override
            public void onResult(boolean isVideo, String data) {
                Logger.debug("!=!", "data===" + data);
                // Takes the last occurrence of the 720p marker, then the first `.mp4"` after it.
                int index1 = data.lastIndexOf("{\"V_720P\":{\"url\":\"");
                int index2 = data.indexOf(".mp4\"", index1);
                if (index1 != -1 && index2 != -1) {
                    index1 += 18;
                    String videoUrl = data.substring(index1, index2);
                    videoUrl += ".mp4";
                    Logger.debug("!=!", "videoUrl==" + videoUrl);
                }
            }
        };

        VideoParserManager videoParser = VideoParserManager.getInstance();
        // Only url and callback are given values. Referer, cookie, user agent and post data are
        // all left null.
        VideoParseRequest videoParseRequest = new VideoParseRequest();
        videoParseRequest.url = pageUrl;
        videoParseRequest.referer = null;
        videoParseRequest.callback = currentCallback;
        videoParseRequest.cookie = null;
        videoParseRequest.userAgent = null;
        videoParseRequest.postData = null;
        videoParser.parse(videoParseRequest);
    }

    @Override
    public void onDestroy() {
        // Unlike the privacy-policy screen, super.onDestroy runs before the WebView cleanup here.
        super.onDestroy();
        webView.clearFormData();
        //清除历史记录
        webView.clearHistory();
        //清除网页访问留下的缓存 //由于内核缓存是全局的因此这个方法不仅仅针对webview而是针对整个应用程序.
        webView.clearCache(true);
        // CookieManager is a single instance for the process, so this removes every cookie held by
        // every WebView in the app.
        CookieSyncManager.createInstance(this);
        CookieManager.getInstance().removeAllCookie();
        deleteDatabase("webview.db");
        deleteDatabase("webviewCache.db");
        // Taken out of the layout first, as WebView.destroy requires, then released.
        ((ViewGroup) webView.getParent()).removeView(webView);
        webView.destroy();
    }

    @Override
    public void onEvent(EventInfo eventInfo) {
    }

    @Override
    public int getLayoutId() {
        return R.layout.a_activity_webview;
    }
}
