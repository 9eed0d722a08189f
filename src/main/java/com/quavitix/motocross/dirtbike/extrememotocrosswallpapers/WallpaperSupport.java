/*
 * Fixed answers that set the route of the set-as-wallpaper flow, plus a launcher for the system
 * wallpaper picker.
 */
package com.quavitix.motocross.dirtbike.extrememotocrosswallpapers;

import android.app.Activity;
import android.content.Intent;

public final class WallpaperSupport
{
    /**
     * The "set as" chooser is preferred over setting the wallpaper directly.
     */
    public static boolean isChooserPreferred()
    {
        return true;
    }

    /**
     * This build turns to no fallback screen: when no app handles "set as", the photo goes
     * straight to WallpaperManager.
     */
    public static boolean hasFallback()
    {
        return false;
    }

    /**
     * The fallback is the system's wallpaper picker.
     */
    public static void openFallback(Activity activity)
    {
        // The implicit intent is started directly. If no activity answers it, startActivity throws
        // ActivityNotFoundException, and nothing here catches it.
        activity.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
    }
}
