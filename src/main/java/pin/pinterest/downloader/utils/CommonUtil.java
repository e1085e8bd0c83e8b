package pin.pinterest.downloader.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Process;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.List;

import common.Logger;

public class CommonUtil {

    /**
     * True when this process is the app's main process, whose name is the package name. Other
     * processes (such as the download service's) are named package:suffix.
     */
    public static boolean isMainProcess(Context context) {
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
            if (processes != null) {
                int pid = Process.myPid();
                for (ActivityManager.RunningAppProcessInfo info : processes) {
                    if (info.pid == pid) {
                        return context.getPackageName().equals(info.processName);
                    }
                }
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        return true;
    }

    /**
     * Pre-installed builds are not made; this build is always the store version.
     */
    public static boolean isPreInstallVersion() {
        return false;
    }

    public static void shareText(Context context, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        context.startActivity(Intent.createChooser(intent, null));
    }

    /**
     * Shares an image given as a file path (sent through the FileProvider) or a content:// URI.
     */
    public static void shareImage(Context context, String title, String path) {
        Uri uri;
        if (path.startsWith("content://")) {
            uri = Uri.parse(path);
        } else {
            uri = FileProvider.getUriForFile(context, context.getPackageName(), new File(path));
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(Intent.createChooser(intent, title));
    }
}
