package app.download.core;

/**
 * A thread that downloads one slice of a download and reports to its controller.
 */
public abstract class DownloadWorker extends Thread {
    public final DownloadTask task;
    public final DownloadController controller;
    public volatile boolean cancelled = false;

    public DownloadWorker(DownloadTask task, DownloadController controller) {
        this.task = task;
        this.controller = controller;
        setName("DownloadWorker-" + task.downloadId + "-" + task.slice.index);
    }
}
