/*
 * Posts app events to the default EventBus as EventInfo objects, with every overload passing its
 * arguments, or null for those missing, into the four-argument post. Page-load events for Play
 * Store web pages are sent to the Play Store app instead and are not posted.
 */
package pin.pinterest.downloader.utils;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import de.greenrobot.event.EventBus;

import pin.pinterest.downloader.AppApplication;
import pin.pinterest.downloader.bean.EventInfo;
import pin.pinterest.downloader.constant.EventConstants;

import common.Logger;

public class EventUtil {
    
    public static void post(int code) {
        post(code, null, null, null);
    }
    public static void post(int code, Bundle bundle) {
        post(code, null, null, bundle);
    }
    public static void post(int code, Object object) {
        post(code, null, object, null);
    }
    
    public static void post(int code, String url) {
        post(code, url, null, null);
    }
    public static void post(int code, String url, Object object) {
        post(code, url, object, null);
    }
    public static void post(int code, String url, Bundle bundle) {
        post(code, url, null, bundle);
    }
    
    public static void post(int code, String url, Object object, Bundle bundle) {
        if (code == EventConstants.EVT_PAGE_LOAD_URL && url != null && url.startsWith("https://play.google.com/store/apps/")) {
            try {
                String uri = url.replaceAll("https://play.google.com/store/apps/", "market://");

                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                intent.setPackage("com.android.vending");
                // The intent is started from the application context rather than an activity,
                // which requires a new task flag.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                
                AppApplication.getAppContext().startActivity(intent);
                return;
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
        EventBus.getDefault().post(new EventInfo(code, url, object, bundle));
    }
}
