/*
 * Stacks several child browser views inside one FrameLayout and presents them to callers as a
 * single WebViewBridge. Navigations that open a new view push it onto the TWebHisList in history,
 * and most bridge calls are forwarded to history.getCurrent(). Events from the child views come
 * back through the WebViewEventListener methods here, which update currentUrl, pageTitle, progress
 * and the navigation flags before passing the event on to webViewListener. A simulated progress
 * counter runs on messageHandler, a WebViewHandler bound to the main looper, which also retries
 * loads and shows the long-press menu. Most callbacks filter out the bundled start page, so it
 * does not reach the listener as a real page.
 */
package pin.pinterest.downloader.webcore;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewTreeObserver;
import android.webkit.ValueCallback;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.core.view.ViewCompat;

import com.mobile.utils.SPUtils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.webview.UrlParts;
import app.webview.WebViewRefresher;

import pin.pinterest.downloader.constant.EventConstants;
import pin.pinterest.downloader.constant.JsConstants;
import pin.pinterest.downloader.dialog.PCustomDialog;
import pin.pinterest.downloader.utils.CommonUtil;
import pin.pinterest.downloader.utils.EventUtil;
import pin.pinterest.downloader.utils.FileUploadUtil;
import pin.pinterest.downloader.widget.SlideLayout;
import pin.pinterest.video.downloader.pinterest.downloader.R;

import webapi.WebViewBridge;
import webapi.WebViewCallback;
import webapi.WebViewEventListener;

import webmodel.HistoryEntry;
import webmodel.HitResult;

import webresource.WebResourceHelper;

import common.ActivityUtil;
import common.AppHelper;
import common.Logger;
import w4.ScreenHelper;

