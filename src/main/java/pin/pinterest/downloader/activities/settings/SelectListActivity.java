/*
 * Language picker screen. The adapter builds the row labels from a device-language entry, the
 * current language and the supported languages, and marks one row through the activity's
 * selectedIndex. Tapping a row whose label differs from the current language name opens a dialog.
 * Its confirm listener gets that name plus the activity, and its cancel listener gets the
 * activity. Tapping the current language only refreshes the list. The back icon finishes the
 * screen.
 */
package pin.pinterest.downloader.activities.settings;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.config.DownloadSettings;

import butterknife.Bind;

import settingshelper.CancelLanguageListener;
import settingshelper.RestartLanguageListener;

import java.util.ArrayList;
import java.util.List;

import pin.pinterest.downloader.base.PBaseActivity;
import pin.pinterest.downloader.bean.EventInfo;
import pin.pinterest.downloader.bean.LanguageItem;
import pin.pinterest.downloader.dialog.PCustomDialog;
import pin.pinterest.downloader.utils.ChangeLanguageUtil;
import pin.pinterest.video.downloader.pinterest.downloader.R;

import common.AppHelper;

public class SelectListActivity extends PBaseActivity implements AdapterView.OnItemClickListener {


    @Bind(R.id.iv_back)
    public ImageView iv_back;
    @Bind(R.id.tv_title)
    public TextView tv_title;
    @Bind(R.id.lv_select)
    public ListView lv_select;

    /**
     * Created in initView; its items array is indexed directly by the tapped position.
     */
    public LanguageAdapter adapter;
    /**
     * Index of the checked row, set only by the adapter constructor. It is 0 when the current
     * language is the device-language entry and 1 otherwise. Taps never change it, so the check
     * stays on the current language.
     */
    public int selectedIndex;


    @Override
    public int getLayoutId() {
        return R.layout.layout_select_list;
    }

    @Override
    public void initView(View rootView) {

        tv_title.setText(R.string.pin_settings_language);

        // Building the adapter also sets selectedIndex, so it has to happen before the list draws.
        adapter = new LanguageAdapter(this);

        lv_select.setAdapter(adapter);
        lv_select.setOnItemClickListener(this);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SelectListActivity.this.finish();
            }
        });

    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // The tapped position maps straight into items, since getItemId returns the position.
        final String selectName = adapter.items[position];
        final String currentLanguageName = DownloadSettings.getLanguageName();
        // Compares display labels, not language codes. A row whose label equals the current name
        // opens no dialog.
        if (!TextUtils.equals(selectName, currentLanguageName)) {
            PCustomDialog dialog = new PCustomDialog();
            dialog.context = this;
            dialog.messageText = AppHelper.getString(R.string.pin_settings_language_restart_effect);
            dialog.confirmListener = new RestartLanguageListener(SelectListActivity.this, selectName);
            dialog.confirmText = AppHelper.getString(R.string.pin_settings_language_restart);
            dialog.cancelListener = new CancelLanguageListener(SelectListActivity.this);
            dialog.cancelText = AppHelper.getString(R.string.pin_base_cancel);
            dialog.showInContext();
        }
        // Redraws the rows. Because selectedIndex is unchanged, the check mark stays where it was.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onEvent(EventInfo event) {

    }


    public class LanguageAdapter extends BaseAdapter {

        public final LayoutInflater inflater;
        public String[] items;

        public LanguageAdapter(Context ctx) {
            // Label for following the device language; it is always row 0.
            String autoMatch = AppHelper.getString(R.string.pin_settings_language_device_language);
            final String currentLanguageName = DownloadSettings.getLanguageName();
            List<LanguageItem> languageList = ChangeLanguageUtil.getSupportLanguages();
            List<String> languageItems = new ArrayList<>();
            languageItems.add(autoMatch);
            selectedIndex = 0;
            // Example: if the current name is "English" and differs from the device label, the
            // rows are [device label, "English", other supported names] and selectedIndex is 1. If
            // the current name equals the device label, the rows are [device label, every
            // supported name] and selectedIndex is 0.
            if (!TextUtils.equals(autoMatch, currentLanguageName)) {
                languageItems.add(currentLanguageName);
                selectedIndex = 1;
            }
            for (int i = 0; i < languageList.size(); i++) {
                // Skips the current language so it is not listed twice. The check calls equals on
                // currentLanguageName, so that name must not be null here.
                if (!currentLanguageName.equals(languageList.get(i).name)) {
                    languageItems.add(languageList.get(i).name);
                }
            }
            items = languageItems.toArray(new String[languageItems.size()]);
            inflater = LayoutInflater.from(ctx);
        }

        @Override
        public int getCount() {
            return items.length;
        }

        @Override
        public Object getItem(int position) {
            return items[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each row is inflated anew; convertView is overwritten instead of reused.
            convertView = inflater.inflate(R.layout.base_select_list_item, parent, false);
            ImageView iv_icon = convertView.findViewById(R.id.iv_select_item);
            TextView tv_title = convertView.findViewById(R.id.tv_select_item);
            ImageView iv_checkbox = convertView.findViewById(R.id.iv_checkbox);
            ImageView iv_radiobutton = convertView.findViewById(R.id.iv_radiobutton);
            tv_title.setText(items[position]);
            // Every row shows the checkbox, and only the row at selectedIndex is marked selected.
            iv_checkbox.setVisibility(View.VISIBLE);
            iv_checkbox.setSelected(position == selectedIndex);
            return convertView;
        }
    }

}
