package app.cache;

import engine.Engine;
import engine.Resource;
import key.Key;
import util.LruCache;
import util.ThreadChecks;

public class ImageSizeCache extends LruCache implements ImageCache {
    public CacheListener listener;

    public ImageSizeCache(int memoryCacheSize) {
        super(memoryCacheSize);
    }

    /**
     * Capacity is counted in Resource.getSize() units, so every stored item must be a Resource.
     */
    @Override
    public int getSize(Object item) {
        return ((Resource) item).getSize();
    }

    /**
     * Evicted resources are recycled only when a listener is set; it must be an Engine, and
     * eviction must happen on the main thread.
     */
    @Override
    public void onItemEvicted(Object key, Object item) {
        Key k = (Key) key;
        Resource v = (Resource) item;
        if (listener != null) {
            Engine rg = (Engine) listener;
            ThreadChecks.assertMainThread();
            rg.resourceRecycler.recycle(v);
        }
    }

}
