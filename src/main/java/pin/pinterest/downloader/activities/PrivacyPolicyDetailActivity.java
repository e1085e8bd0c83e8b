/*
 * Shows a privacy-policy HTML page bundled in the app's assets inside a WebView, with a progress
 * bar and an error view the user can tap to retry. initView configures the WebView, attaches
 * chrome, page and download callbacks, and loads webUrl. It also registers the activity as a
 * global-layout listener, so onGlobalLayout can shrink the WebView to the visible window area
 * while the keyboard is up. onPause and onResume forward the lifecycle to the WebView. onDestroy
 * unregisters the listener before detaching and destroying the WebView.
 */
package pin.pinterest.downloader.activities;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Rect;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.Bind;
import butterknife.OnClick;

import java.util.List;

import pin.pinterest.downloader.base.PBaseActivity;
import pin.pinterest.downloader.bean.EventInfo;
import pin.pinterest.downloader.constant.JsConstants;
import pin.pinterest.downloader.utils.DownloadUtil;
import pin.pinterest.downloader.utils.PermissionUtil;
import pin.pinterest.downloader.widget.WebViewProgressBar;
import pin.pinterest.downloader.widget.video.CustomViewController;
import pin.pinterest.video.downloader.pinterest.downloader.R;

import common.AppHelper;
import common.Logger;
import w4.ScreenHelper;

/**
 * The activity implements OnGlobalLayoutListener so it can register itself on the WebView's view
 * tree.
 */
public class PrivacyPolicyDetailActivity extends PBaseActivity implements ViewTreeObserver.OnGlobalLayoutListener {

    @Bind(R.id.pb_progress)
    public WebViewProgressBar pb_progress;
    @Bind(R.id.wv_web)
    public WebView wv_web;
    @Bind(R.id.v_error)
    public View v_error;

    /**
     * Stays null until the page first asks for full-screen content; onHideCustomView checks for
     * null before using it.
     */
    public CustomViewController customViewController;
    /**
     * Set once in initView and reused by the error-layout retry in onClick.
     */
    public String webUrl;

    /**
     * A single Rect is reused on every layout pass, and getWindowVisibleDisplayFrame fills it in.
     */
    public Rect visibleFrame = new Rect();
    /**
     * Holds the last height applied to the WebView while the keyboard is showing.
     */
    public int visibleHeight = 0;

    @Override
    public void initView(View rootView) {
        webUrl = "file:///android_asset/web/privacy.html";

        wv_web.setOverScrollMode(View.OVER_SCROLL_NEVER);
        wv_web.setBackgroundColor(AppHelper.getColor(R.color.global_white));

        WebSettings settings = wv_web.getSettings();
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        settings.setMinimumFontSize(1); // Minimum size for font
        settings.setMinimumLogicalFontSize(1); // Minimum size for logical font
        settings.setPluginState(WebSettings.PluginState.ON); // Enable the use of plugins
        settings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        settings.setSupportZoom(true); // Need support scaling
        settings.setBuiltInZoomControls(true); // Use build-in zoom controls
        settings.setDisplayZoomControls(false); // Whether to show the zoomed control
        // A wide viewport lays the page out at its meta-viewport width, and overview mode then
        // zooms out so the whole width fits the screen.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true); // Whether overview loaded page
        settings.setDefaultFontSize(16);
        settings.setDefaultFixedFontSize(13);
        settings.setSupportMultipleWindows(false); // support multiple windows
        settings.setEnableSmoothTransition(true); // enable smooth transition.
        settings.setAllowContentAccess(true);
        settings.setAllowFileAccess(true);
        settings.setDatabaseEnabled(true);
        // The WebView database directory is private to the app.
        settings.setDatabasePath(getDir("db", Context.MODE_PRIVATE).getPath());
        settings.setDomStorageEnabled(true);
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);

        // Cookies are accepted for all WebViews, and third-party cookies are also accepted for
        // this WebView.
        CookieManager.getInstance().setAcceptCookie(true);
        CookieManager.getInstance().setAcceptThirdPartyCookies(wv_web, true);

        wv_web.setHorizontalScrollBarEnabled(false);
        wv_web.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onHideCustomView() {
                if (customViewController != null)
                    customViewController.onHideCustomView();
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);

