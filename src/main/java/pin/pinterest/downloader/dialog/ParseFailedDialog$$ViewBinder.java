/*
 * Wires the close, retry and send views of the source layout to the dialog's one onClick method.
 * Each view gets a debouncing listener, which drops rapid repeat taps. findRequiredView fails if
 * an id is missing from the layout, and its message names the onClick binding.
 */
package pin.pinterest.downloader.dialog;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import pin.pinterest.video.downloader.pinterest.downloader.R;

public class ParseFailedDialog$$ViewBinder<T extends ParseFailedDialog> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.iv_close, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_retry, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_send, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  /**
   * There is nothing to release here. bind stores no views on the target; it only sets click
   * listeners on the views themselves.
   */
  @Override
  public void unbind(T target) {
  }
}
