/*
 * Starts the given intent from the given activity; up navigation in the base screen launches
 * parents through it.
 */
package com.quavitix.motocross.dirtbike.extrememotocrosswallpapers;

import android.app.Activity;
import android.content.Intent;

public final class ActivityLauncher
{
    public static void launch(Activity activity, Intent intent)
    {
        activity.startActivity(intent);
    }
}
