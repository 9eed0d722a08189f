/*
 * Reads the current theme's primary colour for window tinting.
 */
package com.quavitix.motocross.dirtbike.extrememotocrosswallpapers;

import android.content.Context;
import android.util.TypedValue;

public final class ThemeColors
{
    /**
     * The theme's android:colorPrimary.
     */
    public static int getThemeColor(Context context)
    {
        TypedValue value = new TypedValue();
        // resolveRefs is true, so an attribute that points to a colour resource is followed
        // through to the colour value in data.
        context.getTheme().resolveAttribute(android.R.attr.colorPrimary, value, true);
        return value.data;
    }
}
