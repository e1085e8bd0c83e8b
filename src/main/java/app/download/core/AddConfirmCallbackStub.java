package app.download.core;

import android.os.RemoteException;
import android.util.Log;

import com.sysazo.downloader.AddConfirmCallback;
import com.sysazo.downloader.DownloadRequest;

/**
 * The client's handle on an add confirmation. confirmed tells whether confirmAdd was called.
 */
public class AddConfirmCallbackStub {
    public final AddConfirmCallback callback;
    public boolean confirmed = false;

    public AddConfirmCallbackStub(AddConfirmCallback callback) {
        this.callback = callback;
    }

    /**
     * @return 1 added, -1 the file is already a download (set overwrite and call again), -2 no
     * space, 0 when the service could not be reached
     */
    public int confirmAdd(DownloadRequest request) {
        confirmed = true;
        if (callback == null) {
            return 0;
        }
        try {
            return callback.confirm(request);
        } catch (RemoteException e) {
            Log.e("AddConfirmCallbackStub", "confirm error", e);
            return 0;
        }
    }
}
