/*
 * Provides one settings row, configured entirely from XML attributes, showing a title, an optional
 * description, an optional summary, an optional icon and a trailing control. The trailing control
 * depends on siv_type: nothing, an arrow, or a switch; one type also centres the title. The
 * constructor inflates the row, reads the attributes, binds views via ButterKnife and applies
 * visibility. Later setters change the text and check state.
 */
package pin.pinterest.downloader.widget.settings;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import butterknife.Bind;
import butterknife.ButterKnife;

import pin.pinterest.video.downloader.pinterest.downloader.R;

import w4.ScreenHelper;

public class SettingsItemView extends FrameLayout {
    public boolean descVisible;
    public boolean summaryVisible;
    @Bind(R.id.fl_item_icon_settings_fragment)
    public View fl_item_icon_settings_fragment;
    @Bind(R.id.iv_setting_arrow)
    public ImageView iv_item_icon_settings_fragment;
    /**
     * Selects the row layout in updateVisibility: 0 none, 1 arrow, 2 switch, 3 centred title only;
     * -1 when the attribute is absent.
     */
    public int itemType;
    /**
     * -1 when no icon attribute is given; updateVisibility treats any non-positive value as no
     * icon.
     */
    public int iconRes;
    public CharSequence[] selectItems;
    @Bind(R.id.sb_setting)
    public SwitchCompat sb_setting;

    public String title;
    public String summary;
    @Bind(R.id.setting_icon)
    public ImageView setting_icon;
    @Bind(R.id.tv_setting_dec)
    public TextView tv_item_desc_settings_fragment;
    @Bind(R.id.tv_setting_summary)
    public TextView tv_setting_summary;
    @Bind(R.id.tv_setting_title)
    public TextView tv_setting_title;
    @Bind(R.id.v_red_point)
    public View v_red_point;

