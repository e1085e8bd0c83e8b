/*
 * Records the referrer string from a received broadcast as the Firebase Analytics user property
 * "source" and logs it. Any exception is logged instead of escaping onReceive. If the intent has
 * no referrer extra, the string is null.
 */
package pin.pinterest.downloader.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.analytics.FirebaseAnalytics;

import pin.pinterest.downloader.AppApplication;

import common.Logger;

public class MultipleInstallBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (null != intent) {
            try {
                // market build referrer
                String referrerString = intent.getStringExtra("referrer");
                FirebaseAnalytics.getInstance(AppApplication.getAppContext()).setUserProperty("source", referrerString);
                Logger.info("referrer====" + referrerString);
            } catch (Exception e) {
                Logger.error(e);
            }
        }
    }
}
