/*
 * Fills the seven view fields of a MyFileListFragment.DownloadHolder from one inflated list row
 * and nulls them again in unbind. Each id goes through findRequiredView, which fails with the
 * quoted field name when the row has no view with that id, and then castView, which converts the
 * found View to the field's declared type. The holder's constructor calls ButterKnife.bind, and
 * that call is how these assignments reach every newly inflated row.
 */
package pin.pinterest.downloader.activities.ins;

import android.view.View;

import butterknife.ButterKnife;

import pin.pinterest.video.downloader.pinterest.downloader.R;

public class MyFileListFragment$DownloadHolder$$ViewBinder<T extends MyFileListFragment.DownloadHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.ll_download_list, "field 'll_download_list'");
    target.ll_download_list = finder.castView(view, R.id.ll_download_list, "field 'll_download_list'");
    view = finder.findRequiredView(source, R.id.iv_download_list_item, "field 'iv_download_list_item'");
    target.iv_download_list_item = finder.castView(view, R.id.iv_download_list_item, "field 'iv_download_list_item'");
    // riv_download_item is the thumbnail target that the list adapter later loads through
    // ImageUtil or Glide.
    view = finder.findRequiredView(source, R.id.riv_download_item, "field 'riv_download_item'");
    target.riv_download_item = finder.castView(view, R.id.riv_download_item, "field 'riv_download_item'");
    view = finder.findRequiredView(source, R.id.tv_username, "field 'tv_username'");
    target.tv_username = finder.castView(view, R.id.tv_username, "field 'tv_username'");
    view = finder.findRequiredView(source, R.id.tv_content, "field 'tv_content'");
    target.tv_content = finder.castView(view, R.id.tv_content, "field 'tv_content'");
    view = finder.findRequiredView(source, R.id.iv_my_file_more, "field 'iv_my_file_more'");
    target.iv_my_file_more = finder.castView(view, R.id.iv_my_file_more, "field 'iv_my_file_more'");
    view = finder.findRequiredView(source, R.id.iv_status, "field 'iv_status'");
    target.iv_status = finder.castView(view, R.id.iv_status, "field 'iv_status'");
  }

  /**
   * Clears exactly the seven fields that bind sets, so a released row holds no view references
   * through its holder.
   */
  @Override
  public void unbind(T target) {
    target.ll_download_list = null;
    target.iv_download_list_item = null;
    target.riv_download_item = null;
    target.tv_username = null;
    target.tv_content = null;
    target.iv_my_file_more = null;
    target.iv_status = null;
  }
}