    public SettingsItemView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        descVisible = false;
        summaryVisible = false;
        itemType = -1;
        iconRes = -1;
        // Inflating with this as root attaches the layout and returns this container, which is
        // then the source for binding.
        View itemView = LayoutInflater.from(context).inflate(R.layout.layout_setting_item, this);
        TypedArray attributes = context.obtainStyledAttributes(attributeSet, R.styleable.SettingsItemView, 0, 0);
        try {
            this.descVisible = attributes.getBoolean(R.styleable.SettingsItemView_siv_desc_visible, false);
            this.summaryVisible = attributes.getBoolean(R.styleable.SettingsItemView_siv_show_summary, false);
            // The divider attribute is read, but its value is not kept.
            attributes.getBoolean(R.styleable.SettingsItemView_siv_divider_visible, true);
            this.itemType = attributes.getInt(R.styleable.SettingsItemView_siv_type, -1);
            this.title = attributes.getString(R.styleable.SettingsItemView_siv_title);
            this.summary = attributes.getString(R.styleable.SettingsItemView_siv_summary);
            this.selectItems = attributes.getTextArray(R.styleable.SettingsItemView_siv_array);
            this.iconRes = attributes.getResourceId(R.styleable.SettingsItemView_siv_icon, -1);
            // Binding must precede the setText and updateVisibility calls, which use the bound
            // fields.
            ButterKnife.bind(this, itemView);
            this.tv_setting_title.setText(this.title);
            this.tv_setting_summary.setText(this.summary);
            updateVisibility();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            attributes.recycle();
        }
    }

    private void setGone(View view) {
        view.setVisibility(GONE);
    }

    private void setVisible(View view) {
        view.setVisibility(VISIBLE);
    }

    /**
     * Type rules override the desc and summary flags. A type 2 row with a summary shows it even
     * when siv_show_summary is false; type 3 hides both regardless.
     */
    public final void updateVisibility() {
        if (this.descVisible) {
            setVisible(this.tv_item_desc_settings_fragment);
        } else {
            setGone(this.tv_item_desc_settings_fragment);
        }
        if (this.summaryVisible) {
            setVisible(this.tv_setting_summary);
        } else {
            setGone(this.tv_setting_summary);
        }
        if (this.itemType == 0) {
            setGone(this.fl_item_icon_settings_fragment);
            setGone(this.sb_setting);
        } else if (this.itemType == 1) {
            setVisible(this.fl_item_icon_settings_fragment);
            setGone(this.sb_setting);
        } else if (this.itemType == 2) {
            setVisible(this.sb_setting);
            setGone(this.fl_item_icon_settings_fragment);
            if (!TextUtils.isEmpty(this.summary)) {
                setVisible(this.tv_setting_summary);
            }
        } else if (this.itemType == 3) {
            setGone(this.fl_item_icon_settings_fragment);
            setGone(this.sb_setting);
            setGone(this.tv_setting_summary);
            setGone(this.tv_item_desc_settings_fragment);
            this.tv_setting_title.setGravity(Gravity.CENTER);
        }
        // Only a positive resource id shows the icon; otherwise the icon keeps its layout
        // visibility.
        if (this.iconRes > 0) {
            setting_icon.setVisibility(VISIBLE);
            setting_icon.setImageResource(iconRes);
        }
        setBackgroundResource(R.drawable.setting_item_bg);
    }

    public void changeSelectStatus(boolean checked) {
        sb_setting.setChecked(checked);
    }

    /**
     * Returns "" when there are no items or the index is past the end: with items {"A","B"}, index
     * 2 yields "". A negative index still throws.
     */
    public String getSelectName(int index) {
        return (this.selectItems == null || index >= this.selectItems.length) ? "" : this.selectItems[index].toString();
    }

    public String getTitle() {
        return this.title != null ? this.title : "";
    }

    public boolean isChecked() {

        return this.sb_setting.isChecked();
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // The description may take at most two fifths of the screen width, e.g. 432 px on a 1080
        // px screen.
        this.tv_item_desc_settings_fragment.setMaxWidth((ScreenHelper.getScreenWidth() * 2) / 5);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
    }

    /**
     * Ignored unless siv_desc_visible was set; the concatenation turns a null argument into the
     * text "null".
     */
    public void setDescTxt(String str) {
        if (this.descVisible) {
            this.tv_item_desc_settings_fragment.setText(str + "");
            this.tv_item_desc_settings_fragment.setMaxWidth((ScreenHelper.getScreenWidth() * 2) / 5);
        }
    }

    public void setItemChildArray(CharSequence[] items) {
        this.selectItems = items;
    }

    /**
     * A null listener is ignored, so an existing listener cannot be removed this way.
     */
    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener onCheckedChangeListener) {
        if (onCheckedChangeListener != null) {
            this.sb_setting.setOnCheckedChangeListener(onCheckedChangeListener);
        }
    }

    public void setShowRedPoint(boolean show) {
        int visibility;
        if (show) {
            visibility = VISIBLE;
        } else {
            visibility = GONE;
        }
        v_red_point.setVisibility(visibility);
    }

    /**
     * Checks only siv_show_summary, so on a type 2 row whose summary was shown by updateVisibility
     * this call changes nothing.
     */
    public void setSubText(String str) {
        if (this.summaryVisible) {
            this.tv_setting_summary.setText(str + "");
        }
    }

    public void setText(String str) {
        this.tv_setting_title.setText(str);
    }

    /**
     * dimenRes is a dimension resource resolved to whole pixels. That number is then read in the
     * given unit, so only a pixel unit keeps the resource's size.
     */
    public void setTextSize(int unit, int dimenRes) {
        int size = getContext().getResources().getDimensionPixelOffset(dimenRes);
        // Only the title and description change size; the summary keeps its own.
        this.tv_setting_title.setTextSize(unit, size);
        this.tv_item_desc_settings_fragment.setTextSize(unit, size);
    }

}
