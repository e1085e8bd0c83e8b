/*
 * Binds the splash logo view into StartActivity's iv_logo field, and unbind clears that field
 * again.
 */
package pin.pinterest.downloader.activities;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import pin.pinterest.video.downloader.pinterest.downloader.R;

public class StartActivity$$ViewBinder<T extends StartActivity> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
        View view;
        // findRequiredView fails with an error naming iv_logo if the layout lacks that id.
        view = finder.findRequiredView(source, R.id.iv_logo, "field 'iv_logo'");
        target.iv_logo = finder.castView(view, R.id.iv_logo, "field 'iv_logo'");
    }

    @Override public void unbind(T target) {
        target.iv_logo = null;
    }
}
