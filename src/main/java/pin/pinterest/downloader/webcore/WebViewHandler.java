/*
 * Runs on the main looper for one MixedWebView. The three message codes become progress ticks,
 * delayed reloads and progress completion; any other code, which is how the requestFocusNodeHref
 * reply arrives, builds and shows the long-press context menu. Every message is dropped once the
 * view has been destroyed.
 */
package pin.pinterest.downloader.webcore;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import menu.MenuItemClickWrapper;

import pin.pinterest.downloader.dialog.PMenuDialog;
import pin.pinterest.video.downloader.pinterest.downloader.R;

import app.launch.AppLaunchTracker;

import webresource.WebResourceHelper;

import common.AppHelper;

public class WebViewHandler extends Handler {
    public final MixedWebView webView;

    public WebViewHandler(MixedWebView webView, Looper mainLooper) {
        super(mainLooper);
        this.webView = webView;
    }

    @Override
    public void handleMessage(Message msg) {
        if (webView.destroyed || msg.getData() == null) {
            return;
        }

        switch (msg.what) {
            case MixedWebView.WHAT_UPDATE_PROGRESS:
                // The ticker stops at 100 or on the start page. Otherwise it re-posts itself every
                // 10 ms but raises progress only below 90 and only when a listener is set, so from
                // 0 it reaches 90 in about 0.9 s and then idles until completeProgress removes it.
                if (webView.progress == 100
                        || "file:///android_asset/start.html"
                        .equals(webView.currentUrl)) {
                    return;
                }

                webView.messageHandler.sendEmptyMessageDelayed(MixedWebView.WHAT_UPDATE_PROGRESS, 10);
                if (webView.webViewListener != null) {
                    if (webView.progress < 90) {
                        webView.webViewListener.onProgressChanged(++webView.progress);
                    }
                }

                break;
            case MixedWebView.WHAT_RELOAD_WHEN_LOADING:
                webView.loadUrl(webView.currentUrl);
                break;
            case MixedWebView.WHAT_RELOAD:
                webView.reload();
                break;
            case MixedWebView.WHAT_COMPLETE_PROGRESS:
                webView.completeProgress();
                break;
            default:
                // The href reply carries "url" and "src" values; when either is missing, the
                // current hit-result URL is used in its place.
                String linkUrl = msg.getData().get("url") == null ? webView.getHitResult().url : (String) msg.getData().get("url");
                String imgUrl = msg.getData().get("src") == null ? webView.getHitResult().url : (String) msg.getData().get("src");

                Log.i(MixedWebView.TAG, "web menu url=" + linkUrl);
                Log.i(MixedWebView.TAG, "web menu src=" + imgUrl);

                webView.menuHitType = 0;
                List<String> menu = new ArrayList<>();

                // Image entries come first, so a linked image shows the image actions above the
                // link actions.
                boolean isImageType = WebResourceHelper.isImageType(webView.getHitResult());
                if (isImageType) {
                    menu.addAll(
                        Arrays.asList(webView.getContext().getResources().getStringArray(R.array.web_menu_image)));
                    webView.menuHitType = 1;
                }

                boolean isLinkType = WebResourceHelper.isLinkType(webView.getHitResult());
                if (isLinkType) {
                    menu.addAll(
                        Arrays.asList(webView.getContext().getResources().getStringArray(R.array.web_menu_anchor)));

                    if (webView.menuHitType != 1) {
                        webView.menuHitType = 0;
                    }
                }

                // Hits that are neither an image nor a link get no menu.
                if (menu.size() == 0) {
                    return;
                }

                final PMenuDialog menuDialog = new PMenuDialog(webView.getContext());
                int x = webView.lastTouchX;
                int y = webView.lastTouchY;
                MenuItemClickListener itemClickListener = new MenuItemClickListener(this, menu, imgUrl, linkUrl);
                PMenuDialog.MenuAdapter adapter = menuDialog.adapter;
                adapter.items.clear();
                adapter.items.addAll(menu);
                adapter.notifyDataSetChanged();
                menuDialog.listView.setOnItemClickListener(new MenuItemClickWrapper(menuDialog, itemClickListener));
                // Estimated height: one row per entry plus a fixed extra; 3 entries with 48 px
                // rows and 16 px extra give 160 px.
                int menuDialogDefaultHeight = menu.size() * (int) AppHelper.getDimension(R.dimen.web_menu_height) + (int) AppHelper.getDimension(R.dimen.web_menu_dialog_extra_height);
                Display defaultDisplay = ((WindowManager) AppLaunchTracker.getInstance().context.getSystemService(Context.WINDOW_SERVICE))
                        .getDefaultDisplay();
                DisplayMetrics metrics = new DisplayMetrics();
                int realH;
                try {
                    // getRealMetrics is reached by reflection and gives the full display height,
                    // system bars included; on failure realH stays 0, and the check below then
                    // moves the menu up by its whole height.
                    Class.forName("android.view.Display").getMethod("getRealMetrics", DisplayMetrics.class)
                            .invoke(defaultDisplay, metrics);
                    realH = metrics.heightPixels;
                } catch (Exception e) {
                    e.printStackTrace();
                    realH = 0;
                }
                // keep the menu above the bottom of the screen
                if (y + menuDialogDefaultHeight >= realH) {
                    // With realH 2000, a 160 px menu and a touch at y 1900, 2060 ≥ 2000, so y
                    // becomes 1840.
                    y = realH - menuDialogDefaultHeight;
                }
                menuDialog.showAtLocation(webView, Gravity.NO_GRAVITY, x, y);
        }
    }
}
