/*
 * Moves a WebView's fullscreen custom view into a black container on the activity's decor view.
 * Calls must pair up: show records the web view, custom view and callback, and hide undoes each
 * step and clears that state so a later show can proceed.
 */
package pin.pinterest.downloader.widget.video;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;

/**
 * A WebView's fullscreen video: the page's custom view covers the activity's window (the WebView
 * is hidden meanwhile) until the page or the user leaves fullscreen.
 */
public class CustomViewController {
    public final Activity activity;
    public FrameLayout fullscreenContainer;
    public View customView;
    public View webView;
    public WebChromeClient.CustomViewCallback callback;

    public CustomViewController(Activity activity) {
        this.activity = activity;
    }

    public void onShowCustomView(View webView, View view, WebChromeClient.CustomViewCallback callback) {
        // A second show while one is up is refused, as Android's browser does.
        if (customView != null) {
            callback.onCustomViewHidden();
            return;
        }
        this.webView = webView;
        this.customView = view;
        this.callback = callback;
        fullscreenContainer = new FrameLayout(activity);
        fullscreenContainer.setBackgroundColor(Color.BLACK);
        fullscreenContainer.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        decor.addView(fullscreenContainer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        webView.setVisibility(View.INVISIBLE);
        // Immersive sticky lets a swipe reveal the bars briefly while the video stays fullscreen;
        // hide resets the flags to visible.
        decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    public void onHideCustomView() {
        if (customView == null) {
            return;
        }
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        fullscreenContainer.removeAllViews();
        decor.removeView(fullscreenContainer);
        decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        webView.setVisibility(View.VISIBLE);
        // The callback is held in a local and every field is cleared before it runs, so if
        // onCustomViewHidden calls back into show or hide, the controller already reads as idle.
        WebChromeClient.CustomViewCallback pending = callback;
        fullscreenContainer = null;
        customView = null;
        callback = null;
        pending.onCustomViewHidden();
    }
}
