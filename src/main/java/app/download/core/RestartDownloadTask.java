/*
 * Runnable that asks the manager's handler to restart the downloads with the given ids when run.
 */
package app.download.core;

import android.os.RemoteException;
import android.util.Log;

import com.sysazo.downloader.DownloadManager;

public class RestartDownloadTask implements Runnable {
    public final DownloadManager manager;
    public final int[] ids;


    public RestartDownloadTask(DownloadManager manager, int[] ids) {
        this.manager = manager;
        this.ids = ids;
    }


    @Override
    public void run() {
        try {
            manager.handler.restartDownloads(ids);
        } catch (RemoteException e) {
            Log.e("DownloadManager", "restart download error", e);
            // After a RemoteException the handler reference on the manager is cleared.
            manager.handler = null;
        }
    }
}
