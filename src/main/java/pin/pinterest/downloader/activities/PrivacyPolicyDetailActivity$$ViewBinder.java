/*
 * Binds the privacy-policy screen's three views into fields of PrivacyPolicyDetailActivity and
 * sends taps on the error layout to its onClick method. unbind clears those fields again.
 */
package pin.pinterest.downloader.activities;

import android.view.View;
import android.webkit.WebView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import pin.pinterest.downloader.widget.WebViewProgressBar;
import pin.pinterest.video.downloader.pinterest.downloader.R;

public class PrivacyPolicyDetailActivity$$ViewBinder<T extends PrivacyPolicyDetailActivity> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView fails with an error when the id is not in the layout, and the quoted
        // text names the field in that error. castView then converts the view to the field's type.
        view = finder.findRequiredView(source, R.id.pb_progress, "field 'pb_progress'");
        target.pb_progress = finder.castView(view, R.id.pb_progress, "field 'pb_progress'");
        view = finder.findRequiredView(source, R.id.wv_web, "field 'wv_web'");
        target.wv_web = finder.castView(view, R.id.wv_web, "field 'wv_web'");
        view = finder.findRequiredView(source, R.id.v_error, "field 'v_error'");
        // v_error is declared as a plain View, so it is assigned without a cast.
        target.v_error = view;
        view = finder.findRequiredView(source, R.id.error_layout, "method 'onClick'");
        // The debouncing listener drops repeat taps that arrive in quick succession, so a retry is
        // not started twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(
                    View clickedView
            ) {
                target.onClick(clickedView);
            }
        });
    }

    /**
     * Only the three view fields are cleared. The click listener stays attached to the error
     * layout view.
     */
    @Override public void unbind(T target) {
        target.pb_progress = null;
        target.wv_web = null;
        target.v_error = null;
    }
}
