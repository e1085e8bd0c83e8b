/*
 * Binds the root LinearLayout into WebViewActivity's ll_root_view field, which the activity later
 * fills with its WebView. unbind clears the field again.
 */
package pin.pinterest.downloader.activities;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import pin.pinterest.video.downloader.pinterest.downloader.R;

public class WebViewActivity$$ViewBinder<T extends WebViewActivity> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.ll_root_view, "field 'll_root_view'");
        // findRequiredView fails with an error naming ll_root_view if the id is missing from the
        // layout.
        target.ll_root_view = finder.castView(view, R.id.ll_root_view, "field 'll_root_view'");
    }

    @Override public void unbind(T target) {
        target.ll_root_view = null;
    }
}
