/*
 * Handles the OK button of a bulk-delete dialog. It walks the fragment's download list and asks
 * the download manager to delete every selected entry. When the passed view is in its selected
 * state, it also deletes each entry's local file and rescans that path with the media scanner.
 * Unselected entries go into a new list, and the dialog is dismissed. After 500 ms on the
 * activity's decor view, that list replaces the fragment's list, the empty view is shown if
 * nothing is left, selection mode is exited and the adapter is refreshed.
 */
package pin.pinterest.downloader.activities.ins;

import android.media.MediaScannerConnection;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.sysazo.downloader.DownloadBean;
import com.sysazo.downloader.DownloadManager;

import java.io.File;
import java.util.ArrayList;

import files.FileUtils;

import pin.pinterest.downloader.AppApplication;
import pin.pinterest.downloader.dialog.PCustomDialog;

import common.ActivityUtil;
import common.AppHelper;
import common.Logger;

/**
 * For delete all selected item
 */
public class DeleteSelectedDialogListener implements PCustomDialog.ClickCallback {

    public final MyFileListFragment fragment;
    /**
     * Its selected state decides whether local files are deleted along with the download records;
     * when it is not selected, only the manager entries go.
     */
    public final View view;

    public DeleteSelectedDialogListener(MyFileListFragment fragment, View view) {
        this.fragment = fragment;
        this.view = view;
    }

    @Override
    public void onClick(final PCustomDialog pCustomDialog) {
        if (fragment.downloadList != null) {
            // Holds the entries that survive; building a new list avoids removing from the
            // ArrayList being iterated, which would throw ConcurrentModificationException.
            final ArrayList<DownloadBean> kept = new ArrayList<>();
            for (DownloadBean bean : fragment.downloadList) {
                if (bean.selected) {
                    DownloadManager.getInstance().deleteDownload(bean.id);
                    // A parse or delete failure for one file is logged and the loop moves on, so
                    // one bad path does not stop the other deletions.
                    if (view.isSelected() && !TextUtils.isEmpty(bean.localUri)) {
                        try {
                            Uri uri = Uri.parse(bean.localUri);
                            if (uri != null) {
                                FileUtils.deleteFile(new File(uri.getPath()));
                                MediaScannerConnection.scanFile(AppApplication.getAppContext(), new String[]{uri.getPath()}, null, null);
                            }
                        } catch (Exception e) {
                            Logger.logException(e);
                        }
                    }
                } else {
                    kept.add(bean);
                }
            }
            pCustomDialog.dismiss();
            // The activity is checked again inside the delayed task because it may have finished
            // during the 500 ms wait.
            fragment.getActivity().getWindow().getDecorView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (ActivityUtil.isAlive(fragment.getActivity())) {
                        // The assignment sits inside the check, so the fragment's list is replaced
                        // even when kept is non-empty; this path only ever makes the empty view
                        // visible and never hides it.
                        if (AppHelper.isEmpty(fragment.downloadList=kept)) {
                            fragment.v_download_empty.setVisibility(View.VISIBLE);
                        }
                        AppHelper.isEmpty(fragment.downloadList);
                        if (fragment.selectionMode) {
                            fragment.onBackPressed();
                        }
                        fragment.adapter.notifyDataSetChanged();
                    }
                }
            }, 500);
        }
    }
}
