/*
 * Routes a menu choice to one of three actions for a single downloaded bean: opening it, sharing
 * it through MyFileListFragment.shareFiles, or confirming a delete in a PCustomDialog. The delete
 * path reads the dialog's check when OK is pressed and passes it to delete. delete removes the
 * task from DownloadManager, removes the file only when asked, drops the bean from the fragment's
 * list and refreshes the adapter. Each branch logs its own analytics event.
 */
package listeners;

import android.media.MediaScannerConnection;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import app.download.core.DownloadHelpers;

import com.sysazo.downloader.DownloadBean;
import com.sysazo.downloader.DownloadManager;

import f6.CheckToggleListener;

import java.io.File;
import java.util.Collections;
import java.util.List;

import files.FileUtils;

import pin.pinterest.downloader.activities.ins.MyFileListFragment;
import pin.pinterest.downloader.analyze.AnalyticsUtil;
import pin.pinterest.downloader.dialog.PCustomDialog;
import pin.pinterest.video.downloader.pinterest.downloader.R;

import common.AppHelper;
import common.Logger;

/**
 * Handles a tap in a files-page row's more menu (Play, Share, Delete), matched by label against
 * the items the row built.
 */
public class ShareMenuListener implements AdapterView.OnItemClickListener {
    public final MyFileListFragment fragment;
    public final List<String> items;
    public final DownloadBean bean;

    public ShareMenuListener(MyFileListFragment fragment, List<String> items, DownloadBean bean) {
        this.fragment = fragment;
        this.items = items;
        this.bean = bean;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A label that matches none of the three strings does nothing, so the row must build its
        // items from the same string ids that are compared here.
        String item = items.get(position);
        if (item.equals(AppHelper.getString(R.string.my_file_item_play))) {
            DownloadHelpers.openDownloadedFile(view.getContext(), bean);
            AnalyticsUtil.logEvent("myfile_play");
        } else if (item.equals(AppHelper.getString(R.string.share))) {
            MyFileListFragment.shareFiles(fragment.getContext(), Collections.singletonList(bean));
            AnalyticsUtil.logEvent("myfile_share");
        } else if (item.equals(AppHelper.getString(R.string.pin_delete))) {
            // The file goes too while the check stays selected, as it starts.
            View contentView = View.inflate(fragment.getContext(), R.layout.d_dialog_download_delete, null);
            // Final so the confirm callback can read the check's state when OK is pressed, not
            // when the dialog is built.
            final View check = contentView.findViewById(R.id.v_check);
            check.setSelected(true);
            contentView.setOnClickListener(new CheckToggleListener(fragment.getContext(), check));
            PCustomDialog dialog = new PCustomDialog();
            dialog.context = fragment.getContext();
            dialog.titleText = AppHelper.getString(R.string.sure_to_delete);
            dialog.customView = contentView;
            dialog.confirmListener = new PCustomDialog.ClickCallback() {
                @Override
                public void onClick(PCustomDialog dialog) {
                    // Reads the check at confirm time, so the user can toggle it any number of
                    // times before confirming.
                    delete(check.isSelected());
                    dialog.dismiss();
                }
            };
            dialog.confirmText = AppHelper.getString(R.string.pin_base_ok);
            dialog.cancelText = AppHelper.getString(R.string.pin_base_cancel);
            dialog.showInContext();
        }
    }

    /**
     * Removes the task and its row, and the file when asked.
     */
    public void delete(boolean withFile) {
        // The task is removed first; when withFile is false, the file on disk stays.
        DownloadManager.getInstance().deleteDownload(bean.id);
        if (withFile && !TextUtils.isEmpty(bean.localUri)) {
            try {
                String path = Uri.parse(bean.localUri).getPath();
                FileUtils.deleteFile(new File(path));
                // Scanning the deleted path lets the media index drop its entry for the file.
                MediaScannerConnection.scanFile(AppHelper.getContext(), new String[]{path}, null, null);
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
        // Removes the bean object this listener was built with from the list the adapter shows.
        fragment.downloadList.remove(bean);
        // The empty view appears once the last row is gone; it is null-checked because the page's
        // view may not exist.
        if (fragment.downloadList.isEmpty() && fragment.v_download_empty != null) {
            fragment.v_download_empty.setVisibility(View.VISIBLE);
        }
        fragment.adapter.notifyDataSetChanged();
        AnalyticsUtil.logEvent("myfile_delete");
    }
}
