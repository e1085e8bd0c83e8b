package app.download.core;

import android.os.RemoteException;

import com.sysazo.downloader.DownloadHandler;
import com.sysazo.downloader.DownloadManager;

public class DownloadListNotifier implements Runnable {
    public final DownloadManager manager;


    public DownloadListNotifier(DownloadManager manager) {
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
