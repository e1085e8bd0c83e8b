/*
 * Binds the selection screen's views and clicks to the activity. bind looks up each required view
 * in the source, casts it and stores it in the target's cancel, OK, list and title fields. Clicks
 * on cancel, OK and back all go to the target's single onClick through debouncing listeners.
 * unbind clears those four fields.
 */
package pin.pinterest.downloader.activities.download;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import pin.pinterest.video.downloader.pinterest.downloader.R;

public class SelectFileActivity$$ViewBinder<T extends SelectFileActivity>
    implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The description string says what the lookup is for; ButterKnife puts it in the error it
    // raises when the view is missing from the layout.
    view = finder.findRequiredView(source, R.id.tv_cancle, "field 'tv_cancle' and method 'onClick'");
    target.tv_cancle = finder.castView(view, R.id.tv_cancle, "field 'tv_cancle'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_ok, "field 'tv_ok' and method 'onClick'");
    target.tv_ok = finder.castView(view, R.id.tv_ok, "field 'tv_ok'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.lv_filepath = finder.castView(finder.<View>findRequiredView(source, R.id.lv_filepath, "field 'lv_filepath'"), R.id.lv_filepath, "field 'lv_filepath'");
    target.tv_title = finder.castView(finder.<View>findRequiredView(source, R.id.tv_title, "field 'tv_title'"), R.id.tv_title, "field 'tv_title'");
    // The back view is looked up only to attach its click handler. No field holds it, so unbind
    // has nothing to clear for it.
    view = finder.findRequiredView(source, R.id.iv_back, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override public void unbind(T target) {
    target.tv_cancle = null;
    target.tv_ok = null;
    target.lv_filepath = null;
    target.tv_title = null;
  }
}
