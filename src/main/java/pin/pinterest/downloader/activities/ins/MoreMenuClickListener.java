/*
 * Builds the options menu for one download row from its bean's status code and shows it anchored
 * to the tapped view. Re-download is offered for codes 193, 400 and 200, delete always, and share
 * and play only for 200. The same label list goes to MenuItemClickListener, which picks the action
 * by matching these strings, so the two classes must use identical resources.
 */
package pin.pinterest.downloader.activities.ins;

import android.app.Activity;
import android.view.View;

import com.sysazo.downloader.DownloadBean;

import java.util.ArrayList;

import pin.pinterest.downloader.dialog.PMenuDialog;
import pin.pinterest.video.downloader.pinterest.downloader.R;

import common.AppHelper;

/**
 * Opens the more menu of a task row.
 */
public class MoreMenuClickListener implements View.OnClickListener {
    public final PinDownloadTaskView.DownloadAdapter adapter;
    public final DownloadBean bean;

    public MoreMenuClickListener(PinDownloadTaskView.DownloadAdapter adapter, DownloadBean bean) {
        this.adapter = adapter;
        this.bean = bean;
    }

    @Override
    public void onClick(View v) {
        PMenuDialog menu = new PMenuDialog(adapter.taskView.getContext());
        ArrayList<String> items = new ArrayList<>();
        // paused, failed or finished downloads can be downloaded again
        if (bean.status == 193 || bean.status == 400 || bean.status == 200) {
            items.add(AppHelper.getString(R.string.download_re_download));
        }
        items.add(AppHelper.getString(R.string.pin_base_delete));
        if (this.bean.status == 200) {
            items.add(AppHelper.getString(R.string.share));
            items.add(AppHelper.getString(R.string.my_file_item_play));
        }
        // The cast requires the task view to have been built with an Activity context; any other
        // context type throws ClassCastException here.
        Activity activity = (Activity) adapter.taskView.getContext();
        menu.showMenu(v, items, new MenuItemClickListener(this, items, activity));
    }
}
