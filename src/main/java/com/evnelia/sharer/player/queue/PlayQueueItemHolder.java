/*
 * Looks up each of a row's views once, when the holder is made, so binding a recycled row sets
 * them without searching the layout again.
 */
package com.evnelia.sharer.player.queue;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evnelia.sharer.R;

/**
 * The views of one play queue row (layout item_play_queue).
 */
public class PlayQueueItemHolder extends RecyclerView.ViewHolder {

    public final TextView itemTitle;
    public final TextView itemArtist;
    public final TextView itemDuration;
    public final ImageView itemThumbnail;
    /** Touching the handle starts dragging the row. */
    public final View itemHandle;

    public PlayQueueItemHolder(View view) {
        super(view);
        itemTitle = view.findViewById(R.id.queue_item_title);
        itemArtist = view.findViewById(R.id.queue_item_artist);
        itemDuration = view.findViewById(R.id.queue_item_duration);
        itemThumbnail = view.findViewById(R.id.queue_item_thumbnail);
        itemHandle = view.findViewById(R.id.queue_item_handle);
    }
}
