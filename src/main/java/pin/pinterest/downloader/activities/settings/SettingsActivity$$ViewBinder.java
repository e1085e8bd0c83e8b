/*
 * Butter Knife view binder that connects the views of a SettingsActivity layout to the activity's
 * public fields and click handlers. bind looks up each view by id through the Finder, casts it and
 * stores it on the target. Where a view also has a handler, the same lookup gets a
 * DebouncingOnClickListener, which drops rapid repeat clicks before calling the activity. unbind
 * clears the stored fields again. The description strings name the field or method in the error
 * Butter Knife raises when a required view is absent from the layout.
 */
package pin.pinterest.downloader.activities.settings;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.mobile.adx.AdxListView;

import pin.pinterest.downloader.widget.settings.SettingsItemView;
import pin.pinterest.video.downloader.pinterest.downloader.R;

/**
 * The type bound lets the same binder fill any SettingsActivity subclass, since every assignment
 * goes through fields declared on SettingsActivity.
 */
public class SettingsActivity$$ViewBinder<T extends SettingsActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        target.ll_settings = (LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.ll_settings, "field 'll_settings'"), R.id.ll_settings, "field 'll_settings'");
        // This view backs both a field and a click method, so it is looked up once and the
        // description lists both uses.
        View view = (View) finder.findRequiredView(source, R.id.iv_back, "field 'iv_back_settings' and method 'onBack'");
        target.iv_back_settings = (ImageView) finder.castView(view, R.id.iv_back, "field 'iv_back_settings'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onBack();
            }
        });
        target.tv_title = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.tv_title, "field 'tv_title'"), R.id.tv_title, "field 'tv_title'");
        target.ll_settings_item_child = (LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.ll_settings_item_child, "field 'll_settings_item_child'"), R.id.ll_settings_item_child, "field 'll_settings_item_child'");
        // Every settings item uses the same onItemClick handler, which receives the clicked view
        // and tells the items apart by its id.
        View view2 = (View) finder.findRequiredView(source, R.id.siv_set_language, "field 'siv_set_language' and method 'onItemClick'");
        target.siv_set_language = (SettingsItemView) finder.castView(view2, R.id.siv_set_language, "field 'siv_set_language'");
        view2.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onItemClick(p0);
            }
        });
        View view3 = (View) finder.findRequiredView(source, R.id.siv_about, "field 'siv_about' and method 'onItemClick'");
        target.siv_about = (SettingsItemView) finder.castView(view3, R.id.siv_about, "field 'siv_about'");
        view3.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onItemClick(p0);
            }
        });
        View view4 = (View) finder.findRequiredView(source, R.id.siv_howtouse, "field 'siv_howtouse' and method 'onItemClick'");
        target.siv_howtouse = (SettingsItemView) finder.castView(view4, R.id.siv_howtouse, "field 'siv_howtouse'");
        view4.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onItemClick(p0);
            }
        });
        View view5 = (View) finder.findRequiredView(source, R.id.siv_privacy, "field 'siv_privacy' and method 'onItemClick'");
        target.siv_privacy = (SettingsItemView) finder.castView(view5, R.id.siv_privacy, "field 'siv_privacy'");
        view5.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onItemClick(p0);
            }
        });
        // The banner is bound only as a field. The four items after it (share, feedback, rate us,
        // more apps) get no field at all; they are looked up only to attach onItemClick.
        target.adx_banner = (AdxListView) finder.castView((View) finder.findRequiredView(source, R.id.adx_banner, "field 'adx_banner'"), R.id.adx_banner, "field 'adx_banner'");
        ((View) finder.findRequiredView(source, R.id.siv_share, "method 'onItemClick'")).setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                // p0 is the siv_share view, so onItemClick reaches its share case through the id
                // switch.
                target.onItemClick(p0);
            }
        });
        ((View) finder.findRequiredView(source, R.id.siv_feedback, "method 'onItemClick'")).setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onItemClick(p0);
            }
        });
        ((View) finder.findRequiredView(source, R.id.siv_rate_us, "method 'onItemClick'")).setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onItemClick(p0);
            }
        });
        ((View) finder.findRequiredView(source, R.id.siv_more_apps, "method 'onItemClick'")).setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onItemClick(p0);
            }
        });
    }

    /**
     * Only fields are cleared, and the click listeners stay on the views. Activity code that runs
     * after unbind must check the fields for null, as onResume does for siv_set_language.
     */
    @Override
    public void unbind(T target) {
        target.ll_settings = null;
        target.iv_back_settings = null;
        target.tv_title = null;
        target.ll_settings_item_child = null;
        target.siv_set_language = null;
        target.siv_about = null;
        target.siv_howtouse = null;
        target.siv_privacy = null;
        target.adx_banner = null;
    }
}
