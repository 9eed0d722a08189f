/*
 * An AsyncTask that decodes one asset into a drawable on a background thread and stores it in the
 * cache passed to execute. Back on the main thread it sets the drawable on the view only if the
 * view's tag still equals the path. The tag is the caller's claim on the view, and clearing it
 * after setting marks the view as served.
 */
package com.quavitix.motocross.dirtbike.extrememotocrosswallpapers;

import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes an asset off the main thread, stores it in the cache and sets it on the view while
 * the view's tag still names that path.
 */
public class ImageLoadTask extends AsyncTask<ImageCache, Void, BitmapDrawable>
{
    private final ImageView view;
    private final String path;

    public ImageLoadTask(ImageView view, String path)
    {
        this.view = view;
        this.path = path;
    }

    @Override
    protected BitmapDrawable doInBackground(ImageCache... caches)
    {
        // Try-with-resources closes the asset stream once decoding ends, whether it succeeds or
        // throws.
        try (InputStream stream = view.getContext().getAssets().open(path))
        {
            BitmapDrawable drawable = new BitmapDrawable(view.getResources(), stream);
            // A file that does not decode leaves the bitmap null. Returning null keeps it out of
            // the cache and off the view.
            if (drawable.getBitmap() == null)
            {
                return null;
            }
            // Only the first cache argument is used. The put runs off the main thread, and
            // LruCache's methods are synchronized.
            caches[0].drawables.put(path, drawable);
            return drawable;
        }
        catch (IOException e)
        {
            return null;
        }
    }

    @Override
    protected void onPostExecute(BitmapDrawable drawable)
    {
        // If the view was rebound to another path meanwhile, its tag differs and the new content
        // stays. A null result leaves the view untouched.
        if (drawable != null && path.equals(view.getTag()))
        {
            view.setImageDrawable(drawable);
            view.setTag(null);
        }
    }
}