                // newProgress runs from 0 to 100 and is passed straight to the bar.
                pb_progress.setProgress(newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);

            }

            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                // The controller is created on the first full-screen request and reused after
                // that.
                if(customViewController == null){
                    customViewController=new CustomViewController(PrivacyPolicyDetailActivity.this);
                }
                customViewController.onShowCustomView(wv_web,view,callback);
                super.onShowCustomView(view, callback);

            }
        });
        wv_web.setWebViewClient(new WebViewClient() {
            @Override
            public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                super.doUpdateVisitedHistory(view, url, isReload);

            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // Marks the bar full once the page finishes, whatever the last progress callback
                // reported.
                pb_progress.setProgress(100);
            }

            @Override
            public void onReceivedError(final WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);

                // Runs 100 ms later on the view's handler, which is the UI thread, so it can touch
                // the views.
                view.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Runs the script from JsConstants in the failed page before the WebView
                        // is hidden.
                        wv_web.loadUrl("javascript:" + JsConstants.ERROR_JS_SRC);

                        // This swap is undone by the error-layout click in onClick.
                        v_error.setVisibility(View.VISIBLE);
                        wv_web.setVisibility(View.GONE);
                    }
                }, 100);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, final String url) {
                try {
                    String scheme = Uri.parse(url).getScheme();
                    if (scheme != null && !scheme.startsWith("http") && !scheme.startsWith("file") && !scheme.startsWith("content")) {
                        PackageManager mPm = getPackageManager();

                        // URI_INTENT_SCHEME parses intent: URIs into their full Intent. For other
                        // schemes the whole URL becomes the intent's data.
                        Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                        // The intent needs the BROWSABLE category, and its explicit component and
                        // selector are cleared. That way only activities that declare they accept
                        // browsable links can receive it.
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setComponent(null);
                        intent.setSelector(null);
                        // MATCH_DEFAULT_ONLY limits matches to activities that also accept the
                        // DEFAULT category, which startActivity needs for an implicit intent.
                        final List<ResolveInfo> resolveInfos = mPm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                        // The intent is started only when something can handle it. That prevents
                        // an ActivityNotFoundException for schemes no installed app handles.
                        if (resolveInfos != null && resolveInfos.size() > 0) {
                            startActivity(intent);
                        } else {
                            Logger.error("scheme error");
                        }
                    } else {
                        view.loadUrl(url);
                    }
                } catch (Exception e) {
                    Logger.logException(e);
                }

                // Returns true in every case, so the WebView never navigates on its own. Allowed
                // URLs load only through the explicit loadUrl above.
                return true;
            }
        });

        // The storage permission is requested first. The download is queued only in onGranted,
        // with the current page URL as the last argument.
        wv_web.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(final String url, String userAgent, final String contentDisposition, final String mimetype, long contentLength) {
                PermissionUtil.requestPermission(PrivacyPolicyDetailActivity.this, PermissionUtil.PERMISSION_STORAGE, new PermissionUtil.PermissionListener() {
                    @Override
                    public void onGranted() {
                        DownloadUtil.addRequest(PrivacyPolicyDetailActivity.this, url, contentDisposition, mimetype, wv_web.getUrl());
                    }

                    @Override
                    public void onDenied() {

                    }
                });
            }
        });

        // Loading starts after every client is attached, so the first page load already reports
        // progress and errors.
        wv_web.loadUrl(webUrl);

        // This listener must be removed in onDestroy, which does so before the WebView is
        // destroyed.
        wv_web.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @OnClick({R.id.error_layout})
    public void onClick(View v) {
        // Reloads the same webUrl and shows the WebView again, reversing the swap done in
        // onReceivedError.
        if (v.getId() == R.id.error_layout) {
            wv_web.loadUrl(webUrl);

            v_error.setVisibility(View.GONE);
            wv_web.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroy() {
        // Removed first so onGlobalLayout cannot run against a WebView that is being destroyed.
        wv_web.getViewTreeObserver().removeOnGlobalLayoutListener(this);

        WebView webView = wv_web;
        // JavaScript is turned off and both clients are detached, so no page callbacks reach the
        // activity during teardown.
        webView.getSettings().setJavaScriptEnabled(false);
        webView.clearHistory();
        webView.setWebChromeClient(null);
        webView.setWebViewClient(null);
        // Taken out of the layout first, as WebView.destroy requires, then released.
        ((ViewGroup) webView.getParent()).removeView(webView);
        webView.destroy();

        // The base class's onDestroy runs only after the WebView is fully released.
        super.onDestroy();
    }

    @Override
    public void onEvent(EventInfo eventInfo) {
    }

    @Override
    public void onGlobalLayout() {
        // Layout passes that happen while the activity is finishing are ignored.
        if (isFinishing()) {
            return;
        }

        wv_web.getWindowVisibleDisplayFrame(visibleFrame);
        // Example: with a screen height of 2000 and a visible bottom of 1200, the gap is 800,
        // which is more than 500, so the WebView shrinks to the visible frame's height. With a
        // visible bottom of 1950, the gap is 50, so the WebView goes back to MATCH_PARENT.
        if (Math.abs(ScreenHelper.getScreenHeight() - visibleFrame.bottom) > ScreenHelper.getScreenHeight() / 4) { // if more than 1/4 of the screen, its probably a keyboard
            visibleHeight = visibleFrame.height();

            // requestLayout causes another global layout pass. Comparing heights first stops the
            // listener from requesting layouts over and over.
            if (visibleHeight != wv_web.getLayoutParams().height) {
                wv_web.getLayoutParams().height = visibleHeight;
                wv_web.requestLayout();
            }
        } else {
            if (ViewGroup.LayoutParams.MATCH_PARENT != wv_web.getLayoutParams().height) {
                wv_web.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
                wv_web.requestLayout();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // This pauses only this WebView's processing, not the JavaScript timers shared by all
        // WebViews.
        wv_web.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        wv_web.onResume();
        // resumeTimers is process-wide and restarts JavaScript timers for every WebView in the
        // app.
        wv_web.resumeTimers();
    }

    @Override
    public int getLayoutId() {
        return R.layout.a_activity_privacy_policy_web;
    }
}
