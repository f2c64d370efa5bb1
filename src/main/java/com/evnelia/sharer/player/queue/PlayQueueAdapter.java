/*
 * Shows a PlayQueue as list rows. The adapter registers as the queue's listener when it is built
 * and turns each queue change into the matching RecyclerView notification. Row count and row
 * content are read from the queue at bind time. Building rows and handling taps are left to a
 * PlayQueueItemBuilder, whose selection listener is set and cleared here. dispose() must be called
 * when the list goes away, or the queue keeps this adapter as a listener.
 */
package com.evnelia.sharer.player.queue;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.evnelia.sharer.R;

/**
 * The rows of a play queue. It follows the queue's changes as they happen, and shows the current
 * item activated.
 */
public class PlayQueueAdapter extends RecyclerView.Adapter<PlayQueueItemHolder> implements PlayQueue.Listener {

    private final PlayQueue playQueue;
    private final PlayQueueItemBuilder itemBuilder = new PlayQueueItemBuilder();

    public PlayQueueAdapter(PlayQueue playQueue) {
        this.playQueue = playQueue;
        playQueue.addListener(this);
    }

    public void setSelectedListener(PlayQueueItemBuilder.OnSelectedListener listener) {
        itemBuilder.setOnSelectedListener(listener);
    }

    public void unsetSelectedListener() {
        itemBuilder.setOnSelectedListener(null);
    }

    /** Stops following the queue. */
    public void dispose() {
        playQueue.removeListener(this);
    }

    @Override
    public PlayQueueItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_play_queue, parent, false);
        return new PlayQueueItemHolder(view);
    }

    @Override
    public void onBindViewHolder(PlayQueueItemHolder holder, int position) {
        itemBuilder.buildItem(holder, playQueue.getItem(position));
        // The activated state is set on every bind, so a recycled row never keeps it from an
        // earlier position.
        holder.itemView.setActivated(position == playQueue.getIndex());
    }

    @Override
    public int getItemCount() {
        return playQueue.size();
    }

    @Override
    public void onItemsAppended(int from, int count) {
        notifyItemRangeInserted(from, count);
    }

    @Override
    public void onItemRemoved(int index, AudioLoader item) {
        notifyItemRemoved(index);
        // The item after a removed current one becomes current.
        if (playQueue.getItem(playQueue.getIndex()) != null)
            notifyItemChanged(playQueue.getIndex());
    }

    @Override
    public void onItemMoved(int from, int to) {
        // The moved row keeps its activated state correct, since the queue's index moves with the
        // current item.
        notifyItemMoved(from, to);
    }

    @Override
    public void onIndexChanged(int oldIndex, int newIndex) {
        // Both rows are rebound: the old one loses the activated state and the new one gains it.
        notifyItemChanged(oldIndex);
        notifyItemChanged(newIndex);
    }
}
