/*
 * Tunes Glide at startup. The memory cache and bitmap pool each get an eighth of the heap limit,
 * and images decode as ARGB_8888. A 100 MB disk cache sits in a glide_cache folder under the
 * external files directory, or under a default directory when that is unavailable.
 */
package pin.pinterest.downloader;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool;
import com.bumptech.glide.module.GlideModule;

import files.FileUtils;

import java.io.File;


import app.launch.AppLaunchTracker;

import app.cache.DiskLruCacheFactory;

import app.cache.ImageSizeCache;

public class AppGlideModule implements GlideModule {

    @Override
    public void registerComponents(Context context, Glide glide) {

    }

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        // If an exception is thrown, the remaining options are skipped and Glide keeps its
        // defaults for them.
        try {
            int maxMemory = (int) Runtime.getRuntime().maxMemory();
            // For a 256 MB heap limit this gives 32 MB, used for both caches.
            final int size = maxMemory / 8;
            // 设置内存缓存：RAM分配 可用内存的 1/8
            builder.setMemoryCache(new ImageSizeCache(size));

            builder.setBitmapPool(new LruBitmapPool(size));

            builder.setDecodeFormat(DecodeFormat.PREFER_ARGB_8888);
            File file = AppLaunchTracker.getInstance().context.getExternalFilesDir(null);
            // getExternalFilesDir returns null when shared storage is not available.
            if (file == null) {
                file = FileUtils.getDefaultDir();
            }
            builder.setDiskCache(new DiskLruCacheFactory(file.getPath(),"glide_cache", 100 * 1024 * 1024));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
