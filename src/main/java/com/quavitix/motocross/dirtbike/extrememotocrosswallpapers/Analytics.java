/*
 * Writes each analytics event to the Android log at info level, under the tag Analytics.
 */
package com.quavitix.motocross.dirtbike.extrememotocrosswallpapers;

import android.util.Log;

/**
 * Stand-in for the analytics service, which is not part of this build: each event goes to the
 * log only.
 */
public final class Analytics
{
    public static void logEvent(String category, String action, String label)
    {
        // The three parts are joined with " / ", and a null part prints as null.
        Log.i("Analytics", category + " / " + action + " / " + label);
    }
}
