/*
 * Copies views from a MyFileListFragment layout into the fragment's three bound fields and clears
 * them again. bind finds each id with findRequiredView and casts it to the field's type; unbind
 * nulls the same fields.
 */
package pin.pinterest.downloader.activities.ins;

import android.view.View;

import butterknife.ButterKnife;

import pin.pinterest.video.downloader.pinterest.downloader.R;

public class MyFileListFragment$$ViewBinder<T extends MyFileListFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.lv_download_list, "field 'lv_download_list'");
    target.lv_download_list = finder.castView(view, R.id.lv_download_list, "field 'lv_download_list'");
    view = finder.findRequiredView(source, R.id.v_download_empty, "field 'v_download_empty'");
    // v_download_empty is declared as a plain View, so the found view is assigned without a cast.
    target.v_download_empty = view;
    view = finder.findRequiredView(source, R.id.fl_ad_container, "field 'fl_ad_container'");
    target.fl_ad_container = finder.castView(view, R.id.fl_ad_container, "field 'fl_ad_container'");
  }

  @Override
  public void unbind(T target) {
    target.lv_download_list = null;
    target.v_download_empty = null;
    target.fl_ad_container = null;
  }
}
