package settingshelper;

import android.widget.EditText;

import com.mobile.utils.SPUtils;

import java.util.Locale;

import pin.pinterest.downloader.activities.settings.DeveloperActivity;
import pin.pinterest.downloader.dialog.PCustomDialog;

/**
 * Save button of the country-code dialog: stores the code under "country_custom_key" and shows it
 * in the row.
 */
public class SaveMccListener implements PCustomDialog.ClickCallback {
    public final DeveloperActivity activity;
    public final EditText editText;

    public SaveMccListener(DeveloperActivity activity, EditText editText) {
        this.activity = activity;
        this.editText = editText;
    }

    @Override
    public void onClick(PCustomDialog dialog) {
        // Stored as shown: TextTransformation displays the code upper-cased.
        String code = editText.getText().toString().trim().toUpperCase(Locale.ROOT);
        SPUtils.put("country_custom_key", code);
        activity.siv_set_mcc.setDescTxt(code);
        dialog.dismissDialog();
        activity.countryDialog = null;
    }
}
