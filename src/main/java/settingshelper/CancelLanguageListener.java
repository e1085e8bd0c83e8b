package settingshelper;

import pin.pinterest.downloader.activities.settings.SelectListActivity;
import pin.pinterest.downloader.dialog.PCustomDialog;

/**
 * Cancel button of the restart dialog: closes it and keeps the current language.
 */
public class CancelLanguageListener implements PCustomDialog.ClickCallback {
    public final SelectListActivity activity;

    public CancelLanguageListener(SelectListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(PCustomDialog dialog) {
        dialog.dismiss();
    }
}
