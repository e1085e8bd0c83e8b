package pin.pinterest.downloader.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.sysazo.downloader.DownloadBean;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import common.AppHelper;
import common.Logger;

/**
 * Files seen from outside the app: content URIs for sharing, the shared album, folder listings.
 */
public class FileUtil {

    /**
     * A URI other apps can read: a FileProvider content URI (authority: the package name) from
     * API 24, a file URI before.
     */
    public static Uri file2Uri(String path) {
        Context context = AppHelper.getContext();
        File file = new File(path);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return FileProvider.getUriForFile(context, context.getPackageName(), file);
        }
        return Uri.fromFile(file);
    }

    /**
     * Copies a downloaded file into the shared MediaStore collection for its type (images to
     * Pictures, everything else to Movies), under a PinterestDownloader folder.
     */
    public static Uri copyPrivateToSystemAlbum(Context context, String path, String name, DownloadBean bean) {
        String mimeType = bean == null ? null : bean.mimeType;
        boolean image = mimeType != null && mimeType.startsWith("image");
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        if (mimeType != null) {
            values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
        }
        values.put(MediaStore.MediaColumns.RELATIVE_PATH,
                (image ? Environment.DIRECTORY_PICTURES : Environment.DIRECTORY_MOVIES) + "/PinterestDownloader");
        values.put(MediaStore.MediaColumns.IS_PENDING, 1);
        Uri collection = image ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI : MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        ContentResolver resolver = context.getContentResolver();
        Uri uri = resolver.insert(collection, values);
        if (uri == null) {
            return null;
        }
        try (InputStream in = new FileInputStream(path); OutputStream out = resolver.openOutputStream(uri)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } catch (Exception e) {
            Logger.logException(e);
            resolver.delete(uri, null, null);
            return null;
        }
        values.clear();
        values.put(MediaStore.MediaColumns.IS_PENDING, 0);
        resolver.update(uri, values, null, null);
        return uri;
    }

    /**
     * The files of a folder that pass the filter, sorted by name; empty when it can't be listed.
     */
    public static List<File> getFileListByDirPath(String path, FileFilter filter) {
        File[] files = new File(path).listFiles(filter);
        if (files == null) {
            return new ArrayList<>();
        }
        List<File> list = new ArrayList<>(Arrays.asList(files));
        Collections.sort(list);
        return list;
    }

    /**
     * The root of the shared storage.
     */
    public static String getBasePath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /**
     * Where camera pictures for an upload are written: "upload" in the app's external files
     * folder, or in its internal one when there is no external storage.
     */
    public static File getFileUploadPath() {
        Context context = AppHelper.getContext();
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        return new File(dir, "upload");
    }
}
