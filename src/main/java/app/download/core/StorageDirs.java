package app.download.core;

import android.os.Environment;

import java.io.File;

public class StorageDirs {
    /** Where downloads go when no folder was chosen: the public Downloads folder's PinterestDownloader. */
    public static final File defaultDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "PinterestDownloader");
}
