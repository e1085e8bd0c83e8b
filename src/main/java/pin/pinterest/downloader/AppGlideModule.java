package pin.pinterest.downloader;

import android.content.Context;

import f0.a_2;

import files.FileUtils;

import java.io.File;

import k.i_2;
import k.j;

import app.launch.AppLaunchTracker;

import r.d_2;

import app.cache.h;

public class AppGlideModule implements a_2 {

    @Override
    public void a(Context context, i_2 registry) {

    }

    @Override
    public void b(Context context, j builder) {
        try {
            // maxMemory is the heap limit in bytes; a 256 MB heap gives a size of 32 MB.
            int maxMemory = (int) Runtime.getRuntime().maxMemory();
            final int size = maxMemory / 8;
            // 设置内存缓存：RAM分配 可用内存的 1/8
            builder.d = new h(size);

            builder.c = new d_2(size);

            builder.g = 2;
            File file = AppLaunchTracker.getInstance().context.getExternalFilesDir(null);
            // getExternalFilesDir returns null when external storage is unavailable.
            if (file == null) {
                file = FileUtils.getDefaultDir();
            }
            builder.h = new s.d_2(file.getPath(),"glide_cache", 100 * 1024 * 1024);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
