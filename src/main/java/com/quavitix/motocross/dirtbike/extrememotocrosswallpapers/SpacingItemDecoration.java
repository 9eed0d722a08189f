/*
 * A RecyclerView decoration that puts equal padding around every cell.
 */
package com.quavitix.motocross.dirtbike.extrememotocrosswallpapers;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Spaces the cells by the given dp: half of it on each side of every cell.
 */
public class SpacingItemDecoration extends RecyclerView.ItemDecoration
{
    private final int halfSpace;

    public SpacingItemDecoration(Context context, float dp)
    {
        // dp is converted to px and then halved. For example, 4 dp at density 3 gives 6 px per
        // side, which is 12 px between neighbouring cells and 6 px at the outer edges.
        halfSpace = Math.round(dp * context.getResources().getDisplayMetrics().density / 2);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state)
    {
        // Every side of every cell gets the same offset, including cells on the grid's edges.
        outRect.set(halfSpace, halfSpace, halfSpace, halfSpace);
    }
}
