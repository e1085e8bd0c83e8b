/*
 * Binds DeveloperActivity's views by id from a source. bind finds each required view, casts it and
 * stores it in the target's field where one exists. It then attaches a debounced click listener to
 * every clickable view, and each listener forwards to target.onClick, which tells the views apart
 * by id. The back icon and the remote config row are bound only for clicks and get no field.
 * unbind clears just the three stored fields.
 */
package pin.pinterest.downloader.activities.settings;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import pin.pinterest.downloader.widget.settings.SettingsItemView;
import pin.pinterest.video.downloader.pinterest.downloader.R;

public class DeveloperActivity$$ViewBinder<T extends DeveloperActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView fails with the given description when the id is missing, so every id
        // here must exist in the activity's layout.
        view = (View) finder.findRequiredView(source, R.id.tv_title, "field 'title'");
        target.title = (TextView) finder.castView(view, R.id.tv_title, "field 'title'");
        view = (View) finder.findRequiredView(source, R.id.siv_open_log, "field 'siv_open_log' and method 'onClick'");
        target.siv_open_log = (SettingsItemView) finder.castView(view, R.id.siv_open_log, "field 'siv_open_log'");
        // DebouncingOnClickListener filters rapid repeat taps, so a quick double tap reaches
        // onClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.siv_set_mcc, "field 'siv_set_mcc' and method 'onClick'");
        target.siv_set_mcc = (SettingsItemView) finder.castView(view, R.id.siv_set_mcc, "field 'siv_set_mcc'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.iv_back, "method 'onClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });

        // The remote config row only opens another screen, so no field is stored for it.
        view = (View) finder.findRequiredView(source, R.id.siv_set_remote_config, "method 'onClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });

    }

    /**
     * Clears the stored view references. The click listeners stay set on the views.
     */
    @Override
    public void unbind(T target) {
        target.title = null;
        target.siv_open_log = null;
        target.siv_set_mcc = null;
    }
}
