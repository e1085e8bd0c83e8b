package files;

import android.text.TextUtils;
import android.view.View;

import java.io.File;
import java.io.FileInputStream;
import java.util.Locale;

import common.AppHelper;

/**
 * File helpers on the app's own storage.
 */
public class FileUtils {

    public static File getDefaultDir() {
        return AppHelper.getContext().getFilesDir();
    }

    /**
     * Deletes a file or a folder with everything in it; true when nothing is left.
     */
    public static boolean deleteFile(File file) {
        if (file == null || !file.exists()) {
            return true;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        return file.delete();
    }

    /**
     * The bytes of a file, or null when the path is empty or can't be read.
     */
    public static byte[] loadBytes(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        try (FileInputStream in = new FileInputStream(path)) {
            return AppHelper.readBytes(in);
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean isRtl() {
        return TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
    }
}
