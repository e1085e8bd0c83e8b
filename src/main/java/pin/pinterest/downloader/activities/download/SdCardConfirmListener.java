package pin.pinterest.downloader.activities.download;

import java.io.File;

import pin.pinterest.downloader.dialog.PCustomDialog;

/**
 * OK on the SD-card warning: the picker enters the card's root, as a tap on any other folder does.
 */
public class SdCardConfirmListener implements PCustomDialog.ClickCallback {
    public final SelectFileActivity activity;
    public final String dir;

    public SdCardConfirmListener(SelectFileActivity activity, String dir) {
        this.activity = activity;
        this.dir = dir;
    }

    @Override
    public void onClick(PCustomDialog dialog) {
        dialog.dismissDialog();
        activity.currentPath = dir;
        activity.tv_title.setText(new File(dir).getName());
        activity.currentFiles = activity.listSubDirs(dir);
        activity.adapter.files = activity.currentFiles;
        activity.adapter.notifyDataSetChanged();
    }
}
