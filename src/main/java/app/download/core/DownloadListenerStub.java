package app.download.core;

import android.os.IBinder;
import android.os.RemoteException;

import com.sysazo.downloader.AddConfirmCallback;
import com.sysazo.downloader.DownloadBean;
import com.sysazo.downloader.DownloadConfirmResult;
import com.sysazo.downloader.DownloadListener2;
import com.sysazo.downloader.DownloadQuery;
import com.sysazo.downloader.DownloadRequest;

import java.util.List;

/**
 * Base download listener; subclasses override the callbacks they need.
 */
public class DownloadListenerStub implements DownloadListener2 {
    public String tag = null;

    public DownloadListenerStub() {
    }

    /**
     * @return The tag set by {@link #setTag(String)}
     */
    public String getTag() {
        return tag;
    }

    /**
     * Called when a download is about to be added. By default the request is confirmed.
     *
     * @param request  The new download request
     * @param callback The callback object
     */
    public void onDownloadAddConfirm(DownloadRequest request, AddConfirmCallbackStub callback) {
        callback.confirmAdd(request);
    }

    /**
     * Called when a download needs network confirmation. By default the download proceeds.
     *
     * @param bean    The task info object.
     * @param confirm The confirmation result.
     */
    public void onDownloadNetworkConfirm(DownloadBean bean, DownloadConfirmResultStub confirm) {
        DownloadConfirmResult result = confirm.result;
        if (result != null) {
            try {
                confirm.confirmed = true;
                result.proceed();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDownloadStatusChanged(DownloadBean bean) {

    }

    @Override
    public void onDownloadProgressChanged(DownloadBean bean) {

    }

    @Override
    public void onDownloadListLoaded(DownloadQuery query, List<DownloadBean> infoList) {

    }

    /**
     * Set the tag
     *
     * @param tag The tag
     * @return The stub object itself
     */
    public DownloadListenerStub setTag(String tag) {
        this.tag = tag;
        return this;
    }

    @Override
    public final void onDownloadAddConfirm(DownloadRequest request, final AddConfirmCallback callback) {
        onDownloadAddConfirm(request, new AddConfirmCallbackStub(callback));
    }

    @Override
    public final IBinder asBinder() {
        return null;
    }

    @Override
    public final void unbind() {
    }

    @Override
    public final void onDownloadAdded(long uid, int id) {
    }

    @Override
    public final void onDownloadNetworkConfirm(DownloadBean bean, DownloadConfirmResult result) {
        onDownloadNetworkConfirm(bean, new DownloadConfirmResultStub(result));
    }
}
