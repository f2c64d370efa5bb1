/*
 * Turns ItemTouchHelper gestures into the two abstract hooks, passing adapter positions.
 * Subclasses decide what a swipe or a move does to the data and to the adapter.
 */
package com.evnelia.sharer.player.queue;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Swipe left or right removes a queue row, dragging it up or down moves it. Drags start from the
 * row's handle only (long presses open the row's menu).
 */
public abstract class PlayQueueTouchCallback extends ItemTouchHelper.SimpleCallback {

    public PlayQueueTouchCallback() {
        super(ItemTouchHelper.UP | ItemTouchHelper.DOWN, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT);
    }

    public abstract void onItemSwiped(int position);

    public abstract void onItemMoved(int from, int to);

    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        // Rows of different view types never swap; returning false leaves the dragged row in
        // place.
        if (source.getItemViewType() != target.getItemViewType())
            return false;
        // Returning true tells ItemTouchHelper the move took place, so onItemMoved has to move the
        // data and notify the adapter to keep the two in step.
        onItemMoved(source.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        onItemSwiped(viewHolder.getAdapterPosition());
    }
}
