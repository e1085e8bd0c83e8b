/*
 * Sets up an Android WebView for browsing and passes its page, history, download, resource and
 * error events to one WebViewEventListener, while offering navigation, history, hit testing and
 * settings through the WebViewBridge interface. The constructor applies the settings, turns on
 * cookies, registers the "phoenix" JavaScript bridge and installs a download listener, an inline
 * WebViewClient and a TWebViewChromeClient. Both clients read the public listener field on each
 * event, so events that arrive while it is null are dropped. The clients also keep the
 * pageStarted, pageFinished and loadError flags that onDestroy, isLoadError and the error callback
 * rely on. onDestroy must be the last call on an instance, because it detaches both clients and
 * destroys the view.
 */
package pin.pinterest.downloader.webcore;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebBackForwardList;
import android.webkit.WebHistoryItem;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import pin.pinterest.downloader.dialog.PCustomDialog;
import pin.pinterest.downloader.utils.CommonUtil;
import pin.pinterest.downloader.utils.UrlUtil;
import pin.pinterest.video.downloader.pinterest.downloader.R;

import webmodel.HistoryEntry;
import webmodel.HitResult;

import webapi.WebViewBridge;
import webapi.WebViewCallback;
import webapi.WebViewEventListener;

import webjs.VideoDetectorBridge;

import common.AppHelper;
import common.Logger;

public class TWebView extends WebView implements WebViewBridge {

    // --- listener ---
    public WebViewEventListener listener = null;

    // --- web status ---
    public boolean pageStarted = false, pageFinished = false, loadError = false;

    // --- bridges ---
    public final Map<String, String> requestHeaders = new HashMap<>();
    /**
     * Registered as the "phoenix" JavaScript interface and also called directly from
     * onLoadResource; onDestroy unlinks it from this view and sets it to null, which the null
     * check in onLoadResource depends on.
     */
    public VideoDetectorBridge videoBridge;

    public TWebView(Context context) {
        this(context, null);
    }

