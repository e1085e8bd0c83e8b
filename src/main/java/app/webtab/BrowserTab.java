/*
 * One browser tab, owning a MixedWebView, the download items found for it, its SSL decision state
 * and an optional custom view controller. The constructor loads the given URL, leaves the web view
 * disabled and attaches a TabWebViewListener that routes page callbacks back to this tab.
 */
package app.webtab;

import android.content.Context;
import android.os.Process;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import pin.pinterest.downloader.bean.DownloadVideoItem;
import pin.pinterest.downloader.webcore.MixedWebView;
import pin.pinterest.downloader.widget.video.CustomViewController;

public class BrowserTab {
    public final Context context;
    public MixedWebView webView;


    public CustomViewController customViewController = null;
    public final List pendingSslErrors = new ArrayList();

    /**
     * Reset to 0 on each page start; a nonzero value answers later SSL errors on that page without
     * a dialog.
     */
    public int sslDecision = 0;  // 0=Unknown 1=Allowed 2=Denied
    /**
     * Cached pool shared by all tabs for background work such as history saves.
     */
    public static final ExecutorService executor = Executors.newCachedThreadPool();

    public static class HistorySaveTask implements Runnable {

        public HistorySaveTask(String url, String title, byte[] bytes) {
        }


        @Override
        public void run() {
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        }
    }


    public static boolean isCurrentTab(BrowserTab tab) {
        // Compares by identity with the TabManager's current tab, so it is false when no tab is
        // current.
        return TabManager.getInstance(tab.context).getCurrentTab() == tab;
    }

    public final List<DownloadVideoItem> downloadItems;

    public BrowserTab(Context context, String url) {
        this.context = context;
        this.downloadItems = new CopyOnWriteArrayList<DownloadVideoItem>();
        webView = new MixedWebView(context);
        if (!TextUtils.isEmpty(url) && !"file:///android_asset/start.html".equals(url)) {
            webView.loadUrl(url);
        }
        webView.setEnabled(false);
        webView.setWebViewListener(new TabWebViewListener(this));
    }
}
