/*
 * Connects SettingsItemView's annotated fields to views in its inflated layout through
 * ButterKnife, and clears them again on unbind. bind looks up each id with findRequiredView, which
 * fails and uses the given description if the view is absent. It then converts the result to the
 * field's type with castView.
 */
package pin.pinterest.downloader.widget.settings;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import butterknife.ButterKnife;

import pin.pinterest.video.downloader.pinterest.downloader.R;

public class SettingsItemView$$ViewBinder<T extends SettingsItemView> implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {

        View view;
        view = (View) finder.findRequiredView(source, R.id.tv_setting_title, "field 'tv_setting_title'");
        target.tv_setting_title = (TextView) finder.castView(view, R.id.tv_setting_title, "field 'tv_setting_title'");
        // The view with id tv_setting_dec is stored in the field tv_item_desc_settings_fragment;
        // iv_setting_arrow likewise goes into iv_item_icon_settings_fragment.
        view = (View) finder.findRequiredView(source, R.id.tv_setting_dec, "field 'tv_item_desc_settings_fragment'");
        target.tv_item_desc_settings_fragment = (TextView) finder.castView(view, R.id.tv_setting_dec, "field 'tv_item_desc_settings_fragment'");
        view = (View) finder.findRequiredView(source, R.id.iv_setting_arrow, "field 'iv_item_icon_settings_fragment'");
        target.iv_item_icon_settings_fragment = (ImageView) finder.castView(view, R.id.iv_setting_arrow, "field 'iv_item_icon_settings_fragment'");
        view = (View) finder.findRequiredView(source, R.id.sb_setting, "field 'sb_setting'");
        target.sb_setting = (SwitchCompat) finder.castView(view, R.id.sb_setting, "field 'sb_setting'");
        view = (View) finder.findRequiredView(source, R.id.v_red_point, "field 'v_red_point'");
        // Fields typed as plain View take the found view directly, without a castView step.
        target.v_red_point = view;
        view = (View) finder.findRequiredView(source, R.id.fl_item_icon_settings_fragment, "field 'fl_item_icon_settings_fragment'");
        target.fl_item_icon_settings_fragment = view;
        view = (View) finder.findRequiredView(source, R.id.tv_setting_summary, "field 'tv_setting_summary'");
        target.tv_setting_summary = (TextView) finder.castView(view, R.id.tv_setting_summary, "field 'tv_setting_summary'");
        view = (View) finder.findRequiredView(source, R.id.setting_icon, "field 'setting_icon'");
        target.setting_icon = (ImageView) finder.castView(view, R.id.setting_icon, "field 'setting_icon'");
    }

    @Override
    public void unbind(T target) {
        // Unbind sets all eight fields that bind filled back to null, so the target no longer
        // holds references to those views.
        target.tv_setting_title = null;
        target.tv_item_desc_settings_fragment = null;
        target.iv_item_icon_settings_fragment = null;
        target.sb_setting = null;
        target.v_red_point = null;
        target.fl_item_icon_settings_fragment = null;
        target.tv_setting_summary = null;
        target.setting_icon = null;
    }
}
