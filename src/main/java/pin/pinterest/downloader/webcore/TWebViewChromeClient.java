/*
 * Passes WebChromeClient events of one TWebView, such as window opening and closing, progress,
 * title, icon, custom views and file choosing, to that view's listener field, read again on each
 * call, and logs console messages. A geolocation prompt takes two steps: the runtime location
 * permission is requested first, and only once it is granted is an in-app dialog shown whose
 * buttons answer the WebView's callback. locationDialog holds the open dialog, so another grant
 * while it is showing adds no second dialog.
 */
package pin.pinterest.downloader.webcore;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import java.lang.reflect.Array;

import pin.pinterest.downloader.dialog.PCustomDialog;
import pin.pinterest.downloader.utils.PermissionUtil;
import pin.pinterest.video.downloader.pinterest.downloader.R;

import webapi.WebViewEventListener;

import common.AppHelper;
import common.Logger;

public class TWebViewChromeClient extends WebChromeClient {
    private final TWebView webView;
    /**
     * Non-null while a location dialog is open; either button sets it back to null.
     */
    public PCustomDialog locationDialog = null;

    public TWebViewChromeClient(TWebView webView) {
        super();
        this.webView = webView;
    }

    @Override
    public void onCloseWindow(WebView window) {
        super.onCloseWindow(window);
        WebViewEventListener cur = webView.listener;
        if (cur != null) {
            cur.onCloseWindow(webView);
        }
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        Logger.logInfo("console msg=" + consoleMessage.message());
        return super.onConsoleMessage(consoleMessage);
    }

    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        // Always returns true, telling the framework the new window will come through resultMsg,
        // which the listener receives.
        WebViewEventListener cur = webView.listener;
        if (cur != null) {
            cur.onCreateWindow(webView, resultMsg);
        }
        return true;
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
        // The view's context must be an Activity for this cast to succeed.
        PermissionUtil.requestPermission((Activity) webView.getContext(),
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new LocationPermissionListener(origin, callback));
    }

    @Override
    public void onHideCustomView() {
        super.onHideCustomView();
        WebViewEventListener cur = webView.listener;
        if (cur != null) {
            cur.onHideCustomView();
        }
    }

    @Override
    public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
        // Each before-unload prompt is confirmed at once, so pages can be left without asking the
        // user.
        result.confirm();
        return true;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        WebViewEventListener cur = webView.listener;
        if (cur != null) {
            cur.onProgressChanged(newProgress);
        }
    }

    @Override
    public void onReceivedIcon(WebView view, Bitmap icon) {
        super.onReceivedIcon(view, icon);
        WebViewEventListener cur = webView.listener;
        if (cur != null) {
            cur.onReceivedIcon(icon);
        }
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        WebViewEventListener cur = webView.listener;
        if (cur != null) {
            cur.onReceivedTitle(title);
        }
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        super.onShowCustomView(view, callback);
        WebViewEventListener cur = webView.listener;
        if (cur != null) {
            cur.onShowCustomView(view, callback);
        }
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                     FileChooserParams fileChooserParams) {
        String[] types = fileChooserParams.getAcceptTypes();
        if (types != null && !types.getClass().isArray()) {
            throw new IllegalArgumentException("param is not an array");
        }
        int size = types == null ? 0 : Array.getLength(types);

        String type = (size == 0) ? "*/*" : types[0];

        WebViewEventListener cur = this.webView.listener;
        if (cur != null) {
            cur.onShowFileChooser(filePathCallback, type, fileChooserParams);
        }

        // True means the app takes charge of filePathCallback, which the listener receives.
        return true;
    }

    @Override
    public void onConsoleMessage(String message, int lineNumber, String sourceID) {
        super.onConsoleMessage(message, lineNumber, sourceID);
        Logger.logInfo("console msg=" + message);
    }

    private class LocationPermissionListener implements PermissionUtil.PermissionListener {
        private final String origin;
        private final GeolocationPermissions.Callback callback;

        LocationPermissionListener(String origin, GeolocationPermissions.Callback callback) {
            this.origin = origin;
            this.callback = callback;
        }

        @Override
        public void onDenied() {
            // Denied without saving the choice: the last argument true asks WebView to remember
            // this answer for the origin.
            callback.invoke(origin, false, true);
        }

        @Override
        public void onGranted() {
            // A grant that arrives while a dialog is showing adds no second dialog.
            if (locationDialog != null) {
                return;
            }

            Context context = webView.getContext();
            // A 60-character origin is shown as its first 50 characters plus "...", followed by
            // the location message; a 20-character origin is shown whole.
            PCustomDialog dialog = new PCustomDialog();
            dialog.context = context;
            dialog.titleText = AppHelper.getString(R.string.web_gps_location);
            // origin is shortened to 50 characters in the prompt
            dialog.messageText = (origin.length() > 50 ? origin.subSequence(0, 50) + "..." : origin)
                    + AppHelper.getString(R.string.web_message_location);
            dialog.confirmListener = new AllowLocationClickListener();
            dialog.confirmText = AppHelper.getString(R.string.web_action_allow);
            dialog.cancelListener = new DenyLocationClickListener();
            dialog.cancelText = AppHelper.getString(R.string.web_action_dont_allow);
            locationDialog = dialog;
            locationDialog.showInContext();
        }

        private class DenyLocationClickListener implements PCustomDialog.ClickCallback {
            @Override
            public void onClick(PCustomDialog me) {
                // Answers the origin with location refused and remembered, then frees the slot for
                // a new dialog.
                callback.invoke(origin, false, true);
                me.dismiss();
                locationDialog = null;
            }
        }

        private class AllowLocationClickListener implements PCustomDialog.ClickCallback {

            @Override
            public void onClick(PCustomDialog me) {
                // Answers the origin with location allowed and remembered, then frees the slot for
                // a new dialog.
                callback.invoke(origin, true, true);
                me.dismiss();
                locationDialog = null;

            }
        }
    }
}
