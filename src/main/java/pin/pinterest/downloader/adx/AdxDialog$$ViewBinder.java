/*
 * Wires AdxDialog to its layout: bind stores the adx_list view in the dialog and sends close-icon
 * clicks to its onClick, and unbind clears only the list field.
 */
package pin.pinterest.downloader.adx;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import pin.pinterest.video.downloader.pinterest.downloader.R;

public class AdxDialog$$ViewBinder<T extends AdxDialog> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.adx_list, "field 'adx_list'");
        target.adx_list = (ListView) finder.castView(view, R.id.adx_list, "field 'adx_list'");
        view = finder.findRequiredView(source, R.id.iv_ad_close, "method 'onClick'");
        // The debouncing listener drops a click that arrives right after another, so a double tap
        // does not run onClick twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
    }

    @Override
    public void unbind(T target) {
        target.adx_list = null;
    }
}
