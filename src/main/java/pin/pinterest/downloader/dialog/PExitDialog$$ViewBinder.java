/*
 * Binds PExitDialog's views: finds fl_ad_container and stores it in the target, and routes taps on
 * tv_exit to target.onClick through ButterKnife's DebouncingOnClickListener, which suppresses
 * rapid repeat clicks. unbind clears only the container field.
 */
package pin.pinterest.downloader.dialog;

import android.view.View;
import android.widget.FrameLayout;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import pin.pinterest.video.downloader.pinterest.downloader.R;

public class PExitDialog$$ViewBinder<T extends PExitDialog> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView fails if the id is absent; the string names the binding in that error.
        view = finder.findRequiredView(source, R.id.fl_ad_container, "field 'fl_ad_container'");
        target.fl_ad_container = finder.castView(view, R.id.fl_ad_container,"field 'fl_ad_container'");
        view = finder.findRequiredView(source, R.id.tv_exit, "method 'onClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
    }

    @Override
    public void unbind(T target) {
        target.fl_ad_container = null;
    }
}
