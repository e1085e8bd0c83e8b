/*
 * Disk cache factory fixed to the image_manager_disk_cache folder in the app cache, capped at 250
 * * 1024 * 1024 bytes (250 MiB).
 */
package app.cache;

import android.content.Context;

public final class ImageDiskCacheFactory extends DiskLruCacheFactory {
    public ImageDiskCacheFactory(Context context) {
        super(new AppCacheDirectory(context, "image_manager_disk_cache"),
                250 * 1024 * 1024);
    }
}