public class MixedWebView extends FrameLayout implements WebViewBridge, WebViewEventListener, View.OnLongClickListener,
        ViewTreeObserver.OnGlobalLayoutListener {
    static final String TAG = "mixedwebview";
    /**
     * One worker shared by all instances, so the disconnects queued by cancelConnections run one
     * after another, off the calling thread.
     */
    public static final ExecutorService connectionExecutor = Executors.newSingleThreadExecutor();
    /**
     * Static, so it stays set across instances once any of them has attached; both branches of
     * init end in attachCore anyway.
     */
    public static boolean coreAttached = false;
    /**
     * createWebView builds every child view through this class's Context constructor by
     * reflection.
     */
    public final Class webViewClass = TWebView.class;
    public final WebViewCallback webViewFactory = new TWebView.EmptyWebViewCallback();
    /**
     * Stack of child views whose index and histories fields are read directly here; most methods
     * dereference it without a null check.
     */
    public TWebHisList history;
    public boolean destroyed = false;
    /**
     * Holds a loadDataWithBaseURL call made before the first onUpdateHistory; the five values are
     * stored in argument order and replayed in that order once loaded turns true.
     */
    public UrlParts pendingLoadData = null;
    /**
     * -1 means no gesture is being tracked; ACTION_DOWN sets both values and ACTION_UP or
     * ACTION_CANCEL resets them.
     */
    public int downY = -1, downX = -1;
    public String currentUrl = null;
    public String originUrl = null;
    /**
     * current title of the page
     */
    public String pageTitle = null;
    // listener to notify client
    public WebViewEventListener webViewListener = null;
    public boolean paused = false;
    public View errorView = null;
    /**
     * Ranges from 0 to 100. The WHAT_UPDATE_PROGRESS ticker raises values below 90 one step at a
     * time, and during a load only completeProgress sets it to 100.
     */
    public int progress = 0;
    public int lastTouchX = 0, lastTouchY = 0;
    public boolean noImage = false;
    public int textZoom = 100;
    public String userAgent = null;
    /**
     * Cleared when a load starts, and set by onUpdateHistory, onReceivedError and onDownloadStart;
     * while it is false, canGoForward answers false and reload requests currentUrl again instead
     * of reloading in place.
     */
    public boolean userNavigated = false;
    public SlideLayout slideLayout = null;
    public Bundle savedState = null;
    public boolean slideTouched = false;
    /**
     * Set and cleared by onGlobalLayout; onScrollEnd leaves the swipe layout disabled while it is
     * true.
     */
    public boolean keyboardVisible = false;
    /**
     * Tracks whether the top bar was last shown or hidden, so that an up or cancel event posts
     * EVT_PAGE_SCROLL_DOWN only when there is a change to report.
     */
    public boolean topBarVisible = true;
    // indicate direction of scrolling event: 1 up, 2 down, 3 left, 4 right, -1 none.
    public int gestureDirection = -1;
    /**
     * Set by onPageStarted and cleared when a new load begins; onLoadResource finishes progress
     * early only while it is true.
     */
    public boolean pageStarted = false;
    /**
     * getFavicon returns null until the current page has delivered an icon.
     */
    public boolean iconReceived = false;
    /**
     * False until the first onUpdateHistory, which arrives from the start page. Until then loadUrl
     * only records currentUrl and loadDataWithBaseURL only stores pendingLoadData.
     */
    public boolean loaded = false;
    /**
     * urls of blocked ads
     */
    public final CopyOnWriteArrayList<String> blockedAdUrls = new CopyOnWriteArrayList<>();
    /**
     * cancelConnections drains this on the executor; the copy-on-write list lets that loop iterate
     * while other threads add connections.
     */
    public final List<HttpURLConnection> connections = new CopyOnWriteArrayList<HttpURLConnection>();
    /**
     * Stays -1 until the first configuration change; after that, onGlobalLayout skips passes while
     * the live configuration disagrees with it.
     */
    public int orientation = -1;
    /**
     * Set by WebViewHandler when it builds the long-press menu, 1 when the hit is an image and 0
     * otherwise, and sent to the page by the ad-block menu entry.
     */
    public int menuHitType;
    /**
     * Time of the last finger release, compared by shouldOverrideUrlLoading to tell a fresh tap
     * from a navigation the page started itself.
     */
    public long lastTouchTime;

    public MixedWebView(Context context, AttributeSet attribute) {
        super(context, attribute);
        init();
    }

    public MixedWebView(Context context) {
        super(context);
        init();
    }

    /**
     * Cap on the number of child views in history: 1 on pre-install builds and 6 otherwise. Once
     * the cap is reached, loads reuse the current view instead of pushing a new one.
     */
    private int getWebViewMaxCount() {
        return CommonUtil.isPreInstallVersion() ? 1 : 6;
    }

    @Override
    public void onPageFinished(String url) {
        try {
            if ("file:///android_asset/start.html".equals(url)) {
                return;
            }

            if (webViewListener != null) {
                webViewListener.onPageFinished(url);
            }

            // The page style is applied after the listener has been told, so the restyle runs for
            // every finished page except the start page.
            applyPageStyle();
        } catch (Exception e) {
            Log.i(TAG, "web page finish error");
            Logger.error(e);
        }
    }

    /**
     * Queues a task only when there are connections. The task disconnects each non-null connection
     * on the shared executor and then empties the list, so the caller never waits on the network.
     */
    public final void cancelConnections() {
        if (connections.size() > 0) {
            connectionExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    for (HttpURLConnection conn : connections) {
                        if (conn != null) {
                            conn.disconnect();
                        }
                    }
                    connections.clear();
                }
            });
        }
    }

    /**
     * Any reflection failure is logged and yields null, so every caller checks for null before
     * using the view. The new view gets this container as its event listener and long-click
     * handler, then receives the stored user agent (only when non-empty), the no-image flag and
     * the text zoom, so it matches settings applied earlier to the views already in the stack.
     */
    public WebViewBridge createWebView() {
        Class clazz = webViewClass;
        WebViewBridge view = null;
        try {
            view = (WebViewBridge) clazz.getConstructor(Context.class)
                    .newInstance(getContext());
            view.setWebViewListener(this);
            ((View) view).setBackgroundColor(AppHelper.getColor(R.color.base_background));
            ((View) view).setOnLongClickListener(this);
        } catch (Exception e) {
            Logger.error(e);
            view = null;
        }

        if (view != null) {
            if (!TextUtils.isEmpty(userAgent)) {
                view.setUserAgent(userAgent);
            }

            view.setNoImage(noImage);
            view.setTextZoom(textZoom);
            view.setWebViewListener(this);
        }

        return view;
    }

    /**
     * Does nothing once progress is 100, so the delayed WHAT_COMPLETE_PROGRESS, image loads, SSL
     * refusal and cancellation can all call it safely in any order. Otherwise it stops the ticker
     * and reports both 100 and a page-finished for currentUrl.
     */
    public final void completeProgress() {
        if (progress < 100) {
            progress = 100;
            messageHandler.removeMessages(WHAT_UPDATE_PROGRESS);
            if (webViewListener != null) {
                webViewListener.onProgressChanged(progress);
                webViewListener.onPageFinished(currentUrl);
            }
        }
    }

    /**
     * Called from both constructors. It inflates the error overlay once, with its refresh button
     * wired to reload, before attaching the first child view.
     */
    public final void init() {
        downY = -1;
        downX = -1;
        history = new TWebHisList(this);
        if (errorView == null) {
            errorView = inflate(getContext(), R.layout.view_web_error,
                    null);
            errorView.findViewById(R.id.ll_error_refresh).setOnClickListener(
                    new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            reload();
                        }
                    });
        }

        // Both branches reach attachCore; the first-time branch only adds a type check on
        // webViewFactory.
        if (!coreAttached) {
            getContext();
            Objects.requireNonNull((TWebView.EmptyWebViewCallback) webViewFactory);
            attachCore();
        } else {
            attachCore();
        }
    }

    /**
     * Does nothing after onDestroy. With a saved Bundle it rebuilds the stack; otherwise it pushes
     * a first view showing the start page, then loads currentUrl if one was set earlier, or else
     * records the start page as current. progress is set to 100 first so that isLoading is false
     * and that loadUrl call skips its stop-and-retry path.
     */
    public final void attachCore() {
        if (destroyed) {
            return;
        }

        coreAttached = true;
        progress = 100;

        Log.i(TAG, "attachCore and load home url");
        if (savedState != null) {
            restoreState(savedState);
        } else {
            WebViewBridge webView = createWebView();
            if (webView != null) {
                webView.loadUrl("file:///android_asset/start.html");
                history.add(webView);
            }

            if (!TextUtils.isEmpty(currentUrl)) {
                loadUrl(currentUrl);
            } else {
                currentUrl = "file:///android_asset/start.html";
            }

            messageHandler.post(new WebViewRefresher(this));
        }
    }

    /**
     * The start page never counts as loading; progress 45 on a web URL counts as loading, while
     * progress 45 on the start page does not.
     */
    public boolean isLoading() {
        return progress < 100
                && !TextUtils.isEmpty(currentUrl)
                && !"file:///android_asset/start.html".equals(currentUrl);
    }

    /**
     * Parent checks make repeated show or hide calls harmless. The error view is added at
     * MATCH_PARENT size over the hidden current view.
     */
    public final void showErrorView(boolean show) {
        if (show) {
            if (errorView.getParent() == null) {
                addView(errorView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            }

            if (history.getCurrent() != null) {
                ((View) history.getCurrent()).setVisibility(View.GONE);
            }
        } else {
            if (errorView.getParent() != null) {
                removeView(errorView);
            }

            if (history.getCurrent() != null) {
                ((View) history.getCurrent()).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Resets progress to 0 and, 200 ms later, starts the WHAT_UPDATE_PROGRESS ticker unless
     * progress has already reached 90. A page that completes within that delay is at 100 by then,
     * so it never shows the simulated climb.
     */
    public final void startProgress() {
        progress = 0;
        postDelayed(new Runnable() {
            public void run() {
                if (progress < 90) {
                    messageHandler.removeMessages(WHAT_UPDATE_PROGRESS);
                    messageHandler.sendEmptyMessage(WHAT_UPDATE_PROGRESS);
                }
            }
        }, 200);
    }

    /**
     * Runs after each finished page and each history update. The script hides the element whose id
     * is login_top_banner; the error overlay's background is also reset to the base color.
     */
    public void applyPageStyle() {
        if (history.getCurrent() != null) {
            ((View) history.getCurrent()).setBackgroundColor(AppHelper.getColor(R.color.base_background));
        }

        if (history.getCurrent() != null) {
            history.getCurrent().evaluateJavascript(
                    "(function(){document.querySelector('#login_top_banner').style.display='none'})();");
        }

        if (errorView != null) {
            errorView.findViewById(R.id.rl_error).setBackgroundColor(AppHelper.getColor(R.color.base_background));
        }
    }

    @Override
    public void handleSslResult(Object handler, boolean proceed) {
        try {
            if (history.getCurrent() != null) {
                history.getCurrent().handleSslResult(handler, proceed);
            }

            if (!proceed) {
                completeProgress();
            }
        } catch (Exception e) {
            Log.i(TAG, "handle ssl error");
            Logger.error(e);
        }
    }

    @Override
    public void onPageStarted(String url) {
        if ("file:///android_asset/start.html".equals(url)) {
            return;
        }

        pageStarted = true;
        if (webViewListener != null) {
            webViewListener.onPageStarted(url);
        }
    }

    @Override
    public void onShowFileChooser(ValueCallback<?> filePathCallback, String fileType,
                                  WebChromeClient.FileChooserParams fileChooserParams) {
        try {
            FileUploadUtil.openFileChooser((Activity) getContext(),
                    filePathCallback, fileType, fileChooserParams);

            if (webViewListener != null) {
                webViewListener.onShowFileChooser(filePathCallback, fileType,
                        fileChooserParams);
            }
        } catch (Exception e) {
            Log.i(TAG, "web show file chooser error");
            Logger.error(e);
        }
    }

    @Override
    public boolean canGoForward() {
        boolean ret = false;
        // Without a current view there is nothing to move forward to.
        if (history.getCurrent() == null) {
            return ret;
        }

        // Stays false until the page reports a history update. After that it is true if a newer
        // view sits above history.index or the current view has its own forward entry; with 3
        // views and index 1, it is true.
        if (userNavigated) {
            int index = history.index;
            ret = (index >= 0 && index < history.histories.size() - 1)
                    || (history.getCurrent() != null && history.getCurrent().canGoForward());
        }
        return ret;
    }

    @Override
    public WebBackForwardList copyBackForwardList() {
        if (history.getCurrent() != null) {
            return history.getCurrent().copyBackForwardList();
        } else {
            return null;
        }
    }

    @Override
    public void onReceivedIcon(Bitmap icon) {
        try {
            iconReceived = true;

            // The icon is recorded for the start page but not reported to the listener.
            if ("proj://home".equals(history.getCurrent().getTitle())
                    || "file:///android_asset/start.html".equals(currentUrl)
                    || "file:///android_asset/start.html".equals(history.getCurrent().getUrl())) {
                return;
            }

            if (webViewListener != null) {
                webViewListener.onReceivedIcon(icon);
            }

            if (webViewListener != null) {
                // After a real page's icon arrives, the listener is also told the current URL and
                // title together.
                webViewListener.onWebViewAttached(this, currentUrl,
                        pageTitle);
            }
        } catch (Exception e) {
            Log.i(TAG, "web receive icon error");
            Logger.error(e);
        }
    }

    protected static final int WHAT_UPDATE_PROGRESS = 1001;
    protected static final int WHAT_RELOAD_WHEN_LOADING = 1002;
    protected static final int WHAT_RELOAD = 1003;
    protected static final int WHAT_COMPLETE_PROGRESS = 1004;

    /**
     * Field initializers run before the constructor body, so this handler already exists when init
     * and attachCore post to it.
     */
    public final Handler messageHandler = new WebViewHandler(this, Looper.getMainLooper());

    /**
     * Watches every touch and then passes it on to the children through super. On each down event
     * the SlideLayout, looked up once from the activity, is disabled so horizontal drags reach the
     * page; onScrollEnd enables it again. On up or cancel, a mainly vertical drag decides whether
     * the top bar shows or hides. With a slop of 8, a release 40 px below the down point after 5
     * px of sideways travel gives 40 - 5 = 35 > 8 and a downward delta not below the slop, so the
     * bar hides and EVT_PAGE_SCROLL_DOWN is posted.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        try {
            if (event.getAction() == MotionEvent.ACTION_DOWN && !isTouchLocked()) {
                slideTouched = false;
                if (slideLayout == null) {
                    slideLayout = ActivityUtil.findView(ActivityUtil.getActivity(this),
                            SlideLayout.class);
                }

                if (slideLayout != null) {
                    slideLayout.setEnabled(false);
                }
            }

            // While the container is disabled the touch is refused and no gesture is tracked.
            if (!isEnabled()) {
                downY = -1;
                downX = -1;
                return false;
            }

            lastTouchX = (int) event.getX();
            lastTouchY = (int) event.getY();

            if (history.getCurrent() != null) {
                final int scaledTouchSlop = ViewConfiguration.get(getContext())
                        .getScaledTouchSlop();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        final float deltaX = event.getX() - downX;
                        final float deltaY = event.getY() - downY;

                        if (downY >= 0 && downX >= 0) {
                            if (Math.abs(deltaY) - Math.abs(deltaX) > scaledTouchSlop) {
                                // An upward or short drag shows the bar again only after a scroll
                                // end has been seen since the last down event.
                                if (event.getY() - downY < scaledTouchSlop) {
                                    if (slideTouched) {
                                        topBarVisible = true;
                                        EventUtil.post(EventConstants.EVT_PAGE_SCROLL_UP);
                                    }
                                } else if (slideTouched || topBarVisible) {
                                    topBarVisible = false;
                                    EventUtil.post(EventConstants.EVT_PAGE_SCROLL_DOWN);
                                }
                            }
                        }

                        downY = -1;
                        downX = -1;
                        gestureDirection = -1;
                        lastTouchTime = System.currentTimeMillis();
                        Log.i(TAG, "last touch time =" + lastTouchTime);

                        break;
                    case MotionEvent.ACTION_DOWN:
                        Logger.debug("console, ACTION_DOWN");
                        downY = (int) event.getY();
                        downX = (int) event.getX();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        final float dX = event.getX() - downX;
                        final float dY = event.getY() - downY;
                        final float absX = Math.abs(dX);
                        final float absY = Math.abs(dY);

                        // The direction is fixed at the first move that passes the slop and kept
                        // until up or cancel resets it; dX -20 with dY 5 gives 3, meaning left.
                        if (gestureDirection == -1) {
                            if (!(absX > scaledTouchSlop) && !(absY > scaledTouchSlop)) {
                                gestureDirection = -1;
                            } else if (absX > absY) {
                                if (dX > 0) {
                                    gestureDirection = 4;
                                } else {
                                    gestureDirection = 3;
                                }
                            } else {
                                if (dY > 0) {
                                    gestureDirection = 2;
                                } else {
                                    gestureDirection = 1;
                                }
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        } catch (Exception e) {
            Logger.error(e);
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onCreateWindow(WebViewBridge view, Object resultMsg) {
        if (history != null && history.getCurrent() != null) {
            WebViewBridge newWebView = createWebView();
            if (newWebView != null && history.getCurrent() != null) {
                newWebView.setWindow(true);
                history.getCurrent().attachNewWindow(newWebView, resultMsg);
                history.add(newWebView);
            }
        }

        if (webViewListener != null) {
            webViewListener.onCreateWindow(view, resultMsg);
        }
    }

    @Override
    public void evaluateJavascript(String js) {
        if (history.getCurrent() != null) {
            history.getCurrent().evaluateJavascript(js);
        }
    }

    @Override
    public void restoreState(Bundle savedState) {
        try {
            if (history != null) {
                if (savedState != null && savedState.size() > 0) {
                    history.restore(savedState);
                    currentUrl = history.getCurrent().getUrl();
                    pageTitle = history.getCurrent().getTitle();
                    progress = 0;
                    startProgress();
                    messageHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            onPageLoadingChanged(true);
                            loaded = true;
                        }
                    });
                }
                return;
            }
        } catch (Exception e) {
            if (Log.INFO >= Logger.logLevel) {
                Logger.info(TAG + e);
            }
        }

        this.savedState = savedState;
    }

    @Override
    public Bitmap getFavicon() {
        if (history.getCurrent() != null && iconReceived) {
            return history.getCurrent().getFavicon();
        } else {
            return null;
        }
    }

    @Override
    public int getHistoryCount() {
        // Counts child views in the stack, not entries inside the current view.
        if (history != null) {
            return history.histories.size();
        }
        return 0;
    }

    @Override
    public int getHistoryIndex() {
        return history != null ? history.index : 0;
    }

    @Override
    public HitResult getHitResult() {
        if (history.getCurrent() != null) {
            return history.getCurrent().getHitResult();
        } else {
            return null;
        }
    }

    public int getLastProgress() {
        return progress;
    }

    public int getLastTouchX() {
        return lastTouchX;
    }

    public int getLastTouchY() {
        return lastTouchY;
    }

    public String getOriginUrl() {
        return originUrl;
    }

    @Override
    public WebSettings getSettings() {
        if (history.getCurrent() != null) {
            return history.getCurrent().getSettings();
        } else {
            return null;
        }
    }

    @Override
    public String getTitle() {
        return pageTitle;
    }

    /**
     * Removes one trailing slash and writes the trimmed value back into currentUrl, so a stored
     * "/path/" becomes "/path"; each call removes at most one slash.
     */
    @Override
    public String getUrl() {
        if (currentUrl != null && currentUrl.endsWith("/")) {
            currentUrl = currentUrl.substring(0, currentUrl.length() - 1);
        }
        return currentUrl;
    }

    @Override
    public final void onPageLoadingChanged(boolean loaded) {
        if (webViewListener != null) {
            webViewListener.onPageLoadingChanged(loaded);
        }
    }

    @Override
    public void onScrollEnd() {
        if (history.getCurrent() == null) {
            return;
        }

        slideTouched = true;

        boolean slideEnable = !"file:///android_asset/start.html".equals(currentUrl);
        if (slideEnable) {
            if (slideLayout == null) {
                slideLayout = ActivityUtil.findView(ActivityUtil.getActivity(this),
                        SlideLayout.class);
            }

            if (!keyboardVisible
                    && !ViewCompat.canScrollHorizontally(
                    (View) history.getCurrent(),
                    1)
                    && !ViewCompat.canScrollHorizontally(
                    (View) history.getCurrent(),
                    -1)) {
                if (slideLayout != null) {
                    slideLayout.setEnabled(true);
                    slideLayout.setCanGoBack(true);
                    slideLayout.setCanGoForward(canGoForward());
                }
            }
        }

        if (webViewListener != null) {
            webViewListener.onScrollEnd();
        }
    }

    @Override
    public boolean onUpdateHistory(String url) {
        try {
            if (!loaded) {
                loaded = true;
                if (pendingLoadData != null) {
                    loadDataWithBaseURL(pendingLoadData.url,
                            pendingLoadData.inviteCode,
                            pendingLoadData.title,
                            pendingLoadData.pinUrl,
                            pendingLoadData.description);
                    pendingLoadData = null;
                } else if (!TextUtils.isEmpty(currentUrl) && !"file:///android_asset/start.html".equals(currentUrl)) {
                    if (history.histories.size() < getWebViewMaxCount()) {
                        WebViewBridge webView = createWebView();
                        if (webView != null) {
                            webView.loadUrl(currentUrl);
                            history.add(webView);
                        }
                    } else {
                        history.getCurrent().loadUrl(currentUrl);
                    }
                    startProgress();
                }
            }

            userNavigated = true;
            if (url != null && url.startsWith("http") && !url.equals(currentUrl) && !url.equals(null)) {
                currentUrl = url;
            }
            applyPageStyle();

            if (webViewListener != null) {
                webViewListener.onUpdateHistory(url);
            }
            return true;
        } catch (Exception e) {
            Log.i(TAG, "update history error");
            Logger.error(e);
            return false;
        }
    }

    @Override
    public void onReceivedSslError(Object handler, SslError error) {
        try {
            if (webViewListener != null) {
                webViewListener.onReceivedSslError(handler, error);
            }
        } catch (Exception e) {
            Log.i(TAG, "web receive ssl error failed");
            Logger.error(e);
        }
    }

    @Override
    public void onReceivedTitle(String title) {
        try {
            // Titles for the start page blank pageTitle and are not reported; titles starting with
            // "data:" are ignored entirely.
            if ("proj://home".equals(title)
                    || "file:///android_asset/start.html".equals(currentUrl)
                    || "file:///android_asset/start.html".equals(history.getCurrent().getUrl())) {
                pageTitle = "";
                return;
            }
            if (title.startsWith("data:")) {
                return;
            }
            pageTitle = title;

            // currentUrl is taken from the view that produced the title, so the stored URL matches
            // the page being named.
            if (!"file:///android_asset/start.html".equals(history.getCurrent().getUrl()))
                currentUrl = history.getCurrent().getUrl();

            Log.i(TAG, "onReceivedTitle title=" + pageTitle + ", url=" + currentUrl);
            if (webViewListener != null) {
                webViewListener.onReceivedTitle(title);
            }
            if (webViewListener != null) {
                webViewListener.onWebViewAttached(this, currentUrl,
                        pageTitle);
            }
        } catch (Exception e) {
            Log.i(TAG, "web receive title error");
            Logger.error(e);
        }
    }

    @Override
    public void onWebViewAttached(WebViewBridge webViewBridge, String url, String title) {

    }

    @Override
    public void attachNewWindow(WebViewBridge view, Object resultMsg) {

    }

    @Override
    public void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding,
                                    String historyUrl) {
        if (loaded) {
            WebViewBridge webView = createWebView();
            if (webView != null) {
                currentUrl = baseUrl;
                webView.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
                history.add(webView);
                EventUtil.post(EventConstants.EVT_PAGE_DESK_SWITCH);
            }
        } else {
            pendingLoadData = new UrlParts(baseUrl, data, mimeType, encoding, historyUrl);
        }
    }

    @Override
    public void loadUrl(String url) {
        if (url == null) return;

        try {
            if (url.startsWith("javascript")) {
                if (history.getCurrent() != null) {
                    history.getCurrent().loadUrl(url);
                }
                return;
            }

            if (destroyed) {
                return;
            }

            cancelConnections();

            currentUrl = url;
            originUrl = url;

            if (isLoading()) {
                stopLoading();
                // stopLoading may drop a fresh view and set currentUrl back to the page before it.
                currentUrl = url;
                messageHandler.removeMessages(WHAT_RELOAD_WHEN_LOADING);
                messageHandler.removeMessages(WHAT_RELOAD);
                messageHandler.removeMessages(WHAT_COMPLETE_PROGRESS);
                messageHandler.sendEmptyMessageDelayed(WHAT_RELOAD_WHEN_LOADING, 100);
                return;
            }

            // Each new page starts with a zero ad-block count and an empty list of blocked URLs.
            SPUtils.put("settings_ad_block_webpage_num", 0);
            blockedAdUrls.clear();

            Log.i(TAG, "start load url=" + url);
            if (coreAttached && loaded) {
                try {
                    Uri uri = Uri.parse(url);
                    if (uri != null) {
                        String path = uri.getPath();
                        if (path != null && TextUtils.isEmpty(uri.getQuery())
                                && (path.trim().equals("") || path.trim().equals("/"))
                                && uri.getHost() != null) {
                            TextUtils.isEmpty(uri.getScheme());
                        }
                    }
                } catch (Exception e) {
                    Logger.error(e);
                }

                // Below the cap each load gets its own child view, so history grows by one view;
                // at the cap the current view is reused.
                if (history.histories.size() < getWebViewMaxCount()) {
                    WebViewBridge webView = createWebView();
                    if (webView != null) {
                        webView.loadUrl(currentUrl);
                        history.add(webView);
                    }
                } else {
                    history.getCurrent().loadUrl(currentUrl);
                }
            }

            // Resets the per-page flags; callbacks from the new page set them again.
            pageStarted = false;
            userNavigated = false;
            iconReceived = false;
            startProgress();
            showErrorView(false);
        } catch (Exception e) {
            Log.i(TAG, "web load url error");
            Logger.error(e);
        }
    }

    @Override
    public void onPageCancelled(String url) {
        try {
            if (webViewListener != null) {
                webViewListener.onPageCancelled(currentUrl);
            }
            completeProgress();
        } catch (Exception e) {
            Log.i(TAG, "web page cancel error");
            Logger.error(e);
        }
    }

    @Override
    public void onHideCustomView() {
        try {
            if (webViewListener != null) {
                webViewListener.onHideCustomView();
            }
        } catch (Exception e) {
            Log.i(TAG, "web hide custom view error");
            Logger.error(e);
        }
    }

    @Override
    public void onShowCustomView(View view, Object customViewCallback) {
        try {
            if (webViewListener != null) {
                webViewListener.onShowCustomView(view, customViewCallback);
            }
        } catch (Exception e) {
            Log.i(TAG, "web show custom view error");
            Logger.error(e);
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        orientation = newConfig.orientation;
    }

    @Override
    public void onDestroy() {
        cancelConnections();
        if (history != null) {
            for (WebViewBridge webView : history.histories) {
                webView.onDestroy();
            }
            history.histories.clear();
            if (history.animator != null) {
                history.animator.removeListener(history);
                history.animator.cancel();
            }
        }

        destroyed = true;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition,
                                String mimetype, long contentLength) {
        try {
            Log.i(TAG, "onDownloadStart");
            completeProgress();

            userNavigated = true;
            if (history.getCurrent().getHistoryCount() == 0) {
                history.remove(history.getCurrent());
                currentUrl = history.getCurrent().getUrl();
            }

            if (webViewListener != null) {
                webViewListener.onDownloadStart(url, userAgent, contentDisposition, mimetype,
                        contentLength);
            }
        } catch (Exception e) {
            Log.i(TAG, "web download start error");
            Logger.error(e);
        }
    }

    public final Rect visibleFrame = new Rect();
    public int visibleHeight = 0;

    @Override
    public void onGlobalLayout() {
        if (paused || (getContext() instanceof Activity && ((Activity) getContext()).isFinishing())) {
            return;
        }

        // adjust layout for softkey window overlapping
        this.getWindowVisibleDisplayFrame(visibleFrame);
        if ("file:///android_asset/start.html".equals(currentUrl) || history.getCurrent() == null
                || this.getHeight() == 0) {
            return;
        }

        View contentWebView = (View) history.getCurrent();
        if (contentWebView.getLayoutParams() == null) {
            return;
        }

        if (orientation != -1
                && getContext().getResources().getConfiguration().orientation != orientation) {
            return;
        }

        if (Math.abs(ScreenHelper.getScreenHeight() - visibleFrame.bottom) > ScreenHelper.getScreenHeight() / 5) {
            visibleHeight = visibleFrame.height();
            if (visibleHeight != contentWebView.getLayoutParams().height) {
                contentWebView.getLayoutParams().height = visibleHeight;
                contentWebView.requestLayout();
            }
            keyboardVisible = true;
        } else {
            if (contentWebView.getLayoutParams().height != LayoutParams.MATCH_PARENT) {
                contentWebView.getLayoutParams().height = LayoutParams.MATCH_PARENT;
                contentWebView.requestLayout();
            }

            if (keyboardVisible) {
                keyboardVisible = false;
                onScrollEnd();
            }
        }
    }

    @Override
    public boolean onLongClick(View v) {
        try {
            if (WebResourceHelper.isLinkType(getHitResult())
                    || WebResourceHelper.isImageType(getHitResult())
                    || new URL(currentUrl).getHost().contains("facebook.com")
                    || new URL(currentUrl).getHost().contains("instagram.com")) {
                requestFocusNodeHref(messageHandler.obtainMessage());
            }
        } catch (Exception e) {
            Logger.error(e);
        }
        return false;
    }

    @Override
    public void onPause() {
        try {
            if (history.getCurrent() != null) {
                history.getCurrent().onPause();
            }
            paused = true;
        } catch (Exception e) {
            Log.i(TAG, "web on pause error");
            Logger.error(e);
        }
    }

    @Override
    public void onResume() {
        try {
            if (history.getCurrent() != null) {
                history.getCurrent().onResume();
            }
            paused = false;
        } catch (Exception e) {
            Log.i(TAG, "web on resume error");
            Logger.error(e);
        }
    }

    @Override
    public void onReceivedError() {
        try {
            Log.i(TAG, "web receive error");
            userNavigated = true;
            if (webViewListener != null) {
                webViewListener.onReceivedError();
            }

            postDelayed(new Runnable() {
                @Override
                public void run() {
                    evaluateJavascript(JsConstants.ERROR_JS_SRC);
                    showErrorView(true);
                }
            }, 100L);

            if (history.getCurrent() != null) {
                ((View) history.getCurrent()).setVisibility(GONE);
            }

            completeProgress();
            onScrollEnd();
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(String url) {
        try {
            if (url.equals(getUrl())) return null;

            InputStream stream = WebResourceHelper.getInstance().openStream(url);
            if (stream != null) {
                return new WebResourceResponse(
                        WebResourceHelper.getInstance().getMimeType(url), "UTF-8", stream);
            }

            if (webViewListener != null) {
                WebResourceResponse response = webViewListener.shouldInterceptRequest(url);
                if (response != null) {
                    return response;
                }
            }
        } catch (Exception e) {
            Log.i(TAG, "web intercept request error");
            Logger.error(e);
        }
        return null;
    }

    @Override
    public void onProgressChanged(int progress) {
        if (progress == 100 && this.progress != 100) {
            messageHandler.sendEmptyMessageDelayed(WHAT_COMPLETE_PROGRESS, 1000);
        } else {
            messageHandler.removeMessages(WHAT_COMPLETE_PROGRESS);
        }
    }

    @Override
    public void reload() {
        try {
            cancelConnections();

            if (isLoading()) {
                stopLoading();
                messageHandler.removeMessages(WHAT_RELOAD_WHEN_LOADING);
                messageHandler.removeMessages(WHAT_RELOAD);
                messageHandler.removeMessages(WHAT_COMPLETE_PROGRESS);
                messageHandler.sendEmptyMessageDelayed(WHAT_RELOAD, 100);
                return;
            }

            pageStarted = false;

            if (history.getCurrent() != null) {
                if (userNavigated && !"file:///android_asset/start.html".equals(history.getCurrent().getUrl())) {
                    Log.i(TAG, "not updated, start reload, url=" + history.getCurrent().getUrl());
                    history.getCurrent().reload();
                } else {
                    Log.i(TAG, "updated, start reload, url=" + currentUrl);
                    history.getCurrent().loadUrl(currentUrl);
                }
            }

            showErrorView(false);
            startProgress();
        } catch (Exception e) {
            Log.i(TAG, "web reload error");
            Logger.error(e);
        }
    }

    @Override
    public void requestFocusNodeHref(Message hrefMsg) {
        if (history.getCurrent() != null) {
            history.getCurrent().requestFocusNodeHref(hrefMsg);
        }
    }

    @Override
    public void onCloseWindow(WebViewBridge webView) {
        if (history != null) {
            history.remove(webView);
        }
        if (webViewListener != null) {
            webViewListener.onCloseWindow(webView);
        }
    }

    @Override
    public void setFindListener(WebView.FindListener findListener) {
        if (history.getCurrent() != null) {
            history.getCurrent().setFindListener(findListener);
        }
    }

    @Override
    public void setNoImage(boolean block) {
        this.noImage = block;
        if (!AppHelper.isEmpty(history.histories)) {
            for (WebViewBridge webViewBridge : history.histories) {
                webViewBridge.setNoImage(this.noImage);
            }
        }
    }

    public void setSlideEnable(boolean enable) {
        if (slideLayout != null) {
            slideLayout.setEnabled(enable);
        }
    }

    @Override
    public void setTextZoom(int textZoom) {
        this.textZoom = textZoom;
        if (!AppHelper.isEmpty(history.histories)) {
            for (WebViewBridge webViewBridge : history.histories) {
                webViewBridge.setTextZoom(this.textZoom);
            }
        }
    }

    @Override
    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
        if (!AppHelper.isEmpty(history.histories)) {
            for (WebViewBridge webViewBridge : history.histories) {
                webViewBridge.setUserAgent(this.userAgent);
            }
        }
    }

    @Override
    public final void setWebViewListener(WebViewEventListener webViewListener) {
        this.webViewListener = webViewListener;
    }

    @Override
    public void setWindow(boolean isWindow) {
        if (history.getCurrent() != null) {
            history.getCurrent().setWindow(isWindow);
        }
    }

    @Override
    public void stopLoading() {
        try {
            cancelConnections();
            if (history.getCurrent() != null) {
                history.getCurrent().stopLoading();

                if (history.getCurrent().getHistoryCount() == 0 && history.histories.size() > 1) {
                    history.remove(history.getCurrent());
                    currentUrl = history.getCurrent().getUrl();
                }
            }
            progress = 0;
            onPageCancelled(currentUrl);
        } catch (Exception e) {
            Log.i(TAG, "web stop loading error");
            Logger.error(e);
        }
    }

    @Override
    public boolean isTouchLocked() {
        if (history.getCurrent() != null) {
            return history.getCurrent().isTouchLocked();
        } else {
            return false;
        }
    }

    @Override
    public HistoryEntry getHistoryItem(int index) {
        try {
            if (history != null && history.getCurrent() != null) {
                return history.getCurrent().getHistoryItem(history.getCurrent().getHistoryIndex());
            }
        } catch (Exception e) {
        }

        return null;
    }

    @Override
    public void onLoadResource(String resourceUrl) {
        try {
            URL url = new URL(resourceUrl);
            if (progress != 100 && pageStarted
                && (url.getPath().endsWith(".jpg") || url.getPath().endsWith(".png") || url.getPath().endsWith(".gif") || url.getPath().endsWith(".webp"))) {
                messageHandler.sendEmptyMessage(WHAT_COMPLETE_PROGRESS);
            }
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    @Override
    public void onPageStart(String url) {
        try {
            if ("file:///android_asset/start.html".equals(url)) {
                return;
            }

            if (webViewListener != null) {
                webViewListener.onPageStart(url);
            }
        } catch (Exception e) {
            Log.i(TAG, "web page start error");
            Logger.error(e);
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(String url) {
        try {
            if ("file:///android_asset/start.html".equals(url)) {
                return false;
            }

            if (webViewListener != null && webViewListener.shouldOverrideUrlLoading(url)) {
                return true;
            }

            String scheme = Uri.parse(url).getScheme();
            // For schemes that do not start with "http", "file" or "content", the URL is parsed as
            // an intent with the BROWSABLE category added and its component and selector cleared,
            // so only browsable activities matching by data can receive it.
            if (scheme != null && !scheme.startsWith("http") && !scheme.startsWith("file") && !scheme.startsWith("content")) {
                PackageManager packageManager = getContext().getPackageManager();
                final Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                intent.setSelector(null);
                List resolves = packageManager.queryIntentActivities(intent,
                        PackageManager.MATCH_DEFAULT_ONLY);
                completeProgress();

                if (resolves != null && resolves.size() > 0) {
                    // With several matching apps the intent is started directly and the system
                    // handles the choice; with exactly one, a confirm dialog names that app before
                    // it opens.
                    if (resolves.size() > 1) {
                        getContext().startActivity(intent);
                    } else {
                        try {
                            PCustomDialog dialog = new PCustomDialog();
                            dialog.context = getContext();
                            dialog.messageText = AppHelper.getString(R.string.pin_global_open_with) + ": " + ((ResolveInfo) resolves.get(0)).activityInfo.applicationInfo
                                    .loadLabel(getContext().getPackageManager());
                            dialog.confirmListener = new PCustomDialog.ClickCallback() {
                                @Override
                                public void onClick(PCustomDialog dialog) {
                                    dialog.dismiss();
                                    try {
                                        getContext().startActivity(intent);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            };
                            dialog.confirmText = AppHelper.getString(R.string.pin_base_open);
                            dialog.cancelListener = new PCustomDialog.ClickCallback() {
                                @Override
                                public void onClick(PCustomDialog dialog) {
                                    dialog.dismiss();
                                }
                            };
                            dialog.cancelText = AppHelper.getString(R.string.pin_base_cancel);
                            dialog.showInContext();
                        } catch (Exception e) {
                            Logger.error(e);
                        }
                    }

                    return true;
                }

                // With no matching app, the store page for the intent's package opens if a package
                // is named; a file page keeps the navigation; any other case is consumed with
                // nothing loaded.
                String packageName = intent.getPackage();
                if (!TextUtils.isEmpty(packageName)) {
                    getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
                    return true;
                } else if (getUrl().startsWith("file")) {
                    return false;
                }

                Log.i(TAG, "scheme error");
                return true;
            }

            // App-store web links are rewritten to the market scheme and opened in the store app.
            // If that fails, the URL falls through and loads as a normal page; if it succeeds and
            // the current entry is the start page, EVT_FUNCTION_GO_HOME is posted.
            if (url.startsWith("https://play.google.com/store/apps/")) {
                String marketUrl = url.replaceAll("https://play.google.com/store/apps/", "market://");
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(marketUrl));
                    intent.setPackage("com.android.vending");
                    getContext().startActivity(intent);
                    completeProgress();
                    HistoryEntry entry = getHistoryItem(getHistoryIndex());
                    if (entry != null && "file:///android_asset/start.html".equals(entry.url)) {
                        EventUtil.post(EventConstants.EVT_FUNCTION_GO_HOME);
                    }

                    return true;
                } catch (Exception e) {
                    Logger.error(e);
                }
            }

            pageStarted = false;
            userNavigated = false;
            currentUrl = url;
            startProgress();

            SPUtils.put("settings_ad_block_webpage_num", 0);
            blockedAdUrls.clear();

            Log.i(TAG, "last1 touch time =" + lastTouchTime);
            HitResult hitResult = getHitResult();
            Log.i(TAG, "last touch type=" + hitResult.type);
            int type = hitResult.type;
            // a link or image tapped within the last second opens in a new webview
            if ((type == 1 || type == 8 || type == 7 || type == 6)
                    && System.currentTimeMillis() - lastTouchTime < 1000) {
                lastTouchTime = 0;
                // At the cap, or when no view could be created, the method returns false and the
                // current view loads the URL itself.
                if (history.histories.size() < getWebViewMaxCount()) {
                    WebViewBridge webView = createWebView();
                    if (webView != null) {
                        webView.loadUrl(currentUrl);
                        history.add(webView);
                        return true;
                    }

                    Log.i(TAG, "exceed max multi webview count, load by self");
                    return false;
                }
            }
        } catch (Exception e) {
            Log.i(TAG, "web override url error");
            Logger.error(e);
        }

        return false;
    }
}
