package app.download.core;

import com.sysazo.downloader.DownloadBean;

/**
 * Starts and stops the worker threads of a download (DownloadThreadManager).
 */
public interface DownloadController {
    void startDownload(DownloadBean bean);
    void cancelDownload(DownloadBean bean);
    boolean isScreenOn();
}
