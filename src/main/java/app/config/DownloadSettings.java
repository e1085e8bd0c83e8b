/*
 * Works out where downloads are stored and pushes that location to the download manager. A saved
 * path from preferences wins when its directory exists or can be created. Otherwise a default is
 * chosen by Android version. Any failure clears the saved path and falls back to a subfolder of
 * the public Downloads directory. hasDownloadPath only checks the saved path and never creates it.
 */
package app.config;

import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.sysazo.downloader.DownloadConfig;
import com.sysazo.downloader.DownloadManager;
import com.mobile.utils.SPUtils;

import app.launch.AppLaunchTracker;

import app.download.core.ConfigUpdateTask;

import java.io.File;

import pin.pinterest.video.downloader.pinterest.downloader.R;

import common.AppHelper;
import common.Logger;

public class DownloadSettings {
    public static String resolveDownloadPath() {
        String path = SPUtils.getString("download_path");
        try {
            if (!TextUtils.isEmpty(path)) {
                File dest = new File(path);
                // A saved directory that is missing and cannot be created is forgotten, so later
                // calls skip it and use the fallback.
                if (!dest.exists() && !dest.mkdirs()) {
                    SPUtils.clear("download_path");
                    return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/PinterestDownloader";
                }
                return dest.getAbsolutePath();
            } else {
                // SDK_INT above Q means API 30 or newer, which uses the app's private files
                // directory; older versions use the public Downloads subfolder.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                    return AppLaunchTracker.getInstance().context.getFilesDir().getAbsolutePath();
                } else {
                    return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/PinterestDownloader";
                }
            }
        } catch (Exception e) {
            Logger.logError(e);
            SPUtils.clear("download_path");
            return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/PinterestDownloader";
        }
    }

    public static String getLanguageName() {
        // An empty or absent saved name means the device language is in use, and the localized
        // label for it is shown.
        if (TextUtils.isEmpty(SPUtils.getString("language_name", ""))) {
            return AppHelper.getString(R.string.pin_settings_language_device_language);
        }
        return SPUtils.getString("language_name", "English");
    }

    public static boolean hasDownloadPath() {
        String path = SPUtils.getString("download_path");
        if (!TextUtils.isEmpty(path)) {
            return new File(path).exists();
        } else {
            return false;
        }
    }

    public static void applyDownloadPath() {
        // Clearing the saved path first makes resolveDownloadPath take its default branch, so this
        // resets downloads to the default location.
        SPUtils.put("download_path", "");
        String path = resolveDownloadPath();
        DownloadManager manager = DownloadManager.getInstance();
        DownloadConfig downloadConfig = manager.config;
        // If the manager has no config yet, the resolved path is dropped and the service is not told.
        if (downloadConfig != null) {
            downloadConfig.path = path;
            manager.executor.execute(new ConfigUpdateTask(manager));
        }
    }
}
