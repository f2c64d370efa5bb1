/*
 * Fires onScrolledDown from onScrolled whenever a downward move (dy above 0) ends with the list
 * unable to scroll further down. Every such move fires again, so the subclass has to ignore
 * repeats itself.
 */
package com.evnelia.sharer.util;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Calls onScrolledDown each time a downward scroll reaches the end of the list.
 */
public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        if (dy > 0 && !recyclerView.canScrollVertically(1)) {
            onScrolledDown(recyclerView);
        }
    }

    public abstract void onScrolledDown(RecyclerView recyclerView);
}
