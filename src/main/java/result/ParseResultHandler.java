package result;

import java.util.List;

import pin.pinterest.downloader.bean.DownloadItem;

/**
 * Receives what PinVideoExtractor found on a page: one item, or several (a story pin's pages).
 * Nothing is reported when the page holds no item.
 */
public interface ParseResultHandler {
    void onSingleResult(DownloadItem item);

    void onMultipleResults(List<DownloadItem> items);
}
