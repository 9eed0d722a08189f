/*
 * One process-wide LRU cache of decoded photos, shared by every screen and filled by
 * ImageLoadTask. On a miss the lookup starts the given task and returns null. The caller then
 * relies on the task to put the drawable on its view later.
 */
package com.quavitix.motocross.dirtbike.extrememotocrosswallpapers;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.LruCache;

/**
 * A memory cache of the decoded photos, keyed by asset path and sized to an eighth of the heap.
 */
public final class ImageCache
{
    private static ImageCache instance;

    /**
     * Capacity is counted in bytes because sizeOf returns each bitmap's byte count. For example, a
     * 256 MB maximum heap gives a 32 MB cache, and past that the least recently used entries are
     * dropped.
     */
    final LruCache<String, BitmapDrawable> drawables = new LruCache<String, BitmapDrawable>((int)(Runtime.getRuntime().maxMemory() / 8))
    {
        @Override
        protected int sizeOf(String path, BitmapDrawable drawable)
        {
            return drawable.getBitmap().getByteCount();
        }
    };

    /**
     * Synchronized, so two callers racing on the first call cannot create two caches.
     */
    public static synchronized ImageCache getInstance(Context context)
    {
        if (instance == null)
        {
            instance = new ImageCache();
        }
        return instance;
    }

    /**
     * Returns the cached drawable, or null after starting the task that loads it into the cache.
     */
    public BitmapDrawable getDrawable(String path, ImageLoadTask task)
    {
        BitmapDrawable drawable = drawables.get(path);
        if (drawable == null)
        {
            // AsyncTask allows execute only once per task and from the main thread. So this must
            // be called on the main thread with a task that has not run yet.
            task.execute(this);
        }
        return drawable;
    }
}
