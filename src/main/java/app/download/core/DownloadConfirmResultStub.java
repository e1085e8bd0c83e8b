package app.download.core;

import com.sysazo.downloader.DownloadConfirmResult;

/**
 * The client's handle on a network confirmation. Whoever calls result.proceed() sets confirmed
 * first, so a dismiss handler knows not to cancel.
 */
public class DownloadConfirmResultStub {
    public final DownloadConfirmResult result;
    public boolean confirmed = false;

    public DownloadConfirmResultStub(DownloadConfirmResult result) {
        this.result = result;
    }
}
