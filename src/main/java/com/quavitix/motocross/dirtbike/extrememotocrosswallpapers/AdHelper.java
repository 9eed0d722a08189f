/*
 * Hides the given ad slot so the screen shows no ad, and ignores a null layout.
 */
package com.quavitix.motocross.dirtbike.extrememotocrosswallpapers;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Stand-in for the ad service, which is not part of this build: no ad is shown and the ad slot
 * is hidden.
 */
public final class AdHelper
{
    public static void loadAd(Activity activity, LinearLayout adLayout)
    {
        if (adLayout != null)
        {
            // GONE rather than INVISIBLE, so the empty slot takes no room in the layout.
            adLayout.setVisibility(View.GONE);
        }
    }
}
