/*
 * Handles taps in a download row's more menu by comparing the tapped label with localized strings,
 * so the items list must hold the same strings the menu was built from. Re-download attaches the
 * global listener to the row's download and restarts it. The restart is sent as a service command
 * when the manager has no handler, otherwise a RestartDownloadTask is queued on the manager's
 * executor. Delete flags the bean selected and opens a confirm dialog whose OK runs
 * DeleteTaskClickListener on the task view. Play opens the downloaded file.
 */
package pin.pinterest.downloader.activities.ins;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import app.download.core.DownloadHelpers;
import app.download.core.RestartDownloadTask;

import com.sysazo.downloader.DownloadManager;

import java.util.List;

import pin.pinterest.downloader.dialog.PCustomDialog;
import pin.pinterest.downloader.utils.DownloadUtil;
import pin.pinterest.video.downloader.pinterest.downloader.R;

import common.AppHelper;

public class MenuItemClickListener implements AdapterView.OnItemClickListener {

    public final MoreMenuClickListener moreMenu;
    public final List items;
    public final Activity activity;

    public MenuItemClickListener(MoreMenuClickListener moreMenu, List items, Activity activity ) {
        this.moreMenu = moreMenu;
        this.items = items;
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Matching is by string equality with getString results, so a label taken from any other
        // string resource falls through every branch and the tap does nothing.
        if (items.get(position).equals(AppHelper.getString(R.string.download_re_download))) {
            // The listener is attached before the restart is issued, so progress and status
            // callbacks for this id reach the global listener from the start.
            DownloadManager.getInstance().setDownloadListener(moreMenu.bean.id, DownloadUtil.getGlobalDownloadListener(activity));
            DownloadManager manager = DownloadManager.getInstance();
            int[] ids = {moreMenu.bean.id};
            // Both routes restart the same single id held in ids.
            if (manager.handler == null) {
                // action 4 restarts the given downloads through the service
                Bundle bundle = new Bundle();
                bundle.putInt("action", 4);
                bundle.putIntArray("download_ids", ids);
                manager.sendServiceCommand(bundle);
            } else {
                manager.executor.execute(new RestartDownloadTask(manager, ids));
            }
        }
        else if (items.get(position).equals(AppHelper.getString(R.string.pin_base_delete))) {
            // The flag is set on the shared bean before the dialog opens. The null cancel listener
            // leaves it set when the user cancels.
            moreMenu.bean.selected = true;
            PinDownloadTaskView pinDownloadTaskView = moreMenu.adapter.taskView;
            final Context context = pinDownloadTaskView.getContext();
            final PCustomDialog dialog = new PCustomDialog();
            dialog.context = context;
            dialog.messageText = AppHelper.getString(R.string.sure_to_delete);
            dialog.confirmListener = new DeleteTaskClickListener(pinDownloadTaskView);
            dialog.confirmText = AppHelper.getString(R.string.pin_base_ok);
            dialog.cancelListener = null;
            dialog.cancelText = AppHelper.getString(R.string.pin_base_cancel);
            dialog.showInContext();
        } else if (items.get(position).equals(AppHelper.getString(R.string.share))) {

        } else if (items.get(position).equals(AppHelper.getString(R.string.my_file_item_play))) {
            DownloadHelpers.openDownloadedFile(view.getContext(), moreMenu.bean);
        }
    }
}
