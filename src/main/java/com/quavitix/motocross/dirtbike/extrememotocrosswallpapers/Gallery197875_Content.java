/*
 * Detail screen for one photo. It reads index_position from the intent and builds the asset path
 * from the Gallery197875_photo_files array. The photo comes straight from ImageCache, or else from
 * a background ImageLoadTask that fills the view when done. The up arrow and its target come from
 * the base class, using the class names in activity_000_classes.
 */
package com.quavitix.motocross.dirtbike.extrememotocrosswallpapers;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.widget.ImageView;

/**
 * The detail screen: shows the photo at the grid position given in index_position.
 */
public class Gallery197875_Content extends AndromoActivity
{
    /**
     * Static and holds no state, so every detail screen shares one navigator.
     */
    private static AndromoActivity.ParentNavigator parentNavigator = new AndromoActivity.ParentNavigator();

    @Override
    protected String getActivityTypeForAnalytics()
    {
        return "Photo Detail";
    }

    @Override
    protected String getActivityTitleForAnalytics()
    {
        return getString(R.string.Gallery197875_activity_title);
    }

    @Override
    protected boolean isDetailActivity()
    {
        return true;
    }

    @Override
    protected boolean isParentReachable()
    {
        // The style argument has no effect on the answer, so this is true exactly when a parent
        // class from activity_000_classes loads.
        return parentNavigator.isReachable(this, "material");
    }

    @Override
    protected void setContentView()
    {
        // Calls Activity's setContentView(int). The no-argument override is the hook the base
        // onCreate invokes.
        this.setContentView(R.layout.photo_content_main);
    }

    @Override
    public String[] getParentClassNamesArray()
    {
        return this.getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean getHandleCustomWindowColor()
    {
        return false;
    }

    @Override
    protected boolean isToolbarEnabled()
    {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // A missing extra gives 0, the first photo. A position outside the array throws
        // ArrayIndexOutOfBoundsException on the next line.
        int position = getIntent().getIntExtra("index_position", 0);
        // For example, position 1 with placeholder_green.jpg second in the array gives
        // Gallery197875/gallery_0/placeholder_green.jpg.
        String imagePath = "Gallery197875/gallery_0/" + getResources().getStringArray(R.array.Gallery197875_photo_files)[position];
        ImageView photo = findViewById(R.id.photo);
        // The tag is set before the lookup. On a miss, the task's onPostExecute fills the view
        // only while the tag still equals this path.
        photo.setTag(imagePath);
        // A fresh task is built on every call, but getDrawable starts it only on a cache miss.
        BitmapDrawable drawable = ImageCache.getInstance(this).getDrawable(imagePath, new ImageLoadTask(photo, imagePath));
        if (drawable != null)
        {
            photo.setImageDrawable(drawable);
            // A cache hit clears the tag, which is the same state a finished load leaves.
            photo.setTag(null);
        }
    }
}
