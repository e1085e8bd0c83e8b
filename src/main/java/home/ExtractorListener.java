package home;

import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.alibaba.fastjson.JSON;
import com.sysazo.downloader.DownloadManager;
import com.sysazo.downloader.DownloadRequest;

import java.util.List;

import app.config.DownloadSettings;
import app.download.core.DownloadHelpers;
import app.webview.PinVideoExtractor;
import pin.pinterest.downloader.activities.ins.DownloadFragment;
import pin.pinterest.downloader.bean.DownloadItem;
import pin.pinterest.downloader.dialog.PCheckVideoDialog;
import pin.pinterest.downloader.utils.DownloadUtil;
import pin.pinterest.downloader.constant.EventConstants;
import pin.pinterest.downloader.utils.EventUtil;
import result.ParseResultHandler;

/**
 * Takes the download page's parse result: cancels the timeout, restores the download button,
 * shows the found item and queues its download with the item (and the pasted link) as the
 * request's extra JSON, then posts 6007 for the interstitial.
 */
public class ExtractorListener implements ParseResultHandler {
    public final DownloadFragment fragment;
    public final String url;

    public ExtractorListener(DownloadFragment fragment, String url) {
        this.fragment = fragment;
        this.url = url;
    }

    @Override
    public void onSingleResult(DownloadItem item) {
        if (!begin()) {
            return;
        }
        show(item);
        queue(item);
        finish();
    }

    /**
     * A story pin's pages: the first one is shown, every one is queued.
     */
    @Override
    public void onMultipleResults(List<DownloadItem> items) {
        if (!begin()) {
            return;
        }
        show(items.get(0));
        for (DownloadItem item : items) {
            queue(item);
        }
        finish();
    }

    /**
     * False when the page is gone or this link's result was already taken.
     */
    public final boolean begin() {
        if (!fragment.isAdded() || fragment.getActivity() == null || fragment.isDownloading) {
            return false;
        }
        fragment.isDownloading = true;
        // The timeout task waits on the shared main handler.
        fragment.clearHandlerCallbacks();
        fragment.btn_download.setVisibility(View.VISIBLE);
        fragment.ll_download.setEnabled(true);
        return true;
    }

    public final void show(DownloadItem item) {
        item.url = url;
        PCheckVideoDialog dialog = new PCheckVideoDialog();
        dialog.item = item;
        fragment.checkVideoDialog = dialog;
        dialog.showSafely(fragment.getActivity(), "PCheckVideoDialog");
    }

    public final void queue(DownloadItem item) {
        FragmentActivity activity = fragment.getActivity();
        item.url = url;
        if (!DownloadSettings.hasDownloadPath()) {
            DownloadSettings.applyDownloadPath();
        }
        DownloadRequest request = new DownloadRequest(item.source);
        String fileName = TextUtils.isEmpty(item.title)
                ? DownloadHelpers.resolveFileName(item.source, null, null) : item.title;
        request.filePath = DownloadHelpers.getUniqueFilePath(fileName);
        request.mimeType = DownloadHelpers.getMimeType(request.filePath);
        request.title = item.title;
        request.extra = JSON.toJSONString(item);
        request.listener = DownloadUtil.getGlobalDownloadListener(activity);
        DownloadManager.getInstance().enqueue(request);
    }

    public final void finish() {
        PinVideoExtractor parser = fragment.webParser;
        if (parser != null) {
            parser.listener = null;
        }
        EventUtil.post(EventConstants.EVT_DOWNLOAD_START);
    }
}