    public TWebView(final Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.webViewStyle);
    }

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    public TWebView(final Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOverScrollMode(OVER_SCROLL_NEVER);
        // base config
        final WebSettings settings = getSettings();
        // JavaScript must be on for pages to reach the interface added below.
        settings.setJavaScriptEnabled(true);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        settings.setMinimumFontSize(1);
        settings.setMinimumLogicalFontSize(1);
        settings.setPluginState(WebSettings.PluginState.ON);
        settings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        // Wide viewport with overview mode lays pages out at their declared viewport width and
        // opens them zoomed out to fit the screen.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setDefaultFontSize(16);
        settings.setDefaultFixedFontSize(13);
        // Multiple windows are off in the pre-install build, so the chrome client's onCreateWindow
        // is then not called for new-window requests.
        settings.setSupportMultipleWindows(!CommonUtil.isPreInstallVersion());
        settings.setEnableSmoothTransition(true);
        settings.setAllowContentAccess(true);
        settings.setAllowFileAccess(true);
        settings.setDatabaseEnabled(true);
        // Database files go in the app's private "db" directory from Context.getDir.
        settings.setDatabasePath(getContext().getDir("db", Context.MODE_PRIVATE).getPath());
        settings.setDomStorageEnabled(true);

        // setSafeBrowsingEnabled only exists from API 26, hence the guard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            settings.setSafeBrowsingEnabled(false);
        }

        setWebContentsDebuggingEnabled(false);

        // Compatibility mode lets WebView decide which insecure subresources an HTTPS page may
        // still load.
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

        CookieManager.getInstance().setAcceptCookie(true);
        // Third-party cookies are enabled per WebView instance, which is why this view is passed
        // in.
        CookieManager.getInstance().setAcceptThirdPartyCookies(this, true);

        // bridges
        videoBridge = new VideoDetectorBridge(this);
        // The name must match the removeJavascriptInterface call in onDestroy.
        addJavascriptInterface(videoBridge, "phoenix");

        setHorizontalScrollBarEnabled(false);
        setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // With no listener the download request is ignored.
                if (listener != null) {
                    listener.onDownloadStart(url, userAgent, contentDisposition, mimetype, contentLength);
                }
            }
        });

        setWebViewClient(new WebViewClient() {

            @Override
            public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                super.doUpdateVisitedHistory(view, url, isReload);

                if (listener != null) {
                    // The snapshot's current item URL is preferred; the callback's url is used
                    // when the item or its URL is null.
                    WebBackForwardList list = TWebView.this.copyBackForwardList();

                    WebHistoryItem item = list.getCurrentItem();
                    if (item != null && item.getUrl() != null) {
                        listener.onUpdateHistory(item.getUrl());
                    } else {
                        listener.onUpdateHistory(url);
                    }

                    // On API levels up to M the listener also gets onPageCommitVisible from here,
                    // with the callback's url.
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
                        if (listener != null) {
                            listener.onPageCommitVisible(url);
                        }
                    }
                }
            }

            @Override
            public void onFormResubmission(WebView view, Message dontResend, Message resend) {
                super.onFormResubmission(view, dontResend, resend);
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
                if (listener != null) {
                    listener.onLoadResource(url);
                }

                // The check uses the host of the page's URL, not of the loaded resource: a page on
                // m.facebook.com contains "facebook.com", so video detection is skipped for all
                // its resources. Any exception, such as a null host, is caught and leaves
                // detection on.
                boolean blocked = false;
                final String rootUrl = TWebView.this.getUrl();
                try {
                    final String adult[] = new String[]{"facebook.com", "xnxx", "xvideos", "pornhub", "youporn.", "redtube.", "spankbang."};
                    String host = UrlUtil.getDomainForUrl(rootUrl);
                    for (String sub : adult) {
                        if (host.contains(sub)) {
                            blocked = true;
                            break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if ((!blocked) && videoBridge != null) {
                    for (String suffix : VideoDetectorBridge.VIDEO_SUFFIXES) {
                        try {
                            URL urlObj = new URL(url);
                            if (urlObj.getPath().endsWith(suffix)) {
                                videoBridge.OnVideoFound(url, view.getTitle());
                            }
                        } catch (Exception e) {
                            Logger.logError(e);
                        }
                    }
                }
            }

            @Override
            public void onPageCommitVisible(WebView view, String url) {
                super.onPageCommitVisible(view, url);
                if (listener != null) {
                    listener.onPageCommitVisible(url);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Lets onDestroy and onReceivedError tell a finished page from one still loading.
                TWebView.this.pageFinished = true;
                if (listener != null) {
                    listener.onPageFinished(url);
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                TWebView.this.pageStarted = true;
                // Cleared on every start so a new load counts as in progress until onPageFinished.
                pageFinished = false;
                if (listener != null) {
                    listener.onPageStarted(url);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                loadError = true;
                // Errors arriving after onPageFinished still set loadError but are not forwarded.
                if (!pageFinished && listener != null) {
                    listener.onReceivedError();
                }
            }

            @SuppressWarnings("deprecation")
            @Override
            public void onReceivedHttpAuthRequest(final WebView view,
                                                  final HttpAuthHandler handler, String host, String realm) {
                String username = null;
                String password = null;
                // Saved credentials are used only when the handler allows reuse and the stored
                // array holds exactly two entries; both must be non-null to skip the dialog.
                boolean reuseHttpAuthUsernamePassword = handler.useHttpAuthUsernamePassword() && view != null;

                if (reuseHttpAuthUsernamePassword) {
                    String[] credentials = view.getHttpAuthUsernamePassword(host, realm);
                    if (credentials != null && credentials.length == 2) {
                        username = credentials[0];
                        password = credentials[1];
                    }
                }

                if (username != null && password != null) {
                    handler.proceed(username, password);
                } else {
                    // Fields are pre-filled with whichever saved value is non-null.
                    final View authView = AppHelper.inflate(R.layout.d_dialog_authentication_item);
                    if (username != null) {
                        ((EditText) authView.findViewById(R.id.edit_input_username))
                                .setText(username);
                    }
                    if (password != null) {
                        ((EditText) authView.findViewById(R.id.edit_input_password))
                                .setText(password);
                    }

                    // The host is substituted into the format string for the dialog title.
                    String title = String.format(context.getResources()
                            .getString(R.string.authentication_dialog_title), host);

                    PCustomDialog dialog = new PCustomDialog();
                    dialog.context = context;
                    dialog.cancelListener = null;
                    dialog.cancelText = AppHelper.getString(R.string.pin_settings_dialog_cancel);
                    dialog.titleText = title;
                    dialog.messageText = "";
                    dialog.customView = authView;
                    dialog.confirmListener = new PCustomDialog.ClickCallback() {
                        @Override
                        public void onClick(PCustomDialog me) {
                            me.dismissDialog();
                            String username = ((EditText) authView.findViewById(R.id.edit_input_username))
                                    .getText().toString();
                            String password = ((EditText) authView.findViewById(R.id.edit_input_password))
                                    .getText().toString();
                            // Saving the pair under host and realm lets the next request for the
                            // same realm take the reuse path above without a dialog.
                            TWebView.this.setHttpAuthUsernamePassword(host, realm, username, password);
                            handler.proceed(username, password);
                        }
                    };
                    dialog.confirmText = AppHelper.getString(R.string.pin_settings_dialog_ok);
                    dialog.cancelListener = new PCustomDialog.ClickCallback() {
                        @Override
                        public void onClick(PCustomDialog me) {
                            me.dismissDialog();
                            handler.cancel();
                        }
                    };
                    dialog.cancelText = AppHelper.getString(R.string.pin_settings_dialog_cancel);
                    // Closing the dialog without a button still answers the request by cancelling
                    // it.
                    dialog.setDismissListener(new PCustomDialog.DismissListener() {
                        @Override
                        public void onDismiss() {
                            handler.cancel();
                        }
                    });
                    dialog.showInContext();

                    authView.findViewById(R.id.edit_input_username).requestFocus();
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Neither proceed nor cancel is called here; the handler goes to the listener, and
                // handleSslResult can later answer it.
                if (listener != null) {
                    listener.onReceivedSslError(handler, error);
                }
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                // Read once: onDestroy may clear the field on the UI thread meanwhile.
                WebViewEventListener eventListener = listener;
                // A null response from the listener falls through to WebView's normal network
                // load.
                if (eventListener != null) {
                    WebResourceResponse response = eventListener.shouldInterceptRequest(url);
                    if (response != null) {
                        return response;
                    }
                }
                return super.shouldInterceptRequest(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false when there is no listener lets WebView load the URL itself.
                return listener != null && listener.shouldOverrideUrlLoading(url);
            }
        });

        // The chrome client reads this view's listener field, so it follows listener changes and
        // the clearing in onDestroy.
        setWebChromeClient(new TWebViewChromeClient(this));
    }

    @Override
    public boolean canGoBack() {
        return super.canGoBack();
    }

    @Override
    public boolean canGoForward() {
        return super.canGoForward();
    }

    @Override
    public int computeVerticalScrollExtent() {
        // Called by the framework whenever the scroll extent is computed, so it serves as a scroll
        // notification to the listener.
        if (listener != null) {
            listener.onVerticalScroll();
        }
        return super.computeVerticalScrollExtent();
    }

    @Override
    public void evaluateJavascript(String js) {
        // No result callback is passed, so any value the script returns is discarded.
        super.evaluateJavascript(js, null);
    }

    @Override
    public void restoreViewState(Bundle state) {
        restoreState(state);
    }

    @Override
    public int getHistoryCount() {
        // Each call takes a fresh copy of the history list.
        WebBackForwardList list = this.copyBackForwardList();
        return list.getSize();
    }

    @Override
    public int getHistoryIndex() {
        WebBackForwardList list = this.copyBackForwardList();
        return list.getCurrentIndex();
    }

    @Override
    public HistoryEntry getHistoryItem(int index) {
        WebBackForwardList list = this.copyBackForwardList();
        // Returns null when there is no item at the index; the fourth HistoryEntry argument is
        // always null here.
        WebHistoryItem item = list.getItemAtIndex(index);
        if (item != null) {
            return new HistoryEntry(
                    item.getUrl(),
                    item.getTitle(),
                    item.getOriginalUrl(),
                    null
            );
        }
        return null;
    }

    @Override
    public HitResult getHitResult() {
        // Any exception from getHitTestResult, or a null result, gives type 0 with no extra.
        HitTestResult result = null;
        try {
            result = this.getHitTestResult();
        } catch (Exception ignored) {
        }
        if (result == null) {
            return new HitResult(0, null);
        }

        int type = 0;
        // Framework hit types map to 1 to 9, and every other type maps to 0; a tap on an image
        // gives IMAGE_TYPE, so type 5, with the image URL as extra.
        switch (result.getType()) {
            case HitTestResult.ANCHOR_TYPE:
                type = 1;
                break;
            case HitTestResult.PHONE_TYPE:
                type = 2;
                break;
            case HitTestResult.GEO_TYPE:
                type = 3;
                break;
            case HitTestResult.EMAIL_TYPE:
                type = 4;
                break;
            case HitTestResult.IMAGE_TYPE:
                type = 5;
                break;
            case HitTestResult.IMAGE_ANCHOR_TYPE:
                type = 6;
                break;
            case HitTestResult.SRC_ANCHOR_TYPE:
                type = 7;
                break;
            case HitTestResult.SRC_IMAGE_ANCHOR_TYPE:
                type = 8;
                break;
            case HitTestResult.EDIT_TEXT_TYPE:
                type = 9;
                break;
            default:
                type = 0;
                break;
        }

        return new HitResult(type, result.getExtra());
    }

    public Map<String, String> getRequestHeaders() {
        return this.requestHeaders;
    }

    @Override
    public WebSettings getSettings() {
        return super.getSettings();
    }

    @Override
    public boolean isLoadError() {
        return loadError;
    }

    @Override
    public void loadUrl(String url) {
        try {
            // Cleared first so an error from the previous load does not carry over to this one.
            loadError = false;
            // Non-empty requestHeaders are sent with the load; if that call throws, the URL is
            // loaded again without headers.
            if (this.requestHeaders.size() > 0) {
                super.loadUrl(url, this.requestHeaders);
                return;
            }
        } catch (Exception e) {
            Logger.logError(e);
        }
        super.loadUrl(url);
    }

    @Override
    public void onDestroy() {

        // Loading is stopped only while a page has started and not yet finished.
        if (this.pageStarted && !this.pageFinished) {
            this.stopLoading();
        }
        // Cleared before teardown so callbacks fired during the steps below reach no listener.
        listener = null;
        getSettings().setJavaScriptEnabled(false);
        removeJavascriptInterface("phoenix");
        clearHistory();
        setWebChromeClient(null);
        setWebViewClient(null);
        setOnLongClickListener(null);
        if (videoBridge != null) {
            videoBridge.webView = null;
            videoBridge = null;
        }
        // The view is removed from its parent before destroy; the cast assumes the parent is a
        // ViewGroup.
        if (this.getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        super.destroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // resumeTimers acts on the JavaScript timers of every WebView in the process, not only
        // this one.
        resumeTimers();
    }

    @Override
    public void reload() {
        super.reload();
        // Cleared after the reload is requested, so an error it reports sets the flag again.
        this.loadError = false;
    }

    @Override
    public void requestFocusNodeHref(Message hrefMsg) {
        super.requestFocusNodeHref(hrefMsg);
    }

    @Override
    public void setNoImage(boolean block) {
        // Inverted: true stops images from loading automatically.
        getSettings().setLoadsImagesAutomatically(!block);
    }

    @Override
    public void setTextZoom(int percent) {
        getSettings().setTextZoom(percent);
    }

    @Override
    public void setUserAgent(String ua) {
        getSettings().setUserAgentString(ua);
    }

    @Override
    public void setWebViewListener(WebViewEventListener listener) {
        this.listener = listener;
    }

    @Override
    public void setWindow(boolean isInWindow) {
    }

    @Override
    public void attachNewWindow(WebViewBridge view, Object resultMsg) {
        // resultMsg must be the Message from onCreateWindow, with a WebViewTransport as obj, and
        // view must be a WebView; sending it hands the new view to the framework, and null does
        // nothing.
        if (resultMsg != null) {
            Message msg = (Message) resultMsg;
            WebViewTransport trans = (WebViewTransport) msg.obj;
            trans.setWebView((WebView) view);
            msg.sendToTarget();
        }
    }

    @Override
    public void handleSslResult(Object sslErrorHandler, boolean allow) {
        // Expects the SslErrorHandler that onReceivedSslError passed to the listener.
        SslErrorHandler handler = (SslErrorHandler) sslErrorHandler;
        if (allow) {
            handler.proceed();
        } else {
            handler.cancel();
        }
    }

    public static class EmptyWebViewCallback implements WebViewCallback {

    }
}
