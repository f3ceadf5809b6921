/*
 * Adjacent cells end up 4dp apart.
 */
package com.vallevex.soccer.player.wallpaper;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Gives each cell of the grid 2dp of space on every side.
 */
public class FeedItemDecoration extends RecyclerView.ItemDecoration {

    private final int space;

    public FeedItemDecoration(Context context) {
        // Converts dp to pixels with rounding: density 2.625 gives 5.25 + 0.5 = 5.75, cut to 5 px.
        space = (int) (2.0f * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(space, space, space, space);
    }
}
