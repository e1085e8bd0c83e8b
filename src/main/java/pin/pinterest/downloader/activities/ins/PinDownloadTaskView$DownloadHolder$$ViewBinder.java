/*
 * Fills the seven widget fields of a download row holder from an inflated item view, and clears
 * them again. For each field, bind looks the view up by id as a required view, casts it to the
 * field's type and assigns it. unbind nulls exactly those seven fields.
 */
package pin.pinterest.downloader.activities.ins;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import pin.pinterest.video.downloader.pinterest.downloader.R;

public class PinDownloadTaskView$DownloadHolder$$ViewBinder<T extends PinDownloadTaskView.DownloadHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws when the id is not in the inflated layout, and the description
    // string names the field in that error. A missing id therefore fails at bind time rather than
    // as a later null field.
    view = finder.findRequiredView(source, R.id.ll_download_list, "field 'll_download_list'");
    // castView converts the found view to the target field's declared type; a widget of another
    // class fails here, reported with the same field description.
    target.ll_download_list = finder.castView(view, R.id.ll_download_list, "field 'll_download_list'");
    view = finder.findRequiredView(source, R.id.pb_download, "field 'pb_download'");
    target.pb_download = finder.castView(view, R.id.pb_download, "field 'pb_download'");
    view = finder.findRequiredView(source, R.id.tv_download_bytes, "field 'tv_download_bytes'");
    target.tv_download_bytes = finder.castView(view, R.id.tv_download_bytes, "field 'tv_download_bytes'");
    view = finder.findRequiredView(source, R.id.tv_download_file, "field 'tv_download_file'");
    target.tv_download_file = finder.castView(view, R.id.tv_download_file, "field 'tv_download_file'");
    view = finder.findRequiredView(source, R.id.iv_download_type, "field 'iv_download_type'");
    target.iv_download_type = finder.castView(view, R.id.iv_download_type, "field 'iv_download_type'");
    view = finder.findRequiredView(source, R.id.iv_download_btn, "field 'iv_download_btn'");
    target.iv_download_btn = finder.castView(view, R.id.iv_download_btn, "field 'iv_download_btn'");
    view = finder.findRequiredView(source, R.id.iv_download_more, "field 'iv_download_more'");
    target.iv_download_more = finder.castView(view, R.id.iv_download_more, "field 'iv_download_more'");
  }

  @Override
  public void unbind(T target) {
    // Nulling the fields releases the holder's references to the row views once unbound.
    target.ll_download_list = null;
    target.pb_download = null;
    target.tv_download_bytes = null;
    target.tv_download_file = null;
    target.iv_download_type = null;
    target.iv_download_btn = null;
    target.iv_download_more = null;
  }
}
