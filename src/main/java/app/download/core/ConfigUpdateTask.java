package app.download.core;

import android.os.RemoteException;

import com.sysazo.downloader.DownloadHandler;
import com.sysazo.downloader.DownloadManager;

/**
 * Hands the manager's config to the bound download service; does nothing while it is unbound.
 */
public class ConfigUpdateTask implements Runnable {
    public final DownloadManager manager;


    public ConfigUpdateTask(DownloadManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        DownloadHandler handler = manager.handler;
        if (handler != null) {
            try {
                handler.setConfig(manager.config);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }
}
