/*
 * A fixed switch for the wallpaper action, which always reports it enabled.
 */
package com.quavitix.motocross.dirtbike.extrememotocrosswallpapers;

public final class DebugFlags
{
    /**
     * The "set as wallpaper" action is on in this build.
     */
    public static boolean isWallpaperDisabled()
    {
        return false;
    }
}
