/*
 * Posted work that installs a new list in the fragment once its activity is still alive. It shows
 * or hides the empty view to match that list, leaves selection mode through onBackPressed when it
 * is active, and refreshes the adapter.
 */
package pin.pinterest.downloader.activities.ins;

import android.view.View;

import java.util.ArrayList;

import common.AppHelper;
import common.ActivityUtil;

public class RefreshListRunnable implements Runnable {
    public final MyFileListFragment fragment;
    /**
     * Assigned directly as the fragment's list, so later changes to this list show in the
     * fragment.
     */
    public final ArrayList list;

    public RefreshListRunnable(MyFileListFragment fragment, ArrayList list) {
        this.fragment = fragment;
        this.list = list;
    }

    @Override
    public void run() {
        // The check skips all view work when the activity has gone by the time this runs.
        if (ActivityUtil.isAlive(fragment.getActivity())) {
            // The empty view shows only while the new list is empty.
            if (AppHelper.isEmpty(fragment.downloadList = list)) {
                fragment.v_download_empty.setVisibility(View.VISIBLE);
            } else {
                fragment.v_download_empty.setVisibility(View.GONE);
            }
            AppHelper.isEmpty(fragment.downloadList);
            if (fragment.selectionMode) {
                fragment.onBackPressed();
            }
            fragment.adapter.notifyDataSetChanged();
        }
    }
}
