package app.cache;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.cache.MemoryCache;
import com.bumptech.glide.util.LruCache;
import com.bumptech.glide.util.Util;

public class ImageSizeCache extends LruCache<Key, Resource<?>> implements MemoryCache {
    public ResourceRemovedListener listener;

    public ImageSizeCache(int memoryCacheSize) {
        super(memoryCacheSize);
    }

    /**
     * Capacity is counted in Resource.getSize() units, so every stored item must be a Resource.
     */
    @Override
    public int getSize(Resource<?> item) {
        return item.getSize();
    }

    /**
     * Evicted resources are recycled only when a listener (Glide's Engine) is set, and
     * eviction must happen on the main thread.
     */
    @Override
    public void onItemEvicted(Key key, Resource<?> item) {
        if (listener != null) {
            Util.assertMainThread();
            listener.onResourceRemoved(item);
        }
    }

    @Override
    public void setResourceRemovedListener(ResourceRemovedListener listener) {
        this.listener = listener;
    }

    /** Glide's memory callbacks: drop everything when moderate or worse, half in the background. */
    @Override
    public void trimMemory(int level) {
        if (level >= android.content.ComponentCallbacks2.TRIM_MEMORY_MODERATE) {
            clearMemory();
        } else if (level >= android.content.ComponentCallbacks2.TRIM_MEMORY_BACKGROUND) {
            trimToSize(getCurrentSize() / 2);
        }
    }

}
