/*
 * Binds SelectListActivity's back icon, title and list view into its fields by id. No clicks are
 * wired here, because the activity sets the back listener and the list's item listener itself in
 * initView, which needs these fields already set. unbind nulls the three fields.
 */
package pin.pinterest.downloader.activities.settings;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import pin.pinterest.video.downloader.pinterest.downloader.R;

public class SelectListActivity$$ViewBinder<T extends SelectListActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // Each required lookup throws with its description when the id is missing from
        // layout_select_list.
        view = (View) finder.findRequiredView(source, R.id.iv_back, "field 'iv_back'");
        target.iv_back = (ImageView) finder.castView(view, R.id.iv_back, "field 'iv_back'");
        view = (View) finder.findRequiredView(source, R.id.tv_title, "field 'tv_title'");
        target.tv_title = (TextView) finder.castView(view, R.id.tv_title, "field 'tv_title'");
        view = (View) finder.findRequiredView(source, R.id.lv_select, "field 'lv_select'");
        target.lv_select = (ListView) finder.castView(view, R.id.lv_select, "field 'lv_select'");
    }

    /**
     * Only the view references are cleared. The listeners the activity set on the views remain.
     */
    @Override
    public void unbind(T target) {
        target.iv_back = null;
        target.tv_title = null;
        target.lv_select = null;
    }
}
