/*
 * Callback that receives the position of a tapped photo.
 */
package com.quavitix.motocross.dirtbike.extrememotocrosswallpapers;

public interface PhotoClickListener
{
    void onItemClick(int position);
}
