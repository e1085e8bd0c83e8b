/*
 * Binds the title text and the container that holds the config rows into RemoteConfigActivity
 * fields, and sends back-button taps to its onClick method.
 */
package pin.pinterest.downloader.activities;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import pin.pinterest.video.downloader.pinterest.downloader.R;

public class RemoteConfigActivity$$ViewBinder<T extends RemoteConfigActivity> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView fails with an error naming the field when the id is absent from the
        // layout.
        view = finder.findRequiredView(source, R.id.tv_title, "field 'tv_title'");
        target.tv_title = finder.castView(view, R.id.tv_title, "field 'tv_title'");
        view = finder.findRequiredView(source, R.id.ll_remote_config, "field 'll_remote_config'");
        target.ll_remote_config = finder.castView(view, R.id.ll_remote_config, "field 'll_remote_config'");
        // iv_back is looked up only to attach the listener. It is never stored in a field, so
        // unbind has nothing to clear for it.
        view = finder.findRequiredView(source, R.id.iv_back, "method 'onClick'");
        // The debouncing listener ignores rapid repeat taps on the back button.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(
                    View clickedView
            ) {
                target.onClick(clickedView);
            }
        });
    }

    /**
     * Only the two stored views are cleared.
     */
    @Override public void unbind(T target) {
        target.tv_title = null;
        target.ll_remote_config = null;
    }
}
