package receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import pin.pinterest.downloader.utils.ChangeLanguageUtil;

/**
 * Re-applies the app's language to the application resources when the device locale changes, so
 * "device language" follows the new system setting.
 */
public class LocaleChangeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null && Intent.ACTION_LOCALE_CHANGED.equals(intent.getAction())) {
            ChangeLanguageUtil.updateLanguage(context.getApplicationContext());
        }
    }
}
