package app.cache;

import java.io.File;

public class DiskLruCacheFactory implements DiskCache.CacheFactory {
    public final int maxSize;
    public final CacheDirectory directoryProvider;

    public DiskLruCacheFactory(final String directory, final String subDirectory, int maxSize) {
        // The directory is resolved again on every getCache call, not once here.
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
    public DiskCache getCache() {
        File directory = this.directoryProvider.getDirectory();
        if (directory == null) {
            return null;
        } else {
            // mkdirs returns false when the directory already exists, so null is returned only if
            // no directory is there afterwards.
            if (!directory.mkdirs() && (!directory.exists() || !directory.isDirectory())) {
                return null;
            } else {
                int maxSize = this.maxSize;
                DiskLruCache cache;
                // Shared single instance, created on first use
                synchronized (DiskLruCache.class) {
                    if (DiskLruCache.instance == null) {
                        DiskLruCache.instance = new DiskLruCache(directory, maxSize);
                    }
                    cache = DiskLruCache.instance;
                }
                return cache;
            }
        }
    }

    public interface CacheDirectory {
        File getDirectory();
    }

}
