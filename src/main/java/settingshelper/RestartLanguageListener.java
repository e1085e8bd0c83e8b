package settingshelper;

import android.content.Intent;
import android.text.TextUtils;

import com.mobile.utils.SPUtils;

import pin.pinterest.downloader.activities.settings.SelectListActivity;
import pin.pinterest.downloader.dialog.PCustomDialog;
import pin.pinterest.downloader.utils.ChangeLanguageUtil;
import pin.pinterest.video.downloader.pinterest.downloader.R;

import common.AppHelper;

/**
 * Restart button of the language dialog: stores the chosen name under "language_name" (empty for
 * the device language) and restarts the app from its launcher screen, whose activities apply the
 * language in attachBaseContext.
 */
public class RestartLanguageListener implements PCustomDialog.ClickCallback {
    public final SelectListActivity activity;
    public final String languageName;

    public RestartLanguageListener(SelectListActivity activity, String languageName) {
        this.activity = activity;
        this.languageName = languageName;
    }

    @Override
    public void onClick(PCustomDialog dialog) {
        String deviceLanguage = AppHelper.getString(R.string.pin_settings_language_device_language);
        SPUtils.put("language_name", TextUtils.equals(languageName, deviceLanguage) ? "" : languageName);
        dialog.dismissDialog();
        // The application's resources follow too, for strings read through the app context.
        ChangeLanguageUtil.updateLanguage(activity.getApplicationContext());
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            activity.startActivity(intent);
        }
        activity.finish();
    }
}
