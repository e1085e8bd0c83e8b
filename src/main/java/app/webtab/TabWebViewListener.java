/*
 * Receives page events from a tab's web view and turns them into app-wide EventUtil posts, most of
 * them only while that tab is the one shown. It also keeps per-tab state on the BrowserTab: it
 * resets and applies the SSL decision, clears download items on history updates, creates the
 * custom view controller on demand, records the last URL in preferences and queues history saves
 * on the shared executor. Downloads and SSL errors pass through a permission request or a
 * confirmation dialog before anything is done.
 */
package app.webtab;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.text.TextUtils;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebHistoryItem;
import android.webkit.WebResourceResponse;

import com.mobile.utils.SPUtils;

import pin.pinterest.downloader.dialog.PCustomDialog;
import pin.pinterest.downloader.utils.DownloadUtil;
import pin.pinterest.downloader.constant.EventConstants;
import pin.pinterest.downloader.utils.EventUtil;
import pin.pinterest.downloader.utils.ImageUtil;
import pin.pinterest.downloader.utils.PermissionUtil;
import pin.pinterest.downloader.webcore.MixedWebView;
import pin.pinterest.downloader.widget.video.CustomViewController;
import pin.pinterest.video.downloader.pinterest.downloader.R;

import common.AppHelper;
import pageevent.PageEventReporter;
import webapi.WebViewBridge;
import webapi.WebViewEventListener;

public class TabWebViewListener implements WebViewEventListener {

    public final BrowserTab tab;

    public TabWebViewListener(BrowserTab tab) {
        this.tab = tab;
    }

    @Override
    public void onReceivedIcon(Bitmap bitmap) {
        if (BrowserTab.isCurrentTab(tab)) {
            EventUtil.post(EventConstants.EVT_PAGE_RECEIVED_FAVICON, bitmap);
        }
    }

    @Override
    public void onReceivedTitle(String title) {
        if (BrowserTab.isCurrentTab(tab)) {
            EventUtil.post(EventConstants.EVT_PAGE_RECEIVED_TITLE, title);
        }
    }

    @Override
    public void onConsoleMessage(WebViewBridge webView, Object msg) {
    }

    @Override
    public void onPageStarted(String url) {
        // Clearing first means a choice made on the previous page is not reused for the new one.
        tab.sslDecision = 0;

        // Events are only posted for the tab that is currently shown
        if (BrowserTab.isCurrentTab(tab)) {
            EventUtil.post(EventConstants.EVT_PAGE_LOAD_START, url);
            PageEventReporter.report(1, tab.webView, url);
        }
    }

    @Override
    public void onPageFinished(String url) {
        if (BrowserTab.isCurrentTab(tab)) {
            EventUtil.post(EventConstants.EVT_PAGE_LOAD_FINISHED, url);
            PageEventReporter.report(2, tab.webView, url);
        }
    }

    @Override
    public void onProgressChanged(int progress) {
        if (BrowserTab.isCurrentTab(tab)) {
            EventUtil.post(EventConstants.EVT_PAGE_PROGRESS_CHANGED, progress);
        }
    }

    @Override
    public void onScriptMessage(String url) {
    }

    @Override
    public boolean shouldOverrideUrlLoading(String url) {
        if (BrowserTab.isCurrentTab(tab)) {
            EventUtil.post(EventConstants.EVT_PAGE_OVERRIDE_URL, url);
        }
        return false;
    }

    @Override
    public void onPageCancelled(String url) {
        if (BrowserTab.isCurrentTab(tab)) {
            EventUtil.post(EventConstants.EVT_PAGE_LOAD_CANCELED, url);
        }
    }

