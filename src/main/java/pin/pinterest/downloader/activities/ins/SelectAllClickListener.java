/*
 * Toggles selection of every entry in the fragment's list, keeping the all-selected state as a
 * Boolean in the toggle view's tag. Each tap sets every bean's selected flag to the opposite of
 * the tag, flips the tag and refreshes the adapter.
 */
package pin.pinterest.downloader.activities.ins;

import android.view.View;
import android.widget.TextView;

import com.sysazo.downloader.DownloadBean;

import java.util.Iterator;

public class SelectAllClickListener implements View.OnClickListener {
    public final MyFileListFragment fragment;
    public final TextView toggleView;

    public SelectAllClickListener(MyFileListFragment fragment, TextView toggleView) {
        this.fragment = fragment;
        this.toggleView = toggleView;
    }

    @Override
    public void onClick(View v) {
        // The tag must already hold a Boolean before the first tap; a null tag throws
        // NullPointerException on unboxing and another type throws ClassCastException.
        boolean isSelectedAll = (boolean) toggleView.getTag();
        Iterator<DownloadBean> iterator = fragment.downloadList.iterator();
        while (iterator.hasNext()) {
            DownloadBean bean = iterator.next();
            bean.selected = !isSelectedAll;
        }
        toggleView.setTag(!isSelectedAll);
        fragment.adapter.notifyDataSetChanged();
    }
}
