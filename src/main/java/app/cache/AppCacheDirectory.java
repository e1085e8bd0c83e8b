/*
 * Resolves the folder a disk cache should use inside the app's cache directory, adding cacheName
 * as a child folder when it is non-null.
 */
package app.cache;

import android.content.Context;

import java.io.File;

public class AppCacheDirectory implements DiskLruCacheFactory.CacheDirectory {
    public final Context context;
    public final String cacheName;

    public AppCacheDirectory(Context context, String cacheName) {
        this.context = context;
        this.cacheName = cacheName;
    }

    @Override
    public File getDirectory() {
        File cacheDirectory = this.context.getCacheDir();
        // A null cache directory is passed on as null, and build then makes no cache.
        if (cacheDirectory == null) {
            return null;
        } else {
            return this.cacheName != null ? new File(cacheDirectory, this.cacheName) : cacheDirectory;
        }
    }

}
