/*
 * Connects the download screen's layout to its fragment. bind looks up each required view by id,
 * casts it into the matching public field of the fragment, and gives four of the views a debounced
 * click listener that forwards to the fragment's single onClick switch. unbind later clears the
 * same fields so the fragment stops holding the old view tree. bind must run after the layout
 * exists and before any of these fields are read, and the listeners set here are what drive
 * DownloadFragment.onClick.
 */
package pin.pinterest.downloader.activities.ins;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import pin.pinterest.video.downloader.pinterest.downloader.R;

public class DownloadFragment$$ViewBinder<T extends pin.pinterest.downloader.activities.ins.DownloadFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws when source has no view with this id, and the quoted text names the
    // field in that error, so a layout missing any of these ids fails at bind time rather than
    // later with a null field.
    view = finder.findRequiredView(source, R.id.ll_download_button, "field 'll_download_button'");
    target.ll_download_button = finder.castView(view, R.id.ll_download_button, "field 'll_download_button'");
    view = finder.findRequiredView(source, R.id.btn_download, "field 'btn_download' and method 'onClick'");
    target.btn_download = finder.castView(view, R.id.btn_download, "field 'btn_download'");
    // ButterKnife's debouncing listener drops a repeat tap that arrives before the previous one
    // has been dispatched, so rapid double taps do not reach onClick twice in a row.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.ll_download, "field 'll_download'");
    target.ll_download = finder.castView(view, R.id.ll_download, "field 'll_download'");
    view = finder.findRequiredView(source, R.id.spin_kit, "field 'spin_kit'");
    target.spin_kit = finder.castView(view, R.id.spin_kit, "field 'spin_kit'");
    view = finder.findRequiredView(source, R.id.et_url, "field 'et_url'");
    target.et_url = finder.castView(view, R.id.et_url, "field 'et_url'");
    view = finder.findRequiredView(source, R.id.ll_download_guide, "field 'll_download_guide'");
    target.ll_download_guide = finder.castView(view, R.id.ll_download_guide, "field 'll_download_guide'");
    view = finder.findRequiredView(source, R.id.fl_ad_container, "field 'fl_ad_container'");
    target.fl_ad_container = finder.castView(view, R.id.fl_ad_container, "field 'fl_ad_container'");
    view = finder.findRequiredView(source, R.id.fl_web_container, "field 'fl_web_container'");
    target.fl_web_container = finder.castView(view, R.id.fl_web_container, "field 'fl_web_container'");
    view = finder.findRequiredView(source, R.id.tv_how_use, "field 'tv_how_use' and method 'onClick'");
    target.tv_how_use = finder.castView(view, R.id.tv_how_use, "field 'tv_how_use'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.iv_input_clear, "field 'iv_input_clear' and method 'onClick'");
    target.iv_input_clear = finder.castView(view, R.id.iv_input_clear, "field 'iv_input_clear'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // btn_parse is only wired to onClick and has no field, which is why unbind has nothing to
    // clear for it.
    view = finder.findRequiredView(source, R.id.btn_parse, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind(T target) {
    target.ll_download_button = null;
    target.btn_download = null;
    target.ll_download = null;
    target.spin_kit = null;
    target.et_url = null;
    target.ll_download_guide = null;
    target.fl_ad_container = null;
    target.fl_web_container = null;
    target.tv_how_use = null;
    target.iv_input_clear = null;
  }
}
