package home;

import android.view.View;

import handlers.ParseFailedHandler;
import pin.pinterest.downloader.activities.ins.DownloadFragment;
import pin.pinterest.downloader.dialog.ParseFailedDialog;

/**
 * Runs when a parse has not answered in time: restores the download button, drops the pending
 * result and offers close, retry and send in ParseFailedDialog.
 */
public class TimeoutTask implements Runnable {
    public final DownloadFragment fragment;

    public TimeoutTask(DownloadFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (!fragment.isAdded() || fragment.getActivity() == null) {
            return;
        }
        fragment.btn_download.setVisibility(View.VISIBLE);
        fragment.ll_download.setEnabled(true);
        if (fragment.webParser != null) {
            fragment.webParser.listener = null;
            if (fragment.webParser.webView != null) {
                fragment.webParser.webView.stopLoading();
            }
        }
        ParseFailedDialog dialog = new ParseFailedDialog();
        dialog.listener = new ParseFailedHandler(fragment);
        dialog.showSafely(fragment.getActivity(), "ParseFailedDialog");
    }
}