    @Override
    public void onReceivedError(boolean isMainFrameError) {
        // Only main-frame errors on the current tab post EVT_PAGE_DESK_SWITCH;
        // EVT_PAGE_INIT_FINISH below is posted for every error and every tab.
        if (isMainFrameError) {
            if (tab.equals(TabManager.getInstance(tab.context).getCurrentTab())) {
                EventUtil.post(EventConstants.EVT_PAGE_DESK_SWITCH);
            }
        }
        EventUtil.post(EventConstants.EVT_PAGE_INIT_FINISH);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(String url) {
        return null;
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onViewCreated(WebViewBridge view) {
    }

    @Override
    public void onHideCustomView() {
        if (tab.customViewController != null) {
            tab.customViewController.onHideCustomView();
        }
    }

    @Override
    public void onShowCustomView(View view, Object callback) {
        // Created on first use and kept on the tab; tab.context must be an Activity or the cast
        // throws ClassCastException.
        if (tab.customViewController == null) {
            tab.customViewController = new CustomViewController((Activity) tab.context);
        }
        tab.customViewController.onShowCustomView(tab.webView, view, callback);
    }

    @Override
    public void onCustomViewRemoved() {
        if (BrowserTab.isCurrentTab(tab)) {
            EventUtil.post(EventConstants.EVT_PAGE_LOAD_FAILED);
        }
    }

    @Override
    public boolean onUpdateHistory(String url) {
        // A history update discards the download items collected for this tab.
        if (tab.downloadItems != null) {
            // A CopyOnWriteArrayList, so clearing does not disturb an iteration in progress
            // elsewhere.
            tab.downloadItems.clear();
        }
        EventUtil.post(EventConstants.EVT_PAGE_UPDATE_HISTORY);
        // Unlike most callbacks here, this posts for any tab, not just the current one.
        return false;
    }

    @Override
    public void onReset(String url) {
        EventUtil.post(EventConstants.EVT_PAGE_VISIBLE);
    }

    @Override
    public void onShowFileChooser(ValueCallback<?> filePathCallback, String preference, WebChromeClient.FileChooserParams params) {
        if (BrowserTab.isCurrentTab(tab)) {
            EventUtil.post(EventConstants.EVT_PAGE_SHOW_FILE_CHOOSER);
        }
    }

    @Override
    public void onWebViewAttached(WebViewBridge webViewBridge, String url, String title) {
        // Preferences change only when the URL differs from the saved lastUrl, so reattaching the
        // same page keeps the earlier lastTime.
        if (!SPUtils.getString("lastUrl", "").equals(url)) {
            SPUtils.put("lastUrl", url);
            SPUtils.put("lastTime", System.currentTimeMillis());
        }

        // With a title present, the current back-forward entry supplies the URL, title and favicon
        // saved in the background; the report below then uses that entry's URL, or the passed URL
        // when there is no entry.
        if (!TextUtils.isEmpty(title)) {
            MixedWebView mixedWebView = (MixedWebView) webViewBridge;
            WebHistoryItem lastItem = mixedWebView.copyBackForwardList().getCurrentItem();
            if (lastItem != null) {
                url = lastItem.getUrl();
                title = lastItem.getTitle();
                Bitmap bitmap = lastItem.getFavicon();
                byte[] icon = ImageUtil.getBytesFromBitmap(bitmap);
                BrowserTab.executor.execute(new BrowserTab.HistorySaveTask(url, title, icon));
            }
            PageEventReporter.report(3, tab.webView, url);
        }
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        // Nothing happens when storage permission is denied.
        PermissionUtil.requestPermission((Activity) tab.context, PermissionUtil.PERMISSION_STORAGE, new PermissionUtil.PermissionListener() {

            @Override
            public void onGranted() {
                    // The web view may be null by the time the grant arrives.
                    if (tab.webView == null) {
                        return ;
                    }
                    // Only the current tab queues a download, passing the page's original URL
                    // along.
                    if (BrowserTab.isCurrentTab(tab)) {
                        DownloadUtil.addRequest(tab.context, url, contentDisposition, mimetype, tab.webView.getOriginUrl());
                    }
                    // A link differing from the loaded page also posts EVT_PAGE_DESK_SWITCH;
                    // EVT_PAGE_LOAD_CANCELED is posted either way.
                    if (url != null && !url.equals(tab.webView.getUrl())) {
                        EventUtil.post(EventConstants.EVT_PAGE_DESK_SWITCH);
                    }
                    EventUtil.post(EventConstants.EVT_PAGE_LOAD_CANCELED);
            }

            @Override
            public void onDenied() {

            }
        });
    }

    @Override
    public void onReceivedSslError(Object handler, SslError error) {
        // A decision already made for this page is applied without asking again
        if (tab.sslDecision != 0) {
            // Decision 1 passes true to handleSslResult and 2 passes false.
            if (tab.webView != null) {
                tab.webView.handleSslResult(handler, tab.sslDecision == 1);
            }
            return;
        }
        // Only the first error while the list is empty opens a dialog; later ones just join the
        // list, which is also how this first handler gets into the answer.
        if (tab.pendingSslErrors.size() == 0) {
            PCustomDialog dialog = new PCustomDialog();
            dialog.context = tab.context;
            dialog.titleText = AppHelper.getString(R.string.web_security_warning);
            dialog.messageText = AppHelper.getString(R.string.web_ssl_warnings_header);
            dialog.cancelable = false;
            PCustomDialog.ClickCallback confirmCallback = new PCustomDialog.ClickCallback() {
                @Override
                public void onClick(PCustomDialog dialog) {
                    dialog.dismissDialog();
                    // With three errors before the user answers, the list holds three handlers;
                    // continue resolves all three with true, stores 1 and empties the list, and
                    // later errors on this page are answered at once.
                    for (Object h : tab.pendingSslErrors) {
                        if (tab.webView != null) {
                            tab.webView.handleSslResult(h, true);
                        }
                    }
                    tab.sslDecision = 1;
                    tab.pendingSslErrors.clear();
                }
            };
            dialog.confirmListener = confirmCallback;
            dialog.confirmText = AppHelper.getString(R.string.pin_base_continue);
            PCustomDialog.ClickCallback cancelCallback = new PCustomDialog.ClickCallback() {
                @Override
                public void onClick(PCustomDialog dialog) {
                    dialog.dismissDialog();
                    // Mirrors continue but rejects every queued handler and stores decision 2.
                    for (Object h : tab.pendingSslErrors) {
                        if (tab.webView != null) {
                            tab.webView.handleSslResult(h, false);
                        }
                    }
                    tab.sslDecision = 2;
                    tab.pendingSslErrors.clear();
                }
            };
            dialog.cancelListener = cancelCallback;
            dialog.cancelText = AppHelper.getString(R.string.pin_base_cancel);
            dialog.showInContext();
        }
        // Added after the dialog is shown; the button callbacks read the list only when clicked.
        tab.pendingSslErrors.add(handler);
    }

}
