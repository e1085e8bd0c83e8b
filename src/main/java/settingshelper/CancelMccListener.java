package settingshelper;

import pin.pinterest.downloader.activities.settings.DeveloperActivity;
import pin.pinterest.downloader.dialog.PCustomDialog;

/**
 * Cancel button of the country-code dialog: closes it without saving.
 */
public class CancelMccListener implements PCustomDialog.ClickCallback {
    public final DeveloperActivity activity;

    public CancelMccListener(DeveloperActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(PCustomDialog dialog) {
        // The dialog is not cancelable, so only dismissDialog closes it.
        dialog.dismissDialog();
        activity.countryDialog = null;
    }
}
