/*
 * Builds Glide disk caches from a size limit and a pluggable directory source. build asks the
 * CacheDirectory for a folder, makes sure it exists, then hands it to DiskLruCacheWrapper. A null
 * directory, or one that cannot be created, yields a null cache.
 */
package app.cache;

import com.bumptech.glide.load.engine.cache.DiskCache;
import com.bumptech.glide.load.engine.cache.DiskLruCacheWrapper;

import java.io.File;

public class DiskLruCacheFactory implements DiskCache.Factory {
    public final int maxSize;
    public final CacheDirectory directoryProvider;

    public DiskLruCacheFactory(final String directory, final String subDirectory, int maxSize) {
        this(new CacheDirectory() {
            public File getDirectory() {
                return new File(directory, subDirectory);
            }
        }, maxSize);
    }

    public DiskLruCacheFactory(CacheDirectory directoryProvider, int maxSize) {
        this.maxSize = maxSize;
        this.directoryProvider = directoryProvider;
    }

    @Override
    public DiskCache build() {
        File directory = this.directoryProvider.getDirectory();
        if (directory == null) {
            return null;
        } else {
            // mkdirs returns false when the folder already exists, so existence and directory type
            // are checked before giving up.
            if (!directory.mkdirs() && (!directory.exists() || !directory.isDirectory())) {
                return null;
            } else {
                // Shared single instance, created on first use
                return DiskLruCacheWrapper.get(directory, maxSize);
            }
        }
    }

    public interface CacheDirectory {
        File getDirectory();
    }

}
