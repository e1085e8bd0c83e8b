package handlers;

import pin.pinterest.downloader.activities.ins.DownloadFragment;
import pin.pinterest.downloader.dialog.ParseFailedDialog;

/**
 * Ties a ParseFailedDialog to the download page whose link failed, so retry and send can read the
 * link from the page's input.
 */
public class ParseFailedHandler implements ParseFailedDialog.ParseFailedListener {
    public final DownloadFragment fragment;

    public ParseFailedHandler(DownloadFragment fragment) {
        this.fragment = fragment;
    }
}
