package f6;

import android.media.MediaScannerConnection;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.sysazo.downloader.DownloadBean;
import com.sysazo.downloader.DownloadManager;

import java.io.File;

import files.FileUtils;

import pin.pinterest.downloader.activities.gallery.GalleryActivity;
import pin.pinterest.downloader.dialog.PCustomDialog;

import common.Logger;

/**
 * Confirms the gallery's delete: the task goes, its file too while the check view is selected,
 * and the image leaves the list and the pager. The files page re-queries when the gallery stops.
 */
public class DeleteConfirmListener implements PCustomDialog.ClickCallback {
    public final GalleryActivity activity;
    public final DownloadBean bean;
    public final View check;

    public DeleteConfirmListener(GalleryActivity activity, DownloadBean bean, View check) {
        this.activity = activity;
        this.bean = bean;
        this.check = check;
    }

    @Override
    public void onClick(PCustomDialog dialog) {
        DownloadManager.getInstance().deleteDownload(bean.id);
        if (check.isSelected() && !TextUtils.isEmpty(bean.localUri)) {
            try {
                String path = Uri.parse(bean.localUri).getPath();
                FileUtils.deleteFile(new File(path));
                MediaScannerConnection.scanFile(activity, new String[]{path}, null, null);
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
        activity.shouldPostEvent = true;
        activity.downloadList.remove(bean);
        activity.pagerAdapter.dataList.remove(bean);
        activity.pagerAdapter.notifyDataSetChanged();
        dialog.dismiss();
        if (activity.downloadList.isEmpty()) {
            activity.finish();
        } else {
            activity.updatePageTitle(activity.mGalleryViewPager.getCurrentItem());
        }
    }
}
