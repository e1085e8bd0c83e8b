/*
 * Binds HowToUseActivity's title view into tv_title and forwards debounced clicks on the back icon
 * to target.onClick. unbind clears only the title field, because the back icon has no field.
 */
package pin.pinterest.downloader.activities.settings;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import pin.pinterest.video.downloader.pinterest.downloader.R;

public class HowToUseActivity$$ViewBinder<T extends HowToUseActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // Throws with the "field 'tv_title'" description if the layout lacks this id.
        view = (View) finder.findRequiredView(source, R.id.tv_title, "field 'tv_title'");
        target.tv_title = (TextView) finder.castView(view, R.id.tv_title, "field 'tv_title'");
        // The back icon is looked up for its click only and is not stored.
        view = (View) finder.findRequiredView(source, R.id.iv_back, "method 'onClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
    }

    @Override
    public void unbind(T target) {
        target.tv_title = null;
    }
}
