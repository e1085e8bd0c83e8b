/*
 * Runs when the user confirms a delete dialog for a download task view. Each selected entry in the
 * view's download list is removed from the download manager. If the entry has a local URI, its
 * file is deleted and its path rescanned. Unselected entries are collected into a new list, and
 * that list replaces the view's list 500 ms after the dialog is dismissed, but only if the hosting
 * activity is still alive. When the view's list is null, nothing happens and the dialog stays
 * open.
 */
package pin.pinterest.downloader.activities.ins;

import android.app.Activity;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.text.TextUtils;

import com.sysazo.downloader.DownloadBean;
import com.sysazo.downloader.DownloadManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import files.FileUtils;

import pin.pinterest.downloader.AppApplication;
import pin.pinterest.downloader.dialog.PCustomDialog;

import common.ActivityUtil;
import common.Logger;

public class DeleteTaskClickListener implements PCustomDialog.ClickCallback {

    /**
     * Its list is read, then replaced, and its adapter is refreshed. Its context is cast to
     * Activity for the alive check, so it must sit inside an Activity.
     */
    public final PinDownloadTaskView taskView;

    public DeleteTaskClickListener(PinDownloadTaskView taskView) {
        this.taskView = taskView;
    }

    @Override
    public void onClick(PCustomDialog dialog) {
        if (taskView.downloadList != null) {
            // Holds the unselected entries in their original order and becomes the new list.
            // Example: selected flags [true, false, true] keep only the second entry.
            ArrayList<DownloadBean> kept = new ArrayList<>();
            List<DownloadBean> downloadBeans = taskView.downloadList;
            for (DownloadBean downloadBean : downloadBeans) {
                if (downloadBean.selected) {
                    DownloadManager.getInstance().deleteDownload(downloadBean.id);
                    if (!TextUtils.isEmpty(downloadBean.localUri)) {
                        // Parse, path, delete and scan failures are caught and logged per entry,
                        // so one bad URI does not stop the loop. The manager record is already
                        // deleted before this point.
                        try {
                            Uri uri = Uri.parse(downloadBean.localUri);
                            if (uri != null) {
                                FileUtils.deleteFile(new File(uri.getPath()));
                                // Scans the path after its file is deleted, so the media store can
                                // drop its entry for it.
                                MediaScannerConnection.scanFile(AppApplication.getAppContext(), new String[]{uri.getPath()}, null, null);
                            }
                        } catch (Exception e) {
                            Logger.d(e);
                        }
                    }
                } else {
                    kept.add(downloadBean);
                }
            }
            dialog.dismiss();
            // The list swap runs 500 ms later on the view's thread. The alive check keeps it from
            // touching the adapter after the activity is gone.
            taskView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (ActivityUtil.isAlive((Activity) taskView.getContext())) {
                        taskView.downloadList = kept;
                        taskView.adapter.notifyDataSetChanged();
                    }
                }
            }, 500);
        }
    }
}
